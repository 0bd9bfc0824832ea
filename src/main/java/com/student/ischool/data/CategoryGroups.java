package com.student.ischool.data;

/**
 * Adds group items to the status and errorDescription fields inherited from Result.
 */
public class CategoryGroups extends Result{

	public CategoryGroup[] items;
}
