/*
 * List row that shows one school year as text such as 2014学年 and passes taps to the supplied
 * listener. The year is stored as the row's tag so the listener can read which year was tapped.
 */
package com.student.ischool.scorefollow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;

/**
 * 学年列表项的UI数据类
 */
public class SchoolYearItemData extends AbstractListItemData {
    int schoolyear;
    private Activity mCallerActivity;
    private View.OnClickListener mClickListener;
    public SchoolYearItemData(Activity activity, int data,  View.OnClickListener listener) {
        this.schoolyear=data;
        mCallerActivity = activity;
        mClickListener = listener;
    }

    @Override
    public View getView(int arg0, ViewGroup parent) {
        View view = mCallerActivity.getLayoutInflater().inflate(R.layout.schoolyear_item_layout, null);
        updateView(view, arg0, parent);
        return view;
    }

    @Override
    public void updateView(View convertView, int picindex, ViewGroup parent) {

    	// The inflated layout root must itself be a TextView, since the whole row view is cast to
    	// one.
    	TextView schoolyeartextview = (TextView) convertView;
    	schoolyeartextview.setText(schoolyear+"学年");
        convertView.setTag(schoolyear);
        convertView.setOnClickListener(mClickListener);
    }

}
