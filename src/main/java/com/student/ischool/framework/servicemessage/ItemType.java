/*
 * Type codes written into and read from each body item's type field; BodyItemFactory picks the
 * item class from them and rejects codes outside this set.
 */
package com.student.ischool.framework.servicemessage;

public class ItemType {
	public final static short SessionID = 1;
	public final static short XMLData = 2;
	public final static short Picture = 3;
	public final static short Address = 4;
	public final static short SmsPort = 5;
	public final static short BinaryData = 6;
	public final static short ClientActionSchema = 7;
	public final static short ServerActionSchema = 8;
	public final static short ContentDescription = 9;
}
