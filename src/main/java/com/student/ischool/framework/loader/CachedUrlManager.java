/*
 * Manages a file cache for URL content on top of the URL table kept by CacheDataBase. Keys are
 * URL-decoded strings, and files live in the mmCache folder under the app cache directory. Expiry
 * times arrive in seconds and are stored as absolute milliseconds. Lookups go through findUrl,
 * which discards expired rows and missing or empty files. Updates either write page text to a new
 * file on a background thread or record a file that the caller has already written. resetAll,
 * clearExpiredCache, delCache, delExpiredCache and the writer thread synchronize on this object,
 * and the clear and delete methods pass file removal to AspireUtils.queueWork.
 */
package com.student.ischool.framework.loader;

import android.content.Context;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MMURLDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

public class CachedUrlManager
{
	private final String TAG = "CachedUrlManager";

	// single instance
	private static CachedUrlManager mSingleInstance;
	private Context mContext;

	/**
	 * Static and shared by all managers; it stays null if construction failed early, which the
	 * null checks in the clear and delete methods guard against.
	 */
	private static CacheDataBase cdb;
	/**
	 * Absolute cache directory with a trailing '/', so stored file names can be appended directly.
	 */
	private String cachepath = null;
	// 控制是否开启缓存
	public static boolean isCache = true;

