/*
 * Base for objects that build the tabs of a tab browser host, which is either a TabBrowserActivity
 * or a TabBrowserFragment. Subclasses supply the tab descriptions and indicator views. The
 * lifecycle, network and login hooks do nothing by default, and the key hooks report the event as
 * unhandled. The stored host reference is the shared state: getTitleActionBar and doRefresh each
 * decide which host to consult by checking which of the two host fields is non-null.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.fragment.BaseFragment;
import com.student.ischool.framework.fragment.TabBrowserFragment;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginResponse;

import java.util.List;

/**
 * 用于实现TabBrowserActivity/TabBrowserFragment中的tab页创建：提供每个tab页的描述和tab标签视图，
 * 并接收宿主的生命周期回调。
 */
public abstract class AbstractTabCreateFactory {
    /**
     * Both constructors set this to the concrete subclass's simple name, so a subclass named
     * HomeTabFactory gets "HomeTabFactory".
     */
    protected String TAG = "";
    /**
     * Only one of mCallerActivity and mCallerFragment is set, depending on which constructor ran;
     * the other stays null.
     */
    protected TabBrowserActivity mCallerActivity;
    protected TabBrowserFragment mCallerFragment;

    public AbstractTabCreateFactory(TabBrowserActivity activity) {
        TAG = getClass().getSimpleName();
        mCallerActivity = activity;
    }

    public AbstractTabCreateFactory(TabBrowserFragment fragment) {
        TAG = getClass().getSimpleName();
        mCallerFragment = fragment;
    }

    /**
     * 返回所有tab页的描述，列表顺序即tab页顺序
     */
    public abstract List<TabCreateSpec> createTabCreateSpec();

    /**
     * 创建第num个tab页的标签视图
     */
    public abstract View createIndicatorView(TabCreateSpec spec, int num);

    /**
     * 返回宿主所在顶层Activity的标题栏，没有时返回null
     */
    public TitleActionBar getTitleActionBar() {
        // Uses the activity host directly, otherwise the fragment's activity, which is null while
        // the fragment is not attached.
        Activity activity = mCallerActivity != null ? mCallerActivity
                : (mCallerFragment != null ? mCallerFragment.getActivity() : null);
        // Climbs getParent() to the topmost activity, because the title bar is read from the
        // outermost BaseFrameActivity, not from an embedded child.
        while (activity != null && activity.getParent() != null) {
            activity = activity.getParent();
        }
        // Any missing step yields null instead of throwing: no host, a top activity that is not a
        // BaseFrameActivity, or a title bar of another type.
        Object bar = (activity instanceof BaseFrameActivity) ? ((BaseFrameActivity) activity).getTitleBar() : null;
        return (bar instanceof TitleActionBar) ? (TitleActionBar) bar : null;
    }

    /**
     * 宿主的onCreate()，此时tab栏和页面容器已经创建，tab页还没有添加
     */
    public void onActivityCreate(Bundle savedInstanceState) {
    }

    /**
     * 宿主的onPostCreate()
     */
    public void onActivityPostCreate(Bundle savedInstanceState) {
    }

    /**
     * 宿主的onResume()
     */
    public void onActivityResume() {
    }

    /**
     * 宿主的onPause()
     */
    public void onActivityPause() {
    }

    /**
     * 宿主的onDestroy()
     */
    public void onActivityDestroy() {
    }

    /**
     * 宿主的onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 宿主的onKeyDown()，返回true表示已处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // By default a key event is left unhandled, so the caller falls through to its own
        // handling.
        return false;
    }

    /**
     * 宿主的onKeyUp()，返回true表示已处理
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 网络连通时回调
     */
    public void onNetworkAvailable(NetworkInfo ni) {
    }

    /**
     * 刷新当前tab页的内容
     */
    public void doRefresh(boolean firstTime) {
        // The fragment takes precedence: the current fragment is refreshed if it is a
        // BaseFragment, otherwise the activity host's current activity if it is a
        // BaseFrameActivity. A fragment host never supplies an activity, so with it a page that is
        // not a BaseFragment is not refreshed.
        Fragment fragment = null;
        Activity activity = null;
        if (mCallerActivity != null) {
            fragment = mCallerActivity.getCurrentFragment();
            activity = mCallerActivity.getCurrentActivity();
        } else if (mCallerFragment != null) {
            fragment = mCallerFragment.getCurrentFragment();
        }
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).doRefresh();
        } else if (activity instanceof BaseFrameActivity) {
            ((BaseFrameActivity) activity).doRefresh();
        }
    }

    /**
     * The login and logout hooks do nothing by default; subclasses override only the ones they
     * need.
     */
    public void onStartLogin() {
    }

    public void onLoginSuccess(LoginResponse response) {
    }

    public void onLoginFail(String reason) {
    }

    public void onStartLogout() {
    }

    public void onLogoutSuccess() {
    }

    public void onLogoutFail(String reason) {
    }
}
