/*
 * Shows a four-column grid for picking up to three local pictures and uploading them. The list
 * starts with a single add tile. Each picked image is inserted ahead of that tile as a tile with a
 * delete button, and mImageInfos holds the same images in the same order. The first time the add
 * tile is drawn, it opens the picker by itself after 800 ms. The title bar's confirm button
 * uploads every picked image with the school id from the launching intent, and a successful upload
 * finishes the activity.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.model.Size;
import com.student.ischool.framework.util.ScaleHelper;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.request.UploadImgHandler;
import com.student.ischool.request.UploadInfo;
import com.student.ischool.framework.util.ToastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import com.student.ischool.utils.LocalImageManager;
import android.net.Uri;

public class UploadImgDataFactory extends AbstractMemListDataFactory implements UploadImgHandler.UploadListener, View.OnClickListener{
	private LocalImageManager mImageManager;
	/**
	 * True until a tile has been drawn once, so the picker opens by itself only on the first draw.
	 */
	private boolean mIsFirst;
	private String mContentId;
	private UploadImgHandler mUploadImgHandler;
	/**
	 * Picked images, newest first; the add tile counts them to enforce the limit of three, and the
	 * upload sends them in this order.
	 */
	private List<LocalImageManager.ImageInfo> mImageInfos = new ArrayList<LocalImageManager.ImageInfo>();
	private UploadInfo mUploadInfo;
	/**
	 * Factor that ScaleHelper computes against a reference of 480; tiles are scaled by it only
	 * when it is not exactly 1.0.
	 */
	private float scaleRate;
	/**
	 * The picker reports here; onLoadSuccess(String) and onLoadFail() of this class answer the
	 * upload. Only the compressed picture is used.
	 */
	private LocalImageManager.LoadBitmapListener mPickListener = new LocalImageManager.LoadBitmapListener() {
		@Override
		public void onLoadSuccess(LocalImageManager.ImageInfo imageinfo) {
			UploadImgDataFactory.this.onLoadSuccess(imageinfo);
		}

		@Override
		public void onLoadSuccess(List<LocalImageManager.ImageInfo> imageinfos) {
			for (LocalImageManager.ImageInfo imageinfo : imageinfos) {
				UploadImgDataFactory.this.onLoadSuccess(imageinfo);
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
	public UploadImgDataFactory(Activity callerActivity, Collection data) {
		super(callerActivity, data);
		scaleRate = ScaleHelper.calcScaleRate(callerActivity, 480);
		// The school id is read once from the launching intent and sent as the upload's contentid.
		mContentId = mCallerActivity.getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLID);
		mIsFirst = true;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) { 
		super.onActivityCreate(savedInstanceState);
		// 设置列表item显示的列数
		((GridView)((ListBrowserActivity)mCallerActivity).getAbsListView()).setNumColumns(4);
		TitleActionBar titlebar = getTitleActionBar();	
		titlebar.getTextView().setVisibility(View.GONE);
		titlebar.getRightBtn2().setImageResource(R.drawable.sure_icon_enable);
		titlebar.getRightBtn2().setOnClickListener(this);
	}

	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		UploadItemData itemdata = new UploadItemData();
		datalist.add(itemdata);
		return datalist;
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}
	
	public void onLoadSuccess(LocalImageManager.ImageInfo imageinfo) {	
		// Inserting at index 0 in both the list and the grid keeps them aligned and the add tile
		// last; picking A and then B gives B, A, add tile.
		mImageInfos.add(0, imageinfo);
		((ListBrowserActivity)mCallerActivity).addListItem(new ImageItemData(imageinfo), 0);
	}		
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's result goes to the manager built by the most recent updateView call, which
		// was given mPickListener.
		mImageManager.onActivityResult(requestCode, resultCode, data);
	}

	private class UploadItemData extends AbstractListItemData implements View.OnClickListener {
		protected  ImageView mImgView;
		protected  View mDeleteView;
		@Override
		public View getView(int position, ViewGroup parent) {
			View view = mCallerActivity.getLayoutInflater().inflate(R.layout.upload_img_item, parent, false);
			updateView(view, position, parent);				
			return view;
		}
		
		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			mImgView = (ImageView)view.findViewById(R.id.upload_img);
			mDeleteView = view.findViewById(R.id.delete_img);
			mDeleteView.setVisibility(View.GONE);
			mImgView.setImageResource(R.drawable.upload_img);
			// The runnable reads mImageManager when it fires 800 ms later, after the assignment
			// below has run. mIsFirst is cleared at once so that redraws do not open the picker
			// again.
			if(mIsFirst)
			{	
				new Handler(mCallerActivity.getMainLooper()).postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mImageManager.onClick(view);						
					}
				}, 800);
				mIsFirst = false;
			}
			// Every bind replaces mImageManager with one tied to this view, so the field follows
			// the most recently bound tile, including picked-image tiles.
			mImageManager = new LocalImageManager(mCallerActivity, view, mPickListener, true);
			view.setOnClickListener(this);
			Size size = new Size(91,79);
			mImageManager.setDesireSize(size);
			if(Float.compare(scaleRate, 1.0f)!=0)
			ScaleHelper.scaleViewsExcludeId(view, scaleRate);
		}

		@Override
		public void onClick(View view) {
			// With three picked images a toast blocks further picking; with fewer, the manager
			// opens the picker.
			if(mImageInfos != null && mImageInfos.size() >= 3)
			ToastManager.showCommonToast(mCallerActivity, "一次最多只能上传三张图片,请分批上传！", Toast.LENGTH_SHORT);
			else
			mImageManager.onClick(view);
		}		
	}
	
	/**
	 * Tile for one picked image: it shows the bitmap and a delete button, and its click listener
	 * is cleared so that tapping it does not open the picker.
	 */
	private class ImageItemData extends UploadItemData
	{
		private LocalImageManager.ImageInfo mImageInfo;
		public ImageItemData(LocalImageManager.ImageInfo imageinfo){
			mImageInfo = imageinfo;
		}
		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			super.updateView(view, position, parent);
			mDeleteView.setVisibility(View.VISIBLE);
			mImgView.setImageBitmap(mImageInfo.bitmap);
			mDeleteView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					// Deleting removes the entry from mImageInfos, recycles its bitmap and removes
					// the tile, so both the upload and the three-image count shrink.
					mImageInfos.remove(mImageInfo);
					if(!mImageInfo.bitmap.isRecycled())
					mImageInfo.bitmap.recycle();
					mImageInfo.bitmap = null;
					((ListBrowserActivity)mCallerActivity).removeListItem(ImageItemData.this);
				}
			});
			view.setOnClickListener(null);		
		}		
	}

	@Override
	public void onLoadSuccess(String figureurl) {
		// A reported upload URL closes the screen; onLoadFail does nothing, so after a failure the
		// screen stays open.
		mCallerActivity.finish();
	}

	@Override
	public void onLoadFail() {

	}

	@Override
	public void onClick(View view) {
		// The handler and its UploadInfo of type 1 are created on the first confirm and reused
		// after that. Each confirm rebuilds imagedatas from the current images, newest first.
		if(mUploadImgHandler==null)
		{
			 mUploadInfo = new UploadInfo();
			 mUploadInfo.type = 1;
			mUploadImgHandler = new UploadImgHandler(mCallerActivity, mUploadInfo, this);			
		}
		mUploadInfo.imagedatas = new ArrayList<>();
		for(LocalImageManager.ImageInfo imageinfo : mImageInfos)
		{
			mUploadInfo.imagedatas.add(imageinfo.imagedata);
		}
		mUploadInfo.contentid = mContentId;
		mUploadImgHandler.startUpload();
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Bitmaps not yet recycled are freed before the list is cleared and its reference dropped.
		for(LocalImageManager.ImageInfo imageinfo : mImageInfos)
		{
			if(!imageinfo.bitmap.isRecycled())
			{
				imageinfo.bitmap.recycle();
				imageinfo.bitmap = null;
			}
		}
		mImageInfos.clear();
		mImageInfos = null;
	}

}
