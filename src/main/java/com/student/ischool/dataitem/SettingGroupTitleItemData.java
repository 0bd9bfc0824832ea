/*
 * Group title row that adds nothing of its own and binds its Setting exactly as SettingItemData
 * does.
 */
package com.student.ischool.dataitem;

import android.app.Activity;

import com.student.ischool.model.Setting;

/**
 * setting的分组，大标题
 */

public class SettingGroupTitleItemData extends SettingItemData {

    public SettingGroupTitleItemData(Activity callerActivity, Setting mSetting) {
        super(callerActivity, mSetting);
    }
}
