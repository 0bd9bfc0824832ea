/*
 * Tag cell for one interest. It shows the interest's Value, styles itself by the selected flag and
 * hides the corner mark.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.model.KeyValue;

public class InterestTagItemData extends TagItemData {
    public InterestTagItemData(Activity caller, KeyValue interest) {
        super(caller, interest);
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // Selected tags get the filled background and white text. Others get the plain background
        // and dark grey 0xff333333 text.
        view.setBackgroundResource(mInterest.selected ? R.drawable.interest_tag_item_selected : R.drawable.interest_tag_item);
        view.findViewById(R.id.corner).setVisibility(View.GONE);

        TextView tagText = (TextView)view.findViewById(R.id.tagtext);
        tagText.setTextColor(mInterest.selected ? Color.WHITE : 0xff333333);
        tagText.setText(mInterest.Value);

        // The KeyValue rides on the view's tag, so the listener it shares can read which interest
        // was tapped.
        view.setTag(mInterest);
        view.setOnClickListener(mInterest.listener);
    }
}
