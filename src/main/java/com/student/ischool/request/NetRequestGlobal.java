/*
 * Holds the app-wide string keys and endpoint settings used for network requests and for passing
 * data between screens, and builds URLs from them. Intent extra keys, broadcast actions and
 * request ids are plain strings. Many of them, and every endpoint setting, are non-final statics,
 * so they can be reassigned at runtime, and URLs built afterwards use the new value.
 * getRequestUrlByRequestIdAndContentid builds API URLs on BASEURL, while getSchoolDetailHtmlUrl
 * builds a web page URL that includes the device location.
 */
package com.student.ischool.request;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;

public class NetRequestGlobal {

	/**
	 * Keys for Intent extras. The sender and the receiving screen must use the same string for a
	 * value to arrive.
	 */
	public static final String EXTRA_NEW = "new";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_TABINDEX = "tabindex";
	public static final String EXTRA_SCHOOLINFO_CORRECT = "school.info.correct";
	/**
	 * Unlike their neighbours, these extra keys are not final, so any reassignment changes the key
	 * for every later sender and reader.
	 */
	public static String EXTRA_CATEGORYTYPE = "category.type";
	public static String EXTRA_SCHOOLID = "school.id";
	public static String EXTRA_CATEGORYID = "category.id";
	public static String EXTRA_SCHOOLNAME = "school.name";
	public static String EXTRA_SCHOOLADDRESS = "school.address";
	public static String EXTRA_PARENTID = "parent.id";
	public static String EXTRA_COMMENT = "community.speak";
	public static String EXTRA_ISREPLY = "comment.reply";
	public static final String EXTRA_SELECTCATEGORY = "selectcategory";
	public static final String EXTRA_ISCATEGORYSELECT = "iscategoryselect";
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_SCHOOLSELECT = "school.select";
	public static final String EXTRA_SELECTORSHOW = "selector.show";
	public static final String EXTRA_LATLNG = "latlng";
	public static final String EXTRA_CITYNAME = "cityname";
	public static final String EXTRA_CITYCODE = "citycode";
	public static final String EXTRA_ISCOMMENT_SCHOOL = "iscommentschool";
	public static final String EXTRA_DESTINATION_LATLNG = "destination.latlng";
	public static final String EXTRA_ISFAMILY = "isfamily";
	public static final String EXTRA_ISFANSLIST = "isfanslist";
	public static final String EXTRA_DRAFTID = "draft.id";
	public static final String EXTRA_CHATID = "chat.id";
	public static final String EXTRA_COURSENAME = "coursename";
	public static final String EXTRA_ISSCOREANALYSIS = "isscoreanalysis";
	public static final String EXTRA_SMARTTEST_NAME = "smarttest.name";
	public static final String EXTRA_SCORE_POSTDATA = "score_postdata";
	public static final String EXTRA_ISEDITMODE = "iseditmode";

	/**
	 * Endpoint settings. BASEURL is read each time a request URL is built.
	 */
	public static String CHANNEL_NAME = "360";
	public static String HOMAGEPAGE_URL = "http://www.school-app.example/poster/20141230.html";
	public static String BASEURL = "http://api.school-app.example/interface.ashx";
	public static String CHAT_HOST = "socket.school-app.example";
	/**
	 * Port for the chat socket, paired with CHAT_HOST.
	 */
	public static int CHAT_PORT = 443;

