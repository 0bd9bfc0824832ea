/*
 * Drives the list screen of one discussion community. It reads the community and the family flag
 * from the launching intent and takes the content id from the content URL. Each JSON page becomes
 * a header row plus one row per comment. onActivityCreate must run before the first readItems
 * call, because it sets up the title-bar buttons and the pull-refresh handler that readItems and
 * updateMessageBtnView use. The sort menu, the post button and the header's join toggle change
 * shared state (the content URL or the isjoin flags) and then reload or redraw through the
 * ListBrowserActivity.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.Comment;
import com.student.ischool.data.Community;
import com.student.ischool.data.CommunityDetail;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.PopupMenu;
import com.student.ischool.dataitem.CommunityItemData;
import com.student.ischool.dataitem.NoteItemData;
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
import com.student.ischool.login.LoginHelper;
import com.student.ischool.request.CollectHandler;
import com.student.ischool.request.FamilyHandlerListener;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.titlebar.decorate.PopupMenuTitleBarDecorate;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.model.ShareInfo;
import com.student.ischool.framework.util.ThirdPartyShareManager;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.view.DefaultPullRefreshHandler;
import com.student.ischool.view.PullRefreshHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommunityDetailDataFactory extends AbstractJsonListDataFactory
		implements OnClickListener {

	/**
	 * Labels for the title-bar sort menu; initData gives each menu its array index as menuindex,
	 * and family communities get a third entry.
	 */
	private String[] TYPE_NAMES;

	private ImageButton mShareButton;
	private ImageButton mRightButton;
	private PullRefreshHandler mPullRefreshHandler;
	private CommunityHeaderItemData mHeaderItem;
	/**
	 * Read from the isfamily extra; it picks the menu entries and the share text, and it is passed
	 * on to the speak screen.
	 */
	private boolean mIsFamily;

	private List<PopupMenu> mPopupMenus;

	/**
	 * Builds the detail URL for mId with the clicked view's tag appended, so tag 1 gives
	 * ...&type=1. It stores that URL as the intent's content URL and reloads, so the next
	 * readItems parses the re-sorted list. The tag must be a non-null Integer.
	 */
	private OnClickListener mPopupMenuLitener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int type = (Integer) v.getTag();
			String url = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(
					NetRequestGlobal.GET_COMMUNITYDETAIL_REQUESTID, mId)
					+ "&type=" + type;
			MMIntent.setContentUrl(mCallerActivity.getIntent(), url);
			((ListBrowserActivity) mCallerActivity).doRefresh();
		}

	};

	/**
	 * Taken from the intent, or from the first response when the intent has none; while it is null
	 * the post button is hidden and sharing does nothing.
	 */
	Community mCommunity;
	/**
	 * The latest parsed response, replaced on every readItems call and read by the header row,
	 * getPageInfo and the speak intent.
	 */
	CommunityDetail mDetailData;

	ViewImageLoader mBitmapLoader = new ViewImageLoader(mCallerActivity);
	private String mId;
	private ThirdPartyShareManager mShareManager;

	/**
	 * mIsFamily must be read before initData, which uses it to choose the menu. mId is the
	 * contentid query parameter, so ...?contentid=42 gives "42", and it is null when the parameter
	 * is absent.
	 */
	public CommunityDetailDataFactory(Activity activity, Collection aListItems) {
		super(activity, aListItems);

		mCommunity = (Community) IntentExtraDataHelper.fromIntent(
				mCallerActivity.getIntent(), Community.class.getName());

		mIsFamily = mCallerActivity.getIntent().getBooleanExtra("isfamily",
				false);
		String url = MMIntent.getContentUrl(activity.getIntent());
		Uri uri = Uri.parse(url);
		mId = uri.getQueryParameter("contentid");
		initData();
		mShareManager = new ThirdPartyShareManager(mCallerActivity);
	}

	private void initData() {
		if (mIsFamily) {
			TYPE_NAMES = new String[] { "最后回复", "最新发表", "只看点评" };
		} else {
			TYPE_NAMES = new String[] { "最后回复", "最新发表" };
		}
		mPopupMenus = new ArrayList<PopupMenu>();

		for (int i = 0; i < TYPE_NAMES.length; i++) {
			PopupMenu menu = new PopupMenu();
			menu.menuname = TYPE_NAMES[i];
			menu.menuindex = i;
			menu.clicklistener = mPopupMenuLitener;
			mPopupMenus.add(menu);
		}
	}

	/**
	 * Title-bar button 1 becomes share and button 2 becomes the post button, whose look depends on
	 * mCommunity. readItems later calls finishRefresh on the pull-refresh handler set up here.
	 */
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);

		PopupMenuTitleBarDecorate titledecorate = new PopupMenuTitleBarDecorate(
				mPopupMenus);
		titledecorate.setup(mCallerActivity);

		BaseFrameActivity rootactivity = (BaseFrameActivity) AspireUtils
				.getRootActivity(mCallerActivity);
		TitleActionBar titlebar = (TitleActionBar) rootactivity.getTitleBar();

		titlebar.getTextView().setVisibility(View.GONE);

		mRightButton = titlebar.getRightBtn2();
		mShareButton = titlebar.getRightBtn1();
		mShareButton.setOnClickListener(this);
		mShareButton.setVisibility(View.VISIBLE);
		mShareButton.setImageResource(R.drawable.information_detail);
		updateMessageBtnView();

		mPullRefreshHandler = DefaultPullRefreshHandler
				.setupPullRefresh(mCallerActivity);
	}

	/**
	 * Parses the page into a new mDetailData and falls back to the response's community when none
	 * came from the intent. The header is added only on the first page and only when a community
	 * is known. With no comments the list holds just the header, or nothing at all on later pages.
	 */
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader aReader)
			throws Exception {
		mPullRefreshHandler.finishRefresh();
		mDetailData = new CommunityDetail();
		aReader.readObject(mDetailData);
		if (mCommunity == null) {
			mCommunity = mDetailData.community;
			updateMessageBtnView();
		}
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		if (isFirstPage() && mCommunity != null) {
			datas.add(mHeaderItem = new CommunityHeaderItemData(mCallerActivity,
					mCommunity, mBitmapLoader));
		}

		if (mDetailData.items != null) {
			for (Comment item : mDetailData.items) {
				datas.add(new NoteItemData(mCallerActivity, item, mBitmapLoader));
			}
			return datas;
		}

		return datas;
	}

	@Override
	public List<AbstractListItemData> readItems() {
		return null;
	}

	@Override
	public PageInfo getPageInfo() {
		return mDetailData != null ? mDetailData.pageinfo : null;
	}

	@Override
	public void onClick(View v) {
		// The post button needs login. Users who have not joined only get a hint toast. Joined
		// users open the speak screen with request code REQUESTID_SPEAK, and an OK result reloads
		// the list.
		if (v == mRightButton) {
			((BaseFrameActivity) mCallerActivity)
					.ensureLoggedUserUsing(new LoginResultHandler() {

						@Override
						public void onLoggedSuccess() {
							if (!mCommunity.isjoin) {
								ToastManager.showCommonToast(
										mCallerActivity,
										"收藏讨论组，发言吐槽，获取最新育儿资讯",
										Toast.LENGTH_SHORT);
							} else {
								Intent intent = LaunchActivityManager
										.getLaunchSpeakIntent(mCallerActivity,
												mCommunity.id, mIsFamily);
								intent.putExtra(
										NetRequestGlobal.EXTRA_SCHOOLNAME,
										mCommunity.title);
								if (mDetailData != null)
									intent.putExtra("iscommentschool",
											mDetailData.iscommentschool);
								mCallerActivity.startActivityForResult(intent,
										ActivityRequestCode.REQUESTID_SPEAK);
							}
						}

						@Override
						public void onLoggedFail() {
							ToastManager
									.showCommonToast(mCallerActivity,
											"登录失败，无法发帖",
											Toast.LENGTH_SHORT);
						}

					});

		} else if (v == mShareButton) {
			// Sharing needs the community title, so the button does nothing until the community is
			// known.
			if (mCommunity == null) {
				return;
			}
			ShareInfo shareinfo = new ShareInfo();
			shareinfo.imgid = R.drawable.noactivity_icon;
			// Family communities share an invitation built from the title and usercount, and other
			// communities share the title with a fixed description; both link to HOMAGEPAGE_URL.
			if (mIsFamily) {
				shareinfo.title = mCommunity.title + "的家长会,你加入了吗？";
				shareinfo.descriotion = mCommunity.usercount
						+ "个家长都加入了赶紧下载上学帮app和我们一起讨论吧";
			} else {
				shareinfo.title = mCommunity.title;
				shareinfo.descriotion = "最有诚意的家长论坛\n海量育儿达人进驻，资深教育编辑整理，在这里，你能看到3-12岁阶段，最专业的教育内容";
			}
			shareinfo.url = NetRequestGlobal.HOMAGEPAGE_URL;

			mShareManager.setShareInfo(shareinfo);
			mShareManager.showShareDialog();
		}
	}

	/**
	 * Runs on the UI thread because readItems may call it while parsing, and mRightButton must
	 * already be set by onActivityCreate. Only the icon follows isjoin; both states keep this
	 * factory as the click listener, so users who have not joined still get the hint toast.
	 */
	private void updateMessageBtnView() {
		mCallerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mCommunity == null) {
					mRightButton.setVisibility(View.GONE);
					return;
				} else {
					mRightButton.setVisibility(View.VISIBLE);
				}
				if (mCommunity.isjoin) {
					mRightButton.setImageResource(R.drawable.message_enable);
					mRightButton.setOnClickListener(CommunityDetailDataFactory.this);
				} else {
					mRightButton.setImageResource(R.drawable.message_unenable);
					mRightButton.setOnClickListener(CommunityDetailDataFactory.this);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUESTID_SPEAK matches the request code used when launching the speak screen.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == ActivityRequestCode.REQUESTID_SPEAK) {
			ListBrowserActivity brower = (ListBrowserActivity) mCallerActivity;
			brower.doRefresh();
		}
	}

	/**
	 * Header row with a join toggle. Each bind reads mDetailData.isjoin and makes a new
	 * CollectHandler from it, so a toggle always starts from the state that is drawn.
	 */
	final class CommunityHeaderItemData extends CommunityItemData implements
			FamilyHandlerListener {

		private CollectHandler mFamilyHandler;

		public CommunityHeaderItemData(Activity aActivity, Community community,
				ViewImageLoader aImageLoader) {
			super(aActivity, community, aImageLoader);
		}

		@Override
		public void updateView(View aView, int pos, ViewGroup aParent) {
			super.updateView(aView, pos, aParent);

			ImageView isjoinview = (ImageView) aView.findViewById(R.id.joinbtn);
			isjoinview.setVisibility(View.VISIBLE);
			if (mDetailData.isjoin) {
				isjoinview.setImageResource(R.drawable.join_y);
			} else {
				isjoinview.setImageResource(R.drawable.join_n);
			}
			isjoinview.setOnClickListener(this);
			mFamilyHandler = new CollectHandler(
					mCallerActivity,
					mDetailData.isjoin, mCommunity.id, 2);
			mFamilyHandler.setHandleMessage("加入论坛", "退出论坛");
			mFamilyHandler.setListener(this);

			TextView contentview = (TextView) aView
					.findViewById(R.id.notecontent);
			contentview.setVisibility(View.GONE);

			// Clears the row's click listener so that only the join button reacts.
			aView.setOnClickListener(null);
			TextView titleview = (TextView) aView.findViewById(R.id.notetitle);
			titleview.setLines(2);
		}

		/**
		 * Users who are logged in toggle membership at once. Others must log in first, and after
		 * success the list reloads so the join state is fetched again.
		 */
		@Override
		public void onClick(View v) {
			if (LoginHelper.getInstance(mCallerActivity).isLogged()) {
				mFamilyHandler.startHandle();
			} else {
				((BaseFrameActivity) mCallerActivity)
						.ensureLoggedUserUsing(new LoginResultHandler() {

							@Override
							public void onLoggedSuccess() {
								((ListBrowserActivity) mCallerActivity)
										.doRefresh();
							}

							@Override
							public void onLoggedFail() {
								ToastManager
										.showCommonToast(mCallerActivity,
												"登录失败，无法使用此功能",
												Toast.LENGTH_SHORT);
							}

						});
			}
		}

		@Override
		public void onStarHandle() {

		}

		/**
		 * Sets both isjoin copies, because the header reads mDetailData and the post button reads
		 * mCommunity. Then it redraws both and broadcasts the new state with the community id, so
		 * joining sends isfamily=true.
		 */
		@Override
		public void onHandleSuccess(boolean isjoin) {
			mDetailData.isjoin = isjoin;
			mCommunity.isjoin = isjoin;
			updateMessageBtnView();
			((ListBrowserActivity) mCallerActivity).notifyDataChanged(this);

			Intent intent = new Intent("ischool.action.familystatus");
			intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, mCommunity.id);
			intent.putExtra("isfamily", isjoin);
			mCallerActivity.sendBroadcast(intent);
		}

		@Override
		public void onHandleFail(boolean isjoin, String errormsg) {

		}

	}

}
