/*
 * Title-bar style that makes the centre title text visible. It casts the activity to
 * BaseFrameActivity, so it must be given one. It changes nothing unless the activity's bar is a
 * TitleActionBar.
 */
package com.student.ischool.framework.view;

import android.app.Activity;
import android.view.View;

import com.student.ischool.framework.activity.BaseFrameActivity;

public class NormalTitleBarDecorate implements ITitleBarDecorate {
    @Override
    public void setup(Activity activity) {
        BaseFrameActivity baseActivity = (BaseFrameActivity) activity;
        ITitleActionBar titleAction = baseActivity.getTitleBar();
        if (titleAction != null && titleAction instanceof TitleActionBar) {
            TitleActionBar defaultTitleBar = (TitleActionBar) titleAction;
            // mTitleView is package-private, which is what allows this class in the same package
            // to reach it directly.
            defaultTitleBar.mTitleView.setVisibility(View.VISIBLE);
        }
    }
}
