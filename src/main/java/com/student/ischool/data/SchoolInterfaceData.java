/*
 * Plain holder of three values without behavior, grouped by SchoolInterfaceGroupData.
 */
package com.student.ischool.data;

public class SchoolInterfaceData {

	/**
	 * 主界面每个item对应的标签
	 */

	public String interfacetag;

	/**
	 * 主界面每个item对应的名称
	 */

	public String interfacename;

	/**
	 * 主界面每个item对应的logoid
	 */

	public int interfacelogores;

}
