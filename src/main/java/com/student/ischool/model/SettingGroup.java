/*
 * Groups a list of Setting rows under one title string.
 */
package com.student.ischool.model;

import java.util.List;

public class SettingGroup {
	public String title;
	
	public List<Setting> subsettings;
	

}
