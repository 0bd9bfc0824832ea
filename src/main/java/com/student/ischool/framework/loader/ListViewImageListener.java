/*
 * Image-prepare callback for ViewImageLoader that shrinks a bitmap to its view's size when the
 * bitmap is clearly larger. When the view has no size yet, the configured maximum width and height
 * are used instead. It returns null when no scaling is done, and its change callback does nothing.
 */
package com.student.ischool.framework.loader;

import android.graphics.Bitmap;
import android.view.View;

import com.student.ischool.framework.util.AspLog;

public class ListViewImageListener implements ViewImageLoader.ViewImageListener {
	String TAG = "AppListViewImageListener";
	int mMaxWidth;
	int mMaxHeight;

	public ListViewImageListener(int maxwidth, int maxheight) {
		mMaxWidth = maxwidth;
		mMaxHeight = maxheight;
	}

	/**
	 * Returns the scaled copy, or null when bitmap is null or no scaling rule applies.
	 */
	public Bitmap onViewImagePrepare(View view, Bitmap bitmap) {
		Bitmap destbitmap = null;
		if (bitmap != null) {
			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();
			int vw = view.getWidth();
			int vh = view.getHeight();
			// A width or height of 0 occurs before layout, so the constructor's maximums are used.
			if (vw <= 0)
				vw = mMaxWidth;

			if (vh <= 0)
				vh = mMaxHeight;

			float sw = (float) bw / (float) vw;
			float sh = (float) bh / (float) vh;
			// Scales to exactly the view size, ignoring aspect ratio, when either side is more
			// than 1.4 times the view's. A 300x200 bitmap in a 200x200 view gives 1.5 and is
			// scaled. Otherwise the next branch scales only a bitmap that exceeds a maximum and is
			// larger than the view on both sides.
			if (sw > 1.4f || sh > 1.4f) {
				AspLog.i(TAG, "onViewImagePrepare bw=" + bw + ",bh=" + bh + ",vw=" + vw + ",vh=" + vh);
				destbitmap = Bitmap.createScaledBitmap(bitmap, vw, vh, false);
			} else if ((bw > mMaxWidth || bh > mMaxHeight) && (bw > vw && bh > vh)) {
				destbitmap = Bitmap.createScaledBitmap(bitmap, vw, vh, false);
				AspLog.i(TAG, "onViewImagePrepare bw=" + bw + ",bh=" + bh + ",vw=" + vw + ",vh=" + vh);
			}
		}

		return destbitmap;
	}

	public void onViewImageChanged(View view, boolean changed) {

	}

}
