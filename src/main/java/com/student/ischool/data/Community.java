/*
 * Summary of one community: id, logo, title, content, three counts and a joined flag.
 */
package com.student.ischool.data;

public class Community {

	public String id;
	public String logourl;
	public String title;
	public String content;
	public int usercount;
	public int replycount;
	public int commentcount;
	public boolean isjoin;

}
