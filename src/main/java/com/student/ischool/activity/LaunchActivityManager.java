package com.student.ischool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.search.core.RouteLine;
import com.student.ischool.R;
import com.student.ischool.chat.ChatDataFactory;
import com.student.ischool.chat.MessageDataFactory;
import com.student.ischool.chat.NewsDataFactory;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.data.score.ScoreRecord;
import com.student.ischool.datafactory.CategorySelectDataFactory;
import com.student.ischool.datafactory.CommunityDataFactory;
import com.student.ischool.datafactory.CommunityDetailDataFactory;
import com.student.ischool.datafactory.CompareTabCreateFactory;
import com.student.ischool.datafactory.CompetitiveAnalysisDataFactory;
import com.student.ischool.datafactory.CreditDetailDataFactory;
import com.student.ischool.datafactory.FamilyTabCreateFactory;
import com.student.ischool.datafactory.PictureDataFactory;
import com.student.ischool.datafactory.PictureDetailDataFactory;
import com.student.ischool.datafactory.PublishCommentDataFactory;
import com.student.ischool.datafactory.ReportSchoolDataFactory;
import com.student.ischool.datafactory.SchoolCategoryDataFactory;
import com.student.ischool.datafactory.SchoolCommentDataFactory;
import com.student.ischool.datafactory.SchoolCommentDetailFactory;
import com.student.ischool.datafactory.SchoolCompareDataFactory;
import com.student.ischool.datafactory.SchoolDataFactory;
import com.student.ischool.datafactory.SchoolDetailDataFactory;
import com.student.ischool.datafactory.SchoolInfoCorrectDataFactory;
import com.student.ischool.datafactory.SchoolIntroTabCreateFactory;
import com.student.ischool.datafactory.SchoolOtherErrorDataFactory;
import com.student.ischool.datafactory.SortDataFactory;
import com.student.ischool.datafactory.SpeakDetailDataFactory;
import com.student.ischool.datafactory.TrainCategoryDataFactory;
import com.student.ischool.datafactory.TrainCompareDataFactory;
import com.student.ischool.datafactory.UploadImgDataFactory;
import com.student.ischool.datafactory.map.BusRoutePlanDataFactory;
import com.student.ischool.datafactory.map.DriveRoutePlanDataFactory;
import com.student.ischool.datafactory.map.RoutePlanStepDataFactory;
import com.student.ischool.datafactory.map.SchoolRoutePlanTabCreateFactory;
import com.student.ischool.datafactory.map.WalkRoutePlanDataFactory;
import com.student.ischool.datafactory.mine.BindPhoneCreateFactory;
import com.student.ischool.datafactory.mine.ChangePhoneCreateFactory;
import com.student.ischool.datafactory.mine.EditPwdCreateFactory;
import com.student.ischool.datafactory.mine.FindPwdCreateFactory;
import com.student.ischool.datafactory.mine.MineInfoDataFactory;
import com.student.ischool.datafactory.mydatafactory.CommentDraftDataFactory;
import com.student.ischool.datafactory.mydatafactory.MayBeCommentDataFactory;
import com.student.ischool.datafactory.mydatafactory.MyAttentionDataFactory;
import com.student.ischool.datafactory.mydatafactory.MyCollectSpeakDataFactory;
import com.student.ischool.datafactory.mydatafactory.MyCollectTestResultDataFactory;
import com.student.ischool.datafactory.mydatafactory.MyCollectionTabCreateFactory;
import com.student.ischool.datafactory.mydatafactory.MyCommentSchoolDataFactory;
import com.student.ischool.datafactory.mydatafactory.MyDraftTabCreateFactory;
import com.student.ischool.datafactory.mydatafactory.MyReplyDataFactory;
import com.student.ischool.datafactory.mydatafactory.MySpeakDataFactory;
import com.student.ischool.datafactory.mydatafactory.SpeakDraftDataFactory;
import com.student.ischool.datafactory.setting.AboutWeDataFactory;
import com.student.ischool.datafactory.setting.AccountClashSettingDataFactory;
import com.student.ischool.datafactory.setting.AccountSettingDataFactory;
import com.student.ischool.datafactory.setting.CommonSettingDataFactory;
import com.student.ischool.datafactory.setting.ContractSettingDataFactory;
import com.student.ischool.datafactory.setting.CooperateSettingDataFactory;
import com.student.ischool.datafactory.setting.FeebackSettingDataFactory;
import com.student.ischool.datafactory.setting.PhoneCodeSettingDataFactory;
import com.student.ischool.datafactory.setting.PublishRecordSettingDataFactory;
import com.student.ischool.datafactory.setting.PublishSettingDataFactory;
import com.student.ischool.datafactory.settingdatafactory.AboutDataFactory;
import com.student.ischool.datafactory.settingdatafactory.FeedbackDataFactory;
import com.student.ischool.datafactory.settingdatafactory.UserInfoEditDataFactory;
import com.student.ischool.datafactory.smarttest.SmartTestDataFactory;
import com.student.ischool.datafactory.smarttest.SmartTestDetailDataFactory;
import com.student.ischool.datafactory.smarttest.SmartTestExplainDataFactory;
import com.student.ischool.datafactory.smarttest.SmartTestResultDataFactory;
import com.student.ischool.datafactory.userdatafactory.UserFamilyDataFactory;
import com.student.ischool.datafactory.userdatafactory.UserHomePageFactory;
import com.student.ischool.datafactory.userdatafactory.UserSpeakDataFactory;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.activity.ExpandableListBrowserActivity;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.model.School;
import com.student.ischool.model.User;
import com.student.ischool.model.setting.AccountConflictInfo;
import com.student.ischool.scorefollow.AnalysisResultDataFactory;
import com.student.ischool.scorefollow.ScoreCreateActivity;
import com.student.ischool.scorefollow.ScoreDataFactory;
import com.student.ischool.scorefollow.ScoreFormActivity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds the intent of every native screen the app opens by name. Each screen is one of the
 * framework hosts driven by a factory class named in the intent (list, expandable list, custom,
 * tab) or a concrete activity; the arguments travel as the extras and content url the target
 * reads. Screens shown as a tab inside a TabBrowserActivity are built the same way and handed
 * to the tab host.
 */
