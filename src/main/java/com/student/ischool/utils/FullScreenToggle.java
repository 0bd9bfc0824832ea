/*
 * Switches one view between its normal place in a portrait layout and a landscape full-screen
 * presentation, and back again. The constructor records the view's parent and layout params, and
 * toggle and toggleTo pick a path on each call. The direct path leaves the view in place and walks
 * up its ancestors, hiding every sibling and stretching each view on the way. It saves the old
 * visibility, size, margins and padding in four maps, which makeVisible restores. The holder path
 * moves the view into a black FullscreenHolder added to the window's decor view, and later puts it
 * back into the recorded parent. Both paths set or clear FLAG_FULLSCREEN and request the matching
 * orientation.
 */
package com.student.ischool.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.student.ischool.framework.util.ReflectHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Utility class to help toggle view into full screen mode.
 */
@SuppressWarnings("deprecation")
public class FullScreenToggle {

    private Activity mActivity;

    private ViewGroup mOldParentView;

    private android.view.ViewGroup.LayoutParams mOldLayoutParams;

    private View mToggleView;

    private FullscreenHolder mFullscreenHolder;

    /**
     * Maps each view to its state before hiding. It is filled by makeInvisible and by the holder
     * path for decor children, and read by makeVisible and by the holder restore.
     */
    private Map<View, Integer> mSaveViewVisibility = new HashMap<View, Integer>();

    /**
     * Copies of each stretched view's layout params; only width and height are read back.
     */
    private Map<View, android.view.ViewGroup.LayoutParams> mSaveLayoutParams = new HashMap<View, android.view.ViewGroup.LayoutParams>();

    /**
     * Padding and margins, as left, top, right, bottom, of each view zeroed on the way to full
     * screen. Margins are kept only for views with MarginLayoutParams.
     */
    private Map<View, Rect> mSaveViewPadding = new HashMap<View, Rect>();

    private Map<View, Rect> mSaveViewMargin = new HashMap<View, Rect>();

    /**
     * These defaults stay only when the reflective lookup below finds no Integer field.
     */
    public static int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 1;
    public static int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 0;
    static {
        // Looked up by reflection so the class also loads where the constant is absent; a null or
        // non-Integer result leaves the default.
        Object value = ReflectHelper.getStaticFieldValue(ActivityInfo.class, "SCREEN_ORIENTATION_REVERSE_PORTRAIT");
        if (value != null && value instanceof Integer) {
            SCREEN_ORIENTATION_REVERSE_PORTRAIT = (Integer) value;
        }
        value = ReflectHelper.getStaticFieldValue(ActivityInfo.class, "SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
        if (value != null && value instanceof Integer) {
            SCREEN_ORIENTATION_REVERSE_LANDSCAPE = (Integer) value;
        }
    }

    /**
     * The parent and layout params captured here, at construction, are where the holder path puts
     * the view back. If the view had no parent then, the restore does not re-add it.
     */
    public FullScreenToggle(Activity activity, View toggleView) {
        mToggleView = toggleView;
        mOldParentView = (ViewGroup) toggleView.getParent();
        mOldLayoutParams = mToggleView.getLayoutParams();
        mActivity = activity;
    }

    /**
     * Walks from the parent to the top of the hierarchy and returns false at the first AdapterView
     * ancestor; a view with no parent gives true.
     */
    private boolean canDirectFull(View view) {
        boolean rc = true;
        ViewParent vp = view.getParent();
        while (vp != null) {
            if (vp instanceof AdapterView) {
                rc = false;
                break;
            }
            vp = vp.getParent();
        }
        return rc;
    }

    /**
     * If toggle view have a AdapterView parent, then can't directly switch
     * screen orientation.
     * 
     * @return true if can directly switch screen orientation or not.
     */
    public boolean canDirectFull() {
        return canDirectFull(mToggleView);
    }

    /**
     * Check whether activity is in full(landscape) mode or not
     * 
     * @param activity
     *            Activity object to check
     * @return true if is full screen mode or not
     */
    public static boolean isFull(Activity activity) {
        // Any requested orientation other than the two portrait values counts as full, so
        // SCREEN_ORIENTATION_UNSPECIFIED also returns true.
        int orietation = activity.getRequestedOrientation();
        return !(orietation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orietation == SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    }

    /**
     * Toggle screen activity to full screen if target orientation is
     * landscape, or toggle full screen into normal mode if target
     * orientation is portrait.
     */
    public void toggleTo(int targetOrientation) {
        // The path is picked from the view's ancestors at the time of the call.
        if (canDirectFull(mToggleView)) {
            toggleDirectFull(targetOrientation);
        }
        else {
            toggleWithFullHolder(targetOrientation);
        }
    }

    /**
     * Toggle screen activity to full screen if activity's orientation is
     * portrait, or toggle full screen into normal mode if activity's
     * orientation is landscape.
     */
    public void toggle() {
        // The path is chosen again on each call, so it follows the view's current ancestors rather
        // than those at construction, except that a view held in the holder takes the holder path.
        if ((mFullscreenHolder == null || mToggleView.getParent() != mFullscreenHolder)
                && canDirectFull(mToggleView)) {
            toggleDirectFull();
        }
        else {
            toggleWithFullHolder();
        }
    }

    private void toggleDirectFull(int toOrientation) {
        WindowManager.LayoutParams winAttr = mActivity.getWindow().getAttributes();
        int orientation = mActivity.getRequestedOrientation();
        ViewGroup topvg = null;
        ViewParent viewParent = (ViewGroup) mToggleView.getParent();
        // Only landscape and portrait targets, plain or reverse, act; any other orientation value
        // changes nothing.
        if (toOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || toOrientation == SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            winAttr.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().setAttributes(winAttr);
            mActivity.setRequestedOrientation(toOrientation);
            // State is saved and views hidden only when leaving a portrait orientation. A switch
            // between landscape variants keeps the saved state, which would otherwise be
            // re-recorded as GONE and stretched values and lost for the restore.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                View currentView = mToggleView;
                mSaveViewVisibility.clear();
                mSaveLayoutParams.clear();
                mSaveViewMargin.clear();
                mSaveViewPadding.clear();
                // Each step hides the siblings of currentView inside topvg and stretches
                // currentView, then moves up one level. The loop ends at the first parent that is
                // not a ViewGroup.
                while (viewParent != null && viewParent instanceof ViewGroup) {
                    topvg = (ViewGroup) viewParent;
                    makeInvisible(topvg, currentView);
                    viewParent = viewParent.getParent();
                    currentView = topvg;
                }
            }
            if (mToggleView != null) {
                mToggleView.requestLayout();
            }
        }
        else
            if (toOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || toOrientation == SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                winAttr.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mActivity.getWindow().setAttributes(winAttr);
                mActivity.setRequestedOrientation(toOrientation);
                // Restores only when leaving a landscape orientation; a portrait-to-portrait
                // switch leaves the views as they are.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        || orientation == SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    makeVisible();
                    // The maps are cleared after restoring, so a second restore finds nothing to
                    // apply.
                    mSaveViewVisibility.clear();
                    mSaveLayoutParams.clear();
                    mSaveViewMargin.clear();
                    mSaveViewPadding.clear();
                }
                if (mToggleView != null) {
                    mToggleView.requestLayout();
                }
            }
    }

