/*
 * Base hooks that a custom browser activity or fragment forwards its lifecycle, key, result and
 * login/logout events to. Each instance is bound to one host: the activity constructor leaves the
 * fragment null and the fragment constructor leaves the activity null. Every hook is empty or
 * returns false except onActivityPostCreate, which hides the loading indicator on whichever host
 * is set.
 */
package com.student.ischool.framework.datafactory;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.fragment.CustomBrowserFragment;
import com.student.ischool.login.LoginResponse;

/**
 * 用于实现CustomBrowserActivty/CustomBrowserFragment中的定制的内容创建。
 */
public abstract class AbstractCustomCreateFactory {
    /**
     * The activity constructor stores the fully qualified class name here, while the fragment
     * constructor stores only the simple name.
     */
    protected String TAG = "";
    /**
     * Null when the instance was built with a fragment host.
     */
    protected CustomBrowserActivty mCallerActivity;
    /**
     * Null when the instance was built with an activity host.
     */
    protected CustomBrowserFragment mCallerFragment;

    public AbstractCustomCreateFactory(CustomBrowserActivty activity) {
        TAG = getClass().getName();
        this.mCallerActivity = activity;
    }

    protected AbstractCustomCreateFactory(CustomBrowserFragment fragment) {
        TAG = getClass().getSimpleName();
        this.mCallerFragment = fragment;
    }

    /**
     * 界面Activity的onCreate()
     * @param savedInstanceState
     */
    public void onActivityCreate(Bundle savedInstanceState) {
    }

    /**
     * post activity create,dismissloadingSpinner..
     * @param savedInstanceState
     */
    public void onActivityPostCreate(Bundle savedInstanceState) {
        // Both hosts are checked because only one of them is non-null, depending on which
        // constructor ran.
        if (mCallerFragment != null) {
            mCallerFragment.hideLoadingIndicator();
        }
        if (mCallerActivity != null) {
            mCallerActivity.hideLoadingIndicator();
        }
    }

    /**
     * 界面Activity的onResume()
     */
    public void onActivityResume() {
    }

    /**
     * 界面Activity的onStart()
     */
    public void onActivityStart() {

    }

    /**
     * 界面Activity的onPause()
     */
    public void onActivityPause() {

    }

    /**
     * 界面Activity的onDestroy()
     */
    public void onActivityDestroy() {

    }

    /**
     * 界面Activity的onKeyUp()
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning false reports the key as not consumed; subclasses override to claim keys.
        return false;
    }

    /**
     * 界面Activity的onKeyDown()
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 界面Activity的onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 界面Activity开始登录
     */
    public void onStartLogin() {
    }

    /**
     * 界面Activity登录成功
     */
    public void onLoginSuccess(LoginResponse response) {
    }

    /**
     * 界面Activity登录失败
     * @param reason
     */
    public void onLoginFail(String reason) {
    }

    /**
     * 界面Activity开始注销
     */
    public void onStartLogout() {
    }

    /**
     * 界面Activity注销成功
     */
    public void onLogoutSuccess() {
    }

    /**
     * 界面Activity注销失败
     * @param reason
     */
    public void onLogoutFail(String reason) {
    }

}
