/*
 * Extends the imported Result with an array of analysis result groups.
 */
package com.student.ischool.data;

import com.student.ischool.model.Result;

public class CompetitiveAnalysisResult extends Result {

	public CompetitiveAnalysisResultGroup[] items;
}
