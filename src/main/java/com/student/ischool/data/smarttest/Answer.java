/*
 * Pairs a question id with an answer id.
 */
package com.student.ischool.data.smarttest;

public class Answer {
	public String questionid;
	public String answerid;
}
