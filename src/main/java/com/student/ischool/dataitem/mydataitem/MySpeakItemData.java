/*
 * Row for a post the user made, showing the community name, time, collect count, reply count and
 * title. It uses delete type 6 for the inherited delete icon. A tap on the row opens the post's
 * detail screen.
 */
package com.student.ischool.dataitem.mydataitem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.Comment;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.loader.NetRequestGlobal;

public class MySpeakItemData extends MyItemData {

	
	public MySpeakItemData(Activity context, Comment comment, ViewImageLoader imageloader){
		super(context, comment,imageloader);
	}
	
	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);
		
		mNameTextView.setText(mComment.communityname);
		
		// The children field is reused for the time, in opaque gray.
		mChildrenTextView.setTextColor(0xFF828282);
		mChildrenTextView.setText(mComment.time);
		
		Drawable collectdrawable = mContext.getResources().getDrawable(R.drawable.collect_icon_small);
		// setCompoundDrawables draws nothing without bounds, so they are set to the icon's minimum
		// size.
		collectdrawable.setBounds(0, 0, collectdrawable.getMinimumWidth(), collectdrawable.getMinimumHeight());
		mNoteTimeTextView.setCompoundDrawables(collectdrawable, null, null, null);
		// The note time field is reused for the collect count, shown beside the collect icon.
		mNoteTimeTextView.setText(mComment.collectcount+"");
		
		mCommentCountTextView.setText(mComment.replycount+"");
		
		mTitleTextView.setText(mComment.title);
		 
		mHaveImgView.setVisibility(mComment.haveimg?View.VISIBLE:View.INVISIBLE);
		view.setOnClickListener(this);
	}
	@Override
	public int getDeleteType() {
		return 6;
	}
	@Override
	public void onClick(View v){
		super.onClick(v);
		// Only the row, a ViewGroup, opens the detail screen; taps on the delete icon are handled
		// by super alone.
		if(v instanceof ViewGroup){
			Intent intent = LaunchActivityManager.getLaunchSpeakDetailIntent(mContext, mComment.id, mComment.communitytype==0);
			intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, mComment.communityid);
			intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, mComment.communityname);
			mContext.startActivity(intent);
		}
	}
}
