/*
 * Shows a page in a frame container beneath a loading overlay that is inflated on first use.
 * onCreate picks the stub's parent, or else the window's decor view, as the container.
 * setContentView puts the page at index 0 and hides it while the overlay shows.
 * hideLoadingIndicator drops the overlay reference, and network availability also hides the
 * overlay. Results for activities started from here go through the outermost parent activity.
 */
package com.student.ischool.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.student.ischool.R;

public class CustomFrameActivity extends BaseFrameActivity {

    private ViewStub mViewStub;
    private View mLoadingIndicatorView;
    private View mContentView;
    private ViewGroup mFrameView;
    private boolean mViewOverrided;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        // The inherited setContentView is used because this class's overloads need mFrameView,
        // which is not set yet.
        super.setContentView(R.layout.generalactivity);
        mViewStub = (ViewStub) findViewById(R.id.loadingstub);
        ViewParent parentView = mViewStub.getParent();
        // The decor view is used whenever this activity is embedded in a parent or the stub's
        // parent is not a ViewGroup. The decor view is emptied, and the stub is moved into it.
        if (this.getParent() == null && parentView instanceof ViewGroup) {
            mFrameView = (ViewGroup) parentView;
        } else {
            //改用window的decorview作为容器
            mFrameView = (ViewGroup) getWindow().getDecorView();
            mFrameView.removeAllViews();
            ((ViewGroup) parentView).removeView(mViewStub);
            mFrameView.addView(mViewStub);
        }

        setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onDestroy() {
        hideLoadingIndicator();
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        // Only content set through these overloads triggers the callback. The one from the general
        // layout in onCreate is ignored.
        if (mViewOverrided) {
            super.onContentChanged();
        }
    }

    protected void overrideIndicatorLayout(ViewStub viewstub) {
        if (viewstub != null) {
            // A stub that has already been inflated has left its parent, so it is re-added before
            // it is inflated again.
            if (viewstub.getParent() == null) {
                mFrameView.addView(viewstub);
            }
            viewstub.setLayoutResource(R.layout.loading_msg);
            viewstub.inflate();
        }
    }

    @Override
    protected void onNetworkAvailable(NetworkInfo ni) {
        hideLoadingIndicator();
    }

    @Override
    public void setContentView(int layoutResID) {
        View v = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams lp;
        if (mFrameView instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        } else if (mFrameView instanceof LinearLayout) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        }
        setContentView(view, lp);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

        // Setting the same view again does nothing. A new view replaces the old one at index 0,
        // beneath the overlay.
        if (mContentView != view) {
            if (mContentView != null) {
                mFrameView.removeView(mContentView);
            }

            mContentView = view;
            mFrameView.addView(view, 0, params);
            if (loadingIndicatorIsShown()) mContentView.setVisibility(View.GONE);
            mViewOverrided = true;
            onContentChanged();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = this;
        Activity parent = activity.getParent();
        // Climbs the getParent chain to the outermost activity. When this activity is embedded,
        // that ancestor starts the activity and receives its result.
        while (parent != null) {
            activity = parent;
            parent = activity.getParent();
        }
        if (activity == this) {
            super.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The background setters do nothing until onCreate has chosen the container.
     */
    public void setBackgroundColor(int color) {
        if (mFrameView != null) mFrameView.setBackgroundColor(color);
    }

    public void setBackgroundDrawable(Drawable d) {
        if (mFrameView != null) mFrameView.setBackgroundDrawable(d);
    }

    public void setBackgroundResource(int resid) {
        if (mFrameView != null) mFrameView.setBackgroundResource(resid);
    }

    @Override
    protected View getLoadingIndicatorView() {
        return mLoadingIndicatorView;
    }

    @Override
    protected View getContentView() {
        return mContentView;
    }

    @Override
    protected void ensureLoadingIndicatorView() {

        if (mLoadingIndicatorView == null) {
            overrideIndicatorLayout(mViewStub);
            mLoadingIndicatorView = findViewById(R.id.loadingview);

            if (mLoadingIndicatorView != null) {
                // Returning true consumes every touch on the overlay, so taps never reach the page
                // while it shows.
                mLoadingIndicatorView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent ev) {
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void hideLoadingIndicator() {
        super.hideLoadingIndicator();
        // The reference is dropped only on the UI thread, so the next ensureLoadingIndicatorView
        // call inflates the overlay again.
        if (mLoadingIndicatorView != null && isUIThread()) {
            mLoadingIndicatorView = null;
        }
    }
}
