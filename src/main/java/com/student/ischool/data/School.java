/*
 * Describes one school with its identity, location, contact details, scores and several display
 * flags.
 */
package com.student.ischool.data;

public class School {

	public String id;
	public String type;
	/**
	 * Kept as a string rather than a number, alongside the numeric latitude and longitude.
	 */
	public String distance;
	public boolean islisten;
	public boolean iscard;
	public boolean isJoin;// false---否，true---是
	public boolean isticket;
	public String logourl;
	public String name;
	public String address;
	public String tel;
	public String intro;
	public String street;
	public float point; // 招生积分
	public float grade; // 智能积分
	public String userCount; // 参评的人数。
	public String comment; // 用户评价的积分
	public String session;
	public float teachscore; // 教学水平
	public float teachersscore; // 老师水平
	public float hardwarescore; // 硬件水平
	public double latitude;
	public double longitude;
	
	public int tag;
	
}
