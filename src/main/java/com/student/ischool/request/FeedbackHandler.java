/*
 * Posts the user's feedback text as the form field "content" to the suggestion endpoint. It uses
 * CommonHandler, which gets the URL and body from the two overrides at the end. On success it
 * closes the hosting Activity when there is one, then shows a toast; on failure it shows a fixed
 * toast.
 */
package com.student.ischool.request;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.student.ischool.framework.util.ToastManager;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import com.student.ischool.framework.loader.NetRequestGlobal;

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
		// The base class runs its own success handling first, before the screen is closed.
		super.onHandleSuccess();
		if(mContext instanceof Activity){
			((Activity)mContext).finish();
		}
		ToastManager.showCommonToast(mContext, "提交成功", Toast.LENGTH_SHORT);
	}

	@Override
	public void onHandleFail(String errormsg) {
		super.onHandleFail(errormsg);
		// The fixed text is shown in place of the server's errormsg.
		ToastManager.showCommonToast(mContext, "提交失败", Toast.LENGTH_SHORT);
	}

	@Override
	protected String getRequestUrl() {
		return NetRequestGlobal.getRequestUrlByRequestIdAndContentid(NetRequestGlobal.GIVE_SUGGESTION_REQUESTID, null);
	}

	@Override
	protected RequestBody getHttpEntity() {
		// The body holds whatever setContent stored, so setContent has to be called before the
		// request is built.
		return new FormBody.Builder().add("content", mContent).build();
	}
}
