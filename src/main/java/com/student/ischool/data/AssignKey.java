/*
 * Plain holder of two public strings, Modulus and Exponent, without methods.
 */
package com.student.ischool.data;

public class AssignKey {

	public String Modulus;
	public String Exponent;
}
