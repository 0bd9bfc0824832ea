/*
 * Extends WebView to take focus on every touch, to suppress the context menu over editable fields
 * and to store its own title. For MobileAdapter version 10 it computes its global visible
 * rectangle itself by walking up its parents. At construction it uses reflection to find where the
 * platform keeps zoom state: the view itself, its mZoomManager field, or the provider's zoom
 * manager. When focus changes over a text field, onFocusChanged uses that object to pin the
 * default and actual scale to the scale captured at the first such focus. The chrome client writes
 * the title from onReceivedTitle, and getTitle returns it.
 */
package com.student.ischool.browser;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;

import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.framework.util.ReflectHelper;

import java.util.ArrayList;
import java.util.List;

public class MMWebView extends WebView {

    private String mTitle;
    /**
     * Once true it stays true, so mInitScale always holds the scale from the first edit-field
     * focus.
     */
    private boolean mSetActScale = false; //是否锁定scale
    /**
     * Stays 0 until the first focus change over an edit field.
     */
    private float mInitScale = 0.0f; //当前scale
    /**
     * Object that holds the private mDefaultScale and mActualScale fields: this view, a zoom
     * manager object, or null when none is found. A null value turns off the scale pinning in
     * onFocusChanged.
     */
    private Object mPrivZoomManager;

    public MMWebView(Context context) {
        super(context);
        // Resolved once per instance, after super has built the internals that the reflection
        // reads.
        mPrivZoomManager = getZoomManager();
    }

    /**
     * The constructor used when creating MMWebView from a XML.
     */
    public MMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPrivZoomManager = getZoomManager();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focusing before dispatch lets a tap on an unfocused view give it focus; an exception
        // from requestFocus is printed and the touch is still dispatched.
        if (!hasFocus()) {
            try {
                requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean showContextMenu() {
        // Every hit type other than an edit field returns true without calling super.
        HitTestResult htr = getHitTestResult();
        if (htr != null) {
            if (htr.getType() == HitTestResult.EDIT_TEXT_TYPE) {
                //屏蔽长按的菜单
                return false;
            }
        }
        return true;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {
        boolean result;
        // Only version 10 from MobileAdapter takes the hand-computed path; every other value uses
        // the platform implementation.
        if (MobileAdapter.getInstance().getVersion() != 10) {
            result = super.getGlobalVisibleRect(r, globalOffset);
        } else {
            // The rect starts as the view's own size. For example, left 0, right 480, top 100,
            // bottom 900 gives (0, 0, 480, 800). The offset starts at minus the scroll.
            int width = getRight() - getLeft();
            int height = getBottom() - getTop();
            if ((width > 0) && (height > 0)) {
                r.set(0, 0, width, height);
                if (globalOffset != null) {
                    globalOffset.set(-getScrollX(), -getScrollY());
                }
                ViewParent parent = getParent();
                // A view with no parent counts as visible with its local rect; otherwise each
                // ancestor clips it in turn.
                result = parent == null || getChildVisibleRectExt(this, r, globalOffset);
            } else {
                result = false;
            }
        }

        return result;
    }

    private static boolean getChildVisibleRectExt(View child, Rect r, Point offset) {
        // Collects the view and each View ancestor from the bottom up, stopping at the first
        // parent that is not a View.
        List<View> stack = new ArrayList<View>();
        stack.add(child);

        ViewParent parent = child.getParent();
        while (parent != null && (parent instanceof View)) {
            stack.add((View) parent);
            parent = parent.getParent();
        }

        boolean result = true;
        // Each level shifts the rect into the parent's coordinates and clips it to the parent's
        // size. For example, a child at left 20 in a parent scrolled by 5 moves right by 15. The
        // loop ends at the topmost view, whose parent is not a View, or at the first empty clip.
        for (View v : stack) {
            ViewParent vp = v.getParent();
            if (!(vp instanceof View)) {
                break;
            }
            View parentView = (View) vp;

            final int dx = v.getLeft() - parentView.getScrollX();
            final int dy = v.getTop() - parentView.getScrollY();
            if (offset != null) {
                offset.x += dx;
                offset.y += dy;
            }
            final int right = parentView.getRight();
            final int left = parentView.getLeft();
            final int bottom = parentView.getBottom();
            final int top = parentView.getTop();
            r.offset(dx, dy);
            // Rect.intersect changes r only when the rectangles overlap; with no overlap, r keeps
            // its old value and false is returned.
            result = r.intersect(0, 0, right - left, bottom - top);
            if (!result) {
                break;
            }
        }

        return result;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The scale is pinned only when zoom state was found and the hit is an edit field; super
        // runs in every case afterwards.
        if (mPrivZoomManager != null) {
            HitTestResult htr = getHitTestResult();
            if (htr != null) {
                if (htr.getType() == HitTestResult.EDIT_TEXT_TYPE) {
                    if (!mSetActScale) {
                        mSetActScale = true;
                        //聚焦时候的scale保存一份
                        mInitScale = getScale();
                    }
                    // Fields that live on WebView itself are written through
                    // android.webkit.WebView; otherwise they are written through
                    // android.webkit.ZoomManager, matching what getZoomManager found.
                    if (mPrivZoomManager instanceof WebView) {
                        ReflectHelper.setDeclaredFieldValue(mPrivZoomManager, "android.webkit.WebView", "mDefaultScale", mInitScale);
                        ReflectHelper.setDeclaredFieldValue(mPrivZoomManager, "android.webkit.WebView", "mActualScale", mInitScale);
                    } else {
                        ReflectHelper.setDeclaredFieldValue(mPrivZoomManager, "android.webkit.ZoomManager", "mDefaultScale", mInitScale);
                        ReflectHelper.setDeclaredFieldValue(mPrivZoomManager, "android.webkit.ZoomManager", "mActualScale", mInitScale);
                    }
                }
            }
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    private Object getZoomManager() {

        // Tries three places in order: an mActualScale field declared on WebView, meaning the view
        // holds zoom state itself; then WebView.mZoomManager; then the mZoomManager of the
        // provider read as WebViewClassic. It returns null when none can be read.
        Object privZoomManager = this;
        Object tempobj = ReflectHelper.getDeclaredFieldValue(this, "android.webkit.WebView", "mActualScale");
        if (tempobj != null) { //缩放字段直接在WebView中
            privZoomManager = this;
        } else {
            tempobj = ReflectHelper.getDeclaredFieldValue(this, "android.webkit.WebView", "mZoomManager");
            if (tempobj != null) {
                privZoomManager = tempobj;
            } else {
                tempobj = ReflectHelper.getDeclaredFieldValue(this, "android.webkit.WebView", "mProvider");
                if (tempobj != null) {
                    tempobj = ReflectHelper.getDeclaredFieldValue(tempobj, "android.webkit.WebViewClassic", "mZoomManager");
                    if (tempobj != null) {
                        privZoomManager = tempobj;
                    } else {
                        privZoomManager = tempobj;
                    }
                } else { //取不到时返回null
                    privZoomManager = tempobj;
                }
            }
        }
        return privZoomManager;
    }
}
