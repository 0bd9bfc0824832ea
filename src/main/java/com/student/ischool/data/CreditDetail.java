/*
 * A credit level and total, plus an array of individual credit records.
 */
package com.student.ischool.data;

import com.student.ischool.model.Result;

public class CreditDetail extends Result {

	public int level;
	public int totalcredit;

	public CreditRecord[] items;
}
