package com.student.ischool.upgrade;

import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Shared steps of the upgrade package's tests. */
final class UpgradeSupport {
	private UpgradeSupport() {}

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
