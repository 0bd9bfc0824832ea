/*
 * Constants for the ischool SQLite database: its file name, the download table's name and the
 * schema version.
 */
package com.student.ischool.framework.sqlite;

public class ISchoolProviderField {
    /**
     * ISchool数据库名称
     */
    public static final String DATABASE_NAME = "ischool.db";

    /**
     * 下载任务table
     */    
    public static final String TABLE_DOWNLOAD = "download";
    
    /**
     * ISchool数据库版本号
     */
    public static final int DATABASE_VERSION = 7;

}
