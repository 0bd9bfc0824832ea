/*
 * Row for a comment in a comment detail list. The constructor reads the community id and name, the
 * family flag and the parent content id from the activity's intent. updateView numbers the floor
 * from the list position, renders the title in blue before the content as HTML, and shows the
 * picture if there is one. Clicks on the reply icon open the speak screen as a reply after login,
 * clicks on the author image open that author's home page, and clicks on the picture open a
 * preview dialog.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.Comment;
import com.student.ischool.data.PictureInfo;
import com.student.ischool.model.User;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.loader.ViewDrawableLoader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.IntentExtraDataHelper;

public class CommentDetailCommentItemData extends CommentIteamData{
	/**
	 * Prefix and suffix wrap the title in an HTML font tag so that Html.fromHtml colours it.
	 */
	private static final String STYLE_PREFIX = "<font color=#0091ff>";
	private static final String STYLE_SUFFIX = "</font>";

	private String mParentId;
	private String mCommunityId;
	private String mCommunityName;
	private boolean mIsFamily;
	// False when the list has no title row, so the main comment is at position 0.
	public boolean mHasTitleRow = true;
	
	public CommentDetailCommentItemData(Activity context, Comment comment, ViewImageLoader loader)
	{
		super(context, comment, loader);
		mCommunityId = mContext.getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLID);
		mCommunityName = mContext.getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLNAME);
		mIsFamily = mContext.getIntent().getBooleanExtra("isfamily", false);
		// The parent content id is the contentid query parameter of the intent's content URL;
		// replies send it as EXTRA_PARENTID.
		String url = MMIntent.getContentUrl(mContext.getIntent());
	    Uri uri = Uri.parse(url);
	    mParentId = uri.getQueryParameter("contentid");
		
	}
	
	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);
		// The reply count is hidden with INVISIBLE, which keeps its space, while the reply icon is
		// shown and routed to onClick.
		mReplyCountView.setVisibility(View.INVISIBLE);
		mReplyView.setVisibility(View.VISIBLE);
		mReplyView.setImageResource(R.drawable.reply_icon);
		mReplyView.setOnClickListener(this);
		// The floor is the list position minus one (the position itself without a title row).
		// Position 1 shows 楼主 (the original post), and position 4 shows 3楼.
		mComment.floornumber = mHasTitleRow ? position - 1 : position;
		if(mComment.floornumber == 0)
		{
			mFloorNumberView.setText("楼主");
		}
		else
		{
			mFloorNumberView.setText(mComment.floornumber + "楼");
		}
		
				
		StringBuffer sb = new StringBuffer();
		if(!AspireUtils.isEmpty(mComment.title))
		{
			sb.append(STYLE_PREFIX + mComment.title + ":" + STYLE_SUFFIX);
		}
		// CRLF pairs become <br> because Html.fromHtml treats raw newlines as spaces; content must
		// be non-null here.
		sb.append(mComment.content.replace("\r\n", "<br>"));
		mCommentContentView.setText(Html.fromHtml(sb.toString()));
		if(!AspireUtils.isEmpty(mComment.picurl))
		{
			mCommentImgView.setVisibility(View.VISIBLE);
			mCommentImgView.setOnClickListener(this);
			// The image load is skipped when no loader was given or when the view already shows
			// this URL.
			if(mBitmapLoader != null && !ViewDrawableLoader.isMyViewBitmap(mCommentImgView, mComment.picurl))
				mBitmapLoader.startImageLoader(mCommentImgView, mComment.picurl, null, true);
		}
	}

	@Override
	public void onClick(View view) {
		if(view == mReplyView)
		{
		  // Replying requires a logged-in user: the reply screen opens only from onLoggedSuccess,
		  // and a failed login does nothing.
		  if(mComment != null)
		  {
			((BaseFrameActivity)mContext).ensureLoggedUserUsing(new LoginResultHandler() {
 			
 			@Override
 			public void onLoggedSuccess()
 			{
 				Intent intent = LaunchActivityManager.getLaunchSpeakIntent(mContext,mCommunityId, mIsFamily);
 				// The replied-to comment travels in the intent with EXTRA_ISREPLY set, and the
 				// result comes back under REQUESTID_REPLY.
 				IntentExtraDataHelper.putObject(intent, mComment);
 				intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, mCommunityName);
 				intent.putExtra(NetRequestGlobal.EXTRA_ISREPLY, true);
 				intent.putExtra(NetRequestGlobal.EXTRA_PARENTID, mParentId);
 				intent.putExtra("com.zentezo.mm.titletext", "回复");
 				mContext.startActivityForResult(intent, ActivityRequestCode.REQUESTID_REPLY);
 			}
 			
 			@Override
 			public void onLoggedFail()
 			{
 				
 			}
 		   }) ;
		   }    	
		}
		else if(view == mAutorImgView)
		{
			// Only the author fields the comment carries are copied, so city and counts stay unset
			// on this User.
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
		else if(view == mCommentImgView)
		{
			PictureInfo[] pictureinfos=new PictureInfo[1];
    		pictureinfos[0] = new PictureInfo();
    		pictureinfos[0].sImg = mComment.picurl;
    		// The large image URL swaps sImg for bImg, so ".../sImg/a.jpg" becomes
    		// ".../bImg/a.jpg". The preview opens at index 0 of this one-picture array.
    		pictureinfos[0].bImg = mComment.picurl.replace("sImg", "bImg");
    		BottomMenuManager.showPreviewDialog(mContext,pictureinfos,0);
		}
		
	}

}
