/*
 * Shows an array of AdvData as one list row inside a BigAdvPageView. getView creates the view with
 * full-width, content-height list parameters and calls updateView, which sets the aspect ratio,
 * the data, the padding and a white background. mPaddings is a public field that the caller sets
 * after construction; it takes effect only if it is set before updateView runs.
 */
package com.student.ischool.dataitem;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.model.AdvData;
import com.student.ischool.view.BigAdvPageView;

public class AdvItemData extends AbstractListItemData {

    private Fragment mCallerFragment;

    private AdvData[] mAdvs;
    public int[] mPaddings;

    public AdvItemData(Fragment caller, AdvData[] advs) {
        mCallerFragment = caller;
        mAdvs = advs;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        BigAdvPageView view = new BigAdvPageView(mCallerFragment.getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View contentview, int position, ViewGroup parent) {

        BigAdvPageView advView = (BigAdvPageView) contentview;

        // The ratio comes from the first ad only. A null or empty array, or a first rate of 0 or
        // less, falls back to 0.32.
        if (mAdvs == null
                || mAdvs.length <= 0
                || mAdvs[0].rate <= 0)  {
            advView.setWidthHeightRatio(0.32f);
        } else {
            advView.setWidthHeightRatio(mAdvs[0].rate);
        }

        advView.setAdvDataList(mAdvs);

        // Padding is applied only for a four-entry array ordered top, right, bottom, left.
        // Otherwise it is reset to 0, so a reused view drops any earlier padding.
        if (mPaddings != null && mPaddings.length == 4) {
            advView.setPadding(mPaddings[3], mPaddings[0], mPaddings[1], mPaddings[2]);
        } else {
            advView.setPadding(0, 0, 0, 0);
        }

        advView.setBackgroundColor(Color.WHITE);
    }

}
