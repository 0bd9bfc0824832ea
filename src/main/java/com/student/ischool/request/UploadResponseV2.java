/*
 * One uploaded item: its URLs, a duration, and cover and compress extras.
 */
package com.student.ischool.request;

public class UploadResponseV2 {
    public double duration;
    public String cdnUrl;
    public String url;
    public UploadExtra cover;
    public UploadExtra compress;
}
