/*
 * Central set of request codes for startActivityForResult, so a caller and its onActivityResult
 * compare against the same constant. Values span 6 to 10 and hexadecimal 0x12 to 0x22 (decimal 18
 * to 34); a new code must not reuse any of them.
 */
package com.student.ischool.activity;

/**
 * 维护startActivityForResult的requestcode
 */
public class ActivityRequestCode {
	public static final int REQUESTCODE_SELECTIMAGE = 0x12;
	public static final int REQUESTCODE_NEXTSTEP = 0x13;
	public static final int REQUESTCODE_TAKEPHOTO = 0x14;
	public static final int REQUESTCODE_SELECTCITY = 0x15;
	public static final int REQUESTCODE_CREATESCORE = 0x16;
	public static final int REQUESTCODE_SCHOOLTAB = 0x17;
	public static final int REQUESTCODE_AREASELECT = 0x18;
	public static final int REQUESTID_CLIP_IMG = 0x20;
	public static final int REQUESTID_REPLY = 0x22;
	public static final int REQUESTID_SPEAK = 0x21;

	public static final int MANUAL_LOGIN_REQUEST = 6;

	public static final int REQ_ENSURE_MOBILE_USER = 7;
	public static final int REQ_ENSURE_LOGGED_USER = 8;
	public static final int CMCC_LOGIN_ACTIVITY_CODE = 9;
	public static final int NEED_UPGRADE_ACTIVITY_CODE = 10;

    /**
     * 0x19 fills the gap between 0x18 and 0x20, so all hex codes stay distinct.
     */
    public static final int REQUESTID_PICK_CATEGORY = 0x19;
}
