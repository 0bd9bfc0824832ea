/*
 * Sends a correction report about one school's details and shows the outcome. startHandle builds
 * the form fields from the error description, the error type and the school's fields, then posts
 * them together with the school id. The inner parser reads the status from the reply, shows a
 * toast and notifies the listener. On success it also opens a dialog whose click, handled by this
 * class, dismisses the bottom menu. setSchoolInfo has to be called before startHandle.
 */
package com.student.ischool.request;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.model.Result;
import com.student.ischool.model.School;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.ToastManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import com.student.ischool.framework.loader.NetRequestGlobal;

public class CorrectSchoolInfoHandler implements DialogInterface.OnClickListener{

	public static final int CORRECTERROR_TYPE_CLOSE = 1;//该学校已经关闭
	public static final int CORRECTERROR_TYPE_BASEINFO = 2;//校名、地址、联系电话等基础信息有误
	public static final int CORRECTERROR_TYPE_OTHER = 3;//其他
	private Context mContext;
	private School mSchoolInfo;
	/**
	 * Only CORRECTERROR_TYPE_CLOSE is tested. Any other value falls through to the basic-info
	 * branch.
	 */
	private int mErrorType;
	/**
	 * A non-empty description takes precedence over mErrorType and always sends type 3.
	 */
	private String mErrorDisc;
	private boolean  isHandleing;
	private CorrectSchoolInfoHandlerListener mListener;
	
	public CorrectSchoolInfoHandler(Context context, int type) {
		mContext = context;
		mErrorType = type;
	}
	
	public void setErrorDisc(String errordisc){
		mErrorDisc = errordisc;
	}

	public void setSchoolInfo(School schoolinfo){
		mSchoolInfo = schoolinfo;
	}
	
	public void startHandle() {
		if (isHandleing) {
			ToastManager.showCommonToast(mContext, "上次请求还在操作，请稍候！", Toast.LENGTH_SHORT);
			return;
		}
		
		// mSchoolInfo.id is read here, before the null check below, so a school must already be
		// set.
		String url = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(
				NetRequestGlobal.CORRECT_SCHOOLINFO_REQUESTID, mSchoolInfo.id);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Which fields are sent: a description gives other and type=3. With no description, CLOSE
		// gives only type=1. Otherwise, if the school has a name, the form gets name, address,
		// category (taken from the school's type field), phonenumber and type=2. If none of these
		// apply, the form is empty.
		if(mSchoolInfo != null){
			if(!AspireUtils.isEmpty(mErrorDisc)){
				params.add(new BasicNameValuePair("other", mErrorDisc));
				params.add(new BasicNameValuePair("type", "3"));
			} else {
				if(mErrorType == CORRECTERROR_TYPE_CLOSE){
					params.add(new BasicNameValuePair("type", "1"));
				} else {
					if(!AspireUtils.isEmpty(mSchoolInfo.name)){
						params.add(new BasicNameValuePair("name", mSchoolInfo.name));
						params.add(new BasicNameValuePair("address", mSchoolInfo.address));
						params.add(new BasicNameValuePair("category", mSchoolInfo.type));
						params.add(new BasicNameValuePair("phonenumber", mSchoolInfo.tel));
						params.add(new BasicNameValuePair("type", "2"));
					}
				}
			}
		}
		HttpEntity httpentity = null;
		try {
			httpentity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UrlLoader urlloader = UrlLoader.getDefault(mContext);
		TokenInfo token = LoginHelper.getInstance(mContext).getTokenInfo();
		urlloader.loadUrl(url, httpentity, new MakeHttpHead(mContext, token),
				new CorrectSchoolInfoHandlerParser(mContext));
		// Cleared again at the start of parseJsonData, whatever the reply says.
		isHandleing = true;
	}
	
	/**
	 * Inner class, so it can read and write the outer handler's busy flag, context and listener
	 * directly.
	 */
	final class CorrectSchoolInfoHandlerParser extends JsonBaseParser {

		public CorrectSchoolInfoHandlerParser(Context context) {
			super(context);
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jsonreader,
				String errormsg, boolean iserror)
				throws UniformErrorException {
			// The flag is reset before anything else, so the user can submit again after either a
			// success or a failure.
			isHandleing = false;
			Result result = new Result();
			try {
				jsonreader.readObject(result);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A status of 0 is treated as success; any other value takes the failure path.
			if (result.status == 0) {
				String successmsg = "提交成功";
				ToastManager.showCommonToast(mContext, successmsg, Toast.LENGTH_SHORT);
				if(mListener!=null)
					mListener.onHandleSuccess();
				// The context is cast to Activity, so this handler must be built with an Activity.
				// The handler itself serves as the dialog's click listener.
				BottomMenuManager.showMessageDialog((Activity)mContext, R.string.correctschool_title, R.string.correctschool_content, CorrectSchoolInfoHandler.this);
			} else {
				// Message order: the parser's errormsg first, then the errorDescription from the
				// reply, and finally the fixed "提交失败".
				if (AspireUtils.isEmpty(errormsg)) {
					errormsg = result.errorDescription;
				}
				if (AspireUtils.isEmpty(errormsg)) {
					errormsg = "提交失败";
				}
				ToastManager.showCommonToast(mContext, errormsg, Toast.LENGTH_SHORT);
				if(mListener!=null)
					mListener.onHandleFail(errormsg);
			}
			return false;
		}
		
	}

	public void setListener(CorrectSchoolInfoHandlerListener listener) {
		mListener = listener;
	}

	public interface CorrectSchoolInfoHandlerListener {
		void onHandleSuccess();
		
		void onHandleFail(String errormsg);
	}
	/**
	 * Any button in the dialog dismisses the bottom menu of the same Activity.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		BottomMenuManager.dismissBottomMenu((Activity)mContext);
	}
	
}
