package com.student.ischool.model;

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
}
