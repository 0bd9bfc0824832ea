/*
 * Holds an unsent post of one of five kinds, with its text, optional image bytes, scores, and
 * course and community fields.
 */
package com.student.ischool.data;

public class Draft {
	public static final int TYPE_COMMENT = 0;
	public static final int TYPE_FAMILYSPEAK = 1;
	public static final int TYPE_COMMUNITYSPEAK = 2;
	public static final int TYPE_REPLY_FAMILY = 3;
	public static final int TYPE_REPLY_COMMUNITY = 4;
	public String id = "";
	public String content = "";
	public String title = "";
	public byte[] img;
	public int studystatus;
	public String coursename = "";
	public float courseprice = -1;
	public String communityname = "";
	public String communityid = "";
	public String parentid = "";
	public String replyid = "";
	
	public float teachscore;
	public float teachersscore;
	public float hardwarescore;
	
	public long time;
	/**
	 * Holds one of the TYPE_ constants, 0 to 4, and defaults to 0, which is TYPE_COMMENT.
	 */
	public int type;
	public boolean haveimg;
	
	public String picurl = "";

}
