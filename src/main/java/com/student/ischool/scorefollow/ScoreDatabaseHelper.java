/*
 * Opens the SQLite file "ischool.db" through one shared helper instance and one cached database
 * handle. Table creation is idempotent, so it runs both on open and on upgrades, and the file ends
 * up with the six tables whether it was first made by this helper or by another.
 */
package com.student.ischool.scorefollow;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.student.ischool.provider.ISchoolProviderField;

/**
 * A helper for the app database "ischool.db", at the version IschoolDataBaseHelper opens it with. It
 * holds the score table alongside the chat, message, news, user and speak tables.
 */
public class ScoreDatabaseHelper extends SQLiteOpenHelper{
	private Context mContext;
	private int mOldVersion = 1;
	private static ScoreDatabaseHelper mInstance;
	private static SQLiteDatabase mDb;
	public ScoreDatabaseHelper(Context context) {
		super(context, "ischool.db", null, ISchoolProviderField.DATABASE_VERSION);
		mContext = context;
	}
	
	/**
	 * The first caller's context builds the instance; context arguments on later calls are
	 * ignored.
	 */
	public static ScoreDatabaseHelper getInstance(Context context){
		if(mInstance == null){
			mInstance = new ScoreDatabaseHelper(context);
		}
		return mInstance;
	}
	
	/**
	 * The handle is opened once and cached in a static field, so every caller shares the same
	 * connection.
	 */
	public static SQLiteDatabase getDB(Context context){
		if(mDb == null){
			mDb = getInstance(context).getReadableDatabase();
		}
		return mDb;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so repeated calls from onOpen and onUpgrade keep
		// existing tables and their rows, and leave their columns unchanged.
		String command = "CREATE TABLE IF NOT EXISTS chat (userid TEXT,logourl TEXT,nickname TEXT);";
		db.execSQL(command);
		command = "CREATE TABLE IF NOT EXISTS message (_id INTEGER PRIMARY KEY AUTOINCREMENT,chatuserid TEXT,chatcontent TEXT," +
				"chattime LONG,status INTEGER,isReceive INTEGER DEFAULT 1);";
		db.execSQL(command);
		command = "CREATE TABLE IF NOT EXISTS new (newid TEXT,newtitle TEXT,newtime LONG,newreplycount INTEGER DEFAULT 0 ," +
				"platename TEXT,platelogourl TEXT,isread INTEGER,haveimg INTEGER DEFAULT 1);";
		db.execSQL(command);
		command = "CREATE TABLE IF NOT EXISTS score_record (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"score INTEGER,coursetype INTEGER,testtype INTEGER,time LONG,schoolyear INTEGER,termtype INTEGER);";
		db.execSQL(command);
		command = "CREATE TABLE IF NOT EXISTS user_info (citycode TEXT,cityname TEXT,grade TEXT,schoolname TEXT,startschoolyear LONG);";
		db.execSQL(command);
		command = "CREATE TABLE IF NOT EXISTS speak (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"title TEXT,content TEXT,coursename TEXT,status INTEGER DEFAULT 0,teacherscore INTEGER,teachScore INTEGER,hardwarescore INTEGER," +
				"courseprice INTEGER,communityname TEXT,communityid TEXT,parentid TEXT,replyid TEXT,haveimg INTEGER DEFAULT 0,type INTEGER,time LONG,img BLOB);";
		db.execSQL(command);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// The file is shared with IschoolDataBaseHelper, which may have created it without these tables.
		onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only upgrades from version 1 skip the re-creation; an upgrade from version 2 reruns
		// onCreate, which adds any missing tables.
		if(oldVersion != 1){
			onCreate(db);
		}
	}
}
