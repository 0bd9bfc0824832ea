/*
 * Extends the imported Result with one User and an array of Comment items.
 */
package com.student.ischool.data;

import com.student.ischool.model.Result;
import com.student.ischool.model.User;

public class OtherUserInfos extends Result {

	public User userinfo;

	public Comment[] items;

}
