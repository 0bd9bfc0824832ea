/*
 * Central holder of the app's string settings: server base addresses, the chat host and port, key
 * strings, broadcast action names, and requestid values. It also has static helpers that build
 * full page and interface addresses by appending ids, coordinates or query parameters to fixed
 * bases. Most fields are non-final statics, so any class can reassign them at runtime, and every
 * reader sees the change. The only cached state is the download-progress action, which is built
 * from the package name on its first request and reused after that.
 */
package com.student.ischool.framework.loader;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.student.ischool.request.LocationHelper;

public class NetRequestGlobal {

    /**
     * Being static final with a literal value, this is a compile-time constant, so classes that
     * read it get the text copied in and don't see it change unless they are recompiled too.
     */
    public final static String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Non-final, so it can be reassigned at runtime; the two literals are joined at compile time
     * into one address.
     */
    public static String BASEURL_ONLINE = "https://m"+".campus.example";
    /**
     * Copies the reference held by BASEURL_ONLINE when the class is initialised; reassigning
     * BASEURL_ONLINE later does not change BASEURL, so a different base must be assigned to
     * BASEURL directly.
     */
    public static String BASEURL = NetRequestGlobal.BASEURL_ONLINE;
    /**
     * Alternative base addresses that nothing in this class reads; they only take effect once some
     * code assigns one of them to BASEURL.
     */
    public static String BASEURL_TEST = "https://m3"+".campus.example";
    public static String BASEURL_PREONLINE = "https://m4"+".campus.example";

    public static String UPGRADE_TEST_URL = "http://file.campus.example/image/god/";

    public static String SIGNALR_URL = "http://wk2dev.campus.example/wklive";

    /**
     * Host name with no scheme, kept apart from its port so the two can be combined or replaced on
     * their own; both are non-final.
     */
    public static String CHAT_HOST = "socket.school-app.example";
    public static int CHAT_PORT = 443;

    /**
     * Builds an interface address by appending the requestid and contentid query parameters to a
     * fixed base, skipping any argument that is null or only whitespace; values go in as given,
     * with no trimming or encoding. For example, requestId "login" and contentid "5" give the base
     * followed by "?requestid=login&contentid=5", and two blank arguments give just the base.
     */
    public static String getRequestUrlByRequestIdAndContentid(String requestId,
                                                              String contentid) {
        StringBuffer sb = new StringBuffer();
        sb.append("https://api.campus.example/interface.ashx");
        // The trim check treats "   " as empty, the same as null, so a value made only of spaces
        // adds no parameter.
        if (requestId != null && !requestId.trim().equals("")) {
            sb.append("?requestid="+requestId);
        }
        // Joined with '&' as a further parameter; this step reads nothing from the requestId step,
        // so it depends only on contentid.
        if (contentid != null && !contentid.trim().equals("")) {
            sb.append("&contentid=" + contentid);
        }
        return sb.toString();
    }

    /**
     * Web page bases; the compare and question pages are full page addresses, while the home page
     * base ends with a slash so a path can follow.
     */
    public static String HOMAGEPAGE_URL = "https://h5" + ".campus.example/";
    public static String SCHOOLCOMPARE_URL = "http://h5"+".campus.example/school/compare.aspx";
    public static String UPGRADETEST_URL = "https://h5"+".campus.example/sdmap/question.aspx";

