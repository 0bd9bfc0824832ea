/*
 * Holds an array of Location entries and no other fields.
 */
package com.student.ischool.data;

public class Locations {

	public Location[] items;
}
