package com.student.ischool.data.score;

import com.student.ischool.data.Result;

/**
 * Result wrapper holding one AnalysisResult. The result stays null when none is set.
 */
public class AnalysisInfo extends Result {
	public AnalysisResult result;
}
