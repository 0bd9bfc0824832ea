/*
 * Wraps a single SmartTest in the Result base type.
 */
package com.student.ischool.data.smarttest;

import com.student.ischool.model.Result;

public class SmartTests extends Result {
	public SmartTest item;

}
