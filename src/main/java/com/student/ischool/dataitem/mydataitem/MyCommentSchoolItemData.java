/*
 * Shows one of the user's own school reviews as a row and sends taps on its two bars to different
 * screens. updateView fills in the school name, the study status (hidden when empty), the grade to
 * one decimal place, the date, the content and the reply count. When the review has images, an
 * icon is drawn after the content. The top bar opens the school intro. The bottom bar opens the
 * publish-comment screen with this comment attached for editing.
 */
package com.student.ischool.dataitem.mydataitem;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.Comment;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.IntentExtraDataHelper;

import java.text.DecimalFormat;

public class MyCommentSchoolItemData extends AbstractListItemData implements View.OnClickListener {
	private Comment mComment;
	private Context mContext;
	public MyCommentSchoolItemData(Context context,Comment schoolcomment)
	{
		mContext = context;
		mComment = schoolcomment;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.had_comment_school, null);
		updateView(view,position, parent);
		return view;
	}

	@Override
	public void updateView(View view,int position,ViewGroup parent) {
		TextView titleview = (TextView)view.findViewById(R.id.name);
		TextView statusView = (TextView)view.findViewById(R.id.studystatus);
		TextView scoreView = (TextView)view.findViewById(R.id.totalscore);
		TextView commentContentView = (TextView)view.findViewById(R.id.commentcontent);
		TextView commentDateView = (TextView)view.findViewById(R.id.commentdate);
		TextView replyCountView = (TextView)view.findViewById(R.id.replycount);
		titleview.setText(mComment.schoolname);
		String statusstr = mComment.getChildrenageStr();
		// The status view is explicitly set visible in the other branch, so a reused row that was
		// hidden earlier shows again.
		if(AspireUtils.isEmpty(statusstr))
			statusView.setVisibility(View.GONE);
		else
		{
			statusView.setText(statusstr);
			statusView.setVisibility(View.VISIBLE);
		}
		// "##0.0" always keeps one integer digit and exactly one decimal: a grade of 3 shows as
		// "3.0" and 0.46 as "0.5".
		DecimalFormat   fnum   =   new   DecimalFormat("##0.0");    
		scoreView.setText("分数" +  fnum.format(mComment.grade));
		commentDateView.setText(mComment.time);
		if(mComment.haveimg)
		{
			// append a placeholder key and replace it with the "has image" icon
			SpannableString spannable= new SpannableString(mComment.content + "[smile]");
			 ImageSpan span = new ImageSpan(mContext, R.drawable.haveimg_icon);
			   // The span covers exactly the appended placeholder, so the icon replaces it in the
			   // display. For content "abc" the span runs from index 3 to 10, the seven characters
			   // of "[smile]".
			   spannable.setSpan(span, mComment.content.length(), mComment.content.length()+"[smile]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			commentContentView.setText(spannable);
		}
		else
			commentContentView.setText(mComment.content);
		// Concatenating with "" passes a String, avoiding the setText overload that takes a
		// resource id.
		replyCountView.setText("" + mComment.replycount);
		// Only the two bars get listeners, so a tap elsewhere on the row does nothing.
		view.findViewById(R.id.bottombar).setOnClickListener(this);
		view.findViewById(R.id.topbar).setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		Intent intent = null;
		// The view id picks the target. Any id other than the two bars leaves intent null, and
		// nothing is started.
		if(view.getId() == R.id.topbar)
		{
			intent = LaunchActivityManager.getLaunchSchoolIntroTabIntent(mContext, mComment.communityid,mComment.schoolname);
		}
		else if(view.getId() == R.id.bottombar)
		{
			intent = LaunchActivityManager.getLaunchPublishCommentIntent(mContext, mComment.communityid);
			// The whole comment travels with the intent, and a title extra plus the school name
			// are added, so the publish screen opens on this existing review rather than a blank
			// one.
			IntentExtraDataHelper.putObject(intent, mComment);
			intent.putExtra("com.zentezo.mm.titletext","修改点评");
			intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, mComment.schoolname);
		}
		if(intent != null)
		{
			mContext.startActivity(intent);
		}
	}
}
