/*
 * Backs a gallery of full-screen picture previews, where each position maps to one PictureInfo.
 * getView builds or reuses a page for a position, sizes its image and hands the picture URLs to a
 * ViewImageLoader. That loader's listener may rotate landscape bitmaps and raises the image once
 * it has loaded. Pages are kept per position in mRecycledView, so a position gets the same view
 * back, and recycleAllImageView walks that cache when the owner closes. The two flags are set
 * through the setters and read later, during getView and bitmap preparation.
 */
package com.student.ischool.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.student.ischool.R;
import com.student.ischool.data.PictureInfo;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.loader.ListViewImageListener;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;

public class AppImagePreviewAdapter extends BaseAdapter {

	final static private String TAG = "AppImagePreviewAdapter";
	private PictureInfo[] mPictureInfos;
	private LayoutInflater mLayoutInflater;
	private Activity mActivity;
	private ViewImageLoader mBitmapLoader;

	/**
	 * 按位置缓存已创建的子视图
	 */
	private SparseArray<View> mRecycledView;
	/**
	 * Read by the listener each time a bitmap is prepared, so it applies to loads that finish
	 * after it is set.
	 */
	private boolean mIsNeedRotate = false;
	/**
	 * When true, pages take the full screen width and load the small image before the big one if a
	 * small URL exists; when false, pages get a fixed-ratio box and a single load.
	 */
	private boolean mIsNeedFull = true;

	public AppImagePreviewAdapter(Activity activity, PictureInfo[] pictureinfos) {
		mActivity = activity;
		mPictureInfos = pictureinfos;

		mLayoutInflater = activity.getLayoutInflater();
		Resources res = activity.getResources();
		// The screen size in pixels becomes the limit passed to the image listener.
		int maxheight = res.getDisplayMetrics().heightPixels;
		int maxwidth = res.getDisplayMetrics().widthPixels;
		mBitmapLoader = new ViewImageLoader(activity, new MyViewImageListener(
				maxwidth, maxheight));

		mRecycledView = new SparseArray<View>();
	}

	/** {@inheritDoc} */
	@Override
	protected void finalize() throws Throwable {
		AspLog.i(TAG, "call finalize ");
		super.finalize();
	}

	public void recycleAllImageView() {
		View v;
		// The cache is only read here, not cleared, so views stay mapped to their positions
		// afterwards.
		int N = mRecycledView.size();
		for (int k = 0; k < N; k++) {
			v = mRecycledView.valueAt(k);
			if (v != null && v instanceof ViewGroup) {
				AspireUtils.recycleAllImageView((ViewGroup) v);
			}
		}
	}

	@Override
	public int getCount() {
		return (mPictureInfos == null ? 0 : mPictureInfos.length);
	}

	@Override
	public Object getItem(int position) {
		return mPictureInfos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A view cached for this position takes priority over the convertView the gallery offers,
		// so each position keeps its own page.
		View recycledView = mRecycledView.get(position);
		if (recycledView != null) {
			convertView = recycledView;
		}
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.bigpic_child_layout, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		final ImageView img = (ImageView) convertView
				.findViewById(R.id.apppic);
		Resources res = mActivity.getResources();
		ViewGroup.LayoutParams lp = img.getLayoutParams();
		if (!mIsNeedFull) {
			// Half-width mode on a 720-pixel-wide screen gives 720 / 2 + 120 = 480 wide and 480 *
			// 4 / 3 = 640 tall; full mode gives 730 wide and keeps the layout's height.
			lp.width = res.getDisplayMetrics().widthPixels / 2 + 120;
			lp.height = lp.width * 4 / 3;
		} else {
			lp.width = res.getDisplayMetrics().widthPixels + 10;
		}
		img.setLayoutParams(lp);
		mRecycledView.put(position, convertView);

		final ProgressBar progressBar1 = (ProgressBar) convertView
				.findViewById(R.id.progressBar1);

		String imgurl = null;
		String imgbgUrl = null;
		if (mPictureInfos != null && mPictureInfos.length > 0) {
			if (position < mPictureInfos.length) {
				imgbgUrl = mPictureInfos[position].sImg;
				imgurl = mPictureInfos[position].bImg;
			}
		}
		final String bimgurl = imgurl;

		// Only strings containing "://" start a load; anything else leaves the page showing its
		// progress bar. No load starts when the loader reports a match for this view and URL.
		if (imgurl != null && imgurl.contains("://")) {
			if (!ViewImageLoader.isMyViewBitmap(img, imgurl)) {
				img.setImageBitmap(null);
				TokenInfo tokenInfo = null;
				if (mActivity instanceof BaseFrameActivity) {
					tokenInfo = ((BaseFrameActivity) mActivity)
							.getTokenInfo();
				}
				// The small image loads at once with the token, and the big one is requested 100
				// ms later without a token, posted through the progress bar.
				if (mIsNeedFull && !AspireUtils.isEmpty(imgbgUrl)) {
					// 先加载小图，稍后再加载大图
					mBitmapLoader
							.startImageLoader(img, imgbgUrl, tokenInfo, true);
					progressBar1.postDelayed(new Runnable() {

						@Override
						public void run() {
							mBitmapLoader.startImageLoader(img, bimgurl, null,
									true);
						}
					}, 100);
					progressBar1.setVisibility(View.VISIBLE);
					progressBar1.bringToFront();
				} else {
					progressBar1.setVisibility(View.VISIBLE);
					progressBar1.bringToFront();
					mBitmapLoader.startImageLoader(img, imgurl, tokenInfo,
							true);
				}
			}
		} else {
			progressBar1.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	final class MyViewImageListener extends ListViewImageListener {
		MyViewImageListener(int maxwidth, int maxheight) {
			super(maxwidth, maxheight);
		}

		public void onViewImageChanged(View view, boolean success) {
			super.onViewImageChanged(view, success);

			// Raising the loaded image puts it above siblings, such as the progress bar raised in
			// getView.
			if (success && view instanceof ImageView) {
				view.bringToFront();

			}
		};

		@Override
		public Bitmap onViewImagePrepare(View view, Bitmap bitmap) {
			Bitmap bitmap1;
			if (bitmap == null) {
				bitmap1 = null;
			} else {
				// Only landscape bitmaps rotate: an 800 x 600 bitmap turned 90 degrees comes back
				// 600 x 800. Other bitmaps go to the superclass.
				if (mIsNeedRotate && bitmap.getWidth() > bitmap.getHeight()) {
					Matrix matr = new Matrix();
					matr.postRotate(90);
					bitmap1 = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matr, true);
				} else {
					bitmap1 = super.onViewImagePrepare(view, bitmap);
				}
			}
			return bitmap1;
		}

	}

	public void setIsNeedRotate(boolean needRotate) {
		mIsNeedRotate = needRotate;
	}

	public void setIsNeedFull(boolean needFull) {
		mIsNeedFull = needFull;
	}
}
