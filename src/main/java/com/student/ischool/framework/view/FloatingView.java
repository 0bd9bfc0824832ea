/*
 * Keeps a single view and a weak reference to the FrameLayout it currently lives in, usually an
 * activity's content frame, so the view can be moved from screen to screen. The view is given
 * directly through add or customView, or as a layout id that addViewToContainer inflates once a
 * container supplies a context. attach points the reference at a new frame and moves the view
 * there. detach removes the view and forgets the frame only when that frame is the current one.
 * remove drops the view but keeps the container, so a later add lands in the same frame while that
 * frame is alive.
 */
package com.student.ischool.framework.view;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * One floating view for the whole app. It is moved into the content FrameLayout of the activity
 * that comes to the front (attach) and taken out of the one that leaves (detach).
 */
public class FloatingView implements IFloatingView {

    /**
     * Volatile so the double-checked locking in get publishes a fully built instance.
     */
    private static volatile FloatingView sInstance;

    private View mView;
    /**
     * Nonzero while a layout is waiting to be inflated; add and remove reset it to 0.
     */
    private int mLayoutId;
    private ViewGroup.LayoutParams mLayoutParams;
    /**
     * Weak so that this singleton does not keep a finished activity's layout alive.
     */
    private WeakReference<FrameLayout> mContainer;

    private FloatingView() {
    }

    public static FloatingView get() {
        if (sInstance == null) {
            synchronized (FloatingView.class) {
                if (sInstance == null) {
                    sInstance = new FloatingView();
                }
            }
        }
        return sInstance;
    }

    @Override
    public FloatingView add(View view) {
        // A different view replaces the old one, which is taken out of its parent; adding the same
        // view again leaves it in place.
        if (mView != null && mView != view) {
            removeFromParent(mView);
        }
        mView = view;
        mLayoutId = 0;
        addViewToContainer(getContainer());
        return this;
    }

    @Override
    public FloatingView remove() {
        if (mView != null) {
            removeFromParent(mView);
        }
        mView = null;
        mLayoutId = 0;
        return this;
    }

    @Override
    public FloatingView detach(Activity activity) {
        return detach(getActivityRoot(activity));
    }

    @Override
    public FloatingView detach(FrameLayout parent) {
        if (parent == null) {
            return this;
        }
        if (mView != null && mView.getParent() == parent) {
            parent.removeView(mView);
        }
        // A frame that is not the current container leaves the reference untouched, so a late
        // detach from an old activity does not cut off the new one.
        if (getContainer() == parent) {
            mContainer = null;
        }
        return this;
    }

    @Override
    public FloatingView customView(@LayoutRes int resId) {
        // The view is inflated once a container gives a context to inflate with.
        if (mView != null) {
            removeFromParent(mView);
            mView = null;
        }
        mLayoutId = resId;
        addViewToContainer(getContainer());
        return this;
    }

    @Override
    public FloatingView customView(View view) {
        return add(view);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        mLayoutParams = params;
        // Applied at once to a view that is present; otherwise the params are stored and used by
        // the next addView.
        if (mView != null && params != null) {
            mView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public FloatingView attach(Activity activity) {
        return attach(getActivityRoot(activity));
    }

    @Override
    public FloatingView attach(FrameLayout parent) {
        if (parent == null) {
            return this;
        }
        FrameLayout old = getContainer();
        if (old != null && old != parent && mView != null && mView.getParent() == old) {
            old.removeView(mView);
        }
        mContainer = new WeakReference<FrameLayout>(parent);
        addViewToContainer(parent);
        return this;
    }

    private void addViewToContainer(FrameLayout container) {
        if (container == null) {
            return;
        }
        // Inflated with attachToRoot false, so the layout's own parameters are built for the frame
        // without adding the view; the add happens below.
        if (mView == null && mLayoutId != 0) {
            mView = LayoutInflater.from(container.getContext()).inflate(mLayoutId, container, false);
        }
        if (mView == null || mView.getParent() == container) {
            return;
        }
        // addView would throw for a view still attached elsewhere, so the view is detached first.
        removeFromParent(mView);
        if (mLayoutParams != null) {
            container.addView(mView, mLayoutParams);
        } else {
            container.addView(mView);
        }
    }

    private FrameLayout getContainer() {
        return mContainer != null ? mContainer.get() : null;
    }

    private static void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    private static FrameLayout getActivityRoot(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // android.R.id.content holds what setContentView set. If it is not a FrameLayout, null is
        // returned and attach or detach does nothing.
        return (content instanceof FrameLayout) ? (FrameLayout) content : null;
    }
}
