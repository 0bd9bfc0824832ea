/*
 * Pairs an array of User records with the paging details for that page.
 */
package com.student.ischool.data;

import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.User;

public class AttentionList {

	public User[] items;
	public PageInfo pageinfo;
}
