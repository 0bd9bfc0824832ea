/*
 * Exercises the download manager against the stub server. The tests cover a download started from
 * the home page, pause and resume, resuming a stopped download from the bytes on disk, starting
 * over when the partial file disagrees with its row, and a missing file. Each test polls the
 * database row for its URL until the row reaches the expected state; a finished row must also have
 * handed an ACTION_VIEW intent to the installer. setUp frees storage and registers a receiver that
 * records each progress broadcast as "state url", so the order of broadcasts can be checked.
 */
package com.student.ischool.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.HomeActivity;
import com.student.ischool.fragment.HomeFragment;
import com.student.ischool.framework.download.DownloadDBHelper;
import com.student.ischool.framework.download.DownloadField;
import com.student.ischool.framework.download.DownloadManager;
import com.student.ischool.framework.download.DownloadParams;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.StorageSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The resumable download manager (framework/download) with its rows in ischool.db and its progress broadcast. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private static final String URL = "https://cdn.app.example/apk/app_20180830.apk";
	private Application app;
	/** State and URL of each progress broadcast, read when it arrives (Robolectric hands on the sender's object). */
	private final List<String> broadcasts = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Before each test, 64 MiB (64 × 1024 × 1024 = 67,108,864 bytes) of free storage is made
		// available through the helper.
		UpgradeSupport.freeStorage(64 * 1024 * 1024);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				DownloadParams p = intent.getParcelableExtra("download.progress");
				broadcasts.add(p.state + " " + p.url);
			}
		}, new IntentFilter(NetRequestGlobal.getDOWNLOAD_PROGRESS_ACTION(app)));
	}

	/**
	 * The finished file sits in the storage selector's download directory under the APK's name;
	 * leftBehind writes the partial file at the same path with ".tmp" appended.
	 */
	private File target() {
		return new File(StorageSelector.getInstance().getDownloadDirectory(), "app_20180830.apk");
	}

	/**
	 * Polls for up to ten seconds until the row for URL exists with the given state, keeping the
	 * last row read in a one-element array so the lambda can hand it out; the wait's result is
	 * ignored, and the assertions after it report what was missing.
	 */
	private DownloadParams awaitRow(final int state) throws Exception {
		final DownloadParams[] row = new DownloadParams[1];
		TestServers.await(() -> {
			row[0] = DownloadDBHelper.getInstance(app).getDowloadTaskByUrl(URL);
			return row[0] != null && row[0].state == state;
		}, 10000);
		assertNotNull("no download row", row[0]);
		assertEquals(state, row[0].state);
		if (state == DownloadField.END) {
			// a finished package is handed to the installer last
			assertTrue("no installer started", TestServers.await(() -> {
				Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
				return next != null && Intent.ACTION_VIEW.equals(next.getAction());
			}, 5000));
		}
		return row[0];
	}

	@Test
	public void homePageDownloadStoresTheRowAndBroadcastsProgress() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.getLaunchIntent(app)).setup().get();
		HomeFragment fragment = null;
		// The last HomeFragment among the activity's fragments is used, and clicking its own root
		// view starts the download.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof HomeFragment) fragment = (HomeFragment) f;
		assertNotNull(fragment);
		fragment.onClick(fragment.getView());

		DownloadParams row = awaitRow(DownloadField.END);
		// The stub server's copy is fetched over plain http, and its length and bytes are compared
		// with the row and the downloaded file.
		byte[] served = UpgradeSupport.fetch(URL.replace("https:", "http:"));
		assertEquals(served.length, row.totallength);
		assertEquals(served.length, row.downloadlength);
		assertEquals(target().getPath(), row.filepath);
		assertArrayEquals(served, Files.readAllBytes(target().toPath()));
		assertTrue(TestServers.await(() -> broadcasts.contains(DownloadField.END + " " + URL), 5000));
		// The first broadcast must be START for this URL, and an END for it must arrive within
		// five seconds.
		assertEquals(DownloadField.START + " " + URL, broadcasts.get(0));
	}

	@Test
	public void pauseHoldsTheDownloadAndResumeFinishesIt() throws Exception {
		DownloadParams params = new DownloadParams();
		params.url = URL;
		DownloadManager.getInstance(app).startDownload(params);
		// Pause is called right after start, before the download can finish.
		DownloadManager.getInstance(app).pauseDownload(URL);
		assertEquals(DownloadField.PAUSE, awaitRow(DownloadField.PAUSE).state);
		// After a further 300 ms the row must still be paused and no finished file may exist,
		// which shows the pause held.
		Thread.sleep(300);
		DownloadParams paused = DownloadDBHelper.getInstance(app).getDowloadTaskByUrl(URL);
		assertEquals(DownloadField.PAUSE, paused.state);
		assertFalse(target().exists());

		// A second pauseDownload on the same URL resumes the download: the row is then expected to
		// reach END, with a total equal to the file's length.
		DownloadManager.getInstance(app).pauseDownload(URL);
		DownloadParams done = awaitRow(DownloadField.END);
		assertEquals(target().length(), done.totallength);
	}

	/** What a download stopped by an earlier run left: the first bytes in the .tmp file and its row. */
	private void leftBehind(byte[] partial, long recordedLength, int total) throws Exception {
		File tmp = new File(target().getPath() + ".tmp");
		tmp.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(tmp)) {
			out.write(partial);
		}
		DownloadParams row = new DownloadParams();
		row.url = URL;
		row.filepath = target().getPath();
		row.downloadlength = recordedLength;
		row.totallength = total;
		// The row is stored as stopped with its own recorded length, which need not equal the
		// bytes written; the next two tests use a matching pair and a mismatching pair.
		row.state = DownloadField.STOP;
		DownloadDBHelper.getInstance(app).insertDownloadTask(row);
	}

	@Test
	public void stoppedDownloadResumesFromItsOffsetByRange() throws Exception {
		byte[] served = UpgradeSupport.fetch(URL.replace("https:", "http:"));
		// 1024 × 1024 + 1 = 1,048,577 bytes are left on disk and recorded in the row, so resuming
		// should only need the bytes from that offset on.
		int offset = 1024 * 1024 + 1;
		leftBehind(Arrays.copyOf(served, offset), offset, served.length);
		int before = TestViews.logCount("cdn.app.example/apk/app_20180830.apk");
		DownloadParams params = new DownloadParams();
		params.url = URL;
		DownloadManager.getInstance(app).startDownload(params);
		awaitRow(DownloadField.END);
		assertArrayEquals(served, Files.readAllBytes(target().toPath()));
		// The request log count for the APK path must grow by exactly one, the single request for
		// the rest of the file.
		assertEquals("only the rest is asked for", 1, TestViews.logCount("cdn.app.example/apk/app_20180830.apk") - before);
	}

	@Test
	public void partialFileNotMatchingItsRowStartsOver() throws Exception {
		byte[] served = UpgradeSupport.fetch(URL.replace("https:", "http:"));
		// 1000 zero bytes are on disk but the row records 4000, so file and row disagree; the
		// download must still end with the served bytes, and the log count must grow by two.
		leftBehind(new byte[1000], 4000, served.length);
		int before = TestViews.logCount("cdn.app.example/apk/app_20180830.apk");
		DownloadParams params = new DownloadParams();
		params.url = URL;
		DownloadManager.getInstance(app).startDownload(params);
		awaitRow(DownloadField.END);
		assertArrayEquals(served, Files.readAllBytes(target().toPath()));
		assertEquals("the whole file in two ranges", 2, TestViews.logCount("cdn.app.example/apk/app_20180830.apk") - before);
	}

	@Test
	public void missingFileEndsInTheErrorState() throws Exception {
		DownloadParams params = new DownloadParams();
		// The stub server does not serve this URL, so within eight seconds the row must end in
		// ERROR with nothing counted as downloaded.
		params.url = "https://cdn.app.example/apk/app_missing.apk";
		DownloadManager.getInstance(app).startDownload(params);
		final DownloadParams[] row = new DownloadParams[1];
		assertTrue(TestServers.await(() -> {
			row[0] = DownloadDBHelper.getInstance(app).getDowloadTaskByUrl(params.url);
			return row[0] != null && row[0].state == DownloadField.ERROR;
		}, 8000));
		assertEquals(0, row[0].downloadlength);
	}
}
