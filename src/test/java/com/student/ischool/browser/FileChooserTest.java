/*
 * Tests that the browser's chrome client turns a page's file input into an activity started for a
 * result, and that the result goes back to the ValueCallback the page handed over. Both tests open
 * the page through BridgePage and play the system's part with ShadowActivity.receiveResult,
 * passing back the same intent the activity started. The first test covers onShowFileChooser,
 * which answers with a Uri array; the second covers openFileChooser, which answers with a single
 * Uri taken from the camera.
 */
package com.student.ischool.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

/** An &lt;input type=file&gt; on a page opens the chooser, and the chosen file (or none) goes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
	@Before
	public void setUp() throws Exception {
		BridgePage.freshMedia();
	}

	/**
	 * Params for an input that opens a single file and accepts one MIME type; the accept type is
	 * the only value the assertions depend on.
	 */
	private static WebChromeClient.FileChooserParams accept(final String type) {
		return new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[]{type}; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		};
	}

	@Test
	public void chosenFileGoesBackToTheInputAndCancelGivesNone() throws Exception {
		BridgePage page = BridgePage.open(BridgePage.URL);
		final AtomicReference<Uri[]> got = new AtomicReference<>();
		ValueCallback<Uri[]> input = new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) { got.set(value); }
		};
		page.web().getWebChromeClient().onShowFileChooser(page.activity.mWebView, input, accept("image/*"));
		ShadowActivity.IntentForResult chooser = shadowOf(page.activity).getNextStartedActivityForResult();
		assertEquals(41, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// The chooser wraps a GET_CONTENT intent whose type is the input's accept type.
		Intent open = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, open.getAction());
		assertEquals("image/*", open.getType());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// An OK result carries the chosen URI as its data, and the callback must receive a
		// one-element array holding it.
		shadowOf(page.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[]{picked}, got.get());

		// a second input, cancelled
		got.set(null);
		// The same callback serves a second input, so after the first answer the activity must be
		// able to start a new chooser.
		page.web().getWebChromeClient().onShowFileChooser(page.activity.mWebView, input, accept("video/*"));
		chooser = shadowOf(page.activity).getNextStartedActivityForResult();
		// For a video input, the first of the chooser's initial intents must be a video capture,
		// offered alongside picking a file.
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE,
				((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
		// A cancel with no data must still answer the page, and the answer is an empty array, not
		// null.
		shadowOf(page.activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, got.get().length);
	}

	@Test
	public void cameraCaptureInputGetsThePhotoFile() throws Exception {
		BridgePage page = BridgePage.open(BridgePage.URL);
		final AtomicReference<Uri> got = new AtomicReference<>();
		// With capture set to camera, openFileChooser starts the camera directly instead of a
		// chooser.
		page.web().getWebChromeClient().openFileChooser(new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) { got.set(value); }
		}, "image/*", "camera");
		ShadowActivity.IntentForResult camera = shadowOf(page.activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// EXTRA_OUTPUT is the location the camera is asked to write the photo to.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the photo's file is handed to the camera through the app's FileProvider, not as a file:// URI
		assertEquals("content", out.getScheme());
		// the camera writes the photo where it was asked to, and answers with no data
		try (OutputStream f = page.activity.getContentResolver().openOutputStream(out)) {
			// Writing two bytes through that content URI plays the camera's part, so the file
			// behind it must then hold exactly those bytes.
			f.write(new byte[]{(byte) 0xFF, (byte) 0xD8});
		}
		shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The callback receives a file: URI of the same file the content URI pointed to, so its
		// length is the 2 bytes written.
		assertEquals("file", got.get().getScheme());
		assertEquals(2, new File(got.get().getPath()).length());
	}
}
