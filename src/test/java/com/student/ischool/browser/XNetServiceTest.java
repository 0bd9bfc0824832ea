package com.student.ischool.browser;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.student.ischool.TestServers;
import com.student.ischool.framework.browser.XNetService;
import com.student.ischool.framework.util.AspLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The X5 pre-initialisation service sets up the web core; on this phone (no X5 core) it ends with the system WebView. */
@RunWith(RobolectricTestRunner.class)
public class XNetServiceTest {
	@Test
	public void preInitEndsWithTheSystemWebView() throws Exception {
		AspLog.isPrintLog = true;
		Intent intent = new Intent(BridgePage.app(), XNetService.class);
		Robolectric.buildService(XNetService.class, intent).create().startCommand(0, 1);
		assertTrue(TestServers.await(() -> {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XNetService"))
				if (item.msg.contains("onViewInitFinished false")) return true;
			return false;
		}, 5000));
	}
}
