package com.student.ischool.data;

/**
 * level and totalcredit are totals; items lists the individual CreditRecord entries.
 */
public class CreditDetail extends Result {

	public int level;
	public int totalcredit;

	public CreditRecord[] items;
}
