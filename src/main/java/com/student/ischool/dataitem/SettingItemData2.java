/*
 * Variant row for Setting2 values in which the right text sits directly left of the arrow, and the
 * arrow shows whenever right text exists.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.model.Setting;

public class SettingItemData2 extends SettingItemData {

    public SettingItemData2(Activity callerActivity, Setting mSetting) {
        super(callerActivity, mSetting);
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        // The base binding runs first, and the lines below override its right-text layout.
        super.updateView(convertView, position, parent);
        View more = convertView.findViewById(R.id.more);
        TextView righttext = convertView.findViewById(R.id.righttext);
        if (!IschoolUtil.isEmpty(mSetting.righttext)) {
            righttext.setVisibility(View.VISIBLE);
            more.setVisibility(View.VISIBLE);
            righttext.setText(mSetting.righttext);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) righttext.getLayoutParams();
            // Clears the base alignment to the right edge and places the text left of the arrow
            // with no right margin.
            params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
            params.addRule(RelativeLayout.LEFT_OF, R.id.more);
            params.rightMargin = 0;
        }
    }
}
