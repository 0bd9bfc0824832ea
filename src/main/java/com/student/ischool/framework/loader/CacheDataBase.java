/*
 * Keeps a table of cached URLs in the app's content provider, where each row maps a URL to a local
 * file name and an absolute expiry time in milliseconds stored as text. It also deletes cache
 * files from disk. Relative file names are joined onto the path given to setDefaultPath, so that
 * path is set before files are deleted. addCache first removes any row for the URL through
 * delCache, so a URL gets a fresh row on each add. delCache, delExpiredCache and resetCache(long)
 * return the file names of the rows they removed and leave most file deletion to the caller.
 */
package com.student.ischool.framework.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.provider.ISchoolProviderField;

import java.io.File;
import java.util.Vector;

public class CacheDataBase
{
	/**
	 * Shared instance handed out by getDefault; it is replaced when its recorded process id no
	 * longer matches the running process.
	 */
	private static CacheDataBase mCacheDataBaseInstance; // 单例
	private Context mContext = null;
	private String mCachePath = null;
	/**
	 * Serializes the provider calls made by addCache, delCache, delExpiredCache and getCache on
	 * this instance; an instance rebuilt by getDefault brings its own lock.
	 */
	private final Object mLocker = new Object();

	/**
	 * Process id captured at construction, which getDefault compares to decide whether the shared
	 * instance must be rebuilt.
	 */
	private int mMyPid;

	/**
	 * 构造函数
	 * 
	 */
	public CacheDataBase(Context context)
	{
		// Only the application context is kept, so an activity passed in is not retained by the
		// static instance.
		mContext = context.getApplicationContext();
		mMyPid = android.os.Process.myPid();
	}

	// 获取单例，进程变化时重新创建
	public static CacheDataBase getDefault(Context context)
	{
		// A new instance is built on first use or when the current process id differs from the
		// stored one; otherwise every caller gets the same object.
		final int mypid = android.os.Process.myPid();
		if (mCacheDataBaseInstance == null
				|| mypid != mCacheDataBaseInstance.mMyPid) {
			mCacheDataBaseInstance = new CacheDataBase(context);
		}
		return mCacheDataBaseInstance;
	}

	/** 数据库Url信息表 */
	public static final class CacheList_DataSheet implements BaseColumns
	{
		/**
		 * Columns of the URL cache table used by every provider call in this class; _ExpiredTime
		 * holds epoch milliseconds written as a decimal string.
		 */
		public final static String mUrl = "_Url";
		public final static String mExpiredTime = "_ExpiredTime";
		public final static String mFileName = "_FileName";
	}

	
	/**
	 * Column-name holders for other tables; the methods in this file read none of them.
	 */
	public final static class new_DataSheet implements BaseColumns
	{
		public final static String mNewId = "newid";// 新闻id
		public final static String mNewTitle = "newtitle";// 新闻标题
		public final static String mNewTime = "newtime";// 新闻时间
		public final static String mIsRead = "isread";// 新闻是否已读标志
		public final static String mHaveImg = "haveimg";// 新闻是否有图片标志
		public final static String mNewReplyCount = "newreplycount";// 新闻回复数
		public final static String mPlateName = "platename";// 板块名称
		public final static String mPlateLogourl = "platelogourl";// 板块图标地址
	}
	
	public final static class speak_DataSheet implements BaseColumns
	{
		public final static String mReplyId = "replyid";//回复id
		public final static String mParentId = "parentid";//相关id
		public final static String mTitle = "title";//标题
		public final static String mContent = "content";//内容
		public final static String mTime = "time";//时间
		public final static String mType = "type";//类型
		public final static String mCommunityId = "communityid";//社区id
		public final static String mCommunityName = "communityname";//社区名称
		public final static String mCourseName = "coursename";//课程名称
		public final static String mCoursePrice = "courseprice";//课程价格
		public final static String mTeacherScore = "teacherscore";//老师成绩
		public final static String mHardwareScore = "hardwarescore";//硬件成绩
		public final static String mTeachScore = "teachScore";//教学成绩
		public final static String mHaveImg = "haveimg";//是否有图片
		public final static String mStatus = "status";//状态
		public final static String mImg = "img";//图片
	}

