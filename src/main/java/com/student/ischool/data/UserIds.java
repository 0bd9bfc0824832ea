package com.student.ischool.data;

/**
 * A list of user ids without status fields.
 */
public class UserIds {

	public String[] userids;

}
