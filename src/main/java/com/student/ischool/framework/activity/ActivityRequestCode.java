/*
 * Integer request codes shared across screens for starting activities for a result and matching
 * the reply. Every value here is distinct, so a result handler can tell which request returned,
 * and a new code must use an unused number.
 */
package com.student.ischool.framework.activity;

public class ActivityRequestCode {

	public static final int REQUESTCODE_NEXTSTEP = 19;
	public static final int REQUESTCODE_TAKEPHOTO = 20;
	public static final int REQUESTCODE_SELECTCITY = 21;
	public static final int REQUESTCODE_CREATESCORE = 22;
	public static final int REQUESTCODE_SCHOOLTAB =23;
	public static final int REQUESTCODE_AREASELECT =24;
	public static final int REQUESTID_PICK_CATEGORY=25;
	public static final int FILE_SELECTED =41; //选择文件
	public static final int REQUESTCODE_SELECTIMAGE = 18;
	public static final int REQUESTCODE_SELECTVIDEO = 40;
	/**
	 * All codes here stay below 65536, which support-library fragment activities require, since
	 * they reject request codes using more than the lower 16 bits.
	 */
	public static final int REQ_ENSURE_LOGGED_USER=8;
	public static final int REQUESTCODE_ENTRANCEROAD_LIST = 38;
	public static final int REQUESTCODE_ENTRANCEROAD_MAP = 39;
    public static final int REQUESTCODE_ZONE_LIST = 37;
    public static final int REQUESTCODE_ENTRANCESTREET_LIST = 49;
	public static final int REQUESTCODE_LECTURE_REPLY = 48;

	public static final int REQUESTID_CLIP_IMG = 32;//图片裁剪
	public static final int REQUESTID_SPEAK = 33;//讲一讲
	public static final int REQUESTID_REPLY = 34;//回复
	public static final int REQUESTID_PERFECT_USERINFO = 35;//完善个人资料
	public static final int REQUESTID_PAY = 36;//支付




	//地址相关
	public final static int REQUESTCODE_ADDRESS_LIST=50; //地址列表
	public final static int REQUESTCODE_ADDRESS_EDIT=51; //地址编辑
	public static final int REQUESTCODE_COUPON_SELECT = 52;//优惠券选择
	public static final int REQUESTCODE_PHONECODE_SELECT = 53;
	public static final int REQUESTCODE_PHONECODE_SELECT1 =54;
	public static final int REQUESTCODE_LOGIN =55;



}
