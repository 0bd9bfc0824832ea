/*
 * Abstract base whose setup applies one title bar arrangement to an activity.
 */
package com.student.ischool.titlebar.decorate;

import android.app.Activity;

/**
 * 标题栏修饰接口
 */

public abstract class ITitleBarDecorate
{
    public abstract void setup(Activity activity);
}
