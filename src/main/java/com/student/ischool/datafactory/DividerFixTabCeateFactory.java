/*
 * Builds indicators for fixed tab strips from driver_tab_layout. Each tab is labelled with its
 * name, or with its string resource when the name is empty, and the last tab's divider is hidden.
 */
package com.student.ischool.datafactory;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.SecondaryTabCreateFactory;
import com.student.ischool.framework.datafactory.TabCreateSpec;

/**
 * 顶部固定样式的
 * 
 * 
 */
public abstract class DividerFixTabCeateFactory extends SecondaryTabCreateFactory {

	protected DividerFixTabCeateFactory(TabBrowserActivity activity) {
		super(activity);
	}

	@Override
	public View createIndicatorView(TabCreateSpec tab, int tabpos) {
		View indicatorView = mCallerActivity.getLayoutInflater().inflate(
				R.layout.driver_tab_layout, null);
		TextView textView = (TextView) indicatorView
				.findViewById(R.id.toptab_text);
		// Unlike the image variant, this lookup is not wrapped, so a bad resource id propagates
		// out of setText.
		if (TextUtils.isEmpty(tab.mTabName)) {
			textView.setText(tab.mTabNameRes);
		} else {
			textView.setText(tab.mTabName);
		}
		// 最后一个
		if (createTabCreateSpec().size() - 1 == tabpos) {
			indicatorView.findViewById(R.id.divider).setVisibility(View.GONE);
		}
		return indicatorView;
	}
}
