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
	
	/**
	 * The capitalised fields are separate from the lowercase ones; nothing here keeps them in
	 * step.
	 */
	public boolean IsAuth;
	public int Role;
	public String HeadImage;
	public String UserName;
	public String Id;
}
