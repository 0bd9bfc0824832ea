/*
 * Sends app analytics to Baidu's StatService behind one static switch, and builds the label
 * strings that go with events. The lifecycle and event methods each ask ifNeedReport, which only
 * reads isOpenMobileSdk, then forward to StatService. They discard any exception, so a statistics
 * failure never reaches the calling activity. getCommonReportStr builds a comma-separated
 * key=value string from the launching intent, the clock, the device, the token UA, the app version
 * and LoginHelper's current user. The two-argument onEvent and getFailReportStr both use that
 * string.
 */
package com.student.ischool.statistics;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobstat.StatService;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.model.login.UserInfo;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.login.LoginHelper;

public class BaiduStatisticsWrapper
{
    /**
     * 统计上报开关
     */
    public static boolean isOpenMobileSdk = true;

    /**
     * 供Activity重写onResume()方法调用
     * 
     * @param context
     *            上下文
     */
    public static void onResume(Context context)
    {
        try
        {
            if (ifNeedReport(context))
            {
                StatService.onResume(context);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 供Activity重写onPause()方法调用
     * 
     * @param context
     *            上下文
     */
    public static void onPause(Context context)
    {
        try
        {
            if (ifNeedReport(context))
                StatService.onPause(context);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 事件统计入口
     * 
     * @param context
     *            上下文
     * @param eventid
     *            注册的EventID
     * @param label
     *            自定义参数
     */
    public static void onEvent(Context context, String eventid, String label)
    {
        try
        {
            // The call is logged before the switch is checked, so events still appear in the log
            // while reporting is off.
            AspLog.v("MobileSdkWrapper", "onEvent=" + context + "," + eventid + "," + label);
            if (ifNeedReport(context))
            {
                StatService.onEvent(context, eventid, label);
            }
        }
        catch (Exception e)
        {
        }
    }

    // 需要统计点击次数
    /**
     * 事件统计入口
     * 
     * @param context
     *            上下文
     * @param eventid
     *            注册的EventID
     * @param label
     *            自定义参数
     * @param actioncount
     *            事件次数
     */
    public static void onEvent(Context context, String eventid, String label, int actioncount)
    {
        try
        {
            if (ifNeedReport(context))
            {
                StatService.onEvent(context, eventid, label, actioncount);
            }
        }
        catch (Exception e)
        {
        }
    }

    /***
     * 获取统计的错误消息字符串
     * 
     * @param context
     * @param errormsg
     * @return
     */
    public static String getFailReportStr(Context context, String errormsg)
    {
        // Example result: "url=...,timestamp=...,version=...,errormsg=timeout". A null errormsg
        // appends the text null.
        StringBuffer sb = new StringBuffer(getCommonReportStr(context));
        sb.append(",errormsg=" + errormsg);
        return sb.toString();
    }

    /***
     * 获取当前的Token信息
     * 
     * @param context
     * @return
     */
    public static TokenInfo getTokenInfo(Context context)
    {
        // The token always comes from LoginHelper.
        return LoginHelper.getInstance(context).getTokenInfo();
    }

    /***
     * 是否需要统计
     * 
     * @param context
     *            上下文
     * @return true:需要上报。false:关闭，不需要
     */
    private static boolean ifNeedReport(Context context)
    {
        // The context argument is not used; the decision rests only on the static flag.
        return isOpenMobileSdk;
    }

    /***
     * 获取返回参数字符串
     * 
     * @param context
     *            上下文
     * @return 参数字符串
     */
    public static String getCommonReportStr(Context context)
    {
        TokenInfo tokeninfo = getTokenInfo(context);
        String UA = "";
        if (tokeninfo != null)
        {
            UA = tokeninfo.mUA;
        }
        StringBuffer sb = new StringBuffer();
        // url and title come only from an Activity's intent; for any other context the string
        // starts at timestamp.
        if (context instanceof Activity)
        {
            sb.append("url=" + MMIntent.getContentUrl(((Activity) context).getIntent()) + ",");
            sb.append("title=" + ((Activity) context).getIntent().getStringExtra("com.zentezo.mm.titletext") + ",");
        }
        sb.append("timestamp=" + String.valueOf(System.currentTimeMillis()) + ",");
        sb.append("deviceinfo=" + AspireUtils.getMMDeviceInfo(context) + ",");
        // When there is no token, UA stays empty and the segment reads "ua=,".
        sb.append("ua=" + UA + ",");
        sb.append("version=" + MobileAdapter.getMMVersion());
        // User details come last and only when a user is present; otherwise the string ends at
        // version with no trailing comma.
        UserInfo userinfo = LoginHelper.getInstance(context).getUserInfo();
        if (userinfo != null)
        {
            sb.append("," + userinfo.toString());
        }
        return sb.toString();
    }

    /***
     * 简洁调用
     * 
     * @param context
     *            上下文
     * @param eventid
     *            事件ID
     */
    public static void onEvent(Context context, String eventid)
    {
        // The label is built on every call even when reporting is off, because the switch is only
        // checked later inside the three-argument onEvent.
        String label = getCommonReportStr(context);
        onEvent(context, eventid, label);
    }
}
