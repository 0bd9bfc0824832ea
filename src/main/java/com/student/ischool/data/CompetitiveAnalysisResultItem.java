/*
 * A single name and content pair within a result group.
 */
package com.student.ischool.data;

public class CompetitiveAnalysisResultItem {

	public String name;
	public String content;
}
