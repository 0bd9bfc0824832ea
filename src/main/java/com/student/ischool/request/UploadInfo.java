/*
 * Input for UploadImgHandler: upload type, optional content id, and the image as bytes, Bitmap or
 * byte list.
 */
package com.student.ischool.request;

import android.graphics.Bitmap;

import java.util.List;

public class UploadInfo {
    public static final int UPLOADTYPE_USER = 0 ;
    public static final int UPLOADTYPE_SCHOOL = 1 ;
    public int type ;
    public String contentid ;
    public Bitmap img ;
    public byte[] imgdata ;
    public List<byte[]> imagedatas ;
}
