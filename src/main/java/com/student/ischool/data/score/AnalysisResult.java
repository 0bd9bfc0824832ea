/*
 * Holds grouped analysis entries plus student count, position, average, city name and level.
 */
package com.student.ischool.data.score;

public class AnalysisResult {
	public AnalysisResultGroup[] items;
	public int studentCount;
	public int position;
	public float avg;
	public String cityname;
	public int level;
}
