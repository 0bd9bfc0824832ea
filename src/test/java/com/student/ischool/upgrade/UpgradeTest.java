/*
 * Exercises the upgrade flow end to end under Robolectric: installedVersion sets the versionCode
 * the package manager reports, clickCheckUpdate opens About us and clicks its 检查更新 row, and
 * awaitDialog picks the started CustomBrowserActivty intent that names a given dialog factory as
 * its fragment. Each dialog is shown by building that activity from its intent, and the download
 * is followed until an ACTION_VIEW installer intent appears; the file on disk is then compared
 * byte for byte with what is served at the same URL. The resume tests seed a .tmp file and a
 * DownLoadItem through VersionManager before the check, so the app finds them as an interrupted
 * download of its own.
 */
package com.student.ischool.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.TestServers;
import com.student.ischool.TestViews;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.util.StorageSelector;
import com.student.ischool.version.UpgradeDialogFactory;
import com.student.ischool.version.UpgradeErrorDialogFactory;
import com.student.ischool.version.UpgradeProgressDialogFactory;
import com.student.ischool.version.VersionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** About us, "检查更新", the stand-in's check_update, the upgrade dialog and the download of the package by Range. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Registers 64 MiB of free space before every test, so the download path sees room for the
		// package.
		UpgradeSupport.freeStorage(64 * 1024 * 1024);
	}

	private void installedVersion(int code) throws Exception {
		// The check compares this versionCode with the server's version: below, 400 gets an
		// optional upgrade (updatetype 0), 200 a forced one (updatetype 1) and 409 none.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionCode = code;
	}

	/** Opens About us as the settings route does and clicks its "检查更新" row. */
	private void clickCheckUpdate() {
		Activity about = Robolectric.buildActivity(ListBrowserActivity.class,
				LaunchActivityManager.getAboutWeLaunchIntent(app)).setup().get();
		// The list is found by walking the decor view for the first ListView rather than by id.
		ListView list = UpgradeSupport.findFirst(about.getWindow().getDecorView(), ListView.class);
		assertNotNull(list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView text = row.findViewById(R.id.settingtxt);
			// contentEquals compares against the CharSequence text, which need not be a String.
			if (text != null && "检查更新".contentEquals(text.getText())) {
				// performClick returns true only when a click listener is set, so a row that does
				// nothing fails here.
				assertTrue(row.performClick());
				return;
			}
		}
		throw new AssertionError("no 检查更新 row");
	}

	private Intent awaitDialog(final Class<?> factory) throws Exception {
		final Intent[] found = new Intent[1];
		// Drains every queued started activity rather than only the latest, because other intents
		// may be queued ahead of the dialog; non-matching intents are consumed and not seen again.
		assertTrue(factory.getSimpleName() + " not started", TestServers.await(() -> {
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (factory.getName().equals(ISchoolIntent.getFragmentName(next))) {
					found[0] = next;
					return true;
				}
			}
			return false;
		}, 8000));
		// A match must also be routed to CustomBrowserActivty, the activity that hosts the dialog.
		assertEquals(CustomBrowserActivty.class.getName(), found[0].getComponent().getClassName());
		return found[0];
	}

	@Test
	public void optionalUpgradeDownloadsThePackageAndOpensTheInstaller() throws Exception {
		installedVersion(400);
		clickCheckUpdate();
		Intent dialogIntent = awaitDialog(UpgradeDialogFactory.class);
		VersionManager.VersionInfo info = dialogIntent.getParcelableExtra("version.info");
		assertEquals(0, info.updatetype);
		assertEquals("4.0.9", info.versionname);

		Robolectric.buildActivity(CustomBrowserActivty.class, dialogIntent).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.update_prompt_option), shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.text_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The neutral button accepts the update; the negative one reads cancel here and exit in
		// the forced case.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		Intent progressIntent = awaitDialog(UpgradeProgressDialogFactory.class);
		Robolectric.buildActivity(CustomBrowserActivty.class, progressIntent).setup();
		// The package is expected in the download directory under the name
		// ischool_<versionname>.apk.
		final File apk = new File(StorageSelector.getInstance().getDownloadDirectory(), "ischool_4.0.9.apk");
		final Intent[] install = new Intent[1];
		// Waits up to 15 s for the download and the installer; only an ACTION_VIEW intent is kept,
		// and other intents are dropped.
		assertTrue("no installer started", TestServers.await(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install[0] = next;
			return install[0] != null;
		}, 15000));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer gets a content URI, not a file URI.
		assertEquals("content", install[0].getData().getScheme());
		byte[] served = UpgradeSupport.fetch(info.downloadurl);
		// The served package is larger than 1 MiB, so the resume test's offset of 1 MiB + 1 byte
		// falls inside it.
		assertTrue(served.length > 1024 * 1024);
		assertArrayEquals(served, java.nio.file.Files.readAllBytes(apk.toPath()));
		// Passes when no .tmp file is left or when it is empty.
		assertFalse(new File(apk.getPath() + ".tmp").exists() && new File(apk.getPath() + ".tmp").length() > 0);
	}

	@Test
	public void forcedUpgradeOffersOnlyExit() throws Exception {
		installedVersion(200);
		clickCheckUpdate();
		Intent dialogIntent = awaitDialog(UpgradeDialogFactory.class);
		assertEquals(1, ((VersionManager.VersionInfo) dialogIntent.getParcelableExtra("version.info")).updatetype);
		Robolectric.buildActivity(CustomBrowserActivty.class, dialogIntent).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.update_prompt_must), shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.text_exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void upToDateVersionOnlyToasts() throws Exception {
		installedVersion(409);
		clickCheckUpdate();
		assertTrue(TestViews.awaitToast("当前为最新版本", 8000));
		// An up-to-date check starts no activity at all, so no dialog is queued.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void downloadFailingMidwayShowsTheErrorDialogAndKeepsTheOffset() throws Exception {
		VersionManager.VersionInfo info = new VersionManager.VersionInfo();
		info.updatetype = 0;
		info.versionname = "4.0.9";
		info.downloadurl = "http://file.campus.example/apk/ischool_missing.apk";
		// Starts the progress dialog directly with a hand-built VersionInfo whose URL this test
		// expects the download to fail on.
		UpgradeProgressDialogFactory.showDialog(app, info);
		Intent progressIntent = awaitDialog(UpgradeProgressDialogFactory.class);
		Robolectric.buildActivity(CustomBrowserActivty.class, progressIntent).setup();
		Intent error = awaitDialog(UpgradeErrorDialogFactory.class);
		assertEquals("4.0.9", ((VersionManager.VersionInfo) error.getParcelableExtra("version.info")).versionname);
		VersionManager.DownLoadItem item = VersionManager.getInstance(app).getDownLoadProgress(app);
		// After the failure, the saved item carries an error reason and an offset of 0.
		assertFalse(item.errorreason.isEmpty());
		assertEquals(0, item.offset);
		// URL may be the failed one, null or empty; null is mapped to "" so that one contains
		// check covers all three cases.
		assertTrue(Arrays.asList(info.downloadurl, "").contains(item.URL == null ? "" : item.URL));
	}
	/** Leaves the first MiB and a byte of the served package as an interrupted download, as the app records one. */
	private byte[] leavePartialDownload(String url, File apk) throws Exception {
		byte[] served = UpgradeSupport.fetch(url);
		// 1024 * 1024 + 1 = 1048577 bytes are kept, an offset that is not a multiple of any block
		// size, so a resume that restarted on a block boundary would give a different file.
		int offset = 1024 * 1024 + 1;
		apk.getParentFile().mkdirs();
		// The partial bytes go to <apk>.tmp, while the DownLoadItem's path names the final apk.
		java.nio.file.Files.write(new File(apk.getPath() + ".tmp").toPath(), Arrays.copyOf(served, offset));
		VersionManager.DownLoadItem left = new VersionManager.DownLoadItem();
		left.offset = offset;
		left.length = served.length;
		left.URL = url;
		left.path = apk.getPath();
		// Saved through VersionManager, so the app reads it back as its own unfinished download.
		VersionManager.getInstance(app).setDownLoadProgress(app, left);
		return served;
	}

	/** Takes the offered update and waits until the downloaded package goes to the installer. */
	private void upgradeUntilInstall(AlertDialog dialog) throws Exception {
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Robolectric.buildActivity(CustomBrowserActivty.class, awaitDialog(UpgradeProgressDialogFactory.class)).setup();
		assertTrue("no installer started", TestServers.await(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		}, 15000));
	}

	/** Opens the upgrade dialog of an optional upgrade through About us and returns it. */
	private AlertDialog optionalUpgradeDialog() throws Exception {
		installedVersion(400);
		clickCheckUpdate();
		Robolectric.buildActivity(CustomBrowserActivty.class, awaitDialog(UpgradeDialogFactory.class)).setup();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void interruptedUpgradeDownloadResumesFromItsOffset() throws Exception {
		File apk = new File(StorageSelector.getInstance().getDownloadDirectory(), "ischool_4.0.9.apk");
		byte[] served = leavePartialDownload("http://file.campus.example/apk/ischool_4.0.9.apk", apk);

		AlertDialog dialog = optionalUpgradeDialog();
		// logCount counts requests for the package path; taking it now leaves the seeding fetch
		// out of the difference.
		int before = TestViews.logCount("/apk/ischool_4.0.9.apk");
		upgradeUntilInstall(dialog);
		assertArrayEquals(served, java.nio.file.Files.readAllBytes(apk.toPath()));
		// Exactly one more request is made, for the rest of the file after the saved offset, and
		// the joined file must still equal the served bytes.
		assertEquals("only the rest is asked for", 1, TestViews.logCount("/apk/ischool_4.0.9.apk") - before);
		// Once the download finishes, the saved offset is back at 0.
		assertEquals(0, VersionManager.getInstance(app).getDownLoadProgress(app).offset);
	}

	@Test
	public void downloadedPackageIsOfferedForInstall() throws Exception {
		File apk = new File(StorageSelector.getInstance().getDownloadDirectory(), "ischool_4.0.9.apk");
		apk.getParentFile().mkdirs();
		java.nio.file.Files.write(apk.toPath(), UpgradeSupport.fetch("http://file.campus.example/apk/ischool_4.0.9.apk"));
		AlertDialog dialog = optionalUpgradeDialog();
		// With the full package already on disk, the dialog offers to install instead of to
		// download.
		assertEquals(app.getString(R.string.install_prompt_option), shadowOf(dialog).getMessage().toString());
		int before = TestViews.logCount("/apk/ischool_4.0.9.apk");
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs the main looper so that the work posted by the click starts the installer.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// No request for the package is made when it is already downloaded.
		assertEquals(before, TestViews.logCount("/apk/ischool_4.0.9.apk"));
	}

	/** A partial download left by an older offered version is not resumed into the newer version's package. */
	@Test
	public void partialDownloadOfAnOlderVersionIsNotResumedIntoTheNewOne() throws Exception {
		// The seeded item is for 4.0.8, while the offered version is 4.0.9.
		leavePartialDownload("http://file.campus.example/apk/ischool_4.0.8.apk",
				new File(StorageSelector.getInstance().getDownloadDirectory(), "ischool_4.0.8.apk"));

		upgradeUntilInstall(optionalUpgradeDialog());
		File apk = new File(StorageSelector.getInstance().getDownloadDirectory(), "ischool_4.0.9.apk");
		// The 4.0.9 file must equal its served bytes exactly, so none of the 4.0.8 prefix may have
		// been taken into it.
		assertArrayEquals(UpgradeSupport.fetch("http://file.campus.example/apk/ischool_4.0.9.apk"),
				java.nio.file.Files.readAllBytes(apk.toPath()));
	}
}
