package com.student.ischool.model;

import android.view.View;

/**
 * Describe: 点击我的界面设置 后 点击设置昵称拿到需要的信息
 */
public class EditData {
    /**
     * Plain holder with no defaults; unset fields stay null.
     */
    public String title;
    public String content;
    public String hinttext;

    /**
     * Row fields of the older profile editor; new rows start in EDITMODE_TEXT.
     */
    public static final int EDITMODE_TEXT = 0;
    public static final int EDITMODE_EDITEXT = 1;
    public int editMode = EDITMODE_TEXT;
    public String itemtitle;
    public String itemTextContent;
    public String itemEditContent;
    public View.OnClickListener listener;
}
