/*
 * Builds a white list screen of four region rows with their phone codes, and returns the chosen
 * code to the activity that started it. The constructor fills mListData once, and readItems turns
 * it into row and divider items. This factory is the click listener of every row: onClick maps the
 * clicked view's tag back to a code, puts it in the result Intent under "phonecode" and closes the
 * activity.
 */
package com.student.ischool.datafactory.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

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
 * <h2>功能描述：电话区号设置项目数据构造类</h2>
 */
public class PhoneCodeSettingDataFactory extends AbstractMemListDataFactory implements View.OnClickListener{
	/**
	 * 
	 * <h2>功能描述：构造函数，将父对象传递到该类，以便处理父对象的UI及请求数据.</h2>
	 * @param callerobject 调用该类的对象，必须有读取intent,注册广播，刷新界面，获取数据等相关方法。
	 */
	public PhoneCodeSettingDataFactory(Activity callerobject, Collection initdata) {
		super(callerobject, initdata);
		initData();
	}


	/**
	 * 
	 * <h2>功能描述：设置项目数据初始化</h2>
	 */
	private void initData() {
		// Each row shows its label as text and its code as righttext, and names this factory as
		// its click listener so that onClick receives the clicked view.
		Setting sd = new Setting();
		sd.text = "中国";
		sd.righttext="+86";
		sd.onClickListener=this;
		sd.ischecked = true;
		mListData.add(sd);
		
		Setting sd2 = new Setting();
		sd2.text = "中国香港";
		sd2.righttext="+852";
		sd2.onClickListener=this;
		sd2.ischecked = true;
		mListData.add(sd2);
		
		Setting sd3 = new Setting();
		sd3.text = "中国澳门";
		sd3.righttext="+853";
		sd3.onClickListener=this;
		sd3.ischecked = true;
		mListData.add(sd3);
		
		Setting sd4 = new Setting();
		sd4.text = "中国台湾";
		sd4.righttext="+886";
		sd4.onClickListener=this;
		sd4.ischecked = true;
		mListData.add(sd4);
		
	}
	

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		// After the superclass setup, the caller is cast to ListBrowserActivity to paint its list
		// white, so the caller must be one or the cast fails.
		super.onActivityCreate(savedInstanceState);
		((ListBrowserActivity) mCallerActivity).getListView()
				.setBackgroundColor(Color.WHITE);
	}

	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();

		int sidepadding = UItools.dip2px(mCallerActivity, 16F);

		// The list is one top divider, then each row followed by a side-padded divider, so four
		// rows give 1 + 4 × 2 = 9 items.
		items.add(new DividerLineItemData(mCallerActivity, UItools.dip2px(
				mCallerActivity, 10F), 0xFFf9f9f9));
		for (Object o : mListData) {
			items.add(new SettingItemData(mCallerActivity, (Setting) o));
			items.add(new DividerLineItemData(mCallerActivity, new int[] { 0,
					sidepadding, 0, sidepadding }, 0, 0xFFebebeb));
		}

		return items;
	}


	@Override
	public void onClick(View view) {
		// Stays empty when the tag matches no label, including a null tag, so the result is still
		// RESULT_OK but with an empty phonecode.
		String phonecode="";
		String tag=(String) view.getTag();
		if("中国".equals(tag)){
			phonecode="+86";
		}else if("中国香港".equals(tag)){
			phonecode="+852";
		}else if("中国澳门".equals(tag)){
			phonecode="+853";
		}else if("中国台湾".equals(tag)){
			phonecode="+886";
		}
		
		Intent intent=new Intent();
		intent.putExtra("phonecode",phonecode);
		// The result is set before finish() so that the activity that started this one for a
		// result receives the Intent.
		mCallerActivity.setResult(mCallerActivity.RESULT_OK,intent);
		mCallerActivity.finish();
	}

}
