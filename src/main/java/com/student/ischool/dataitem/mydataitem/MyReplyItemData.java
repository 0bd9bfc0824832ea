/*
 * Row for a reply the user posted, showing the community name, time and content. It uses delete
 * type 7 for the inherited delete icon. A tap on the row opens the post's detail screen.
 */
package com.student.ischool.dataitem.mydataitem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.Comment;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.loader.NetRequestGlobal;

public class MyReplyItemData extends MyItemData {

	
	public MyReplyItemData(Activity context, Comment comment,ViewImageLoader imageloader){
		super(context, comment,imageloader);
	}
	
	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);
		
		mNameTextView.setText(mComment.communityname);
		mChildrenTextView.setVisibility(View.GONE);
		mNoteTimeTextView.setText(mComment.time);
		mCommentCountTextView.setVisibility(View.GONE);
		mTitleTextView.setText(mComment.content);
		// The image marker is GONE, not INVISIBLE, when there are no images.
		mHaveImgView.setVisibility(mComment.haveimg?View.VISIBLE:View.GONE);
		view.setOnClickListener(this);
	}
	
	@Override
	public int getDeleteType() {
		return 7;
	}
	@Override
	public void onClick(View v){
		super.onClick(v);
		// The row view is a ViewGroup while the delete icon is an ImageView, so only row taps open
		// the detail screen. communitytype 0 is passed as a flag to the launch intent, together
		// with the community id and name.
		if(v instanceof ViewGroup){
			Intent intent = LaunchActivityManager.getLaunchSpeakDetailIntent(mContext, mComment.id, mComment.communitytype==0);
			intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, mComment.communityid);
			intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, mComment.communityname);
			mContext.startActivity(intent);
		}
	}
}
