package com.student.ischool.data;

/**
 * Adds analysis groups to the status fields inherited from Result.
 */
public class CompetitiveAnalysisResult extends Result {

	public CompetitiveAnalysisResultGroup[] items;
}
