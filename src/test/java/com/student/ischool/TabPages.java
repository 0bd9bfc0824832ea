package com.student.ischool;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * The older tab hosts run each tab as an activity of a LocalActivityManager, which launches it through
 * ActivityThread.startActivityNow; on SDK 35 that asks the thread's system context (which Robolectric leaves
 * unset) and its package manager for the SDK sandbox's package name (which Robolectric's package service
 * doesn't answer). A device has both; the test gives them. Robolectric also answers Activity.getParent() from
 * its own shadow, which that launch never sets: the parent the platform attached is handed to it.
 */
public final class TabPages {
	private TabPages() {}

	public static void enable(Application app) throws Exception {
		Object thread = RuntimeEnvironment.getActivityThread();
		app.registerActivityLifecycleCallbacks(new ParentOfTabPage());
		if (ReflectionHelpers.getField(thread, "mSystemContext") == null) {
			ReflectionHelpers.setField(thread, "mSystemContext", ((ContextWrapper) app).getBaseContext());
		}
		PackageManager pm = app.getPackageManager();
		final Object service = ReflectionHelpers.getField(pm, "mPM");
		if (Proxy.isProxyClass(service.getClass()) && Proxy.getInvocationHandler(service) instanceof SandboxName) return;
		Class<?> type = Class.forName("android.content.pm.IPackageManager");
		ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new SandboxName(service)));
	}

	private static final class SandboxName implements java.lang.reflect.InvocationHandler {
		private final Object service;
		SandboxName(Object service) { this.service = service; }
		@Override public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
			if ("getSdkSandboxPackageName".equals(m.getName())) return "com.android.sdksandbox";
			try {
				return m.invoke(service, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	private static final class ParentOfTabPage implements Application.ActivityLifecycleCallbacks {
		@Override public void onActivityPreCreated(Activity activity, Bundle state) {
			Activity parent = ReflectionHelpers.getField(activity, "mParent");
			if (parent != null) Shadows.shadowOf(activity).setParent(parent);
		}
		@Override public void onActivityCreated(Activity activity, Bundle state) {}
		@Override public void onActivityStarted(Activity activity) {}
		@Override public void onActivityResumed(Activity activity) {}
		@Override public void onActivityPaused(Activity activity) {}
		@Override public void onActivityStopped(Activity activity) {}
		@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
		@Override public void onActivityDestroyed(Activity activity) {}
	}
}
