/*
 * Bundles one StudentInfo with an array of ScoreRecord entries.
 */
package com.student.ischool.data.score;

import com.student.ischool.data.StudentInfo;

public class ScorePostData {
	public StudentInfo studentinfo;
	public ScoreRecord[] items;
}