    /**
     * Shared key strings; a sender and a receiver have to use the same constant, so renaming a
     * value breaks any pair of callers that still use the old text.
     */
    public static final String EXTRA_PACKAGEINFO = "packageinfo";
    public static final String EXTRA_ASSISTPACKAGEINFO = "assist.packageinfo";
    public static final String EXTRA_CONTRACTINFO = "contractinfo";
    public static final String EXTRA_LOGINRESPONSE = "login.response";
    public static final String EXTRA_WX_PAYRESULT = "payresult";
    public static final String EXTRA_PAY_ERROR_MSG = "pay.error.msg";
    public static final String EXTRA_ROOMID = "roomid";
    public static final String EXTRA_TABINDEX = "tabindex";
    public static final String EXTRA_REFRESHURL = "refresh_url";
    public static final String EXTRA_COURSENAME = "coursename";
    public static final String EXTRA_LECTUREDETAIL = "lecture.detail";
    public static final String EXTRA_CHATID = "chat.id";
    public static final String EXTRA_CHATMESSAGE = "chat.message";
    public static final String EXTRA_SHOWHEAD = "showhead";
    public static final String EXTRA_NEW = "new";
    public static final String EXTRA_ISCATEGORYSELECT = "iscategoryselect";
    public static final String EXTRA_SELECTCATEGORY = "selectcategory";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_SCHOOLCATEGORY = "school.category";
    public static final String EXTRA_CITYNAME = "cityname";
    public static final String EXTRA_CITYCODE = "citycode";
    public static final String EXTRA_LOCATION = "location";
    public static final String EXTRA_COMPANY = "company";
    public static final String EXTRA_LATLNG = "latlng";
    public static final String EXTRA_DESTINATION_LATLNG = "destination.latlng";
    public static final String EXTRA_INTERVIEW = "interview";
    public static final String EXTRA_ADDRESS_INFO = "address.info";
    public static final String EXTRA_NOTIFICATION_INFO = "notification.info";
    public static final String EXTRA_VERSION_INFO = "version.info";
    public static final String EXTRA_UPGRADE_RESULT = "upgrade.result";
    public static final String EXTRA_INTERVIEW_ORDERS = "interview_orders";
    public static final String EXTRA_UPGRADE_TYPE = "upgrade.type";
    public static final String EXTRA_INTERVIEW_GUIDE = "interview.guide";
    public static final String EXTRA_SMARTTEST_NAME = "smarttest.name";
    public static final String EXTRA_SELECTORSHOW = "selector.show";
    public static final String EXTRA_SCHOOLSELECTOR = "school.selector";
    public static final String EXTRA_SCHOOLSELECTOR_INDEX = "school.selector.index";
    public static final String EXTRA_SCHOOLSELECT = "school.select";
    public static final String EXTRA_SCHOOLINFO_CORRECT = "school.info.correct";
    public static final String EXTRA_INTERVIEW_ISPLAYMODE = "interview.playmode";
    public static final String EXTRA_ISFAMILY = "isfamily";
    public static final String EXTRA_ISFANSLIST = "isfanslist";
    public static final String EXTRA_DOWNLOAD_PROGRESS = "download.progress";
    public static final String EXTRA_ISEDITMODE = "iseditmode";
    public static final String EXTRA_UPDATE_INTERVIEW = "update.interview";
    public static final String EXTRA_DRAFTID = "draft.id";
    public static final String EXTRA_GLOBALADV = "global.adv";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_SCORE_POSTDATA = "score_postdata";
    public static final String EXTRA_ISSCOREANALYSIS = "isscoreanalysis";
    public static final String EXTRA_ISCOMMENT_SCHOOL = "iscommentschool";
    public static final String EXTRA_ENTRANCEROAD = "entranceroad";
    /**
     * Unlike the keys above, these are not final, so they are not compile-time constants, and any
     * class could reassign them at runtime.
     */
    public static String EXTRA_SCHOOLID = "school.id";
    public static String EXTRA_SCHOOLIDS = "school.ids";
    public static String EXTRA_CATEGORYID = "category.id";
    public static String EXTRA_CATEGORYTYPE = "category.type";
    public static String EXTRA_SCHOOLNAME = "school.name";
    public static String EXTRA_SCHOOLADDRESS = "school.address";
    public static String EXTRA_COMMENT = "community.speak";
    /**
     * A pair of keys, so two school values can be carried side by side.
     */
    public static final String EXTRA_PK_SCHOOL1="pk.school1";
    public static final String EXTRA_PK_SCHOOL2="pk.school2";
    public static String EXTRA_PARENTID = "parent.id";
    public static String EXTRA_ISREPLY = "comment.reply";

    //外部访问地址
    public static String COMMUNITYDETAIL_URL = "http://h5"+".campus.example/comment/list.aspx?contentid=";
    /**
     * Ends with "contentid=", so an id is appended straight after it; getCourseDetailHtmlUrl
     * builds on this base.
     */
    public static String COURSEDETAIL_URL = "http://h5"+".campus.example/course/detail.aspx?contentid=";
    public static String CHANNEL_NAME = "360";
    public static String DOWNLOD_PAGE_URL = "http://a"+".app.qq.com/o/simple.jsp?pkgname=com.student.ischool";

