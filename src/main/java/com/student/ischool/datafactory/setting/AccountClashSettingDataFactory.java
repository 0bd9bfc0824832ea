/*
 * Shows an account-binding conflict: the current account, each conflicting account, and one action
 * button. onActivityCreate must run before readItems, because it loads the AccountConflictInfo
 * parcelable "conflictinfo" from the launching intent and readItems dereferences it. When dataType
 * is 0, the button logs out. Otherwise it posts a bind-confirm form through UrlLoader. The
 * CommonHandlerListener callbacks then drive a waiting dialog, a toast, a "bindinfo_update"
 * broadcast and finishing the activity.
 */
package com.student.ischool.datafactory.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.student.ischool.dataitem.AccountBindItemData;
import com.student.ischool.dataitem.ButtonItemData;
import com.student.ischool.dataitem.ClashHeaderItemData;
import com.student.ischool.dataitem.DividerLineItemData;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.model.Size;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.AccountBind;
import com.student.ischool.model.Result;
import com.student.ischool.model.TextItem;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.model.setting.AccountConflictInfo;
import com.student.ischool.model.setting.ConflictUserInfo;
import com.student.ischool.request.CommonHandlerListener;
import com.student.ischool.request.CommonHandlerParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.FormBody;

public class AccountClashSettingDataFactory extends AbstractMemListDataFactory implements CommonHandlerListener{
	/**
	 * Stays null until onActivityCreate runs; readItems and transbind throw NullPointerException
	 * if they run first.
	 */
	private AccountConflictInfo conflictInfo;
	public AccountClashSettingDataFactory(Activity caller, Collection listData) {
		super(caller, listData);
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// The cast requires the host activity to be a ListBrowserActivity; any other host throws
		// ClassCastException.
		ListBrowserActivity listbrowser = (ListBrowserActivity)mCallerActivity;
		listbrowser.getListView().setBackgroundColor(0xFFF9F9F9);
		conflictInfo = mCallerActivity.getIntent().getParcelableExtra("conflictinfo");
	}

	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> ret = new ArrayList<AbstractListItemData>(); 
		ClashHeaderItemData item = new ClashHeaderItemData(mCallerActivity, conflictInfo.data);
		ret.add(item);
		
		DividerLineItemData dividlineitem = new DividerLineItemData(mCallerActivity, 
				UItools.dip2px(mCallerActivity, 10), 0xFFF9F9F9);
		ret.add(dividlineitem);
		
		//添加自己绑定的信息
		AccountBind mybindinfo = new AccountBind();
		mybindinfo.title = "当前账号昵称：";
		// An empty head image URL falls back to the "user_default" logo name. The same rule is
		// applied to each conflicting user below.
		mybindinfo.logo = IschoolUtil.isEmpty(conflictInfo.myInfo.HeadImgUrl) ? "user_default" :
			conflictInfo.myInfo.HeadImgUrl;
		mybindinfo.name = conflictInfo.myInfo.Nickname;
		mybindinfo.logosize = new Size(UItools.dip2px(mCallerActivity, 40), UItools.dip2px(mCallerActivity, 40));
		mybindinfo.paddings = new int[]{UItools.dip2px(mCallerActivity, 4.5f), UItools.dip2px(mCallerActivity, 24),
				UItools.dip2px(mCallerActivity, 4.5f), UItools.dip2px(mCallerActivity, 24)};
		AccountBindItemData myboundinfoitem = new AccountBindItemData(mCallerActivity, mybindinfo);
		ret.add(myboundinfoitem);
		
		//添加冲突信息
		for(ConflictUserInfo conflictuser : conflictInfo.list){
			// The margin array carries 16dp and 62dp in its second and fourth slots, unlike the
			// symmetric margins of the other dividers.
			DividerLineItemData conflictline = new DividerLineItemData(mCallerActivity, 
					new int[]{0, UItools.dip2px(mCallerActivity, 16), 0, UItools.dip2px(mCallerActivity, 62)}, 
					0, 0xFFEBEBEB);
			ret.add(conflictline);
			
			AccountBind conflictbind = new AccountBind();
			conflictbind.title = "冲突账号昵称：";
			conflictbind.logo = IschoolUtil.isEmpty(conflictuser.HeadImgUrl) ? "user_default" : conflictuser.HeadImgUrl;
			conflictbind.name = conflictuser.Nickname;
			conflictbind.account = conflictuser.Mobile;
			conflictbind.logosize = new Size(UItools.dip2px(mCallerActivity, 40), UItools.dip2px(mCallerActivity, 40));
			conflictbind.paddings = new int[]{UItools.dip2px(mCallerActivity, 4.5f), UItools.dip2px(mCallerActivity, 24),
					UItools.dip2px(mCallerActivity, 4.5f), UItools.dip2px(mCallerActivity, 24)};
			AccountBindItemData boundinfoitem = new AccountBindItemData(mCallerActivity, conflictbind);
			ret.add(boundinfoitem);
		}
		
