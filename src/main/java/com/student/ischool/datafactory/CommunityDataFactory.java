/*
 * Loads a paged community list from JSON into list rows and keeps each community's join flag in
 * step with broadcasts. readItems(reader) replaces the stored CommunityGroup, which getPageInfo
 * and the receiver both read later. The receiver is registered in onActivityCreate and removed in
 * onActivityDestroy. On an ACTION_FAMILYSTATUS broadcast it sets isjoin on the community whose id
 * matches and asks the ListBrowserActivity to refresh that row.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.student.ischool.data.Community;
import com.student.ischool.data.CommunityGroup;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.dataitem.CommunityItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.loader.NetRequestGlobal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommunityDataFactory extends AbstractJsonListDataFactory {
	/**
	 * Senders must use this action for the receiver to react; onReceive checks it again.
	 */
	public static final String ACTION_FAMILYSTATUS = "ischool.action.familystatus";

	CommunityGroup mCommunityGroup;
	/**
	 * Shared by every CommunityItemData built in readItems.
	 */
	ViewImageLoader mBitmapLoader = new ViewImageLoader(mCallerActivity);

	private FamilyStatusBroadcastReceiver mReceiver;

	public CommunityDataFactory(Activity caller,
			Collection actions) {
		super(caller, actions);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		registerReceiver();
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		unregisterReceiver();
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception {
		// Each parse replaces the previous group, so page info and broadcast lookups see only the
		// latest response.
		mCommunityGroup = new CommunityGroup();
		reader.readObject(mCommunityGroup);
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		// With no items the list comes back empty rather than null.
		if (mCommunityGroup.items != null) {
			for (Community item : mCommunityGroup.items) {
				datas.add(new CommunityItemData(mCallerActivity, item,
						mBitmapLoader));
			}
			return datas;
		}
		return datas;
	}

	@Override
	public List<AbstractListItemData> readItems() {
		// Returns null; this factory builds its items in the reader overload.
		return null;
	}

	@Override
	public PageInfo getPageInfo() {
		return mCommunityGroup != null ? mCommunityGroup.pageInfo : null;
	}

	private void registerReceiver() {
		mReceiver = new FamilyStatusBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FAMILYSTATUS);
		mCallerActivity.registerReceiver(mReceiver, filter);
	}

	private void unregisterReceiver() {
		if (mReceiver != null)
			mCallerActivity.unregisterReceiver(mReceiver);
	}

	private final class FamilyStatusBroadcastReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = null;
			if (intent != null)
				action = intent.getAction();

			// Testing the constant first also covers a null intent, since action stays null then.
			if (ACTION_FAMILYSTATUS.equals(action)) {

				String id = intent.getStringExtra(NetRequestGlobal.EXTRA_SCHOOLID);
				boolean isjoin = intent.getBooleanExtra("isfamily", false);
				// Stays -1 when no community id matches, so no row is refreshed.
				int itemposition = -1;
				if (CommunityDataFactory.this.mCommunityGroup != null
						&& CommunityDataFactory.this.mCommunityGroup.items != null) {
					Community cm;
					for (int i = 0; i < CommunityDataFactory.this.mCommunityGroup.items.length; i++) {
						cm = CommunityDataFactory.this.mCommunityGroup.items[i];
						// Stops at the first match; e.g. a match at index 2 sets that item's
						// isjoin and refreshes row 2.
						if (cm.id.equals(id)) {
							itemposition = i;
							cm.isjoin = isjoin;
							break;
						}
					}
				}
				// Casts the caller to ListBrowserActivity; the position is the index into the
				// current group's items.
				if (itemposition != -1) {
					((ListBrowserActivity) mCallerActivity)
							.notifyDataChanged(itemposition);
				}

			}

		}

	}
}
