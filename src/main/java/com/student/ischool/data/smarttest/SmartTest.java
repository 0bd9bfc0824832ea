/*
 * Describes a test set: name, logo URL, join count and its items.
 */
package com.student.ischool.data.smarttest;

public class SmartTest {
	public String name;
	public String logourl;
	public int joincount;
	public SmartTestItem[] items;
}
