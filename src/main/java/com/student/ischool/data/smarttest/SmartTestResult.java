/*
 * Wraps one SmartTestAnalysisResult in the Result base type.
 */
package com.student.ischool.data.smarttest;

import com.student.ischool.model.Result;

public class SmartTestResult extends Result {
	public SmartTestAnalysisResult result;
}
