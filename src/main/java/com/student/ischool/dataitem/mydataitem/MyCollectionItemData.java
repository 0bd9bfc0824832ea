/*
 * Binds a collected post to a note row through the fields inherited from MyItemData: community
 * name, time, reply count, title and image marker, with the children-age field hidden.
 * getDeleteType returns 3 to the parent class. onClick runs the parent's handling first. Then,
 * when the tap came from a ViewGroup, it opens the post detail with the community id and name
 * attached.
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

public class MyCollectionItemData extends  MyItemData{

	public MyCollectionItemData(Activity context,Comment comment,ViewImageLoader imageloader)
	{
		super(context,comment,imageloader);
	}
	
	@Override
	public void updateView(View view,int position,ViewGroup parent) {
		super.updateView(view, position, parent);
		mNameTextView.setText(mComment.communityname);
		// INVISIBLE keeps the field's space in the layout, so the other fields do not shift
		// position as they would with GONE.
		mChildrenTextView.setVisibility(View.INVISIBLE);
		mNoteTimeTextView.setText(mComment.time);
		// Prefixing with "" turns the count into a String, so it is not taken as a resource id.
		mCommentCountTextView.setText("" + mComment.replycount);
		mTitleTextView.setText(mComment.title);
		view.setOnClickListener(this);
		mHaveImgView.setVisibility(mComment.haveimg?View.VISIBLE:View.GONE);
	}
	
	@Override
	public int getDeleteType() {
		return 3;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Only taps whose source is a ViewGroup, such as the row itself, open the detail. Taps
		// from single views are handled by super.onClick alone.
		if(view instanceof ViewGroup)
		{
			// community type 0 is a school community
			Intent intent= LaunchActivityManager.getLaunchSpeakDetailIntent(mContext, mComment.id, mComment.communitytype == 0);
			intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, mComment.communityid);
			intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, mComment.communityname);
			mContext.startActivity(intent);
		}
	}
}
