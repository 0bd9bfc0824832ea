package com.student.ischool.data;

/**
 * A list of User entries with Result status fields.
 */
public class Userinfos extends Result {

	public User[] userinfos;
}
