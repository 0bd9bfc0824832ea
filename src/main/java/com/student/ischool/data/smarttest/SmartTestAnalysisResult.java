/*
 * Holds one test analysis: age, time, percent, collected flag, grouped results and per-item
 * scores.
 */
package com.student.ischool.data.smarttest;

public class SmartTestAnalysisResult {
	public int childrenage;
	public long time;
	public float percent;
	public boolean iscollected;
	public SmartTestAnalysisResultGroup[] items;
	public SmartTestScoreItem[] scores;
}
