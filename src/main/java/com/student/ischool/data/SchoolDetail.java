package com.student.ischool.data;

/**
 * Wraps one School with Result status fields.
 */
public class SchoolDetail extends Result {

	public School detail;

}
