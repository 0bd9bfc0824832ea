/*
 * Holds one posted comment record with author, scores, community and course fields, and turns two
 * coded fields into display text. Several fields start at -1 to mark them as unset, and the two
 * getters test for those codes before adding text.
 */
package com.student.ischool.data;

public class Comment{
	public String id;
	public String userid;
	public String nickname;
	public String headimgurl;
	public int userlevel;
	public String title;
	public String content;
	public String time;
	public String schoolname;
	/**
	 * 未读评论数
	 */
	public int replycount;
	public String picurl;
	public int supprotcount;

	public float teachscore;
	public float teachersscore;
	public float hardwarescore;
	public boolean haveimg;
	public String communityid;
	public String communityname;
	public int floornumber;
	public int childrenage = -1;
	public int childrensex = -1;
	public boolean isreceive;// 该记录是否是收件箱的记录，通过收件箱获取的记录此字段为true，用户获取别人发表评论列表时此字段为false
	public long date;

	public int studystatus = -1;// 学习状态0准备， 1正在读 2 已读完
	public int communitytype;// 小区类型 1:系统（学校圈) 2:小区 3:校区

	public float grade = -1;
	public String coursename = "";
	public float courseprice = -1;

	public int collectcount;// 收藏数

	public boolean isedittextmode;

	public String parentid = "";

	/**
	 * Builds the text from the prefix, the age and the sex, so childrenage 5 with childrensex 0
	 * gives 宝贝5岁男. With age -1 and a sex other than 0 or 1, only the prefix remains, so an empty
	 * string is returned instead.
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

	/**
	 * Maps studystatus 0, 1 and 2 to a label; any other value, including the default -1, yields an
	 * empty string.
	 */
	public String getStatusStr() {
		String statusstr = "";
		if (this.studystatus == 0) {
			statusstr = "准备读";
		} else if (this.studystatus == 1) {
			statusstr = "正在读";
		} else if (this.studystatus == 2) {
			statusstr = "已读完";
		}
		
		return statusstr;
	}
}
