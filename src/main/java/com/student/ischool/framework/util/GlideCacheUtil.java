/*
 * A lazily created, process-wide singleton that clears Glide's caches. The memory cache is cleared
 * only on the main thread; the disk cache is cleared off it, on a new thread when called from the
 * main thread.
 */
package com.student.ischool.framework.util;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * 清除Glide的图片缓存(内存缓存和磁盘缓存)
 */
public class GlideCacheUtil {

	private static final String TAG = "GlideCacheUtil";

	private static GlideCacheUtil mInstance;

	public static synchronized GlideCacheUtil getInstance() {
		if (mInstance == null) {
			mInstance = new GlideCacheUtil();
		}
		return mInstance;
	}

	/** 清除内存缓存,只能在主线程调用 */
	public void clearImageMemoryCache(Context context) {
		try {
			// Called off the main thread this does nothing at all, because Glide only allows
			// clearMemory on the main thread.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Glide.get(context).clearMemory();
			}
		} catch (Exception e) {
			AspLog.e(TAG, "clearImageMemoryCache fail, reason=" + e);
		}
	}

	/** 清除磁盘缓存,不能在主线程执行,在主线程调用时转到后台线程 */
	public void clearImageDiskCache(final Context context) {
		// Only the application context is captured, so the background thread does not hold on to
		// an activity.
		final Context appContext = context.getApplicationContext();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					Glide.get(appContext).clearDiskCache();
				} catch (Exception e) {
					AspLog.e(TAG, "clearImageDiskCache fail, reason=" + e);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(r, "GlideClearDiskCache").start();
		} else {
			// From a worker thread the clearing runs synchronously, and the caller blocks until
			// the disk cache is emptied.
			r.run();
		}
	}

	public void clearImageAllCache(Context context) {
		// On the main thread the disk clear only starts a thread, so the memory clear that follows
		// happens at once.
		clearImageDiskCache(context);
		clearImageMemoryCache(context);
	}
}
