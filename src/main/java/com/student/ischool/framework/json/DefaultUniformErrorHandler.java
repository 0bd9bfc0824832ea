/*
 * Handles error responses from the server for a request URL. Error code 2 takes the expired-login
 * path, and every other code takes the general path. Both paths choose how to show the message
 * from the request's requestid query parameter. Requests in the listed ids get a plain toast;
 * otherwise a BaseFrameActivity shows it in its own message UI, and any other context gets a
 * common toast. The expired path also clears saved login data. It then either asks the activity to
 * log in again and refresh, or opens the login screen.
 */
package com.student.ischool.framework.json;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.student.ischool.activity.LoginActivity;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.login.GeneralUserLoginResultHandler;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.request.NetRequestGlobal;
import com.student.ischool.utils.BottomMenuManager;
import com.student.ischool.framework.util.ToastManager;

public class DefaultUniformErrorHandler implements UniformErrorHandler {

	/**
	 * Request ids whose errors are always shown as a plain toast, and whose expired-login case
	 * opens the login screen directly.
	 */
	final String[] NEED_SHOW_TOAST_REQUESTID = {
			NetRequestGlobal.UPLOAD_IMG_REQUESTID,
			NetRequestGlobal.GET_COUNT_REQUESTID,
			NetRequestGlobal.LOGOUT_REQUESTID,
			NetRequestGlobal.REGISTER_REQUESTID,
			NetRequestGlobal.GET_SCHOOL_LIST_REQUESTID };
	Context mContext;

	public DefaultUniformErrorHandler(Context context) {
		mContext = context;
	}

	@Override
	public void handle(String requrl, UniformErrorResponse error) {
		// errorCode must be non-null here, since comparing the Integer with 2 unboxes it. Only
		// code 2 takes the expired path in this handler, and codes 104 to 108 go to the general
		// path.
		if (error.errorCode == 2)
			handleExpiredToken(requrl, error);
		else
			handleGeneralError(requrl, error);
	}

	/**
	 * Reads requestid from the URL's query string; if it is absent, getQueryParameter gives null,
	 * no entry matches, and the result is false. For example, a URL whose requestid equals
	 * NetRequestGlobal.LOGOUT_REQUESTID returns true.
	 */
	boolean showAsToast(String requrl) {
		boolean needShowAsToast = false;
		Uri uri = Uri.parse(requrl);
		String requestid = uri
				.getQueryParameter("requestid");
		for (String reqid : NEED_SHOW_TOAST_REQUESTID) {
			if (reqid.equals(requestid)) {
				needShowAsToast = true;
				break;
			}
		}
		return needShowAsToast;
	}

	void handleGeneralError(String requrl, UniformErrorResponse error) {
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			// Any open bottom menu is dismissed first so it does not cover the error.
			BottomMenuManager.dismissBottomMenu(activity);
		}
		if (showAsToast(requrl)) {
			AspireUtils.showToast(mContext, error.errorMessage);
		} else if (mContext instanceof BaseFrameActivity) {
			((BaseFrameActivity) mContext).showErrorMsg(error.errorMessage,
                    error.errorCode, false);
		} else {
			// Reached for unlisted requests whose context is not a BaseFrameActivity.
			ToastManager.showCommonToast(mContext, error.errorMessage,
					Toast.LENGTH_SHORT);
		}
	}

	void handleExpiredToken(String requrl, UniformErrorResponse error) {

		// try relogin to get new logintoken
		if (showAsToast(requrl)) {
			AspireUtils.showToast(mContext, error.errorMessage);
		} else if (mContext instanceof BaseFrameActivity) {
			((BaseFrameActivity) mContext).showLoginMsg(error.errorMessage);
		} else {
			AspireUtils.showToast(mContext, error.errorMessage);
		}
		LoginHelper loginHelper = LoginHelper.getInstance(mContext);
		// Saved login data is cleared on every expired-token error, whichever way the message was
		// shown.
		loginHelper.clearLoginInfo();
		// The same URL gives the same result as above, so listed requests and
		// non-BaseFrameActivity contexts fall to the login-screen launch.
		if (!showAsToast(requrl) && mContext instanceof BaseFrameActivity) {
			final BaseFrameActivity baseActivity = (BaseFrameActivity) mContext;
			baseActivity
					.ensureLoggedUserUsing(new GeneralUserLoginResultHandler(
							mContext) {
						@Override
						public void onLoggedSuccess() {
							// After a successful re-login the current activity reloads its data
							// with the new login.
							baseActivity.doRefresh();
						}
					});
		} else {
			Intent intent = LoginActivity.getLaunchMeActivityIntent(mContext,
					null, null);
			mContext.startActivity(intent);
		}

	}
}