	// 用户信息表
	public final static class userinfo_DataSheet implements BaseColumns
	{
		public final static String mCityName = "cityname";
		public final static String mSchoolName = "schoolname";
		public final static String mCityCode = "citycode";
		public final static String mGrade = "grade";
		public final static String mStartSchoolYear = "startschoolyear";
	}
	
	
	// 应聊用户信息表
	public final static class chatuser_DataSheet implements BaseColumns
	{
		public final static String mChatUserId = "userid";//应聊用户id
		public final static String mChatUserNickName = "nickname";//昵称
		public final static String mChatUserLogoUrl = "logourl";//头像
		public final static String mChatUserLevel = "userlevel";//用户级别
		public final static String mChatUserChildrenAage = "childrenage";//孩子年龄
		public final static String mChatUserChildrenSex = "childrensex";//孩子性别
	}
	
	
	// 信息表
	public final static class message_DataSheet implements BaseColumns
	{
		public final static String mChatTime = "chattime";
		public final static String mChatUserId = "chatuserid";
		public final static String mChatContent = "chatcontent";
		public final static String mIsReceive = "isReceive";
		public final static String mStatus = "status";
	}
	
	
	/** 成绩记录表 */
	public final static class scorerecord_DataSheet implements BaseColumns
	{
		public final static String mScore = "score";
		public final static String mSchoolYear = "schoolyear";
		public final static String mTermType = "termtype";
		public final static String mTestType = "testtype";
		public final static String mCourseType = "coursetype";
		public final static String mTime = "time";
	}
	
	/** 省表 */
	public final static class province_DataSheet implements BaseColumns
	{
		public final static String mId = "ProSort";
		public final static String mCityCode = "CityCode";
		public final static String mName = "ProName";
		public final static String mRemark = "ProRemark";
	}
	
	/** city表 */
	public final static class city_DataSheet implements BaseColumns
	{
		public final static String mId = "CitySort";
		public final static String mCityCode = "CityCode";
		public final static String mName = "CityName";
		public final static String mProId = "ProID";
	}
	
	/** 区表 */
	public final static class zone_DataSheet implements BaseColumns
	{
		public final static String mId = "ZoneID";
		public final static String mCityCode = "CityCode";
		public final static String mName = "ZoneName";
		public final static String mCityId = "CityID";
	}
	
	public void createMMcacheDataBase()
	{
	}

	/**
	 * 设置缺省路径
	 * 
	 */
	public void setDefaultPath(String cachepath)
	{
		// Should end with a separator, because deleteFile joins paths by plain concatenation:
		// "/c/mmCache/" plus "1.html" gives "/c/mmCache/1.html".
		mCachePath = cachepath;
	}

	/**
	 * 加入缓存记录
	 * 
	 */
	public void addCache(String url, long time, String filename)
	{
		// 删除已有记录
		Vector<String> vExistFiles = delCache(url);
		// delCache has already removed the old row; its file is deleted only when the name differs
		// from the new one, because a reused name already holds the fresh data.
		if (vExistFiles != null)
		{
			for (String file:vExistFiles)
			{
				if (!file.equals(filename))
				{
					AspLog.i("cdb", "addCache-->deleteFile file="+file);
					deleteFile(file, mCachePath);					
				}
			}
		}
		// The expiry is stored as a decimal string that is later read back with Long.parseLong,
		// e.g. 60000 is stored as "60000".
		ContentValues cv = new ContentValues();
		cv.put(CacheList_DataSheet.mUrl, url);
		cv.put(CacheList_DataSheet.mFileName, filename);
		String lsTime = String.valueOf(time);
		cv.put(CacheList_DataSheet.mExpiredTime, lsTime);
		synchronized (mLocker)
		{
			mContext.getContentResolver().insert( ISchoolProviderField.URLCACHE_URI, cv);
		}

	}

