/*
 * Base region record with id, name, citycode and remark, extended by City and Area.
 */
package com.student.ischool.data;

public class Province {

	public String id;
	public String name;
	public String citycode;
	public String remark;
}