public class LaunchActivityManager {

	/** account root of the user centre: answers the bound phone and third-party accounts */
	public static final String ACCOUNT_INFO_URL = "https://user.school-app.example/account";

	/** community list type: parents' meetings (家长会) */
	private static final String COMMUNITY_TYPE_FAMILY = "0";
	/** community list type: the community square (社区广场) */
	private static final String COMMUNITY_TYPE_SQUARE = "1";

	/** CommentIteamData shows each row's floor (楼主, 1楼...) on the detail screens */
	private static final String EXTRA_SHOWFLOORNUMBER = "isshowflownumber";

	/** CollectHandler type of a collected post */
	private static final int COLLECT_TYPE_SPEAK = 3;
	/** CollectHandler type of a collected smart-test result */
	private static final int COLLECT_TYPE_TESTRESULT = 13;

	//----------------------------------------------------------
	// hosts
	//----------------------------------------------------------

	private static String url(String requestId, String contentId) {
		return NetRequestGlobal.getRequestUrlByRequestIdAndContentid(requestId, contentId);
	}

	/** the url of requestId and contentId with one more query parameter */
	private static String url(String requestId, String contentId, String param, Object value) {
		return url(requestId, contentId) + "&" + param + "=" + value;
	}

	private static Intent setTitle(Intent intent, String title) {
		if (intent != null && title != null) {
			intent.putExtra(BaseFrameActivity.CUSTOM_TITLE_TEXT, title);
		}
		return intent;
	}

	/** list screen whose AbstractJsonListDataFactory loads url */
	private static Intent jsonList(Context context, String url, Class<?> factory) {
		return ListBrowserActivity.getLaunchMeIntent(context, null, url, factory.getName(), null);
	}

	/** list screen whose AbstractJsonListDataFactory loads url with a POST body */
	private static Intent jsonListPost(Context context, String url, Class<?> factory, String postData, boolean isStringEntity) {
		return ListBrowserActivity.getLaunchMeIntent(context, null, url, factory.getName(), null, false, postData, isStringEntity);
	}

	/** list screen whose AbstractMemListDataFactory builds its rows from data */
	private static Intent memList(Context context, Class<?> factory, Collection data) {
		return ListBrowserActivity.getLaunchMeIntent(context, null, null, factory.getName(),
				data == null ? new ArrayList<Object>() : data);
	}

	private static Intent memList(Context context, Class<?> factory) {
		return memList(context, factory, null);
	}

