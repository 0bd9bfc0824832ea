/*
 * Input row for writing a comment. getView inflates speak_layout, and updateView keeps references
 * to the title and content edit fields and the sync button, so the owner can later read what was
 * typed through getTitleText and getContentText.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class CommentInputItemData extends AbstractListItemData{
	private Activity mCallerActivity;
    private EditText mTitleEditTextView;
    private EditText mContentEditTextView;
    private Button mSynBtn;
	public CommentInputItemData(Activity callerActivity)
	{
		mCallerActivity = callerActivity;
	}
	@Override
	public View getView(int position, ViewGroup parent) {
		
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.speak_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		mTitleEditTextView = (EditText)view.findViewById(R.id.title_edit);
		mContentEditTextView = (EditText)view.findViewById(R.id.content_edit);
		mSynBtn = (Button)view.findViewById(R.id.syncomment_btn);
		
	}
	
	/**
	 * Returns null until the row has been bound, and the current text after that; getContentText
	 * behaves the same way.
	 */
	public String getTitleText()
	{
		return mTitleEditTextView != null?mTitleEditTextView.getText().toString():null;
	}
	
	public String getContentText()
	{
		return mContentEditTextView != null?mContentEditTextView.getText().toString():null;
	}
}
