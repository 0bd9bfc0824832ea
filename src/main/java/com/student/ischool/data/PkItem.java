/*
 * One named row with an array of result strings and an expandable flag.
 */
package com.student.ischool.data;

public class PkItem {

	public String name;
	public String[] result;
	public boolean expanable;
}
