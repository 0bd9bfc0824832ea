/*
 * One score entry: id, time, integer codes for course, test, year and term, and the score.
 */
package com.student.ischool.data.score;

public class ScoreRecord {
	public String id;
	public long time;
	public int coursetype;
	public int testtype;
	public int schoolyear;
	public int termtype;
	public float score;
}
