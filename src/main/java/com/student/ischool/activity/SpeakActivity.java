/*
 * Lets the user write a new topic or a reply, for either a family or a community board, and can
 * reopen a saved draft. onCreate reads the intent extras and loads the draft by id, and initView
 * then lets that draft override the mode and ids before it sets up the sync-comment bar. The
 * confirm button runs speak, which checks the title and content, logs an analytics event, builds a
 * multipart request and posts it. PublishCommentHandlerParser handles the reply, and on status 0
 * it finishes with RESULT_OK. LocalImageManager callbacks hold the picked picture, and pressing
 * back with text entered offers to save a local draft built by getDraft.
 */
package com.student.ischool.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.data.Comment;
import com.student.ischool.data.Draft;
import com.student.ischool.model.Result;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.utils.LocalImageManager;
import com.student.ischool.framework.activity.CustomFrameActivity;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.model.Size;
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
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.view.SynSchoolCommentBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import java.util.List;
import android.net.Uri;

public class SpeakActivity extends CustomFrameActivity implements View.OnClickListener,
		com.student.ischool.utils.LocalImageManager.LoadBitmapListener {

	private EditText mTitleEditTextView;
	private EditText mContentEditTextView;
	private ImageButton mRightBtn2;
	boolean isHandleing;
	private boolean isFamily;
	private ImageView mUploadImageView;
	/**
	 * Preview bitmap of the picked picture; onLoadSuccess always replaces it together with
	 * mBitmapDatas, and it is recycled when replaced or destroyed.
	 */
	private Bitmap mUploadBitmap;
	/**
	 * Raw image bytes sent as the "img" part in speak; null means no picture is attached.
	 */
	private byte[] mBitmapDatas;

	private LocalImageManager mImageManager;
	private View mSynBtn;
	private Draft mDraft;
	private String mSchoolId;
	private String mParentId;
	private boolean mIsReply;
	private Comment mReplyComment;
	/**
	 * -1 when the intent carries no draft id.
	 */
	private int mDraftId;
	private String mCommunityName;
	private SynSchoolCommentBar mSynCommentBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isFamily = this.getIntent().getBooleanExtra("isfamily", false);
		String draftId = this.getIntent().getStringExtra("draft.id");
		// A missing or empty extra gives -1; a non-numeric value makes parseInt throw
		// NumberFormatException.
		mDraftId = AspireUtils.isEmpty(draftId) ? -1 : Integer.parseInt(draftId);
		mSchoolId = this.getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLID);
		mCommunityName = this.getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLNAME);
		mParentId = this.getIntent().getStringExtra(NetRequestGlobal.EXTRA_PARENTID);
		mIsReply = this.getIntent().getBooleanExtra(NetRequestGlobal.EXTRA_ISREPLY, false);
		if (mIsReply) {
			// The reply target comes only from this extra; initView reads its floor number and
			// nickname when no draft is loaded, so a reply opened without a draft needs it.
			mReplyComment = (Comment) IntentExtraDataHelper.fromIntent(this.getIntent(), Comment.class.getName());
		}

		// Must run before initView, which reads mDraft to restore the mode and text.
		mDraft = ScoreDBHelper.getInstance(this).getDarft(mDraftId);
		setContentView(R.layout.comment_layout);
		initView();
	}

	private void initView() {
		mUploadImageView = (ImageView) findViewById(R.id.imgview);

		mTitleEditTextView = (EditText) findViewById(R.id.title_edit);
		mContentEditTextView = (EditText) findViewById(R.id.content_edit);
		if (mDraft != null) {
			// Values from the draft win over the intent extras for the school and parent ids.
			mSchoolId = mDraft.communityid;
			mParentId = mDraft.parentid;

			// draft types: 1 family topic, 2 community topic, 3 family reply, 4 community reply
			if (mDraft.type == 3 || mDraft.type == 4) {
				mIsReply = true;
				// A reply rebuilt from a draft carries only the id, which is why the reply hint
				// below is built only when there is no draft.
				mReplyComment = new Comment();
				mReplyComment.id = mDraft.replyid;
				if (mDraft.type == 3) {
					isFamily = true;
				}
			} else if (mDraft.type == 1) {
				isFamily = true;
			}
			mContentEditTextView.setText(mDraft.content);
			mTitleEditTextView.setText(mDraft.title);
		}

		mSynBtn = findViewById(R.id.syncomment_btn);
		mSynCommentBar = (SynSchoolCommentBar) findViewById(R.id.synbar);
		if (mIsReply) {
			mSynCommentBar.setVisibility(View.GONE);
			mSynBtn.setVisibility(View.GONE);

			if (mDraft == null) {
				// Floor 0 addresses the original poster; any other number, e.g. 5, names that
				// floor, and the nickname follows.
				String hint = "回复" + (mReplyComment.floornumber == 0 ? "楼主" : mReplyComment.floornumber + "楼")
						+ mReplyComment.nickname;
				mTitleEditTextView.setText(hint);
			}

			// The title is locked for replies, so the hint or the restored draft title is what
			// gets sent as the title.
			mTitleEditTextView.setEnabled(false);
		} else {
			// The sync bar appears only for a new family topic; it starts hidden, mSynBtn toggles
			// it, and a launch flagged iscommentschool hides the toggle too.
			if (isFamily) {
				mSynCommentBar.setVisibility(View.GONE);
				mSynBtn.setVisibility(View.VISIBLE);
				mSynBtn.setOnClickListener(this);

				// 隐藏“点评内容” 点评栏目的底部选项
				mSynCommentBar.findViewById(R.id.commentcontent_bottom).setVisibility(View.GONE);
				mSynCommentBar.findViewById(R.id.imageselectbar).setVisibility(View.GONE);
				boolean iscommentschool = this.getIntent().getBooleanExtra("iscommentschool", false);
				if (iscommentschool) {
					mSynBtn.setVisibility(View.GONE);
				}
			} else {
				mSynCommentBar.setVisibility(View.GONE);
				mSynBtn.setVisibility(View.GONE);
			}
		}

		TitleActionBar titlebar = (TitleActionBar) getTitleBar();
		titlebar.getTextView().setVisibility(View.GONE);
		mRightBtn2 = titlebar.getRightBtn2();
		mRightBtn2.setImageResource(R.drawable.sure_icon_enable);

		mImageManager = new LocalImageManager(this, mUploadImageView, this);
		// Target size handed to the image manager for the picked picture.
		Size desiresize = new Size(60, 75);
		mImageManager.setDesireSize(desiresize);

		mRightBtn2.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == mRightBtn2) {
			speak();
		}else if(view == mSynBtn){
			// Flips the bar's visibility, which in turn decides whether speak and getDraft take
			// their entity and draft from the bar.
			mSynCommentBar.setVisibility(mSynCommentBar.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
		}
	}

	/**
	 * When the sync bar is visible its draft replaces mDraft, and the fields from this screen are
	 * then written over it. The type follows the numbering noted in initView, so a family reply
	 * becomes 3 and a community topic 2, and reloading restores the same mode.
	 */
	private Draft getDraft() {
		if (mSynCommentBar.getVisibility()==View.VISIBLE) {
			mDraft = mSynCommentBar.getDraft();
		}
		if (mDraft == null) {
			mDraft = new Draft();
		}
		mDraft.title = mTitleEditTextView.getText().toString();
		mDraft.content = mContentEditTextView.getText().toString();
		if (mUploadBitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The draft stores a fresh JPEG at quality 10, not the bytes in mBitmapDatas that
			// speak uploads.
			mUploadBitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
			mDraft.img = baos.toByteArray();
		}

		mDraft.communityid = mSchoolId;
		// The reply id, parent id and community name are written only when they are non-empty, so
		// a reopened draft keeps its earlier values.
		if (mReplyComment != null && !AspireUtils.isEmpty(mReplyComment.id)) {
			mDraft.replyid = mReplyComment.id;
		}
		if (!AspireUtils.isEmpty(mParentId)) {
			mDraft.parentid = mParentId;
		}

		if (!AspireUtils.isEmpty(mCommunityName)) {
			mDraft.communityname = mCommunityName;
		}
		if (isFamily) {
			if (mIsReply) {
				mDraft.type = 3;
			} else {
				mDraft.type = 1;
			}

		} else {
			if (mIsReply) {
				mDraft.type = 4;
			} else {
				mDraft.type = 2;
			}

		}

		return mDraft;
	}

	private void speak() {
		String title = mTitleEditTextView.getText().toString();
		// The title is checked before the content; an empty one shows a toast and nothing is sent.
		if (AspireUtils.isEmpty(title)) {
			ToastManager.showCommonToast(this, getString(R.string.comment_title_empty_tip), Toast.LENGTH_SHORT);
			return;
		}
		String content = mContentEditTextView.getText().toString();
		if (AspireUtils.isEmpty(content)) {
			ToastManager.showCommonToast(this, getString(R.string.comment_content_empty_tip), Toast.LENGTH_SHORT);
			return;
		}
		
		// The event id is picked from the reply and family flags, e.g. a community reply logs
		// CommunityRelyComment.
		String eventid; 
		if(!mIsReply){
			if(isFamily){
				eventid = "FamilyPublishComment";
			}else{
				eventid = "CommunityPublishComment";
			}
		}else{
			if(isFamily){
				eventid = "FamilyRelyComment";
			}else{
				eventid = "CommunityRelyComment";
			}
		}
		BaiduStatisticsWrapper.onEvent(this, eventid);

		HttpEntity entity;
		
		// The bar may hand back null, and then no request is sent and no waiting dialog appears;
		// the casts below require a MultipartEntity.
		if(mSynCommentBar.getVisibility()==View.VISIBLE){
			entity = mSynCommentBar.getCommenttEntity();
		}else{
			entity = new MultipartEntity();
		}
		if (entity != null) {
			try {
				((MultipartEntity) entity).addPart("content",
						new StringBody(content, Charset.forName("UTF-8")));
				((MultipartEntity) entity).addPart("title",
						new StringBody(title, Charset.forName("UTF-8")));

				if (mBitmapDatas != null) {
					// The part's file name is the current time in milliseconds plus ".jpg".
					ByteArrayBody byteArrayBody = new ByteArrayBody(mBitmapDatas, System.currentTimeMillis() + ".jpg");
					((MultipartEntity) entity).addPart("img", byteArrayBody);
				}
			} catch (UnsupportedEncodingException e) {
				// The error is only printed, and the request still goes out with whichever parts
				// were added.
				e.printStackTrace();
			}
			
			// The query is then extended; e.g. a family reply with parent p and reply r ends in
			// "&parentid=p&replyID=r&type=0". Here 0 means family and 1 community, unlike the
			// draft type numbers.
			String url = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(NetRequestGlobal.ADD_COMMENT_REQUESTID,
					mSchoolId);

			if (!AspireUtils.isEmpty(mParentId)) {
				url += "&parentid=" + mParentId;
			}
			if (mReplyComment != null && !AspireUtils.isEmpty(mReplyComment.id)) {
				url += "&replyID=" + mReplyComment.id;
			}
			if (isFamily) {
				url += "&type=0";
			} else {
				url += "&type=1";
			}

			TokenInfo tokenInfo = LoginHelper.getInstance(this).getTokenInfo();

			// The login token goes into the request headers, and the parser receives the response.
			UrlLoader.getDefault(this).loadUrl(url, entity, new MakeHttpHead(this, tokenInfo),
					new PublishCommentHandlerParser(this));
			String brief = "正在为您提交,请稍候";
			// The parser closes this dialog once the response is handled.
			BottomMenuManager.showWaitingDialog(this, brief);
		}

	}

	final class PublishCommentHandlerParser extends JsonBaseParser {

		public PublishCommentHandlerParser(Context context) {
			super(context);
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jsonReader, String message, boolean fromcache)
				throws UniformErrorException {
			// If the reader is null or reading fails, the Result keeps its constructed defaults.
			isHandleing = false;
			Result result = new Result();
			if (jsonReader != null) {
				try {
					jsonReader.readObject(result);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Status 0 means success. Otherwise the toast prefers the message passed in, then the
			// server's errorDescription, then a generic failure text.
			if (result.status == 0) {
				String successmsg = "发言成功";
				ToastManager.showCommonToast(mContext, successmsg, Toast.LENGTH_SHORT);
				SpeakActivity.this.setResult(RESULT_OK);
				SpeakActivity.this.finish();
			} else {
				if (AspireUtils.isEmpty(message)) {
					message = result.errorDescription;
				}

				if (AspireUtils.isEmpty(message)) {
					message = "发言失败";
				}

				ToastManager.showCommonToast(mContext, message, Toast.LENGTH_SHORT);
			}

			// Closes the waiting dialog after both success and failure.
			BottomMenuManager.dismissBottomMenu(SpeakActivity.this);

			return false;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The image manager handles the picker result and reports back through the onLoadSuccess
		// callbacks.
		mImageManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True if either field has text; a reply's prefilled hint title counts, so going back from a
	 * new reply always prompts.
	 */
	private boolean ifNeedSave() {
		String title = mTitleEditTextView.getText().toString();
		String content = mContentEditTextView.getText().toString();
		return !AspireUtils.isEmpty(title) || !AspireUtils.isEmpty(content);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Any exception is logged and falls back to the default key handling.
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回按键
				if (ifNeedSave()) {
					MMAlertDialogBuilder builder = new MMAlertDialogBuilder(SpeakActivity.this);
					builder.setTitle("提示");
					builder.setMessage("退出前是否保存到草稿？");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// "Yes" saves the draft built by getDraft and closes the screen; "no"
							// closes it without saving.
							ScoreDBHelper.getInstance(SpeakActivity.this).insertLocalDraft(getDraft());
							SpeakActivity.this.finish();
						}
					});
					builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SpeakActivity.this.finish();
						}
					});
					builder.create().show();
					// super is skipped, so the screen stays open until a dialog button is pressed.
					return false;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}

		} catch (Exception e) {
			AspLog.w(TAG, Log.getStackTraceString(e));
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLoadSuccess(LocalImageManager.ImageInfo imageinfo) {
		// The old bitmap is recycled only if it is a different object, so receiving the same
		// bitmap again does not recycle the one being shown.
		if (mUploadBitmap != null && mUploadBitmap != imageinfo.bitmap) {
			mUploadBitmap.recycle();
			mUploadBitmap = null;
			mBitmapDatas = null;
		}
		mUploadBitmap = imageinfo.bitmap;
		mBitmapDatas = imageinfo.imagedata;
		mUploadImageView.setImageBitmap(imageinfo.bitmap);
	}

	@Override
	public void onLoadSuccess(List<LocalImageManager.ImageInfo> imageinfos) {
		// Each picture replaces the one before, so only the last in the list is kept.
		for (LocalImageManager.ImageInfo imageinfo : imageinfos) {
			onLoadSuccess(imageinfo);
		}
	}

	/**
	 * Only the compressed picture is used here: the raw camera path, a picked video and a
	 * cancelled pick leave the screen as it is.
	 */
	@Override
	public void onLoadSuccess(String path) {
	}

	@Override
	public void onLoadSuccess(Uri uri) {
	}

	/**
	 * A failed load leaves the current picture and bytes untouched.
	 */
	@Override
	public void onLoadFail() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps an already recycled bitmap from being recycled a second time.
		if (mUploadBitmap != null && (!mUploadBitmap.isRecycled())) {
			mUploadBitmap.recycle();
			mUploadBitmap = null;
			mBitmapDatas = null;
		}
	}
}
