package com.student.ischool.scorefollow;

/**
 * 成绩跟踪的常量值
 */
public class FollowScoreGlobalData {
	/** 科目名称 */
	public static String[] COURSE_NAMES = new String[] { "语文", "数学", "英语" };
	/** 科目类型 */
	public static int[] COURSE_TYPES = new int[] { 0, 1, 2 };
	/** 测验名称 */
	public static String[] TEST_NAMES = new String[] { "测验", "月考", "期中", "期末" };
	/** 测验类型，测验,月考，期中，期末 */
	public static int[] TEST_TYPES = new int[] { 0, 1, 2, 3 };

}
