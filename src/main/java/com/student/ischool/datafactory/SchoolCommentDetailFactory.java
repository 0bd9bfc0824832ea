/*
 * Shows one review followed by its replies, with title-bar buttons to collect the review and to
 * reply to it. The constructor reads the school id and name from intent extras and the review's
 * own id (mParentId) from the content URL. On the first page, readItems sets the collect icon and
 * builds the CollectHandler that the collect button later drives. That handler reports back
 * through the FamilyHandlerListener callbacks, which redraw the icon. A successful reply triggers
 * a list refresh in onActivityResult.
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
import com.student.ischool.framework.util.ToastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Acts as the list data source, the click handler for both title buttons, and the listener for
 * collect results.
 */
public class SchoolCommentDetailFactory extends AbstractJsonListDataFactory implements View.OnClickListener,FamilyHandlerListener
{

	private SchoolCommentDetail mDetailData;	
	/**
	 * Created after the super constructor has set mCallerActivity.
	 */
	private ViewImageLoader mBitmapLoader = new ViewImageLoader(mCallerActivity);
	private String mSchoolId ;
	private ImageButton rightButton1;
	private ImageButton rightButton2;
	private CollectHandler mHandler;
	private String mSchoolName;
	/**
	 * Taken from the URL's "contentid" query parameter. It identifies the review being shown, is
	 * used as the collect target, and is passed as the parent id of a reply.
	 */
	private String mParentId;
	
