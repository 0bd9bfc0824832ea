/*
 * Single hook for applying a title-bar style to a given activity.
 */
package com.student.ischool.framework.view;

import android.app.Activity;

public interface ITitleBarDecorate {
    void setup(Activity activity);
}
