package com.student.ischool.model;

/**
 * Describe: 邀约信息
 */
public class InviteInfo {
    /**
     * Plain holder; the nested School and User stay null until set.
     */
    public String InviteTitle;
    public String InviteTime;
    public School School;//邀约的学校
    public String Id;
    public String Content;
    public User InviteUser;//邀约老师
    public int DataType;//数据类型 1:学校
    public int Type;
}
