/*
 * Upload-log reply listing the file names the server failed to store.
 */
package com.student.ischool.request;

import com.student.ischool.model.Result;

public class UploadLogResponse extends Result{
    public String[] uploadfailnames;
}
