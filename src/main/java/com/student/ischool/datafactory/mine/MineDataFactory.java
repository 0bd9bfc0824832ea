/*
 * Builds the personal-centre list from a JSON response and keeps it current while the fragment
 * lives. readItems parses a MineInfo and stores it as the logged-in user's info. It then calls
 * initData to rebuild the setting groups in mListData, and flattens them into rows after a header
 * and the optional live and invite cards. A broadcast receiver, registered in onActivityCreate and
 * removed in onActivityDestroy, triggers a background refresh on login, logout or profile changes.
 * Resume and pause hide and restore the host activity's status bar.
 */
package com.student.ischool.datafactory.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.student.ischool.dataitem.CardPlayInviteItemData;
import com.student.ischool.dataitem.CardPlayNotifyItemData;
import com.student.ischool.dataitem.DividerLineItemData;
import com.student.ischool.dataitem.MineHeaderItemData;
import com.student.ischool.dataitem.SettingItemData;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.fragment.ListBrowserFragment;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.MineInfo;
import com.student.ischool.model.Result_v4;
import com.student.ischool.model.Setting;
import com.student.ischool.model.SettingGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MineDataFactory extends AbstractJsonListDataFactory {
	/**
	 * Set by readItems and read by initData, so initData may only run after parsing.
	 */
	private MineInfo mineInfo ;
	public MineDataFactory(Fragment callerFragment, Collection collection) {
		super(callerFragment, collection);
		// The activity is taken from the fragment at construction; getActivity returns null if the
		// fragment is not yet attached.
		mCallerActivity = callerFragment.getActivity();
	}

	public MineDataFactory(Fragment callerFragment) {
		  super(callerFragment);
		  mCallerActivity = callerFragment.getActivity();
	}

	/**
	 * Hides the status bar while this page is visible, and onActivityPause shows it again, so the
	 * two overrides must stay paired.
	 */
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		BaseFrameActivity activity = (BaseFrameActivity) mCallerActivity;
		activity.hideStatusBar();
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();

		BaseFrameActivity activity = (BaseFrameActivity) mCallerActivity;
		activity.showStatusBar();
	}
	/**
	 * Rebuilds mListData from scratch, clearing it first so that repeated refreshes do not stack
	 * groups. The first group always has four entries. A second group is added only when isAuth is
	 * true; it holds one entry, or two when role is 1.
	 */
	private void initData(){
		mListData.clear();
		Setting temp;
		SettingGroup generalGroup = new SettingGroup();
		generalGroup.subsettings = new ArrayList<Setting>();

		temp = new Setting();
		temp.logo = "invite_icon";
		temp.text = "我的邀请";
		temp.url = "http://192.168.50.152:3000/demo/" ;
		temp.redpoint = false;
		generalGroup.subsettings.add(temp);

		temp = new Setting();
		temp.logo = "collect_icon";
		temp.text = "我的收藏";
		temp.url = "https://user.school-app.example/History?needlogin=true";
		temp.redpoint = false;
		generalGroup.subsettings.add(temp);

		temp = new Setting();
		temp.logo = "comment_icon";
		temp.text = "我的评论";
		temp.url = "ischool://commonsetting";
		temp.redpoint = false;
		generalGroup.subsettings.add(temp);

		temp = new Setting();
		temp.logo = "like_icon";
		temp.url = NetRequestGlobal.BASEURL + "/home/Customer";
		temp.text = "我的点赞";
		temp.redpoint = false;
		generalGroup.subsettings.add(temp);
		mListData.add(generalGroup);

		if(mineInfo.isAuth){
			SettingGroup generalGroup2 = new SettingGroup();
			generalGroup2.subsettings = new ArrayList<Setting>();

			temp = new Setting();
			temp.logo = "life_icon";
			temp.text = "直播管理";
			temp.url = "http://192.168.31.139:3000/demo/";
			temp.redpoint = false;
			generalGroup2.subsettings.add(temp);

			if( mineInfo.role == 1){
				temp = new Setting();
				temp.logo = "staff_icon";
				temp.text = "员工管理";
				temp.url = "http://192.168.31.139:3000/demo/";
				temp.redpoint = false;
				generalGroup2.subsettings.add(temp);
			}
			mListData.add(generalGroup2);
		}

	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception {

		Result_v4<MineInfo> result = new Result_v4<MineInfo>() {
		};
		reader.readObject(result);
		mineInfo  = result.data ;

		// This runs on every load, so each refresh overwrites the stored user info before the rows
		// are built.
		LoginHelper.getInstance(mCallerActivity).setUserInfo(mineInfo.generateUserInfo()); // 保存用户数据
		initData();
		List<AbstractListItemData> mineDatas = new ArrayList<AbstractListItemData>() ;
		MineHeaderItemData mineheader= new MineHeaderItemData(mCallerFragment,mineInfo);
		mineDatas.add(mineheader);
		if(mineInfo.FollowLive != null){
			// The card's id string is the hash code of the FollowLive object, and the card is
			// followed by a 10 dp light-grey gap.
			CardPlayNotifyItemData  event= new CardPlayNotifyItemData( (ListBrowserFragment)mCallerFragment,mineInfo.FollowLive,mineInfo.FollowLive.hashCode()+"");
			mineDatas.add(event);
			mineDatas.add(new DividerLineItemData(mCallerFragment.getContext(), UItools.dip2px(mCallerFragment.getContext(), 10), 0xFFF9F9F9));
		}

		if(mineInfo.Invites != null){
			CardPlayInviteItemData  invites= new CardPlayInviteItemData((ListBrowserFragment)mCallerFragment,mineInfo.Invites,mineInfo.Invites.hashCode()+"");
			mineDatas.add(invites);
			mineDatas.add(new DividerLineItemData(mCallerFragment.getContext(), UItools.dip2px(mCallerFragment.getContext(), 10 ), 0xFFF9F9F9));
		}

		final int padding16 = UItools.dip2px(mCallerFragment.getContext(), 16);
		int  i = 0 ;
		// Each setting becomes a row followed by a thin divider padded by 16 dp. The 10 dp group
		// gap is added only when i > 0, so no gap follows the first group; with two groups, the
		// gap appears only after the second.
		for (Object settingGroup : mListData) {
			for (Setting setting : ((SettingGroup) settingGroup).subsettings) {
				SettingItemData item2 = new SettingItemData(mCallerFragment.getActivity(), setting);
				mineDatas.add(item2);
				mineDatas.add(new DividerLineItemData(mCallerFragment.getContext(), new int[]{0,
						padding16, 0, padding16}, 0, 0xFFebebeb));
			}
			if(i > 0){
				mineDatas.add(new DividerLineItemData(mCallerFragment.getContext(), UItools.dip2px(mCallerFragment.getContext(), 10 ), 0xFFF9F9F9));
			}
			i++;
		}
		return mineDatas;
	}

	@Override
	public List<AbstractListItemData> readItems() {
		// Returns null; this factory builds its rows only in readItems(JsonObjectReader).
		return null;
	}

	@Override
	public void onActivityCreate(Bundle activityInitState) {
		super.onActivityCreate(activityInitState);
		registerLoginStateReceiver();
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		unregisterLoginStateReceiver();
	}

	/**
	 * The null check keeps a repeated call from registering a second receiver. The receiver is
	 * registered on the fragment's activity, and unregisterLoginStateReceiver unregisters it from
	 * that same activity.
	 */
	private void registerLoginStateReceiver() {
		if (mLoginStateReceiver == null) {
			mLoginStateReceiver = new LoginStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action.login.success");
			filter.addAction("action.logout.success");
			filter.addAction("userinfo.update") ;
			filter.addAction("userimg.update") ;
			mCallerFragment.getActivity().registerReceiver(mLoginStateReceiver,
					filter);
		}
	}

	/**
	 * Clearing the field after unregistering prevents a second unregister call, and it lets a
	 * later register call create a fresh receiver.
	 */
	private void unregisterLoginStateReceiver() {
		if (mLoginStateReceiver != null) {
			mCallerFragment.getActivity().unregisterReceiver(mLoginStateReceiver);
			mLoginStateReceiver = null;
		}
	}
	/**
	 * All four actions lead to the same background refresh of the fragment; any other action, and
	 * a null intent, are ignored.
	 */
	private final class LoginStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = (intent != null ? intent.getAction() : null);
			if ("action.login.success".equals(action)) {
				((ListBrowserFragment) mCallerFragment).doRefreshBackground();
			} else if ("action.logout.success".equals(action)) {
				((ListBrowserFragment) mCallerFragment).doRefreshBackground();
			}else if("userinfo.update".equals(action)) {
				((ListBrowserFragment) mCallerFragment).doRefreshBackground();
			} else if("userimg.update".equals(action)){
				((ListBrowserFragment) mCallerFragment).doRefreshBackground();
			}
		}
	}

	/**
	 * Non-null only between registerLoginStateReceiver and unregisterLoginStateReceiver.
	 */
	private BroadcastReceiver mLoginStateReceiver;
}
