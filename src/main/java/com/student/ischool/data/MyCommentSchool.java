package com.student.ischool.data;

/**
 * A page of Comment entries without Result status fields.
 */
public class MyCommentSchool {

	public Comment[] items;
	public PageInfo pageinfo;
}
