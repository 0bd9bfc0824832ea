/*
 * Profile data with child details, which can be loaded from another instance and printed.
 */
package com.student.ischool.data;

import android.graphics.Bitmap;

import com.student.ischool.framework.util.AspireUtils;

public class UserInfo {

	public String id;

	public String nickname;
	public int sex = -1;// 0,男 1 女
	public String figureurl;
	public int citycode = -1;
	public String cityname;

	public int babysex = -1; // 宝宝性别
	public long babybirthday; // 宝宝生日

	public int classname = -1;// 宝宝所在的班级

	public String schoolname;// 宝宝的学校
	public int grade = -1;
	public Bitmap headimg;

	/**
	 * Copies the editable fields from newinfo and keeps id, figureurl and headimg. newinfo must
	 * not be null, since its fields are read directly.
	 */
	public void resetFrom(UserInfo newinfo) {
		nickname = newinfo.nickname;
		sex = newinfo.sex;
		citycode = newinfo.citycode;
		cityname = newinfo.cityname;

		babysex = newinfo.babysex;
		babybirthday = newinfo.babybirthday;

		grade = newinfo.grade;
		schoolname = newinfo.schoolname;
		classname = newinfo.classname;

	}

	@Override
	public String toString() {
		// Formats the birthday and grade through AspireUtils helpers instead of printing the raw
		// values.
		String string = "nickname=" + nickname + ",figureurl=" + figureurl
				+ ",sex=" + sex + ",citycode=" + citycode + ",cityname="
				+ cityname + ",babysex=" + babysex + ",babybirthday="
				+ AspireUtils.getBrithdayStrByDate(babybirthday) + ",grade="
				+ AspireUtils.getGradeStr(grade) + ",schoolname="
				+ schoolname + ",classname=" + classname;
		return string;
	}

}
