/*
 * Writes crash-report files into the log directory, calls sendPreviousReportsToServer directly,
 * then checks the stub server's "logs" store and what is left on disk. An uploaded report must
 * appear in the store under its file name and be deleted from disk. An empty report must stay on
 * disk and never reach the store. System.nanoTime in each name keeps reports from different runs
 * apart.
 */
package com.student.ischool.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.student.ischool.CrashHandler;
import com.student.ischool.TestServers;
import com.student.ischool.framework.util.StorageSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The crash reports a run left in the log directory go up through UploadLogHandler (upload_log) when the app
 * starts next (IschoolApplication.onCreate calls CrashHandler.sendPreviousReportsToServer).
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	private File crashReport(String name, String text) throws Exception {
		File f = new File(StorageSelector.getInstance().getLogDirectory(), name);
		// The log directory may not exist yet, so it is created before the report is written.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return f;
	}

	private static boolean uploaded(String name) {
		// The store has no "logs" list before the first upload, which counts as not uploaded;
		// otherwise the list is searched while holding its own monitor.
		List<Map<String, Object>> logs = stubserver.Store.DATA.get("logs");
		if (logs == null) return false;
		synchronized (logs) {
			for (Map<String, Object> log : logs) if (name.equals(log.get("name"))) return true;
		}
		return false;
	}

	@Test
	public void previousCrashReportIsUploadedAndDeleted() throws Exception {
		String name = "crash-" + System.nanoTime() + ".log";
		File report = crashReport(name, "time=now\njava.lang.IllegalStateException: boom\n");
		CrashHandler.getInstance(app).sendPreviousReportsToServer();
		assertTrue(TestServers.await(() -> !report.exists(), 8000));
		assertTrue(uploaded(name));
	}

	@Test
	public void reportTheServerRefusesIsKept() throws Exception {
		String good = "crash-" + System.nanoTime() + "a.log", empty = "crash-" + System.nanoTime() + "b.log";
		File kept = crashReport(empty, "");
		File sent = crashReport(good, "java.lang.NullPointerException\n");
		CrashHandler.getInstance(app).sendPreviousReportsToServer();
		// The empty report's file and the store are checked only after the non-empty report has
		// gone from disk.
		assertTrue(TestServers.await(() -> !sent.exists(), 8000));
		assertTrue(kept.exists());
		assertFalse(uploaded(empty));
		assertEquals(true, uploaded(good));
	}
}
