/*
 * A plain id and name pair, collected by Locations.
 */
package com.student.ischool.data;

public class Location {

	public String id;
	public String name;
}
