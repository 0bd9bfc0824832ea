package com.student.ischool;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.student.ischool.login.LoginHelper;

/**
 * Starts the backend stand-in (stubs/server) once, waits for the app's background work to reach the main thread,
 * and logs the stand-in's user in through the app's own LoginHelper, as the password tab does.
 */
public final class TestServers {
	static {
		try {
			stubserver.Backend.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private TestServers() {}

	public static void start() {}

	/** Runs the main looper until the condition holds or the time is up; true if it held. */
	public static boolean await(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Logs in the stand-in's user 13800000000 / 123456 and waits until the stand-in holds the app's token. */
	public static void login(Context context) throws Exception {
		final LoginHelper helper = LoginHelper.getInstance(context);
		if (helper.isLogged() && stubserver.Store.TOKENS.containsKey(helper.getTokenInfo().mToken)) return;
		helper.login(null, "13800000000", "123456", "86", "0");
		if (!await(() -> helper.isLogged() && !helper.isLoginOver() && helper.getTokenInfo().mToken != null
				&& stubserver.Store.TOKENS.containsKey(helper.getTokenInfo().mToken), 8000)) {
			throw new AssertionError("login did not complete");
		}
	}
}
