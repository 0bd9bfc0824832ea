/*
 * Drives a fragment's settings list: a header row followed by five fixed entry rows, rebuilt each
 * time user info is read from a JSON reply. readItems(JsonObjectReader) stores the parsed UserInfo
 * with LoginHelper before it builds the items. A BroadcastReceiver registered in onActivityCreate
 * and removed in onActivityDestroy triggers a background refresh on login, logout and user info or
 * image updates. setUserVisibleHint also refreshes on each return to the page after the first
 * visit.
 */
package com.student.ischool.datafactory.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.student.ischool.dataitem.DividerLineItemData;
import com.student.ischool.dataitem.SettingHeaderItemData;
import com.student.ischool.dataitem.SettingItemData;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.fragment.BaseFragment;
import com.student.ischool.framework.fragment.ListBrowserFragment;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.Setting;
import com.student.ischool.model.login.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * <h2>功能描述：设置界面数据解析类</h2>
 */
public class SettingDataFactory extends AbstractJsonListDataFactory {

	/**
	 * Non-null exactly while a receiver is registered; the register and unregister methods use it
	 * as their guard.
	 */
	private BroadcastReceiver mLoginStateReceiver;
	/**
	 * True until the page first becomes visible; setUserVisibleHint uses it to skip the refresh on
	 * that first visit.
	 */
	private boolean isfirsttime=true;

	/**
	 * 
	 * <h2>功能描述：构造函数，将父对象传递到该类，以便处理父对象的UI及请求数据.</h2>
	 * 
	 * @param callerobject
	 *            调用该类的对象，必须有读取intent,注册广播，刷新界面，获取数据等相关方法。
	 */
	public SettingDataFactory(Fragment callerobject, Collection initdata) {
		super(callerobject,initdata);
		initData();
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Every visible call hides the title bar of the host activity, which must be a
		// BaseFrameActivity.
		if (isVisibleToUser) {
			((BaseFrameActivity)mCallerFragment.getActivity()).hideTitleBar();
			
			// refresh on every visit except the first one
			if (!isfirsttime) {
				((BaseFragment) mCallerFragment).doRefreshBackground();
			}
			
			// Cleared only on a visible call, so hidden calls made before the first visit do not
			// cancel the first-visit skip.
			isfirsttime = false;
		}
	}


	/**
	 * 
	 * <h2>功能描述：设置项目数据初始化</h2>
	 */
	private void initData() {
		// Clearing first leaves mListData holding just these five rows, whatever the superclass
		// set up.
		mListData.clear();
		
		// Each entry has a logo name, a label and a url, and redpoint starts false.
		Setting sd1 = new Setting();
		sd1.logo = "setting_msg";
		sd1.text = "我的消息";
		sd1.url = "https://user.school-app.example/Message?needlogin=true";
		sd1.redpoint=false;
		mListData.add(sd1);

		Setting sd2 = new Setting();
		sd2.logo = "setting_history";
		sd2.text = "历史足迹";
		sd2.url = "https://user.school-app.example/History?needlogin=true";
		sd2.redpoint=false;
		mListData.add(sd2);
		
		Setting sd3 = new Setting();
		sd3.logo = "setting";
		sd3.text = "通用设置";
		sd3.url = "ischool://commonsetting";
		sd3.redpoint=false;
		mListData.add(sd3);
		
		Setting sd4 = new Setting();
		sd4.logo = "setting_custom";
		// This url is built from NetRequestGlobal.BASEURL, while the other entries use fixed
		// strings.
		sd4.url=NetRequestGlobal.BASEURL+"/home/Customer";
		sd4.text = "客户服务";
		sd4.redpoint=false;
		mListData.add(sd4);
		
		Setting sd5 = new Setting();
		sd5.logo = "setting_contract";
		sd5.url="ischool://contractsetting";
		sd5.text = "协议及声明";
		sd5.redpoint=false;
		mListData.add(sd5);
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception {
		UserInfo userinfo=new UserInfo();
		// The reply is read as one UserInfo object and handed to LoginHelper before any items are
		// built.
		reader.readObject(userinfo);
		LoginHelper.getInstance(mCallerActivity).setUserInfo(userinfo);

		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();

		// The list is the header, a top divider, then each entry with its own divider, so five
		// entries give 1 + 1 + 5 × 2 = 12 items.
		items.add(new SettingHeaderItemData(mCallerFragment));

		int padding = UItools.dip2px(mCallerFragment.getContext(), 16F);
		items.add(new DividerLineItemData(mCallerFragment.getContext(),
				UItools.dip2px(mCallerFragment.getContext(), 10F), 0xFFf9f9f9));
		for (Object o : mListData) {
			items.add(new SettingItemData(mCallerFragment.getActivity(),
					(Setting) o));
			items.add(new DividerLineItemData(mCallerFragment.getContext(),
					new int[] { 0, padding, 0, padding }, 0, 0xFFebebeb));
		}

		return items;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);

		registerLoginStateReceiver();
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();

		unregisterLoginStateReceiver();
	}

	private void registerLoginStateReceiver() {
		// The null check stops a second onActivityCreate from registering another receiver.
		if (mLoginStateReceiver == null) {
			mLoginStateReceiver = new LoginStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action.login.success");
			filter.addAction("action.logout.success");
			filter.addAction("userinfo.update");
			filter.addAction("userimg.update");
			mCallerFragment.getActivity().registerReceiver(mLoginStateReceiver,
					filter);
		}
	}

	private void unregisterLoginStateReceiver() {
		if (mLoginStateReceiver != null) {
			mCallerFragment.getActivity().unregisterReceiver(mLoginStateReceiver);
			// Reset so that a later registerLoginStateReceiver can register again and a repeated
			// destroy does not unregister twice.
			mLoginStateReceiver = null;
		}
	}

	private final class LoginStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = null;
			// A null intent leaves action null, which matches no branch, so nothing is refreshed.
			if (intent != null) {
				action = intent.getAction();
			}

			// All four actions lead to the same background refresh, and the caller must be a
			// ListBrowserFragment.
			if ("action.login.success".equals(action)) {
				((ListBrowserFragment) mCallerFragment)
						.doRefreshBackground();
			} else if ("action.logout.success".equals(action)) {
				((ListBrowserFragment) mCallerFragment)
						.doRefreshBackground();
			} else if ("userinfo.update".equals(action)) {
				((ListBrowserFragment) mCallerFragment)
						.doRefreshBackground();
			} else if ("userimg.update".equals(action)) {
				((ListBrowserFragment) mCallerFragment)
						.doRefreshBackground();
			}
		}

	}

	@Override
	public List<AbstractListItemData> readItems() {
		// Returns null; this factory builds its list only in readItems(JsonObjectReader).
		return null;
	}
}
