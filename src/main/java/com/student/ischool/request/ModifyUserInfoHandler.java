/*
 * Checks a user's edited profile, posts it to the server as a multipart form, and handles the
 * reply. modify() builds the form from the UserInfo given to the constructor, shows a waiting
 * dialog, and passes the request to the URL loader with the inner parser as its callback. That
 * parser then either updates the stored profile or shows a failure message, and tells the optional
 * listener which one happened. The context is cast to Activity on both sides, so it must be an
 * Activity.
 */
package com.student.ischool.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.student.ischool.model.Result;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.model.login.UserInfo;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.statistics.BaiduStatisticsWrapper;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.ToastManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import com.student.ischool.framework.loader.NetRequestGlobal;

public class ModifyUserInfoHandler {

	private Context mContext;
	/**
	 * This is read when the form is built and copied into the stored profile on success, so
	 * changing it before the reply alters what gets stored.
	 */
	private UserInfo mUserInfo;
	/**
	 * This is read only when the reply arrives, so it must be set before then to hear the outcome.
	 */
	private ModifyListener mListener;

	public ModifyUserInfoHandler(Context context, UserInfo userInfo) {
		mContext = context;
		mUserInfo = userInfo;
	}

	public void setListener(ModifyListener listener) {
		mListener = listener;
	}

	public void modify() {

		// An empty nickname shows a toast and returns before any request, dialog or statistics
		// event.
		if (AspireUtils.isEmpty(mUserInfo.nickname)) {
			ToastManager.showCommonToast(mContext, "输入的昵称不能为空",
					Toast.LENGTH_SHORT);
			return;

		}
		// There is no content id, so the URL is only the base URL plus "?requestid=" and the
		// modify id.
		String requestUrl = NetRequestGlobal
				.getRequestUrlByRequestIdAndContentid(
						NetRequestGlobal.MODIFY_USERINFO_REQUESTID, null);
		// The token is read once here and handed to the header builder for this request.
		TokenInfo tokenInfo = LoginHelper.getInstance(mContext).getTokenInfo();
		try {
			MultipartEntity entity = new MultipartEntity();
			// The nickname is sent with an explicit UTF-8 charset so that non-ASCII names survive
			// the form encoding.
			entity.addPart("nickname",
					new StringBody(mUserInfo.nickname, Charset.forName("UTF-8")));

			// A value of -1 marks an unset choice, and such fields are left out of the form. The
			// same test is used for babysex, citycode, classname and grade.
			if (mUserInfo.sex != -1) {
				entity.addPart("sex",
						new StringBody(String.valueOf(mUserInfo.sex)));
			}
			if (mUserInfo.babysex != -1) {
				entity.addPart("babysex",
						new StringBody(String.valueOf(mUserInfo.babysex)));
			}
			// Birthday uses 0 rather than -1 as its unset marker.
			if (mUserInfo.babybirthday != 0) {
				entity.addPart(
						"babybirthday",
						new StringBody(String.valueOf(mUserInfo.babybirthday)));
			}
			if (mUserInfo.citycode != -1) {
				// The city code is sent under the form key "city".
				entity.addPart("city",
						new StringBody(String.valueOf(mUserInfo.citycode)));
			}
			if (mUserInfo.classname != -1) {
				entity.addPart("classname",
						new StringBody(String.valueOf(mUserInfo.classname)));
			}
			if (mUserInfo.grade != -1) {
				entity.addPart("grade",
						new StringBody(String.valueOf(mUserInfo.grade)));
			}
			if (!AspireUtils.isEmpty(mUserInfo.schoolname)) {
				entity.addPart("schoolname", new StringBody(mUserInfo.schoolname, Charset.forName("UTF-8")));
			}
			// The dialog appears only once the form is complete, so an encoding failure leaves the
			// screen without a dialog.
			BottomMenuManager.showWaitingDialog((Activity) mContext, "正在为您完善信息,请稍候");
			BaiduStatisticsWrapper.onEvent(mContext, NetRequestGlobal.MODIFY_USERINFO_REQUESTID);
			UrlLoader.getDefault(mContext).loadUrl(
					requestUrl,
					entity,
					new MakeHttpHead(mContext, tokenInfo),
					new ModifyInfoHandler(mContext));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses the server reply and applies its result to the stored profile and the screen.
	 */
	private final class ModifyInfoHandler extends JsonBaseParser {


		public ModifyInfoHandler(Context context) {
			super(context);
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jsonRead, String message,
				boolean fromCache) throws UniformErrorException {
			Result result = new Result();
			if (jsonRead != null) {
				try {
					// A read failure is only logged, and result keeps whatever it was constructed
					// with.
					jsonRead.readObject(result);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The dialog is dismissed before branching, so both success and failure close it.
			BottomMenuManager.dismissBottomMenu((Activity) mContext);

			if (result.status == 0) {
				// Copies the submitted fields into the logged-in user's stored profile.
				LoginHelper.getInstance(mContext).getUserInfo().resetFrom(mUserInfo);
				ToastManager.showCommonToast(mContext, "完善成功",
						Toast.LENGTH_SHORT);
				Intent intent = new Intent(
						NetRequestGlobal.ACTION_USERINFO_UPDATE);
				// Notifies receivers registered for the profile-update action.
				mContext.sendBroadcast(intent);

				// The listener runs before the activity is finished.
				if (mListener != null) {
					mListener.onSuccess();
				}

				((Activity) mContext).finish();
			} else {
				// The failure text falls back in order: the message passed in, then the server's
				// error description, then a fixed text.
				if (AspireUtils.isEmpty(message)) {
					message = result.errorDescription;
				}
				if (AspireUtils.isEmpty(message)) {
					message = "完善失敗";
				}

				ToastManager.showCommonToast(mContext, message,
						Toast.LENGTH_SHORT);
				if (mListener != null) {
					mListener.onFail();
				}
			}
			return false;
		}
	}

	/**
	 * Callback for the outcome of modify(). Exactly one method runs per server reply.
	 */
	public interface ModifyListener {
		void onSuccess();

		void onFail();
	}

}
