/*
 * Builds the settings list and routes its taps: a header row with two buttons, then one
 * SchoolInfoItemData per entry of settings, each carrying its index. onClick maps a header button
 * id or a row's Integer tag to an intent, a share dialog, a version check or a cache-clear dialog.
 * Intents marked as needing login go through ensureLoggedUserUsing before they start. The title
 * bar's right text is a login/logout toggle whose label is kept in step by the logout callbacks
 * and by a login-success receiver, registered in onActivityCreate and removed in
 * onActivityDestroy. The logout dialog and the cache-clear thread are created lazily.
 */
package com.student.ischool.datafactory.settingdatafactory;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.data.InfoItem;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.dataitem.SchoolInfoItemData;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.util.MMAlertDialogBuilder;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LogoutHelper;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.statistics.BaiduStatisticsWrapper;
import com.student.ischool.framework.model.ShareInfo;
import com.student.ischool.framework.util.ThirdPartyShareManager;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.version.VersionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SettingDataFactory extends AbstractMemListDataFactory
		implements View.OnClickListener, LoginHelper.LogoutListener {

	/**
	 * Each entry's position becomes its mIndex and the case number in onClick, so reordering this
	 * array requires the same change in the switch; for example, index 6 opens the cache-clear
	 * dialog.
	 */
	private String[] settings = { "个人资料", "积分说明", "告诉朋友", "意见反馈", "版本更新", "关于我们",
	        "清除图片缓存"};
	/**
	 * Right-hand text of the title bar; its label switches between the login and logout texts as
	 * the state changes.
	 */
	private TextView mLoginStatusView;
	private VersionManager mVersionManager;
	private BroadcastReceiver mLoginReceiver;
	private ThirdPartyShareManager mShareManager;
	/**
	 * Built on the first logout and reused afterwards.
	 */
	private Dialog mLogoutingDialog;
	/**
	 * Non-null while a cache clear is running, which blocks a second clear from starting.
	 */
	private Thread mClearCacheThread;

	public SettingDataFactory(Activity callerActivity, Collection observers) {
		super(callerActivity, observers);
	}

	@Override
	public void onActivityCreate(Bundle savedInstance) {
		super.onActivityCreate(savedInstance);
		TitleActionBar titleactionbar = (TitleActionBar) ((ListBrowserActivity) mCallerActivity)
				.getTitleBar();
		titleactionbar.getTextView().setVisibility(View.GONE);
		titleactionbar.setTitle("设置");
		titleactionbar.getRightBtn2().setVisibility(View.GONE);
		mLoginStatusView = titleactionbar.getRightTextView();
		mLoginStatusView.setVisibility(View.VISIBLE);
		// The initial label reflects the login state at the moment the page is created.
		if (LoginHelper.getInstance(mCallerActivity).isLogged()) {
			mLoginStatusView.setText("退出登录");
		} else {
			mLoginStatusView.setText("登录");
		}
		mLoginStatusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login state is checked again at tap time instead of trusting the current
				// label.
				if (LoginHelper.getInstance(mCallerActivity).isLogged()) {
					LoginHelper.getInstance(mCallerActivity).logout(
							SettingDataFactory.this);
				} else {
					Intent intent = new Intent(mCallerActivity,
							LoginActivity.class);
					mCallerActivity.startActivity(intent);
				}

			}
		});

		// The null check inside registerLoginReceiver means repeated calls register only one
		// receiver; it is paired with the unregister in onActivityDestroy.
		registerLoginReceiver();
		mShareManager = new ThirdPartyShareManager(mCallerActivity);

	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		unregisterLoginReceiver();
	}

	private void registerLoginReceiver() {
		if (mLoginReceiver == null) {
			mLoginReceiver = new LoginReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action.login.success");
			mCallerActivity.registerReceiver(mLoginReceiver, filter);
		}
	}

	private void unregisterLoginReceiver() {
		if (mLoginReceiver != null) {
			mCallerActivity.unregisterReceiver(mLoginReceiver);
			// Clearing the field allows a later registerLoginReceiver call to register again.
			mLoginReceiver = null;
		}
	}

	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		datas.add(new HeaderItemData());
		for (int i = 0; i < settings.length; i++) {
			InfoItem infoitem = new InfoItem();
			infoitem.mText = settings[i];
			// Every row reports its taps to this factory's onClick.
			infoitem.mListener = this;
			infoitem.centertextcolor = 0xFF000000;
			infoitem.mIndex = i;
			datas.add(new SchoolInfoItemData(mCallerActivity, infoitem));
		}
		return datas;
	}

	@Override
	public PageInfo getPageInfo() {

		return null;
	}

	@Override
	public void onClick(View v) {
		// Header buttons are matched by id first; any other view is treated as a settings row
		// whose tag must be an Integer index, or the unboxing below throws.
		int id = v.getId();
		Intent intent = null;
		// mustlogin only matters when an intent is set; it routes the launch through the login
		// check.
		boolean mustlogin = false;
		if (id == R.id.evaluateschool) {
			mustlogin = true;
			intent = LaunchActivityManager
					.getLaunchMaybeCommentIntent(mCallerActivity);
		} else if (id == R.id.reportschool) {
			intent = LaunchActivityManager
					.getLaunchReportSchoolIntent(mCallerActivity);
		} else {
			int index = (Integer) v.getTag();
			switch (index) {
				case 0 :
					mustlogin = true;
					intent = LaunchActivityManager
							.getLaunchUserInfoEditIntent(mCallerActivity);
					break;

				case 1 :
					mustlogin = true;
					intent = LaunchActivityManager
							.getLaunchCreditDetailIntent(mCallerActivity);
					break;
				case 2 :
					// The share content is built fresh on each tap with fixed text, an icon and
					// the homepage URL, then shown through the manager created in
					// onActivityCreate.
					ShareInfo shareinfo = new ShareInfo();
					shareinfo.imgid = R.drawable.noactivity_icon;
					shareinfo.title = "附近学校哪家棒？点击下载上学帮！";
					shareinfo.descriotion = "一秒知道附近有什么好学校\n深度了解培训机构的口碑\n探寻不同学校之间的差异";
					shareinfo.url = NetRequestGlobal.HOMAGEPAGE_URL;
					mShareManager.setShareInfo(shareinfo);
					mShareManager.showShareDialog();
					break;

				case 3 :
					intent = LaunchActivityManager
							.getLaunchFeedbackIntent(mCallerActivity);
					break;
				case 4 :
					BaiduStatisticsWrapper.onEvent(mCallerActivity,
							"ManualCheckUpdate");
					if (mVersionManager == null) {
						mVersionManager = VersionManager.getInstance(mCallerActivity);
					}
					// The version check receives the current token from LoginHelper, whether or
					// not the user is logged in.
					mVersionManager.checkNewVersion(LoginHelper.getInstance(mCallerActivity).getTokenInfo(), false);
					break;
				case 5 :
					intent = LaunchActivityManager
							.getLaunchAboutMeIntent(mCallerActivity);
					break;
				case 6 :
					showChearCacheDialog();
					break;
			}
		}

		// Cases 2, 4 and 6 leave intent null, so nothing is started here for them.
		if (intent != null) {
			if (mustlogin) {
				// A final copy is needed because the anonymous handler captures it.
				final Intent temp = intent;
				((BaseFrameActivity) mCallerActivity)
						.ensureLoggedUserUsing(new LoginResultHandler() {

							@Override
							public void onLoggedSuccess() {
								// The activity starts only after a successful login; onLoggedFail
								// does nothing, so the tap is dropped.
								mCallerActivity.startActivity(temp);

							}

							@Override
							public void onLoggedFail() {
							}
						});
			} else {
				mCallerActivity.startActivity(intent);
			}
		}
	}

	private final class HeaderItemData extends AbstractListItemData {

		@Override
		public View getView(int position, ViewGroup parent) {
			View view = LayoutInflater.from(mCallerActivity).inflate(
					R.layout.setting_firstitem, null);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			// Listeners are set again on every updateView, so a reused header view still routes
			// both buttons to this factory.
			view.findViewById(R.id.evaluateschool).setOnClickListener(
					SettingDataFactory.this);
			view.findViewById(R.id.reportschool).setOnClickListener(
					SettingDataFactory.this);

		}

	}

	/**
	 * Returns the index of the first name that contains setting as a substring, or -1 if none
	 * does; for settings {"ab", "cd"} and setting "c" it returns 1. A null entry in the array
	 * throws NullPointerException.
	 */
	public static int getSettingIndex(String[] settings, String setting) {
		for (int i = 0; i < settings.length; i++) {
			String name = settings[i];
			if (name.contains(setting)) {
				return i;
			}
		}
		return -1;
	}

	private final class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = null;
			if (intent != null) {
				action = intent.getAction();
			}
			// Calling equals on the literal handles a null action without throwing.
			if ("action.login.success".equals(action)) {
				mCallerActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mLoginStatusView.setText("退出登录");

					}
				});

			}
		}

	}

	@Override
	public void onStartLogout() {
		showLogoutingDialog();
	}

	@Override
	public void onLogoutSuccess() {
		// The label change and the toast are posted with runOnUiThread, so this callback works
		// whichever thread calls it.
		mCallerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissLoginDialog();
				ToastManager.showCommonToast(mCallerActivity, "注销成功",
						Toast.LENGTH_SHORT);
				mLoginStatusView.setText("登录");
			}
		});

	}

	@Override
	public void onLogoutFail(String errormessage) {
		// dismissLoginDialog posts its own work to the UI thread, but the toast is shown on the
		// calling thread.
		dismissLoginDialog();
		ToastManager.showCommonToast(mCallerActivity, errormessage,
				Toast.LENGTH_SHORT);
	}

	private void dismissLoginDialog() {
		mCallerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Both checks are needed: the dialog may never have been created, or may already
				// be hidden.
				if (mLogoutingDialog != null && mLogoutingDialog.isShowing()) {
					mLogoutingDialog.dismiss();
				}
			}
		});

	}

	private void showLogoutingDialog() {
		mCallerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is built once and made non-cancelable, so the user cannot dismiss it
				// while logout is in progress.
				if (mLogoutingDialog == null) {
					mLogoutingDialog = new Dialog(mCallerActivity,
							R.style.MMDialog);
					LinearLayout view = (LinearLayout) LayoutInflater
							.from(mCallerActivity).inflate(
									R.layout.loging_dialog, null);
					((TextView) view.findViewById(R.id.message))
							.setText("正在注销...");
					mLogoutingDialog.setContentView(view,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					mLogoutingDialog.setCancelable(false);
				}
				// Repeated onStartLogout calls never stack a second show.
				if (!mLogoutingDialog.isShowing()) {
					mLogoutingDialog.show();
				}
			}
		});

	}

	private void showChearCacheDialog() {
		MMAlertDialogBuilder builder = new MMAlertDialogBuilder(mCallerActivity);
		builder.setTitle(R.string.menu_pref_dataclear);
		builder.setMessage(R.string.dialog_message_delcache);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button starts a clear; both buttons dismiss the dialog.
				switch (which) {
					case Dialog.BUTTON_POSITIVE :
						clearCache();
						break;
				}
				dialog.dismiss();
			}
		};
		builder.setNegativeButton("取消", listener);
		builder.setPositiveButton("确定", listener);
		builder.create().show();
	}

	private void clearCache() {
		// The null check prevents a second thread while one is running; the thread resets the
		// field itself after LogoutHelper.clearCache returns.
		if (mClearCacheThread == null) {
			mClearCacheThread = new Thread() {

				@Override
				public void run() {
					// The clear runs on this background thread, and only the finishing toast is
					// posted back to the UI thread.
					LogoutHelper.clearCache(mCallerActivity);
					mClearCacheThread = null;
					mCallerActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mCallerActivity, "数据清除完毕！",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
			mClearCacheThread.start();
		}
	}
}
