/*
 * Image entry with a link, description, logo address and padding array.
 */
package com.student.ischool.model;

/**
 * Describe: 图片
 */
public class ImageInfo {
    public String url;
    public String intro;//图片简介
    public String logourl;
    public int[] paddings;

}
