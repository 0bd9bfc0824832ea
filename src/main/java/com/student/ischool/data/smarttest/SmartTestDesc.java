/*
 * Pairs a title with its content text for one description block.
 */
package com.student.ischool.data.smarttest;

public class SmartTestDesc {
	public String title;
	public String content;
}
