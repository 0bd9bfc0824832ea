/*
 * Combines one Community with join and comment flags and a page of Comment items.
 */
package com.student.ischool.data;

import com.student.ischool.framework.model.PageInfo;

public class CommunityDetail {

	public Community community;
	public boolean isjoin;
	public boolean iscommentschool;
	public Comment[] items;
	public PageInfo pageinfo;

}
