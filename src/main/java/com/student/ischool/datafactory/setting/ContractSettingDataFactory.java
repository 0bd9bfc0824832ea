/*
 * Presents three agreement rows (privacy, terms, disclaimer), each carrying a web url. Both
 * constructors call initData, so mListData is filled once at construction. readItems only reads
 * that list: it adds a leading 10 dp band, then each row followed by a thin gray divider, giving 1
 * + 3 × 2 = 7 items.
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

public class ContractSettingDataFactory extends AbstractMemListDataFactory {
	public ContractSettingDataFactory(Activity caller, Collection listdata) {
		super(caller, listdata); 
		initData() ;
	}
	/**
	 * Fragment-hosted variant that fills the same three rows.
	 */
	public ContractSettingDataFactory(Fragment fragment, Collection listData){
      super(fragment, listData);
      initData();
	} 
	/**
	 * Appends without clearing, so it must run exactly once per instance or the rows repeat.
	 */
	private void initData(){ 
		//隐私协议
		Setting yinsi = new Setting() ;
		yinsi.text = "隐私协议" ; 
		yinsi.url = "https://user.appvendor.example/Agreement/Privacy" ; 
		mListData.add(yinsi) ; 
		//服务条款
		Setting terms = new Setting() ;
		terms.text = "服务条款" ; 
		terms.url = "https://user.appvendor.example/Agreement/TermsOfService" ;
		mListData.add(terms) ; 
		
		//免责声明
		Setting mianze = new Setting() ;
		mianze.text = "免责声明" ; 
		mianze.url = "https://user.appvendor.example/Agreement/Disclaimer" ; 
	
		mListData.add(mianze) ; 
		
	}
	/**
	 * mListData is not modified here, so repeated calls return the same seven items.
	 */
	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> list = new ArrayList<AbstractListItemData>() ;
		int V =  UItools.dip2px(mCallerActivity, 16);
		list.add(new DividerLineItemData(mCallerActivity, UItools.dip2px(mCallerActivity, 10), 0xFFF9F9F9)) ;
		 
		List<AbstractListItemData> actions = new ArrayList<AbstractListItemData>() ;
		for(Object object : mListData){
			Setting setting = (Setting) object; 
			actions.add(new SettingItemData(mCallerActivity, setting)) ;
			AbstractListItemData secondItem  ; 
			//分割线
			secondItem = new DividerLineItemData(mCallerActivity,new int[]{0,V,0,V}, 0, 0xFFEBEBEB) ;
			actions.add(secondItem) ;
		}
		list.addAll(actions) ; 
		return list;
	}
}
