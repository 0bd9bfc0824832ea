/*
 * Holds one notification entry: community name and logo, title, read and image flags, reply count
 * and time.
 */
package com.student.ischool.data.chat;

public class Notification {
	public String id;
	public String platelogourl;
	public String communityname;
	public String newid;
	public String title;
	public boolean isread;
	public boolean haveimg;
	public int replycount;
	public long time;
}
