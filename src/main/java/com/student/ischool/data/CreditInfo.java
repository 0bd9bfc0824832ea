/*
 * Extends the imported Result by wrapping a single CreditDetail.
 */
package com.student.ischool.data;

import com.student.ischool.model.Result;

public class CreditInfo extends Result{

	public CreditDetail detail;
}
