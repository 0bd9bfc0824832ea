/*
 * Extends the imported Result with a page of School entries and its paging details.
 */
package com.student.ischool.data;

import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.Result;
import com.student.ischool.model.School;

public class MaybeCommentSchoolInfo extends Result {

	public School[] items;
	public PageInfo pageinfo;
}
