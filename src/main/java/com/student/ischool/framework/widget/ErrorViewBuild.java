/*
 * Builds error pages from one shared layout and wires up the single button on each. buildErrorView
 * shows an error code and a message. When the caller passes no message, it picks a string resource
 * from the code. Its button either calls doRefresh on a BaseFrameActivity or goes back.
 * buildLogingView hides the code line. When no user is logged in, its button starts a login and
 * refreshes the activity once login succeeds. Both methods return the inflated view without
 * attaching it, so the caller must place it in a container.
 */
package com.student.ischool.framework.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.login.GeneralUserLoginResultHandler;
import com.student.ischool.login.LoginHelper;

public class ErrorViewBuild {
	private static final String TAG = "ErrorViewBuild";
	
	public static View buildErrorView(final Activity activity, String errmsg, int code, final boolean btn_goback) {
		AspLog.d(TAG, "buildErrorView, code = " + code + ", errmsg = " + errmsg);
		View v = activity.getLayoutInflater().inflate(R.layout.error_refresh_layout, null);
		TextView errmsgview = (TextView) v.findViewById(R.id.errmsg);
		TextView errcodeview = (TextView) v.findViewById(R.id.errcode);
		// The code label is always filled in, even when a custom message is given; for example,
		// code -100 shows the text_loadingcode string followed by "-100".
		errcodeview.setText(activity.getString(R.string.text_loadingcode) + code);
		
		// 使用用户传递的消息优先
		if (!TextUtils.isEmpty(errmsg))
			errmsgview.setText(errmsg);
		else {
			// 否则支持PPS的全局错误信息
			switch (code) {
			// The two negative codes map to the network strings, and each listed code from 100 to
			// 109 has its own string; 103 is not listed, so it falls to default.
			case -100:
				errmsgview.setText(R.string.text_networkpoor);
				break;
			case -101:
				errmsgview.setText(R.string.text_networktimeout);
				break;
			case 100:
				errmsgview.setText(R.string.text_ppserror_100);
				break;
			case 101:
				errmsgview.setText(R.string.text_ppserror_101);
				break;
			case 102:
				errmsgview.setText(R.string.text_ppserror_102);
				break;
			case 104:
				errmsgview.setText(R.string.text_ppserror_104);
				break;
			case 105:
				errmsgview.setText(R.string.text_ppserror_105);
				break;
			case 106:
				errmsgview.setText(R.string.text_ppserror_106);
				break;
			case 107:
				errmsgview.setText(R.string.text_ppserror_107);
				break;
			case 108:
				errmsgview.setText(R.string.text_ppserror_108);
				break;
			case 109:
				errmsgview.setText(R.string.text_ppserror_109);
				break;
				
				// 以下均为404情况
			case 404:
			case 503:
				errmsgview.setText(R.string.text_loadingerror);
				break;
			// A code not listed above, such as 103 or 500, gets the generic network-error string.
			default:
				// 非debug版本不暴露调试细节
				if (TextUtils.isEmpty(errmsg))
					errmsgview.setText(R.string.text_networkerror);
				else if (AspLog.isPrintLog)
					errmsgview.setText(errmsg);
				else
					errmsgview.setText(R.string.text_networkerror);
				break;
			}
		}
		
		Button button = (Button) v.findViewById(R.id.refresh);
		// btn_goback changes both the label and the click action; otherwise the label stays as the
		// layout defines it.
		if (btn_goback)
			button.setText(R.string.goback);
			
		
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// When the activity is not a BaseFrameActivity, clicks do nothing in either mode.
				if (activity instanceof BaseFrameActivity) {
					if (!btn_goback)
						((BaseFrameActivity) activity).doRefresh();
					else {
						// At the task root, the go-back button does nothing.
						if (!activity.isTaskRoot()) {
							Activity root = AspireUtils.getRootActivity(activity);
							// A top-level activity simply finishes. An activity embedded in a
							// parent instead sends a full back press (key down, then key up) to
							// the root activity from AspireUtils.getRootActivity, so the host
							// handles going back.
							if ( activity.getParent() == null) {
								activity.finish();
							} else {
								KeyEvent downev = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
								root.dispatchKeyEvent(downev);
								KeyEvent upev = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
								root.dispatchKeyEvent(upev);
							}
						}
					}
				} 
					
			}
		});
		
		return v;
	}
	
	/**
	 * 构造一个依赖登录失败的错误页面
	 */
	public static View buildLogingView(final Activity activity, String errmsg) {
		View v = activity.getLayoutInflater().inflate(R.layout.error_refresh_layout, null);
		TextView errmsgview = (TextView) v.findViewById(R.id.errmsg);
		TextView errcodeview = (TextView) v.findViewById(R.id.errcode);
		// The message is shown exactly as passed; unlike buildErrorView, there is no resource
		// fallback.
		errmsgview.setText(errmsg);
		errcodeview.setVisibility(View.GONE);
		Button button = (Button) v.findViewById(R.id.refresh);
		// The login state is read once, at build time. If login changes later, the click behaviour
		// does not change.
		final boolean islogged = LoginHelper.isLogged();
		button.setText(islogged ? R.string.goback : R.string.menu_unauth_login);
		// When the user is logged in, the button is hidden, so the doRefresh branch in the
		// listener runs only if the caller makes the button visible again.
		if (islogged)
			button.setVisibility(View.GONE);
		
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!islogged) {// 依赖登录的错误场景，需要触发登录操作
					if (activity instanceof BaseFrameActivity) {
						final BaseFrameActivity baseactivity = (BaseFrameActivity) activity;
						// 先消失ErrorView
						baseactivity.hideErrorMsg();
						baseactivity.showLoadingIndicator();
						baseactivity.ensureLoggedUserUsing(new GeneralUserLoginResultHandler(activity) {
							@Override
							public void onLoggedSuccess() {
								baseactivity.doRefresh();
							}
						});
					} else {
						// A plain Activity just opens LoginActivity with null arguments; nothing
						// refreshes after the login.
						Intent intent = LoginActivity.getLaunchMeActivityIntent(activity, null, null);
						activity.startActivity(intent);
					}
				} else {
						((BaseFrameActivity) activity).doRefresh();
				}
					
			}
		});
		
		return v;
	}
}
