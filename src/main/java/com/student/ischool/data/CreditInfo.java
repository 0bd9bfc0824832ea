package com.student.ischool.data;

/**
 * Wraps a CreditDetail; both levels extend Result and carry their own status.
 */
public class CreditInfo extends Result{

	public CreditDetail detail;
}
