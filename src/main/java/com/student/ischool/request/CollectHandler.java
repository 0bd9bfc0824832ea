/*
 * Adds an item to the user's collection, or removes it or another owned item, by posting a form
 * with the content id and a numeric type. The current state picks the add or the delete request,
 * and the type picks a statistics event to log. Only one request may be in flight at a time. The
 * reply is parsed by CommonHandlerParser, which calls back into this object. On success the state
 * flips and the FamilyHandlerListener learns the new state; on failure only a toast is shown.
 */
package com.student.ischool.request;

import android.content.Context;
import android.widget.Toast;

import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.statistics.BaiduStatisticsWrapper;
import com.student.ischool.framework.util.ToastManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.model.Result;

public class CollectHandler implements CommonHandlerListener {

	public static final int COLLECT_TYPE_FAMILY = 1;//收藏学堂
	public static final int COLLECT_TYPE_COMMUNITY = 2;//收藏动态
	public static final int COLLECT_TYPE_SPEAK = 3;//收藏发言
	public static final int COLLECT_TYPE_ACTIVITY = 4;//收藏活动
	public static final int DELETE_TYPE_SCHOOLCOMMENT = 5;
	public static final int DELETE_TYPE_MYSPEAK = 6;//个人发言删除
	public static final int DELETE_TYPE_MYREPLY = 7;//我的回复删除
	public static final int DELETE_TYPE_MYFANS = 8;//我的粉丝删除
	public static final int DELETE_TYPE_MYATTENTION = 9;//我的关注删除
	public static final int DELETE_TYPE_MYNEW = 10;
	public static final int DELETE_TYPE_MYMESSAGE = 11;//我的消息删除
	public static final int DELETE_TYPE_MYDRAFT = 12;//我的草稿删除
	public static final int TYPE_SMARTTESTRESULT = 13;//提交智能测试结果
	public static final int TYPE_SCORETESTRESULT = 14;//提交学业水平测试结果
	private Context mContext;
	/**
	 * Current state of the item. True sends the delete request and false sends the add request,
	 * and each successful reply flips it.
	 */
	private boolean mIsCollected;
	private String mContentId;
	private int mType;
	/**
	 * Set once loadUrl has been issued and cleared in onHandleSuccess or onHandleFail. While it is
	 * true, startHandle shows a toast and sends nothing.
	 */
	private boolean isHandleing;
	/**
	 * Action names for the success and failure toasts; when null, the default words for collect or
	 * delete are used.
	 */
	private String mJoinHandleName;
	private String mOutHandleName;
	private FamilyHandlerListener mListener;
	
	public CollectHandler(Context context, boolean isCollected,
			String contentid, int type) {
		mContext = context;
		mIsCollected = isCollected;
		mContentId = contentid;
		mType = type;
	}
	
	/**
	 * 
	 * @param joinhandlename 参加的名称
	 * @param outhandlename 退出的名称
	 */
	public void setHandleMessage(String joinhandlename, String outhandlename) {
		mJoinHandleName = joinhandlename;
		mOutHandleName = outhandlename;
	}
	
