/*
 * Holds a student's city code and name, class, grade and school name.
 */
package com.student.ischool.data;

public class StudentInfo {

	public String citycode;

	public String cityname;

	public String classname;

	public int grade;

	public String schoolname;

}
