/*
 * Plain holder for an upload reply: a status code and two returned URLs.
 */
package com.student.ischool.request;

public class UploadExtra {
  public int status;

  public String url;

  public String cdnUrl;
}