	public void startHandle() {
		if (isHandleing) {
			ToastManager.showCommonToast(mContext, "上次请求还在操作，请稍候！", Toast.LENGTH_SHORT);
			return;
		}
		String requestid = null;
		String eventid = null;
		// The state is read here, before the reply, so the toast text in the callbacks matches the
		// request that was actually sent.
		if (mIsCollected) {
			requestid = NetRequestGlobal.DELETE_COLLECTION_REQUESTID;
			switch (mType) {
			case COLLECT_TYPE_FAMILY:
				eventid="DeleteFamily";
				break;
			case COLLECT_TYPE_COMMUNITY:
				eventid="DeleteCommunity";
				break;
			case COLLECT_TYPE_SPEAK:
				eventid="DeleteCollectComment";
				break;
			case DELETE_TYPE_MYSPEAK:
				eventid="DeleteMyComment";
				break;
			case DELETE_TYPE_MYREPLY:
				eventid="DeleteReply";
				break;
			case DELETE_TYPE_MYFANS:
				eventid="DeleteFans";
				break;
			case DELETE_TYPE_MYATTENTION:
				eventid="DeleteAttentions";
				break;
			case TYPE_SMARTTESTRESULT:
				eventid="CollectSmartTest";
				break;
			// Types with no case, such as DELETE_TYPE_MYNEW or TYPE_SCORETESTRESULT, leave eventid
			// null, so the request is still sent but no event is logged.
			default:
				break;
			}
		} else {
			requestid = NetRequestGlobal.ADD_COLLECTION_REQUESTID;
			switch (mType) {
			case COLLECT_TYPE_FAMILY:
				eventid="CollectFamily";
				break;
			case COLLECT_TYPE_COMMUNITY:
				eventid="CollectCommunity";
				break;
			case COLLECT_TYPE_SPEAK:
				eventid="CollectComment";
				break;
			case DELETE_TYPE_MYFANS:
				eventid="DeleteFans";
				break;
			case DELETE_TYPE_MYATTENTION:
				eventid="DeleteAttentions";
				break;
			case TYPE_SMARTTESTRESULT:
				eventid="CollectSmartTest";
				break;
			default:
				break;
			}
		}
		
		if(!AspireUtils.isEmpty(eventid)){
			BaiduStatisticsWrapper.onEvent(mContext, eventid);
		}
		// No content id is put in the URL; it travels in the form body instead.
		String url = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(
				requestid, null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The contentid field is left out when empty, while type is always sent, e.g.
		// COLLECT_TYPE_SPEAK gives type=3.
		if (!AspireUtils.isEmpty(mContentId)) {
			params.add(new BasicNameValuePair("contentid", mContentId));
		}
		params.add(new BasicNameValuePair("type", ""+mType));
		HttpEntity httpentity = null;
		// If the encoding is not supported, httpentity stays null and is passed to loadUrl as it
		// is.
		try {
			httpentity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UrlLoader urlloader = UrlLoader.getDefault(mContext);
		TokenInfo token = LoginHelper.getInstance(mContext).getTokenInfo();
		urlloader.loadUrl(url, httpentity, new MakeHttpHead(mContext, token),
				new CommonHandlerParser(mContext, this));
		// The busy flag is set after the load call, so a reply can only clear it once this line
		// has run.
		isHandleing = true;
	}
	
	public void setListener(FamilyHandlerListener listener) {
		mListener = listener;
	}

	@Override
	public void onHandlerContent(Result pResult) {
		// The outcome is taken from onHandleSuccess and onHandleFail.
	}

	@Override
	public void onStarHandle() {
	}

	/**
	 * The toast uses the state from before the flip: with mIsCollected true and mOutHandleName
	 * null it reads "删除成功", then the state becomes false and the listener receives false.
	 */
	@Override
	public void onHandleSuccess() {
		isHandleing = false;
		String successmsg = null;
		if (mIsCollected) {
			successmsg = new StringBuilder().append(mOutHandleName == null ? "删除" : mOutHandleName).append("成功").toString(); 
		} else {
			successmsg = new StringBuilder().append(mJoinHandleName == null ? "收藏" : mJoinHandleName).append("成功").toString();
		}
		ToastManager.showCommonToast(mContext, successmsg, Toast.LENGTH_SHORT);
		mIsCollected = !mIsCollected;
		if (mListener != null)
			mListener.onHandleSuccess(mIsCollected);
	}

	/**
	 * The collected state is left unchanged here. A message from the server is shown when present;
	 * otherwise a default is built from the current state.
	 */
	@Override
	public void onHandleFail(String errormsg) {
		isHandleing = false;
		if (AspireUtils.isEmpty(errormsg)) {
			if (mIsCollected) {
				errormsg = new StringBuilder().append(mOutHandleName == null ? "删除" : mOutHandleName).append("失败，请重新操作！").toString(); 
			} else {
				errormsg = new StringBuilder().append(mJoinHandleName == null ? "收藏" : mJoinHandleName).append("失败，请重新操作！").toString();
			}
		}
		ToastManager.showCommonToast(mContext, errormsg, Toast.LENGTH_SHORT);
	}
}