    /**
     * Action name strings; both the sender and the receiver must use the same constant for a
     * message to match.
     */
    public static final String ACTION_PAYRESPONSE = "weixin.pay";
    public static final String ACTION_WXLOGIN = "weixin.login";

    public static final String ACTION_SEND_MESSAGE_SUCCESS = "send.message.success";
    public static final String ACTION_RECEIVE_MESSAGE_ROBOT = "receive.message.robot";
    public static final String ACTION_RECEIVE_MESSAGE_CONSULT = "receive.message.consult";
    public static final String ACTION_RECEIVE_MESSAGE_CONSULT1 = "receive.message.consult1";
    public static final String ACTION_REFRESH = "refresh";
    public static final String ACTION_SEND_MESSAGE_CONSULT = "send.message.consult";
    public static final String ACTION_CHILDRENTEST_FINISH = "childrentest_finish";
    public static final String ACTION__FAMILYTEST_FINISH = "familytest_finish";
    public static final String ACTION_REFRESH_HOME = "refresh_home";
    public static final String ACTION_REVOKECHAT = "revoke.chat";
    public static final String ACTION_RECEIVE_MESSAGE = "receive.message";
    public static final String ACTION_SEND_MESSAGE = "send.message";
    public static final String ACTION_ONLINE = "online";
    public static final String ACTION_UPLOADART_SUCCESS = "upload.art.success";
    public static final String ACTION_ORDERSUCESS = "order.success";
    public static final String ACTION_RECEIVE_CONSULATION = "receive.consulation.";
    public static final String ACTION_INROOM_SUCCESS = "inroom.success";
    public static final String ACTION_INROOM_FAIL = "inroom.fail";
    public static final String ACTION_RECEIVE_QUESTIONMESSAGE = "receive.questionmessage";
    public static final String ACTION_SEND_QUESTIONEMESSAGE = "send.question.message";
    public static final String ACTION_RECEIVE_LECTUREMESSAGE = "receive.lecturemessage";
    public static final String ACTION_SEND_LECTUREMESSAGE = "send.lecture.message";
    public static final String ACTION_REVOKEQUESTION = "revoke.question";
    public static final String ACTION_REVOKELECTURE = "revoke.lecture";
    public static final String ACTION_DELETE_INTERVIEWPACKAGE = "delete.interviewpackage";
    public static final String ACTION_UPDATE_INTERVIEW = "update.interview";
    public static final String ACTION_CHECK_INTERVIEW = "check.interview";
    public static final String ACTION_BINDINFO_UPDATE = "bindinfo_update";
    public static final String ACTION_RECEIVE_NEW = "receive.new";
    public static final String ACTION_USERIMG_UPDATE = "userimg.update";
    public static final String ACTION_USERINFO_UPDATE = "userinfo.update";
    public static final String ACTION_USERINFO_UPDATE_FAIL = "userinfo.update.fail";
    public static final String ACTION_ADDRESSINFO_UPDATE = "addressinfo.update";
    public static final String ACTION_PACKAGEINFO_SUBMIT = "packageinfo_submit";
    public static final String ACTION_CONTRACTINFO_SUBMIT = "contractinfo_submit";

    /**
     * Has a single %s, which getDOWNLOAD_PROGRESS_ACTION fills with the package name.
     */
    private static final String ACTION_DOWNLOAD_PROGRESS_FORMAT = "%s.downloadprogress";

    // built lazily from the package name
    private static String ACTION_DOWNLOAD_PROGRESS = null;

    //刷接口
    public static String REGISTER_REQUESTID = "register";
    /**
     * Values that can be passed as the requestId argument of getRequestUrlByRequestIdAndContentid,
     * where each becomes the requestid query parameter.
     */
    public static String LOGIN_REQUESTID = "login";
    public static String LOGOUT_REQUESTID = "logout";
    public static String FINDPASSWORD_REQUESTID = "find_password";
    public static String MODIFY_USERINFO_REQUESTID = "modify_userinfo";
    public static String SCHOOLCOMPARE_REQUESTID = "school_compare_v2";

    public static String GET_SCHOOL_LIST_DEEP_REQUESTID = "get_school_list_deep";

    public static String GET_ASSIGN = "get_publickey";

