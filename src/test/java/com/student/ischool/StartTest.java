package com.student.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.student.ischool.activity.HomeActivity;
import com.student.ischool.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 to 3: the process starts, the splash asks for its permissions and hands over to the home screen's four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensHomeWithFourTabs() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertEquals(4, home.getTabWidget().getTabCount());
		assertEquals(4, home.getTabHost().getAdapter().getCount());
	}
}
