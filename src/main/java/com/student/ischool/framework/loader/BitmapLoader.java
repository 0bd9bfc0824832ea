/*
 * Loads images for listeners from an in-memory map, from cache files written through a
 * DisturbCodeOutputStream, or over the network through UrlLoader, and decodes bytes into bitmaps
 * that can be scaled down. A start call first checks the memory map and then queues a
 * TryLoadCachedBitmapRunnable, which looks the url up in CachedUrlManager. If the cached file
 * exists, it is parsed at once; if not, the task goes to the waiting list. Waiting tasks are moved
 * into the loading list while fewer than MAX_LOAD_TASK_NUM are loading, and each parse result
 * removes its task and promotes the next one. The singleton's synchronized loading and waiting
 * lists, the memory map and the set of bitmaps marked for recycling are shared by all of these
 * paths.
 */
package com.student.ischool.framework.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.text.TextUtils;

import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MMURLDecoder;
import com.student.ischool.framework.util.PackageUtil;
import com.student.ischool.framework.util.StorageSelector;
import com.student.ischool.framework.view.RecycledAnimationDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class BitmapLoader {
	/**
	 * Created lazily by getInstance under gGlobalLock and never replaced afterwards.
	 */
	private static BitmapLoader mInstance = null;
	
	/**
	 * Static, so it serialises both singleton creation and the temp-file creation in doCacheIt
	 * across every caller.
	 */
	private static Object gGlobalLock = new Object();
	private Context mAppContext;
	/**
	 * MyBitmapParser.doParse compares the current thread with this one and lowers the priority
	 * only on threads other than the main thread.
	 */
	private Thread mUiThread ;
	
	public static final int DEFAULT_CACHE_TIME = 1728000;
	
	/**
	 * Upper bound on mLoadingTask for network starts; startLoaderCheckLoading and
	 * startNextLoadTaskUnlock both compare the list size against it.
	 */
	private static final int MAX_LOAD_TASK_NUM = 6;
	public static final int MAX_CACHE_BITMAP_SIZE = 10;
	
	
	/**
	 * Cache directory from StorageSelector with a trailing separator; doCacheIt creates its temp
	 * files inside it.
	 */
	private String mBitmapCachePath;
	
	
	/**
	 * Tasks whose network request or cache-file parse is under way. Entries are removed by
	 * MyBitmapParser.onBitmapLoad, by a failed cache read in tryLoad, or by the cancel methods.
	 */
	private List<LoadTaskItem> mLoadingTask = Collections.synchronizedList(new ArrayList<LoadTaskItem>());
	/**
	 * FIFO queue of tasks that found no usable cache file; startNextLoadTaskUnlock always takes
	 * index 0.
	 */
	private List<LoadTaskItem> mWaitingTask = Collections.synchronizedList(new ArrayList<LoadTaskItem>());
	
	// bitmaps to be recycled once their load has completed
	private List<Bitmap> mNeedRecycledBitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());
	/**
	 * Keyed by the decoded, trimmed url; findCachedBitmap reads it, and the recycle logic refuses
	 * to recycle any bitmap held here.
	 */
	private Map<String,Bitmap> mCachedBitmaps = new ConcurrentHashMap<String, Bitmap>();
	
	private static final String TAG = "BitmapLoader";
	
	/**
	 * Callbacks are made with the decoded url in most paths, but startLoaderFromCache reports some
	 * failures with the url exactly as it was passed in.
	 */
	public interface BitmapEventListener {
		void onBitmapLoadBegin(String url);
		
		/*This interface is called as soon as a request fail.
		 * params url The Url which load
		 * params reason The reason why HttpRequest fail.
		 * */
		void onBitmapLoadFail(String url,String reason);
		/*This interface is called as soon as a request return. 
		 * params url The url which load
		 * params bitmap loaded successfully Or findCachedBitmap.
	     * params drawable when response is gif format*/
		void onBitmapLoadSuccess(String url,final Bitmap bitmap,final Drawable drawable);
	}

	
	/**
	 * Keeps the application context instead of the passed one, and records the main looper's
	 * thread for the priority check in doParse.
	 */
	private BitmapLoader(Context context)
	{
		mUiThread = context.getMainLooper().getThread();
		
		mAppContext = context.getApplicationContext();
		StringBuilder sb = new StringBuilder();
		sb.append(StorageSelector.getInstance().getCacheDirectory()).append(File.separator);
		mBitmapCachePath = sb.toString();		
		
		AspLog.i(TAG,"Bitmap cache path ="+mBitmapCachePath);
	}
	
	/**
	 * Only the first caller's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static BitmapLoader getInstance(Context context)
	{
		synchronized(gGlobalLock)
		{
			if(mInstance == null)
			{
				mInstance = new BitmapLoader(context);
			}
		}
		return mInstance;
	}
	
	/**
	 * Reads the whole stream into memory first. When decrypt is requested and the disturb code
	 * matches, the decode window starts getDisturbCodeLength bytes in and is shortened by the same
	 * amount. A null stream or unreadable bytes give null.
	 */
	public static Bitmap decodeBitmap(InputStream fis,boolean decrytp)
	{
		Bitmap bmp = null;
		if(fis == null)
		{
			return null;
		}
		
		byte[] data_result = AspireUtils.getInputStreamBytes(fis);
		if(data_result == null)
		{
			return null;
		}
		
		int dataoffset = 0;
		int datalength = data_result.length;
		if(decrytp && DisturbCodeOutputStream.isDisturbCodeMatched(data_result))
		{
			dataoffset += DisturbCodeOutputStream.getDisturbCodeLength();
			datalength -= DisturbCodeOutputStream.getDisturbCodeLength();
		}

		bmp = BitmapFactory.decodeByteArray(data_result, dataoffset, datalength);
		
		return bmp;
	}
	
	public static class Size {
		public int width = 0;
		public int height = 0;
		public Size(int w,int h) {
			width = w;
			height = h;
		}
	}
	
	/**
	 * When destSize has positive sides, decoding takes two passes: a bounds-only pass that fills
	 * origSize, then a pixel pass that may subsample. Otherwise the image is decoded at full size
	 * and origSize takes the bitmap's dimensions. A caller-supplied origSize is filled in place,
	 * and any exception makes the result null.
	 */
	public static Bitmap decodeBitmap(byte[] bmpdata, Size destSize,Size origSize,boolean decrytp)
	{
		Bitmap bmp = null;
		if(bmpdata == null)
		{
			return null;
		}
		
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		
		try {
			int datalength = bmpdata.length;
			int dataoffset = 0;
			// Same disturb-code skip as the stream overload, so cache files written by doCacheIt
			// decode only when decrytp is true.
			if(decrytp && DisturbCodeOutputStream.isDisturbCodeMatched(bmpdata))
			{
				dataoffset += DisturbCodeOutputStream.getDisturbCodeLength();
				datalength -= DisturbCodeOutputStream.getDisturbCodeLength();
			}
			
			String msg;
			
			if(destSize != null && destSize.width > 0 && destSize.height > 0)
			{// compute the ratio of scale
				// read the bounds first
				BitmapFactory.decodeByteArray(bmpdata, dataoffset, datalength,opts);
				opts.inJustDecodeBounds = false;
				if(origSize==null)
					origSize  = new Size(opts.outWidth,opts.outHeight);
				else
				{
					origSize.height = opts.outHeight;
					origSize.width = opts.outWidth;
				}
				msg = "Bitmap origSize("+opts.outWidth+","+opts.outHeight+"),destSize("+destSize.width+","+destSize.height+")";
				
				opts.inInputShareable = true;
				opts.inSampleSize = 1;
				// Subsampling happens only when both target sides are smaller. For an 800x600
				// source and a 200x100 target, computeSampleSize2 gives (800/200 + 600/100)/2 =
				// (4+6)/2 = 5. A 1000x100 target keeps inSampleSize at 1.
				if(destSize.width < origSize.width && destSize.height < origSize.height )
					opts.inSampleSize = computeSampleSize2(opts,destSize.width,destSize.height);
				
				msg += ",inSampleSize="+opts.inSampleSize;
				bmp = BitmapFactory.decodeByteArray(bmpdata, dataoffset, datalength,opts);
				if(bmp != null)
				{
					msg += ",bmpSize("+bmp.getWidth()+","+bmp.getHeight()+")";
				}
				else
				{
					msg += ",decoded fail";
				}
			}
			else
			{
				bmp = BitmapFactory.decodeByteArray(bmpdata, dataoffset, datalength);
				if(origSize==null)
					origSize  = new Size(0,0);
				if(bmp != null)
				{
					origSize.width  = bmp.getWidth();
					origSize.height = bmp.getHeight();
					msg = "bmpSize("+origSize.width+","+origSize.height+")";
				}
				else
				{
					msg = "bitmap=null";
				}
			}
			
			AspLog.i(TAG,msg);
		} catch (Exception e) {
			e.printStackTrace();
			bmp = null;
		}
		
		return bmp;
	}
	
	/**
	 * Averages the integer width and height ratios. Example: 800x600 to 300x200 gives 800/300=2
	 * and 600/200=3, so (2+3)/2=2. The result is 0 when either target side is non-positive or when
	 * the source already fits both sides.
	 */
	static int computeSampleSize2(BitmapFactory.Options options,int wd,int ht) 
	{
		if(wd > 0 && ht > 0 )
		{
			if(wd < options.outWidth || ht < options.outHeight)
			{
				int radioWd = options.outWidth/wd;
				int radioHt = options.outHeight/ht;
				return (radioWd+radioHt)/2;
			}
		}
		
		return 0;
	}
	
	/**
	 * Rounds the initial estimate up to a power of two when it is at most 8, and otherwise up to a
	 * multiple of 8. Examples: 3 becomes 4, 5 becomes 8, and 10 becomes (10+7)/8*8 = 16. The
	 * target area serves as the pixel budget and the shorter target side as the minimum side.
	 */
	static int computeSampleSize(BitmapFactory.Options options,
			int width, int height) {
		int minSideLength = Math.min(width, height);
		int maxNumOfPixels = width * height;
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		
		return roundedSize;
	}
	
	/**
	 * lowerBound is the smallest factor that keeps the area under maxNumOfPixels, and upperBound
	 * is the largest factor that keeps both sides at least minSideLength; -1 switches either limit
	 * off. Example: 800x600 with minSide 100 and 20000 pixels gives lower=ceil(sqrt(24))=5 and
	 * upper=min(8,6)=6, so 6 is returned.
	 */
	static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	
	/**
	 * Returns null when listener is null. onBitmapLoadBegin fires before any lookup, using the raw
	 * url. An http url is loaded only if CachedUrlManager already knows it; otherwise the request
	 * fails with "Cache not found" and never reaches the network. Urls that are not http go
	 * through the full cache-or-server path, whose task id is returned. The delegated path calls
	 * onBitmapLoadBegin again, so a listener can see it twice.
	 */
	public Object startLoaderFromCache(String url,BitmapEventListener listener,Size maxSize) {
		if(listener == null)
			return null;
		
		String url_ori = url;
		listener.onBitmapLoadBegin(url);
		
		try {
			// If decoding throws, the url is used exactly as passed.
			url = MMURLDecoder.decode(url);
		} catch (Exception e) {
			
		}
		
		url = url.trim();
		
		
		
		Bitmap bmp = findCachedBitmap(url);
		if(bmp != null)
		{// get bitmap from cache
			listener.onBitmapLoadSuccess(url, bmp,null);
			return null;
		}
		
		// try to load from cache
		CachedUrlManager cm = CachedUrlManager.getDefault(mAppContext);
		if(cm == null)
		{
			listener.onBitmapLoadFail(url, "CacheManager not run");
			return null;
		}
		
		if(url.startsWith("http://"))
		{// http url
			CachedUrlManager.CachedUrlItem cui = cm.findUrl(url);		
			if(cui == null)
			{
				listener.onBitmapLoadFail(url_ori, "Cache not found");//not in cached
			}
			else
			{
				// load from cached file
				startLoaderFromCacheOrServer(null,url_ori,listener,maxSize);
			}
			return null;
		}
		else
		{
			return startLoaderFromCacheOrServer(null,url_ori,listener,maxSize);
		}
	}
	
	/*combine tokenInfo and url
	 * @params tokenInfo Can be null;
	 * @params url must not be null;
	 * @params listener must not be null;
	 * @return Return a unique ID for cancel.Or null
	 * */
	public Object startLoaderFromCacheOrServer(TokenInfo tokenInfo, String url,BitmapEventListener listener,Size maxSize)
	{
		return startLoaderFromCacheOrServer(tokenInfo,url,listener,maxSize,false,DEFAULT_CACHE_TIME);
	}
	
	/**
	 * Uses DEFAULT_CACHE_TIME as the cache lifetime passed on to doCacheIt.
	 */
	public Object startLoaderFromCacheOrServer(TokenInfo tokenInfo, String url,BitmapEventListener listener,Size maxSize,boolean cache_it)
	{
		return startLoaderFromCacheOrServer(tokenInfo,url,listener,maxSize,cache_it,DEFAULT_CACHE_TIME);
	}
	
	public Object startLoaderFromCacheOrServer(TokenInfo tokenInfo, String url,BitmapEventListener listener,Size maxSize,boolean cache_it,long cache_limit_time)
	{
		return startLoaderUnlock(tokenInfo,url,listener,maxSize,cache_it,cache_limit_time);		
	}
	
	/**
	 * A memory hit reports begin and success right away and returns null, so there is no id to
	 * cancel. Otherwise it builds the task, attaches a MyBitmapParser with the desired size, and
	 * queues the cache lookup. The LoadTaskItem is returned as the opaque id for
	 * cancelLoader(Object) and isTaskWaiting.
	 */
	private Object startLoaderUnlock(TokenInfo tokenInfo, String url,BitmapEventListener listener,Size maxSize,boolean cache_it,long cache_limit_time) {
		String url_dec;
		try {
			url_dec = MMURLDecoder.decode(url);
		} catch (Exception e) {
			url_dec = url;
		}
		url_dec = url_dec.trim();
		Bitmap bmp = findCachedBitmap(url_dec);
		if(bmp != null)
		{// get bitmap from cache
			listener.onBitmapLoadBegin(url_dec);
			listener.onBitmapLoadSuccess(url_dec, bmp,null);
			AspLog.i(TAG, "startLoader url="+url_dec+" from memory cache");
			
			// A memory hit uses no loading slot, so it only promotes waiting tasks while there is
			// room.
			if(mLoadingTask.size() < MAX_LOAD_TASK_NUM)
				completeLoadTask();
			

			return null;
		}
		
		// try to load from cache
		LoadTaskItem loadTaskItem = new LoadTaskItem(tokenInfo, url_dec, listener,cache_it,cache_limit_time);
		loadTaskItem.mDesiredSize = maxSize;
		// fromcachedfile is false, so onBitmapLoad removes the task and promotes the next one for
		// both network results and cache-file results, because both use this parser.
		HtmlParser parser = new MyBitmapParser(loadTaskItem,false);
		if(maxSize != null)
		{
			((BitmapBaseParser)parser).setDesiredSize(maxSize.width, maxSize.height);
		}
		loadTaskItem.mParser = parser;
		
		AspLog.i(TAG, "startLoader url="+url_dec+",try to load from cache if it exists.");
		AspireUtils.queueWork(new TryLoadCachedBitmapRunnable(BitmapLoader.this,loadTaskItem), true);
		
		return loadTaskItem;
	}
	
	/**
	 * The task is added to mLoadingTask before loadUrl, so the count includes it while the request
	 * runs. When the list is full, the cache lookup is queued again; tryLoad then either parses a
	 * cache file or puts the task back on the waiting list.
	 */
	private Object startLoaderCheckLoading(LoadTaskItem loadTaskItem)
	{
		if(mLoadingTask.size() < MAX_LOAD_TASK_NUM)
		{// download imme
			UrlLoader loader = UrlLoader.getDefault(mAppContext);
			  
			mLoadingTask.add(loadTaskItem);			
			loadTaskItem.mEventListener.onBitmapLoadBegin(loadTaskItem.mUrl);
			
			String _url = loadTaskItem.mUrl;	
			
			if(loadTaskItem.mTokenInfo != null) {
				// With a token, RemoveTokenHeader builds the request headers and then strips every
				// one of them.
				loader.loadUrl(_url,(String) null , new RemoveTokenHeader(mAppContext,loadTaskItem.mTokenInfo)
				,loadTaskItem.mParser);
			} else {

				AspLog.i(TAG, "startLoader url="+_url+" loginstate=not logged"
				+" cache_it="+loadTaskItem.mCacheIt
				+" LoadingTaskNum="+mLoadingTask.size());
				
				loader.loadUrl(_url,(String) null , null,loadTaskItem.mParser);
			}
		}
		else
		{
			AspLog.i(TAG, "startLoader url="+loadTaskItem.mUrl+",try to load from cache if it exists.");
			// try to check from cache
			AspireUtils.queueWork(new TryLoadCachedBitmapRunnable(BitmapLoader.this,loadTaskItem), true);
		}
		
		return loadTaskItem;
	}
	
	/**
	 * The size checks run outside any lock, and the removal runs under the list's own monitor,
	 * which is the mutex of a Collections.synchronizedList. If two threads both pass the check,
	 * startLoaderCheckLoading checks the count again and sends any overflow back through the cache
	 * lookup.
	 */
	private void startNextLoadTaskUnlock()
	{// maybe in sub thread
		LoadTaskItem item = null;
		while(mLoadingTask.size() < MAX_LOAD_TASK_NUM && mWaitingTask.size() > 0)
		{
			//防止并发移除
			item = null;
			synchronized(mWaitingTask)
			{
				if(mWaitingTask.size() > 0)
				{
					item = mWaitingTask.remove(0);	
				}
			}
			
			if(item != null)
			{
				startLoaderCheckLoading(item);//开始前会检测加载数量是否已满
			}
		}
	}
	
	private void removeCompletedTask(LoadTaskItem item)
	{
		mLoadingTask.remove(item);
	}
	
	/**
	 * Called after each finished or failed task and on memory hits; it logs and then fills the
	 * free loading slots from the waiting queue.
	 */
	private void completeLoadTask()
	{
		AspLog.i(TAG, "completeLoadTask mLoadingTaskNum="+mLoadingTask.size()
				+" WaitingNum="+mWaitingTask.size());
		
		startNextLoadTaskUnlock();
	}

	
	/**
	 * Iterates over a copy, so removals by parser callbacks on other threads cannot disturb the
	 * loop. Both the url request and the parser are cancelled, and then both lists are emptied
	 * without any listener callback.
	 */
	public void cancelLoader() {
		UrlLoader loader = UrlLoader.getDefault(mAppContext);
		if(mLoadingTask.size() > 0) {
			CopyOnWriteArrayList<LoadTaskItem> old = new CopyOnWriteArrayList<LoadTaskItem>(mLoadingTask);//重新生新对象，防止异步操作列表时修改后出现exception			
			for (LoadTaskItem item : old) {
				loader.cancel(item.mUrl,null);
				
				HtmlParser parser = item.mParser;
				
				if(parser != null)
				{
					parser.cancel();
				}
			}
		}
		
		mLoadingTask.clear();
		mWaitingTask.clear();
	}
	
	/**
	 * Tasks are matched by the decoded, trimmed url, and the UrlLoader is cancelled with the url
	 * the task was started with.
	 */
	public void cancelLoader(String url)
	{
		if(url == null)
			return ;
		String origUrl = url;
		
		try {
			url = MMURLDecoder.decode(url);
		} catch (Exception e) {
			
		}
		
		url = url.trim();
		
		UrlLoader loader = UrlLoader.getDefault(mAppContext);
		// Matching loading tasks are cancelled and removed here; matching waiting tasks are
		// dropped silently, with no fail callback.
		int tasksize = mLoadingTask.size();
		
		if(tasksize > 0) {
			CopyOnWriteArrayList<LoadTaskItem> old = new CopyOnWriteArrayList<LoadTaskItem>(mLoadingTask);//重新生新对象，防止异步操作列表时修改后出现exception			
			for (LoadTaskItem item : old) {
				if(url.equals(item.mUrl))
				{
					loader.cancel(item.mUrl,null);
					
					
					if(item.mParser != null)
					{
						item.mParser.cancel();
					}
					
					mLoadingTask.remove(item);
				}
				
			}
		}
		
		if(mWaitingTask.size() > 0) {
			CopyOnWriteArrayList<LoadTaskItem> old = new CopyOnWriteArrayList<LoadTaskItem>(mWaitingTask);//重新生新对象，防止异步操作列表时修改后出现exception			
			for (LoadTaskItem item : old) {
				if(url.equals(item.mUrl))
				{
					mWaitingTask.remove(item);
				}
			}
		}
	}
	
	/**
	 * Ids that are not LoadTaskItem instances, including the null returned on memory hits, are
	 * ignored. A waiting task is dropped. A loading task only has its parser cancelled and is not
	 * removed from mLoadingTask by this method.
	 */
	public void cancelLoader(Object taskid)
	{
		if(taskid == null || !(taskid instanceof LoadTaskItem) )
			return ;
		boolean succed = mWaitingTask.remove(taskid);
		LoadTaskItem t = (LoadTaskItem)taskid;
		if(succed)
		{
			AspLog.w(TAG, "cancelLoader1 url="+t.mUrl+" success");
		}
		
		if(mLoadingTask.contains(taskid))
		{
			if(t.mParser != null)
			{
				t.mParser.cancel();
			}
			AspLog.w(TAG, "cancelLoader2 url="+t.mUrl+" success");
		}
	}
	
	
	/**
	 * True only while the task sits in the waiting queue; a loading or finished task, or the null
	 * id of a memory hit, gives false.
	 */
	public boolean isTaskWaiting(Object taskid)
	{
		return mWaitingTask.contains(taskid);
	}
	
	private Bitmap findCachedBitmap(String url) {
		return (Bitmap)mCachedBitmaps.get(url);
	}
	private String getFileName(String url) {
		String fn = null;
		if(url != null)
		{
			int index = url.lastIndexOf('/');
			if(index != -1)
			{
				fn = url.substring(index+1);
				
				if(fn != null)
					fn = fn.replace('.', '-');
				
				fn = PackageUtil.clearIllegalChar(fn);
				
				
			}
		}		
		return fn;
	}
	
	/**
	 * Writes the raw downloaded bytes, prefixed through DisturbCodeOutputStream, to a new .tpic
	 * temp file, then records url to path with the limit time in CachedUrlManager. Any exception
	 * deletes the partial file, so no half-written entry remains.
	 */
	public void doCacheIt( String url,byte[] bitmapdata,long cache_limit_time) {
		
		File file = null;
		FileOutputStream fos = null;
		DisturbCodeOutputStream distOs = null;
		try 
		{			
			String filepath = null;
			
			synchronized(gGlobalLock)
			{
				// save file
				String fn = getFileName(url);
				if(TextUtils.isEmpty(fn))
				{
					// A millisecond-timestamp prefix stands in when the url yields no name.
					fn = "asp-"+System.currentTimeMillis();
				}
				else if( fn.length() < 3)
				{
					// File.createTempFile rejects prefixes shorter than three characters, so "ab"
					// becomes "ab---".
					fn += "---";
				}
				
				file = File.createTempFile(fn, ".tpic", new File(mBitmapCachePath));				
			}
			
			filepath = file.getPath();
			
			
			fos = new FileOutputStream(file);
			
			
			distOs = new DisturbCodeOutputStream(fos);
			distOs.write(bitmapdata);
			
			CachedUrlManager cm = CachedUrlManager.getDefault(mAppContext);
			if(cm != null)
			{
				cm.updateCache(url, file.getAbsolutePath(), cache_limit_time);
				AspLog.i(TAG, "doCacheIt to file="+filepath+" url="+url+" time="+cache_limit_time);						
			}
			else
			{
				AspLog.i(TAG, "doCacheIt to file="+filepath+" url="+url+" but fail");	
			}
			
		} catch (Exception e) {
			
			AspLog.i(TAG,  "doCacheIt fail,url="+url+",reason="+e.getMessage());
			
			if(file != null)
			{
				file.delete();
			}
		}
		finally
		{
			if(fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			if(distOs != null)
			{
				try {
					distOs.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Per-request state. Its object identity is the cancel id and the key for list removal, and
	 * mParser is attached by startLoaderUnlock after construction.
	 */
	class LoadTaskItem
	{
		public Size mDesiredSize;
		public TokenInfo mTokenInfo;
		public String mUrl;
		public BitmapEventListener mEventListener;
		public boolean mCacheIt;
		public long mCacheLimitTime;
		
		public HtmlParser mParser;
		
		
		LoadTaskItem(TokenInfo tokenInfo,String url,BitmapEventListener listener,boolean cache_it,long cache_limit_time)
		{
			mTokenInfo = tokenInfo;		
			try {
				mUrl = MMURLDecoder.decode(url);
			} catch (Exception e) {
				mUrl = url;
			}
			mUrl = url.trim();
			mEventListener = listener;
			mCacheIt = cache_it;
			mCacheLimitTime = cache_limit_time;
			mParser = null;
		}
	}
	
	/**
	 * Moves tryLoad off the calling thread by way of AspireUtils.queueWork.
	 */
	static class TryLoadCachedBitmapRunnable implements Runnable
	{
		LoadTaskItem mLoadItem;
		BitmapLoader mBitmapLoader;
		
		TryLoadCachedBitmapRunnable(BitmapLoader loader,LoadTaskItem loadItem)
		{
			mBitmapLoader = loader;
			mLoadItem = loadItem;
		}
		
		@Override
		public void run() {
			mBitmapLoader.tryLoad(mLoadItem);
		}
		
	}
	
	/**
	 * Uses findUrlNotCheckExist and then checks the file itself. An existing file is parsed on
	 * this thread with a null HttpResponse. A missing file or an empty name deletes the cache
	 * entry. In every case where no parse began, the task joins the waiting queue. A cache hit
	 * joins mLoadingTask without checking MAX_LOAD_TASK_NUM.
	 */
	void tryLoad(LoadTaskItem item)
	{
		boolean begin_load = false;
		
		CachedUrlManager cm = CachedUrlManager.getDefault(mAppContext);
		// cached
		CachedUrlManager.CachedUrlItem cui = cm.findUrlNotCheckExist(item.mUrl);
		AspLog.w(TAG, "tryLoad url="+item.mUrl+",findcache="+(cui==null?"not found":cui.mFileName));
		if(cui != null)
		{// found url information
			if(!TextUtils.isEmpty(cui.mFileName))
			{
				File f = new File(cui.mFileName);
				if(f.exists())
				{
					// The task must be in mLoadingTask before parsing, because onBitmapLoad
					// removes it when the parse ends.
					mLoadingTask.add(item);//要在回调前添加
					item.mEventListener.onBitmapLoadBegin(cui.mUrl);		
					
					String _url = cui.mUrl;	
					begin_load = true;
					AspLog.i(TAG, "startLoader url="+_url+" from cache file="+cui.mFileName);
					// no response: the parser reads the cached file, disturb code included
					try {
						InputStream fis = new java.io.FileInputStream(f);
						try {
							item.mParser.doParse(_url, (HttpResponse) null, fis, null);
						} finally {
							fis.close();
						}
					} catch (IOException e) {
						AspLog.w(TAG, "read cache file fail,url="+_url+",reason="+e);
						// remove returns true only if the task is still listed, so the failure is
						// reported once and not after a cancel has already cleared it.
						if(mLoadingTask.remove(item))
						{
							item.mEventListener.onBitmapLoadFail(_url, "read cache file fail");
							completeLoadTask();
						}
					}
				}
				else
				{// clear it
					cm.delCache(item.mUrl);
				}
			}
			else
			{
				cm.delCache(item.mUrl);
			}
		}
		
		
		// non-cached
		if(!begin_load) {			
			 mWaitingTask.add(item);
			 startNextLoadTaskUnlock();
		}		
	}
	
	/**
	 * The constructor arguments are not kept; makeHttpHead lets the superclass add its headers and
	 * then removes every header on the request.
	 */
	static class RemoveTokenHeader extends IMakeHttpHead
	{// remove all headers
		public RemoveTokenHeader(Context context,TokenInfo tokenInfo) {	
			
		}
		
		@Override
		public void makeHttpHead(HttpRequestBase hr, boolean isgzip) {
			super.makeHttpHead(hr, isgzip);
			
			// getAllHeaders returns an array, so removing headers while looping over it does not
			// affect the loop.
			Header [] headers = hr.getAllHeaders();
			if(headers != null)
			{
				for (Header h : headers) {
					hr.removeHeader(h);
				}
			}
		}
		
		
	}
	
	/**
	 * Connects BitmapBaseParser results to the listener, the task lists, the disk cache and the
	 * recycle set.
	 */
	private class MyBitmapParser extends BitmapBaseParser
	{
		private LoadTaskItem mLoadTaskItem;
		private boolean mFromCachedFile;
		
		public MyBitmapParser(LoadTaskItem loadTaskItem,boolean fromcachedfile) {
			super(BitmapLoader.this.mAppContext);
			mLoadTaskItem = loadTaskItem;
			mFromCachedFile = fromcachedfile;
		}
		
		@Override
		public void doParse(String url, HttpResponse httpresp,InputStream is,String postData)
		{
			if(Thread.currentThread() != mUiThread)// not main thread
			{
				// slightly below background priority
				android.os.Process.setThreadPriority(11);
			}
			
			// Logs native heap usage before each decode to help trace memory pressure.
			long heap_use = Debug.getNativeHeapAllocatedSize();
			AspLog.d(TAG,"HeapAllocatedSize="+heap_use);
			
			super.doParse(url, httpresp, is,postData);
		}
		
		@Override
		public void onBitmapLoad(Bitmap bitmap,Drawable dw,String reason,boolean fromcache) {
			BitmapEventListener listener = mLoadTaskItem.mEventListener;
			boolean needcacheit = false;
			
			AspLog.i(TAG, "onBitmapLoad fromcache="+fromcache
					+" beCancel="+mBeCancel
					+" url="+(mLoadTaskItem!=null?mLoadTaskItem.mUrl:""));
			// A cache-sourced load that produced no bitmap removes the url from CachedUrlManager,
			// so the next start goes to the network.
			if(bitmap == null && mLoadTaskItem != null && fromcache == true)
			{
				CachedUrlManager.getDefault(mAppContext).delCache(mLoadTaskItem.mUrl);
			}
			
			if(!mBeCancel && listener != null)
			{
				
				if(bitmap != null || dw != null)
				{
					listener.onBitmapLoadSuccess(mLoadTaskItem.mUrl, bitmap,dw);
					
					int data_length = mBitmapData != null?mBitmapData.length:0;
					AspLog.i(TAG, "onBitmapLoadSuccess cacheit="+mLoadTaskItem.mCacheIt
							+",pictureSize="+(data_length )+"b url="+mLoadTaskItem.mUrl);
					
					
					// Only network results with mCacheIt set are written to disk; results read
					// from a cache file are already stored.
					if(!fromcache && mLoadTaskItem.mCacheIt)
					{
						needcacheit = true;//需要缓存
					}
				}				
				else
				{
					AspLog.i(TAG, "onBitmapLoadFail reason="+reason+" url="+mLoadTaskItem.mUrl);
					listener.onBitmapLoadFail(mLoadTaskItem.mUrl, reason);
				}				
			}

			//remove task
			
			if(!mFromCachedFile)
			{
			    removeCompletedTask(mLoadTaskItem);
				completeLoadTask();
			}
			boolean needRecycled = bitmapNeedRecycled(bitmap);
			// Caching reads mBitmapData, not the bitmap, so it works before or after recycling;
			// the isRecycled check skips writing when the bitmap was already recycled.
			if(bitmap != null && !bitmap.isRecycled() && needcacheit)
			{
				// save to file
				if(mBitmapData != null)
					doCacheIt(mLoadTaskItem.mUrl,mBitmapData,mLoadTaskItem.mCacheLimitTime);//回收bitmap不会影响数据的缓存
			}
			// A bitmap marked through addNeedRecycledBitmap loses its mark here either way. It is
			// recycled only if the memory map does not hold it, and a RecycledAnimationDrawable
			// result is recycled as well.
			if(needRecycled)
			{
				removeNeedRecycledBitmap(bitmap);
				if(!mCachedBitmaps.containsValue(bitmap))
				{
					AspLog.i(TAG, "recycle bitmap url="+mLoadTaskItem.mUrl);
					bitmap.recycle();
				}
				else
				{
					AspLog.i(TAG, "cann't recycle bitmap url="+mLoadTaskItem.mUrl);
				}
				if(dw instanceof RecycledAnimationDrawable)
				{
					((RecycledAnimationDrawable)dw).recycle();
				}
				
			}
		
		}
	
	}
	
	/**
	 * Ignores null, bitmaps already marked and bitmaps held in the memory map; a marked bitmap is
	 * recycled when its load completes in onBitmapLoad.
	 */
	public void addNeedRecycledBitmap(Bitmap bitmap) {
		if(!mNeedRecycledBitmaps.contains(bitmap)&& bitmap != null && !mCachedBitmaps.containsValue(bitmap))
			mNeedRecycledBitmaps.add(bitmap);
	}
	
	public void removeNeedRecycledBitmap(Bitmap bitmap) {
		mNeedRecycledBitmaps.remove(bitmap);
	}
	
	private boolean bitmapNeedRecycled(Bitmap bitmap) {
		return mNeedRecycledBitmaps.contains(bitmap);
	}

}
