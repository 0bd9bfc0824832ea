package com.student.ischool.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.student.ischool.TestServers;
import com.student.ischool.framework.util.StorageSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A page asks for pictures (chooseImage), the picker opens, the chosen files come back to the page as
 * img:// (or video://) paths; asking for the camera without the camera permission is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	@Before
	public void setUp() throws Exception {
		BridgePage.freshMedia();
	}

	/**
	 * Writes a real 40×30 JPEG of one colour into the app's image directory, so the returned uri
	 * points at a decodable file under the path the page is given.
	 */
	private static File jpeg(String name, int color) throws Exception {
		File f = new File(StorageSelector.getInstance().getImgDirectory(), name);
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Test
	public void chosenPicturesAndVideoComeBackToThePage() throws Exception {
		BridgePage page = BridgePage.open(BridgePage.URL);
		// Album source with count 3 asks for the gallery picker allowing several files.
		page.bridge.chooseImage("{\"params\":{\"count\":3,\"sourceType\":[\"album\"]}}");
		// Lets posted work run so the picker's activity has been started before it is fetched
		// below.
		page.pump();
		ShadowActivity.IntentForResult pick = shadowOf(page.activity).getNextStartedActivityForResult();
		assertNotNull("the picker opens", pick);
		// The result comes back under this request code, so the bridge and this assertion must
		// agree on it.
		assertEquals(18, pick.requestCode);

		File a = jpeg("a.jpg", Color.RED), b = jpeg("b.jpg", Color.BLUE);
		Intent chosen = new Intent();
		// Several files come back as ClipData, one item per file, the way multi-select pickers
		// answer; the label is empty.
		ClipData clip = ClipData.newRawUri("", Uri.fromFile(a));
		clip.addItem(new ClipData.Item(Uri.fromFile(b)));
		chosen.setClipData(clip);
		shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
		// ress follows the clip's item order, so a comes before b.
		JsonArray ress = JsonParser.parseString(page.await("onChooseImageComplete", 5000)).getAsJsonObject().getAsJsonArray("ress");
		assertEquals(2, ress.size());
		assertEquals("img://" + a.getAbsolutePath(), ress.get(0).getAsString());
		assertEquals("img://" + b.getAbsolutePath(), ress.get(1).getAsString());

		// a single picture comes back the same way
		page.loaded.clear();
		page.bridge.chooseImage("{\"params\":{\"count\":1,\"sourceType\":[\"album\"]}}");
		page.pump();
		pick = shadowOf(page.activity).getNextStartedActivityForResult();
		// A single file comes back as the intent's data uri instead of ClipData, and must give the
		// same ress shape.
		shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(a)));
		ress = JsonParser.parseString(page.await("onChooseImageComplete", 5000)).getAsJsonObject().getAsJsonArray("ress");
		assertEquals(1, ress.size());
		assertEquals("img://" + a.getAbsolutePath(), ress.get(0).getAsString());

		// a video from the album
		page.loaded.clear();
		page.bridge.chooseImage("{\"params\":{\"count\":1,\"sourceType\":[\"album\"]}}");
		page.pump();
		pick = shadowOf(page.activity).getNextStartedActivityForResult();
		File clipFile = new File(StorageSelector.getInstance().getImgDirectory(), "clip.mp4");
		try (FileOutputStream out = new FileOutputStream(clipFile)) {
			out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
		}
		shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clipFile)));
		ress = JsonParser.parseString(page.await("onChooseImageComplete", 5000)).getAsJsonObject().getAsJsonArray("ress");
		assertEquals("video://" + clipFile.getAbsolutePath(), ress.get(0).getAsString());

		// a cancelled pick tells the page nothing
		page.loaded.clear();
		page.bridge.chooseImage("{\"params\":{\"count\":1,\"sourceType\":[\"album\"]}}");
		page.pump();
		pick = shadowOf(page.activity).getNextStartedActivityForResult();
		// A cancelled result carries no data at all.
		shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		// event does not wait, so this extra pump gives any handling a chance to post before
		// asserting nothing arrived.
		page.pump();
		assertNull(page.event("onChooseImageComplete"));
	}

	/** A page asks for a picture from the camera, with the camera permission granted or not. */
	private static BridgePage askForTheCamera(boolean granted) {
		BridgePage page = BridgePage.open(BridgePage.URL);
		String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// CAMERA and WRITE_EXTERNAL_STORAGE are granted or denied together, before chooseImage
		// runs.
		if (granted) shadowOf(BridgePage.app()).grantPermissions(permissions);
		else shadowOf(BridgePage.app()).denyPermissions(permissions);
		page.bridge.chooseImage("{\"params\":{\"count\":1,\"sourceType\":[\"camera\"]}}");
		page.pump();
		return page;
	}

	@Test
	public void aPictureTakenWithTheCameraComesBackToThePage() throws Exception {
		BridgePage page = askForTheCamera(true);
		ShadowActivity.IntentForResult shot = shadowOf(page.activity).getNextStartedActivityForResult();
		assertNotNull("the camera starts", shot);
		// The camera is started with the standard capture action and an EXTRA_OUTPUT uri for its
		// picture.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// the camera writes its picture through the content uri it is given
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output uri must come from the app's FileProvider authority; the picture is then
		// written through the content resolver to that uri, as a camera app would.
		assertEquals("com.student.ischool.takepictureandablum.fileprovider", output.getAuthority());
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (java.io.OutputStream out = page.activity.getContentResolver().openOutputStream(output)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera answers with null data because the picture already sits at the EXTRA_OUTPUT
		// uri.
		shadowOf(page.activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// Pumps inside the poll because handling the shot can post more work; on failure the
		// message lists every event the page received.
		assertTrue(page.loaded.toString(), TestServers.await(() -> {
			page.pump();
			String e = page.event("onChooseImageComplete");
			return e != null && e.contains("img://" + StorageSelector.getInstance().getImgDirectory());
		}, 5000));
	}

	@Test
	public void cameraOnlyAsksForThePermissionAndIsRefusedWithoutIt() throws Exception {
		BridgePage page = askForTheCamera(false);
		// With the permissions denied, the bridge requests permissions instead of starting the
		// camera.
		ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
		assertNotNull(asked);
		assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
		// Denies both requested permissions, matching the two-entry array the bridge asked for.
		page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		page.pump();
		// The refusal toast is compared by exact text.
		assertEquals("权限不通过!", ShadowToast.getTextOfLatestToast());
		// Drains every activity started for a result; none of them may be the image capture.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(page.activity).getNextStartedActivityForResult()) != null; )
			assertTrue(!MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction()));
	}
}
