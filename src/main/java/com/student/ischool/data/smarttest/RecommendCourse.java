/*
 * Holds a course id, a name and an integer type code.
 */
package com.student.ischool.data.smarttest;

public class RecommendCourse {
	public String id;
	public String name;
	public int type;
}