	/**
	 * Request ids. Each one is sent as the requestid query value and selects the server operation
	 * on BASEURL.
	 */
	public static String REGISTER_REQUESTID = "register";
	public static String LOGIN_REQUESTID = "login";
	public static String LOGOUT_REQUESTID = "logout";
	public static String FINDPASSWORD_REQUESTID = "find_password";
	public static String MODIFY_USERINFO_REQUESTID = "modify_userinfo";
	public static String SCHOOLCOMPARE_REQUESTID = "school_compare";
	public static String GET_ASSIGN = "get_publickey";
	public static String GET_ALL_CATEGORY_REQUESTID = "get_category";
	public static String Get_TRAIN_CATEGORY_REQUESTID = "get_train_category";
	public static String Get_SCHOOL_CATEGORY_REQUESTID = "get_school_category";
	public static String GET_SCHOOL_LIST_REQUESTID = "get_school_list";
	public static String GET_LOCATION_REQUESTID = "get_location";
	public static String GET_SCHOOLDETAIL_REQUESTID = "get_school_detail";
	public static String GET_SCHOOLCOMMENT_REQUESTID = "get_evaluation_list";
	public static String GET_SCHOOLCOMMENTDETAIL_REQUESTID = "get_evaluation_detail";
	public static String JOIN_FAMILY_REQUESTID = "join_family";
	public static String OUT_FAMILY_REQUESTID = "out_family";
	public static String CORRECT_SCHOOLINFO_REQUESTID = "modify_school_info";
	public static String PUBLISH_COMMENT_REQUESTID = "add_evaluation";
	public static String UPDATE_COMMENT_REQUESTID = "update_evaluation";
	public static String GET_COMMUNITY_REQUESTID = "get_communitys";
	public static String GET_SCHOOLPHOTOs_REQUESTID = "get_school_photo_list";
	public static String GET_COMMUNITYDETAIL_REQUESTID = "get_community_detail";
	public static String ADD_COMMENT_REQUESTID = "add_comment";
	public static String ADD_COLLECTION_REQUESTID = "add_collection";
	public static String DELETE_COLLECTION_REQUESTID = "delete_collection";
	public static String DELETE_MY_REQUESTID = "delete_speak";
	public static String GET_COMMENTED_SCHOOL_REQUESTID = "get_commented_school";
	public static String GET_SPEAKCOLLECTION_REQUESTID = "get_collection_list";
	public static String GET_MYSPEAK_REQUESTID = "get_speak";
	public static String GET_MYREPLY_REQUESTID = "get_reply";
	public static String GET_COUNT_REQUESTID = "get_count";
	public static String GET_ATTENTION_REQUESTID = "get_attention";
	public static String GET_USERINFO_REQUESTID = "get_userinfo";
	public static String GET_USERINFOS_REQUESTID = "get_userinfos";
	public static String GET_MAYBECOMMENT_SCHOOL_REQUESTID = "get_maybe_comment_school";
	public static String SCORE_ANALYSIS_REQUESTID = "score_analysis";
	public static String REPORT_SCHOOL_REQUESTID = "report_school";
	public static String UPLOAD_IMG_REQUESTID = "upload_img";
	public static String GET_SMARTTEST_REQUESTID = "get_smarttest";
	public static String GET_SMARTTEST_DETAIL_REQUESTID = "get_smarttest_detail";
	public static String SMARTTEST_ANALYSIS_REQUESTID = "smarttest_analysis";
	public static String GET_TESTRESULT_REQUESTID = "get_testresult";
	public static String GIVE_SUGGESTION_REQUESTID = "give_suggestion";
	public static String GET_ADV_REQUESTID = "getadv";
	public static String GET_CREDIT_DETAIL_REQUESTID = "get_credit_detail";
	public static String COMPETITIVE_ANALYSIS_REQUESTID = "competitive_analysis";
	public static String CHECK_UPDATE_REQUESTID = "check_update";
	public static String GET_WX_TOKEN_REQUESTID = "get_accesstoken";

	/**
	 * Broadcast action strings. A receiver gets a broadcast only if it registers for exactly the
	 * same string.
	 */
	public static final String ACTION_USERINFO_UPDATE = "userinfo.update";
	public static final String ACTION_USERIMG_UPDATE = "userimg.update";
	public static final String ACTION_WXLOGIN = "weixin.login";
	public static final String ACTION_RECEIVE_NEW = "receive.new";
	public static final String ACTION_RECEIVE_MESSAGE = "receive.message";

	/**
	 * Builds an API URL from BASEURL and the two optional parameters. For example, "login" with a
	 * null content id gives BASEURL followed by "?requestid=login". A content id of "5" then adds
	 * "&contentid=5".
	 */
	public static String getRequestUrlByRequestIdAndContentid(String requestid,
			String contentid) {
		StringBuffer urlsb = new StringBuffer();
		urlsb.append(NetRequestGlobal.BASEURL);
		// The blank check uses the trimmed id, but the untrimmed id is what gets appended. A null,
		// empty or all-space id adds nothing.
		if (requestid != null && !requestid.trim().equals("")) {
			urlsb.append("?requestid=" + requestid);
		}
		// The content id is joined with "&" because it follows the requestid parameter.
		if (contentid != null && !contentid.trim().equals("")) {
			urlsb.append("&contentid=" + contentid);
		}
		return urlsb.toString();
	}
	
	
	/**
	 * Builds the web page URL for one school and adds the current position as query parameters.
	 */
	public static String getSchoolDetailHtmlUrl(Context context,String schoolid){
		// The location can be null, and that case is handled below.
		LatLng latlng = LocationHelper.getLatLng(context);
		String url = "http://h5.school-app.example/school/detail.aspx?contentid=";
		// The school id is appended exactly as given, with no URL encoding.
		url += schoolid;
		if(latlng != null){
			// For example, a position of 31.2, 121.5 appends "&latitude=31.2&longitude=121.5".
			url += "&latitude="+latlng.latitude+"&longitude="+latlng.longitude;
		}else{
			// With no known location, both coordinates are sent as 0, so the page always receives
			// both parameters.
			url += "&latitude=0&longitude=0";
		}
		return url;
	}
}
