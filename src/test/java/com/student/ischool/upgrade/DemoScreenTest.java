/*
 * Opens the demo fragment host directly with the hello-world factory and checks where its two
 * buttons lead. The first button must start another fragment host built by the same factory. The
 * second must start a screen whose content URL equals the address in the assertion. Both started
 * intents are read from the application's shadow, in the order the clicks started them.
 */
package com.student.ischool.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.student.ischool.R;
import com.student.ischool.datafactory.HelloWordFragmentCreateFactory;
import com.student.ischool.framework.activity.FragmentBrowserActivity;
import com.student.ischool.framework.activity.ISchoolIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "Hello world" demo screens. Nothing in the app opens them; the test opens the fragment host the way the
 * demo's own first button does, and follows its two buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoScreenTest {
	@Test
	public void demoButtonsOpenTheFragmentHostAndTheBrowser() {
		Application app = RuntimeEnvironment.getApplication();
		Activity demo = Robolectric.buildActivity(FragmentBrowserActivity.class,
				FragmentBrowserActivity.getLaunchMeIntent(app, HelloWordFragmentCreateFactory.class.getName())).setup().get();
		View btn1 = demo.findViewById(R.id.btn1);
		assertNotNull(btn1);
		btn1.performClick();
		// Started activities are taken from the application's shadow, so the button's intent is
		// found even if it was started through the application context.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(FragmentBrowserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(HelloWordFragmentCreateFactory.class.getName(), ISchoolIntent.getContentFactoryClass(next));

		demo.findViewById(R.id.btn).performClick();
		next = shadowOf(app).getNextStartedActivity();
		assertEquals("https://m.school-portal.example", ISchoolIntent.getContentUrl(next));
	}
}
