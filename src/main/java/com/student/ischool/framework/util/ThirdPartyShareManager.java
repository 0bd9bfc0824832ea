/*
 * Shows a bottom grid menu of share targets. When one is tapped, it sends the stored ShareInfo
 * through IschoolUtil.share with the chosen type, then closes the menu. setShareInfo must be
 * called before a tap, since onClick writes into that object.
 */
package com.student.ischool.framework.util;

import android.app.Activity;
import android.view.View;

import com.student.ischool.R;
import com.student.ischool.framework.model.ShareInfo;

public class ThirdPartyShareManager implements View.OnClickListener {

	private Activity mContext;
	private ShareInfo mShareInfo;

	/**
	 * Names and icons are matched by index, so both arrays must keep the same order and length.
	 */
	private static String[] mMenuNames = new String[] {"微信好友", "微信朋友圈", "新浪微博"};
	private static int []mMenuImgIds = {R.drawable.weixin_logo, R.drawable.friendcircle_logo, R.drawable.sina_logo};
	
	
	public ThirdPartyShareManager(Activity context) {
		mContext = context;
	}

	public void setShareInfo(ShareInfo shareInfo) {
		this.mShareInfo = shareInfo;
	}
	
	
	/**
	 * 显示分享弹窗
	 */
	public void showShareDialog() {
		BottomMenuManager.showGridMenu(mContext, mMenuNames, mMenuImgIds,
				ThirdPartyShareManager.this);
	}

	@Override
	public void onClick(View view) {
		// Each menu item view must carry an Integer tag, or this cast fails.
		int shareType = (Integer) view.getTag();
		mShareInfo.sharetype = shareType;
		IschoolUtil.share(mContext, mShareInfo);
		BottomMenuManager.dismissBottomMenu(mContext);
	}

}
