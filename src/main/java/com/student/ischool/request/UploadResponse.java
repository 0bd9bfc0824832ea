/*
 * Single-image upload reply; UploadImgHandler passes only imgurl to its listener.
 */
package com.student.ischool.request;

import com.student.ischool.model.Result;

public class UploadResponse extends Result{
    public String cdnUrl ;
    public String imgurl ;
    public String url ;
}