	public SchoolCommentDetailFactory(Activity activity, Collection data){
		super(activity, data);
		mSchoolId =  mCallerActivity.getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLID);
		String url = MMIntent.getContentUrl(activity.getIntent());
		Uri uri = Uri.parse(url);
		mParentId = uri.getQueryParameter("contentid");
		mSchoolName = mCallerActivity.getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLNAME);
	}
	
	@Override	
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		Activity activty = AspireUtils.getRootActivity(mCallerActivity);
		BaseFrameActivity tempactivity = (BaseFrameActivity) activty;
		TitleActionBar bar = (TitleActionBar) tempactivity.getTitleBar();
		// Hides the title bar's text view on this screen.
		bar.getTextView().setVisibility(View.GONE);
		rightButton2 = bar.getRightBtn2();
		rightButton2.setImageResource(R.drawable.message_enable);
		rightButton1 = bar.getRightBtn1();
		// The collect button starts disabled and shows the uncollected icon.
		// setCollectCommentButtonImg enables it once the real state is known.
		rightButton1.setEnabled(false);
		rightButton1.setVisibility(View.VISIBLE);
		rightButton1.setImageResource(R.drawable.collect_icon_uncollected);
		rightButton1.setOnClickListener(this);
		rightButton2.setOnClickListener(this);
	}
	
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception
	{
		mDetailData = new SchoolCommentDetail();
		reader.readObject(mDetailData);
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		// A null or empty school name means no school-name row, and every row is told this through
		// mHasTitleRow.
		boolean hasTitleRow = !AspireUtils.isEmpty(mSchoolName);
		// The title row, main review and collect state are set up only on the first page, and only
		// when it includes the main review.
		if (isFirstPage() && mDetailData.item != null) {
			if(hasTitleRow){
				datalist.add(new CommentTitleItemData(mCallerActivity, mSchoolName));//添加一个学校名字的item
			}
			CommentDetailCommentItemData itemdata = new CommentDetailCommentItemData(mCallerActivity, mDetailData.item, mBitmapLoader);
			itemdata.mHasTitleRow = hasTitleRow;
			datalist.add(itemdata);//item

			// This call comes just before mHandler is built and is what enables the collect
			// button, so the collect click normally finds mHandler set.
			setCollectCommentButtonImg(mDetailData.iscollected);
			// The handler starts from the server's collected state, so toggling begins from the
			// right side.
			mHandler =  new CollectHandler(mCallerActivity, mDetailData.iscollected, mParentId, 3);
			mHandler.setListener(this);
		}
		// Replies are appended after the main review. For example, a first page with a school
		// name, the main review and 3 replies yields 5 rows.
		if(mDetailData.items != null)
		{
			for (Comment item : mDetailData.items)
			{
				CommentDetailCommentItemData itemdata = new CommentDetailCommentItemData(mCallerActivity, item, mBitmapLoader);
				itemdata.mHasTitleRow = hasTitleRow;
				datalist.add(itemdata);//items
			}
			
			return datalist;
		}
		
		return datalist;
	}

	@Override
	public List<AbstractListItemData> readItems()
	{
		return null;
	}

	@Override
	public PageInfo getPageInfo()
	{
		return mDetailData!=null?mDetailData.pageinfo:null;
	}
	
	@Override
	public void onClick(View v)
	{
		// Replying needs the main review to have loaded, because it is passed to the reply screen.
		if(v == rightButton2 && mDetailData != null && mDetailData.item != null)
		{
			
			BaseFrameActivity tempactivity = (BaseFrameActivity) mCallerActivity;
			tempactivity.ensureLoggedUserUsing(new LoginResultHandler(){

				@Override
				public void onLoggedSuccess()
				{
					Intent intent1 = LaunchActivityManager.getLaunchSpeakIntent(mCallerActivity, mSchoolId,true);
					// The reply screen receives the main review, a reply flag, the school name,
					// the parent id, and the title "Reply".
					IntentExtraDataHelper.putObject(intent1, mDetailData.item);
					intent1.putExtra(NetRequestGlobal.EXTRA_ISREPLY, true);
					intent1.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, mSchoolName);
					intent1.putExtra(NetRequestGlobal.EXTRA_PARENTID, mParentId);
					intent1.putExtra("com.zentezo.mm.titletext", "回复");
					// Request code REQUESTID_REPLY must match onActivityResult. Unlike the list
					// screen, this starts from mCallerActivity itself.
					mCallerActivity.startActivityForResult(intent1, ActivityRequestCode.REQUESTID_REPLY);
				}

				@Override
				public void onLoggedFail()
				{
					// The toast reads "Login failed, cannot reply to comment".
					ToastManager.showCommonToast(mCallerActivity, "登录失败，无法回复评论", Toast.LENGTH_SHORT);
				}
				
			});
			
		}else if(v == rightButton1)
		{
			BaseFrameActivity tempactivity = (BaseFrameActivity) mCallerActivity;
			tempactivity.ensureLoggedUserUsing(new LoginResultHandler(){

				@Override
				public void onLoggedSuccess()
				{
					// Starts the collect toggle. The outcome arrives in onHandleSuccess or
					// onHandleFail because this object was registered as the handler's listener.
					mHandler.startHandle();
				}

				@Override
				public void onLoggedFail()
				{
					// The toast reads "Login failed, cannot collect review".
					ToastManager.showCommonToast(mCallerActivity, "登录失败，无法收藏评价", Toast.LENGTH_SHORT);
				}
				
			});
		}
		
	}
	@Override
	public void onStarHandle()
	{
		
	}
	@Override
	public void onHandleSuccess(boolean isjoin)
	{
		// isjoin is the new collected state, and the icon is redrawn to match it.
		setCollectCommentButtonImg(isjoin);
		
	}
	/**
	 * On failure the icon keeps its previous state.
	 */
	@Override
	public void onHandleFail(boolean isjoin, String errormsg)
	{
		
	}
	
	private void setCollectCommentButtonImg(final boolean ifcollected)
	{
		// Posted to the UI thread so it can be called from readItems or from handler callbacks,
		// whatever thread they run on.
		mCallerActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				rightButton1.setEnabled(true);
				if(rightButton1.getVisibility() == View.GONE){
					rightButton1.setVisibility(View.VISIBLE);
				}
				if (ifcollected)
				{
					rightButton1.setImageResource(R.drawable.collect_icon_collected);
				} else
				{
					rightButton1.setImageResource(R.drawable.collect_icon_uncollected);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful reply, the list reloads so the new reply is shown.
		if(resultCode == Activity.RESULT_OK && requestCode == ActivityRequestCode.REQUESTID_REPLY)
		{
			ListBrowserActivity callerActicity = (ListBrowserActivity) mCallerActivity;
			callerActicity.doRefresh();
		}
	}

}
