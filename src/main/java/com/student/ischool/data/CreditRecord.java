/*
 * One credit entry: a reason, the credit amount and a time.
 */
package com.student.ischool.data;

public class CreditRecord {

	public String reason;
	public int credit;
	public long time;
}
