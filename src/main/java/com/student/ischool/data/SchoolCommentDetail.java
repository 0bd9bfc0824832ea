/*
 * Extends the imported Result with a Comment, a page of Comment items, a nullable collected flag
 * and a title.
 */
package com.student.ischool.data;

import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.Result;

public class SchoolCommentDetail extends Result {

	public Comment item;
	public Comment[] items;
	public PageInfo pageinfo;
	public Boolean iscollected;
	public String title;

}
