/*
 * Builds note-style list rows from note_item_layout and keeps the row's child views in protected
 * fields for subclasses to fill in. getView inflates a fresh row and passes it to updateView.
 * updateView looks up each child, hides the left image and shows the right one. Subclasses call
 * super.updateView first and then set text and visibility through the fields, which always point
 * at the row bound most recently.
 */
package com.student.ischool.dataitem.mydataitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class AbstractMyItemData extends AbstractListItemData {
	protected ImageView mLeftImageView;
	protected TextView mTitleTextView;
	protected TextView mNameTextView;
	protected TextView mChildrenTextView;
	protected TextView mNoteTimeTextView;
	protected TextView mCommentCountTextView;
	protected ImageView mHaveImgView;
	protected ImageView mRightImageView;
	protected Activity mContext;
	
	public AbstractMyItemData(Activity context) {
		mContext = context;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// Inflating with a null parent creates a detached row, so the root's layout parameters
		// from the XML are not applied against the list.
		View view = LayoutInflater.from(mContext).inflate(R.layout.note_item_layout, null);
		updateView(view,position, parent);
		return view;
	}

	@Override
	public void updateView(View view,int position,ViewGroup parent) {
		 
		 // The left image is hidden on every bind, so subclasses that want it must make it visible
		 // again after calling this method.
		 mLeftImageView = (ImageView)view.findViewById(R.id.noterimg);
		 mLeftImageView.setVisibility(View.GONE);
		 mTitleTextView = (TextView)view.findViewById(R.id.notecontent);
		 mNameTextView= (TextView)view.findViewById(R.id.name);
		 mChildrenTextView= (TextView)view.findViewById(R.id.childrenage);
		 mNoteTimeTextView= (TextView)view.findViewById(R.id.notetime);
		 mCommentCountTextView= (TextView)view.findViewById(R.id.commentcount);
		 mHaveImgView= (ImageView)view.findViewById(R.id.haveimg);
		 mRightImageView= (ImageView)view.findViewById(R.id.rightimg);
		 // The right image is forced visible here, so a subclass that hides it has to do so after
		 // calling super.
		 mRightImageView.setVisibility(View.VISIBLE);
	}
}