	/** list screen fed by an AsyncListDataLoader (constructor (Activity, ListItemListener)) */
	private static Intent loaderList(Context context, Class<?> loader) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(context, loader.getName());
		if (intent == null) {
			throw new IllegalArgumentException(loader.getName() + " is no list loader");
		}
		return intent;
	}

	/** expandable list screen whose json factory loads url */
	private static Intent expandableList(Context context, String url, Class<?> factory, boolean selectorShow) {
		Intent intent = ExpandableListBrowserActivity.getLaunchMeIntent(context, null, url, factory.getName(), null, false);
		intent.putExtra(NetRequestGlobal.EXTRA_SELECTORSHOW, selectorShow);
		return intent;
	}

	private static Intent custom(Context context, Class<?> factory) {
		return CustomBrowserActivty.getLaunchMeIntent(context, factory.getName());
	}

	private static Intent tabs(Context context, Class<?> factory) {
		return TabBrowserActivity.getLaunchMeIntent(context, factory.getName(), null);
	}

	/** copies a string extra of the calling screen's intent, when the caller is an activity that has it */
	private static void copyExtra(Context context, Intent intent, String name) {
		if (context instanceof Activity && ((Activity) context).getIntent() != null) {
			String value = ((Activity) context).getIntent().getStringExtra(name);
			if (value != null && !intent.hasExtra(name)) {
				intent.putExtra(name, value);
			}
		}
	}

	//----------------------------------------------------------
	// settings and account (ischool:// routes of the framework BrowserLauncher)
	//----------------------------------------------------------

	public static Intent getCommonSettingLaunchIntent(Context context) {
		return setTitle(memList(context, CommonSettingDataFactory.class), "通用设置");
	}

	public static Intent getAboutWeLaunchIntent(Context context) {
		return setTitle(memList(context, AboutWeDataFactory.class), "关于我们");
	}

	public static Intent getPublishSettingLaunchIntent(Context context) {
		return setTitle(memList(context, PublishSettingDataFactory.class), "推送设置");
	}

	public static Intent getPublishRecordSettingLaunchIntent(Context context) {
		return setTitle(memList(context, PublishRecordSettingDataFactory.class), "推送记录");
	}

	public static Intent getFeebackSettingLaunchIntent(Context context) {
		return setTitle(memList(context, FeebackSettingDataFactory.class), "意见反馈");
	}

	public static Intent getContractSettingLaunchIntent(Context context) {
		return setTitle(memList(context, ContractSettingDataFactory.class), "协议及声明");
	}

	public static Intent getCooperateSettingLaunchIntent(Context context) {
		return setTitle(memList(context, CooperateSettingDataFactory.class), "合作");
	}

	/** the bound phone and third-party accounts, read from the user centre */
	public static Intent getAccountSettingLaunchIntent(Context context) {
		return setTitle(jsonList(context, ACCOUNT_INFO_URL, AccountSettingDataFactory.class), "账号设置");
	}

	/** resolves an account conflict: the accounts of conflictInfo, to keep one of them */
	public static Intent getAccountSettingLaunchIntent(Context context, AccountConflictInfo conflictInfo) {
		Intent intent = memList(context, AccountClashSettingDataFactory.class);
		intent.putExtra("conflictinfo", conflictInfo);
		return setTitle(intent, "账号设置");
	}

	public static Intent getAccountInfoLaunchIntent(Context context) {
		return setTitle(memList(context, MineInfoDataFactory.class), "个人资料");
	}

	public static Intent getEditPwdLaunchIntent(Context context) {
		return custom(context, EditPwdCreateFactory.class);
	}

	public static Intent getBindAccountLaunchIntent(Context context) {
		return custom(context, BindPhoneCreateFactory.class);
	}

	public static Intent getChangePhoneLaunchIntent(Context context) {
		return custom(context, ChangePhoneCreateFactory.class);
	}

	public static Intent getFindPwdLaunchIntent(Context context) {
		return custom(context, FindPwdCreateFactory.class);
	}

	/** the country code picker; it returns the code as the "phonecode" result extra */
	public static Intent getPhoneCodeSettingLaunchIntent(Context context) {
		return setTitle(memList(context, PhoneCodeSettingDataFactory.class), "选择国家和地区");
	}

	//----------------------------------------------------------
	// older settings and "my" home
	//----------------------------------------------------------

	public static Intent getLaunchAboutMeIntent(Context context) {
		return setTitle(memList(context, AboutDataFactory.class), "关于");
	}

	public static Intent getLaunchFeedbackIntent(Context context) {
		return setTitle(memList(context, FeedbackDataFactory.class), "意见反馈");
	}

	public static Intent getLaunchUserInfoEditIntent(Context context) {
		return setTitle(memList(context, UserInfoEditDataFactory.class), "修改资料");
	}

	/** completes the profile: sex, city, the child's sex and birthday */
	public static Intent getLaunchModifyUserInfoIntent(Context context) {
		return new Intent(context, PerfectInfoActivity.class);
	}

	public static Intent getLaunchCreditDetailIntent(Context context) {
		return setTitle(jsonList(context, url(NetRequestGlobal.GET_CREDIT_DETAIL_REQUESTID, null),
				CreditDetailDataFactory.class), "我的积分");
	}

	public static Intent getLaunchMaybeCommentIntent(Context context) {
		return setTitle(jsonList(context, url(NetRequestGlobal.GET_MAYBECOMMENT_SCHOOL_REQUESTID, null),
				MayBeCommentDataFactory.class), "可点评的学校");
	}

	public static Intent getLaunchMyCommentedSchoolIntent(Context context) {
		return setTitle(jsonList(context, url(NetRequestGlobal.GET_COMMENTED_SCHOOL_REQUESTID, null),
				MyCommentSchoolDataFactory.class), "点评过的学校");
	}

	public static Intent getLaunchMySpeakIntent(Context context) {
		return setTitle(jsonList(context, url(NetRequestGlobal.GET_MYSPEAK_REQUESTID, null),
				MySpeakDataFactory.class), "我的发言");
	}

	public static Intent getLaunchMyReplyIntent(Context context) {
		return setTitle(jsonList(context, url(NetRequestGlobal.GET_MYREPLY_REQUESTID, null),
				MyReplyDataFactory.class), "我的回复");
	}

	public static Intent getLaunchMyAttentionIntent(Context context) {
		Intent intent = jsonList(context, url(NetRequestGlobal.GET_ATTENTION_REQUESTID, null, "type", 0),
				MyAttentionDataFactory.class);
		intent.putExtra(NetRequestGlobal.EXTRA_ISFANSLIST, false);
		return setTitle(intent, "我的关注");
	}

	public static Intent getLaunchMyFansIntent(Context context) {
		Intent intent = jsonList(context, url(NetRequestGlobal.GET_ATTENTION_REQUESTID, null, "type", 1),
				MyAttentionDataFactory.class);
		intent.putExtra(NetRequestGlobal.EXTRA_ISFANSLIST, true);
		return setTitle(intent, "我的粉丝");
	}

	public static Intent getLaunchMyCollectionTabIntent(Context context) {
		return setTitle(tabs(context, MyCollectionTabCreateFactory.class), "我的收藏");
	}

	/** tab of MyCollectionTabCreateFactory: collected posts */
	public static Intent getLaunchMySpeakCollectionIntent(Context context) {
		return jsonList(context, url(NetRequestGlobal.GET_SPEAKCOLLECTION_REQUESTID, null, "type", COLLECT_TYPE_SPEAK),
				MyCollectSpeakDataFactory.class);
	}

	/** tab of MyCollectionTabCreateFactory: collected smart-test results */
	public static Intent getLaunchMyTestResultCollectionIntent(Context context) {
		return jsonList(context, url(NetRequestGlobal.GET_SPEAKCOLLECTION_REQUESTID, null, "type", COLLECT_TYPE_TESTRESULT),
				MyCollectTestResultDataFactory.class);
	}

	public static Intent getLaunchDraftTabIntent(Context context) {
		return setTitle(tabs(context, MyDraftTabCreateFactory.class), "草稿箱");
	}

	/** tab of MyDraftTabCreateFactory: review drafts */
	public static Intent getLaunchCommentDraftIntent(Context context) {
		return loaderList(context, CommentDraftDataFactory.class);
	}

	/** tab of MyDraftTabCreateFactory: post drafts */
	public static Intent getLaunchSpeakDraftIntent(Context context) {
		return loaderList(context, SpeakDraftDataFactory.class);
	}

	/** private chats (latest message of each partner) */
	public static Intent getLaunchMessageIntent(Context context) {
		return setTitle(loaderList(context, MessageDataFactory.class), "私信");
	}

	/** system notifications */
	public static Intent getLaunchNewsIntent(Context context) {
		return setTitle(loaderList(context, NewsDataFactory.class), "消息");
	}

	/** private chat with user */
	public static Intent getLaunchChatIntent(Context context, User user) {
		Intent intent = loaderList(context, ChatDataFactory.class);
		ISchoolIntent.setLayoutID(intent, R.layout.chat_layout);
		if (user != null) {
			intent.putExtra(NetRequestGlobal.EXTRA_CHATID, user.userid);
			IntentExtraDataHelper.putObject(intent, user);
			setTitle(intent, user.nickname);
		}
		return intent;
	}

	//----------------------------------------------------------
	// other users
	//----------------------------------------------------------

	public static Intent getLaunchUserHomePageIntent(Context context, User user) {
		Intent intent = jsonList(context, url(NetRequestGlobal.GET_USERINFO_REQUESTID, user.userid),
				UserHomePageFactory.class);
		IntentExtraDataHelper.putObject(intent, user);
		return setTitle(intent, user.nickname);
	}

	public static Intent getLaunchUserSpeakIntent(Context context, User user) {
		return setTitle(jsonList(context, url(NetRequestGlobal.GET_MYSPEAK_REQUESTID, user.userid),
				UserSpeakDataFactory.class), "TA的发言");
	}

	public static Intent getLaunchUserCommentedSchoolIntent(Context context, User user) {
		return setTitle(jsonList(context, url(NetRequestGlobal.GET_COMMENTED_SCHOOL_REQUESTID, user.userid),
				MyCommentSchoolDataFactory.class), "TA点评过的学校");
	}

	public static Intent getLaunchUserFamilyIntent(Context context, User user) {
		return setTitle(jsonList(context, url(NetRequestGlobal.GET_COMMUNITY_REQUESTID, user.userid, "type", COMMUNITY_TYPE_FAMILY),
				UserFamilyDataFactory.class), "TA的家长会");
	}

	//----------------------------------------------------------
	// school category, area and list
	//----------------------------------------------------------

	/** school categories; selectorShow opens it as a picker without the area group */
	public static Intent getLaunchSchoolCategoryIntent(Context context, boolean selectorShow) {
		return setTitle(expandableList(context, url(NetRequestGlobal.Get_SCHOOL_CATEGORY_REQUESTID, null),
				SchoolCategoryDataFactory.class, selectorShow), "找学校");
	}

	/** training categories; selectorShow opens it as a picker without the area group */
	public static Intent getLaunchTrainCategorIntent(Context context, boolean selectorShow) {
		return setTitle(expandableList(context, url(NetRequestGlobal.Get_TRAIN_CATEGORY_REQUESTID, null),
				TrainCategoryDataFactory.class, selectorShow), "找培训");
	}

	/** category picker of the school list (a local activity over the list), for a list of the given type */
	public static Intent getLaunchAllCategoryIntent(Context context, int type) {
		Intent intent = expandableList(context, url(NetRequestGlobal.GET_ALL_CATEGORY_REQUESTID, null, "type", type),
				TrainCategoryDataFactory.class, true);
		intent.putExtra(NetRequestGlobal.EXTRA_CATEGORYTYPE, type);
		return intent;
	}

	/**
	 * multi-select category picker; the choice returns as the "selectcategory" result extra. The
	 * factory is a picker by itself: "selector.show" would make its rows pick for a school list.
	 */
	public static Intent getLaunchCategorySelectIntent(Context context) {
		return setTitle(expandableList(context, url(NetRequestGlobal.GET_ALL_CATEGORY_REQUESTID, null),
				CategorySelectDataFactory.class, false), "选择类别");
	}

	/** sort picker of the school list (a local activity over the list) */
	public static Intent getLaunchSortSelectIntent(Context context) {
		return memList(context, SortDataFactory.class);
	}

	/** province, city, district and street picker; selectorShow shows it as the list's distance picker */
	public static Intent getLauchAreaSelectIntent(Context context, boolean selectorShow) {
		Intent intent = new Intent(context, AreaSelectActivity.class);
		intent.putExtra(NetRequestGlobal.EXTRA_SELECTORSHOW, selectorShow);
		return intent;
	}

	/** the list tab of SchoolTabCreateFactory: schools matching selector */
	public static Intent getLaunchNearSchoolIntent(Context context, SchoolSelector selector) {
		String postData = selector == null ? null : selector.generatePostData(context);
		Intent intent = jsonListPost(context, url(NetRequestGlobal.GET_SCHOOL_LIST_REQUESTID, null),
				SchoolDataFactory.class, postData, false);
		ISchoolIntent.setLayoutID(intent, R.layout.school_list_layout);
		if (selector != null) {
			intent.putExtra(NetRequestGlobal.EXTRA_CATEGORYID, selector.categoryid);
		}
		copyExtra(context, intent, NetRequestGlobal.EXTRA_CATEGORYID);
		return intent;
	}

	public static Intent getLaunchReportSchoolIntent(Context context) {
		return setTitle(memList(context, ReportSchoolDataFactory.class), "报告学校");
	}

	//----------------------------------------------------------
	// school detail
	//----------------------------------------------------------

	/** the tabs "basic info" and "parent reviews" of a school */
	public static Intent getLaunchSchoolIntroTabIntent(Context context, String schoolId, String schoolName) {
		Intent intent = tabs(context, SchoolIntroTabCreateFactory.class);
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, schoolId);
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLNAME, schoolName);
		return setTitle(intent, schoolName);
	}

	/** tab of SchoolIntroTabCreateFactory: the school's detail */
	public static Intent getLaunchSchoolDetailIntent(Context context, String schoolId, SchoolSelector selector) {
		Intent intent = jsonList(context, url(NetRequestGlobal.GET_SCHOOLDETAIL_REQUESTID, schoolId),
				SchoolDetailDataFactory.class);
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, schoolId);
		if (selector != null) {
			intent.putExtra(NetRequestGlobal.EXTRA_CATEGORYID, selector.categoryid);
		}
		copyExtra(context, intent, NetRequestGlobal.EXTRA_SCHOOLNAME);
		return intent;
	}

	/** tab of SchoolIntroTabCreateFactory / SchoolCommentTabCreateFactory: reviews, type 0 all, 1 good, 2 bad */
	public static Intent getLaunchScoolCommentIntent(Context context, String schoolId, int type) {
		Intent intent = jsonList(context, url(NetRequestGlobal.GET_SCHOOLCOMMENT_REQUESTID, schoolId, "type", type),
				SchoolCommentDataFactory.class);
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, schoolId);
		copyExtra(context, intent, NetRequestGlobal.EXTRA_SCHOOLNAME);
		return intent;
	}

	public static Intent getLaunchSchoolCommentDetailIntent(Context context, String commentId) {
		Intent intent = jsonList(context, url(NetRequestGlobal.GET_SCHOOLCOMMENTDETAIL_REQUESTID, commentId),
				SchoolCommentDetailFactory.class);
		intent.putExtra(EXTRA_SHOWFLOORNUMBER, true);
		copyExtra(context, intent, NetRequestGlobal.EXTRA_SCHOOLID);
		copyExtra(context, intent, NetRequestGlobal.EXTRA_SCHOOLNAME);
		return setTitle(intent, "点评详情");
	}

	/** write a review of the school; a draft or an edit adds its own extras */
	public static Intent getLaunchPublishCommentIntent(Context context, String schoolId) {
		Intent intent = memList(context, PublishCommentDataFactory.class);
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, schoolId);
		return setTitle(intent, "点评");
	}

	public static Intent getLaunchSchoolMapIntent(Context context, School school) {
		Intent intent = new Intent(context, SchoolMapActivity.class);
		IntentExtraDataHelper.putObject(intent, school);
		return intent;
	}

	public static Intent getLaunchSchoolInfoCorrectIntent(Context context, School school) {
		Intent intent = memList(context, SchoolInfoCorrectDataFactory.class);
		IntentExtraDataHelper.putObject(intent, school);
		return setTitle(intent, "基本信息报错");
	}

	public static Intent getLaunchSchoolOtherErrorIntent(Context context, School school) {
		Intent intent = memList(context, SchoolOtherErrorDataFactory.class);
		IntentExtraDataHelper.putObject(intent, school);
		return setTitle(intent, "其他");
	}

	/** the photo tabs of a school */
	public static Intent getLaunchSchoolPhotoDetailIntent(Context context, String schoolId) {
		Intent intent = tabs(context, PictureDetailDataFactory.class);
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, schoolId);
		return setTitle(intent, "学校相册");
	}

	/** tab of PictureDetailDataFactory: photos of type 0 all, 1 environment, 2 teaching */
	public static Intent getLaunchSchoolPhotoIntent(Context context, String schoolId, int type) {
		Intent intent = jsonList(context, url(NetRequestGlobal.GET_SCHOOLPHOTOs_REQUESTID, schoolId, "type", type),
				PictureDataFactory.class);
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, schoolId);
		return intent;
	}

	public static Intent getLaunchSchoolPhotoUploadIntent(Context context, String schoolId) {
		Intent intent = memList(context, UploadImgDataFactory.class);
		ISchoolIntent.setLayoutID(intent, R.layout.upload_img_layout);
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, schoolId);
		return setTitle(intent, "上传照片");
	}

	/** the school against the schools that selector picks (its category, near the user) */
	public static Intent getLaunchCompetitiveAnalysisIntent(Context context, String schoolId, SchoolSelector selector) {
		String postData = selector == null ? null : selector.generatePostData(context);
		Intent intent = jsonListPost(context, url(NetRequestGlobal.COMPETITIVE_ANALYSIS_REQUESTID, schoolId),
				CompetitiveAnalysisDataFactory.class, postData, false);
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, schoolId);
		return setTitle(intent, "竞争力分析");
	}

	//----------------------------------------------------------
	// compare
	//----------------------------------------------------------

	public static Intent getLaunchCompareTabIntent(Context context) {
		return tabs(context, CompareTabCreateFactory.class);
	}

	/** tab of CompareTabCreateFactory: two schools */
	public static Intent getLanchSchoolCompareIntent(Context context) {
		Intent intent = loaderList(context, SchoolCompareDataFactory.class);
		ISchoolIntent.setLayoutID(intent, R.layout.pk_result_layout);
		return intent;
	}

	/** tab of CompareTabCreateFactory: two training schools */
	public static Intent getLanchTrainCompareIntent(Context context) {
		Intent intent = loaderList(context, TrainCompareDataFactory.class);
		ISchoolIntent.setLayoutID(intent, R.layout.pk_result_layout);
		return intent;
	}

	//----------------------------------------------------------
	// community and posts
	//----------------------------------------------------------

	public static Intent getLaunchFamilyTabIntent(Context context) {
		return tabs(context, FamilyTabCreateFactory.class);
	}

	/** tab of FamilyTabCreateFactory: the community square */
	public static Intent getLaunchCommunityIntent(Context context) {
		return jsonList(context, url(NetRequestGlobal.GET_COMMUNITY_REQUESTID, null, "type", COMMUNITY_TYPE_SQUARE),
				CommunityDataFactory.class);
	}

	/** tab of FamilyTabCreateFactory: the parents' meetings */
	public static Intent getLaunchFamilyIntent(Context context) {
		Intent intent = jsonList(context, url(NetRequestGlobal.GET_COMMUNITY_REQUESTID, null, "type", COMMUNITY_TYPE_FAMILY),
				CommunityDataFactory.class);
		intent.putExtra(NetRequestGlobal.EXTRA_ISFAMILY, true);
		return intent;
	}

	/** the posts of a community; type is the type of the list it was picked from ("0" parents' meeting) */
	public static Intent getLaunchCommunityDetailIntent(Context context, String communityId, String type) {
		Intent intent = jsonList(context, url(NetRequestGlobal.GET_COMMUNITYDETAIL_REQUESTID, communityId),
				CommunityDetailDataFactory.class);
		if (COMMUNITY_TYPE_FAMILY.equals(type)) {
			intent.putExtra(NetRequestGlobal.EXTRA_ISFAMILY, true);
		}
		return intent;
	}

	/** a post with its replies */
	public static Intent getLaunchSpeakDetailIntent(Context context, String speakId, boolean isFamily) {
		Intent intent = jsonList(context, url(NetRequestGlobal.GET_SCHOOLCOMMENTDETAIL_REQUESTID, speakId),
				SpeakDetailDataFactory.class);
		intent.putExtra(EXTRA_SHOWFLOORNUMBER, true);
		intent.putExtra(NetRequestGlobal.EXTRA_ISFAMILY, isFamily);
		return setTitle(intent, "详情");
	}

	/** write a post in the community (or a reply, with the extras the caller adds) */
	public static Intent getLaunchSpeakIntent(Context context, String communityId, boolean isFamily) {
		Intent intent = new Intent(context, SpeakActivity.class);
		intent.putExtra(NetRequestGlobal.EXTRA_SCHOOLID, communityId);
		intent.putExtra(NetRequestGlobal.EXTRA_ISFAMILY, isFamily);
		return intent;
	}

	//----------------------------------------------------------
	// smart test
	//----------------------------------------------------------

	public static Intent getLaunchSmartTestIntent(Context context) {
		Intent intent = jsonList(context, url(NetRequestGlobal.GET_SMARTTEST_REQUESTID, null), SmartTestDataFactory.class);
		ISchoolIntent.setLayoutID(intent, R.layout.smarttest_layout);
		return setTitle(intent, "智能测评");
	}

	public static Intent getLaunchSmartTestExplainIntent(Context context) {
		return setTitle(memList(context, SmartTestExplainDataFactory.class), "测评说明");
	}

	public static Intent getLaunchSmartTestDetailIntent(Context context, String testId, String testName) {
		Intent intent = jsonList(context, url(NetRequestGlobal.GET_SMARTTEST_DETAIL_REQUESTID, testId),
				SmartTestDetailDataFactory.class);
		intent.putExtra(NetRequestGlobal.EXTRA_SMARTTEST_NAME, testName);
		return setTitle(intent, testName);
	}

	/**
	 * The result of test testId: with postData (the answers as json) it is analysed now,
	 * without it the stored result is read.
	 */
	public static Intent getLaunchSmartTestResultIntent(Context context, String postData, String testId) {
		Intent intent;
		if (postData != null) {
			intent = jsonListPost(context, url(NetRequestGlobal.SMARTTEST_ANALYSIS_REQUESTID, testId),
					SmartTestResultDataFactory.class, postData, true);
		} else {
			intent = jsonList(context, url(NetRequestGlobal.GET_TESTRESULT_REQUESTID, testId),
					SmartTestResultDataFactory.class);
		}
		copyExtra(context, intent, NetRequestGlobal.EXTRA_SMARTTEST_NAME);
		return setTitle(intent, "测评结果");
	}

	//----------------------------------------------------------
	// scores
	//----------------------------------------------------------

	public static Intent getLaunchScoreListIntent(Context context) {
		Intent intent = loaderList(context, ScoreDataFactory.class);
		ISchoolIntent.setLayoutID(intent, R.layout.score_list_layout);
		return setTitle(intent, "成绩跟踪");
	}

	/** add a score record, or edit record when it is given */
	public static Intent getLaunchCreateScoreIntent(Context context, ScoreRecord record) {
		Intent intent = new Intent(context, ScoreCreateActivity.class);
		if (record != null) {
			IntentExtraDataHelper.putObject(intent, record);
		}
		return intent;
	}

	/** the score chart of the course, year and term of record */
	public static Intent getLaunchScoreFormIntent(Context context, ScoreRecord record) {
		Intent intent = new Intent(context, ScoreFormActivity.class);
		IntentExtraDataHelper.putObject(intent, record);
		return intent;
	}

	/** analysis of the scores in postData (ScorePostData as json) */
	public static Intent getLaunchScoreAnalysisIntent(Context context, String postData) {
		Intent intent = jsonListPost(context, url(NetRequestGlobal.SCORE_ANALYSIS_REQUESTID, null),
				AnalysisResultDataFactory.class, postData, true);
		return setTitle(intent, "成绩分析");
	}

	//----------------------------------------------------------
	// map and routes
	//----------------------------------------------------------

	/** route tabs to the school the caller puts on the intent */
	public static Intent getLaunchRoutePlanTabIntent(Context context) {
		return setTitle(tabs(context, SchoolRoutePlanTabCreateFactory.class), "路线规划");
	}

	/** a route list screen of the routeplan layout (start and end above the list) */
	private static Intent routePlanList(Context context, Class<?> loader) {
		Intent intent = loaderList(context, loader);
		ISchoolIntent.setLayoutID(intent, R.layout.routeplan_layout);
		return intent;
	}

	/** tab of SchoolRoutePlanTabCreateFactory */
	public static Intent getLaunchBusRoutePlanIntent(Context context) {
		return routePlanList(context, BusRoutePlanDataFactory.class);
	}

	/** tab of SchoolRoutePlanTabCreateFactory */
	public static Intent getLaunchDriveRoutePlanIntent(Context context) {
		return routePlanList(context, DriveRoutePlanDataFactory.class);
	}

	/** tab of SchoolRoutePlanTabCreateFactory */
	public static Intent getLaunchWalkRoutePlanIntent(Context context) {
		return routePlanList(context, WalkRoutePlanDataFactory.class);
	}

	/** the steps of route, drawn on the map */
	public static Intent getLaunchRoutePlanStepIntent(Context context, RouteLine route) {
		Collection<Object> data = new ArrayList<Object>();
		data.add(route);
		Intent intent = memList(context, RoutePlanStepDataFactory.class, data);
		ISchoolIntent.setLayoutID(intent, R.layout.routeplan_step_layout);
		return setTitle(intent, "路线详情");
	}
}
