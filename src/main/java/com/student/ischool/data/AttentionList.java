package com.student.ischool.data;

/**
 * A page of User entries; pageinfo gives the position within the full list.
 */
public class AttentionList {

	public User[] items;
	public PageInfo pageinfo;
}
