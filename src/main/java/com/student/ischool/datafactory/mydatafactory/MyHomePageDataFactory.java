/*
 * Builds the personal home page list: a header row followed by nine menu entries whose labels
 * carry counts, each opening its own screen on click. Three parallel arrays hold names, counts and
 * icons by menu index. initData turns them into InfoItem objects, readItems lays those out as
 * rows, and refreshCountNumber rewrites their labels from mMenuCount. Counts reload on every
 * resume and after login or logout, partly from local databases and partly from a server request.
 * A broadcast receiver, registered on creation and removed on destroy, reacts to login, message
 * and profile changes.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.chat.ChatDBHelper;
import com.student.ischool.model.login.CountInfo;
import com.student.ischool.data.InfoItem;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.datafactory.settingdatafactory.SettingDataFactory;
import com.student.ischool.dataitem.MultiMenuItemData;
import com.student.ischool.dataitem.SchoolInfoItemData;
import com.student.ischool.dataitem.mydataitem.MyHomePageHeaderItemData;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.loader.IMakeHttpHead;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.scorefollow.ScoreDBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyHomePageDataFactory extends AbstractMemListDataFactory
		implements View.OnClickListener {

	private MyHomePageHeaderItemData mHeaderItem;
	private LoginStateReceiver mLoginStateReceiver;
	/**
	 * Names, counts and icon ids are parallel by index, and readItems, onClick and the receiver
	 * rely on this order: index 0 opens news, 3 holds the chat group count and 4 the drafts.
	 */
	private String[] mMenusName = new String[] { "消息", "已经点评的学校", "我的收藏", "留言", "草稿", "发言",
			"回复", "关注", "粉丝" };
	/**
	 * Starts at zero, so labels show (0) until counts are loaded.
	 */
	private int[] mMenuCount = new int[9];
	private int[] mMenuIconId = new int[] { R.drawable.my_news,
			R.drawable.my_evalute_school, R.drawable.my_collect,
			R.drawable.my_message, R.drawable.my_draft, R.drawable.my_speak,
			R.drawable.my_reply, R.drawable.my_concern, R.drawable.my_fans };
	private List<InfoItem> mInfos = new ArrayList<InfoItem>();
	private CountInfo mCountInfo;

	public MyHomePageDataFactory(Activity activity, Collection list) {
		super(activity, list);
		// Fills mInfos before readItems runs, since readItems takes its rows from it by index.
		initData();
	}
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		TitleActionBar titleactionbar = (TitleActionBar) ((ListBrowserActivity) mCallerActivity)
				.getTitleBar();
		titleactionbar.getTextView().setVisibility(View.GONE);
		titleactionbar.setTitle("我的上学帮");
		ImageButton rightbtn = titleactionbar.getRightBtn2();
		rightbtn.setImageResource(R.drawable.setting_icon);
		rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the settings list by passing SettingDataFactory's class name to
				// ListBrowserActivity.
				Intent intent = ListBrowserActivity.getLaunchMeIntent(
						mCallerActivity, null, null,
						SettingDataFactory.class.getName(),
						new ArrayList(), true);
				mCallerActivity.startActivity(intent);
			}
		});
		// Registration is undone in onActivityDestroy.
		registerLoginStateReceiver();
	}
	private void initData() {
		for (int i = 0; i < mMenusName.length; i++) {
			InfoItem menuinfo = new InfoItem();
			// Every entry shares this factory as its click listener, and onClick switches on the
			// view tag to pick the screen.
			menuinfo.mListener = this;
			menuinfo.lefticonresid = mMenuIconId[i];
			menuinfo.righticonresid = -1;
			menuinfo.mText = mMenusName[i] + "(" + mMenuCount[i] + ")";
			menuinfo.centertextcolor = Color.BLACK;
			menuinfo.mIndex = i;
			mInfos.add(menuinfo);
		}
	}
	/**
	 * Rewrites the label text of the existing InfoItem objects in place; callers must notify the
	 * list afterwards for the change to show.
	 */
	private void refreshCountNumber() {
		for (int i = 0; i < mMenusName.length; i++) {
			InfoItem menuinfo = mInfos.get(i);
			menuinfo.mText = mMenusName[i] + "(" + mMenuCount[i] + ")";
		}
	}

	private void refreshCountNumber(int index) {
		InfoItem menuinfo = mInfos.get(index);
		menuinfo.mText = mMenusName[index] + "(" + mMenuCount[index] + ")";
	}
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Pairs with the registration in onActivityCreate so no broadcasts are handled after
		// destruction.
		unregisterLoginStateReceiver();
		mHeaderItem.recycleBitmap();
	}
	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		// The header row is kept so that broadcasts and activity results can refresh it.
		datas.add(mHeaderItem = new MyHomePageHeaderItemData(mCallerActivity));
		List<InfoItem> infos = null;
		for (int i = 0; i < mMenusName.length; i++) {
			InfoItem menuinfo = mInfos.get(i);
			// The first three menus get a full row each, and the other six are packed two per
			// MultiMenuItemData. Traced: row 0 is the header, rows 1–3 hold menus 0–2, row 4 holds
			// menus 3 and 4, row 5 menus 5 and 6, and row 6 menus 7 and 8, seven rows in all.
			if (i < 3) {
				datas.add(new SchoolInfoItemData(mCallerActivity, menuinfo));
			} else {
				// A new group starts when none exists or the current one already holds two; the
				// group is added to the rows as soon as it is created, and its second entry is
				// appended on the next pass.
				if (infos == null || infos.size() >= 2) {
					infos = new ArrayList<InfoItem>();
					infos.add(menuinfo);
					datas.add(new MultiMenuItemData(mCallerActivity, infos));
				} else {
					infos.add(menuinfo);
				}
			}
		}
		return datas;
	}
	@Override
	public PageInfo getPageInfo() {
		// No paging info; readItems builds the whole list in memory.
		return null;
	}
	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		Intent intent = null;
		// Every entry except drafts needs a logged-in user before its screen opens.
		boolean mustlogin = true;
		switch (index) {
		case 0: {
			intent = LaunchActivityManager.getLaunchNewsIntent(mCallerActivity);
			break;
		}
		case 1: {
			intent = LaunchActivityManager
					.getLaunchMyCommentedSchoolIntent(mCallerActivity);
			break;
		}
		case 2: {
			intent = LaunchActivityManager
					.getLaunchMyCollectionTabIntent(mCallerActivity);
			break;
		}
		case 3: {
			intent = LaunchActivityManager
					.getLaunchMessageIntent(mCallerActivity);
			break;
		}
		case 4: {
			intent = LaunchActivityManager
					.getLaunchDraftTabIntent(mCallerActivity);
			mustlogin = false;
			break;
		}
		case 5: {
			intent = LaunchActivityManager
					.getLaunchMySpeakIntent(mCallerActivity);
			break;
		}
		case 6: {
			intent = LaunchActivityManager
					.getLaunchMyReplyIntent(mCallerActivity);
			break;
		}
		case 7: {
			intent = LaunchActivityManager
					.getLaunchMyAttentionIntent(mCallerActivity);
			break;
		}
		case 8: {
			intent = LaunchActivityManager
					.getLaunchMyFansIntent(mCallerActivity);
			break;
		}
		}
		if (intent != null) {
			if(mustlogin){
				// Copied into a final local because the anonymous handler can only capture final
				// variables.
				final Intent temp = intent;
				((BaseFrameActivity) mCallerActivity)
				.ensureLoggedUserUsing(new LoginResultHandler() {

					@Override
					public void onLoggedSuccess() {
						mCallerActivity.startActivity(temp);
					}

					@Override
					public void onLoggedFail() {
						
					}
				});
			}else{
				mCallerActivity.startActivity(intent);
			}
		}
	}
	private void registerLoginStateReceiver() {
		// The null check prevents a second registration; unregister clears the field so that a
		// later call can register again.
		if (mLoginStateReceiver == null) {
			mLoginStateReceiver = new LoginStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action.login.success");
			filter.addAction("action.logout.success");
			filter.addAction("receive.message");
			filter.addAction("userinfo.update");
			filter.addAction("userimg.update");
			mCallerActivity.registerReceiver(mLoginStateReceiver, filter);
		}
	}
	private void unregisterLoginStateReceiver() {
		if (mLoginStateReceiver != null) {
			mCallerActivity.unregisterReceiver(mLoginStateReceiver);
			mLoginStateReceiver = null;
		}
	}
	private final class LoginStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = null;
			if (intent != null)
				action = intent.getAction();
			if ("action.login.success".equals(action)
					|| "action.logout.success".equals(action)) {
				// The header and counts are refreshed through runOnUiThread.
				mCallerActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((ListBrowserActivity) mCallerActivity)
								.notifyDataChanged(mHeaderItem);
						loadCountInfo();
					}
				});
			} else if ("receive.message".equals(action)) {
				synchronized (mMenuCount) {
					// Only the chat group count at index 3 is refreshed. Menu 3 sits in list row 4
					// together with menu 4, hence notifyDataChanged(4).
					mMenuCount[3] = ChatDBHelper.getInstance(mCallerActivity)
							.getChatGroupCount();
					refreshCountNumber(3);
					((ListBrowserActivity) mCallerActivity)
							.notifyDataChanged(4);
				}
			} else if ("userinfo.update".equals(action)) {
				((ListBrowserActivity) mCallerActivity).notifyDataChanged(0);
			} else if ("userimg.update".equals(action)) {
				((ListBrowserActivity) mCallerActivity).notifyDataChanged(0);
			}
		}
	}

	private void loadCountInfo() {
		//如果已经登录,刷新数值,否则个位置为空
		if (LoginHelper.getInstance(mCallerActivity).isLogged()) {
			// Local counts for notifications, chat groups and drafts are shown at once, before the
			// server request returns.
			mMenuCount[0] = ChatDBHelper.getInstance(mCallerActivity)
					.getUnReadNotificationCount();
			mMenuCount[3] = ChatDBHelper.getInstance(mCallerActivity)
					.getChatGroupCount();
			mMenuCount[4] = ScoreDBHelper.getInstance(mCallerActivity)
					.getLocalDraftCount();
			refreshCountNumber();
			((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
			// The other six counts come from the count request, which is sent with headers built
			// from the stored token.
			String url = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(
					NetRequestGlobal.GET_COUNT_REQUESTID, null);
			UrlLoader loader = UrlLoader.getDefault(mCallerActivity);
			TokenInfo tokenInfo = LoginHelper.getInstance(mCallerActivity).getTokenInfo();
			IMakeHttpHead makehead = new MakeHttpHead(mCallerActivity, tokenInfo);
			loader.loadUrl(url, (String) null,
					(IMakeHttpHead) makehead,
					new JsonBaseParser(mCallerActivity) {
						@Override
						protected boolean parseJsonData(
								JsonObjectReader jsonReader, String reason,
								boolean fromcache)
								throws UniformErrorException {
							if (jsonReader != null) {
								try {
									mCountInfo = new CountInfo();
									jsonReader.readObject(mCountInfo);
									if (mCountInfo != null) {
										// Fills indexes 1, 2 and 5 to 8 from the response; indexes
										// 0, 3 and 4 keep their local values.
										mMenuCount[1] = mCountInfo.commentedschoolcount;
										mMenuCount[2] = mCountInfo.mycollectcount;
										mMenuCount[5] = mCountInfo.speakcount;
										mMenuCount[6] = mCountInfo.replycount;
										mMenuCount[7] = mCountInfo.attentioncount;
										mMenuCount[8] = mCountInfo.fanscount;
									}
									refreshCountNumber();
									((ListBrowserActivity) mCallerActivity)
											.notifyDataSetChanged();
								} catch (IOException e) {
									// A read failure skips the assignments, so earlier counts stay
									// displayed.
									e.printStackTrace();
								}
							}

							return false;
						}
					});
		}else{
			// When logged out, the counts are replaced by a fresh zeroed array, so every label
			// reads (0).
			mMenuCount = new int[10];
			refreshCountNumber();
			((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are forwarded to the header row once it exists.
		if (mHeaderItem != null) {
			mHeaderItem.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// Counts reload on every resume, so returning from a sub-screen shows current values.
		loadCountInfo();
	}
}
