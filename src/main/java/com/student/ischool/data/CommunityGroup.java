/*
 * Holds one page of Community entries together with its paging details.
 */
package com.student.ischool.data;

import com.student.ischool.framework.model.PageInfo;

public class CommunityGroup {

	public Community[] items;
	public PageInfo pageInfo;

}