		DividerLineItemData spaceline = new DividerLineItemData(mCallerActivity, 
				UItools.dip2px(mCallerActivity, 63), 0xFFF9F9F9);
		ret.add(spaceline);
		
		TextItem button = new TextItem();
		// Width, height and text size are raw numbers, not passed through dip2px, while the corner
		// radius is converted from dp.
		button.width = 630;
		button.height = 90;
		button.corner = UItools.dip2px(mCallerActivity, 22.5f);
		if(conflictInfo.dataType == 0){//(0,转登录，1，当前用户和获取用户转绑定)
			button.mText = "切换到冲突账号";
			button.mListener = new android.view.View.OnClickListener(){
				@Override
				public void onClick(View v) {//退出登录
					LoginHelper.getInstance(mCallerActivity).logout((ListBrowserActivity)mCallerActivity);
				}
			};
		}else{
			button.mText = "转绑";
			button.mListener = new android.view.View.OnClickListener(){
				@Override
				public void onClick(View v) {//转绑
					transbind();
				}
			};
		}
		button.mBgColor = Color.argb(255, 30, 160, 241);
		button.mTextColor = 0xFFFFFFFF;
		button.mTextSize = 34;
		ButtonItemData buttonitem = new ButtonItemData(mCallerActivity, button);
		ret.add(buttonitem);
		
		return ret;
	}
	
	/**
	 * Posts confirm=true plus the conflict's dataType, with headers built from the current token.
	 * CommonHandlerParser reports progress back to this object's listener methods.
	 */
	private void transbind(){
		TokenInfo tokeninfo = LoginHelper.getInstance(mCallerActivity).getTokenInfo();
		FormBody body = new FormBody.Builder()
				.add("confirm", "true")
				.add("dataType", "" + conflictInfo.dataType).build();
		UrlLoader.getInstance(mCallerActivity).loadUrl("https://user.kidapp.example/account/Bind", 
				body, 
				new MakeHttpHead(mCallerActivity, tokeninfo), 
				new CommonHandlerParser(mCallerActivity, this));
	}

	/**
	 * Left empty: the parsed result body is ignored, and only the start, success and failure
	 * callbacks act.
	 */
	@Override
	public void onHandlerContent(Result model) {
		
	}

	@Override
	public void onStarHandle() {
		BottomMenuManager.showWaitingDialog(mCallerActivity, "正在转绑...");
	}

	@Override
	public void onHandleSuccess() {
		// Hides the waiting dialog shown by onStarHandle before the toast appears.
		BottomMenuManager.hideWaitingDialog(mCallerActivity);
		ToastManager.showCommonToast(mCallerActivity, "转绑成功", Toast.LENGTH_SHORT);
		Intent intent = new Intent("bindinfo_update");
		// setPackage limits delivery of the update broadcast to receivers inside this app.
		intent.setPackage(mCallerActivity.getPackageName());
		mCallerActivity.sendBroadcast(intent);
		
		// The activity closes only after the broadcast is sent, so other screens can refresh their
		// binding info.
		mCallerActivity.finish();
	}

	@Override
	public void onHandleFail(String errormsg) {
		// Closes the waiting dialog before showing the error message, so the failure toast is not
		// hidden behind it.
		BottomMenuManager.hideWaitingDialog(mCallerActivity);
		ToastManager.showCommonToast(mCallerActivity, errormsg, Toast.LENGTH_SHORT);
	}

	@Override
	public void onLogoutSuccess() {
		BottomMenuManager.hideWaitingDialog(mCallerActivity);
		// Returns to the home screen once logout completes.
		BaseFrameActivity.backhome();
	}

	@Override
	public void onStartLogout() {
		BottomMenuManager.showWaitingDialog(mCallerActivity, "正在退出登录...");
	}

}
