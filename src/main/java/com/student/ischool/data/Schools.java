package com.student.ischool.data;

/**
 * A page of School entries with Result status fields.
 */
public class Schools extends Result {

	public School[] items;
	public PageInfo pageinfo;
}
