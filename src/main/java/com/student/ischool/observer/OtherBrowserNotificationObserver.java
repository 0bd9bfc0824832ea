/*
 * Keeps the parent observer's hosting and unregistration, but listens for the plain "refresh"
 * action. On receipt it calls doRefresh on the host and logs the refresh; it never reads a URL
 * extra or changes the host intent.
 */
package com.student.ischool.observer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.student.ischool.framework.fragment.BaseFragment;
import com.student.ischool.framework.util.AspLog;

public class OtherBrowserNotificationObserver extends
		HomeBrowserNotificationObserver {
	private String TAG = OtherBrowserNotificationObserver.class.getName();

	public OtherBrowserNotificationObserver(BaseFragment baseFragment) {
		super(baseFragment);
	}


	@Override
	public void registerNotification() {
		IntentFilter filter = new IntentFilter("refresh");
		if (mFragment != null)
			registerLocalReceiver(mFragment.getContext(), filter);
		if (mActivity != null)
			registerLocalReceiver(mActivity, filter);
	}

	/**
	 * The parent's registerLocalReceiver is private and so is not overridden. This separate copy
	 * is the one that registerNotification in this class calls.
	 */
	private void registerLocalReceiver(Context context, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null
				&& "refresh".equals(intent.getAction())) {
			if (mFragment != null) {
				mFragment.doRefresh();
				AspLog.v(TAG, "other refresh");
			}
			if (mActivity != null) {
				mActivity.doRefresh();
				AspLog.v(TAG, "other refresh");
			}
		}
	}
}
