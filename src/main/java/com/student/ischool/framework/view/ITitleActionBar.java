/*
 * Title-bar contract that lets callers set the title and its colour and look up child views
 * without knowing the concrete bar class.
 */
package com.student.ischool.framework.view;

import android.view.View;

public interface ITitleActionBar {
    public void setTitleColor(int color);
    
    public void setTitle(CharSequence title);

    public CharSequence getTitle();

    public <T extends View> T findViewById(int id);
}
