/*
 * Wraps one SmartTestDetail and an istest flag in the Result base type.
 */
package com.student.ischool.data.smarttest;

import com.student.ischool.model.Result;

public class SmartTestDetails extends Result {
	public SmartTestDetail item;
	public boolean istest;
}
