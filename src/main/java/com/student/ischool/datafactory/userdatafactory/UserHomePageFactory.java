/*
 * Builds the list for another user's home page. On creation it turns the title bar's second right
 * button into a send-message button and seeds an OtherUserInfos with the User carried in the
 * intent. readItems reads the JSON into that same object and turns it into rows: a header, a
 * follow/fans pair, commented-schools and parent-group rows, then a speak title and one row per
 * comment. Clicks on the title button, the speak title and the menu rows all come back to onClick,
 * which tells them apart by view id or by integer tag and launches the matching screen.
 */
package com.student.ischool.datafactory.userdatafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.Comment;
import com.student.ischool.data.InfoItem;
import com.student.ischool.data.OtherUserInfos;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.User;
import com.student.ischool.dataitem.SchoolInfoItemData;
import com.student.ischool.dataitem.TwoMenuItemData;
import com.student.ischool.dataitem.mydataitem.MySpeakItemData;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.ViewDrawableLoader;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.request.CollectHandler;
import com.student.ischool.request.FamilyHandlerListener;
import com.student.ischool.framework.util.IntentExtraDataHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserHomePageFactory extends AbstractJsonListDataFactory implements OnClickListener{
	/**
	 * Shared state: onActivityCreate seeds userinfo from the intent, readItems reads the JSON into
	 * it, and onClick passes its userinfo to every screen it launches.
	 */
	private OtherUserInfos otheruserinfo;
	private TitleActionBar mTitleBar;

	public UserHomePageFactory(Activity callerActivity,
			Collection<? extends Object> listData)
	{
		super(callerActivity, listData);
		
		
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState)
	{
		super.onActivityCreate(savedInstanceState);
	    mTitleBar = getTitleActionBar();
		mTitleBar.getTextView().setVisibility(View.GONE);
		mTitleBar.getRightBtn2().setImageResource(R.drawable.send_message_logo);
		mTitleBar.getRightBtn2().setOnClickListener(this);
		
		// readItems reads into this object and dereferences it, so onActivityCreate has to run
		// before any items are read.
		otheruserinfo = new OtherUserInfos();
		otheruserinfo.userinfo = (User)IntentExtraDataHelper.fromIntent(mCallerActivity.getIntent(), User.class.getName());
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		// A null reader gives an empty list rather than an error.
		if(reader != null)
		{
			  reader.readObject(otheruserinfo);
			  // Without user info no header or menu rows are added, but the speak rows below can
			  // still appear.
			  if(otheruserinfo.userinfo != null)
			  {
				  datalist.add(new UserHeaderItemData(otheruserinfo.userinfo));
				  List<InfoItem> infos = new ArrayList<InfoItem>();
				  InfoItem info = new InfoItem();
				  // For example, an attentioncount of 12 gives the label " 关注(12)".
				  info.mText = " 关注(" + otheruserinfo.userinfo.attentioncount + ")";
				  info.lefticonresid = R.drawable.my_concern;
				  // Indexes 0 and 1 share one two-column row, and indexes 2 and 3 each get their
				  // own row with a right icon; onClick switches on these same values.
				  info.mIndex = 0;
				  info.mListener = this;
				  infos.add(info);  
				  InfoItem info1 = new InfoItem();
				  info1.mIndex = 1;
				  info1.mText = " 粉丝(" + otheruserinfo.userinfo.fanscount + ")";
				  info1.lefticonresid = R.drawable.my_fans;
				  info1.mListener = this;
				  infos.add(info1);
				  datalist.add(new TwoMenuItemData(mCallerActivity,infos));
				  
				  info = new InfoItem();
				  info.mIndex = 2;
				  info.lefticonresid = R.drawable.my_evalute_school;
				  info.righticonresid = R.drawable.more_ico;
				  info.mText = "已经点评的学校(" + otheruserinfo.userinfo.commentedschoolcount + ")";
				  info.mListener = this;
				  datalist.add(new SchoolInfoItemData(mCallerActivity,info));
				  
				  info = new InfoItem();
				  info.mIndex = 3;
				  info.lefticonresid = R.drawable.my_favourable;
				  info.righticonresid = R.drawable.more_ico;
				  info.mText = "我的家长会(" + otheruserinfo.userinfo.familycount + ")";
				  info.mListener = this;
				  datalist.add(new SchoolInfoItemData(mCallerActivity,info));
			  }
			  
			  // The speak section, title row included, is added only when there is at least one
			  // comment.
			  if(otheruserinfo.items != null && otheruserinfo.items.length > 0)
			  {
				   datalist.add(new SpeakTitleItemData());
				   for(Comment speak : otheruserinfo.items)
					  datalist.add(new MySpeakItemData(mCallerActivity, speak, mBitmapLoader));
			  }
		}
		
		return datalist;
	}
	
	/**
	 * This factory builds its rows only from the JSON reader; this no-argument form and
	 * getPageInfo both return null.
	 */
	@Override
	public List<AbstractListItemData> readItems() {
		
		return null;
	}

	@Override
	public PageInfo getPageInfo() {
		
		return null;
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		Intent intent = null;
		// The title bar's second right button opens a chat with the user being shown.
		if(id == R.id.right_button2)
		{
			intent = LaunchActivityManager.getLaunchChatIntent(mCallerActivity, otheruserinfo.userinfo);
		}
		else if(id == R.id.allspeak)
		{
			// The speak title's allspeak view opens the user speak screen for this user.
			intent = LaunchActivityManager.getLaunchUserSpeakIntent(mCallerActivity, otheruserinfo.userinfo);
		}
		else
		{
			// Any other view is treated as a menu row: its tag is cast to Integer and compared
			// with the mIndex values 0 to 3 used in readItems.
			int index = (Integer)v.getTag();
			// The follow and fans rows build no intent, so nothing is started for them.
			if(index == 0 || index == 1)
			{
			}
			else if(index == 2)
			{
				intent = LaunchActivityManager.getLaunchUserCommentedSchoolIntent(mCallerActivity,otheruserinfo.userinfo);
			}
			else if(index == 3)
			{
				 intent = LaunchActivityManager.getLaunchUserFamilyIntent(mCallerActivity,otheruserinfo.userinfo);
			}
			
		}
		
		// An activity starts only when one of the branches above built an intent.
		if(intent != null)
			mCallerActivity.startActivity(intent);
	}
	
	/**
	 * Header row for the shown user. It draws the avatar, nickname, child age, level and city, and
	 * a tap on it starts a CollectHandler; that handler's success callback updates both the user's
	 * isattention flag and the follow icon.
	 */
	private final class UserHeaderItemData extends AbstractListItemData implements OnClickListener,FamilyHandlerListener
	{
		private User mUserInfo;
		private CollectHandler mHandler;
		private ImageView attentionview;
		
		public UserHeaderItemData(User userinfo)
		{
			mUserInfo = userinfo;
			// The handler is seeded with the user's current follow state and id, and it reports
			// back through this object's callbacks.
			mHandler = new CollectHandler(mCallerActivity, mUserInfo.isattention, mUserInfo.userid, 9);
			mHandler.setListener(this);
		}
		@Override
		public View getView(int position, ViewGroup parent) {
			View view = mCallerActivity.getLayoutInflater().inflate(R.layout.user_header_layout, null);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			// A tap anywhere on the header, or on the follow icon, starts the same handler.
			view.setOnClickListener(this);
			ImageView userimgview = (ImageView)view.findViewById(R.id.userheadimg);
			// If the view already shows this URL's bitmap, the placeholder and reload are skipped,
			// so a rebound view is not reset to a placeholder.
			boolean isset = ViewDrawableLoader.isMyViewBitmap(userimgview, mUserInfo.headimgurl);
			if(!isset)
			{
				// The placeholder is chosen by childrensex: 0 gives user_default_boy, 1 gives
				// user_default_gird, and any other value gives the generic user_img_default.
				if(mUserInfo.childrensex == 0)
				{
					userimgview.setImageResource(R.drawable.user_default_boy);
				}
				else if(mUserInfo.childrensex == 1)
				{
					userimgview.setImageResource(R.drawable.user_default_gird);
				}
				else
				{
					userimgview.setImageResource(R.drawable.user_img_default);
				}
				
				// The loader then replaces the placeholder with the image at headimgurl.
				mBitmapLoader.startImageLoader(userimgview, mUserInfo.headimgurl, null, true);
			}
			
			TextView nicknametextview = (TextView)view.findViewById(R.id.nickname);
			TextView childrentextview = (TextView)view.findViewById(R.id.childrenage);
			TextView userleveltextview = (TextView)view.findViewById(R.id.userlevel);
			TextView citynametextView = (TextView)view.findViewById(R.id.cityname);
			attentionview = (ImageView)view.findViewById(R.id.attention);
			// attentionview is refreshed on every bind so that the icon matches isattention.
			setAttentionView();
			attentionview.setOnClickListener(this);
			nicknametextview.setText(mUserInfo.nickname);
			childrentextview.setText(mUserInfo.getChildrenageStr());
			userleveltextview.setText(String.valueOf(mUserInfo.userlevel));
			citynametextView.setText(mUserInfo.cityname);
			
		}

		@Override
		public void onClick(View v) {
			mHandler.startHandle();
		}
		@Override
		public void onStarHandle() {
			
		}

		@Override
		public void onHandleSuccess(boolean isjoin) {
			// The flag is stored on the shared User, so later rebinds and the launched screens see
			// the new state.
			mUserInfo.isattention = isjoin;
			setAttentionView();
		}

		@Override
		public void onHandleFail(boolean isjoin, String errormsg) {
			
		}
		
		/**
		 * The icon change is posted through runOnUiThread, so it works on whatever thread the
		 * handler callback arrives. It uses the attentionview from the latest bind.
		 */
		private void setAttentionView()
		{
			mCallerActivity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					attentionview.setImageResource(mUserInfo.isattention ? R.drawable.join_y:R.drawable.join_n);
				}
			});
		}
		
	}
	
	/**
	 * Section title above the speak rows; its allspeak view sends clicks to the outer factory's
	 * onClick.
	 */
	private final class SpeakTitleItemData extends AbstractListItemData
	{
		@Override
		public View getView(int position, ViewGroup parent) {
			View view = mCallerActivity.getLayoutInflater().inflate(R.layout.speak_title, null);
			updateView(view, position, parent);
			return view;
			
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			View allspeakview = view.findViewById(R.id.allspeak);
			allspeakview.setOnClickListener(UserHomePageFactory.this);
			
		}
		
	}
}
