/*
 * Builds indicators for scrolling tab strips from dividerslide_tab_layout. Each tab gets its name,
 * or its string resource when the name is empty, and the last tab has its divider hidden.
 */
package com.student.ischool.datafactory;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.SlideTabCreateFactory;
import com.student.ischool.framework.datafactory.TabCreateSpec;

/**
 * 支持滑动的
 * 
 * 
 */
public abstract class DividerSlideTabCreateFactory extends
		SlideTabCreateFactory {

	protected DividerSlideTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
	}

	@Override
	public View createIndicatorView(TabCreateSpec tab, int aTabPos) {
		View indicatorView = mCallerActivity.getLayoutInflater().inflate(
				R.layout.dividerslide_tab_layout, null);
		TextView textView = (TextView) indicatorView
				.findViewById(R.id.toptab_text);
		
		// A failed resource lookup is logged and the label is left as inflated.
		try {
			if (TextUtils.isEmpty(tab.mTabName)) {
				textView.setText(tab.mTabNameRes);
			} else {
				textView.setText(tab.mTabName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 最后一个
		if (createTabCreateSpec().size() - 1 == aTabPos) {
			indicatorView.findViewById(R.id.divider).setVisibility(View.GONE);
		}
		return indicatorView;
	}

	/**
	 * Tab changes reach this factory as pages through onPageSelected.
	 */
	@Override
	public void onTabChanged(String tabId) {
	}
}
