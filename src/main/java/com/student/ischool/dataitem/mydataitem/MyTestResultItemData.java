/*
 * Row for a saved smart test result, showing its time and title. It uses delete type 13 and a 40
 * by 40 dp right image. A tap on the row opens the result screen for the comment id.
 */
package com.student.ischool.dataitem.mydataitem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.Comment;
import com.student.ischool.framework.loader.ViewImageLoader;

public class MyTestResultItemData extends MyItemData {

	public MyTestResultItemData(Activity context, Comment comment, ViewImageLoader imageloader){
		super(context, comment,imageloader);
	}
	
	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);
				
		mNameTextView.setText(mComment.time);
		mChildrenTextView.setVisibility(View.GONE);
		mNoteTimeTextView.setVisibility(View.GONE);
		mCommentCountTextView.setVisibility(View.GONE);
		mTitleTextView.setText(mComment.title);
		// With images the marker is INVISIBLE, keeping its space; without them it is GONE.
		mHaveImgView.setVisibility(mComment.haveimg?View.INVISIBLE:View.GONE);
		// The row gets its own listener, so MyItemData.onClick only handles the delete icon here.
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = LaunchActivityManager.getLaunchSmartTestResultIntent(
						mContext, null, mComment.id);
				mContext.startActivity(intent);
			}
			
		});
	}
	
	@Override
	public int getDeleteType() {
		return 13;
	}
	
	@Override
	protected int[] getImgSize(){
		// Square 40 by 40 dp instead of the base 50 by 43.
		return new int[]{40, 40};
	}
}
