/*
 * Base for factories that hand a FragmentBrowserActivity the fragment to show and a name that
 * identifies it. Subclasses must implement getFragment and getFragmentName, while the lifecycle,
 * result and login/logout hooks are empty defaults to override as needed.
 */
package com.student.ischool.framework.datafactory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.student.ischool.framework.activity.FragmentBrowserActivity;
import com.student.ischool.login.LoginResponse;

public abstract class AbstractFragmentCreateFactory {
    /**
     * Holds the fully qualified class name, from getName().
     */
    protected String TAG = "";
    /**
     * Host activity passed to the constructor; not checked for null.
     */
    protected FragmentBrowserActivity mCallerActivity;

    public AbstractFragmentCreateFactory(FragmentBrowserActivity activity) {
        TAG = getClass().getName();
        this.mCallerActivity = activity;
    }

    /**
     * 返回Fragment,由本类的具体子类执行该创建的各种配置
     *
     * @return
     */
    public abstract Fragment getFragment();


    /**
     * 获取唯一标识每一个Fragment的标识
     *
     * @return
     */
    public abstract String getFragmentName();

    /**
     * 界面Activity的onCreate()
     * @param savedInstanceState
     */
    public void onActivityCreate(Bundle savedInstanceState) {
    }

    /**
     * 界面Activity的onPostCreate()
     * @param savedInstanceState
     */
    public void onActivityPostCreate(Bundle savedInstanceState) {
    }

    /**
     * 界面Activity的onResume()
     */
    public void onActivityResume() {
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
