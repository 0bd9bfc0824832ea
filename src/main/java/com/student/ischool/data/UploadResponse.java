/*
 * Extends this package's Result with a single imgurl string.
 */
package com.student.ischool.data;

public class UploadResponse extends Result {

	public String imgurl;
}
