/*
 * Extends Result from this package with per-user counters such as attention, fans, messages and
 * drafts.
 */
package com.student.ischool.data;

public class CountInfo extends Result{

	public int attentioncount;
	public int fanscount;
	public int myactivitycount;
	public int mycollectcount;
	public int replycount;
	public int messagecount;
	public int speakcount;
	public int newscount;
	public int commentedschoolcount;
	public int draftcount;
}
