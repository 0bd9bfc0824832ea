/*
 * News item record holding a title, link, summary text and image address.
 */
package com.student.ischool.model;

/**
 * Describe: 资讯动态
 */
public class HotNew {
    public String title;
    public String url;
    public String overview;
    public String img;
}
