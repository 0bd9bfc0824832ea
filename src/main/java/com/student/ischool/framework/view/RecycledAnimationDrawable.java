/*
 * Animation drawable whose frame bitmaps can be freed on demand, after which it stops drawing.
 */
package com.student.ischool.framework.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RecycledAnimationDrawable extends AnimationDrawable {
	boolean mRecycled = false;
	@Override
	public void draw(Canvas canvas) {
		if (!mRecycled) {
			super.draw(canvas);
		}
	}
	/**
	 * 回收动画资源.
	 */
	public void recycle() {
		// stop animation
		this.stop();
		
		// The animation is stopped before frames are freed; mRecycled turns true only if some
		// BitmapDrawable frame still had a live bitmap, and other frame kinds are skipped.
		int num = this.getNumberOfFrames();
		for(int k = 0; k < num; k++) {
			Drawable dw = this.getFrame(k);
			if(dw != null && dw instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) dw).getBitmap();
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
					mRecycled = true;
				}
			}
		}
	}
}
