package com.student.ischool;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Starts the backend stand-in (stubs/server) once, and waits for the app's background work to reach the main thread. */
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
}
