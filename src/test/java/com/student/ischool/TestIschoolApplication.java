package com.student.ischool;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import android.support.v4.content.FileProvider;

import com.student.ischool.framework.download.DownloadDBHelper;
import com.student.ischool.framework.download.DownloadManager;
import com.student.ischool.framework.download.DownloadUtil;
import com.student.ischool.framework.loader.BitmapLoader;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.sqlite.IschoolDataBaseHelper;
import com.student.ischool.framework.util.StorageSelector;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.socket.ChatClientManager;
import com.student.ischool.socket.ChatClientSocketManager;
import com.student.ischool.socket.IChatService;
import com.student.ischool.socket.SocketService;
import com.student.ischool.version.VersionManager;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * The app as the host runs it in tests: the backend stand-in is up, the app's SocketService is what binding it
 * returns, as the system would do on a device (Robolectric creates no service on bind), and the older tab pages
 * can start (TabPages).
 */
public class TestIschoolApplication extends IschoolApplication {
	@Override
	public void onCreate() {
		freshProcess();
		// Shared storage holds the public folders (DCIM, Pictures), as on a device.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
				android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getParentFile().toPath());
		TestServers.start();
		Intent intent = new Intent().setComponent(new ComponentName(this, SocketService.class));
		shadowOf(this).setComponentNameAndServiceForBindService(intent.getComponent(),
				Robolectric.buildService(SocketService.class, intent).create().get().onBind(intent));
		Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
		super.onCreate();
		// The app's CrashHandler ends the process on a crash; here a crash fails its test instead.
		Thread.setDefaultUncaughtExceptionHandler(host);
		try {
			TabPages.enable(this);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each test starts as a new process would: the app's singletons made for an earlier test's application (and so
	 * its data directory) go.
	 */
	@SuppressWarnings("rawtypes")
	public static void freshProcess() {
		try {
			Object socket = field(ChatClientSocketManager.class, "mInstance").get(null);
			if (socket != null) ((IChatService) socket).close();
			for (Class<?> c : new Class<?>[] {ChatClientSocketManager.class, ChatClientManager.class, LoginHelper.class,
					VersionManager.class, DownloadManager.class, StorageSelector.class, BitmapLoader.class,
					IschoolDataBaseHelper.class}) {
				field(c, "mInstance").set(null, null);
			}
			field(UrlLoader.class, "mSingleInstance").set(null, null);
			field(DownloadUtil.class, "mInstanceDownloadUtil").set(null, null);
			field(DownloadDBHelper.class, "instance").set(null, null);
			field(IschoolDataBaseHelper.class, "mDb").set(null, null);
			((java.util.Map) field(FileProvider.class, "sCache").get(null)).clear();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
