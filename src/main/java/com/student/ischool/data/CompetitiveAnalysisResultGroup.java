/*
 * A named, scored group of result items with an expandable flag.
 */
package com.student.ischool.data;

public class CompetitiveAnalysisResultGroup {

	public String name;
	public CompetitiveAnalysisResultItem[] items;
	public float score;
	public boolean expanable;
}
