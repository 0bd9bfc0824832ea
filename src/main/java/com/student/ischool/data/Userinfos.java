/*
 * Extends the imported Result with an array of User records.
 */
package com.student.ischool.data;

import com.student.ischool.model.Result;
import com.student.ischool.model.User;

public class Userinfos extends Result {

	public User[] userinfos;
}
