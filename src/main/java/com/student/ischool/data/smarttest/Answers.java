/*
 * Wraps an array of Answer pairs as a single object.
 */
package com.student.ischool.data.smarttest;

public class Answers {
	public Answer[] items;
}
