/*
 * Builds a white, read-only list of four push-topic rows, each with a label and a logo name but no
 * listener or checked state. The constructor fills mListData, onActivityCreate colours the list,
 * and readItems wraps each row in a SettingItemData with dividers between rows.
 */
package com.student.ischool.datafactory.setting;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.student.ischool.dataitem.DividerLineItemData;
import com.student.ischool.dataitem.SettingItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.model.Setting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * <h2>功能描述：系统消息设置项目数据构造类</h2>
 */
public class PublishRecordSettingDataFactory extends AbstractMemListDataFactory {
	
	/**
	 * 
	 * <h2>功能描述：构造函数，将父对象传递到该类，以便处理父对象的UI及请求数据.</h2>
	 * @param callerobject 调用该类的对象，必须有读取intent,注册广播，刷新界面，获取数据等相关方法。
	 */
	public PublishRecordSettingDataFactory(Activity callerobject, Collection initdata) {
		super(callerobject,initdata);
		initData();
	}

	
	/**
	 * 
	 * <h2>功能描述：设置项目数据初始化</h2>
	 */
	private void initData() {
		// Rows are added in display order, and readItems walks mListData in that same order.
		Setting sd = new Setting();
		sd.text = "推荐攻略";
		sd.logo = "setting_push_recommend";
		mListData.add(sd);

		Setting sd2 = new Setting();
		sd2.text = "学校动态";
		sd2.logo = "setting_push_news";
		mListData.add(sd2);
		
		Setting sd3 = new Setting();
		sd3.text = "邀请推送";
		sd3.logo = "setting_push_invit";
		mListData.add(sd3);
		
		Setting sd4 = new Setting();
		sd4.text = "回复推送";
		sd4.logo = "setting_push_reply";
		mListData.add(sd4);
	}
	

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		// The caller must be a ListBrowserActivity, or the cast that follows fails.
		super.onActivityCreate(savedInstanceState);
		((ListBrowserActivity) mCallerActivity).getListView()
				.setBackgroundColor(Color.WHITE);
	}

	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();

		int sidepadding = UItools.dip2px(mCallerActivity, 16F);

		// One divider built from UItools.dip2px of 10 heads the list. Each row is then followed by
		// a divider that has sidepadding in two of its four padding slots, so four rows yield nine
		// items.
		items.add(new DividerLineItemData(mCallerActivity, UItools.dip2px(
				mCallerActivity, 10F), 0xFFf9f9f9));
		for (Object o : mListData) {
			items.add(new SettingItemData(mCallerActivity, (Setting) o));
			items.add(new DividerLineItemData(mCallerActivity, new int[] { 0,
					sidepadding, 0, sidepadding }, 0, 0xFFebebeb));
		}

		return items;
	}


}
