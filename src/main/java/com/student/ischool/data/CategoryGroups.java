/*
 * Extends the imported Result with an array of CategoryGroup entries.
 */
package com.student.ischool.data;

import com.student.ischool.model.CategoryGroup;
import com.student.ischool.model.Result;

public class CategoryGroups extends Result{

	public CategoryGroup[] items;
}
