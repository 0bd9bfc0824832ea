/*
 * Keeps static reference counts for Bitmaps and RecycledAnimationDrawables, plus a URL-keyed
 * bitmap cache limited by an estimated byte size. A cached bitmap holds one reference of its own.
 * When a count drops to zero or below, the object is recycled. Adding to the cache past the limit
 * evicts entries held only by the cache. A public bitmap release that reaches zero sweeps out
 * entries whose count has hit zero.
 */
package com.student.ischool.framework.loader;

import android.graphics.Bitmap;
import android.os.Debug;
import android.util.Log;

import com.student.ischool.framework.view.RecycledAnimationDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BitmapReference {
	private static final String TAG = "BitmapReference";
	/**
	 * A bitmap's count includes the one reference that the cache adds for it in addCache.
	 */
	private static Map<Bitmap,AtomicInteger> mBitmapReference = new HashMap<Bitmap, AtomicInteger>();
	private static Map<RecycledAnimationDrawable,AtomicInteger> mDrawableReference = new HashMap<RecycledAnimationDrawable, AtomicInteger>();
	private static Map<String,Bitmap> mBitmapCache = new HashMap<String,Bitmap>();
	/**
	 * Insertion order of the cached URLs, which both sweeps walk.
	 */
	private static List<String> mBitmapUrls = new ArrayList<String>();
	/**
	 * This is 12,582,912 bytes.
	 */
	private static final int MAX_CACHE_SIZE = 12*1024*1024;
	private static int mCacheSize = 0;
	
	/**
	 * A URL that is already cached keeps its old bitmap, and the new one is neither counted nor
	 * referenced. Size is rowBytes times height, so 100 rows of 400 bytes add 40,000. The total
	 * can stay above the limit when every entry is also referenced elsewhere.
	 */
	public static void addCache(String url,Bitmap bitmap){
		if(bitmap != null && ! bitmap.isRecycled()){
			Bitmap oldbitmap = mBitmapCache.get(url);
			if(oldbitmap == null){
				int rowbytes = bitmap.getRowBytes();
				int height = bitmap.getHeight();
				int bmpsize = rowbytes*height;
				mCacheSize += bmpsize;
				if(mCacheSize >= MAX_CACHE_SIZE){
					reduceCache(bitmap);
				}
				mBitmapCache.put(url, bitmap);
				mBitmapUrls.add(url);
				addReference(bitmap);
			}
		}
	}
	
	public static Bitmap getCache(String url){
		Bitmap bmp = mBitmapCache.get(url);
		// Recycled entries are dropped lazily when they are looked up.
		if(bmp != null && bmp.isRecycled()){
			removeCache(url);
			bmp = null;
		}
		return bmp;
	}
	
	public static void recycleCaches(){
		reduceCache(null);
		Log.i(TAG,"recycleCaches BitmapCacheSize="+mCacheSize+",CacheItems="+mBitmapUrls.size()+",NativeHeapSize="+Debug.getNativeHeapSize()+",NativeHeapFreeSize="+Debug.getNativeHeapFreeSize());
	}
	
	/**
	 * Passes false so that removing one entry does not start another sweep inside the current one.
	 * The total is clamped at 0.
	 */
	private static void removeCache(String url){
		Bitmap bmp = mBitmapCache.remove(url);
		mBitmapUrls.remove(url);
		if(bmp != null){
			int rowbytes = bmp.getRowBytes();
			int height = bmp.getHeight();
			int bmpsize = rowbytes*height;
			mCacheSize -= bmpsize;
			if(mCacheSize < 0){
				mCacheSize = 0;
			}
			releaseRefenece(bmp,false);
		}
	}
	
	/**
	 * URLs are collected first and removed afterwards, because removeCache edits mBitmapUrls and
	 * editing it during the for-each would throw. A count of 1 or less means only the cache still
	 * holds the bitmap.
	 */
	private static void reduceCache(Bitmap excludeBitmap){
		int reducecount = 0;
			List<String> recycleList = new ArrayList<String>();
			for(String url : mBitmapUrls){
				Bitmap bmp = mBitmapCache.get(url);
				if(bmp == excludeBitmap && excludeBitmap != null){
					continue;
				}
				if(bmp == null || bmp.isRecycled()){
					recycleList.add(url);
				}else{
					// only the cache itself still holds this bitmap
					AtomicInteger refcount = mBitmapReference.get(bmp);
					if(refcount == null || refcount.get() <= 1){
						recycleList.add(url);
					}
				}
			}

			for(String url : recycleList){
				removeCache(url);
				reducecount++;
			}
		Log.i(TAG,"reduceCache reducecount="+reducecount+",spacesize="+(MAX_CACHE_SIZE-mCacheSize));
	}
	
	/**
	 * Uses a threshold of 0 rather than 1, so this sweep removes only entries whose count has
	 * already reached zero.
	 */
	private static void reduceNoReferences(){
		int reducecount = 0;
			List<String> recycleList = new ArrayList<String>();
			for(String url : mBitmapUrls){
				Bitmap bmp = mBitmapCache.get(url);
				if(bmp == null || bmp.isRecycled()){
					recycleList.add(url);
				}else{
					AtomicInteger refcount = mBitmapReference.get(bmp);
					if(refcount == null || refcount.get() <= 0){
						recycleList.add(url);
					}
				}
			}

			for(String url : recycleList){
				removeCache(url);
				reducecount++;
			}
		Log.i(TAG,"reduceNoReferences reducecount="+reducecount+",spacesize="+(MAX_CACHE_SIZE-mCacheSize));
	}
	
	private static void printCaches(){
		for(String url : mBitmapUrls){
			Bitmap bmp = mBitmapCache.get(url);
			int width=0,height=0,size=0;
			AtomicInteger refcount = null;
			if(bmp != null){
				width = bmp.getWidth();
				height = bmp.getHeight();
				size = bmp.getRowBytes()*bmp.getHeight();
				refcount = mBitmapReference.get(bmp);
			}
			Log.i(TAG,"printCaches total="+mBitmapUrls.size()+",bmp="+bmp+",width="+width+",height="+height+",size="+size+",refcount="+refcount+",url="+url);
		}
	}
	
	/**
	 * Counts start at 0, so the first call leaves the bitmap at 1.
	 */
	public static void addReference(Bitmap bitmap){
		if(bitmap != null){
			AtomicInteger ref = mBitmapReference.get(bitmap);
			if(ref == null){
				ref = new AtomicInteger(0);
				mBitmapReference.put(bitmap, ref);
			}
			ref.addAndGet(1);
		}
	}

	public static int releaseRefenece(Bitmap bitmap){
		return releaseRefenece(bitmap,true);
	}
	
	private static int releaseRefenece(Bitmap bitmap,boolean reduceCaches){
		if(bitmap == null){
			return 0;
		}
		AtomicInteger ref = mBitmapReference.get(bitmap);
		int count = 0;
		// A bitmap that was never counted is recycled at once and reports 0. For example, a count
		// of 2 returns 1 and recycles nothing.
		if(ref == null || (count = ref.decrementAndGet()) <= 0){
			mBitmapReference.remove(bitmap);
			if(! bitmap.isRecycled()){
				bitmap.recycle();
			}
			if(reduceCaches){
				reduceNoReferences();
			}
		}
		Log.i(TAG,"releaseRefenece recycle bitmap="+bitmap+",refcount="+count);
		return count;
	}

	public static void addReference(RecycledAnimationDrawable drawable){
		if(drawable != null){
			AtomicInteger ref = mDrawableReference.get(drawable);
			if(ref == null){
				ref = new AtomicInteger(0);
				mDrawableReference.put(drawable, ref);
			}
			ref.addAndGet(1);
		}
	}

	/**
	 * Works like the bitmap release but has no cache and no sweep.
	 */
	public static int releaseRefenece(RecycledAnimationDrawable drawable){
		if(drawable == null){
			return 0;
		}
		AtomicInteger ref = mDrawableReference.get(drawable);
		int count = 0;
		if(ref == null || (count = ref.decrementAndGet()) <= 0){
			mDrawableReference.remove(drawable);
			drawable.recycle();
			Log.i(TAG,"releaseRefenece recycle drawable="+drawable);
		}
		return count;
	}
}
