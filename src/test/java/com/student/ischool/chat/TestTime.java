package com.student.ischool.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Like TestServers.await, but lets the app's clock run as well, so that the delayed work it posts to the main looper
 * (the chat service's restart after a login, its ping that reconnects) comes due.
 */
public final class TestTime {
	private TestTime() {}

	public static boolean await(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (Boolean.TRUE.equals(condition.call())) return true;
			Thread.sleep(20);
		}
		return false;
	}
}
