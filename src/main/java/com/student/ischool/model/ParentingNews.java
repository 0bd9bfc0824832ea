/*
 * Parenting news record with two helpers that format its tags and author line for display.
 */
package com.student.ischool.model;

import android.text.TextUtils;

/**
 * Describe: 育儿资讯
 */
public class ParentingNews {
    public String id;
    public String title;
    public String url;
    public String shareurl;

    public String author;
    public String time;
    public int commentcount;
    public int supportcount;
    public String logourl;
    public int type;//1 图片 2视频 3无图+使用渐变蓝底
    public String tags[];//标签

    public String imgs[];

    /**
     * Each tag is followed by one space, so ["a","b"] gives "a b ". Null tags give "".
     */
    public String getTagStr(){
        StringBuffer sb = new StringBuffer();
        if (tags != null){
            for (String tag : tags) {
                sb.append(tag+" ");
            }
        }
        return sb.toString();
    }

    /**
     * Leaves out empty parts. Author "X", 3 comments and time "t" give "X  3评论  t", and zero
     * comments drop the middle part.
     */
    public String getAttribute(){
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(author)){
            sb.append(author+"  ");
        }
        if (commentcount > 0){
            sb.append(commentcount+"评论  ");
        }
        if (!TextUtils.isEmpty(time)){
            sb.append(time);
        }
        return sb.toString();
    }
}
