/*
 * Backs a screen for writing or editing a school comment, with a single SynCommentItemData row as
 * its content. The school id comes from the intent, or from a saved draft's community id when the
 * intent lacks it. Pressing the title-bar submit button asks the item for a request body and posts
 * it to the add-comment or the update-comment endpoint, which one depending on the title extra. A
 * waiting dialog stays up until the parser shows a toast and closes it; on success the activity
 * finishes with RESULT_OK. The back key asks whether to save the text as a draft before leaving.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.Result;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.dataitem.SynCommentItemData;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MMAlertDialogBuilder;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.scorefollow.ScoreDBHelper;
import com.student.ischool.statistics.BaiduStatisticsWrapper;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.ToastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;

public class PublishCommentDataFactory extends AbstractMemListDataFactory implements View.OnClickListener {

	private ImageButton mSubmitBtn;

	private boolean isHandleing;

	private String mSchoolId;
	private String mTitle;

	private SynCommentItemData mSynCommentItemData;

	/**
	 * When the school id extra is empty, draft.id must parse as an int, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	public PublishCommentDataFactory(Activity caller, Collection datas) {
		super(caller, datas);
		this.mSchoolId = mCallerActivity.getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLID);
		this.mTitle = mCallerActivity.getIntent().getStringExtra("com.zentezo.mm.titletext");
		String draftId = mCallerActivity.getIntent().getStringExtra("draft.id");
		if (AspireUtils.isEmpty(mSchoolId) && !AspireUtils.isEmpty(draftId)) {
			this.mSchoolId = ScoreDBHelper.getInstance(mCallerActivity).getDarft(Integer.parseInt(draftId)).communityid;
		}
	}

	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		BaseFrameActivity rootactivity = (BaseFrameActivity) AspireUtils.getRootActivity(mCallerActivity);
		TitleActionBar titlebar = (TitleActionBar) rootactivity.getTitleBar();
		if (titlebar != null) {
			titlebar.getTextView().setVisibility(View.GONE);

			// The second right button of the root title bar starts disabled with the disabled
			// icon, so its clicks reach onClick only after it is enabled.
			mSubmitBtn = titlebar.getRightBtn2();
			mSubmitBtn.setImageResource(R.drawable.sure_icon_unenable);
			mSubmitBtn.setEnabled(false);
			mSubmitBtn.setOnClickListener(this);
		}
	}

	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		mSynCommentItemData = new SynCommentItemData(mCallerActivity);
		datalist.add(mSynCommentItemData);
		return datalist;
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSynCommentItemData != null) {
			mSynCommentItemData.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		publishComment();
	}

	private void publishComment() {
		// A null entity means nothing is sent and no waiting dialog appears.
		HttpEntity entity = mSynCommentItemData.generateEntity();
		if (entity != null) {
			String requestid = NetRequestGlobal.ADD_COMMENT_REQUESTID;
			// Only a title exactly equal to this string switches the request to an update; any
			// other or missing title posts a new comment.
			if (mTitle != null && "修改点评".equals(mTitle)) {
				requestid = NetRequestGlobal.UPDATE_COMMENT_REQUESTID;
			}
			BaiduStatisticsWrapper.onEvent(mCallerActivity, requestid);
			String url = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(requestid, mSchoolId);
			TokenInfo tokenInfo = LoginHelper.getInstance(mCallerActivity).getTokenInfo();
			UrlLoader.getDefault(mCallerActivity).loadUrl(url, entity,
					new MakeHttpHead(mCallerActivity, tokenInfo), new PublishCommentHandlerParser(mCallerActivity));
			// The dialog opens after the request is queued, and PublishCommentHandlerParser closes
			// it through dismissBottomMenu.
			BottomMenuManager.showWaitingDialog(mCallerActivity, "正在为您提交,请稍候");
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
			MMAlertDialogBuilder builder = new MMAlertDialogBuilder(mCallerActivity);
			builder.setTitle("提示");
			builder.setMessage("退出前是否保存到草稿？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ScoreDBHelper.getInstance(mCallerActivity).insertLocalDraft(mSynCommentItemData.getDraft());
					mCallerActivity.finish();
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallerActivity.finish();
				}
			});
			builder.create().show();
			flag = false;
			} catch (Exception e) {
				AspLog.w(TAG, Log.getStackTraceString(e));
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Assumes readItems has run; otherwise mSynCommentItemData is null here.
		mSynCommentItemData.recycleRes();
	}
	
	final class PublishCommentHandlerParser extends JsonBaseParser {

		public PublishCommentHandlerParser(Context context) {
			super(context);
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jsonReader, String reason, boolean fromcache) throws UniformErrorException {
			isHandleing = false;
			Result result = new Result();
			if (jsonReader != null) {
				try {
					jsonReader.readObject(result);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String message = null;
			if (result.status == 0) {
				 String successmsg = "评论成功";
				 ToastManager.showCommonToast(mContext, successmsg, Toast.LENGTH_SHORT);
				 mCallerActivity.setResult(Activity.RESULT_OK);
				 mCallerActivity.finish();
			} else {
				if (AspireUtils.isEmpty(reason)) {
					reason = result.errorDescription;
				}
				if (AspireUtils.isEmpty(reason)) {
					message = "评论失败";
				} else {
					message = reason;
				}
				ToastManager.showCommonToast(mContext, message, Toast.LENGTH_SHORT);
			}
			
			// Runs on both success and failure, so the waiting dialog never outlives the response.
			BottomMenuManager.dismissBottomMenu(mCallerActivity);
			return false;
		}
	}
}
