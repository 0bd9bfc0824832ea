/*
 * Holds constant names for the storage layer: the content-provider authority, the preference file
 * name, and two SQLite database files with their own schema versions. It also lists the table
 * names and the URI of the URL-cache table.
 */
package com.student.ischool.provider;

import android.net.Uri;

public class ISchoolProviderField {	
	
	/**
	 * URLCACHE_URI below is built from AUTHORITY, so changing this changes that URI too.
	 */
	public static final String AUTHORITY = "com.ischool.Setting";
	public static final String PREF_NAME = "com.ischool.perf";
	/**
	 * The URL cache and the main app data are separate database files, each with its own version
	 * number.
	 */
	public static final String CACHEDATABASE_NAME   = "urlcache.db";
	public static final int    CACHEDATABASE_VERSION   =  1;
	public static final String DATABASE_NAME   = "ischool.db";
	public static final int    DATABASE_VERSION   =  7;
	
	
	public static final String TABLE_CACHELIST = "urlcache";
	public static final String TABLE_MESSAGE   = "message";
	public static final String TABLE_NEW       = "new";
	public static final String TABLE_RADIUS    = "radius";
	public static final String TABLE_HOT       = "hot";
	public static final String TABLE_SCROLL    = "scroll";
	public static final String TABLE_LOGIN     = "login";
	public static final String TABLE_USERINFO  = "user_info";
	public static final String TABLE_INFO      = "info";
	public static final String TABLE_INFO_IMAGE      = "info_img";
	public static final String TABLE_SPEAK     = "speak";
	public static final String TABLE_CHAT      = "chat";
	public static final String TABLE_SCORERECORD = "score_record";
	public static final String TABLE_CONFIG    = "config";
	public static final String TABLE_DOWNLOAD  = "download";
	public static final String TABLE_EXCEPTION  = "exception";
	/**
	 * LocationDBHelper queries tables with these three names, but it passes literal strings rather
	 * than these constants.
	 */
	public static final String TABLE_PROVINCE = "T_Province";
	public static final String TABLE_CITY = "T_City";
	public static final String TABLE_ZONE = "T_Zone";
	
	public static final String TABLE_PLUGIN = "mmplugin";
	public static final String TABLE_HOT_IMG      = "hot_img";
	     
	public static final Uri URLCACHE_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CACHELIST);
	

}
