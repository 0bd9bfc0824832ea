/*
 * Shows the syn_comment_bar layout inside the custom frame activity, with no further logic.
 */
package com.student.ischool.activity;

import android.os.Bundle;

import com.student.ischool.R;
import com.student.ischool.framework.activity.CustomFrameActivity;

/**
 * 第三方同步学校评论页面
 * @ClassName: SchoolCommentActivity 
 */
public class SchoolCommentActivity extends CustomFrameActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syn_comment_bar);
	}
}
