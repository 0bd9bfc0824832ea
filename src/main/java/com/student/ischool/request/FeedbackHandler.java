package com.student.ischool.request;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.student.ischool.utils.ToastManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts the feedback text as the "content" form field. The request flow itself comes from
 * CommonHandler.
 */
public class FeedbackHandler extends CommonHandler implements CommonHandlerListener {
	private String mContent;

	public FeedbackHandler(Context context) {
		super(context);
	}
	
	public void setContent(String content){
		mContent = content;
	}

	@Override
	public void onStarHandle() {
	}

	@Override
	public void onHandleSuccess() {
		// Runs the base handling first, then closes the screen when mContext is an Activity, then
		// shows the toast.
		super.onHandleSuccess();
		if(mContext instanceof Activity){
			((Activity)mContext).finish();
		}
		ToastManager.showCommonToast(mContext, "提交成功", Toast.LENGTH_SHORT);
	}

	@Override
	public void onHandleFail(String errormsg) {
		super.onHandleFail(errormsg);
		// The server's errormsg goes only to the base class. The user always sees the fixed 提交失败.
		ToastManager.showCommonToast(mContext, "提交失败", Toast.LENGTH_SHORT);
	}

	@Override
	protected String getRequestUrl() {
		return NetRequestGlobal.getRequestUrlByRequestIdAndContentid(NetRequestGlobal.GIVE_SUGGESTION_REQUESTID, null);
	}

	@Override
	protected HttpEntity getHttpEntity() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("content", mContent));
		HttpEntity httpentity = null;
		try {
			httpentity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpentity;
	}
}
