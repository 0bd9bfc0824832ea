/*
 * Tells the browser launcher that a login is needed exactly when LoginHelper reports no logged-in
 * user.
 */
package com.student.ischool.framework.activity;

import android.content.Context;

import com.student.ischool.login.LoginHelper;

public class AppNeedLoginChecker implements BrowserLauncher.NeedLoginChecker {
    @Override
    public boolean needLogin(Context activity) {
        return !LoginHelper.getInstance(activity).isLogged();
    }
}
