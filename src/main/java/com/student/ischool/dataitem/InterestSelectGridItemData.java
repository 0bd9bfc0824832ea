/*
 * Grid of interest tags. It sets the grid's insets and 12dp spacing on both axes, and renders each
 * KeyValue as an InterestTagItemData.
 */
package com.student.ischool.dataitem;

import android.app.Activity;

import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.model.KeyValue;

public class InterestSelectGridItemData extends PropertySelectGridItemData {
    public InterestSelectGridItemData(Activity caller, KeyValue[] values) {
        super(caller, values);

        // {top, right, bottom, left}, as CommonGridItemData reads it: 0 top, 33dp right, 17dp
        // bottom, 16dp left. This replaces the all-zero array set by the base constructor.
        paddings = new int[] {
                0,UItools.dip2px(mCallerActivity,33),UItools.dip2px(mCallerActivity,17),
                UItools.dip2px(mCallerActivity,16)
        };
    }

    @Override
    protected int getHorizontalSpacing() {
        return UItools.dip2px(mCallerActivity,12);
    }

    @Override
    protected int getVerticalSpacing() {
        return UItools.dip2px(mCallerActivity,12);
    }

    @Override
    protected AbstractListItemData getTagItemData(KeyValue item) {
        return new InterestTagItemData(mCallerActivity,item);
    }
}
