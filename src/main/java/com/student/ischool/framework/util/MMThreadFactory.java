/*
 * Thread factory for executors that names each thread from a fixed prefix plus a counter starting
 * at 1, so a prefix "load" gives "load-1", "load-2" and so on.
 */
package com.student.ischool.framework.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 给线程池的线程按"前缀-序号"命名,便于日志中区分。
 */
public class MMThreadFactory implements ThreadFactory {

	private final String mNamePrefix;
	private final AtomicInteger mThreadNumber = new AtomicInteger(1);

	public MMThreadFactory(String namePrefix) {
		mNamePrefix = namePrefix;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, mNamePrefix + "-" + mThreadNumber.getAndIncrement());
		// A new thread inherits daemon status and priority from the thread that creates it, so
		// both are reset here to non-daemon and normal priority.
		if (t.isDaemon()) {
			t.setDaemon(false);
		}
		if (t.getPriority() != Thread.NORM_PRIORITY) {
			t.setPriority(Thread.NORM_PRIORITY);
		}
		return t;
	}
}
