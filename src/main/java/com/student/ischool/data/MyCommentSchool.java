/*
 * One page of Comment items with its paging details.
 */
package com.student.ischool.data;

import com.student.ischool.framework.model.PageInfo;

public class MyCommentSchool {

	public Comment[] items;
	public PageInfo pageinfo;
}
