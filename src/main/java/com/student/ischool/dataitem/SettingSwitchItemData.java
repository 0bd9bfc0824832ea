/*
 * Settings row with a toggle button in place of the arrow; the toggle takes taps, not the row.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.student.ischool.R;
import com.student.ischool.model.Setting;

public class SettingSwitchItemData extends SettingItemData {

    public SettingSwitchItemData(Activity callerActivity, Setting mSetting) {
        super(callerActivity, mSetting);
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        super.updateView(convertView, position, parent);

        View more = convertView.findViewById(R.id.more);
        more.setVisibility(View.GONE);

        View contentbar = convertView.findViewById(R.id.contentbar);
        ToggleButton toggleButton = convertView.findViewById(R.id.switchbtn);
        toggleButton.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentbar.getLayoutParams();
        // Stops the content bar at the toggle's right edge.
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.switchbtn);
        contentbar.setLayoutParams(params);

        // The old listener is removed before setChecked. Otherwise setChecked would fire it for a
        // value that only reflects the bound Setting.
        toggleButton.setOnCheckedChangeListener(null);
        toggleButton.setChecked(mSetting.ischecked);
        // The tag holds the text, so a shared listener can tell which setting changed.
        toggleButton.setTag(mSetting.text);
        convertView.setOnClickListener(null);
        toggleButton.setOnCheckedChangeListener(mSetting.onCheckedChangeListener);
    }
}
