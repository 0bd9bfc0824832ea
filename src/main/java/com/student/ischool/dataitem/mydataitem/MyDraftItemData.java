/*
 * Shows a saved draft as a note row and lets the user either delete it or reopen it. It builds on
 * AbstractMyItemData: after the shared lookups, the right image becomes a delete icon if the
 * hosting activity's intent has "iseditmode" true, and is hidden otherwise. Tapping the icon
 * passes the draft to the factory's deleteDraft. Tapping the row opens the comment publisher for a
 * CommentDraftDataFactory, or the speak screen for any other factory, with the draft id under
 * "draft.id".
 */
package com.student.ischool.dataitem.mydataitem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.Draft;
import com.student.ischool.datafactory.mydatafactory.AbstractDraftDataFactory;
import com.student.ischool.datafactory.mydatafactory.CommentDraftDataFactory;
import com.student.ischool.framework.util.AspireUtils;

public class MyDraftItemData extends  AbstractMyItemData implements View.OnClickListener {
	
	private AbstractDraftDataFactory mFactory;
	private Draft mComment;
	public MyDraftItemData(Activity activity,AbstractDraftDataFactory factory,Draft comment) {
		super(activity);
		mFactory = factory;
		mComment = comment;
	}

	@Override
	public void updateView(View view,int position,ViewGroup parent) {
		super.updateView(view, position, parent);
		ViewGroup.LayoutParams lp = mRightImageView.getLayoutParams();
		// Edit mode is read from the activity's intent on every bind, and defaults to false when
		// the extra is missing.
		boolean iseditmode =  mContext.getIntent().getBooleanExtra("iseditmode", false);
		if(iseditmode)
		{
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mRightImageView.setImageResource(R.drawable.delete_icon);
			mRightImageView.setTag(null);
			mRightImageView.setOnClickListener(this);
		}
		else
		{
			// Outside edit mode the icon is removed entirely and gets no listener, so only row
			// taps reach onClick.
			mRightImageView.setVisibility(View.GONE);
		}
		// The title is preferred over the content. If both are empty, the text view is left with
		// whatever it already shows.
		if(!AspireUtils.isEmpty(mComment.title)){
			mTitleTextView.setText(mComment.title);
		}
		else if(!AspireUtils.isEmpty(mComment.content)){
			mTitleTextView.setText(mComment.content);
		}
		mNameTextView.setText(mComment.communityname);
		mChildrenTextView.setVisibility(View.GONE);
		mCommentCountTextView.setVisibility(View.GONE);
		mNoteTimeTextView.setText(AspireUtils.getDateStr(mComment.time));
		// The image marker depends only on whether img is non-null, not on what it holds.
		if(mComment.img != null){
			mHaveImgView.setVisibility(View.VISIBLE);
		}
		else
			mHaveImgView.setVisibility(View.GONE);
		view.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		if(mRightImageView == view)
		{
			mFactory.deleteDraft(mComment);
		}
		else if(view instanceof ViewGroup && !AspireUtils.isEmpty(mComment.id))
		{
			Intent intent;
			if(mFactory instanceof CommentDraftDataFactory){
				// No community id is passed; the screen gets its data from the draft id added
				// below.
				intent = LaunchActivityManager.getLaunchPublishCommentIntent(mContext, null);
			}
			else{
				intent = LaunchActivityManager.getLaunchSpeakIntent(mContext, null,false);	
			}
			intent.putExtra("draft.id", mComment.id);
			// draft types 3 and 4 are replies
			if(mComment.type == 4 || mComment.type == 3){
				intent.putExtra("com.zentezo.mm.titletext","回复");
			}
			mContext.startActivity(intent);
		}
	}
}
