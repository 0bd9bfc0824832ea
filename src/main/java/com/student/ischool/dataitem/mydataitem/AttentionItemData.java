/*
 * Shows one user as a row in a list of followed users or of fans, and lets the row either remove
 * that relation or open the user's home page. The constructor reads "isfanslist" from the hosting
 * activity's intent to choose the CollectHandler type and registers this item as the handler's
 * listener. updateView fills in the counts and turns the right image into either a delete icon
 * (edit mode) or the user's head image. Tapping the delete icon starts the handler, and a success
 * refreshes the hosting list. Any other tap opens the user's home page.
 */
package com.student.ischool.dataitem.mydataitem;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.model.User;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.framework.loader.ViewDrawableLoader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.request.CollectHandler;
import com.student.ischool.request.FamilyHandlerListener;

public class AttentionItemData extends  AbstractListItemData  implements FamilyHandlerListener,View.OnClickListener{

	protected TextView mNickNameTextView;
	protected TextView mChildrenTextView;
	protected TextView mUserLevelTextView;
	protected TextView mAttentionCountTextView;
	protected TextView mFansCountTextView;
	protected ImageView mRightImageView;
	protected User mUser;
	protected Activity mContext;
	protected ViewImageLoader mBitmapLoader;
	 protected CollectHandler mHandler;
	 private boolean mIsFansList;
	public AttentionItemData(Activity context,User user,ViewImageLoader imageloader) {
		 mContext = context;
		 mUser = user;
		 mBitmapLoader = imageloader;
		 // If the extra is missing it defaults to false, so the item is treated as a followed-user
		 // row and uses type 9.
		 mIsFansList = context.getIntent().getBooleanExtra("isfanslist", false);
		 // collect type: 8 removes a fan, 9 removes an attention
		 int type = mIsFansList?8:9;
		 // One handler is built per item and bound to this user's id, so each delete acts only on
		 // this row's user.
		 mHandler = new CollectHandler(context,true,user.userid, type);
		 mHandler.setListener(this);
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.attention_item_layout, null);
		updateView(view,position, parent);
		return view;
	}

	@Override
	public void updateView(View view,int position,ViewGroup parent) {
		mNickNameTextView = (TextView)view.findViewById(R.id.nickname);
		mChildrenTextView = (TextView)view.findViewById(R.id.childrenage);
		mUserLevelTextView = (TextView)view.findViewById(R.id.userlevel);
		mAttentionCountTextView = (TextView)view.findViewById(R.id.attentioncount);
		mFansCountTextView = (TextView)view.findViewById(R.id.fanscount);
		mRightImageView = (ImageView)view.findViewById(R.id.userimg);
		mNickNameTextView.setText(mUser.nickname);
		mChildrenTextView.setText(mUser.getChildrenageStr());
		// Prefixing with "" makes the int a String, so setText(CharSequence) is called rather than
		// the overload that treats an int as a resource id.
		mUserLevelTextView.setText("" +mUser.userlevel);
		mAttentionCountTextView.setText("" + mUser.attentioncount);
		mFansCountTextView.setText(""+ mUser.fanscount);
		// The layout parameters are changed in place, so the size set below applies to this bind
		// only.
		ViewGroup.LayoutParams lp = mRightImageView.getLayoutParams();
		// In edit mode the head image turns into a delete button that keeps its own drawable size,
		// and it is the only case where the image gets a click listener.
		if(mUser.isedittextmode)
		{
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mRightImageView.setImageResource(R.drawable.delete_icon);
			mRightImageView.setTag(null);
			mRightImageView.setOnClickListener(this);
		}
		else
		{
			// Outside edit mode the head image is sized to 50 by 55 dp converted to pixels, and
			// its listener is cleared so a tap falls through to the row.
			lp.width = UItools.dip2px(mContext, 50);
			lp.height = UItools.dip2px(mContext, 55);
			mRightImageView.setOnClickListener(null);
			// A placeholder is set and a load started only when the view is not already showing
			// this user's headimgurl. The placeholder depends on childrensex: 0 and 1 have their
			// own drawables and any other value gets the generic one.
			if(!ViewDrawableLoader.isMyViewBitmap(mRightImageView, mUser.headimgurl)){
				if(mUser.childrensex == 0){
					mRightImageView.setImageResource(R.drawable.user_default_boy);
				}
				else if(mUser.childrensex == 1){
					mRightImageView.setImageResource(R.drawable.user_default_gird);
				}
				else{
					mRightImageView.setImageResource(R.drawable.user_img_default);
				}
				mBitmapLoader.startImageLoader(mRightImageView, mUser.headimgurl,null,true);
			}
		}
		view.setOnClickListener(this);
	}
	@Override
	public void onStarHandle() {
		
	}
	@Override
	public void onHandleSuccess(boolean isjoin) {
		((ListBrowserActivity)mContext).doRefreshBackground();
	}
	@Override
	public void onHandleFail(boolean isjoin, String errormsg) {
		
	}
	@Override
	public void onClick(View view) {
		// The identity check tells the delete icon apart from the row. The icon only has this
		// listener in edit mode, so outside edit mode every tap takes the home-page branch.
		if(mRightImageView == view && mHandler != null){
			mHandler.startHandle();
		}
		else{
			Intent intent = LaunchActivityManager.getLaunchUserHomePageIntent(mContext,mUser);
			mContext.startActivity(intent);
		}
	}
}
