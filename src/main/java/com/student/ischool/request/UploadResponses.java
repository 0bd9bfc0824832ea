/*
 * Result whose payload is an array of UploadResponseV2 items.
 */
package com.student.ischool.request;

import com.student.ischool.model.Result;

public class UploadResponses extends Result {
    public UploadResponseV2[] items;
}
