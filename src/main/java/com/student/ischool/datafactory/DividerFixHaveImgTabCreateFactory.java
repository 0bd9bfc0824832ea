/*
 * Builds tab indicators for fixed tab strips whose tabs carry images. Each indicator is inflated
 * from dividerfix_haveimg_tab_layout and labelled, and its divider is hidden when it is the last
 * tab. Subclasses supply the tabs through createTabCreateSpec.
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
 * 顶部固定样式的，每个Tab带图片
 * 
 * 
 */
public abstract class DividerFixHaveImgTabCreateFactory extends
		SecondaryTabCreateFactory {

	protected DividerFixHaveImgTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
	}

	@Override
	public View createIndicatorView(TabCreateSpec tab, int tabpos) {
		View indicatorView = mCallerActivity.getLayoutInflater().inflate(
				R.layout.dividerfix_haveimg_tab_layout, null);
		TextView textView = (TextView) indicatorView
				.findViewById(R.id.toptab_text);
		
		// Uses the string resource id when the tab has no name; a failed lookup is only logged and
		// leaves the label as inflated.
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
		if (createTabCreateSpec().size() - 1 == tabpos) {
			indicatorView.findViewById(R.id.divider).setVisibility(View.GONE);
		}
		return indicatorView;
	}
}
