/*
 * Builds the header row of the "my" page and runs the avatar change flow. When nobody is logged in
 * it shows a bar with login and register buttons; otherwise it shows the avatar plus nickname and
 * birthday text. The picker reports through mPickListener, and onLoadSuccess(ImageInfo) then opens
 * the clip screen. onActivityResult, which the host activity has to call, decodes the clipped
 * bytes into mUploadInfo and starts UploadImgHandler. The upload answers through
 * onLoadSuccess(String) or onLoadFail(). userimgview, mImageManager, mUploadInfo and mBitmap are
 * shared across these steps, so a logged-in updateView must have run before the picker or upload
 * callbacks arrive.
 */
package com.student.ischool.dataitem.mydataitem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.ClipImageActivity;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.activity.RegisterActivity;
import com.student.ischool.model.login.UserInfo;
import com.student.ischool.utils.LocalImageManager;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.ViewDrawableLoader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.ScaleHelper;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.request.UploadImgHandler;
import com.student.ischool.request.UploadInfo;
import java.util.List;
import android.net.Uri;

public class MyHomePageHeaderItemData extends AbstractListItemData implements ViewImageLoader.ViewImageListener
, View.OnClickListener, UploadImgHandler.UploadListener{

	 /**
	  * Loads the remote avatar into userimgview and calls back onViewImagePrepare on this object
	  * so the image can be rounded.
	  */
	 private ViewImageLoader mBitmapLoader;
	 protected Activity mCallerActivity;
	 private ImageView userimgview;
	 private LocalImageManager mImageManager;
	 private UploadImgHandler mUploadImgHandler;
	 private UploadInfo mUploadInfo;
	 /**
	  * Screen scale against a 480 base width; updateView rescales the inflated views only when
	  * this is not exactly 1.
	  */
	 float scaleRate;
	 
	 /**
	  * Rounded copy of the last uploaded avatar; getBitmap returns it, and each successful upload
	  * replaces it.
	  */
	 private Bitmap mBitmap;
	/**
	 * The picker reports here; onLoadSuccess(String) and onLoadFail() of this class answer the
	 * upload. Only the compressed picture is used.
	 */
	private LocalImageManager.LoadBitmapListener mPickListener = new LocalImageManager.LoadBitmapListener() {
		@Override
		public void onLoadSuccess(LocalImageManager.ImageInfo imageinfo) {
			MyHomePageHeaderItemData.this.onLoadSuccess(imageinfo);
		}

		@Override
		public void onLoadSuccess(List<LocalImageManager.ImageInfo> imageinfos) {
			// Each picked image opens its own clip screen, all with the same request code.
			for (LocalImageManager.ImageInfo imageinfo : imageinfos) {
				MyHomePageHeaderItemData.this.onLoadSuccess(imageinfo);
			}
		}

		@Override
		public void onLoadSuccess(String path) {
		}

		@Override
		public void onLoadSuccess(Uri uri) {
		}

		@Override
		public void onLoadFail() {
		}
	};
	 
	 public MyHomePageHeaderItemData(Activity activity){
		 mCallerActivity = activity;
		 mBitmapLoader = new ViewImageLoader(mCallerActivity,this);
		 scaleRate = ScaleHelper.calcScaleRate(mCallerActivity, 480);
	 }
	 
	@Override
	public View getView( int position, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(mCallerActivity);
		 View view = mInflater.inflate(R.layout.login_header, null);
		 
		 updateView(view, position, parent);
		
		 return view;
	}
	
	 @Override
	 public void updateView( View view, int position, ViewGroup parent){
		 
		 // Null means not logged in, and that choice decides which bar is shown and whether any
		 // avatar work happens below.
		 UserInfo userinfo = LoginHelper.getInstance(mCallerActivity).isLogged()
				 ? LoginHelper.getInstance(mCallerActivity).getUserInfo() : null;
		 if(userinfo != null){
			 view.findViewById(R.id.logoutbar).setVisibility(View.GONE);
			 view.findViewById(R.id.loginbar).setVisibility(View.VISIBLE);
			 
			 userimgview = (ImageView) view.findViewById(R.id.usericon);
			 // A new LocalImageManager is made on each bind for the current avatar view.
			 // onActivityResult forwards every result except request REQUESTID_CLIP_IMG to it.
			 mImageManager = new LocalImageManager(mCallerActivity, userimgview, mPickListener);
			 TextView userinfoview = (TextView)view.findViewById(R.id.userinfo);
			 // Text is the nickname followed by " 宝宝" and the birthday string. When both are
			 // empty, setText is skipped and the view keeps whatever text it already had.
			 StringBuffer sb = new StringBuffer();
			 if(!AspireUtils.isEmpty(userinfo.nickname)){
				 sb.append(userinfo.nickname);
			 }
			 String birthdaystr = AspireUtils.getBrithdayStrByDate(userinfo.babybirthday);
			 if(!AspireUtils.isEmpty(birthdaystr)){
				 sb.append(" 宝宝"+birthdaystr);
			 }
			 if(!AspireUtils.isEmpty(sb.toString())){
				 userinfoview.setText(sb.toString());
			 }
			 
			 view.findViewById(R.id.loginbar).setOnClickListener(this);
		 }else{
			 view.findViewById(R.id.logoutbar).setVisibility(View.VISIBLE);
			 view.findViewById(R.id.loginbar).setVisibility(View.GONE);
			 
			 view.findViewById(R.id.loginbtn).setOnClickListener(this);
			 view.findViewById(R.id.registerbtn).setOnClickListener(this);
		 }
		   
		 // Float.compare avoids rescaling when the rate is exactly 1.
		 if(Float.compare(scaleRate, 1) != 0){
	    	ScaleHelper.scaleViewsExcludeId(view, scaleRate);
	    }
		 
		 // A placeholder is drawn only when the view is not already showing figureurl. It is
		 // chosen by babysex: 0, 1, or any other value. It is rounded to the layout size, so it
		 // needs layout params.
		 if(userinfo != null && !ViewDrawableLoader.isMyViewBitmap(userimgview, userinfo.figureurl)){
			ViewGroup.LayoutParams params = userimgview.getLayoutParams();
			if(params != null){
				Bitmap bmp = null;
				if(userinfo.babysex == 0){
					bmp = BitmapFactory.decodeResource(mCallerActivity.getResources(), R.drawable.user_default_boy);
				}else if(userinfo.babysex == 1){
					bmp = BitmapFactory.decodeResource(mCallerActivity.getResources(), R.drawable.user_default_gird);
				}else{
					bmp = BitmapFactory.decodeResource(mCallerActivity.getResources(), R.drawable.user_default_icon);
				}
				bmp = AspireUtils.getRoundedCornerBitmap(bmp, params.width, params.height);
				userimgview.setImageBitmap(bmp);
			}
		}
		 // The loader is started on every bind, including after a placeholder was just set.
		 if(userinfo != null){
			String headimgurl = userinfo.figureurl;
            mBitmapLoader.startImageLoader(userimgview, headimgurl, null, false);
		 }
	 }
	 
	 @Override
	 public Bitmap onViewImagePrepare(View view, Bitmap bitmap){
		 Bitmap retval = null;
			if(userimgview != null){
				int imgwidth = userimgview.getMeasuredWidth();
				int imgheight = userimgview.getMeasuredHeight();
				retval = AspireUtils.getRoundedCornerBitmap(bitmap, imgwidth, imgheight);
			}

			return retval;
	 }
	 
	 /**
	  * Calls itself again through runOnUiThread when invoked off the UI thread; the cast requires
	  * the caller to be a BaseFrameActivity.
	  */
	 private void setUserImg(final Bitmap bitmap){
		 if(((BaseFrameActivity)mCallerActivity).isUIThread()){
			 if(userimgview != null){
				 userimgview.setImageBitmap(bitmap);
			 }
		 }else {
				mCallerActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						setUserImg(bitmap);
					}
					
				});
			}
	 }
	 
	 @Override
	 public void onViewImageChanged(View view, boolean success){
		
	 }
	 
	 public void onActivityResult(int requestCode, int resultCode, Intent data){
		 // Request REQUESTID_CLIP_IMG is the clip screen started in onLoadSuccess(ImageInfo). Its
		 // result carries the clipped bytes in the "img" extra.
		 if(resultCode == Activity.RESULT_OK && requestCode == ActivityRequestCode.REQUESTID_CLIP_IMG){
			 // The handler and its UploadInfo are made once, with type 0, and reused for later
			 // uploads.
			 if(mUploadImgHandler == null){
					mUploadInfo = new UploadInfo();
					mUploadInfo.type = 0;
					mUploadImgHandler = new UploadImgHandler(mCallerActivity, mUploadInfo, this);
				}
				// data must carry the "img" byte extra; the decoded bitmap is kept on mUploadInfo
				// for onLoadSuccess(String).
				mUploadInfo.imgdata = data.getByteArrayExtra("img");
				mUploadInfo.img = BitmapFactory.decodeByteArray(mUploadInfo.imgdata, 0,mUploadInfo.imgdata.length); 
				mUploadImgHandler.startUpload();
		 }else if(mImageManager != null){
			 mImageManager.onActivityResult(requestCode, resultCode, data);
		 }
	 }

	public void onLoadSuccess(LocalImageManager.ImageInfo imageinfo) {
		Intent intent = new Intent(mCallerActivity, ClipImageActivity.class);
		// The picker's bitmap is freed here; the clip screen gets the bytes.
		imageinfo.bitmap.recycle();
		intent.putExtra("img", imageinfo.imagedata);
		mCallerActivity.startActivityForResult(intent, ActivityRequestCode.REQUESTID_CLIP_IMG);
	}

	public Bitmap getBitmap(){
		return mBitmap;
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		int id = v.getId();
		if(id == R.id.loginbtn){
			intent = new Intent(mCallerActivity, LoginActivity.class);
		}else if(id == R.id.registerbtn){
			intent = new Intent(mCallerActivity, RegisterActivity.class);
		}else if(id == R.id.loginbar){
			intent = LaunchActivityManager.getLaunchModifyUserInfoIntent(mCallerActivity);
		}
		if(intent!=null){
			mCallerActivity.startActivity(intent);
		}
	}

	@Override
	public void onLoadSuccess(String figureurl) {
			// Frees the previous avatar unless it is the same object as the new upload image. The
			// new url is then written into the logged-in UserInfo, so the next bind's
			// isMyViewBitmap check matches it.
			if(mBitmap!=null && mBitmap!=mUploadInfo.img){
				mBitmap.recycle();
				mBitmap = null;
			}
			LoginHelper.getInstance(mCallerActivity).getUserInfo().figureurl = figureurl;
			mBitmap = mUploadInfo.img;
			int imgwidth = userimgview.getMeasuredWidth();
	   		int imgheight = userimgview.getMeasuredHeight();
	   		mBitmap = AspireUtils.getRoundedCornerBitmap(mBitmap, imgwidth, imgheight);
	   		// The view is set through runOnUiThread because this callback comes from the upload
	   		// handler.
	   		mCallerActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					userimgview.setImageBitmap(mBitmap);
				}
	   			
	   		});
	}

	@Override
	public void onLoadFail() {
		// A failed upload frees the decoded upload bitmap.
		recycleBitmap();
	}

	
	public void recycleBitmap(){
		// Guards against no upload having run yet and against double recycling; nulls the field
		// afterwards.
		if(mUploadInfo!=null && mUploadInfo.img!=null && !mUploadInfo.img.isRecycled()){
			mUploadInfo.img.recycle();
			mUploadInfo.img = null;
		}
	}
}
