package com.student.ischool.data;

/**
 * One user's profile plus that user's comments, with Result status fields.
 */
public class OtherUserInfos extends Result {

	public User userinfo;

	public Comment[] items;

}
