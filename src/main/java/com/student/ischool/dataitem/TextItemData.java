/*
 * Text-only row that reuses the settings row layout with its icon and arrow hidden. It is built
 * either from a Setting or from a TextItem; a TextItem's text and size are copied into a new
 * Setting, so one updateView serves both. Only TextItem rows get a click listener.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.model.Setting;
import com.student.ischool.model.TextItem;

/**
 * 纯文本的数据项
 */

public class TextItemData extends AbstractListItemData {
    protected Activity mCallerActivity;

    protected Setting mSetting;

    public TextItemData(Activity caller, Setting setting) {
        mCallerActivity = caller;
        mSetting = setting;
    }

    /**
     * Row over a TextItem, as the search lists use it: its text, and its listener on a tap. The
     * context must be an activity.
     */
    protected TextItem mTextItem;

    public TextItemData(Context caller, TextItem item) {
        // Any non-Activity context throws ClassCastException here.
        mCallerActivity = (Activity) caller;
        mTextItem = item;
        mSetting = new Setting();
        mSetting.text = item.mText;
        mSetting.textsize = item.mTextSize;
    }

    public String getText() {
        return mSetting.text;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View retView = LayoutInflater.from(mCallerActivity).inflate(R.layout.setting_item_layout, null);
        // Padding and minimum height are cleared so the row's height follows its text.
        retView.setPadding(0, 0, 0, 0);
        updateView(retView, position, parent);
        retView.setMinimumHeight(0);
        return retView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        View contentbar = convertView.findViewById(R.id.contentbar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentbar.getLayoutParams();
        convertView.findViewById(R.id.contentbar).setLayoutParams(params);
        if (mSetting.paddings != null) {
            // paddings become content bar margins in top, right, bottom, left order, with the
            // right margin forced to zero.
            params.setMargins(mSetting.paddings[3],
                    mSetting.paddings[0],
                    0,
                    mSetting.paddings[2]);
            // Vertical centering is cleared so the top margin takes effect.
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            contentbar.setLayoutParams(params);
        }
        convertView.findViewById(R.id.settingicon).setVisibility(View.GONE);
        convertView.findViewById(R.id.more).setVisibility(View.GONE);
        TextView txt = convertView.findViewById(R.id.settingtxt);
        txt.setText(mSetting.text);

        // The size applies in dip only when positive; otherwise the layout's size stays.
        if (mSetting.textsize > 0) {
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mSetting.textsize);
        }

        // TextView.setLineHeight exists only from API 28, so older devices keep the default
        // spacing.
        if (mSetting.lineheight > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            txt.setLineHeight(mSetting.lineheight);
        }

        if (mSetting.isbold) {
            txt.getPaint().setFakeBoldText(true);
        }
        // A value of -1 keeps the layout's own background.
        if (mSetting.bgcolor != -1) {
            convertView.setBackgroundColor(mSetting.bgcolor);
        }
        if (mTextItem != null) {
            convertView.setOnClickListener(mTextItem.mListener);
        }
    }
}
