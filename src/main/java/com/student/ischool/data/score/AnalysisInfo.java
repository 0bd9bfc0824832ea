/*
 * Wraps one AnalysisResult in the Result base type from the model package.
 */
package com.student.ischool.data.score;

import com.student.ischool.model.Result;

public class AnalysisInfo extends Result {
	public AnalysisResult result;
}
