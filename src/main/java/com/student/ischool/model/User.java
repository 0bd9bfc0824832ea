/*
 * Holds user profile and count fields, some of which differ only in letter case and are separate
 * fields.
 */
package com.student.ischool.model;

public class User {
	public boolean isAuth;
	public int role;
	public String headImage;
	public String userName;
	public String id;
	public int follow;
	public int history;
	public int total;
	
	public boolean IsAuth;
	public int Role;
	public String HeadImage;
	public String UserName;
	public String Id;

	public String userid;
	public String nickname;
	public String headimgurl;
	public int attentioncount;
	public int fanscount;
	public int familycount;
	public boolean isattention;
	public boolean isedittextmode;
	public int childrensex = -1;
	public String cityname;
	public int childrenage;
	public int commentedschoolcount;
	public int userlevel;

	/**
	 * Starts from a fixed prefix, then adds the age and its suffix unless childrenage is -1, and
	 * one sex character for 0 or 1. If nothing was added, it returns "". childrenage defaults to
	 * 0, so the age part appears unless it is set to -1.
	 */
	public String getChildrenageStr() {
		String value = "宝贝";
		if (childrenage != -1) {
			value += childrenage + "岁";
		}
		if (childrensex == 0) {
			value += "男";
		} else if (childrensex == 1) {
			value += "女";
		}
		if ("宝贝".equals(value)) {
			value = "";
		}
		return value;
	}
}
