/*
 * Plain holder for one bound-account row: display strings, a logo and its size, paddings, a grey
 * default name colour, click listeners for the row and the name, and a status flag.
 */
package com.student.ischool.model;

import android.view.View;

import com.student.ischool.framework.model.Size;

/**
 * Describe: 绑定账号 信息
 */
public class AccountBind {
    public String title;
    public String name;
    public int namecolor = 0xff999999;
    public String bindbtnstr;
    public String logo;
    public Size logosize;
    public String account;
    public int[] paddings;
    public int namelogo;
    public View.OnClickListener listener;
    public View.OnClickListener namelistener;
    public boolean status;
}