    public static String GET_ALL_CATEGORY_REQUESTID = "get_category";
    public static String Get_TRAIN_CATEGORY_REQUESTID = "get_train_category";
    public static String Get_SCHOOL_CATEGORY_REQUESTID = "get_school_category";
    public static String GET_SCHOOL_LIST_REQUESTID = "get_school_list_v2";
    public static String GET_LOCATION_REQUESTID = "get_location_v2";

    public static String GET_INTERVIEW_LOCATION_REQUESTID = "get_interview_location";
    public static String GET_SCHOOLDETAIL_REQUESTID = "get_school_detail_v2";
    public static String GET_SCHOOLDETAIL_DEEP_REQUESTID = "get_school_detail_deep";

    public static String GET_SCHOOLCOMMENT_REQUESTID = "get_evaluation_list";
    public static String GET_SCHOOLCOMMENTDETAIL_REQUESTID = "get_evaluation_detail";
    public static String JOIN_FAMILY_REQUESTID = "join_family";
    public static String OUT_FAMILY_REQUESTID = "out_family";

    public static String CORRECT_SCHOOLINFO_REQUESTID = "modify_school_info";
    public static String PUBLISH_COMMENT_REQUESTID = "add_evaluation";
    public static String UPDATE_COMMENT_REQUESTID = "update_evaluation";

    public static String GET_COMMUNITY_REQUESTID = "get_communitys";
    public static String GET_SCHOOLPHOTOs_REQUESTID = "get_school_photo_list_v2";
    public static String GET_COMMUNITYDETAIL_REQUESTID = "get_community_detail";
    public static String ADD_COMMENT_REQUESTID = "add_comment";

    public static String ADD_COLLECTION_REQUESTID = "add_collection";
    public static String DELETE_COLLECTION_REQUESTID = "delete_collection";
    public static String DELETE_MY_REQUESTID = "delete_speak";
    public static String GET_COMMENTED_SCHOOL_REQUESTID = "get_commented_school";
    public static String GET_SPEAKCOLLECTION_REQUESTID = "get_collection_list";
    public static String GET_MYSPEAK_REQUESTID = "get_speak_v3";
    public static String GET_MYREPLY_REQUESTID = "get_reply_v3";
    public static String GET_COUNT_REQUESTID = "get_count";

    public static String GET_ATTENTION_REQUESTID = "get_attention";
    public static String GET_USERINFO_REQUESTID = "get_userinfo";
    public static String GET_USERINFOS_REQUESTID = "get_userinfos";
    public static String GET_MAYBECOMMENT_SCHOOL_REQUESTID = "get_maybe_comment_school";
    public static String SCORE_ANALYSIS_REQUESTID = "score_analysis";
    public static String REPORT_SCHOOL_REQUESTID = "report_school";
    public static String UPLOAD_IMG_REQUESTID = "upload_img";
    public static String UPLOAD_LOG_REQUESTID = "upload_log";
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

