/*
 * Holds a question with its options; curindex starts at -1, which is not a valid index into
 * options.
 */
package com.student.ischool.data.smarttest;

public class Question {
	public String questionid;
	public String question;
	public int curindex = -1;
	public Option[] options;
}
