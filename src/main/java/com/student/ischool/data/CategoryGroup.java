/*
 * Groups Category items under an id, name and location; count starts at -1 until assigned.
 */
package com.student.ischool.data;

import com.student.ischool.model.Category;

public class CategoryGroup {

	public String id;
	public String name;
	public String location;
	public int count = -1;
	public Category[] items;
	public boolean isExpanable;
	public boolean canExpanable;
}
