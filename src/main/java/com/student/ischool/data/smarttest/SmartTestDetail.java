/*
 * Holds a logo URL, the description blocks and the questions of one test.
 */
package com.student.ischool.data.smarttest;

public class SmartTestDetail {
	public String logourl;
	public SmartTestDesc[] infos;
	public Question[] items;
}
