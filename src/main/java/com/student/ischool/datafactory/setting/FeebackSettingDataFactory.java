/*
 * Presents two feedback rows, each with a url, filled once by initData from either constructor.
 * readItems adds a leading 10 dp band, then each row followed by a thin gray divider, giving 1 + 2
 * × 2 = 5 items.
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

public class FeebackSettingDataFactory  extends AbstractMemListDataFactory{
	public FeebackSettingDataFactory(Activity caller, Collection listdata) {
		super(caller, listdata); 
		initData() ;
	}
	/**
	 * Fragment-hosted variant that fills the same two rows.
	 */
	public FeebackSettingDataFactory(Fragment fragment, Collection listData){
      super(fragment, listData);
      initData();
	}
	/**
	 * Appends without clearing mListData, so it must run only once per instance.
	 */
	private void initData(){
		//意见反馈
		Setting feeshow = new Setting() ;
		feeshow.text = "意见反馈" ; 
		feeshow.url = "ischool://accountsetting" ;
		mListData.add(feeshow) ; 
		//纠错勘误
		Setting correction = new Setting() ;
		correction.text = "纠错勘误" ; 
		correction.url = "ischool://publishsetting" ; 
		mListData.add(correction) ; 
		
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
