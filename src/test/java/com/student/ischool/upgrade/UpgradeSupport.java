package com.student.ischool.upgrade;

import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/** Shared steps of the upgrade package's tests. */
final class UpgradeSupport {
	private UpgradeSupport() {}

	/**
	 * The app keeps its update checker and download queue in statics that hold the first context; Robolectric gives every
	 * test a new application in the same class loader, so each test starts them afresh as a new process would.
	 */
	static void resetSingletons() throws Exception {
		setStatic(com.student.ischool.version.VersionManager.class, "mInstance");
		setStatic(com.student.ischool.framework.download.DownloadUtil.class, "mInstanceDownloadUtil");
		setStatic(com.student.ischool.framework.download.DownloadManager.class, "mInstance");
		setStatic(com.student.ischool.framework.download.DownloadDBHelper.class, "instance");
		setStatic(com.student.ischool.framework.sqlite.IschoolDataBaseHelper.class, "mInstance");
		setStatic(com.student.ischool.framework.sqlite.IschoolDataBaseHelper.class, "mDb");
		setStatic(com.student.ischool.framework.util.StorageSelector.class, "mInstance");
		setStatic(com.student.ischool.framework.loader.BitmapLoader.class, "mInstance");
		clearFileProviderRoots();
	}

	/** FileProvider keeps the roots it read from the first test's data directory; a new process reads them anew. */
	@SuppressWarnings("rawtypes")
	static void clearFileProviderRoots() throws Exception {
		Field f = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		f.setAccessible(true);
		((java.util.Map) f.get(null)).clear();
	}

	private static void setStatic(Class<?> c, String name) throws Exception {
		Field f;
		try {
			f = c.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			return;
		}
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The free space the phone's storage reports (Robolectric's StatFs reports none unless told). */
	static void freeStorage(long bytes) {
		int blocks = (int) (bytes / 4096);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), blocks * 2, blocks, blocks);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T findFirst(View root, Class<T> type) {
		if (type.isInstance(root)) return (T) root;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = findFirst(g.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The bytes the stand-in serves at a URL, fetched outside the app. */
	static byte[] fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[16384];
			int n;
			while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			c.disconnect();
		}
	}
}
