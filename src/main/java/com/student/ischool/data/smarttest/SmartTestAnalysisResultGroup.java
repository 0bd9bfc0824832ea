/*
 * A titled group of result texts and recommended courses, with an expanable flag.
 */
package com.student.ischool.data.smarttest;

public class SmartTestAnalysisResultGroup {
	public String title;
	public boolean expanable;
	public SmartTestResultInfo[] results;
	public RecommendCourse[] recommendcourses;
}
