/*
 * Builds the account settings list from a JSON account record. readItems(reader) fills an
 * AccountInfo and then emits rows in a fixed order: a phone header and phone row, a third-party
 * header with the 微信 and QQ rows, password change, and account removal, with divider rows between
 * them. Each row's label, status and click handling depend on whether the matching AccountInfo
 * field is empty. The factory is the LoginHelper listener for third-party binding and shows a
 * waiting dialog while a login runs. A broadcast receiver exists between onActivityCreate and
 * onActivityDestroy and triggers a background refresh, which rebuilds the rows from fresh data.
 */
package com.student.ischool.datafactory.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.datafactory.IphoneAlertDialogFactory;
import com.student.ischool.dataitem.AccountBindItemData;
import com.student.ischool.dataitem.DividerLineItemData;
import com.student.ischool.dataitem.SettingItemData;
import com.student.ischool.dataitem.TextItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LoginResponse;
import com.student.ischool.model.AccountBind;
import com.student.ischool.model.DialogInfo;
import com.student.ischool.model.Setting;
import com.student.ischool.model.setting.AccountInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccountSettingDataFactory extends AbstractJsonListDataFactory implements LoginHelper.LoginListener{
       
	  /**
	   * Created in registerAccountBindBroadcastReceiver and null until onActivityCreate runs,
	   * which is why the unregister path checks for null.
	   */
	  private BroadcastReceiver mAccountBindBroadcastReceiver ;

	public AccountSettingDataFactory(Activity caller, Collection listdata) {
		super(caller, listdata);
	}

	/**
	 * accountInfo is final so the click listeners can capture it; they test this load's snapshot
	 * at click time, and a later refresh builds new listeners over new data.
	 */
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception {  
		final AccountInfo accountInfo = new AccountInfo() ;
		reader.readObject(accountInfo) ;
		List<AbstractListItemData> list = new ArrayList<AbstractListItemData>() ;
		 
		// 手机账号
		Setting bindTitle = new Setting() ;
		// Header padding is 20, 24 and 15 dp converted to pixels; V fills both the second and
		// fourth slots, so both of those sides get the same 24 dp.
		int H = UItools.dip2px(mCallerActivity, 20) ;
		int V =  UItools.dip2px(mCallerActivity, 24); 
		int H2 =  UItools.dip2px(mCallerActivity, 15) ;
		bindTitle.paddings = new int[] {H,V,H2,V} ;
		bindTitle.text = "手机账号" ;
		TextItemData accountTitleItem = new TextItemData(mCallerActivity, bindTitle) ;
		list.add(accountTitleItem) ;
		AccountBind bindPhone = new AccountBind() ;
		bindPhone.title = "手机号" ; 
		// The phone counts as bound when Mobile is non-empty; only then does the row show the
		// number and a 更换手机号码 link with a pen icon, while the unbound branch sets just the label
		// and logo.
		if(!IschoolUtil.isEmpty(accountInfo.Mobile)){//已绑定 
			bindPhone.account = accountInfo.Mobile ; 
			bindPhone.bindbtnstr = "已绑定" ;
			bindPhone.status = true ; 
			
			bindPhone.name = "更换手机号码" ; 
			bindPhone.logo = "phone_logo_selected" ; 
			bindPhone.namecolor = 0xFF4BB3F4 ; 
			bindPhone.namelogo = R.drawable.edit_pen;
			bindPhone.namelistener = new OnClickListener() {
				
				@Override
				public void onClick(View arg0) { 
					Intent intentAccountBind = LaunchActivityManager.getChangePhoneLaunchIntent(mCallerActivity); 
					mCallerActivity.startActivity(intentAccountBind) ;
				}
			} ;
		}else{//未绑定
			bindPhone.bindbtnstr = "未绑定" ;
			bindPhone.status = false ; 
			bindPhone.logo = "phone_logo_selected" ; 
		} 
		//手机号
		bindPhone.status = (!IschoolUtil.isEmpty(accountInfo.Mobile)) ;  
		// The destination is chosen when the row is clicked: the change-phone screen if a number
		// is bound, otherwise the bind-account screen.
		bindPhone.listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentLaunch = null; 
				if(!IschoolUtil.isEmpty(accountInfo.Mobile)){
					intentLaunch = LaunchActivityManager.getChangePhoneLaunchIntent(mCallerActivity); 
				}else{
					intentLaunch = LaunchActivityManager.getBindAccountLaunchIntent(mCallerActivity);     
				}
				mCallerActivity.startActivity(intentLaunch); 
			}
		};
		AccountBindItemData phoneBindItem = new AccountBindItemData(mCallerActivity, bindPhone ) ; 
		list.add(phoneBindItem) ; 
		// A white 10 dp spacer followed by a gray 10 dp band closes the phone section before the
		// third-party header.
		list.add(new DividerLineItemData(mCallerActivity, null, UItools.dip2px(mCallerActivity, 10), 0xFFFFFFFF)) ; 
		 //分割线
		 list.add(new DividerLineItemData(mCallerActivity, UItools.dip2px(mCallerActivity, 10), 0xFFF9F9F9)) ; 
		// 绑定第三方
		
		Setting bindTitle2 = new Setting() ;
		int H2U = UItools.dip2px(mCallerActivity, 20) ;
		int V2U =  UItools.dip2px(mCallerActivity, 24); 
		int H2U2 =  UItools.dip2px(mCallerActivity, 15) ;
		bindTitle2.paddings = new int[] {H2U,V2U,H2U2,V2U} ;
		bindTitle2.text = "第三方账号绑定" ;
		TextItemData bindTitleItem2 = new TextItemData(mCallerActivity, bindTitle2) ;
		list.add(bindTitleItem2) ;
		
		//微信 
		AccountBind bindWeiXin = new AccountBind() ;
		bindWeiXin.title = "微信" ; 
		bindWeiXin.logo = "weixin_logo_selected" ;   
		// Bound means a non-empty union ID, and the button label follows that flag.
		bindWeiXin.status = (!IschoolUtil.isEmpty(accountInfo.UnionID_Weixin)) ; 
		bindWeiXin.bindbtnstr = bindWeiXin.status ? "已绑定" : "未绑定" ; 
		// Only an unbound account gets a click listener; a bound row keeps listener unset.
		if(!bindWeiXin.status){
			bindWeiXin.listener = new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Passing this factory as the LoginListener routes onStartLogin,
					// onLoginSuccess and onLoginFail back to the handlers below.
					LoginHelper.getInstance(mCallerActivity).login(AccountSettingDataFactory.this, null, null, null, "3");
				}
			};
		} 
		AccountBindItemData mBindWeiXinItem = new AccountBindItemData(mCallerActivity, bindWeiXin ) ; 
		list.add(mBindWeiXinItem) ; 
		// A zero-height divider drawn in a light gray line color, with 24 and 69 dp in its second
		// and fourth inset slots.
		list.add(new DividerLineItemData(mCallerActivity,new int[]{0,UItools.dip2px(mCallerActivity, 24),0,UItools.dip2px(mCallerActivity, 69)}, 0, 0xFFEBEBEB)) ; 
		//QQ
		
		AccountBind bindQQ = new AccountBind() ;
		bindQQ.title = "QQ" ; 
		bindQQ.logo = "qq_logo_selected" ;  
		bindQQ.status = (!IschoolUtil.isEmpty(accountInfo.UnionID_QQ)) ; 
		bindQQ.bindbtnstr = bindQQ.status ? "已绑定" : "未绑定" ;   
		// Same rule as the 微信 row: only an unbound QQ account gets a listener, and it starts a
		// login with a different channel argument.
		if(!bindQQ.status){
			bindQQ.listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginHelper.getInstance(mCallerActivity).login(AccountSettingDataFactory.this, null, null, null, "1");
				}
			};
		}
		AccountBindItemData mBindQQItem = new AccountBindItemData(mCallerActivity, bindQQ ) ; 
		list.add(mBindQQItem) ;  
		 //分割线
		 list.add(new DividerLineItemData(mCallerActivity, null, UItools.dip2px(mCallerActivity, 10), 0xFFFFFFFF)) ; 
		 //分割线
		 list.add(new DividerLineItemData(mCallerActivity, UItools.dip2px(mCallerActivity, 10), 0xFFF9F9F9)) ; 
		 // 密码修改
		 Setting passwordSetting = new Setting() ; 
		 passwordSetting.text = "密码修改" ; 
		 passwordSetting.paddings = new int[] {UItools.dip2px(mCallerActivity, 18),UItools.dip2px(mCallerActivity, 12),UItools.dip2px(mCallerActivity, 18),UItools.dip2px(mCallerActivity, 22)} ; 
		 passwordSetting.onClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!IschoolUtil.isEmpty(accountInfo.Mobile)){
					Intent intentEditPwd = LaunchActivityManager.getEditPwdLaunchIntent(mCallerActivity); 
					mCallerActivity.startActivity(intentEditPwd); 
		        }else{
		        	DialogInfo info = new DialogInfo() ;
		        	info.content = "请先绑定手机号" ; 
		        	info.pobuttontext = "确定" ; 
		        	info.url = "ischool://bindphone" ; 
		        	IphoneAlertDialogFactory.showDialog(mCallerActivity, info) ; 
		        }
			}
		};
		SettingItemData passwordItem = new SettingItemData(mCallerActivity, passwordSetting) ; 
		list.add(passwordItem) ;
		  //分割线
		 list.add(new DividerLineItemData(mCallerActivity,new int[]{0,UItools.dip2px(mCallerActivity, 24),0,UItools.dip2px(mCallerActivity, 24)}, 0, 0xFFEBEBEB)) ; 
		 //账号注销
		 Setting destroyAccount = new Setting() ; 
		 destroyAccount.text = "注销账号" ; 
		 // This row has no click listener; it carries only the url.
		 destroyAccount.url = "https://user.appvendor.example/Account/Destroy";
		 destroyAccount.paddings = new int[]{UItools.dip2px(mCallerActivity, 18),UItools.dip2px(mCallerActivity, 12),UItools.dip2px(mCallerActivity, 18),UItools.dip2px(mCallerActivity, 22)} ; 
		 SettingItemData destroyAccountItem = new SettingItemData(mCallerActivity, destroyAccount) ; 
		 list.add(destroyAccountItem) ;
		return list;
	}

	/**
	 * The cast requires the host activity to be a ListBrowserActivity, or a ClassCastException is
	 * thrown. The receiver is registered here so it lives exactly as long as the activity.
	 */
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
        ((ListBrowserActivity)mCallerActivity).getListView().setBackgroundColor(0xFFF9F9F9) ;
		registerAccountBindBroadcastReceiver() ;
	}

	/**
	 * Unregisters the receiver registered in onActivityCreate; Android reports a leaked receiver
	 * if an activity is destroyed while one is still registered.
	 */
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		unregisterAccountBindBroadcastReceiver() ;
	}

	@Override
	public void onStartLogin() {
		// Shown before the login flow runs; both the success and fail handlers hide it.
		BottomMenuManager.showWaitingDialog(mCallerActivity, "正在绑定...")  ; 
	}

	@Override
	public void onLoginSuccess(LoginResponse response) {
		// Confirms the binding and closes the waiting dialog; the rows are not rebuilt here.
		ToastManager.showCommonToast(mCallerActivity, "绑定成功", Toast.LENGTH_SHORT) ;
		BottomMenuManager.hideWaitingDialog(mCallerActivity) ;
	}
 
	@Override
	public void onLoginCancel() {
		
	}

	@Override
	public void onLoginFail(String info) { 
		// info comes from LoginHelper and is shown as given.
		ToastManager.showCommonToast(mCallerActivity, info, Toast.LENGTH_SHORT) ;
		BottomMenuManager.hideWaitingDialog(mCallerActivity) ;
	}
	private void registerAccountBindBroadcastReceiver(){
		mAccountBindBroadcastReceiver = new AccountBindBroadcastReceiver() ; 
		IntentFilter filter = new IntentFilter() ;
		// Only intents with this exact action string reach the receiver, so any sender must use
		// the same string.
		filter.addAction("bindinfo_update") ;
		mCallerActivity.registerReceiver(mAccountBindBroadcastReceiver, filter) ;
	}
	private void unregisterAccountBindBroadcastReceiver(){
		if(mAccountBindBroadcastReceiver != null){
			mCallerActivity.unregisterReceiver(mAccountBindBroadcastReceiver) ;
		}
	}
	private class AccountBindBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Guards against a null intent; equals on the constant also covers a null action.
			String action = intent != null ? intent.getAction() : null ;
			if("bindinfo_update".equals(action)){ // 绑定信息刷新
				((ListBrowserActivity)mCallerActivity).doRefreshBackground() ;
			}
		}
    	
    	
    }
	

	/**
	 * The no-argument variant returns null; this factory's rows come only from readItems(reader).
	 */
	@Override
	public List<AbstractListItemData> readItems() {
		return null;
	}
}
