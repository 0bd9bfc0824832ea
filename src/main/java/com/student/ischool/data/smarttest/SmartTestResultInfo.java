/*
 * Pairs a subtitle with its result text.
 */
package com.student.ischool.data.smarttest;

public class SmartTestResultInfo {
	public String subtitle;
	public String result;
}
