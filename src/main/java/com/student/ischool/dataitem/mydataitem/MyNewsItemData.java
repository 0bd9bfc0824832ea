/*
 * Shows one stored notification: title, community name, reply count, time, and a marker when it
 * has images. The right image appears only in edit mode, as a delete icon. Tapping it removes the
 * notification by newid from ChatDBHelper and refreshes the list.
 */
package com.student.ischool.dataitem.mydataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;
import com.student.ischool.chat.ChatDBHelper;
import com.student.ischool.data.chat.Notification;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;

public class MyNewsItemData extends AbstractMyItemData implements View.OnClickListener{

	private Notification mNotification;
	private ViewImageLoader mBitmapLoader;
	
	public MyNewsItemData(Activity context, Notification notification){
		super(context);
		mNotification = notification;
	}
	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);
		ViewGroup.LayoutParams params = mRightImageView.getLayoutParams();
		// Edit mode comes from the host activity's "iseditmode" extra, defaulting to false.
		boolean iseditmode = mContext.getIntent().getBooleanExtra("iseditmode", false);
		if(iseditmode){
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mRightImageView.setVisibility(View.VISIBLE);
			mRightImageView.setImageResource(R.drawable.delete_icon);
			mRightImageView.setTag(null);
			mRightImageView.setOnClickListener(this);
		}else {
			// GONE outside edit mode, so the row's layout closes over the image slot.
			mRightImageView.setVisibility(View.GONE);
		}
		mTitleTextView.setText(mNotification.title);
		
		mNameTextView.setText(mNotification.communityname);
			
		mChildrenTextView.setVisibility(View.INVISIBLE);
		
		// The count is shown as plain text, so 12 replies shows "12".
		mCommentCountTextView.setText(mNotification.replycount+"");
		
		 
		 mNoteTimeTextView.setText(AspireUtils.getDateStr(mNotification.time));
		 
		 // INVISIBLE rather than GONE keeps the marker's space when there are no images.
		 mHaveImgView.setVisibility(mNotification.haveimg?View.VISIBLE:View.INVISIBLE);
		 
		// Row taps reach onClick as well, but only a tap on the right image does anything.
		view.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v == mRightImageView){
			ChatDBHelper.getInstance(mContext).deleteNotification(mNotification.newid);
			((ListBrowserActivity)mContext).doRefresh();
		}
	}
	
}
