/*
 * Shows the latest chat message from one sender: avatar, message content, sender nickname, child
 * age, a level badge and the time. Edit mode is read from the host activity's "iseditmode" intent
 * extra. The delete icon removes the chat with that sender from ChatDBHelper and refreshes the
 * list. A tap anywhere else on the row opens a chat with the sender.
 */
package com.student.ischool.dataitem.mydataitem;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.chat.ChatDBHelper;
import com.student.ischool.model.User;
import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.framework.loader.ViewDrawableLoader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;

public class MyLastestMessageItemData extends AbstractMyItemData implements View.OnClickListener{

	private ChatMessage mMessage;
	private ViewImageLoader mBitmapLoader;
	
	public MyLastestMessageItemData(Activity context, 
			ChatMessage message,ViewImageLoader imageloader){
		super(context);
		mBitmapLoader = imageloader;
		mMessage = message;
	}
	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);
		ViewGroup.LayoutParams params = mRightImageView.getLayoutParams();
		// Read from the host intent on every bind, with false when the extra is absent.
		boolean iseditmode = mContext.getIntent().getBooleanExtra("iseditmode", false);
		if(iseditmode){
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mRightImageView.setImageResource(R.drawable.delete_icon);
			mRightImageView.setTag(null);
			mRightImageView.setOnClickListener(this);
		}else {
			// The avatar is fixed at 50 by 55 dp outside edit mode.
			params.width = UItools.dip2px(mContext, 50);
			params.height = UItools.dip2px(mContext, 55);
			mRightImageView.setOnClickListener(null);
			// Stays null when the message has no userinfo, and null is still passed to the loader.
			String headimg = null;
			if(mMessage.userinfo!=null){
				headimg = mMessage.userinfo.headimgurl;
			}
			if(!ViewDrawableLoader.isMyViewBitmap(mRightImageView, headimg)){
				// The placeholder is chosen by childrensex: 0, 1, or any other value or no
				// userinfo.
				if(mMessage.userinfo!=null && mMessage.userinfo.childrensex == 0){
					mRightImageView.setImageResource(R.drawable.user_default_boy);
				}else if(mMessage.userinfo!=null && mMessage.userinfo.childrensex == 1){
					mRightImageView.setImageResource(R.drawable.user_default_gird);
				}else{
					mRightImageView.setImageResource(R.drawable.userimg_default);
				}
				
				mBitmapLoader.startImageLoader(mRightImageView, headimg, null, true);
			}
		}
		mTitleTextView.setText(mMessage.content);
		
		if(mMessage.userinfo!=null){
			mNameTextView.setText(mMessage.userinfo.nickname);
			mChildrenTextView.setText(mMessage.userinfo.getChildrenageStr());
			// The comment count view is reused as a level badge: fixed 18 by 15 dp, weight 0,
			// heart background and blue 12 dip text. The cast assumes a LinearLayout parent.
			mCommentCountTextView.setGravity(Gravity.CENTER);
			params = mCommentCountTextView.getLayoutParams();
			if(params!=null){
				params.width = UItools.dip2px(mContext, 18);
				params.height = UItools.dip2px(mContext, 15);
				((LinearLayout.LayoutParams)params).weight=0;
				mCommentCountTextView.setLayoutParams(params);
			}
			mCommentCountTextView.setCompoundDrawables(null, null, null, null);
			mCommentCountTextView.setBackgroundResource(R.drawable.small_love);
			// The level is shown as plain text, so a level of 3 shows "3".
			mCommentCountTextView.setText(mMessage.userinfo.userlevel+"");
			mCommentCountTextView.setTextColor(mContext.getResources().getColor(R.color.blue));
			mCommentCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}else{
			// INVISIBLE keeps the space these views take, so the row height stays the same.
			mNameTextView.setVisibility(View.INVISIBLE);
			mChildrenTextView.setVisibility(View.INVISIBLE);
			mCommentCountTextView.setVisibility(View.INVISIBLE);
		}
		
		mNoteTimeTextView.setText(AspireUtils.getDateStr(mMessage.time));
		 
		mHaveImgView.setVisibility(View.GONE);
		
		// Row taps reach onClick; the right image has its own listener only in edit mode.
		view.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v == mRightImageView){
			ChatDBHelper.getInstance(mContext).deleteChat(mMessage.senderid);
			((ListBrowserActivity)mContext).doRefresh();
		}else{
			// Without userinfo, a minimal User is built that carries only the sender id.
			User user = mMessage.userinfo;
			if(user==null){
				user = new User();
				user.userid = mMessage.senderid;
			}
			Intent intent = LaunchActivityManager.getLaunchChatIntent(mContext, user);
			mContext.startActivity(intent);
		}
	}

}
