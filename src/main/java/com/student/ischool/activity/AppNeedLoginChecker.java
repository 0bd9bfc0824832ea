/*
 * Reports that login is needed exactly when LoginHelper shows no logged-in user.
 */
package com.student.ischool.activity;

import com.student.ischool.login.LoginHelper;

public class AppNeedLoginChecker implements BrowserLauncher.NeedLoginChecker {

	@Override
	public boolean needLogin() {
		return !LoginHelper.isLogged();
	}

}
