/*
 * Builds an error row with a message and, when no user is logged in, a login button. updateView
 * reads the login state once, and the click handler keeps that value, so a row bound before login
 * keeps its old behaviour until it is rebound. Clicking while logged out hides the error and shows
 * loading. It then runs the login flow through the host activity and refreshes that activity once
 * login succeeds.
 */
package com.student.ischool.framework.itemdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.IschoolFrameActivity;
import com.student.ischool.login.GeneralUserLoginResultHandler;
import com.student.ischool.login.LoginHelper;

public class NotLoginListItemData extends AbstractListItemData {

	Context mContext;
	String mErrorMsg;
	static final int MAX_LOGIN_EXPIRE_TIME = 15;

	public NotLoginListItemData(Context act, String errormsg) {
		this.mContext = act;
		this.mErrorMsg = errormsg;
	}

	@Override
	public View getView(int position, ViewGroup container) {
		View root = LayoutInflater.from(mContext).inflate(
				R.layout.error_refresh_layout, null);
		updateView(root, position, container);
		return root;
	}

	@Override
	public void updateView(View v, int position, ViewGroup container) {
		TextView errmsg = (TextView) v.findViewById(R.id.errmsg);
		TextView errcode = (TextView) v.findViewById(R.id.errcode);
		errmsg.setText(mErrorMsg);
		// The error code view is always hidden, so only the message text shows.
		errcode.setVisibility(View.GONE);

		final Button refreshButton = (Button) v.findViewById(R.id.refresh);
		final boolean islogged = LoginHelper.getInstance(mContext).isLogged();

		refreshButton.setText(islogged ? R.string.goback
				: R.string.menu_unauth_login);
		if (islogged) {
			refreshButton.setVisibility(View.GONE);
		} else {
			refreshButton.setVisibility(View.VISIBLE);
		}

		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!islogged) {
					// Only a framework activity host can drive login and refresh; with any other
					// context, a click while logged out does nothing.
					if ((mContext instanceof BaseFrameActivity)) {
						final IschoolFrameActivity activity = ((IschoolFrameActivity) mContext);
						activity.hideErrorMsg();
						activity.showLoadingIndicator();
						activity.ensureLoggedUserUsing(new GeneralUserLoginResultHandler(
								mContext) {

							@Override
							public void onLoggedSuccess() {
								// The refresh runs only from the success callback, so a failed or
								// cancelled login leaves the screen unrefreshed.
								activity.doRefresh();
							}
						});
					}
				} else {
					((BaseFrameActivity) mContext).doRefresh();
				}
			}
		});
	}

}
