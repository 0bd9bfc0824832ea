/*
 * Binds one comment to an inflated row: avatar, author level, optional floor label, name, children
 * age, status, text, score, date and reply count. The constructor reads its settings from the
 * hosting activity's intent once. These are whether floor labels show, the school id from the
 * content URL's "contentid" parameter and the school name from the root activity. getView inflates
 * a fresh row and hands it to updateView. onClick sends a row tap to the comment detail screen and
 * an avatar tap to the author's home page.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.Comment;
import com.student.ischool.model.User;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.loader.NetRequestGlobal;

import java.text.DecimalFormat;

public class CommentIteamData extends AbstractListItemData implements OnClickListener{

	protected Activity mContext;
	
	protected Comment mComment;
	
	protected TextView mReplyCountView;
	
	protected TextView mSupportCountView;
	
	protected TextView mFloorNumberView;
	
	protected TextView mNameView;
	
	protected TextView mChildrenageView;
	
	protected TextView mStatusView;
	
	protected TextView mCommentContentView;
	
	protected TextView mScoreView;
	
	protected ImageView mAutorImgView;
	
	protected ImageView mCommentImgView;
	
	protected TextView mCommentDateView;
	
	protected ImageView mReplyView;
	
	/**
	 * Comes from the "contentid" query parameter of the activity's content URL and is passed to
	 * the detail screen in onClick.
	 */
	private String mSchoolId;
	
	/**
	 * Comes from the "isshowflownumber" intent extra and defaults to false when absent; it decides
	 * whether updateView fills or hides the floor label.
	 */
	private boolean mIfShowFlowNumber;
	
	protected ViewImageLoader mBitmapLoader;
	
	protected String mSchoolName;
	
	public CommentIteamData(Activity context, Comment comment, ViewImageLoader imageLoader){
		mContext = context;
		mComment = comment;
		mBitmapLoader = imageLoader;
		mIfShowFlowNumber = mContext.getIntent().getBooleanExtra("isshowflownumber",false);
		String url = MMIntent.getContentUrl(context.getIntent());
		Uri uri = Uri.parse(url);
		mSchoolId = uri.getQueryParameter("contentid");
		mSchoolName = AspireUtils.getRootActivity(mContext).getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLNAME);
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.notedetail_item_layout,null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		
		// The view fields are reassigned on every bind, so they point at the most recently bound
		// row. onClick matches the avatar against the mAutorImgView from that latest bind.
		mAutorImgView = (ImageView)view.findViewById(R.id.noterimg);
		mAutorImgView.setOnClickListener(this);
		mSupportCountView = (TextView)view.findViewById(R.id.supportcount);
		mFloorNumberView = (TextView)view.findViewById(R.id.floornumber);
		mNameView = (TextView)view.findViewById(R.id.name);
		mChildrenageView = (TextView)view.findViewById(R.id.childrenage);
		mStatusView = (TextView)view.findViewById(R.id.status);
		mCommentContentView = (TextView)view.findViewById(R.id.notecontent);
		mScoreView = (TextView)view.findViewById(R.id.score);
		mCommentImgView = (ImageView)view.findViewById(R.id.noteimg);
		mCommentDateView = (TextView)view.findViewById(R.id.notedate);
		mReplyCountView = (TextView)view.findViewById(R.id.replycount);
		mReplyView = (ImageView)view.findViewById(R.id.replynote);
		
		// The reply icon's visibility follows the comment's haveimg flag, not its reply count.
		if(mComment.haveimg){
			mReplyView.setVisibility(View.VISIBLE);
		}else{
			mReplyView.setVisibility(View.GONE);
		}
		
		showLog(mAutorImgView, mComment.headimgurl);
		mSupportCountView.setText(""+mComment.userlevel);
		if(mIfShowFlowNumber){
			// The floor label comes from the list position: position 0 shows "楼主", and position 3
			// shows "3楼".
			if(position==0){
				mFloorNumberView.setText("楼主");
			}else{
				mFloorNumberView.setText(position+"楼");
			}
		}else{
			mFloorNumberView.setVisibility(View.GONE);
		}
		mNameView.setText(mComment.nickname);
		String childrenagestr = mComment.getChildrenageStr();
		if(!AspireUtils.isEmpty(childrenagestr)){
			mChildrenageView.setText(childrenagestr);
			mChildrenageView.setVisibility(View.VISIBLE);
		}else{
			mChildrenageView.setVisibility(View.GONE);
		}
		String statusstr = mComment.getStatusStr();
		if(AspireUtils.isEmpty(statusstr)){
			mStatusView.setVisibility(View.GONE);
		}else{
			mStatusView.setText(statusstr);
			mStatusView.setVisibility(View.VISIBLE);
		}
		
		mCommentContentView.setText(mComment.content);
		// The comment image view is hidden on every bind, and nothing is loaded into it here.
		mCommentImgView.setVisibility(View.GONE);
		// A grade of -1 hides the score. Any other value is shown with one decimal, e.g. 4 becomes
		// "分数4.0" and 12.34 becomes "分数12.3".
		if(mComment.grade!=-1){
			mScoreView.setVisibility(View.VISIBLE);
			DecimalFormat fnum = new DecimalFormat("##0.0");  
			mScoreView.setText("分数"+fnum.format(mComment.grade));
		}else{
			mScoreView.setVisibility(View.GONE);
		}
		mCommentDateView.setText(mComment.time);
		mReplyCountView.setText(" "+mComment.replycount);
		view.setOnClickListener(this);
	}
	
	/**
	 * A non-URL string shows the default image chosen by the children's sex. For a URL, the
	 * default is set and a load started only when isMyViewBitmap returns false. The background is
	 * cleared in both branches.
	 */
	protected void showLog(ImageView log,String logourl){
		if(log!=null){
			if(AspireUtils.isUrlString(logourl)){
				if(!ViewImageLoader.isMyViewBitmap(log, logourl)){
					log.setImageResource(AspireUtils.getDefaultImgByChildrenSex(mComment.childrensex));
					log.setBackgroundResource(0);
					mBitmapLoader.startImageLoader(log, logourl, null,true);
				}
			}else{
				log.setImageResource(AspireUtils.getDefaultImgByChildrenSex(mComment.childrensex));
				log.setBackgroundResource(0);
			}
		}
	}
	

	@Override
	public void onClick(View view) {
		// The row root is expected to be a ViewGroup and the avatar an ImageView, which is how the
		// two click targets are told apart. The detail intent also carries the school id, the
		// school name and an "isfamily" flag set to true.
		if(view instanceof ViewGroup){
			Intent intent = LaunchActivityManager.getLaunchSchoolCommentDetailIntent(mContext, mComment.id);
			intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, mSchoolId);
			intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, mSchoolName);
			intent.putExtra("isfamily", true);
			mContext.startActivity(intent);
		} else if (view == mAutorImgView){
			// Copies the author fields from the comment into a new User, which is passed to the
			// home page intent.
			User user = new User();
			user.nickname = mComment.nickname;
			user.userid = mComment.userid;
			user.childrenage = mComment.childrenage;
			user.childrensex = mComment.childrensex;
			user.headimgurl = mComment.headimgurl;
			user.userlevel = mComment.userlevel;
			Intent intent = LaunchActivityManager.getLaunchUserHomePageIntent(mContext, user);
			mContext.startActivity(intent);
		}
	}

}
