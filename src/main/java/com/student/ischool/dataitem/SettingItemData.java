/*
 * Binds a Setting to a generic settings row: optional padding, an icon looked up by drawable name,
 * the main text, an optional right text, and a click behavior chosen from the Setting. Subclasses
 * call this updateView first and then adjust the same views. createItemData picks SettingItemData2
 * for Setting2 values.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.model.Setting;
import com.student.ischool.model.Setting2;

public class SettingItemData extends AbstractListItemData implements View.OnClickListener {

    protected Activity mCallerActivity;

    protected Setting mSetting;

    public SettingItemData(Activity caller, Setting setting) {
        mCallerActivity = caller;
        mSetting = setting;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View retView = LayoutInflater.from(mCallerActivity).inflate(R.layout.setting_item_layout, null);
        updateView(retView, position, parent);
        return retView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        // paddings is read as top, right, bottom, left, so {10,20,30,40} gives left 40, top 10,
        // right 20, bottom 30. When null, the layout's padding is kept; otherwise the array needs
        // at least four entries.
        if (mSetting.paddings != null) {
            convertView.setPadding(
                    mSetting.paddings[3],
                    mSetting.paddings[0],
                    mSetting.paddings[1],
                    mSetting.paddings[2]
            );
        }
        int logoid = IschoolUtil.getDrawableIdByName(mSetting.logo);
        ImageView icon = convertView.findViewById(R.id.settingicon);
        View more = convertView.findViewById(R.id.more);

        View contentbar = convertView.findViewById(R.id.contentbar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentbar.getLayoutParams();
        // An id of 0 hides the icon and pins the content bar to the left edge, while a found icon
        // clears that rule. Both cases set the rule because rows are reused.
        if (logoid == 0) {
            icon.setVisibility(View.GONE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(logoid);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        }
        contentbar.setLayoutParams(params);
        TextView txt = convertView.findViewById(R.id.settingtxt);
        txt.setText(mSetting.text);
        TextView righttext = convertView.findViewById(R.id.righttext);
        if (!IschoolUtil.isEmpty(mSetting.righttext)) {
            righttext.setVisibility(View.VISIBLE);
            righttext.setText(mSetting.righttext);
        } else
            righttext.setVisibility(View.GONE);
        // Click priority goes to a custom listener first, with the row tagged by its text so one
        // shared listener can tell rows apart. Otherwise a url opens the browser through onClick.
        // Otherwise the row is not clickable and the arrow is INVISIBLE, keeping its space.
        // Setting null clears a handler left by an earlier bind.
        if (mSetting.onClickListener != null) {
            convertView.setTag(mSetting.text);
            convertView.setOnClickListener(mSetting.onClickListener);
            more.setVisibility(View.VISIBLE);
        } else if (!IschoolUtil.isEmpty(mSetting.url)) {
            more.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(this);
        } else {
            more.setVisibility(View.INVISIBLE);
            convertView.setOnClickListener(null);
        }

        // Applied even when null, which removes any long-click handler from a reused view.
        convertView.setOnLongClickListener(mSetting.onLongClickListener);
    }

    /**
     * Opens the url through the caller activity's browser launcher; the activity must be a
     * BaseFrameActivity.
     */
    @Override
    public void onClick(View v) {
        ((BaseFrameActivity) mCallerActivity).bl.launchBrowser("", mSetting.url, false);
    }

    public static SettingItemData createItemData(Activity activity, Setting setting) {
        if (setting instanceof Setting2)
            return new SettingItemData2(activity, setting);
        return new SettingItemData(activity, setting);
    }
}
