/*
 * Builds the fragment's view as a FrameLayout that holds the page content at the bottom and a
 * loading overlay above it, inflated from a ViewStub only when first needed. setContentView swaps
 * the content in, and ensureLoadingIndicatorView creates the overlay. hideLoadingIndicator forgets
 * the overlay, so the next one is built fresh. The parent class reaches both views through the
 * getContentView and getLoadingIndicatorView overrides. ensureLoggedUserUsing and onActivityResult
 * share one pending handler, which reports the outcome of the login screen.
 */
package com.student.ischool.framework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LoginResultHandler;

/**
 * Fragment counterpart of IschoolFrameActivity: its view is a frame that holds the content and a
 * lazily inflated loading overlay on top of it, and it can ask for a login before a feature runs.
 */
public class IschoolFragment extends BaseFragment {

    /**
     * Created once and kept for the fragment's lifetime, so the content and overlay survive a
     * rebuild of the view.
     */
    protected ViewGroup mFrameView;
    protected View mContentView;
    /**
     * Placeholder for the overlay; it is set to null once inflated, because an inflated ViewStub
     * leaves its parent and cannot inflate again.
     */
    private ViewStub mViewStub;
    private View mLoadingView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The first call builds the frame with a full-size stub. Later calls only detach the frame
        // from its old parent, since a view cannot be added under a second parent.
        if (mFrameView == null) {
            mFrameView = new FrameLayout(inflater.getContext());
            mViewStub = new ViewStub(inflater.getContext());
            mFrameView.addView(mViewStub, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (mFrameView.getParent() instanceof ViewGroup) {
            // A fragment brought back from the back stack reuses its frame.
            ((ViewGroup) mFrameView.getParent()).removeView(mFrameView);
        }
        return mFrameView;
    }

    public void setContentView(int layoutResID) {
        // Inflates with the frame as parent, for the layout params, but without attaching, so the
        // other overload can add the view at index 0.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, mFrameView, false));
    }

    public void setContentView(View view) {
        // Setting the same view again does nothing, which avoids a remove and re-add and a
        // redundant onContentChanged.
        if (mContentView == view) {
            return;
        }
        if (mContentView != null) {
            mFrameView.removeView(mContentView);
        }
        mContentView = view;
        // Index 0 keeps the content below the loading overlay.
        mFrameView.addView(view, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Content set while loading is hidden right away, matching the loading state.
        if (loadingIndicatorIsShown()) {
            mContentView.setVisibility(View.GONE);
        }
        // Lets subclasses such as ListBaseFragment rescan the new content.
        onContentChanged();
    }

    @Override
    protected View getContentView() {
        return mContentView;
    }

    @Override
    protected View getLoadingIndicatorView() {
        return mLoadingView;
    }

    @Override
    protected void ensureLoadingIndicatorView() {
        // Does nothing when an overlay already exists, or before onCreateView has built the frame.
        if (mLoadingView != null || mFrameView == null) {
            return;
        }
        // A ViewStub inflates only once; a new one is made for every new overlay.
        if (mViewStub == null || mViewStub.getParent() == null) {
            mViewStub = new ViewStub(mFrameView.getContext());
            mFrameView.addView(mViewStub, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mViewStub.setLayoutResource(R.layout.loading_msg);
        View inflated = mViewStub.inflate();
        mViewStub = null;
        View loading = inflated.findViewById(R.id.loadingview);
        // Prefers the loadingview child as the overlay and falls back to the whole inflated
        // layout.
        mLoadingView = (loading != null) ? loading : inflated;
        // 加载视图拦截所有触摸事件
        mLoadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void hideLoadingIndicator() {
        super.hideLoadingIndicator();
        // Forgets the overlay only when called on the UI thread; the next
        // ensureLoadingIndicatorView then inflates a new stub.
        if (mLoadingView != null && isUIThread()) {
            mLoadingView = null;
        }
    }

    /**
     * 取消当前请求，结束加载状态
     */
    public void cancel() {
        // Skipped when the fragment is detached or when nothing is loading.
        if (getActivity() != null && loadingIndicatorIsShown()) {
            hideLoadingIndicator();
        }
    }

    /**
     * Must not clash with request codes used by subclasses.
     */
    private static final int REQUEST_CODE_DO_LOGIN = 8;

    /**
     * Holds the handler waiting on the login screen. A second request made before the first
     * returns replaces it, so only the latest handler is called.
     */
    private LoginResultHandler mLoginResultHandler;

    //已登录时直接回调onLoggedSuccess，否则打开登录页，返回后回调onLoggedSuccess或onLoggedFail
    public void ensureLoggedUserUsing(LoginResultHandler handler) {
        // When the user is already logged in, the handler runs synchronously and no screen opens.
        if (LoginHelper.getInstance(getContext()).isLogged()) {
            handler.onLoggedSuccess();
        } else {
            ToastManager.showCommonToast(getContext(), "该功能需要登录后才能操作", Toast.LENGTH_SHORT);
            final Intent intent = LoginActivity.getLaunchMeIntent(getContext(), null, null);
            mLoginResultHandler = handler;
            startActivityForResult(intent, REQUEST_CODE_DO_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Masks the request code to its low 24 bits before comparing, so 0x00020008 matches 8. The
        // result is ignored when the host activity is gone or finishing, and the pending handler
        // is then kept.
        if ((requestCode & 0xffffff) == REQUEST_CODE_DO_LOGIN && mLoginResultHandler != null
                && getActivity() != null && !getActivity().isFinishing()) {
            // Cleared before calling back so each handler runs at most once.
            final LoginResultHandler callback = mLoginResultHandler;
            mLoginResultHandler = null;
            // Success is decided by the current login state, not by resultCode or data.
            if (LoginHelper.getInstance(getContext()).isLogged()) {
                callback.onLoggedSuccess();
            } else {
                callback.onLoggedFail();
            }
        }
    }
}
