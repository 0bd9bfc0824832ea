/*
 * Chooses where the app keeps its files. It uses the external app files directory when storage is
 * mounted, otherwise the internal files directory, and a folder under java.io.tmpdir when no
 * Context is known. The Context comes from ActivityThread.currentApplication through
 * ReflectHelper, and getInstance retries that lookup while it is null. Each getter rebuilds the
 * root on every call, so paths can move between external and internal storage when the storage
 * state changes.
 */
package com.student.ischool.framework.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 选择应用的存储目录:外部存储可用时放在应用的外部私有目录下,否则放在应用的内部目录下。
 * 各目录在第一次取用时创建,返回绝对路径(不以分隔符结尾)。
 */
public class StorageSelector {

	private static final String TAG = "StorageSelector";

	private static StorageSelector mInstance;

	private Context mContext;

	private StorageSelector(Context context) {
		mContext = context;
	}

	public static synchronized StorageSelector getInstance() {
		if (mInstance == null) {
			mInstance = new StorageSelector(currentApplication());
		} else if (mInstance.mContext == null) {
			mInstance.mContext = currentApplication();
		}
		return mInstance;
	}

	/** 调用者不传Context,这里取当前进程的Application */
	private static Context currentApplication() {
		return (Context) ReflectHelper.callStaticMethod("android.app.ActivityThread", "currentApplication", null, null);
	}

	private boolean isExternalAvailable() {
		try {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		} catch (Exception e) {
			return false;
		}
	}

	private File getRootDir() {
		File root = null;
		if (mContext != null) {
			if (isExternalAvailable()) {
				// getExternalFilesDir can return null even when storage is mounted; that case
				// falls through to the internal directory below.
				root = mContext.getExternalFilesDir(null);
			}
			if (root == null) {
				root = mContext.getFilesDir();
			}
		}
		if (root == null) {
			root = new File(System.getProperty("java.io.tmpdir"), "ischool");
		}
		return root;
	}

	private String ensureDir(File dir) {
		// A failed mkdirs is only logged and the path is still returned, so a caller may get a
		// directory that does not exist.
		if (!dir.exists() && !dir.mkdirs()) {
			AspLog.w(TAG, "mkdirs fail: " + dir.getAbsolutePath());
		}
		return dir.getAbsolutePath();
	}

	private String getSubDirectory(String name) {
		return ensureDir(new File(getRootDir(), name));
	}

	/** 应用的工作根目录 */
	public String getWorkingDirectory() {
		return ensureDir(getRootDir());
	}

	public String getCacheDirectory() {
		File cache = null;
		if (mContext != null) {
			if (isExternalAvailable()) {
				cache = mContext.getExternalCacheDir();
			}
			if (cache == null) {
				cache = mContext.getCacheDir();
			}
		}
		// Without a Context the cache goes into a cache folder under the root, which is then the
		// tmp fallback.
		if (cache == null) {
			return getSubDirectory("cache");
		}
		return ensureDir(cache);
	}

	public String getImgDirectory() {
		return getSubDirectory("image");
	}

	public String getDownloadDirectory() {
		return getSubDirectory("download");
	}

	public String getLogDirectory() {
		return getSubDirectory("log");
	}

	public String getConfigDirectory() {
		return getSubDirectory("config");
	}

	public String getAudioDirectory() {
		return getSubDirectory("audio");
	}
}
