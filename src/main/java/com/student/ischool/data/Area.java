/*
 * Adds a cityid string to the fields inherited from Province.
 */
package com.student.ischool.data;

public class Area extends Province{

	public String cityid;
}
