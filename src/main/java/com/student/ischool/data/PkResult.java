/*
 * Top-level holder for an array of PkGroup entries.
 */
package com.student.ischool.data;

public class PkResult {
	public PkGroup[] groups;

}
