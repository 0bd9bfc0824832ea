/*
 * Binds one community to a row showing its logo, title, user, comment and reply counts, content
 * and a joined marker, and opens its detail screen on tap. The constructor reads the "type" query
 * parameter from the hosting activity's content URL once. onClick passes that type with the
 * community id to the detail intent and attaches the whole Community object as intent data.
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
import com.student.ischool.data.Community;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.IntentExtraDataHelper;

public class CommunityItemData extends AbstractListItemData implements OnClickListener{

	private Activity mContext;
	
	private ViewImageLoader mBitmapLoader;
	
	protected Community mCommunity;
	
	/**
	 * Null when the content URL has no "type" parameter, and handed on unchanged to the detail
	 * intent.
	 */
	private String mType;
	
	public CommunityItemData(Activity context, Community community, ViewImageLoader imageloader){
		mContext = context;
		mCommunity = community;
		mBitmapLoader = imageloader;
		String url = MMIntent.getContentUrl(context.getIntent());
		Uri uri = Uri.parse(url);
		mType = uri.getQueryParameter("type");
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.bbsitem_layout,null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		ImageView imageview = (ImageView)view.findViewById(R.id.noterimg);
		showLog(imageview, mCommunity.logourl);
		
		TextView titleview = (TextView)view.findViewById(R.id.notetitle);
		titleview.setText(mCommunity.title);
		
		TextView usercountview = (TextView)view.findViewById(R.id.usercount);
		// Counts are turned into strings before setText, because an int argument would be taken as
		// a string resource id.
		usercountview.setText(new StringBuilder(String.valueOf(mCommunity.usercount)).toString());
		
		TextView commentcountview = (TextView)view.findViewById(R.id.commentcount);
		commentcountview.setText(new StringBuilder(String.valueOf(mCommunity.commentcount)).toString());
		
		TextView replycountview = (TextView)view.findViewById(R.id.replycount);
		replycountview.setText(new StringBuilder(String.valueOf(mCommunity.replycount)).toString());
		
		TextView notecontentview = (TextView)view.findViewById(R.id.notecontent);
		notecontentview.setText(mCommunity.content);
		
		ImageView isjoinview = (ImageView)view.findViewById(R.id.joinbtn);
		// Only joined communities show the marker. Other rows hide it, so a rebound row does not
		// keep a marker from earlier data.
		if(mCommunity.isjoin){
			isjoinview.setImageResource(R.drawable.join_point);
			isjoinview.setVisibility(View.VISIBLE);
		}else{
			isjoinview.setVisibility(View.GONE);
		}
		
		view.setOnClickListener(this);
	}
	
	/**
	 * A non-URL string shows community_default. For a URL, the default is set and a load started
	 * only when isMyViewBitmap returns false. The background is cleared in both branches.
	 */
	protected void showLog(ImageView log,String logourl){
		if(log!=null){
			if(AspireUtils.isUrlString(logourl)){
				if(!ViewImageLoader.isMyViewBitmap(log, logourl)){
					log.setImageResource(R.drawable.community_default);
					log.setBackgroundResource(0);
					mBitmapLoader.startImageLoader(log, logourl, null,true);
				}
			}else{
				log.setImageResource(R.drawable.community_default);
				log.setBackgroundResource(0);
			}
		}
	}

	/**
	 * Any click on the row opens the detail screen, because the clicked view is not checked.
	 */
	@Override
	public void onClick(View arg0) {
		Intent intent = LaunchActivityManager.getLaunchCommunityDetailIntent(mContext, mCommunity.id, mType);
		IntentExtraDataHelper.putObject(intent, mCommunity);
		mContext.startActivity(intent);
	}

}
