/*
 * Pairs a title string with its result text for one analysis entry.
 */
package com.student.ischool.data.score;

public class AnalysisResultGroup {
	public String title;
	public String result;
}
