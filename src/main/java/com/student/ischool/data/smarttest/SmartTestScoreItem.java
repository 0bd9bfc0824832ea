/*
 * Pairs a name with a float score.
 */
package com.student.ischool.data.smarttest;

public class SmartTestScoreItem {
	public String name;
	public float score;
}