	/**
	 * 删除指定URL的缓存
	 * 
	 * @param url
	 * @return Vector<String> 返回该url的缓冲文件的文件名
	 */
	public Vector<String> delCache(String url)
	{

		// Stays null when url is null, when no row matches or when the query throws, so callers
		// check for null before iterating.
		Vector<String> vFileName = null;
		Cursor cursor = null;
		if (url != null)
		{
			// 存在该条记录
			synchronized (mLocker)
			{
				try
				{
					// 得到db中该条url对应的本地缓存文件名
					cursor = mContext.getContentResolver().query( ISchoolProviderField.URLCACHE_URI, null, CacheList_DataSheet.mUrl + "=?",
							new String[] { url }, null);
					// Only the first matching row's file name is collected, so the vector holds at
					// most one entry, while the delete below removes every row with this URL.
					if (cursor != null && cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						vFileName = new Vector<String>();
						vFileName.add(cursor.getString(cursor.getColumnIndex(CacheList_DataSheet.mFileName)));
						// 关闭游标
						cursor.close();
						// Nulling the cursor after closing it keeps the finally block from closing
						// it a second time.
						cursor = null;
					}
					// 若存在该条url则删除
					if (vFileName != null)
					{
						mContext.getContentResolver().delete( ISchoolProviderField.URLCACHE_URI, CacheList_DataSheet.mUrl + "=?",
								new String[] { url });
					}
				}
				catch (Exception e)
				{
					// Provider failures are logged and swallowed, and the method returns whatever
					// vFileName held at that point.
					e.printStackTrace();
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
		}
		return vFileName;
	}
	
	/**
	 * 删除指定URL已过期的缓存
	 * 
	 * @param url
	 * @return Vector<String> 返回该url的缓冲文件的文件名
	 */
	public Vector<String> delExpiredCache(String url)
	{

		// Non-null only when a row exists and its stored time is already past; an unexpired row is
		// left untouched and null comes back.
		Vector<String> vFileName = null;
		Cursor cursor = null;
		if (url != null)
		{
			// 存在该条记录
			synchronized (mLocker)
			{
				try
				{
					String lsTime = null;
					String lsFileName = null;
					// 得到db中该条url对应的本地缓存文件名
					cursor = mContext.getContentResolver().query( ISchoolProviderField.URLCACHE_URI, null, CacheList_DataSheet.mUrl + "=?",
							new String[] { url }, null);
					if (cursor != null && cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						lsTime = cursor.getString(cursor.getColumnIndex(CacheList_DataSheet.mExpiredTime));
						lsFileName = cursor.getString(cursor.getColumnIndex(CacheList_DataSheet.mFileName));
						// 关闭游标
						cursor.close();
						cursor = null;
					}
					// A missing row or a null time column skips the check; a non-numeric time
					// makes parseLong throw into the catch below, so such a row is never deleted
					// here.
					if (lsTime != null)
					{
						long expiredTime = Long
								.parseLong(lsTime);
						// Strictly greater: a row whose expiry equals the current millisecond is
						// still kept.
						if (System.currentTimeMillis() > expiredTime)
						{
							vFileName = new Vector<String>();
							vFileName.add(lsFileName);
							mContext.getContentResolver().delete( ISchoolProviderField.URLCACHE_URI, CacheList_DataSheet.mUrl + "=?",
									new String[] { url });
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
		}
		return vFileName;
	}

	// 重设缓存
	public Vector<String> resetCache(long uptime)
	{

		// 得到删除文件名列表
		Cursor vFileNameCursor = null;
		// Collects the file names of rows whose expiry is before uptime; this method does not take
		// mLocker.
		Vector<String> vExpiredFiles = new Vector<String>();
		vFileNameCursor = mContext.getContentResolver().query( ISchoolProviderField.URLCACHE_URI, null, null, null, null);

		// 开时访问数据库
		try
		{
			if (vFileNameCursor != null && vFileNameCursor.getCount() > 0)
			{
				int totalItems = vFileNameCursor.getCount();
				for (int i = 0; i < totalItems; i++)
				{
					vFileNameCursor.moveToPosition(i);
					try
					{
						// A row with a missing or unparsable time throws here and is skipped by
						// the inner catch, so one bad row does not end the scan.
						String lsTime = vFileNameCursor.getString(vFileNameCursor
								.getColumnIndex(CacheList_DataSheet.mExpiredTime));
						long expiredTime = Long
								.parseLong(lsTime);
						// Example: with uptime 5000, a stored expiry of 4999 is expired and a
						// stored 5000 is kept.
						if (uptime > expiredTime)
						{
							vExpiredFiles.add(vFileNameCursor.getString(vFileNameCursor
								.getColumnIndex(CacheList_DataSheet.mFileName)));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (vFileNameCursor != null)
			{
				vFileNameCursor.close();
			}
		}

		// 删除过期记录
		int totalItems = vExpiredFiles.size();
		String sFileName;
		for (int i = 0; i < totalItems; i++)
		{
			sFileName = vExpiredFiles.get(i);
			// Rows are deleted by file name rather than URL, so every row pointing at an expired
			// file is removed.
			mContext.getContentResolver().delete( ISchoolProviderField.URLCACHE_URI, CacheList_DataSheet.mFileName + "=?",
					new String[] { sFileName });
		}
		// Only rows were removed; the caller deletes the files named in the returned vector.
		return vExpiredFiles;
	}

	/**
	 * 删除所有缓存记录
	 */
	public void resetCache()
	{
		// Removes every row but leaves the files on disk.
		mContext.getContentResolver().delete( ISchoolProviderField.URLCACHE_URI, null, null);
	}

	/**
	 * 查找url是否被缓存过
	 * 
	 * @param url
	 *            目标url
	 * @return String[] 返回该url对应的缓冲条目内容
	 */
	public String[] getCache(String url)
	{
		// Null when nothing matches; otherwise the URL, expiry string and stored file name of the
		// first matching row, in that order, which findUrlNotCheckExist reads by index.
		String[] results = null;
		Cursor cursor = null;
		synchronized (mLocker)
		{
			// There is no catch, so a provider exception reaches the caller after the cursor is
			// closed.
			try
			{
				cursor = mContext.getContentResolver().query( ISchoolProviderField.URLCACHE_URI, null, CacheList_DataSheet.mUrl + "=?",
						new String[] { url }, null);
				if (cursor != null && cursor.getCount() > 0)
				{
					results = new String[3];
					cursor.moveToFirst();
					results[0] = cursor.getString(cursor.getColumnIndex(CacheList_DataSheet.mUrl));
					results[1] = cursor.getString(cursor.getColumnIndex(CacheList_DataSheet.mExpiredTime));
					results[2] = cursor.getString(cursor.getColumnIndex(CacheList_DataSheet.mFileName));
				}
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		return results;
	}

	/**
	 * 删除缓存文件
	 * 
	 * @param fileName
	 *            目标文件名
	 */
	public void deleteFile(String fileName, String defaultPath)
	{
		// fileName must be non-null, because indexOf runs before the try.
		int index = fileName.indexOf('/');
		try
		{
			File file;
			if (defaultPath == null)
			{
				defaultPath = "";
			}
			
			// A name starting with '/' is used as an absolute path; any other name is appended to
			// defaultPath, e.g. "12.html" with "/c/mmCache/" becomes "/c/mmCache/12.html".
			if (index == 0)
			{
				file = new File(fileName);
			}
			else
			{
				file = new File(defaultPath + fileName);
			}
			// A missing file is not treated as an error, and the result of delete is not checked.
			if(file.exists())
			{
				file.delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
