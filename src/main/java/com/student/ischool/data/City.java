/*
 * Adds a provinceid string to the fields inherited from Province.
 */
package com.student.ischool.data;

public class City extends Province{

	public String provinceid;
}