    public static String GET_HOTNEW_REQUESTID = "get_article_list";
    public static String GET_HOMEPAGE_REQUESTID = "home_index";
    public static String GET_RECOMMENDSCHOOL_REQUESTID = "get_recommend_school";
    public static String COOPERATE_REQUESTID = "cooperative_agent";
    public static String GET_SCHOOLCOLLECTION_REQUESTID = "get_collect_school";
    public static String GET_ARTICLECOLLECTION_REQUESTID = "get_collect_article";
    public static String GET_COURSECOLLECTION_REQUESTID = "get_collect_course";
    public static String GET_LECTURECOLLECTION_REQUESTID = "get_collect_lecture";
    public static String GET_UPGRADE_QUESTION_REQUESTID = "get_upgrade_question";
    public static String GET_UPGRADE_RESULT_REQUESTID = "get_upgrade_result";
    public static String GET_UPGRADE_HOME_REQUESTID = "get_upgrade_home";
    public static String GET_COURSE_LIST_REQUESTID = "get_course_list";
    public static String GET_COURSE_DETAIL_REQUESTID = "get_course_detail";
    public static String POST_CONSULATION_REQUESTID = "post_consultation";
    public static String GET_CONSULATION_LIST_REQUESTID = "get_courseconsultation_list";
    public static String SIGNUP_REQUESTID = "signup";
    public static String GET_RANDOMCODE_REQUESTID = "get_rnd_code";
    public static String PREPAY_REQUESTID = "prepay";
    public static String CHECK_INTERVIEWREPORT = "check_interviewreport";
    public static String UPLOAD_INTERVIEW_REQUESTID = "upload_interview";
    public static String GET_INTERVIEW_LIST_REQUESTID = "get_interview_list";
    public static String GET_INTERVIEW_QUESTION_REQUESTID = "get_interview_question";
    public static String UPLOAD_ART_REQUESTID = "upload_art";
    public static String GET_INTERVIEWPACKAGE_LIST_REQUESTID = "get_interviewpackage_list";
    public static String SUBMIT_INTERVIEW_REQUESTID = "submit_interview";
    public static String GET_INTERVIEW_DETAIL_REQUESTID = "get_interview_detail";
    public static String DELETE_INTERVIEW_RESULT_REQUESTID = "delete_interview_result";
    public static String GET_ENTRANCELOAD_LIST_REQUESTID = "get_entranceroad_list";
    public static String DELETE_INTERVIEWPACKAGE = "delete_interviewpackage";
    public static String UPLOAD_INTERVIEWPACKAGE = "upload_interviewpackage";
    public static String ADD_COUPON_REQUESTID = "use_coupon";
    public static String GET_EXPLAIN = "get_explain";
    public static String GET_LECTUREDETAIL_REQUESTID = "get_lecture_detail";
    public static String GET_LECTUREMESSAGE_LIST_REQUESTID = "get_lecturemessage_list";
    public static String GET_LECTORMESSAGE_LIST_REQUESTID = "get_lectormessage_list";
    public static String GET_QUESTIONMESSAGE_LIST_REQUESTID = "get_questionmessage_list";
    public static String GET_LECTURE_LIST_REQUESTID = "get_lecture_list";
    public static String GET_LECTURE_LIST_V2_REQUESTID = "get_lecture_list_v2";
    public static String LECTURE_APPOINT = "lecture_appoint";
    public static String GET_LECTURE_HOME = "lecture_home";
    public static String GET_LECTOR_LIST = "get_lector_list";
    public static String GET_LECTOR_DETAIL = "get_lector_detail";
    public static String GET_TRAILERS_LIST = "get_trailer_list";
    public static String GET_FOOTPRINT_LIST_REQUESTID = "get_footprint_list";
    public static String GET_TOOL_LIST_REQUESTID = "get_tool_list";
    public static String GET_HOME_SCHOOL_REQUESTID = "get_school";
    public static String GET_EXCLUSIVEINTERVIEW_LIST_REQUESTID = "get_exclusiveinterview_list";
    public static String GET_HOTPUSH_LIST_REQUESTID = "get_hotpush_list";
    public static String GET_ARTICL_EDETAIL_REQUESTID = "get_article_detail";
    public static String GET_ARTICLECOMMENT_DETAIL_REQUESTID = "get_hotpush_list";
    public static String GET_HOMEINFO_REQUESTID = "get_home_info_v3";
    public static String SUPPORT_REQUESTID = "support";
    public static String REPORT_REQUESTID = "report";
    public static String GET_ARTICLECOMMENTDETAIL_REQUESTID = "get_comment_detail";
    public static String GET_ARTICLECOMMENTLIST_REQUESTID = "get_comment_list";
    public static String Get_CLASSIFICATION_REQUESTID = "get_classification";
    public static String GET_SMART_REPLY = "get_smart_reply";

