/*
 * Parameters of a voice-playback command: resource, title, seek position, room id and author.
 */
package com.student.ischool.framework.model;

public class PlayVoiceCmd {
	public String res;
	public String title;

	public int seekto;
	public String roomid;
	public String author;
}
