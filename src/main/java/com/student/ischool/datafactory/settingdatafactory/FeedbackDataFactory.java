/*
 * Runs a feedback page: the list shows a centred tip row above an EditTextItemData, and the title
 * bar's second right button acts as the submit button. The factory listens to both: each text
 * change enables or disables the button and swaps its icon, and a click sends the current text
 * through a FeedbackHandler that is created on first use. onActivityCreate stores the button that
 * onTextchange updates, and readItems stores the edit row that onClick reads, so both must run
 * before user input arrives.
 */
package com.student.ischool.datafactory.settingdatafactory;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.dataitem.EditTextItemData;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.request.FeedbackHandler;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.statistics.BaiduStatisticsWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FeedbackDataFactory extends AbstractMemListDataFactory implements EditTextItemData.EditTextContentListener, View.OnClickListener{

	/**
	 * Kept from readItems so that onClick can read the typed text.
	 */
	private EditTextItemData mErrorInfoItemData;
	/**
	 * Created on the first submit and reused for later ones.
	 */
	private FeedbackHandler mHandler;
	/**
	 * Stays null unless onActivityCreate finds a title bar.
	 */
	private ImageButton mSubmitBtn;
	
	public FeedbackDataFactory(Activity callerActivity, Collection observers) {
		super(callerActivity, observers);
		
	}

	@Override
	public void onActivityCreate(Bundle savedInstance) {
		super.onActivityCreate(savedInstance);
		// The title bar belongs to the root activity returned by AspireUtils.getRootActivity, not
		// necessarily to mCallerActivity itself.
		BaseFrameActivity rootactivity = (BaseFrameActivity) AspireUtils.getRootActivity(mCallerActivity);
		TitleActionBar  titlebar = (TitleActionBar) rootactivity.getTitleBar();
		if (titlebar != null) {
			titlebar.getTextView().setVisibility(View.GONE);
            mSubmitBtn = titlebar.getRightBtn2();
            // Submit starts disabled, with the disabled icon, until the first text change turns it
            // on.
            mSubmitBtn.setImageResource(R.drawable.sure_icon_unenable);
            mSubmitBtn.setEnabled(false);
            mSubmitBtn.setOnClickListener(this);
		}
	}
	
	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		EditTextItemData.EditTextInfo edittextinfo = new EditTextItemData.EditTextInfo();
		edittextinfo.mHintText = mCallerActivity.getResources().getString(R.string.input_content_hint);
		// Registering this factory as listener sends every edit in the field to onTextchange.
		edittextinfo.mListener = this;
		datalist.add(new FeedbackHintItemData());
		// The assignment inside add keeps a reference to the edit row for onClick.
		datalist.add(mErrorInfoItemData = new EditTextItemData(mCallerActivity, edittextinfo));
		return datalist;
	}

	@Override
	public PageInfo getPageInfo() {

		return null;
	}
	
	@Override
	public void onTextchange(String text) {
		AspLog.v(TAG, "onTextchange=" + text);
		try {
			// Only a non-null empty string disables submit: "" disables it, "a" enables it, and
			// null falls to the else branch and enables it.
			if (text != null && text.length() == 0) {
				mSubmitBtn.setEnabled(false);
				mSubmitBtn.setImageResource(R.drawable.sure_icon_unenable);
			} else {
				mSubmitBtn.setEnabled(true);
				mSubmitBtn.setImageResource(R.drawable.sure_icon_enable);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private final class FeedbackHintItemData extends AbstractListItemData{

		@Override
		public View getView(int position, ViewGroup parent) {
			TextView textview = new TextView(mCallerActivity);
			updateView(textview, position, parent);
			return textview;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			TextView textview = (TextView) view;
			// dip2px converts the 15dp top and 20dp bottom padding to pixels for this device.
			textview.setPadding(0, UItools.dip2px(mCallerActivity, 15),
					0, UItools.dip2px(mCallerActivity, 20));
			textview.setGravity(Gravity.CENTER);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			textview.setTextColor(0xff7b8d9f);
			textview.setText(R.string.give_suggestion_tip);
		}
		
	}

	@Override
	public void onClick(View view) {
		// The statistics event is recorded on every click, before the request is started.
		BaiduStatisticsWrapper.onEvent(mCallerActivity, NetRequestGlobal.GIVE_SUGGESTION_REQUESTID);
		if (mHandler == null) {
			mHandler = new FeedbackHandler(mCallerActivity);
		}
		// The text is read at click time, so each click sends whatever the field holds at that
		// moment.
		mHandler.setContent(mErrorInfoItemData.getErrorDisc());
		mHandler.startHandle();
	}

}