    public static String GET_REGULARINTERVIEW_LIST_REQUESTID = "get_regular_test";
    public static String GET_FAMILYTEST_REQUESTID = "get_family_test";
    public static String SUBMIT_FAMILYTEST_REQUESTID = "submit_family_test";
    public static String GET_REGULARTEST_REQUESTID = "get_regular_test";
    public static String GET_UPGRADEREPORT_REQUESTID = "get_upgrade_report";
    public static String GET_POINTDETAIL_REQUESTID = "get_point_detail";
    public static String GET_POINTRECORD_REQUESTID = "get_point_record";
    public static String ORDER_REQUESTID = "order";
    public static String GET_ORDERLIST_REQUESTID = "get_order_list";
    public static String GET_ORDERDETAIL_REQUESTID = "get_order_detail";
    public static String GET_PACKAGELIST_REQUESTID = "get_package_list";
    public static String GET_SCHOOLPACKAGE_LIST_REQUESTID = "get_schoolpackage_list";
    public static String GET_ENTRANCEPROMISE_REQUESTID = "get_entrance_promise";
    public static String GET_MYARTICLE_REQUESTID = "get_myarticle";
    public static String GET_MYNOTIFICATION_REQUESTID = "get_mynotification";
    public static String GET_MYLECTURE_REQUESTID = "get_mylecture";
    public static String GET_MYSCHOOLNEWS_REQUESTID = "get_myschoolnews";
    public static String GET_TARGETINTERVIEW_LIST_REQUESTID = "get_targetinterview_list";
    public static String GET_LOCATESCHOOL_LIST_REQUESTID = "get_locateschool_list";
    public static String GET_FAMILY_TEST_RESULT_REQUESTID = "get_family_test_result";
    public static String GET_REGULAR_TEST_RESULT_REQUESTID = "get_regular_test_result";
    public static String GET_CHILDREN_TEST_RESULT_REQUESTID = "get_children_test_result";
    public static String GET_ADDRESS_LIST_REQUESTID = "get_address_list";//收货地址列表
    public static String SUBMIT_ADDRESS__REQUESTID = "submit_address";//提交收货地址
    public static String DELETE_ADDRESS__REQUESTID = "delete_address";//删除收货地址
    public static String SET_ADDRESS_DEFAULT_REQUESTID = "set_address_default";//设置默认收货地址
    public static String CANCELORDER_REQUESTID = "cancel_order";//取消订单
    public static String GET_CONSULT_LIST_REQUESTID = "get_consult_list";
    public static String GET_COUPON_LIST_REQUESTID = "get_coupon_list";

    /**
     * Builds a school detail page address from the school id and the last known coordinates. For
     * example, id "12" at latitude 31.2 and longitude 121.5 gives the detail base plus
     * "12&latitude=31.2&longitude=121.5".
     */
    public static String getSchoolDetailHtmlUrl(Context context, String schoolId) {
        // The coordinate lookup needs the Context; its null result is the only case that leads to
        // the zero fallback below.
        LatLng latLng = LocationHelper.getLatLng(context);
        // schoolId is appended as-is, so a null id becomes the text "null" in the address.
        String url = "http://h5"+".campus.example/school/detail.aspx?contentid=" + schoolId;
        // without a known location the page gets zero coordinates
        return latLng != null ? url + "&latitude=" + latLng.latitude + "&longitude=" + latLng.longitude
                : url + "&latitude=0&longitude=0";
    }

    /**
     * Appends contentid to a fixed replay page address with no checks; a null becomes "null".
     */
    public static String getInterviewHtmlUrl(String contentid) {
        return "http://h5"+".campus.example/interview/replay.aspx?contentid=" + contentid;
    }

    /**
     * Adds the schoolid parameter after the contentid, since COURSEDETAIL_URL already ends with
     * "contentid=". For example, "7" and "3" give that base plus "7&schoolid=3".
     */
    public static String getCourseDetailHtmlUrl(String contentid, String schoolId) {
        return COURSEDETAIL_URL + contentid + "&schoolid=" + schoolId;
    }

    /**
     * Returns the action name for download progress, built from the package name the first time
     * and cached in a static field after that. Later calls return the cached value and ignore
     * their context argument.
     */
    public static String getDOWNLOAD_PROGRESS_ACTION(Context context) {
        if (ACTION_DOWNLOAD_PROGRESS == null) {
            // For a package named com.student.ischool this gives
            // "com.student.ischool.downloadprogress"; different apps get different action names
            // this way.
            ACTION_DOWNLOAD_PROGRESS = String.format(ACTION_DOWNLOAD_PROGRESS_FORMAT, context.getPackageName());
        }
        return ACTION_DOWNLOAD_PROGRESS;
    }

    /**
     * Appends the lecture id to a fixed room page address; a null id becomes "null".
     */
    public static String getLectureDetailHtmlUrl(String lectureId) {
        return "http://h5"+".campus.example/lecture/room.aspx?id=" + lectureId;
    }

    /**
     * Returns a fixed address with no parameters; each call rebuilds the same string.
     */
    public static String getLectureListHtmlUrl() {
        return "http://h5"+".campus.example/lecture/list.aspx";
    }
}
