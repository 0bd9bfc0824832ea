/*
 * One Comment, a page of further Comment items, paging details and three counts.
 */
package com.student.ischool.data;

import com.student.ischool.framework.model.PageInfo;

public class SchoolComment {

	public Comment item;
	public Comment[] items;
	public PageInfo pageinfo;
	public int usercount; // 点评过的用户数
	public int evaluationcount; // 总评价次数
	public int replycount; // 回复数
}
