/*
 * Extends the imported Result by wrapping one School detail record.
 */
package com.student.ischool.data;

import com.student.ischool.model.Result;
import com.student.ischool.model.School;

public class SchoolDetail extends Result {

	public School detail;

}
