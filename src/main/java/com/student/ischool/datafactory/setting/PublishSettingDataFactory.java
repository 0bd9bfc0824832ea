/*
 * Builds a white list of four push-topic switches whose state is kept in shared preferences and
 * mirrored as XG push tags. initData reads each switch's stored value through isTopicOn, and
 * readItems wraps each row in a SettingSwitchItemData. Toggling a switch calls onCheckedChanged,
 * which passes the row's label to setTopic. setTopic writes the preference, updates the matching
 * row in mListData, then sets or deletes the tag whose name equals the label.
 */
package com.student.ischool.datafactory.setting;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.student.ischool.dataitem.DividerLineItemData;
import com.student.ischool.dataitem.SettingSwitchItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.model.Setting;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * <h2>功能描述：系统消息设置项目数据构造类</h2>
 */
public class PublishSettingDataFactory extends AbstractMemListDataFactory implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Preferences file shared by isTopicOn and setTopic; both open it with the mode from
	 * IschoolUtil.
	 */
	private static final String PREF_NAME = "com.ischool.perf";
	/** The key of a topic's switch is this prefix and the topic's text. */
	private static final String KEY_PUSH_TOPIC = "push_topic_";
	
	/**
	 * 
	 * <h2>功能描述：构造函数，将父对象传递到该类，以便处理父对象的UI及请求数据.</h2>
	 * @param callerobject 调用该类的对象，必须有读取intent,注册广播，刷新界面，获取数据等相关方法。
	 */
	public PublishSettingDataFactory(Activity callerobject, Collection initdata) {
		super(callerobject,initdata);
		initData();
	}
	
	
	/**
	 * 
	 * <h2>功能描述：设置项目数据初始化</h2>
	 */
	private void initData() {
		Setting sd = new Setting();
		sd.text = "推荐攻略";
		sd.logo = "setting_push_recommend";
		// This factory listens to every switch, so onCheckedChanged has to tell rows apart by the
		// button's tag.
		sd.onCheckedChangeListener=this;
		// Each switch shows what the user last chose; it is on until first turned off.
		sd.ischecked = isTopicOn(sd.text);
		mListData.add(sd);

		Setting sd2 = new Setting();
		sd2.text = "学校动态";
		sd2.logo = "setting_push_news";
		sd2.onCheckedChangeListener=this;
		sd2.ischecked = isTopicOn(sd2.text);
		mListData.add(sd2);
		
		Setting sd3 = new Setting();
		sd3.text = "邀请推送";
		sd3.logo = "setting_push_invit";
		sd3.onCheckedChangeListener=this;
		sd3.ischecked = isTopicOn(sd3.text);
		mListData.add(sd3);
		
		Setting sd4 = new Setting();
		sd4.text = "回复推送";
		sd4.logo = "setting_push_reply";
		sd4.onCheckedChangeListener=this;
		sd4.ischecked = isTopicOn(sd4.text);
		mListData.add(sd4);
	}
	

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		// The caller must be a ListBrowserActivity for the cast that follows.
		super.onActivityCreate(savedInstanceState);
		((ListBrowserActivity) mCallerActivity).getListView()
				.setBackgroundColor(Color.WHITE);
	}

	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();

		int sidepadding = UItools.dip2px(mCallerActivity, 16F);

		// One top divider, then a switch row and a side-padded divider for each setting, which
		// gives nine items for the four rows.
		items.add(new DividerLineItemData(mCallerActivity, UItools.dip2px(
				mCallerActivity, 10F), 0xFFf9f9f9));
		for (Object o : mListData) {
			items.add(new SettingSwitchItemData(mCallerActivity, (Setting) o));
			items.add(new DividerLineItemData(mCallerActivity, new int[] { 0,
					sidepadding, 0, sidepadding }, 0, 0xFFebebeb));
		}

		return items;
	}


	@Override
	public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
		// Expects the tag to equal a row label; a null or unknown tag matches no branch, so
		// nothing is saved or sent.
		String name=(String) compoundbutton.getTag();
		if("推荐攻略".equals(name)){
			setTopic("推荐攻略", flag);
		}else if("学校动态".equals(name)){
			setTopic("学校动态", flag);
		}else if("回复推送".equals(name)){
			setTopic("回复推送", flag);
		}else if("邀请推送".equals(name)){
			setTopic("邀请推送", flag);
		}
		
	}

	private boolean isTopicOn(String topic) {
		// For example, the label 学校动态 is read under the key push_topic_学校动态.
		return mCallerActivity.getSharedPreferences(PREF_NAME, IschoolUtil.getMODE_MULTI_PROCESS())
				.getBoolean(KEY_PUSH_TOPIC + topic, true);
	}

	/**
	 * Keeps the switch in the app's preferences, and sets (on) or deletes (off) the XG tag of the
	 * topic; the result reaches receiver/MessageReceiver.
	 */
	private void setTopic(String topic, boolean on) {
		// commit() writes the value before the tag is changed, so the stored switch is already in
		// place when XGPushManager is called.
		mCallerActivity.getSharedPreferences(PREF_NAME, IschoolUtil.getMODE_MULTI_PROCESS()).edit()
				.putBoolean(KEY_PUSH_TOPIC + topic, on).commit();
		// Updating the matching row keeps mListData in step with the switch, so items rebuilt by
		// readItems show the new state.
		for (Object o : mListData) {
			if (topic.equals(((Setting) o).text)) {
				((Setting) o).ischecked = on;
			}
		}
		if (on) {
			XGPushManager.setTag(mCallerActivity, topic);
		} else {
			XGPushManager.deleteTag(mCallerActivity, topic);
		}
	}

}
