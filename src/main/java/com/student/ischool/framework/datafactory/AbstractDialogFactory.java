/*
 * Base for factories whose screen is shown as an alert dialog inside a host CustomBrowserActivty.
 * The constructor stores the host and at once calls the overridable onCreateAlertDialogBuilder, so
 * the builder exists before any lifecycle hook runs. Cancelling the dialog finishes the host
 * activity. Results are set on the root activity, and the lifecycle, key and login hooks are empty
 * defaults for subclasses.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.student.ischool.R;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.MMAlertDialogBuilder;
import com.student.ischool.login.LoginResponse;

/**
 * 供Dialog的数据Factory类使用。本类专供Dialog使用，所以必须在创建时指定
 * 宿主Activity
 */
public class AbstractDialogFactory {
    /**
     * Assigned during construction by onCreateAlertDialogBuilder; an override that does not assign
     * it leaves it null.
     */
    protected MMAlertDialogBuilder mAlertDialogBuilder;

    protected String TAG = "";
    /**
     * Must be non-null: the cancel listener, startActivity, startActivityForResult and setResult
     * all dereference it.
     */
    protected CustomBrowserActivty mCallerActivity = null;

    /**
     * 使用默认主题创建alertDialog
     * @param callerActivity 宿主Activity
     */
    protected AbstractDialogFactory(CustomBrowserActivty callerActivity) {
        TAG = getClass().getSimpleName();
        mCallerActivity = callerActivity;
        // Because this runs inside the constructor, an override executes before the subclass's own
        // field initializers have run.
        onCreateAlertDialogBuilder();
    }

    /**
     * 使用用户设置的主题创建alertDialog
     * @param callerActivity
     * @param themeResId
     */
    protected AbstractDialogFactory(CustomBrowserActivty callerActivity, int themeResId) {
        TAG = getClass().getSimpleName();
        mCallerActivity = callerActivity;
        onCreateAlertDialogBuilder(themeResId);
    }

    /**
     * 创建alertDialog的Builder.
     * 默认采用MMChannelGuidePage主题。开发者可在继承类中重载自行设置
     */
    protected void onCreateAlertDialogBuilder() {
        // Default theme is R.style.MMChannelGuidePage; the themed overload below differs only in
        // the style passed.
        mAlertDialogBuilder = new MMAlertDialogBuilder(mCallerActivity, R.style.MMChannelGuidePage);
        // Cancelling the dialog, for example with the back key, finishes the whole host activity,
        // not just the dialog.
        mAlertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCallerActivity.finish();
            }
        });
    }

    /**
     * 创建alertDialog的Builder。使用用户主题
     */
    protected void onCreateAlertDialogBuilder(int themeResId) {
        // Installs the same finishing cancel listener as the default builder.
        mAlertDialogBuilder = new MMAlertDialogBuilder(mCallerActivity, themeResId);
        mAlertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCallerActivity.finish();
            }
        });
    }

    public void startActivity(Intent intent) {
        mCallerActivity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mCallerActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 调用根Activity的setResult()方法。这主要是考虑兼容嵌套
     *
     * @param resultCode
     */
    public final void setResult(int resultCode) {
        // The result goes to the root activity, so it reaches the original caller even when the
        // host is nested inside another activity.
        Activity rootActivity = IschoolUtil.getRootActivity(mCallerActivity);
        rootActivity.setResult(resultCode);
    }

    /**
     * 调用根Activity的setResult()方法。这主要是考虑兼容嵌套
     *
     * @param resultCode
     * @param data
     */
    public final void setResult(int resultCode, Intent data) {
        Activity rootActivity = IschoolUtil.getRootActivity(mCallerActivity);
        rootActivity.setResult(resultCode, data);
    }



    /**
     * 派生类如果需要使用系统自带的dialog，那么必须要重载此函数提供界面布局定义。
     *
     * @return
     */
    public int getContentViewId() {
        // 0 means the subclass supplies no layout of its own.
        return 0;
    }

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
     * 界面Activity的onKeyUp()
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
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
     * 保存子界面的数据，返回一个Bundle
     * @return
     */
    public Bundle saveInstanceState() {
        // null means there is nothing to save.
        return null;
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
