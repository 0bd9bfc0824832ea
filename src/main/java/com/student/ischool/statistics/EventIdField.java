/*
 * Defines the event IDs passed as eventid to BaiduStatisticsWrapper.onEvent, each a compile-time
 * string constant with a Chinese note naming the user action it records. The literal value is what
 * gets reported, not the constant name. Renaming a constant leaves the sent ID unchanged, while
 * editing a literal changes what StatService receives. Some values differ from their names; for
 * example, EVENTID_COMMUNITY_REPLYCOMMENT sends "CommunityRelyComment".
 */
package com.student.ischool.statistics;

/**
 * Holds only static constants, so callers use them through the class name and never need an
 * instance.
 */
public class EventIdField
{
    // 启动应用
    public static final String EVENTID_START = "Start";
    // 登录
    public static final String EVENTID_LOGINOK = "LoginOK";
    /**
     * Paired with LoginOK under the same note; success and failure of one action use separate IDs
     * rather than a label.
     */
    public static final String EVENTID_LOGINFAIL = "LoginFail";
    // 注册
    public static final String EVENTID_REGISTEROK = "RegisterOK";
    /**
     * Failure counterpart of RegisterOK, covered by the same note above it.
     */
    public static final String EVENTID_REGISTERFAIL = "RegisterFail";
    // 登出
    public static final String EVENTID_LOGOUTOK = "LogoutOk";
    /**
     * Failure counterpart of LogoutOk, whose value ends in lowercase "Ok" unlike the other success
     * IDs, so string comparisons must match it exactly.
     */
    public static final String EVENTID_LOGOUTFAIL = "LogoutFail";
    // 合法活跃(用于合法活跃统计)
    public static final String EVENTID_ACTIVITYSHOW = "ActivityShow";
    // 获取省份
    public static final String EVENTID_GETPROVINCE = "GetProvince";
    // 获取市区
    public static final String EVENTID_GETCITY = "GetCity";
    // 获取区域
    public static final String EVENTID_GETAREA = "GetArea";
    // 选择城市
    public static final String EVENTID_SELECTCITY = "SelectCity";
    // 获取最新的城市
    public static final String EVENTID_RELOCATION = "ReLocation";
    // 获取选择的市区
    public static final String EVENTID_GETSTREET = "GetStreet";
    // 手动检查更新
    public static final String EVENTID_MANUALCHECKUPDATE = "ManualCheckUpdate";
    // 强制升级-升级
    public static final String EVENTID_FORCEDUPGRADE_YES = "ForcedUpgradeYes";
    // 强制升级-取消
    public static final String EVENTID_FORCEDUPGRADE_NO = "ForcedUpgradeNo";
    // 可选升级-升级
    public static final String EVENTID_OPTIONALUPGRADE_YES = "OptionalUpgradeYes";
    // 可选升级-取消
    public static final String EVENTID_OPTIONALUPGRADE_NO = "OptionalUpgradeNo";
    // 搜索学校
    public static final String EVENTID_SEARCH_SCHOOL = "SearchSchool";
    // 删除关注
    public static final String EVENTID_DELETE_ATTENTIONS = "DeleteAttentions";
    // 删除粉丝
    public static final String EVENTID_DELETE_FANS = "DeleteFans";
    // 删除我的评论
    public static final String EVENTID_DELETE_MYCOMMENT = "DeleteMyComment";
    // 删除回复
    public static final String EVENTID_DELETE_REPLY = "DeleteReply";
    // 删除点评校区
    public static final String EVENTID_DELETE_COMMENTSCHOOL = "DeleteCommentSchool";
    // 发表点评
    public static final String EVENTID_COMMUNITY_PUBLISHCOMMENT = "CommunityPublishComment";
    // 发表回复
    public static final String EVENTID_COMMUNITY_REPLYCOMMENT = "CommunityRelyComment";
    // 上传头像
    public static final String EVENTID_UPLOAD_USERIMG = "UploadUserImg";
    // 上传学校图片
    public static final String EVENTID_UPLOAD_SCHOOLIMG = "UploadSchoolImg";
    // 社群收藏
    public static final String EVENTID_COLLECT_COMMUNITY = "CollectCommunity";
    // 家长会收藏
    public static final String EVENTID_COLLECT_FAMILY = "CollectFamily";
    // 点评收藏
    public static final String EVENTID_COLLECT_COMMENT = "CollectComment";
    // 发表家长会点评
    public static final String EVENTID_FAMILY_PUBLISHCOMMENT = "FamilyPublishComment";
    // 回复家长会点评
    public static final String EVENTID_FAMILY_REPLYCOMMENT = "FamilyRelyComment";
    // 删除社群
    public static final String EVENTID_DELETE_COMMUNITY = "DeleteCommunity";
    // 删除家长会
    public static final String EVENTID_DELETE_FAMILY = "DeleteFamily";
    // 分享新浪微博
    public static final String EVENTID_SHARE_SINA = "ShareSina";
    // 分享微信好友
    public static final String EVENTID_SHARE_WEIXINFRIEND = "ShareWeiXinFriend";
    // 分享微信朋友圈
    public static final String EVENTID_SHARE_WEIXINFRIENDFAMILY = "ShareWeixinFriendFamily";
    // 智能测试收藏
    public static final String EVENTID_COLLECT_SMARTTEST = "CollectSmartTest";
    // 删除智能测试收藏
    public static final String EVENTID_DELETECOLLECTION_SMARTTEST = "DeleteCollectSmartTest";
    // 删除点评收藏
    public static final String EVENTID_DELETECOLLECTION_COMMENT = "DeleteCollectComment";
}
