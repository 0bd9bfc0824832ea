package com.student.ischool.data;

/**
 * A page of School entries, with Result status fields.
 */
public class MaybeCommentSchoolInfo extends Result {

	public School[] items;
	public PageInfo pageinfo;
}
