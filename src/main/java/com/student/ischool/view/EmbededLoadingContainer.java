/*
 * A LinearLayout that, when its parent is a ListView, raises its measured height to fill the part
 * of the list's height not taken by the rows before it. With any other parent it measures like a
 * plain LinearLayout.
 */
package com.student.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.student.ischool.framework.util.AspLog;

public class EmbededLoadingContainer extends LinearLayout {

	public EmbededLoadingContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		super.onWindowFocusChanged(hasWindowFocus);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// inside a ListView, stretch to fill the space below the preceding rows
		ViewParent parentview = getParent();
		if (parentview instanceof ListView) {
			ListView listview = (ListView) parentview;
			int size = MeasureSpec.getSize(widthMeasureSpec);
			int height = getMeasuredHeight();
			int parentheight = listview.getMeasuredHeight();
			AspLog.v(
					"view params:",
					"" + listview.getHeight() + ","
							+ listview.getMeasuredHeight() + ","
							+ listview.getTop() + "," + listview.getBottom());
			// Only children that come before this view count: each is measured again at the exact
			// given width with unbounded height, and the heights are summed. If the view is not
			// found, the index is -1 and nothing is summed.
			int index = listview.indexOfChild(this);
			int childheight = 0;
			for (int i = 0; i < index; i++) {
				View childview = listview.getChildAt(i);
				int childheightspec = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
				int childwidthspec = MeasureSpec.makeMeasureSpec(size,
						MeasureSpec.EXACTLY);
				childview.measure(childwidthspec, childheightspec);
				childheight += childview.getMeasuredHeight();
			}
			// The view only grows, never shrinks. With a list of 800 px and rows above totalling
			// 300 px, an own height of 200 px becomes 500 px, while an own height of 600 px stays
			// 600. A list not yet measured (height 0) changes nothing.
			if (parentheight - childheight > height) {
				setMeasuredDimension(size, parentheight - childheight);
			}

		}

	}

}
