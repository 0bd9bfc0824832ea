/*
 * Base activity that places subclass content in a frame view it shares with a loading overlay, and
 * links the screen to login state. onCreate picks the frame: the stub's parent, or the cleared
 * window decor view for an activity hosted inside a parent activity. All three setContentView
 * overloads add content to that frame rather than to the window content.
 * ensureLoadingIndicatorView inflates the overlay from the stub when needed, and
 * hideLoadingIndicator drops the reference so the next call inflates a new one. Login and logout
 * broadcasts go to empty hooks for subclasses, and ensureLoggedUserUsing runs a callback at once
 * or after the login screen returns.
 */
package com.student.ischool.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LoginResponse;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.login.LogoutHelper;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.model.login.UserInfo;

public class IschoolFrameActivity extends BaseFrameActivity implements LoginHelper.LoginListener {

    protected ViewStub mViewStub;
    protected View mLoadingIndicatorView;

    protected ViewGroup mFrameView;
    protected View mContentView;

    /**
     * Set by the first setContentView call in this class; until then onContentChanged is not
     * passed on to the superclass.
     */
    protected boolean mViewOverrided;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stub must already be in the layout when super.onCreate returns, because its parent
        // is read right away.
        mViewStub = (ViewStub) findViewById(R.id.loadingstub);
        ViewParent parent = mViewStub.getParent();
        // A hosted activity takes over its whole decor view: every child is removed and only the
        // stub is kept, so content and overlay later fill the window.
        if (getParent() != null || !(parent instanceof ViewGroup)) {
            mFrameView = (ViewGroup) getWindow().getDecorView();
            mFrameView.removeAllViews();
            ((ViewGroup) parent).removeView(mViewStub);
            mFrameView.addView(mViewStub);
        } else {
            mFrameView = (ViewGroup) parent;
        }
        // Gives the chosen container one fixed id, whichever branch picked it.
        mFrameView.setId(R.id.frameview);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null root drops the XML root's layout params; the overload below
        // supplies MATCH_PARENT params instead.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Uses the frame's own LayoutParams subclass so the child fills the frame in both
        // directions.
        setContentView(view, mFrameView instanceof FrameLayout ? new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                : mFrameView instanceof LinearLayout ? new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT) : new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Setting the current view again changes nothing and does not fire onContentChanged.
        if (this.mContentView == view) {
            return;
        }

        if (this.mContentView != null) {
            mFrameView.removeView(this.mContentView);
        }

        this.mContentView = view;
        // Index 0 keeps the content before the stub and any overlay in child order, so they are
        // drawn on top of it.
        mFrameView.addView(view, 0, params);

        // Content set while the overlay is shown starts out GONE.
        if (loadingIndicatorIsShown()) {
            this.mContentView.setVisibility(View.GONE);
        }

        mViewOverrided = true;

