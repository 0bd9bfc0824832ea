/*
 * Builds the list behind an about screen. Each constructor fills the shared mListData with two
 * Setting entries. readItems turns them into rows: one AboutHeadItemData header, then a divider
 * before every entry, and one closing divider. The second entry's click asks VersionManager to
 * check for a new version, passing the logged-in user's token.
 */
package com.student.ischool.datafactory.setting;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.student.ischool.dataitem.AboutHeadItemData;
import com.student.ischool.dataitem.DividerLineItemData;
import com.student.ischool.dataitem.SettingItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.Setting;
import com.student.ischool.version.VersionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AboutWeDataFactory extends AbstractMemListDataFactory {

	@SuppressWarnings("rawtypes")
	public AboutWeDataFactory(Activity caller, Collection mListData) {
		super(caller, mListData);
		initData();
	}

	@SuppressWarnings("rawtypes")
	public AboutWeDataFactory(Fragment caller, Collection listData) {
		super(caller, listData);
		initData();
	}
	
	private void initData(){
		// Clearing first means initData always leaves exactly its two entries, even if the caller
		// passed a collection that already held data.
		mListData.clear();
		// This first entry gets only a label; no url or click listener is set on it here.
		Setting newgift = new Setting();
		newgift.text = "功能介绍";
		mListData.add(newgift);
		
		Setting check_update = new Setting();
		check_update.text = "检查更新";
		check_update.url = "https://user.kidapp.example/History";
		check_update.onClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				VersionManager.getInstance(mCallerActivity).checkNewVersion(
						LoginHelper.getInstance(mCallerActivity).getTokenInfo(), false);
			}
			
		};
		mListData.add(check_update);
		
	}
	

	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> ret = new ArrayList<AbstractListItemData>();
		AboutHeadItemData aboutheaditem = new AboutHeadItemData(mCallerActivity);
		ret.add(aboutheaditem);
		
		// 16dp is converted to pixels once and used for the second and fourth values of every
		// divider's margin array.
		int margin =  (int)UItools.dip2px(mCallerActivity, 16);
		// With the two entries from initData this yields six items: the header, two
		// divider-and-row pairs, and the trailing divider.
		for(Object item : mListData){
			DividerLineItemData subplaindata = new DividerLineItemData(mCallerActivity, 
					new int[]{0, margin, 0, margin}, 0, -1315861);
			ret.add(subplaindata);
			
			// The cast assumes every element is a Setting; any other type in mListData throws
			// ClassCastException here.
			SettingItemData settingitem = new SettingItemData(mCallerActivity, (Setting) item);
			ret.add(settingitem);
		}
		
		DividerLineItemData subplaindata = new DividerLineItemData(mCallerActivity, 
				new int[]{0, margin, 0, margin}, 0, -1315861);
		ret.add(subplaindata);
		return ret;
	}

}
