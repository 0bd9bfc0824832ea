/*
 * Builds the static list for an about page: an inflated header, up to two blocks of title and
 * content pairs read from string-array resources, and a row showing the app version. initData runs
 * in the constructor, so the arrays are loaded before readItems builds the rows. onActivityCreate
 * adds the title bar and sets the list background colour. Each DescBarItemData pairs titles[i]
 * with contents[i] by index, so each contents array must be at least as long as its titles array.
 */
package com.student.ischool.datafactory.settingdatafactory;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.InfoItem;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.dataitem.SchoolInfoItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.framework.view.NormalTitleBarDecorate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AboutDataFactory extends AbstractMemListDataFactory{
	/**
	 * The arrays come in parallel pairs: entry i of a titles array is shown directly above entry i
	 * of the matching contents array.
	 */
	private String[] mAboutTitles;
	private String[] mAboutContents;
	private String[] mReliefTitles;
	private String[] mReliefContents;
	
	public AboutDataFactory(Activity callerActivity, Collection observers) {
		super(callerActivity, observers);
		initData();
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstance) {
		super.onActivityCreate(savedInstance);
		NormalTitleBarDecorate titledecorate = new NormalTitleBarDecorate();
		titledecorate.setup(mCallerActivity);
		ListBrowserActivity listactivity = (ListBrowserActivity) mCallerActivity;
		// The cast requires the caller to be a ListBrowserActivity; any other activity type throws
		// ClassCastException here.
		listactivity.getListView().setBackgroundColor(0xffefedec);
	}

	private void initData() {
		mAboutTitles = mCallerActivity.getResources().getStringArray(R.array.about_titles);
		mAboutContents = mCallerActivity.getResources().getStringArray(R.array.about_contents);
		mReliefTitles = mCallerActivity.getResources().getStringArray(R.array.relieftitles);
		mReliefContents = mCallerActivity.getResources().getStringArray(R.array.reliefcontents);
	}
	
	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		
		// Rows appear in the order they are added: header first, then the about block, then the
		// relief block, then the version row.
		datalist.add(new AboutHeadItemData());
		
		// A block is added only when both of its arrays are non-null, so a block never has titles
		// without contents.
		if (mAboutContents != null && mAboutTitles != null) {
			datalist.add(new DescBarItemData(mAboutTitles, mAboutContents));
		}
		
		if (mReliefTitles != null && mReliefContents != null) {
			datalist.add(new DescBarItemData(mReliefTitles, mReliefContents));
		}
		InfoItem infoitem = new InfoItem();
		// The version row's text is a fixed label followed by whatever
		// MobileAdapter.getMMVersion() returns.
		infoitem.mText = "软件版本：" + MobileAdapter.getMMVersion();
		infoitem.centertextcolor =0xFF000000;
		datalist.add(new SchoolInfoItemData(mCallerActivity,infoitem));
		return datalist;
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}
    
	/**
	 * Header row with no per-row data: getView inflates a fresh layout each time, and updateView
	 * has nothing to rebind.
	 */
	private final class AboutHeadItemData extends AbstractListItemData{

		@Override
		public View getView(int position, ViewGroup parent) {
			// With a null root, the inflater does not apply the layout root's own layout_
			// attributes from a parent.
			return mCallerActivity.getLayoutInflater().inflate(R.layout.about_header_layout, null);
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
		}
		
	}
	
	/**
	 * One list row that stacks every title and content pair of a block vertically inside
	 * R.id.contentbar.
	 */
	private final class DescBarItemData extends AbstractListItemData{

		private String[] mTitles;
		private String[] mContents;
		
		public DescBarItemData(String[] titles,String[] contents) {
			this.mTitles = titles;
			this.mContents = contents;  
		
		}

		@Override
		public View getView(int position, ViewGroup parent) {
			View view = mCallerActivity.getLayoutInflater().inflate(R.layout.about_item_layout, null);
			// getView delegates to updateView, so a new view and a reused view are filled by the
			// same code.
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			LinearLayout contentbar = (LinearLayout)view.findViewById(R.id.contentbar);
			// updateView can run again on a reused view; without clearing it first, each rebind
			// would append another full set of TextViews.
			contentbar.removeAllViews();
			// The loop runs over mTitles.length, so 3 titles with 3 contents give 6 TextViews,
			// alternating title and content; a contents array shorter than its titles array throws
			// ArrayIndexOutOfBoundsException.
			for(int i = 0;i < mTitles.length;i++){
				LinearLayout.LayoutParams lp = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);  
	        
	            // 属性
	            TextView subtitleview = new TextView(mCallerActivity);
	            subtitleview.setTextColor(mCallerActivity.getResources().getColor(R.color.onelevel_text_color));
	            subtitleview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
	            subtitleview.setText(mTitles[i]);
	            // Both views in one pass share lp, and topMargin is set before either is added, so
	            // the title and its content each get the 10dp top margin.
	            lp.topMargin = UItools.dip2px(mCallerActivity, 10f);
	            contentbar.addView(subtitleview, lp);
	            
	            //内容
	            TextView resultview = new TextView(mCallerActivity);
	            resultview.setTextColor(mCallerActivity.getResources().getColor(R.color.secondlevel_text_color));
	            resultview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
	            resultview.setText(mContents[i]);
	            contentbar.addView(resultview, lp);
	          
			}
		}
		
	}

}
