package com.student.ischool.model;

/**
 * Describe: 关注的直播
 */
public class FollowLive {
    /**
     * Plain holder; the capitalised field names are kept as they stand.
     */
    public String Title;
    public String DataId;//房间号
    public String ListenTotal;//听中直播多少人浏览
    public User LiveUser;//老师
    public String Id;
}
