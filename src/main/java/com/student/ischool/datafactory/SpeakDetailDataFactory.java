/*
 * Parses a post's detail JSON into list rows. The first page adds an optional title row and the
 * main post, and every page adds one row per comment. The post id is the contentid query parameter
 * of the intent's content URL, and it is used for both collecting and replying. onActivityCreate
 * wires the two right title-bar buttons; each needs a logged-in user. Button 1 toggles the
 * collected state through CollectHandler, and its success callback updates the icon. Button 2
 * opens the reply screen, and a RESULT_OK reply refreshes the list. mHasTitle, set when the first
 * page is parsed, shifts the floor numbers in SpeakCommentItemData.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.Comment;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.SchoolCommentDetail;
import com.student.ischool.dataitem.CommentDetailCommentItemData;
import com.student.ischool.dataitem.CommentTitleItemData;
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
import com.student.ischool.request.CollectHandler;
import com.student.ischool.request.FamilyHandlerListener;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.IntentExtraDataHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 发言详情页面数据解析
 * 
 */
public class SpeakDetailDataFactory extends AbstractJsonListDataFactory
	implements View.OnClickListener, FamilyHandlerListener {
    private String mSpeakId;
    private ImageButton mRightBtn1;
    private ImageButton mRightBtn2;
    private ViewImageLoader mBitmapLoader;
    private SchoolCommentDetail mDetailData;
    private CollectHandler mHandler;
    private String mCommunityId;
    private boolean mIsFamily;
    private String mCommunityName;
    private boolean mHasTitle;

    public SpeakDetailDataFactory(Activity activity, Collection list) {
	super(activity, list);
	String url = MMIntent.getContentUrl(mCallerActivity.getIntent());
	// getQueryParameter returns null if the URL has no contentid.
	mSpeakId = Uri.parse(url).getQueryParameter("contentid");
	mCommunityId = mCallerActivity.getIntent().getStringExtra(
		NetRequestGlobal.EXTRA_SCHOOLID);
	mCommunityName = mCallerActivity.getIntent().getStringExtra(
		NetRequestGlobal.EXTRA_SCHOOLNAME);
	// Defaults to false. It is passed to the reply screen's launch intent.
	mIsFamily = mCallerActivity.getIntent().getBooleanExtra("isfamily",
		false);
	mBitmapLoader = new ViewImageLoader(mCallerActivity);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
	super.onActivityCreate(savedInstanceState);
	BaseFrameActivity rootactivity = (BaseFrameActivity) AspireUtils
		.getRootActivity(mCallerActivity);
	TitleActionBar titlebar = (TitleActionBar) rootactivity.getTitleBar();
	titlebar.getTextView().setVisibility(View.GONE);
	mRightBtn2 = titlebar.getRightBtn2();
	mRightBtn2.setImageResource(R.drawable.message_enable);
	mRightBtn1 = titlebar.getRightBtn1();
	mRightBtn1.setOnClickListener(this);
	mRightBtn2.setOnClickListener(this);
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
	    throws Exception {
	// Each page read makes a new object, so getPageInfo reports the page info of the latest page
	// read.
	mDetailData = new SchoolCommentDetail();
	reader.readObject(mDetailData);

	List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
	// 总发言内容数据
	if (isFirstPage()) {
	    if (mDetailData.item != null) {
		// Set only while parsing a first page that has an item; later pages keep the value it was
		// given then.
		mHasTitle = !AspireUtils.isEmpty(mDetailData.item.title);
		if (mHasTitle) {
		    datalist.add(new CommentTitleItemData(mCallerActivity,
			    mDetailData.item.title));
		}

		datalist.add(new SpeakCommentItemData(mCallerActivity,
			mDetailData.item, mBitmapLoader));

		// 顶部的收藏评论按钮
		setCollectCommentButtonImg(mDetailData.iscollected);
		// Starts from the server's collected state for this post id. Button 1 calls startHandle on
		// this handler.
		mHandler = new CollectHandler(mCallerActivity,
			mDetailData.iscollected, mSpeakId,
			3);
		mHandler.setListener(this);
	    }
	}
	// 评论数据
	if (mDetailData.items != null) {
	    for (Comment comment : mDetailData.items) {
		datalist.add(new SpeakCommentItemData(mCallerActivity, comment,
			mBitmapLoader));
	    }
	    return datalist;
	}

	return datalist;
    }

    @Override
    public List<AbstractListItemData> readItems() {

	// Returns null; the JSON-reader overload builds the rows.
	return null;
    }

    @Override
    public PageInfo getPageInfo() {
	// Returns null until a page has been parsed.
	return mDetailData != null ? mDetailData.pageinfo : null;
    }

    /**
     * Both actions run only after login succeeds. A failed login does nothing.
     */
    @Override
    public void onClick(final View view) {
	((BaseFrameActivity) mCallerActivity)
		.ensureLoggedUserUsing(new LoginResultHandler() {
		    @Override
		    public void onLoggedSuccess() {
			if (view == mRightBtn1) {
			    // 收藏事件
			    mHandler.startHandle();
			} else if (view == mRightBtn2) {
			    // 回复
			    if (mDetailData != null && mDetailData.item != null) {
				Intent intent = LaunchActivityManager
					.getLaunchSpeakIntent(mCallerActivity,
						mCommunityId, mIsFamily);
				// The reply carries the main post, the speak id as parent id and the reply flag.
				// Request code REQUESTID_REPLY must match the case in onActivityResult, or the
				// list won't refresh.
				IntentExtraDataHelper.putObject(intent,
					mDetailData.item);
				intent.putExtra(
					NetRequestGlobal.EXTRA_ISREPLY, true);
				intent.putExtra(
					NetRequestGlobal.EXTRA_PARENTID,
					mSpeakId);
				intent.putExtra(
					NetRequestGlobal.EXTRA_SCHOOLNAME,
					mCommunityName);
				intent.putExtra("com.zentezo.mm.titletext", "回复");
				mCallerActivity
					.startActivityForResult(
						intent,
						ActivityRequestCode.REQUESTID_REPLY);
			    }
			}
		    }

		    @Override
		    public void onLoggedFail() {
		    }
		});
    }

    private void setCollectCommentButtonImg(final boolean ifcollected) {
	mCallerActivity.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		// Makes the collect button visible the first time its state is known.
		if (mRightBtn1.getVisibility() == View.GONE) {
		    mRightBtn1.setVisibility(View.VISIBLE);
		}
		if (ifcollected == true) {
		    mRightBtn1.setImageResource(R.drawable.collect_icon_collected);
		} else {
		    mRightBtn1
			    .setImageResource(R.drawable.collect_icon_uncollected);
		}

	    }
	});
    }

    @Override
    public void onStarHandle() {

    }

    @Override
    public void onHandleSuccess(boolean isjoin) {
	// isjoin is the new collected state reported by CollectHandler, so the icon follows it.
	setCollectCommentButtonImg(isjoin);
    }

    @Override
    public void onHandleFail(boolean isjoin, String errormsg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Only a successful reply triggers a refresh; other request codes are left to super.
	if (resultCode == Activity.RESULT_OK) {
	    switch (requestCode) {
	    case ActivityRequestCode.REQUESTID_REPLY:// 回复发言
		((ListBrowserActivity) mCallerActivity).doRefresh();
		break;
	    }
	}
    }

    // 子条目需要修改楼主
    private class SpeakCommentItemData extends CommentDetailCommentItemData {
	public SpeakCommentItemData(Activity context, Comment comment,
		ViewImageLoader imageloader) {
	    super(context, comment, imageloader);
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
	    super.updateView(view, position, parent);
	    // Position 1 is the main post when the title row takes position 0, and it gets the poster
	    // label. Other rows are numbered position - 1: position 4 shows "3楼" and stores
	    // floornumber 3. Without a title row every position is one lower.
	    int floor = mHasTitle ? position : position + 1;
	    if (floor == 1) {
		mFloorNumberView.setText("楼主");
		// Sets the main post's content text again after the parent class has bound the row.
		mCommentContentView.setText(mComment.content);
	    } else {
		mFloorNumberView.setText(new StringBuilder().append(
			floor - 1).append("楼").toString());
	    }
	    // The main post stores 0; the other rows store their displayed floor number.
	    mComment.floornumber=floor - 1;
	}
    }

}
