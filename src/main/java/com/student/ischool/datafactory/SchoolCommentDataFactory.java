/*
 * Builds the list for a school's reviews screen and puts an edit button in the title bar that
 * opens the review editor. The constructor takes the school id from the screen's content URL, and
 * onActivityCreate sets up pull-to-refresh. Each parsed page passes through readItems, which keeps
 * the result in mSchoolComment; getPageInfo and the edit button both read that field. After the
 * editor returns RESULT_OK, onActivityResult refreshes the list.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.Comment;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.SchoolComment;
import com.student.ischool.dataitem.CommentGroupTitleItemData;
import com.student.ischool.dataitem.CommentIteamData;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.view.DefaultPullRefreshHandler;
import com.student.ischool.view.PullRefreshHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Supplies list rows parsed from JSON and also handles clicks on the title bar's second right
 * button.
 */
public class SchoolCommentDataFactory extends AbstractJsonListDataFactory implements View.OnClickListener
{
	public static final int GETCOMMENT_TYPE_ALL = 0;
	public static final int GETCOMMENT_TYPE_GOOD =1;
	public static final int GETCOMMENT_TYPE_BAD =2;
	/**
	 * Field initializers run after the super constructor returns, so mCallerActivity is already
	 * set when this loader is created.
	 */
	private ViewImageLoader mBitmapLoader = new ViewImageLoader(mCallerActivity);
	private String mSchoolName;
	private String mSchoolId;
	private SchoolComment mSchoolComment;
	private PullRefreshHandler mPullRefreshHandler;
	
	/**
	 * The school id comes from the "contentid" query parameter of the content URL; if that
	 * parameter is absent, mSchoolId stays null.
	 */
	public SchoolCommentDataFactory(Activity activity, Collection data){
		super(activity, data);
		String url = MMIntent.getContentUrl(mCallerActivity.getIntent());
		Uri uri = Uri.parse(url);
		mSchoolId = uri.getQueryParameter("contentid");
	}
	@Override	
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// mPullRefreshHandler is assigned only here, so readItems depends on onActivityCreate
		// having run first.
		mPullRefreshHandler = DefaultPullRefreshHandler.setupPullRefresh(mCallerActivity);
	}

	@Override
	public void onActivityResume()
	{
		super.onActivityResume();
		// The school name is read from the root activity's intent on every resume, so it is
		// already set before the edit button can be clicked.
		Activity activty = AspireUtils.getRootActivity(mCallerActivity);
		BaseFrameActivity callerActivity = (BaseFrameActivity) activty;
		mSchoolName = callerActivity.getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLNAME);
		TitleActionBar bar = (TitleActionBar) callerActivity.getTitleBar();
		ImageButton rightButton =  bar.getRightBtn2();
		rightButton.setImageResource(R.drawable.modify_icon);
		rightButton.setOnClickListener(this);
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception
	{
		// Stops the pull-to-refresh indicator as soon as a page arrives.
		mPullRefreshHandler.finishRefresh();
		// Each page replaces mSchoolComment, so getPageInfo and onClick always see the most
		// recently parsed page.
		mSchoolComment = new SchoolComment();
		reader.readObject(mSchoolComment);
		
		List<AbstractListItemData> dalist = new ArrayList<AbstractListItemData>();
		
		// On the first page only, the user's own review is shown first, between a "My review"
		// header and an "Other reviews" header. For example, a first page with an own review and 5
		// others yields 8 rows, and a later page with 5 reviews yields 5 rows.
		if(isFirstPage() && (mSchoolComment.item != null)){    //如果是第一页且有一个item
			dalist.add(new CommentGroupTitleItemData(mCallerActivity, "我的评价"));
			dalist.add(new CommentIteamData(mCallerActivity, mSchoolComment.item, mBitmapLoader));
			dalist.add(new CommentGroupTitleItemData(mCallerActivity,"其他评价"));
		}
		
		// When items is null, the rows built so far are returned, which is an empty list unless
		// the first-page block added rows.
		if(mSchoolComment.items != null){
			for(Comment comment : mSchoolComment.items){
				dalist.add(new CommentIteamData(mCallerActivity, comment, mBitmapLoader));
			}
			
			return dalist;
		}
		
		return dalist;
	}

	@Override
	public List<AbstractListItemData> readItems()
	{
		return null;
	}

	@Override
	public PageInfo getPageInfo()
	{
		// Returns null until the first page has been parsed.
		return mSchoolComment!=null?mSchoolComment.pageinfo:null;
	}
	@Override
	public void onClick(View v)
	{
		BaseFrameActivity tempactivity = (BaseFrameActivity) mCallerActivity;
		// The editor opens only after login succeeds.
		tempactivity.ensureLoggedUserUsing(new LoginResultHandler(){

			@Override
			public void onLoggedSuccess()
			{
				Intent intent = LaunchActivityManager.getLaunchPublishCommentIntent(mCallerActivity,mSchoolId);
				// If the user already has a review, it is passed to the editor and the title
				// becomes "Modify review", so the editor edits it rather than creating a new one.
				if(mSchoolComment != null && mSchoolComment.item!=null)
				{
					IntentExtraDataHelper.putObject(intent, mSchoolComment.item);
					intent.putExtra("com.zentezo.mm.titletext", "修改点评");
				}
				intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, mSchoolName);
				Activity activty = AspireUtils.getRootActivity(mCallerActivity);
				// Request code REQUESTID_SPEAK must match the check in onActivityResult.
				activty.startActivityForResult(intent,ActivityRequestCode.REQUESTID_SPEAK);
			}

			@Override
			public void onLoggedFail()
			{
				// The toast reads "Login failed, cannot review the school".
				ToastManager.showCommonToast(mCallerActivity, "登录失败，无法评价学校", Toast.LENGTH_SHORT);
			}
			
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// After the editor returns success, the list is reloaded so the new or edited review
		// appears.
		if(resultCode == Activity.RESULT_OK && requestCode == ActivityRequestCode.REQUESTID_SPEAK)
		{
			ListBrowserActivity callerActicity = (ListBrowserActivity) mCallerActivity;
			callerActicity.doRefresh();
		}
	}

}
