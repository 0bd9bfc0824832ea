/*
 * ImageView that counts its use of the shown bitmap or RecycledAnimationDrawable in
 * BitmapReference. It adds a reference when an image is set and releases the previous one when it
 * is replaced or the view is finalized. Each setter compares the new image with mPrevBitmap and
 * mPrevDrawable, so an image set again is not counted twice. Drawing errors are logged instead of
 * thrown.
 */
package com.student.ischool.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.student.ischool.framework.loader.BitmapReference;
import com.student.ischool.framework.util.AspLog;

public class RecycledImageView extends ImageView {
	private final String TAG = this.getClass().getSimpleName();
	public RecycledImageView(Context context) {
		super(context);
	}

	public RecycledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecycledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private Bitmap mPrevBitmap = null;
	private Drawable mPrevDrawable = null;
	
	/**
	 * 回收AnimationDrawable资源
	 */
	void recycleDrawable()
	{
		// Only a RecycledAnimationDrawable is released here; any other tracked drawable stays in
		// mPrevDrawable.
		if (mPrevDrawable != null)
		{
			if(mPrevDrawable instanceof RecycledAnimationDrawable)
			{
				BitmapReference.releaseRefenece((RecycledAnimationDrawable)mPrevDrawable);
				mPrevDrawable = null;
			}
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Setting the same non-null bitmap again returns early, so its count does not rise twice;
		// a null bitmap shows a transparent drawable instead.
		if(mPrevBitmap != null&&mPrevBitmap!=bm)
		{
			int count = BitmapReference.releaseRefenece(mPrevBitmap);		
			if(count <=0)
			{
				AspLog.i(TAG,"setImageBitmap recycle oldbitmap");
			}
			mPrevBitmap = null;
		}else if(mPrevBitmap == bm && bm != null)
		{
			return;
		}
		recycleDrawable();
		mPrevBitmap = bm;
		if(mPrevBitmap!=null){
			BitmapReference.addReference(mPrevBitmap);
			super.setImageBitmap(bm);
		}else{
			//设置为透明
			mPrevDrawable = null;
			super.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
	@Override
	public void setImageDrawable(Drawable d){
		if(d != mPrevDrawable){
			if( mPrevBitmap != null){
				Bitmap oldbm = null;
				// A BitmapDrawable wrapping the tracked bitmap keeps its reference instead of
				// releasing it.
				if(d != null && d instanceof BitmapDrawable){
					oldbm = ((BitmapDrawable)d).getBitmap();			
				}
				if(mPrevBitmap != oldbm){
					int count = BitmapReference.releaseRefenece(mPrevBitmap);		
					if(count <=0)
					{
						AspLog.i(TAG,"setImageDrawable recycle oldbitmap");
					}
					mPrevBitmap = null;
				}
			}
			//检测是否RecycledAnimationDrawable，如果是，则回收该资源
			recycleDrawable();
			mPrevDrawable = d;
			if (mPrevDrawable instanceof RecycledAnimationDrawable) {
				BitmapReference.addReference((RecycledAnimationDrawable)mPrevDrawable);
			}
			super.setImageDrawable(d);
		}
	}
	
	@Override
	public void setImageResource(int resId) {
		boolean set = false;
		if( mPrevBitmap != null){
			Drawable dw = this.getDrawable();
			int count = BitmapReference.releaseRefenece(mPrevBitmap);		
			if(count <=0) {
				AspLog.i(TAG,"setImageResource recycle oldbitmap");
			}
			// If the view still shows the released bitmap, the resource is set at once so the
			// bitmap stops being displayed; set keeps the resource from being set twice.
			if (dw != null && dw instanceof BitmapDrawable) {
				Bitmap bm = ((BitmapDrawable) dw).getBitmap();
				if (bm == mPrevBitmap) {
					super.setImageResource(resId);
					set = true;
				}
			}
			mPrevBitmap = null;
		}
		recycleDrawable();
		mPrevDrawable = null;
		if(!set){
			super.setImageResource(resId);
		}
	}
	
	  @Override
	  public void draw(Canvas canvas) {
		  // A failing draw, such as one hitting a bitmap freed elsewhere, is logged here and does
		  // not propagate out of the view.
		  try {
			  super.draw(canvas);
		  }catch (Exception e) {
			  AspLog.e(TAG,"draw exception,reason="+e);
		  }
	  }
	
	@Override
	protected void onDraw(Canvas canvas) {
		// To resume an animation that has been stopped, call start().
		if (mPrevDrawable != null && mPrevDrawable instanceof RecycledAnimationDrawable) {
			// Each draw restarts a stopped RecycledAnimationDrawable; other drawables are drawn
			// unchanged.
			if( !((AnimationDrawable)mPrevDrawable).isRunning()){
				((AnimationDrawable)mPrevDrawable).start();
			}
		}
		 try {
			  super.onDraw(canvas);
		  }catch (Exception e) {
			  AspLog.e(TAG,"onDraw exception,reason="+e);
		  }
	}
	@Override
	protected void finalize() throws Throwable {
        
		// Releases any references still held when the view is collected, logging the remaining
		// count.
		if(mPrevBitmap != null)
		{
			int count = BitmapReference.releaseRefenece(mPrevBitmap);
			AspLog.i(TAG,"finalize recycle oldbitmap count="+count);
			mPrevBitmap = null;
		}
		
		// 检测是否RecycledAnimationDrawable，如果是，则回收该资源
		if (mPrevDrawable != null && mPrevDrawable instanceof RecycledAnimationDrawable) 
		{
			int count = BitmapReference.releaseRefenece((RecycledAnimationDrawable)mPrevDrawable);
			AspLog.i(TAG,"finalize recycle RecycledAnimationDrawable count="+count);
			mPrevDrawable = null;
		}
		super.finalize();
	}
}
