package com.student.ischool;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.student.ischool.socket.SocketService;

import org.robolectric.Robolectric;

/**
 * The app as the host runs it in tests: the backend stand-in is up, and the app's SocketService is what
 * binding it returns, as the system would do on a device (Robolectric creates no service on bind).
 */
public class TestIschoolApplication extends IschoolApplication {
	@Override
	public void onCreate() {
		TestServers.start();
		Intent intent = new Intent().setComponent(new ComponentName(this, SocketService.class));
		shadowOf(this).setComponentNameAndServiceForBindService(intent.getComponent(),
				Robolectric.buildService(SocketService.class, intent).create().get().onBind(intent));
		super.onCreate();
	}
}
