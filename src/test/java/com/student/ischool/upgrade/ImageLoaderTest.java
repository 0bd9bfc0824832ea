/*
 * Loads pictures into views built on a real list activity, through the view image loader and the
 * drawable loader, and checks that each picture is shown, written to the disk cache and read back
 * from it. The request log count for the picture's path tells whether the network was used: one
 * request for a fresh load and no more after a simulated new process. setUp frees storage and
 * opens the about screen, so the loaders have an activity to work with.
 */
package com.student.ischool.upgrade;

import com.student.ischool.TestViews;
import com.student.ischool.TestIschoolApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.student.ischool.TestServers;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.loader.DisturbCodeOutputStream;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.StorageSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The list screens' picture loader (ViewImageLoader over BitmapLoader) with its disk cache. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private static final String IMG = "http://file.campus.example/img/community301.png";
	private Activity list;

	@Before
	public void setUp() throws Exception {
		UpgradeSupport.freeStorage(64 * 1024 * 1024);
		list = Robolectric.buildActivity(ListBrowserActivity.class,
				LaunchActivityManager.getAboutWeLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
	}

	/**
	 * Gives a new, unattached view a fixed 48 × 48 layout size and starts loading the URL into it.
	 */
	private ImageView load(String url) {
		ImageView view = new ImageView(list);
		view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
		new ViewImageLoader(list).startImageLoader(view, url, null, true);
		return view;
	}

	/** The view shows a picture; the loader puts updates that come close together off by 100 ms, so the clock moves on too. */
	private static boolean shown(ImageView view) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(120));
		return view.getDrawable() instanceof BitmapDrawable;
	}

	/**
	 * Lists the cache files whose names start with the prefix and end in ".tpic"; listFiles
	 * returns null when the directory is missing, and that becomes an empty array.
	 */
	private static File[] cacheFiles(final String prefix) {
		File[] files = new File(StorageSelector.getInstance().getCacheDirectory())
				.listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".tpic"));
		return files == null ? new File[0] : files;
	}

	@Test
	public void pictureIsShownAndServedFromTheDiskCacheNextTime() throws Exception {
		// The log count for the path without its scheme is read first, so later differences count
		// only this test's requests.
		int before = TestViews.logCount(IMG.substring("http://".length()));
		final ImageView first = load(IMG);
		assertTrue(TestServers.await(() -> shown(first), 8000));
		Bitmap bmp = ((BitmapDrawable) first.getDrawable()).getBitmap();
		assertTrue(bmp.getWidth() > 0);
		assertEquals(1, TestViews.logCount(IMG.substring("http://".length())) - before);

		// the cache file carries the disturb code in front of the picture
		assertTrue(TestServers.await(() -> cacheFiles("community301-png").length == 1
				&& DisturbCodeOutputStream.isDisturbCodeMatched(Files.readAllBytes(cacheFiles("community301-png")[0].toPath()))
				&& com.student.ischool.framework.loader.CachedUrlManager.getDefault(list).findUrl(IMG) != null, 3000));

		TestIschoolApplication.freshProcess(); // a new process: the memory cache is gone, the file stays
		final ImageView again = load(IMG);
		assertTrue(TestServers.await(() -> shown(again), 8000));
		// Still only one request since the start, so the second load did not use the network.
		assertEquals("read from the cache file", 1, TestViews.logCount(IMG.substring("http://".length())) - before);
	}

	@Test
	public void missingPictureLeavesTheViewEmpty() throws Exception {
		String url = "http://file.campus.example/img/nosuchpicture.png";
		final ImageView view = load(url);
		// Waits until the missing picture has been requested at least once and the view's tag is
		// null; after that the view must have no drawable and no cache file may exist.
		assertTrue(TestServers.await(() -> TestViews.logCount(url.substring("http://".length())) > 0 && view.getTag() == null, 8000));
		assertNull(view.getDrawable());
		assertEquals(0, cacheFiles("nosuchpicture-png").length);
	}

	@Test
	public void drawableLoaderSetsTheBackgroundOfARecycledImageView() throws Exception {
		final com.student.ischool.framework.view.RecycledImageView view = new com.student.ischool.framework.view.RecycledImageView(list);
		view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
		// This loader sets the background rather than the image, so the wait polls getBackground
		// and moves the main looper on by 120 ms each time.
		new com.student.ischool.framework.loader.ViewDrawableLoader(list)
				.startBackgroundImageLoader(view, "http://file.campus.example/img/community302.png", null, true);
		assertTrue(TestServers.await(() -> {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(120));
			return view.getBackground() instanceof BitmapDrawable;
		}, 8000));
		assertTrue(((BitmapDrawable) view.getBackground()).getBitmap().getWidth() > 0);
		assertTrue("kept in the cache", TestServers.await(() -> com.student.ischool.framework.loader.CachedUrlManager
				.getDefault(list).findUrl("http://file.campus.example/img/community302.png") != null, 3000));
		view.setImageBitmap(null); // a recycled view shows nothing until the next picture comes
		// After a null bitmap the view holds a ColorDrawable, not null.
		assertTrue(view.getDrawable() instanceof android.graphics.drawable.ColorDrawable);
	}
}