	/**
	 * 构造函数，创建database示例，确定应用缓存目录下的缓存地址
	 */
	public CachedUrlManager(Context context)
	{
		mContext = context.getApplicationContext();
		try
		{
			// The directory is created before the slash is appended; a failed mkdirs is not
			// reported, and later writes into it fail inside saveFile.
			cachepath = context.getCacheDir() + "/mmCache";
			mkdir(cachepath);
			cachepath = cachepath + "/";
			cdb = CacheDataBase.getDefault(mContext);
			cdb.createMMcacheDataBase();
			cdb.setDefaultPath(cachepath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获得缓存管理实例
	 */
	public static CachedUrlManager getDefault(Context context)
	{
		// The class-level lock stops two threads from building two managers; the first caller's
		// context is kept and later contexts are ignored.
		synchronized (CachedUrlManager.class)
		{
			if (mSingleInstance == null)
			{
				mSingleInstance = new CachedUrlManager(context);
			}
			return mSingleInstance;
		}
	}

	/**
	 * One lookup result: mExpiredTime is absolute milliseconds, and mFileName is already resolved
	 * to a full path by findUrlNotCheckExist.
	 */
	public static class CachedUrlItem
	{
		public String mUrl;
		public long mExpiredTime;
		public String mFileName;
	}

	/**
	 * 更新数据，当url没有经过缓存则进入缓存，时间单位为秒
	 */
	public void updateCache(String url, long time, String data)
	{
		// 如果未开启缓存则不作处理
		if (!isCache)
		{
			return;
		}
		String newurl;
		try
		{
			// The decoded URL is the cache key; if decoding throws, the trimmed raw URL is used,
			// so an address must arrive in the same form to hit the same row.
			newurl = MMURLDecoder.decode(url);
		}
		catch (Exception e)
		{
			newurl = url.trim();
		}
		// 判断该条url是否在缓存数据库中存在，若存在则需要先对数据库中该条数据以及对应的文件做删除处理
		CachedUrlItem cui = findUrl(newurl);
		// findUrl returns null for expired or file-less entries, so those rows are not cleaned
		// here; addCache in the writer thread removes the old row for the URL.
		if (cui != null)
		{
			// cui.mFileName is a full path, while delCache returns the stored name, which
			// deleteFile resolves against cachepath.
			File file = new File(cui.mFileName);
			if (file.exists())
			{
				file.delete();
			}
			Vector<String> cacheList = cdb.delCache(newurl);
			if (cacheList != null)
			{
				for (String fileName : cacheList)
				{
					cdb.deleteFile(fileName, cachepath);
				}
			}
		}

		// 后台存储文件
		try
		{
			// Returns before anything is written, so a findUrl right after this call can still
			// miss.
			goThreadupdata(newurl, time, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 更新数据，当url没有经过缓存则进入缓存，时间单位为秒
	 */
	public void updateCache(String url, String filename, long time)
	{
		// 如果未开启缓存则不作处理
		if (!isCache)
		{
			return;
		}
		String newurl;
		try
		{
			newurl = MMURLDecoder.decode(url);
		}
		catch (Exception e)
		{
			newurl = url.trim();
		}
		// 判断该条url是否在缓存数据库中存在，若存在则需要先对数据库中该条数据以及对应的文件做删除处理
		CachedUrlItem cui = findUrl(newurl);
		if (cui != null)
		{
			File file = new File(cui.mFileName);
			// The file is kept when the caller reuses the same name; this check compares against
			// the resolved full path, while the loop below compares stored names.
			if (file.exists() && !filename.equals(cui.mFileName))
			{
				file.delete();
				AspLog.v(TAG, "delete file: " + cui.mFileName);
			}
			Vector<String> cacheList = cdb.delCache(newurl);
			if (cacheList != null)
			{
				for (String fileName : cacheList)
				{
					if (!fileName.equals(filename))
					{
						cdb.deleteFile(fileName, cachepath);
					}
				}
			}
		}

		try
		{
			AspLog.w(TAG, "updateCache url=" + newurl + " filename="
					+ filename);
			// Seconds become an absolute expiry: a time of 300 stores the current time plus 300000
			// ms.
			cdb.addCache(newurl, (time * 1000) + System.currentTimeMillis(),
					filename);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 查找对应url的缓存，有则返回，没有则返回空。并且不验证缓存是否存在
	 */
	public CachedUrlItem findUrlNotCheckExist(String newurl)
	{
		CachedUrlItem cui = null;

		// 如果未开启缓存则不作处理
		if (!isCache)
		{
			return null;
		}

		String[] sUrlItem = cdb.getCache(newurl);
		if (sUrlItem != null)
		{
			cui = new CachedUrlItem();
			cui.mUrl = sUrlItem[0];
			// A non-numeric stored expiry throws NumberFormatException out to the caller.
			cui.mExpiredTime = Long.parseLong(sUrlItem[1]);
			// Stored names starting with '/' are absolute and others are relative to cachepath,
			// the same rule deleteFile uses.
			int index = sUrlItem[2].indexOf('/');
			if (index == 0)
			{
				cui.mFileName = sUrlItem[2];
			}
			else
			{
				cui.mFileName = cachepath + sUrlItem[2];
			}

			// 如果该条缓存时间早于当前时间则失效，返回空
			if (cui.mExpiredTime < System.currentTimeMillis())
			{
				cui = null;
			}
		}
		return cui;
	}

	/**
	 * 查找对应url的缓存，有则返回，没有则返回空
	 */
	public CachedUrlItem findUrl(String newurl)
	{
		CachedUrlItem cui = findUrlNotCheckExist(newurl);
		if (cui != null)
		{
			File file = new File(cui.mFileName);
			// A zero-length file counts as missing, so an empty file is never served as a hit.
			if (!file.exists() || file.length() == 0)
			{
				cui = null;
			}
		}
		return cui;
	}

	/**
	 * 清空数据库与缓存所有数据
	 */
	public void resetAll()
	{
		synchronized (this)
		{
			if (cdb != null)
			{
				// Rows go first, then only the plain files in the cache directory; subdirectories
				// stay.
				cdb.resetCache();
				File dir = new File(cachepath);
				File[] tempFileList = dir.listFiles();
				if (tempFileList != null)
				{
					for (File file : tempFileList)
					{
						if (file.isFile())
						{
							file.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * 清除已过期数据
	 */
	public void clearExpiredCache()
	{
		synchronized (this)
		{
			if (cdb != null)
			{
				// Expired rows are deleted synchronously, but their files go on the background
				// queue and may still exist briefly after this returns.
				Vector<String> needfiles = cdb.resetCache(System
						.currentTimeMillis());

				deleteFilesBackground(needfiles);
			}
		}
	}

	/**
	 * 删除输入url的已经存在数据库中的缓存
	 */
	public void delCache(String newurl)
	{
		synchronized (this)
		{
			if (cdb != null)
			{
				Vector<String> needfiles = cdb.delCache(newurl);

				deleteFilesBackground(needfiles);
			}
		}
	}

	/**
	 * 删除输入url已经过期的相关缓存
	 */
	public void delExpiredCache(String newurl)
	{
		synchronized (this)
		{
			if (cdb != null)
			{
				Vector<String> needfiles = cdb.delExpiredCache(newurl);

				AspLog.i(TAG, "delExpiredCache needfiles count="
						+ (needfiles != null ? needfiles.size() : 0));
				deleteFilesBackground(needfiles);
			}
		}
	}

	/**
	 * 后台删除文件
	 */
	private void deleteFilesBackground(final Vector<String> _files)
	{
		// A null or empty list does nothing, so results from CacheDataBase can be passed straight
		// in.
		int getsize = (_files != null) ? _files.size() : 0;
		if (getsize == 0)
			return;

		final Vector<String> files = _files;
		final java.lang.Runnable runnable = new java.lang.Runnable()
		{
			public void run()
			{
				int size = files.size();
				for (int i = 0; i < size; ++i)
				{
					String filename = files.get(i);
					cdb.deleteFile(filename, cachepath);
				}
			}
		};

		// The queued runnable resolves each stored name against cachepath through
		// CacheDataBase.deleteFile.
		AspireUtils.queueWork(runnable);
	}

	/**
	 * 启动新的线程来缓存数据
	 */
	private void goThreadupdata(String newurl, long time, String data)
	{
		// A null url or null data makes this a silent no-op, and nothing is cached.
		if (newurl != null && data != null)
		{
			try
			{
				final long ltime = time;
				final String scachefile = data;
				final String url = newurl;
				Runnable runnable = new Runnable()
				{
					public void run()
					{
						synchronized (CachedUrlManager.this) // 要对数据库进行操作需要设为单线程
						{
							try
							{
								String filename = getRandomName() + ".html"; // 数据文件名称根据时间戳决定
								String[] sUrlItem = cdb.getCache(url);
								// If a row for the URL still exists, its stored file name is
								// reused and that file is overwritten in place.
								if (sUrlItem != null && sUrlItem[2] != null)
									filename = sUrlItem[2];
								saveFile(cachepath, filename, scachefile);
								// A row is added only if the file now exists; saveFile deletes the
								// file on failure, so a failed write leaves no row behind.
								if (new File(cachepath + filename).exists())
								cdb.addCache(url,
										ltime * 1000
												+ System.currentTimeMillis(),
										filename);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				};
				// 启动新线程进行文件的写入
				Thread thread = new Thread(runnable);
				// Each update gets its own low-priority thread; pending writers wait on the
				// manager's monitor and run one at a time.
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Last timestamp handed out by getRandomName; it is touched only by writer threads while they
	 * hold this manager's monitor.
	 */
	private long mLastNameTime = 0;

	private String getRandomName()
	{
		// Two calls within the same millisecond get successive values.
		long t = System.currentTimeMillis();
		// Example: two names requested at clock 5000 give "5000" and then "5001"; if the clock
		// steps back below that, the next name is "5002".
		if (t <= mLastNameTime)
			t = mLastNameTime + 1;
		mLastNameTime = t;
		return String.valueOf(t);
	}

	private void saveFile(String path, String filename, String data)
	{
		try
		{
			File file = new File(path + filename);
			// createNewFile leaves an existing file in place, and FileOutputStream then truncates
			// it, so a reused name is overwritten.
			file.createNewFile();
			if (file != null)
			{
				FileOutputStream fout = new FileOutputStream(file);
				try
				{
					fout.write(data.getBytes("UTF-8"));
				}
				finally
				{
					fout.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Removes any partial file, so the existence check in the writer thread fails and no
			// row is added for it.
			new File(path + filename).delete();
		}
	}

	@SuppressWarnings("unused")
	private void saveFile(String path, String filename, InputStream datastream)
	{
		final int BUFFER_SIZE = 4096;
		try
		{
			File file = new File(path + filename);
			file.createNewFile();
			if (file != null)
			{
				FileOutputStream fout = new FileOutputStream(file);
				byte buf[] = new byte[BUFFER_SIZE];
				int readed;
				try
				{
					// Copies in 4096-byte chunks until read returns -1; a read or write failure is
					// logged, and both streams are still closed afterwards.
					while ((readed = datastream.read(buf)) != -1)
					{
						fout.write(buf, 0, readed);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				datastream.close();
				fout.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean mkdir(String mkdirName)
	{
		try
		{
			boolean mkdir = false;
			File mkdirFile = new File(mkdirName);
			// Returns true only when it created the directory; an existing directory gives false,
			// which the constructor ignores.
			if (!mkdirFile.exists())
			{
				try
				{
					mkdir = mkdirFile.mkdirs();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return mkdir;
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
		return false;
	}

}
