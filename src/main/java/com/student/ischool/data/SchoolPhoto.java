/*
 * Extends the imported Result with paging details and PictureInfo items.
 */
package com.student.ischool.data;

import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.Result;

public class SchoolPhoto extends Result {

	public PageInfo pageinfo;
	public PictureInfo[] items;
}
