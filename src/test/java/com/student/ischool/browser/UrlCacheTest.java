/*
 * Checks CachedUrlManager, whose entries are rows behind the app's content provider plus a file
 * each, both through findUrl and by counting rows with a direct provider query. setUp nulls the
 * manager's and the database's static singletons by reflection, so each test builds new ones.
 * After a text response is stored the test polls findUrl before asserting; registering a file,
 * clearing expired entries, deleting and resetting are asserted right after the call.
 */
package com.student.ischool.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.student.ischool.TestServers;
import com.student.ischool.framework.loader.CacheDataBase;
import com.student.ischool.framework.loader.CachedUrlManager;
import com.student.ischool.provider.ISchoolProviderField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The URL cache keeps a file per URL with an expiry, its rows in content://com.ischool.Setting/urlcache;
 * an update replaces the entry, expired entries are not found and are cleared, and reset empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlCacheTest {
	static final String PAGE = "https://m.campus.example/school/list.aspx?page=1";
	static final String LOGO = "https://file.campus.example/image/logo.png";

	private ContentResolver resolver;
	private CachedUrlManager cache;

	@Before
	public void setUp() throws Exception {
		// Nulls the static fields mSingleInstance and mCacheDataBaseInstance, so getDefault below
		// makes fresh instances instead of reusing an earlier test's; the names are matched as
		// strings.
		for (String[] f : new String[][]{{CachedUrlManager.class.getName(), "mSingleInstance"},
				{CacheDataBase.class.getName(), "mCacheDataBaseInstance"}}) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		resolver = BridgePage.app().getContentResolver();
		cache = CachedUrlManager.getDefault(BridgePage.app());
	}

	/**
	 * Counts rows whose url column equals the URL exactly, going through the provider rather than
	 * the manager.
	 */
	private int rows(String url) {
		try (Cursor c = resolver.query(ISchoolProviderField.URLCACHE_URI, null,
				CacheDataBase.CacheList_DataSheet.mUrl + "=?", new String[]{url}, null)) {
			return c.getCount();
		}
	}

	private static String text(CachedUrlManager.CachedUrlItem item) throws Exception {
		// mFileName is the entry's file path; read as UTF-8 so the Chinese markup compares
		// exactly.
		return new String(Files.readAllBytes(new File(item.mFileName).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void aResponseIsCachedUpdatedAndFoundUntilItExpires() throws Exception {
		// The lifetime is in seconds: 600 s must put the expiry beyond now + 590000 ms, leaving 10
		// s of slack for the wait.
		cache.updateCache(PAGE, 600, "<html>第一页</html>");
		assertTrue(TestServers.await(() -> cache.findUrl(PAGE) != null, 3000));
		CachedUrlManager.CachedUrlItem item = cache.findUrl(PAGE);
		assertEquals("<html>第一页</html>", text(item));
		assertTrue(item.mExpiredTime > System.currentTimeMillis() + 590_000);
		assertEquals(1, rows(PAGE));

		// Updating the same URL replaces the content and still leaves exactly one row.
		cache.updateCache(PAGE, 600, "<html>新的第一页</html>");
		assertTrue(TestServers.await(() -> {
			CachedUrlManager.CachedUrlItem i = cache.findUrl(PAGE);
			return i != null && text(i).contains("新的");
		}, 3000));
		assertEquals(1, rows(PAGE));

		// a downloaded file registered for a URL, already past its time
		File logo = new File(BridgePage.app().getCacheDir(), "mmCache/logo.png");
		// FileOutputStream needs the mmCache directory under the cache dir to exist already.
		try (FileOutputStream out = new FileOutputStream(logo)) {
			out.write(new byte[]{1, 2, 3});
		}
		// A lifetime of -10 gives an expiry already past: the row is stored, yet findUrl treats
		// the entry as absent.
		cache.updateCache(LOGO, logo.getAbsolutePath(), -10);
		assertEquals(1, rows(LOGO));
		assertNull(cache.findUrl(LOGO));
		// Clearing removes the expired row at once and its file shortly after, hence the poll on
		// logo.exists.
		cache.clearExpiredCache();
		assertEquals(0, rows(LOGO));
		assertTrue(TestServers.await(() -> !logo.exists(), 3000));
		// The unexpired page entry survives the clearing.
		assertNotNull(cache.findUrl(PAGE));

		cache.delCache(PAGE);
		assertEquals(0, rows(PAGE));
		assertNull(cache.findUrl(PAGE));
	}

	@Test
	public void resetEmptiesTheCacheAndOtherTablesAreRefused() throws Exception {
		cache.updateCache(PAGE, 600, "<html>x</html>");
		assertTrue(TestServers.await(() -> cache.findUrl(PAGE) != null, 3000));
		// resetAll removes every row and every file, yet leaves mmCache itself in place, since
		// listFiles must return an empty array rather than null.
		cache.resetAll();
		assertEquals(0, rows(PAGE));
		assertNull(cache.findUrl(PAGE));
		assertEquals(0, new File(BridgePage.app().getCacheDir(), "mmCache").listFiles().length);

		// turned off, the cache keeps nothing
		CachedUrlManager.isCache = false;
		try {
			cache.updateCache(PAGE, 600, "<html>y</html>");
			// A never-true condition simply waits 300 ms, giving any background write time to land
			// before the row count is checked.
			TestServers.await(() -> false, 300);
			assertEquals(0, rows(PAGE));
		} finally {
			CachedUrlManager.isCache = true;
		}

		try {
			// Only the URL cache table is served: an insert on the message table under the same
			// authority must throw IllegalArgumentException.
			resolver.insert(Uri.parse("content://" + ISchoolProviderField.AUTHORITY + "/" + ISchoolProviderField.TABLE_MESSAGE), new ContentValues());
			fail("only the URL cache table is served");
		} catch (IllegalArgumentException expected) {
		}
	}
}
