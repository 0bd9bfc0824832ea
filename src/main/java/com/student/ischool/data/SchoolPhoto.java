package com.student.ischool.data;

/**
 * A page of photo URL pairs with Result status fields.
 */
public class SchoolPhoto extends Result {

	public PageInfo pageinfo;
	public PictureInfo[] items;
}
