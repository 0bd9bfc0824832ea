/*
 * Switches one view between its normal place and a landscape fullscreen display, setting or
 * clearing FLAG_FULLSCREEN and the requested orientation along with it. Direct mode keeps the view
 * in its tree: level by level, up to the window root, it hides the siblings and stretches each
 * ancestor on the chain. Holder mode moves the view into a black FrameLayout added to the decor
 * view and hides every other decor child. The original visibility, size, margins, padding, parent
 * and index are kept in this instance's fields and maps between entering and leaving, so the same
 * instance must handle both calls. The current requested orientation decides which way a toggle
 * goes, and isFull applies the same test.
 */
package com.student.ischool.framework.util;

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
import android.widget.RelativeLayout;

import com.student.ischool.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class FullScreenToggle
{
    public static int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 1;
    public static int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 0;
    
    /**
     * Reads both reverse orientations from ActivityInfo by reflection; each field keeps its
     * initial value when the lookup returns null or a non-Integer.
     */
    static
    {
        Object v = ReflectHelper.getStaticFieldValue(ActivityInfo.class, "SCREEN_ORIENTATION_REVERSE_PORTRAIT");
        if (v != null && (v instanceof Integer))
        {
            SCREEN_ORIENTATION_REVERSE_PORTRAIT = (Integer) v;
        }
        
        v = ReflectHelper.getStaticFieldValue(ActivityInfo.class, "SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
        if (v != null && (v instanceof Integer))
        {
            SCREEN_ORIENTATION_REVERSE_LANDSCAPE = (Integer) v;
        }
            
    }
    
    /**
     * Any requested orientation other than portrait or reverse portrait counts as fullscreen, an
     * unspecified one included.
     */
    public static boolean isFull(Activity activity)
    {
        int orientation = activity.getRequestedOrientation();
        if ((orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                || (orientation == SCREEN_ORIENTATION_REVERSE_PORTRAIT))
        {
            return false;
        }
        return true;
    }
    
    private Activity mActivity;
    
    private View mToggleView; // 需要Toggle全屏显示的View
    /**
     * Parent and layout params taken at construction; holder mode puts the view back there on
     * exit. The parent is null when the view was detached, and in that case the view is not
     * re-added.
     */
    private ViewGroup mOldParentView;
    private ViewGroup.LayoutParams mOldLayoutParams;
    /**
     * Position in mOldParentView, recorded only when holder mode is entered while the view still
     * sits there; it stays -1 until then.
     */
    private int mOldIndex = -1;
    
    private FullscreenHolder mFullscreenHolder; // 假的全屏容器，用来替换ViewarParent用的
    /**
     * Visibility of each view that was hidden, restored by makeVisible in direct mode and looked
     * up per decor child in holder mode.
     */
    private Map<View, Integer> mSaveViewVisibility = new HashMap<View, Integer>();
    /**
     * Copies of the width and height of each stretched chain view; the two maps below hold the
     * margins and padding that makeInvisible set to zero.
     */
    private Map<View, ViewGroup.LayoutParams> mSaveLayoutParams = new HashMap<View, ViewGroup.LayoutParams>();
    
    private Map<View, Rect> mSaveViewPadding = new HashMap<View, Rect>();
    private Map<View, Rect> mSaveViewMargin = new HashMap<View, Rect>();
    
    public FullScreenToggle(Activity activity, View v)
    {
        super();
        this.mToggleView = v;
        mOldParentView = (ViewGroup) v.getParent();
        mOldLayoutParams = mToggleView.getLayoutParams();
        this.mActivity = activity;
    }
    
    /**
     * Returns false for a detached view or when any ancestor is an AdapterView; those cases use
     * holder mode, which moves the view out instead of editing its ancestors.
     */
    private boolean canDirectFull(View v)
    {
        ViewParent p = v.getParent();
        if (p == null)
        {
            return false;
        }
        
        while (p != null)
        {
            if (p instanceof AdapterView)
            {
                return false;
            }
            p = p.getParent();
        }
        
        return true;
    }
    
    public boolean canDirectFull()
    {
        View v = mToggleView;
        return canDirectFull(v);
    }
    
    public void toggleTo(int orientation)
    {
        if (canDirectFull(mToggleView))
        {
            toggleDirectFull(orientation);
        }
        else
        {
            toggleWithFullHolder(orientation);
        }
    }
    
    public void toggle()
    {
        // Once a holder exists, the view's parent is the holder under the decor view, which would
        // pass canDirectFull, so the null check keeps the exit on the same holder path that
        // entered.
        if (canDirectFull(mToggleView) && mFullscreenHolder == null)
        {
            toggleDirectFull();
        }
        else
        {
            toggleWithFullHolder();
        }
    }
    
    private void toggleDirectFull(int orientation)
    {
        WindowManager.LayoutParams attrs = this.mActivity.getWindow().getAttributes();
        // Read before setRequestedOrientation changes it, so the branches below can tell whether
        // the activity came from the other orientation family.
        int curOrientation = mActivity.getRequestedOrientation();
        ViewParent parent = (ViewGroup) mToggleView.getParent();
        
        if ((orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                || (orientation == SCREEN_ORIENTATION_REVERSE_LANDSCAPE))
        {
            // 设置为横屏，全屏
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.mActivity.getWindow().setAttributes(attrs);
            this.mActivity.setRequestedOrientation(orientation);
            
            // 设置需要全屏的界面为全屏的
            if (curOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || curOrientation == SCREEN_ORIENTATION_REVERSE_PORTRAIT)
            {
                // Siblings are hidden only when coming from portrait; a landscape request while
                // already in landscape would otherwise clear the maps and save GONE as the
                // original visibility, losing the real value.
                View v = mToggleView;
                
                mSaveViewVisibility.clear();
                mSaveLayoutParams.clear();
                mSaveViewMargin.clear();
                mSaveViewPadding.clear();
                
                if (parent != null)
                {
                    // Each pass hides the siblings of the chain child v inside parent, stretches
                    // v, then climbs one level, stopping at a parent that is not a ViewGroup.
                    // Example: for a view in LinearLayout A inside FrameLayout B, A first hides
                    // the view's siblings and stretches the view, then B hides A's siblings and
                    // stretches A, and so on to the top.
                    while (parent != null && (parent instanceof ViewGroup))
                    {
                        // 由根全屏隐藏非自己的View
                        makeInvisible((ViewGroup) parent, v);
                        
                        v = (View) parent;
                        parent = parent.getParent();
                    }
                }
                else
                {
                    // 对于无父被隐藏的View，需要把View加入到RootView中显示出来
                    ((RelativeLayout) mActivity.findViewById(R.id.contentview)).addView(v, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
            }
            
            if (mToggleView != null)
            {
                mToggleView.requestLayout();
            }
            
        }
        else if ((orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                || (orientation == SCREEN_ORIENTATION_REVERSE_PORTRAIT))
        {
            // 退出全屏
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.mActivity.getWindow().setAttributes(attrs);
            this.mActivity.setRequestedOrientation(orientation);
            
            // Restores only when leaving landscape, matching the condition of the entry branch
            // above.
            if (curOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || curOrientation == SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
            {
                makeVisible();
                
                // 退出全屏，需要重新添加结点
                if (parent == null)
                {
                    ((RelativeLayout) mActivity.findViewById(R.id.contentview)).removeView(mToggleView);
                }
                
                // Cleared after restoring, so the next entry saves fresh state instead of mixing
                // in views from the last one.
                mSaveViewVisibility.clear();
                mSaveLayoutParams.clear();
                mSaveViewMargin.clear();
                mSaveViewPadding.clear();
            }
            
            if (mToggleView != null)
            {
                mToggleView.requestLayout();
            }
        }
    }
    
    // 直接对View做全屏和退出全屏处理
    private void toggleDirectFull()
    {
        // The current requested orientation picks the direction: portrait or reverse portrait
        // enters fullscreen, and any other value, unspecified included, leaves it.
        int orientation = mActivity.getRequestedOrientation();
        
        WindowManager.LayoutParams attrs = this.mActivity.getWindow().getAttributes();
        ViewParent parent = (ViewGroup) mToggleView.getParent();
        
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == SCREEN_ORIENTATION_REVERSE_PORTRAIT)
        {
            // 进入全屏
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.mActivity.getWindow().setAttributes(attrs);
            this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            
            // 全屏，需要看情况，是父没被隐藏，还是父被隐藏了
            View v = mToggleView;
            
            mSaveViewVisibility.clear();
            mSaveLayoutParams.clear();
            mSaveViewMargin.clear();
            mSaveViewPadding.clear();
            
            if (parent != null)
            {
                while (parent != null && (parent instanceof ViewGroup))
                {
                    // 由根全屏隐藏非自己的View
                    makeInvisible((ViewGroup) parent, v);
                    
                    v = (View) parent;
                    parent = parent.getParent();
                }
            }
            else
            {
                // 对于无父被隐藏的View，需要把View加入到RootView中显示出来
                ((RelativeLayout) mActivity.findViewById(R.id.contentview)).addView(v, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            
        }
        else
        {
            // 退出全屏
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.mActivity.getWindow().setAttributes(attrs);
            this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            
            makeVisible();
            
            // 退出全屏，需要重新添加结点
            if (parent == null)
            {
                ((RelativeLayout) mActivity.findViewById(R.id.contentview)).removeView(mToggleView);
            }
            
            mSaveViewVisibility.clear();
            mSaveLayoutParams.clear();
            mSaveViewMargin.clear();
            mSaveViewPadding.clear();
        }
    }
    
    /**
     * For the one chain child, saves a copy of its width and height, its margins and its padding,
     * then makes it MATCH_PARENT with zero margins and padding. Every other child has its
     * visibility saved and is set GONE only if it was VISIBLE, so children that are already
     * INVISIBLE or GONE keep their state. Width and height are changed on the live params object.
     */
    private void makeInvisible(ViewGroup root, View ignoreView)
    {
        int cnt = root.getChildCount();
        for (int i = 0; i < cnt; i++)
        {
            View v = root.getChildAt(i);
            if (v == ignoreView)
            {
                // 对于忽略View，设置LayoutParam为MATCH_PARENT
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (lp != null)
                {
                    // The copy constructor keeps only width and height, which is all that
                    // makeVisible restores from this map.
                    mSaveLayoutParams.put(v, new ViewGroup.LayoutParams(lp));
                    
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.height = LayoutParams.MATCH_PARENT;
                    if (lp instanceof MarginLayoutParams)
                    {
                        MarginLayoutParams mlp = (MarginLayoutParams) lp;
                        Rect r = new Rect(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                        mSaveViewMargin.put(v, r);
                        mlp.setMargins(0, 0, 0, 0);
                    }
                }
                
                // 设置padding为0
                Rect r = new Rect(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
                mSaveViewPadding.put(v, r);
                v.setPadding(0, 0, 0, 0);
                
                continue;
            }
            
            // Saved even when the view is not VISIBLE, so makeVisible writes back exactly the same
            // value.
            mSaveViewVisibility.put(v, v.getVisibility());
            if (v.getVisibility() == View.VISIBLE)
            {
                v.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Restores state in four passes: width and height, visibility, margins, then padding. The maps
     * are not emptied here; the callers clear them afterwards.
     */
    private void makeVisible()
    {
        Set<Entry<View, LayoutParams>> lps = mSaveLayoutParams.entrySet();
        Set<Entry<View, Integer>> visas = mSaveViewVisibility.entrySet();
        
        if (lps != null)
        {
            for (Entry<View, LayoutParams> e : lps)
            {
                LayoutParams lp = e.getValue();
                View v = e.getKey();
                LayoutParams clp = v.getLayoutParams();
                
                if (clp != null && lp != null)
                {
                    clp.height = lp.height;
                    clp.width = lp.width;
                }
            }
        }
        
        if (visas != null)
        {
            for (Entry<View, Integer> e : visas)
            {
                View v = e.getKey();
                Integer visa = e.getValue();
                
                if (visa != null)
                {
                    v.setVisibility(visa);
                }
            }
        }
        
        Set<Entry<View, Rect>> mlps = mSaveViewMargin.entrySet();
        if (mlps != null)
        {
            for (Entry<View, Rect> e : mlps)
            {
                View v = e.getKey();
                Rect r = e.getValue();
                
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                // A view whose params are no longer MarginLayoutParams keeps its current margins.
                if (r != null && (lp instanceof ViewGroup.MarginLayoutParams))
                {
                    MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.setMargins(r.left, r.top, r.right, r.bottom);
                }
            }
        }
        
        Set<Entry<View, Rect>> paddings = mSaveViewPadding.entrySet();
        if (paddings != null)
        {
            for (Entry<View, Rect> e : paddings)
            {
                View v = e.getKey();
                Rect r = e.getValue();
                
                if (r != null)
                {
                    v.setPadding(r.left, r.top, r.right, r.bottom);
                }
            }
        }
    }
    
    /**
     * Enters fullscreen when the requested orientation is portrait or reverse portrait and leaves
     * it otherwise, the same rule as in direct mode.
     */
    private void toggleWithFullHolder()
    {
        int orientation = mActivity.getRequestedOrientation();
        
        WindowManager.LayoutParams attrs = this.mActivity.getWindow().getAttributes();
        ViewGroup root = (ViewGroup) this.mActivity.getWindow().getDecorView();
        ViewGroup parent = (ViewGroup) mToggleView.getParent();
        
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == SCREEN_ORIENTATION_REVERSE_PORTRAIT)
        {
            if (parent != null)
            {
                // The index is recorded only from the original parent, so re-entering while the
                // view sits somewhere else keeps the earlier index.
                if (parent == mOldParentView)
                {
                    mOldIndex = parent.indexOfChild(mToggleView);
                }
                parent.removeView(mToggleView);
            }
            
            // A holder left from an earlier entry is detached first, and the reference is dropped
            // only if the holder still had a parent.
            if (mFullscreenHolder != null)
            {
                parent = (ViewGroup) mFullscreenHolder.getParent();
                if (parent != null)
                {
                    parent.removeView(mFullscreenHolder);
                    mFullscreenHolder = null;
                }
            }
            
            // 加入FullScreenHolder，从root中移除非FullScreenHolder的节点
            // 从父容器中删除，加入到新的容器（创建)
            mFullscreenHolder = new FullscreenHolder(this.mActivity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            mFullscreenHolder.addView(mToggleView, layoutParams);
            
            // Runs before the holder is added, so the holder itself is neither saved nor hidden.
            for (int i = 0; i < root.getChildCount(); i++)
            {
                View v = root.getChildAt(i);
                mSaveViewVisibility.put(v, v.getVisibility());
                if (v.getVisibility() == View.VISIBLE)
                {
                    v.setVisibility(View.GONE);
                }
            }
            // The holder is added last, after the decor children have been hidden.
            root.addView(mFullscreenHolder, layoutParams);
            
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.mActivity.getWindow().setAttributes(attrs);
            this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            
        }
        else
        {
            if (parent != null)
            {
                parent.removeView(mToggleView);
            }
            
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.mActivity.getWindow().setAttributes(attrs);
            this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            
            // 恢复到原来的容器[无则不能恢复]
            if (mOldParentView != null)
            {
                // Clamps the saved index to the current child count: with mOldIndex 3 and two
                // children left, the view returns at index 2, the end. An index of -1, meaning
                // none was recorded, also adds at the end.
                mOldParentView.addView(mToggleView, Math.min(mOldIndex, mOldParentView.getChildCount()), mOldLayoutParams);
            }
            
            // The holder has no saved visibility, so the lookup returns null for it and it is left
            // as it is until it is removed below.
            for (int i = 0; i < root.getChildCount(); i++)
            {
                View v = root.getChildAt(i);
                Integer visa = mSaveViewVisibility.get(v);
                if (visa != null)
                {
                    v.setVisibility(visa);
                }
            }
            
            if (mFullscreenHolder != null)
            {
                // 从假全屏中退出
                parent = (ViewGroup) mFullscreenHolder.getParent();
                if (parent != null)
                {
                    parent.removeView(mFullscreenHolder);
                    mFullscreenHolder = null;
                }
            }
        }
    }
    
    private void toggleWithFullHolder(int orientation)
    {}
    
    // 全屏容器，拦截所有触摸事件
    static class FullscreenHolder extends FrameLayout
    {
        /**
         * The black background keeps the hidden content from showing around the fullscreen view.
         */
        public FullscreenHolder(Context ctx)
        {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }
        
        /**
         * Returning true consumes every touch that reaches the holder without being handled by its
         * children, so the event stops here instead of going back to the decor view.
         */
        @Override
        public boolean onTouchEvent(MotionEvent evt)
        {
            return true;
        }
    }
    
}
