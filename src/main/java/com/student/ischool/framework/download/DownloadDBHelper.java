/*
 * Stores download tasks in the "download" table of the database from IschoolDataBaseHelper,
 * through one shared instance from getInstance. Each task row holds url, file path, downloaded and
 * total lengths and a state code from DownloadField. Every read and write holds a lock on the
 * DBName string, so they run one at a time. getAllDownloadTask reports a task as END whenever its
 * file on disk already has the recorded total length.
 */
package com.student.ischool.framework.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.student.ischool.framework.sqlite.IschoolDataBaseHelper;
import com.student.ischool.framework.util.IschoolUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadDBHelper {
	public static final String DBName = "DownloadDBHelper";
	private SQLiteDatabase db;
	private Context context;
	private static DownloadDBHelper instance;
	
	
	
	private DownloadDBHelper(Context context) {
		// The application context is kept so the shared instance does not hold on to an activity.
		this.context = context.getApplicationContext();
		db = IschoolDataBaseHelper.getDB(this.context);
	}

	public static DownloadDBHelper getInstance(Context context){
		if(instance==null){
			instance = new DownloadDBHelper(context);
		}
		// A database closed since the last call is fetched again before the instance is handed
		// out.
		if(instance.db!=null&&(!instance.db.isOpen())){
			instance.db=IschoolDataBaseHelper.getDB(context.getApplicationContext());
		}
		return instance;
	}
	
	public void insertDownloadTask(DownloadParams downloadParams) {
		synchronized (DBName) {
			
			ContentValues vlaues = new ContentValues();
			vlaues.put("url", downloadParams.url);
			vlaues.put("filepath", downloadParams.filepath);
			vlaues.put("downloadlength", downloadParams.downloadlength);
			vlaues.put("totallength", downloadParams.totallength);
			vlaues.put("state", downloadParams.state);
			// replace issues INSERT OR REPLACE, so a row that conflicts on the table's unique keys
			// is overwritten instead of failing.
			db.replace("download", null, vlaues);
		}
	}

	public void deleteDownloadTask(String url) {
		synchronized (DBName) {
			// Deletes every row whose url matches exactly.
			db.delete("download", "url=?", new String[] { url });
		}
	}

	public List<DownloadParams> getAllDownloadTask() {
		// An empty table gives an empty list, never null.
		List<DownloadParams> downloadParams = new ArrayList<DownloadParams>();
		synchronized (DBName) {
			Cursor cursorDownLaod = db.query("download", null, null, null, null,
					null, null);
			if (cursorDownLaod != null && cursorDownLaod.getCount() > 0) {
				while (cursorDownLaod.moveToNext()) {
					DownloadParams downDtail = new DownloadParams();
					downDtail.url = cursorDownLaod.getString(cursorDownLaod
							.getColumnIndex("url"));
					downDtail.filepath = cursorDownLaod
							.getString(cursorDownLaod.getColumnIndex("filepath"));
					downDtail.totallength = cursorDownLaod
							.getLong(cursorDownLaod.getColumnIndex("totallength"));
					downDtail.downloadlength = cursorDownLaod
							.getLong(cursorDownLaod
									.getColumnIndex("downloadlength"));
					downDtail.state = cursorDownLaod.getInt(cursorDownLaod
							.getColumnIndex("state"));
					// When the file on disk already has the total length the task is reported as
					// END, whatever state is stored; the row itself is not updated.
					long fileSize = IschoolUtil.getFileDataLength(downDtail.filepath);
					if(fileSize == downDtail.totallength){
						downDtail.state = DownloadField.END;
					}
					downloadParams.add(downDtail);
				}
			}
			if (cursorDownLaod != null)
				cursorDownLaod.close();
		}
		return downloadParams;
	}
	
	public DownloadParams getDowloadTaskByUrl(String downloadUrl) {
		// Stays null when no row has this url.
		DownloadParams downDtail = null;
		synchronized (DBName) {
			Cursor cursorDownLaod = db.query("download", null, "url=?",new String[]{downloadUrl}, null,
					null, null);
			if (cursorDownLaod != null && cursorDownLaod.getCount() > 0) {
				// Only the first matching row is read.
				if (cursorDownLaod.moveToNext()) {
					downDtail = new DownloadParams();
					downDtail.url = cursorDownLaod.getString(cursorDownLaod
							.getColumnIndex("url"));
					downDtail.filepath = cursorDownLaod
							.getString(cursorDownLaod.getColumnIndex("filepath"));
					downDtail.totallength = cursorDownLaod
							.getLong(cursorDownLaod.getColumnIndex("totallength"));
					downDtail.downloadlength = cursorDownLaod
							.getLong(cursorDownLaod
									.getColumnIndex("downloadlength"));
					downDtail.state = cursorDownLaod.getInt(cursorDownLaod
							.getColumnIndex("state"));
				}
			}
			// The cursor is closed while the lock is still held.
			if (cursorDownLaod != null)
				cursorDownLaod.close();
		}
		return downDtail;
	}

}
