/*
 * One option of a question: its answer text plus its answerid.
 */
package com.student.ischool.data.smarttest;

public class Option {
	public String answer;
	public String answerid;
}
