/*
 * Identifies one test by id, with its name and logo URL.
 */
package com.student.ischool.data.smarttest;

public class SmartTestItem {
	public String id;
	public String name;
	public String logourl;
}
