/*
 * Base row for one Comment. It has a right-side image that shows either the comment's picture or,
 * in edit mode, a delete icon. Tapping the icon starts a CollectHandler built from the comment id
 * and the subclass's getDeleteType. Success triggers a background refresh of the list activity.
 * Subclasses call super.updateView first and then fill in their own texts.
 */
package com.student.ischool.dataitem.mydataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;
import com.student.ischool.data.Comment;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.framework.loader.ViewDrawableLoader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.request.CollectHandler;
import com.student.ischool.request.FamilyHandlerListener;

public abstract class MyItemData extends AbstractMyItemData implements View.OnClickListener
,FamilyHandlerListener{
	
	protected Comment mComment;
	protected ViewImageLoader mBitmapLoader;
	protected CollectHandler mHandler;
	
	public MyItemData(Activity context, Comment comment,ViewImageLoader imageloader){
		super(context);
		mComment = comment;
		mBitmapLoader = imageloader;
		
		// One handler per item, made with the comment id and the subclass's delete type; its
		// callbacks come back to this object.
		mHandler = new CollectHandler(context, true, mComment.id, getDeleteType());
		mHandler.setListener(this);
	}
	
	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);
		ViewGroup.LayoutParams params = mRightImageView.getLayoutParams();
		// In edit mode the delete icon is shown at its natural size and its clicks are routed to
		// onClick.
		if(mComment.isedittextmode){
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mRightImageView.setImageResource(R.drawable.delete_icon);
			mRightImageView.setTag(null);
			mRightImageView.setOnClickListener(this);
		}else {
			// The getImgSize values are in dp; the default 50 by 43 dp becomes 100 by 86 px at a
			// density of 2.
			params.width = UItools.dip2px(mContext, getImgSize()[0]);
			params.height = UItools.dip2px(mContext, getImgSize()[1]);
			mRightImageView.setOnClickListener(null);
			if(!ViewDrawableLoader.isMyViewBitmap(mRightImageView, mComment.headimgurl)){
				mRightImageView.setImageResource(R.drawable.school_default_small);
				mBitmapLoader.startImageLoader(mRightImageView, mComment.headimgurl, null, true);
			}
		}
	}
	
	
	@Override
	public void onClick(View view){
		// Only the right image starts the delete; subclasses forward row clicks here too, and
		// those pass through.
		if(mRightImageView == view && mHandler != null){
			mHandler.startHandle();
		}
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

	public abstract int getDeleteType();
	
	public Comment getComment(){
		return mComment;
	}
	
	protected int[] getImgSize(){
		return new int[]{50, 43};
	}
}
