/*
 * Serves one SQLite table through a ContentProvider, with a single URI registered in a UriMatcher.
 * Every entry point resolves the table through table(), which throws IllegalArgumentException for
 * any other URI. The database opens lazily through CacheDatabaseHelper on the first read or write.
 * Writes notify observers of the URI, and query cursors register for that URI so they learn of
 * those changes.
 */
package com.student.ischool.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.student.ischool.framework.loader.CacheDataBase;
import com.student.ischool.framework.util.AspLog;

/**
 * content://com.ischool.Setting/urlcache: the URL cache table that CacheDataBase reads and writes,
 * kept in its own database (urlcache.db).
 */
public class ISchoolProvider extends ContentProvider {
	private static final String TAG = "ISchoolProvider";

	private static final int URLCACHE = 1;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(ISchoolProviderField.AUTHORITY, ISchoolProviderField.TABLE_CACHELIST, URLCACHE);
	}

	private CacheDatabaseHelper mHelper;

	private static class CacheDatabaseHelper extends SQLiteOpenHelper {
		CacheDatabaseHelper(Context context) {
			super(context, ISchoolProviderField.CACHEDATABASE_NAME, null, ISchoolProviderField.CACHEDATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// An autoincrement id plus three TEXT columns named by
			// CacheDataBase.CacheList_DataSheet; IF NOT EXISTS makes running it again harmless.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + ISchoolProviderField.TABLE_CACHELIST + " ("
					+ CacheDataBase.CacheList_DataSheet._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ CacheDataBase.CacheList_DataSheet.mUrl + " TEXT,"
					+ CacheDataBase.CacheList_DataSheet.mExpiredTime + " TEXT,"
					+ CacheDataBase.CacheList_DataSheet.mFileName + " TEXT"
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Running the create statement again leaves an existing table and its rows as they
			// are, so a version change adds no columns.
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new CacheDatabaseHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		if (sMatcher.match(uri) != URLCACHE) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return ISchoolProviderField.TABLE_CACHELIST;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Reports a directory type, since no single-row URI is matched.
		return "vnd.android.cursor.dir/vnd.ischool." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		// insert reports failure as -1; the provider then returns null and sends no change notice.
		if (id < 0) {
			AspLog.e(TAG, "insert fail uri=" + uri);
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		// Observers are told even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
