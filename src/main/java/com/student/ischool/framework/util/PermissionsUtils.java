/*
 * Requests Android runtime permissions that are not yet granted and reports the outcome once
 * through an IPermissionsResult. chekPermissions answers at once when the platform is below API 23
 * or when every permission is already granted. Otherwise it keeps the callback and asks the
 * system. The activity has to forward its own onRequestPermissionsResult here, and that call
 * reports pass only when every result is granted. Only one callback is held, so a second request
 * made before the first answer replaces it.
 */
package com.student.ischool.framework.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请。chekPermissions申请尚未授予的权限,结果由Activity的onRequestPermissionsResult
 * 转给onRequestPermissionsResult,再回调IPermissionsResult。
 */
public class PermissionsUtils {

	private static final String TAG = "PermissionsUtils";

	/**
	 * Tags this helper's requests; results that carry any other code are ignored.
	 */
	private static final int REQUEST_CODE = 0x5101;

	private static PermissionsUtils mInstance;

	private IPermissionsResult mPermissionsResult;

	public interface IPermissionsResult {
		void passPermissons();

		void forbitPermissons();
	}

	private PermissionsUtils() {
	}

	public static synchronized PermissionsUtils getInstance() {
		if (mInstance == null) {
			mInstance = new PermissionsUtils();
		}
		return mInstance;
	}

	public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
		if (Build.VERSION.SDK_INT < 23) {
			permissionsResult.passPermissons();
			return;
		}
		List<String> needed = new ArrayList<String>();
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
				needed.add(p);
			}
		}
		if (needed.isEmpty()) {
			permissionsResult.passPermissons();
			return;
		}
		// Kept until the system answers, because the result comes back later through the activity.
		mPermissionsResult = permissionsResult;
		AspLog.v(TAG, "requestPermissions " + needed);
		ActivityCompat.requestPermissions(context, needed.toArray(new String[needed.size()]), REQUEST_CODE);
	}

	public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE || mPermissionsResult == null) {
			return;
		}
		IPermissionsResult result = mPermissionsResult;
		// Cleared before calling back, so one answer triggers the callback only once.
		mPermissionsResult = null;
		// An empty result array counts as refused.
		boolean granted = grantResults != null && grantResults.length > 0;
		if (granted) {
			for (int r : grantResults) {
				if (r != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
		}
		if (granted) {
			result.passPermissons();
		} else {
			result.forbitPermissons();
		}
	}
}
