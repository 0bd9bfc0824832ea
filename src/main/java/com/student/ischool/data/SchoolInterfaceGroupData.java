/*
 * Pairs a group name with its array of SchoolInterfaceData entries.
 */
package com.student.ischool.data;

public class SchoolInterfaceGroupData {

	/**
	 * 主界面不同的集合对应的名称
	 */
	public String gropuname;

	public SchoolInterfaceData[] mSchoolInterfaceDatas;

}