    /**
     * Decides by the current requested orientation alone. Either portrait value goes to landscape;
     * any other value, such as landscape, reverse landscape or unspecified, returns to portrait
     * and restores.
     */
    private void toggleDirectFull() {
        int orientation = mActivity.getRequestedOrientation();
        WindowManager.LayoutParams winAttr = mActivity.getWindow().getAttributes();
        ViewParent viewParent = (ViewGroup) mToggleView.getParent();
        ViewGroup topvg = null;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            winAttr.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().setAttributes(winAttr);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            View currentView = mToggleView;
            mSaveViewVisibility.clear();
            mSaveLayoutParams.clear();
            mSaveViewMargin.clear();
            mSaveViewPadding.clear();
            while (viewParent != null && viewParent instanceof ViewGroup) {
                topvg = (ViewGroup) viewParent;
                makeInvisible(topvg, currentView);
                viewParent = viewParent.getParent();
                currentView = topvg;
            }
        }
        else {
            winAttr.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().setAttributes(winAttr);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            makeVisible();
            mSaveViewVisibility.clear();
            mSaveLayoutParams.clear();
            mSaveViewMargin.clear();
            mSaveViewPadding.clear();
        }
    }

    /**
     * For the one child on the path to the toggled view, it saves and overrides size, margins and
     * padding. For every other child it records visibility and turns VISIBLE ones GONE. INVISIBLE
     * or GONE children stay as they were but are still recorded, so makeVisible writes the same
     * value back.
     */
    private void makeInvisible(ViewGroup parent, View excludeView) {
        int N = parent.getChildCount();
        View child;
        for (int k = 0; k < N; k++) {
            child = parent.getChildAt(k);
            if (child == excludeView) {
                android.view.ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp != null) {
                    // A copy is saved because lp itself is changed just below; the copy is the
                    // base LayoutParams type, so it keeps only width and height.
                    mSaveLayoutParams.put(child, new android.view.ViewGroup.LayoutParams(lp));
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (lp instanceof MarginLayoutParams) {
                        MarginLayoutParams mlp = (MarginLayoutParams) lp;
                        Rect margins = new Rect(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                        mSaveViewMargin.put(child, margins);
                        mlp.setMargins(0, 0, 0, 0);
                    }
                }
                Rect padding = new Rect(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(),
                        child.getPaddingBottom());
                mSaveViewPadding.put(child, padding);
                child.setPadding(0, 0, 0, 0);
            }
            else {
                mSaveViewVisibility.put(child, child.getVisibility());
                if (child.getVisibility() == View.VISIBLE) {
                    child.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Writes back width and height, then visibility, then margins, then padding from the saved
     * maps, passing over entries whose saved value or current params are null. It does not clear
     * the maps; its callers do that.
     */
    private void makeVisible() {
        Set<Entry<View, LayoutParams>> lpSet = mSaveLayoutParams.entrySet();
        Set<Entry<View, Integer>> visibleSet = mSaveViewVisibility.entrySet();

        if (lpSet != null) {
            Entry<View, LayoutParams> e;
            LayoutParams curlp;
            for (Iterator<Entry<View, LayoutParams>> iter = lpSet.iterator(); iter.hasNext();) {
                e = iter.next();
                LayoutParams lp = e.getValue();
                View currentView = e.getKey();
                curlp = currentView.getLayoutParams();
                if (curlp == null || lp == null) {
                    continue;
                }
                curlp.height = lp.height;
                curlp.width = lp.width;
            } // for
        } // if

        if (visibleSet != null) {
            Entry<View, Integer> e;
            for (Iterator<Entry<View, Integer>> iter = visibleSet.iterator(); iter.hasNext();) {
                e = iter.next();
                View currentView = e.getKey();
                Integer visibility = e.getValue();
                if (visibility != null) {
                    currentView.setVisibility(visibility);
                }
            }
        }

        Set<Entry<View, Rect>> rectSet = mSaveViewMargin.entrySet();
        if (rectSet != null) {
            Entry<View, Rect> e;
            LayoutParams curlp;
            for (Iterator<Entry<View, Rect>> iter = rectSet.iterator(); iter.hasNext();) {
                e = iter.next();
                View currentView = e.getKey();
                Rect rect = e.getValue();
                curlp = currentView.getLayoutParams();
                if (rect == null) {
                    continue;
                }
                if (curlp instanceof MarginLayoutParams) {
                    MarginLayoutParams mlp = (MarginLayoutParams) curlp;
                    mlp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
                }
            } // for
        } // if

        rectSet = mSaveViewPadding.entrySet();
        if (rectSet != null) {
            Entry<View, Rect> e;
            for (Iterator<Entry<View, Rect>> iter = rectSet.iterator(); iter.hasNext();) {
                e = iter.next();
                View currentView = e.getKey();
                Rect rect = e.getValue();
                if (rect == null) {
                    continue;
                }
                currentView.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }
        }
    }

    private void toggleWithFullHolder(int targetOrientation) {
    }

    /**
     * From portrait, the view leaves its parent, any earlier holder is removed, and a new holder
     * takes the view at MATCH_PARENT. Every decor child is hidden before the holder is added, so
     * the holder ends up the one visible decor child. Otherwise, the view goes back to the
     * recorded parent with its recorded params, decor children get their saved visibility back,
     * and the holder is removed.
     */
    @SuppressWarnings("ResourceType")
    private void toggleWithFullHolder() {
        int orientation = mActivity.getRequestedOrientation();
        WindowManager.LayoutParams winAttr = mActivity.getWindow().getAttributes();
        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        ViewGroup parent = (ViewGroup) mToggleView.getParent();

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            if (parent != null) {
                parent.removeView(mToggleView);
            }
            if (mFullscreenHolder != null) {
                parent = (ViewGroup) mFullscreenHolder.getParent();
                if (parent != null) {
                    parent.removeView(mFullscreenHolder);
                    // The reference is cleared only when the holder had a parent; a detached
                    // holder is simply replaced below.
                    mFullscreenHolder = null;
                }
            }
            mFullscreenHolder = new FullscreenHolder(mActivity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mFullscreenHolder.addView(mToggleView, lp);
            View child;
            // The holder is not yet in the decor view during this loop, so it is never hidden.
            for (int k = 0; k < decorView.getChildCount(); k++) {
                child = decorView.getChildAt(k);
                mSaveViewVisibility.put(child, child.getVisibility());
                if (child.getVisibility() == View.VISIBLE) {
                    child.setVisibility(View.GONE);
                }
            }
            decorView.addView(mFullscreenHolder, lp);
            winAttr.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().setAttributes(winAttr);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            if (parent != null) {
                parent.removeView(mToggleView);
            }

            winAttr.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().setAttributes(winAttr);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (mOldParentView != null) {
                // The view is added back as the old parent's last child, with the params it had at
                // construction.
                mOldParentView.addView(mToggleView, mOldLayoutParams);
            }
            View child;
            Integer visibility;
            for (int k = 0; k < decorView.getChildCount(); k++) {
                child = decorView.getChildAt(k);
                // Decor children with no saved entry, such as the holder itself, are left as they
                // are.
                visibility = mSaveViewVisibility.get(child);
                if (visibility != null) {
                    child.setVisibility(visibility);
                }
            }
            if (mFullscreenHolder != null) {
                parent = (ViewGroup) mFullscreenHolder.getParent();
                if (parent != null) {
                    parent.removeView(mFullscreenHolder);
                    mFullscreenHolder = null;
                }
            }
        }
    }

    /**
     * Full screen holder class to hold view when need to switch to full screen.
     */
    static class FullscreenHolder extends FrameLayout {

        /**
         * Gives the holder a black background, which fills the space around the held view.
         */
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        /**
         * Returning true consumes every touch the held view does not handle, so that touch ends at
         * the holder.
         */
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }

}