        // Runs after mViewOverrided is set, so the override of onContentChanged lets this call
        // through.
        onContentChanged();
    }

    public void setBackgroundColor(int color) {
        // Before onCreate has chosen the frame, these background setters do nothing.
        if (mFrameView != null) {
            mFrameView.setBackgroundColor(color);
        }
    }

    public void setBackgroundDrawable(Drawable drawable) {
        if (mFrameView != null) {
            mFrameView.setBackground(drawable);
        }
    }

    public void setBackgroundResource(int resId) {
        if (mFrameView != null) {
            mFrameView.setBackgroundResource(resId);
        }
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
        // The overlay is inflated at most once until hideLoadingIndicator clears this reference.
        if (mLoadingIndicatorView != null) {
            return;
        }

        overrideIndicatorLayout(mViewStub);
        mLoadingIndicatorView = findViewById(R.id.loadingview);

        if (mLoadingIndicatorView != null) {
            // 加载视图拦截所有触摸事件
            mLoadingIndicatorView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    protected void overrideIndicatorLayout(ViewStub stub) {
        if (stub != null) {
            // A ViewStub removes itself from its parent when it inflates and cannot inflate
            // without one, so it is added back to the frame before every later inflation.
            if (stub.getParent() == null) {
                mFrameView.addView(stub);
            }
            // The overlay layout must contain R.id.loadingview; if it does not,
            // ensureLoadingIndicatorView leaves the reference null.
            stub.setLayoutResource(R.layout.loading_msg);
            stub.inflate();
        }
    }

    @Override
    public void hideLoadingIndicator() {
        super.hideLoadingIndicator();
        // The reference is cleared only on the UI thread, so only then does the next
        // ensureLoadingIndicatorView inflate a new overlay; a call from another thread keeps the
        // old reference.
        if ((mLoadingIndicatorView != null) && isUIThread()) {
            mLoadingIndicatorView = null;
        }
    }

    @Override
    protected void onNetworkAvailable(NetworkInfo info) {
        // Hosted child activities skip this, so only a top-level activity starts auto-login, and
        // only when no user is logged in and auto-login is enabled; this activity acts as the
        // login listener.
        if (!isChild()) {
            if (!LoginHelper.getInstance(IschoolFrameActivity.this).isLogged() && LoginHelper.getAutoLoginIfEnable(IschoolFrameActivity.this)) {
                LoginHelper.getInstance(IschoolFrameActivity.this).autoLogin(IschoolFrameActivity.this);
            }
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Matched by the unregister in onDestroy, so the activity receives login broadcasts for
        // its whole lifetime.
        registerLoginStateReceiver();
        if (!isChild()) {
            LogoutHelper.getInstance(IschoolFrameActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hideLoadingIndicator();
        unRegisterLoginStateReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In a hosted activity the first back press is reported as not handled, without reaching
        // the base class; held-down search key repeats are consumed.
        if (getParent() != null && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() > 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (getParent() != null && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onContentChanged() {
        // Drops content-change callbacks until this class's setContentView has run.
        if (mViewOverrided) {
            super.onContentChanged();
        }
    }


    private final class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or an unknown action matches neither branch and is ignored.
            final String action = intent != null ? intent.getAction() : null;

            if ("action.login.success".equals(action)) {
                // The broadcast carries no response, so the hook receives null.
                onLoginSuccess(null);
            } else if ("action.logout.success".equals(action)) {
                onLogoutSuccess();
            }
        }
    }

    private void registerLoginStateReceiver() {
        // The receiver instance is reused, while a new filter is built and registered on each
        // call.
        if (mLoginStateReceiver == null) {
            mLoginStateReceiver = new LoginStateReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.login.success");
        filter.addAction("action.logout.success");

        registerReceiver(mLoginStateReceiver, filter);
    }

    private void unRegisterLoginStateReceiver() {
        // Skips the unregister call when nothing was registered.
        if (mLoginStateReceiver != null) {
            unregisterReceiver(mLoginStateReceiver);
        }
    }

    private LoginStateReceiver mLoginStateReceiver;


    @Override
    public void onStartLogin() {

    }

    @Override
    public void onLoginSuccess(LoginResponse loginResponse) {

    }

    @Override
    public void onLoginFail(String msg) {

    }

    @Override
    public void onLoginCancel() {
    }

    public void onStartLogout() {

    }

    public void onLogoutSuccess() {

    }

    public void onLogoutFail(String msg) {

    }

    /**
     * Marks the login screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_DO_LOGIN = 8;

    //已登录时直接回调onLoggedSuccess，否则打开登录页，返回后回调onLoggedSuccess或onLoggedFail
    public void ensureLoggedUserUsing(LoginResultHandler handler) {
        boolean logged = LoginHelper.getInstance(this).isLogged();
        if (logged) {
            handler.onLoggedSuccess();
        } else {
            ToastManager.showCommonToast(this, "该功能需要登录后才能操作", Toast.LENGTH_SHORT);
            final Intent intent = LoginActivity.getLaunchMeIntent(this, null, null);
            // Only one handler is stored: a second call before the login screen returns replaces
            // the first handler, which then never runs.
            mLoginResultHandler = handler;
            startActivityForResult(intent, REQUEST_CODE_DO_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; success depends on the login state checked afterwards.
        if (requestCode == REQUEST_CODE_DO_LOGIN) {
            handleBackFromLoginActivity(requestCode);
        }
    }

    private void handleBackFromLoginActivity(int requestCode) {
        // While finishing, no callback runs and the handler stays stored.
        if (mLoginResultHandler == null || isFinishing()) {
            return;
        }
        final LoginResultHandler callback = mLoginResultHandler;
        // Cleared before the callback runs, so the callback can call ensureLoggedUserUsing again
        // without its new handler being lost.
        mLoginResultHandler = null;
        if (requestCode == REQUEST_CODE_DO_LOGIN) {
            if (LoginHelper.getInstance(this).isLogged()) {
                callback.onLoggedSuccess();
            } else {
                callback.onLoggedFail();
            }
        }
    }

    private LoginResultHandler mLoginResultHandler;

    /**
     * 获取用户正在使用的token
     */
    public TokenInfo getTokenInfo() {
        return LoginHelper.getInstance(this).getTokenInfo();
    }

    /**
     * 获取用户信息
     */
    public UserInfo getUserInfo() {
        return LoginHelper.getInstance(this).getUserInfo();
    }

}
