/*
 * Builds the main settings list entirely in memory. Each readItems call first rebuilds mListData
 * through initData, then wraps each Setting in a SettingItemData followed by a divider. Rows
 * either carry a url or run a listener: rate the app, open a share dialog, or switch the server
 * environment on a long press of the cache row. The logout row is added only while LoginHelper
 * reports a logged-in user, and rebuilding on every read keeps it current. The logout callbacks
 * show and hide a waiting dialog and close the activity on success.
 */
package com.student.ischool.datafactory.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Toast;

import com.student.ischool.dataitem.DividerLineItemData;
import com.student.ischool.dataitem.SettingItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.model.ShareInfo;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.PackageUtil;
import com.student.ischool.framework.util.ThirdPartyShareManager;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.Setting;
import com.student.ischool.utils.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommonSettingDataFactory extends AbstractMemListDataFactory{
	
	/**
	 * Created once in the constructor and reused by every tap on the share row.
	 */
	private ThirdPartyShareManager mShareManager = null ; 
	public CommonSettingDataFactory(Activity caller, Collection listdata) {
		super(caller, listdata);
		mShareManager = new ThirdPartyShareManager(mCallerActivity);
	}
	
	private void initData(){
		// Cleared first so that repeated readItems calls do not append duplicate rows.
		mListData.clear(); 
		//账号设置
		Setting accountSetting = new Setting() ;
		accountSetting.text = "账号设置" ; 
		accountSetting.url = "ischool://accountsetting?needlogin=true" ;
		
		mListData.add(accountSetting) ; 
		 
		Setting pushSetting = new Setting() ;
		pushSetting.text = "推送设置" ; 
		pushSetting.url = "https://user.appvendor.example/Message/PushSetting?needlogin=true" ;
		mListData.add(pushSetting) ;
		
		Setting pushSwitch = new Setting() ;  
		pushSwitch.url = "https://user.appvendor.example/Message/PushHistory?needlogin=true" ; 
		pushSwitch.text = "推送记录" ; 
		mListData.add(pushSwitch) ;
		
		Setting aboutwe = new Setting() ;
		aboutwe.text = "关于我们" ; 
		aboutwe.url = "ischool://aboutwe" ; 
		mListData.add(aboutwe) ; 

		Setting starCall = new Setting() ;
		starCall.text = "为我打call" ; 
		starCall.onClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PackageUtil.goToMarket(mCallerActivity) ;
				
			}
		};
		mListData.add(starCall) ;
		
		Setting share = new Setting() ;
		share.text = "告诉朋友" ; 
		share.onClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ShareInfo info = new ShareInfo() ;
				info.picurl = "https://cdn.appvendor.example/images/logo_share_v4.png" ; 
				info.title = "附近学校哪家棒？快来看看上学帮！" ;
				info.descriotion = "一秒知道附近有什么好学校\n深度了解培训机构的口碑\n探寻不同学校之间的差异" ;
				info.url = NetRequestGlobal.BASEURL ;
				mShareManager.setShareInfo(info) ; 
				mShareManager.showShareDialog() ;
			} 
		} ;
		mListData.add(share) ;
		
		Setting clearCache = new Setting() ;
		clearCache.text = "清除缓存" ;
		// Long press switches the server mode through Util.setMode, and the toast names the
		// resulting mode; returning true consumes the long press so no ordinary click follows it.
		clearCache.onLongClickListener = new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				Util.MODE mode = Util.setMode(mCallerActivity);
				StringBuffer sb = new StringBuffer("当前已经切换到");
				switch (mode) {
				case ONLINE:
					sb.append("正式");
					break;
				case TEST:
					sb.append("测试");
					break;
				case PRE_ONLINE:
					sb.append("准现网");
					break;
				// An unlisted mode appends nothing, so the toast reads without an environment
				// name.
				default:
					break;
				}
				sb.append("环境，退出后重新进入生效");
				ToastManager.showCommonToast(mCallerActivity, sb.toString(), Toast.LENGTH_SHORT);
				return true;
			}
		};
		clearCache.url = "ischool://clearcache" ;
		mListData.add(clearCache) ;
		// Logged out means there is no logout row, so there is one fewer setting and every index
		// after the cache row would shift if rows were added later.
		if(LoginHelper.getInstance(mCallerActivity).isLogged()){
			Setting  logOut = new Setting() ;  
			logOut.text = "退出登录" ; 
			logOut.url = "ischool://logout" ; 
			mListData.add(logOut) ;
		}
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		// The cast requires the host to be a ListBrowserActivity.
		super.onActivityCreate(savedInstanceState);
		((ListBrowserActivity)mCallerActivity).getAbsListView().setBackgroundColor(0xFFF9F9F9) ;
	}

	@Override
	public List<AbstractListItemData> readItems() {
		initData() ;
		List<AbstractListItemData> list = new ArrayList<AbstractListItemData>() ;
		int V =  UItools.dip2px(mCallerActivity, 16);
		list.add(new DividerLineItemData(mCallerActivity, UItools.dip2px(mCallerActivity, 10), 0xFFF9F9F9)) ;
		// i is the setting's position in mListData. After positions 2, 5 and 6 (推送记录, 告诉朋友, 清除缓存)
		// a 10 dp gray band starts a new group; every other row, including logout at position 7,
		// gets a thin line inset by 16 dp. Reordering initData moves these group breaks.
		int i=0 ;
		List<AbstractListItemData> actions = new ArrayList<AbstractListItemData>() ;
		for(Object object : mListData){
			Setting setting = (Setting) object; 
			actions.add(new SettingItemData(mCallerActivity, setting)) ;
			AbstractListItemData secondItem ; 
			if(i == 2 || i == 5 || i == 6){//分割线
				secondItem = new DividerLineItemData(mCallerActivity, UItools.dip2px(mCallerActivity, 10), 0xFFF9F9F9) ;
			}else{//分割线
				secondItem = new DividerLineItemData(mCallerActivity,new int[]{0,V,0,V}, 0, 0xFFEBEBEB) ;
			}
			actions.add(secondItem) ;
			i++;  
		}
		list.addAll(actions) ; 
		return list;
	}

	@Override
	public void onLogoutSuccess() {
        // On success the dialog is hidden and the settings activity is finished.
        ToastManager.showCommonToast(mCallerActivity, "退出成功", Toast.LENGTH_SHORT) ;
		BottomMenuManager.hideWaitingDialog(mCallerActivity); 
		mCallerActivity.finish();
	}
 
	@Override
	public void onStartLogout() {
		BottomMenuManager.showWaitingDialog(mCallerActivity, "退出登录...") ;
	}

	@Override
	public void onLogoutFail(String info) {
		// The failure text is shown and the dialog is dismissed, but the activity stays open.
		ToastManager.showCommonToast(mCallerActivity, info, Toast.LENGTH_SHORT) ;

		BottomMenuManager.hideWaitingDialog(mCallerActivity); 
	}
	
}
