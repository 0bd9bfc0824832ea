/*
 * A named group of PkItem rows, collected by PkResult.
 */
package com.student.ischool.data;

public class PkGroup {
	public String name;
	public PkItem[] items;

}
