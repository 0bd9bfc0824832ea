/*
 * SQLite open helper for the app database, which holds a download table keyed by URL with file
 * path, total length, downloaded length and state. getInstance creates one shared helper, and
 * getDB keeps one shared open connection from it. closeDB closes that connection, and the next
 * getDB call reopens it. The table is created on first creation, on every open and on upgrade,
 * each time with CREATE TABLE IF NOT EXISTS, so existing rows survive.
 */
package com.student.ischool.framework.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import com.student.ischool.provider.ISchoolProviderField;

/**
 * Ischool Database Helper
 * 
 */
public class IschoolDataBaseHelper extends SQLiteOpenHelper {

    /**
     * Built from the first Context passed to getInstance; contexts passed in later calls are
     * ignored.
     */
    private static IschoolDataBaseHelper mInstance;
    private Context mContext;
    /**
     * Static, so every caller of getDB shares one connection.
     */
    private static SQLiteDatabase     mDb = null;
    
    /**
     * The Column.
     */
    public static final class download_DataSheet implements BaseColumns {

        public static final String mFieldDownloadUrl                    = "url";
        public static final String mFieldDownloadFilePath               = "filepath";
        public static final String mFieldDownloadTotalLength            = "totallength";
        public static final String mFieldDownloadLength                 = "downloadlength";
        public static final String mFieldDownloadState                  = "state";

    }

    /**
     * Constructor
     */
    public IschoolDataBaseHelper(Context context) {
        // Name and version come from the imported
        // com.student.ischool.provider.ISchoolProviderField.
        super(context, ISchoolProviderField.DATABASE_NAME, null, ISchoolProviderField.DATABASE_VERSION);
        mContext = context; 
    }

    /**
     * 获取DataBaseHelper对象，如果该对象为空，则首先创建（单实例）
     * @param context 上下文
     * @return 返回DatabaseHelper对象
     */
    public static IschoolDataBaseHelper getInstance(Context context){
        if(mInstance == null){
            mInstance = new IschoolDataBaseHelper(context);
        }
        return mInstance;
    }
    
    /**
     * getDB
     * @param ctx
     * @return mDb
     */
    public static SQLiteDatabase getDB(Context ctx) {

        // Reopens when the shared connection was never opened or has been closed, for example by
        // closeDB.
        if (mDb == null || !mDb.isOpen()) {
            mDb = getInstance(ctx).getReadableDatabase();
        }
        return mDb;
    }
    
    /**
     * closeDB
     */
    public void closeDB() {

        // Closes the shared connection but leaves mDb set; getDB then sees isOpen() is false and
        // reopens it. Exceptions from close are swallowed.
        if (mDb != null && mDb.isOpen()) {
            try {
                mDb.close();
            } catch (Exception e) {
            }
        }
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, so each URL has at most one row. SQLite gives the declared type
        // LONG numeric affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ISchoolProviderField.TABLE_DOWNLOAD + " ("
                + download_DataSheet.mFieldDownloadUrl + " TEXT PRIMARY KEY,"
                + download_DataSheet.mFieldDownloadFilePath + " TEXT,"
                + download_DataSheet.mFieldDownloadTotalLength + " LONG,"
                + download_DataSheet.mFieldDownloadLength + " LONG,"
                + download_DataSheet.mFieldDownloadState + " INTEGER"
                + ");");

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // The file is shared with ScoreDatabaseHelper, which may have created it without the download table.
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Rerunning onCreate only adds the table when it is missing; an existing download table
        // keeps its columns and rows.
        if (oldVersion != ISchoolProviderField.DATABASE_VERSION) {
            onCreate(db);
        }
    }
}
