/*
 * Presents three cooperation rows, each with a url and a logo name, filled once by initData from
 * either constructor. readItems adds a leading 10 dp band and then each row followed by a thin
 * gray divider inset by 16 dp, giving 1 + 3 × 2 = 7 items. The last two rows carry the same url.
 */
package com.student.ischool.datafactory.setting;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.student.ischool.dataitem.DividerLineItemData;
import com.student.ischool.dataitem.SettingItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.model.Setting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CooperateSettingDataFactory extends AbstractMemListDataFactory {
	
	public CooperateSettingDataFactory(Activity caller, Collection listdata) {
		super(caller, listdata); 
		initData() ;
	}
	/**
	 * Fragment-hosted variant that fills the same rows.
	 */
	public CooperateSettingDataFactory(Fragment fragment, Collection listData){
      super(fragment, listData);
      initData();
	}
	/**
	 * Appends without clearing mListData, so it relies on being called only from a constructor.
	 */
	private void initData(){
		//学校进驻
		Setting accountSetting = new Setting() ;
		accountSetting.text = "学校进驻" ; 
		accountSetting.url = "ischool://accountsetting" ;
		accountSetting.logo = "setting_invit" ; 
		mListData.add(accountSetting) ; 
		//公益合作
		Setting underProgress = new Setting() ;
		underProgress.text = "公益合作" ; 
		underProgress.url = "ischool://publishsetting" ; 
		underProgress.logo = "setting_cop" ;
		mListData.add(underProgress) ; 
		//我要当推广员
		Setting  oneForAll = new Setting() ;
		oneForAll.text = "我要当推广员" ;
		oneForAll.url = "ischool://publishsetting" ;
		oneForAll.logo = "setting_promoter" ;
		mListData.add(oneForAll) ;
	}
	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> list = new ArrayList<AbstractListItemData>() ;
		int V =  UItools.dip2px(mCallerActivity, 16);
		list.add(new DividerLineItemData(mCallerActivity, UItools.dip2px(mCallerActivity, 10), 0xFFF9F9F9)) ;
		
		List<AbstractListItemData> actions = new ArrayList<AbstractListItemData>() ;
		for(Object object : mListData){
			Setting setting = (Setting) object; 
			actions.add(new SettingItemData(mCallerActivity, setting)) ;
			AbstractListItemData secondItem ; 
			//分割线
			secondItem = new DividerLineItemData(mCallerActivity,new int[]{0,V,0,V}, 0, 0xFFEBEBEB) ;
			
			actions.add(secondItem) ;  
		}
		list.addAll(actions) ; 
		return list;
	}
	
}
