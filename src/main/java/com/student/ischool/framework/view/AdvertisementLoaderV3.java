/*
 * Fetches advertisement lists over HTTP or from a local JSON cache file, keeps them in memory
 * keyed by place id, and hands them out through static getters. The single instance from
 * getInstance owns the map. Each start method builds an AdvertisementJsonParser and passes it to
 * the shared UrlLoader. That parser then reads the packet, replaces the entries for its type,
 * broadcasts a loaded notice and, for generic ads fetched from the network, rewrites the cache
 * file. A failed parse retries the same URL up to a limit. The static getters return null until
 * getInstance has run and data for the place exists.
 */
package com.student.ischool.framework.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.student.ischool.data.Result;
import com.student.ischool.data.TokenInfo;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.JsonObjectWriter;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.loader.IMakeHttpHead;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.StorageSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class AdvertisementLoaderV3 {
	
	private static final String TAG = "AdvertisementLoaderV3";
	public static final int ADV_TYPE_GENERIC = 1;
	public static final int ADV_TYPE_EXIT = 2;
	public static final int ADV_TYPE_BOOK = 3;
	public static final int ADV_TYPE_MUSIC = 4;
	public static final int ADV_TYPE_CARTOON = 5;
	public static final int ADV_TYPE_COMIC = 6;
	public static final int ADV_TYPE_HP_COLUMN = 7;
	public static final int ADV_TYPE_HP_TEXT_ROTATE = 8;
	public static final int ADV_TYPE_FREE_FLOW = 9;
	public static final int ADV_TYPE_HEYULE = 10;
	public static final int ADV_TYPE_VIDEO = 11;

	/**
	 * URL of the generic request, kept so cancelLoader can stop it; cleared when a parse succeeds
	 * or retries stop.
	 */
	private String mGenericReqUrl;
	private final String GENERIC_CACHE_FILENAME = "generic_adv.json";
	
	/**
	 * Place id to its ad array; each put replaces the whole array for that place.
	 */
	private Map<Integer,AdvData[]> mAdvertiseMap = new ConcurrentHashMap<Integer, AdvData[]>();
	private String mGenericCacheFile;

	private Context mAppContext;

static private AdvertisementLoaderV3 gInstance;

	
	private AdvertisementLoaderV3(Context context)
	{
		mAppContext = context.getApplicationContext();
		// The cache path is fixed here; saveAdvertisement writes this file and startGenericLoader
		// reads it.
		mGenericCacheFile = StorageSelector.getInstance().getCacheDirectory()+File.separator+GENERIC_CACHE_FILENAME;
	}

	/**
	 * The first caller's context creates the instance and later contexts are ignored; only its
	 * application context is kept.
	 */
	public static AdvertisementLoaderV3 getInstance(Context context)
	{	
		if(gInstance==null )
		{
			gInstance = new AdvertisementLoaderV3(context);
		}
		return gInstance;
	}

	/**
	 * 判断是否包含特定类型的广告数据
	 * @param type
	 * @return
	 */
	private boolean advContains(int type){
		// Listed types check their own key, while any other type counts as present whenever the
		// map holds anything, e.g. type 9 with only key 1 stored gives true.
		boolean contains = false;
		if(0 == mAdvertiseMap.size()){
			return false;
		}
		if(type == ADV_TYPE_GENERIC){
			contains = mAdvertiseMap.containsKey(ADV_TYPE_GENERIC);
		}else if(type == ADV_TYPE_BOOK){
			contains = mAdvertiseMap.containsKey(ADV_TYPE_BOOK);
		}else if(type == ADV_TYPE_MUSIC){
			contains = mAdvertiseMap.containsKey(ADV_TYPE_MUSIC);
		}else if(type == ADV_TYPE_CARTOON){
			contains = mAdvertiseMap.containsKey(ADV_TYPE_CARTOON);
		}else if(type == ADV_TYPE_COMIC){
			contains = mAdvertiseMap.containsKey(ADV_TYPE_COMIC);
		}else if(type == ADV_TYPE_HP_COLUMN){
			contains = mAdvertiseMap.containsKey(ADV_TYPE_HP_COLUMN);
		}else if(type == ADV_TYPE_HP_TEXT_ROTATE){
			contains = mAdvertiseMap.containsKey(ADV_TYPE_HP_TEXT_ROTATE);
		}else{
			if(mAdvertiseMap.size()>0){
				contains = true;
			}
		}
		return contains;
	}
	
	/**
	 * Seeds generic ads from the cache file when none are in memory. mCanReplace makes the parser
	 * discard the cached copy if generic data is already present when the file is parsed.
	 */
	public void startGenericLoader()
	{
		if(!advContains(ADV_TYPE_GENERIC)){
			//no effect if startLoader has been called on onLoginSuccess
			File cachefile = new File(mGenericCacheFile);
			if(cachefile.exists()){
				String uri = "file://"+mGenericCacheFile;
				AdvertisementJsonParser parser = new AdvertisementJsonParser(null, ADV_TYPE_GENERIC);
				parser.mCanReplace = true;
				loadAdvertisement(uri,null,parser);
			}
		}
	}
	
	/**
	 * The address is used only if it is a URL, and it is remembered so cancelLoader can stop this
	 * request.
	 */
	public void startGenericLoaderOnLoginSuccess(String ppsurl,TokenInfo tokenInfo)
	{
		if(AspireUtils.isUrlString(ppsurl)){
			AdvertisementJsonParser parser = new AdvertisementJsonParser(tokenInfo, ADV_TYPE_GENERIC);
			mGenericReqUrl = ppsurl;
			loadAdvertisement(ppsurl,tokenInfo,parser);
		}
	}
	
	/**
	 * Same as the generic request but for any type; the URL is not recorded, so cancelLoader
	 * cannot stop it.
	 */
	private void startLoaderOnLoginSuccess(String ppsurl,TokenInfo tokenInfo,int advType)
	{
		if(AspireUtils.isUrlString(ppsurl)){
			AdvertisementJsonParser parser = new AdvertisementJsonParser(tokenInfo, advType);
			loadAdvertisement(ppsurl,tokenInfo,parser);
		}
	}
	
	/**
	 * 启动音乐类广告请求
	 * @param ppsurl
	 * @param tokenInfo
	 */
	public void startMusicLoaderOnLoginSuccess(String ppsurl,TokenInfo tokenInfo)
	{
		startLoaderOnLoginSuccess(ppsurl, tokenInfo, ADV_TYPE_MUSIC);
	}
	private void loadAdvertisement(String ppsurl,TokenInfo tokenInfo,AdvertisementJsonParser parser){
		
		UrlLoader loader = UrlLoader.getDefault(mAppContext);
		AspLog.i(TAG, "startAdvLoader url="+ppsurl+",tokenInfo="+tokenInfo);
		// Cancelling the same URL first means a repeat request, including a parser retry, replaces
		// a pending one instead of running beside it.
		loader.cancel(ppsurl, (String)null);
		// With a token the request gets MakeHttpHead headers; the cache-file path passes none.
		if(tokenInfo != null){
			loader.loadUrl(ppsurl, (String)null, new MakeHttpHead(mAppContext,tokenInfo), parser);
		}else{
			loader.loadUrl(ppsurl, (String)null, (IMakeHttpHead)null, parser);
		}
	}
	
	/**
	 * 取消还在运行的广告loader.
	 */
	public void cancelLoader(){
		UrlLoader loader = UrlLoader.getDefault(mAppContext);
		// Only the generic request is tracked, so a music load keeps running.
		if(mGenericReqUrl != null){
			loader.cancel(mGenericReqUrl, (String)null);
			mGenericReqUrl = null;
		}
	}
	
	/**
	 * Per-request parser; the same instance is handed back to the loader on retry, so mFailCount
	 * keeps growing across attempts.
	 */
	final class AdvertisementJsonParser extends JsonBaseParser
	{

		private final int MAX_FAIL_COUNT = 5;
		private int mFailCount;
		private TokenInfo mTokenInfo;
		private boolean mCanReplace;//是否可以替换缓存或远程数据
		private int mType;

		public AdvertisementJsonParser(TokenInfo tokenInfo,int advType) {
			super(mAppContext);
			mTokenInfo = tokenInfo;
			mFailCount = 0;
			mType = advType;
		}
		
		/**
		 * Saved on every doParse so a retry reissues the exact URL of this response.
		 */
		private String mUrl;

		@Override
		public void doParse(String url, HttpResponse httpresp,
				InputStream is, String aliasName) {
						// save url in parser
						mUrl = url;
						super.doParse(url, httpresp, is, aliasName);
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jsonReader, String aliasname,
				boolean fromcache) throws UniformErrorException {
			boolean avail = false;
			AdvDataPacket adp = null;
			if (jsonReader != null) {
				// A cache-seeded parser yields to data already in memory by returning false before
				// reading, so no broadcast or retry follows.
				if(mCanReplace){
					if(advContains(mType)) return false;
				}
				 
				try {
					adp = new AdvDataPacket();
					jsonReader.readObject(adp);
					// An empty or missing item list leaves existing entries untouched; only a
					// non-empty packet clears and replaces them.
					if(adp.items != null && adp.items.length>0){
						clearAdvData(mType);
						if (adp.items != null){
							// Generic packets are stored under the place they declare, while a
							// typed request keeps only a matching place, e.g. a music request (4)
							// receiving place 7 clears key 4 and stores nothing.
							if(mType == ADV_TYPE_GENERIC){
								mAdvertiseMap.put(adp.place, adp.items);
							}else{
								if(adp.place == mType){
									mAdvertiseMap.put(adp.place, adp.items);
								}
							}
							
						} else{
							AspLog.d(TAG,"parseJsonData--AdvGroup.items==null");
						}
					}else{
						AspLog.d(TAG,"parseJsonData--AdvDataPacket.ads==null");
					}
					// The size test covers the whole map, not just the place stored by this
					// packet.
					if(adp.items != null && adp.items.length >0 && mAdvertiseMap.size()>0) {
						avail = true;
					}else{
						avail = false;
					}
				} catch (IOException e) {
					AspLog.e(TAG,"parseJsonData exception, reason="+e);
				}
			}
			AspLog.e(TAG,"parseJsonData completed, becancel="+mBeCancel+",avail="+avail + ",type="+mType);
			// A cancelled parser neither broadcasts, saves nor retries.
			if(!this.mBeCancel){
				if(avail){
					AspLog.d(TAG,"onAdvertisementLoadSuccess categories="+mAdvertiseMap.size());
					notifyAdvLoaded(fromcache, mType);
					// Only network results are saved, and saveAdvertisement writes only the
					// generic type.
					if(!fromcache && adp!=null)
					{
						//截取到分类等数据并且是通过下载得到而非缓存得到, 重新存一份json数据到本地
						saveAdvertisement(adp,mType);
					}
					// Success clears the tracked generic URL whatever this parser's type.
					mGenericReqUrl = null;
				}else{
					//json not available, retry on failed HTTP responses
					mFailCount++;
					// A 200 response with no usable data stops at once, as does the fifth failure;
					// e.g. four non-200 failures each retry and the fifth stops, so at most five
					// parses run.
					if(mRespCode == HttpStatus.SC_OK|| (mFailCount >= MAX_FAIL_COUNT)){
						//HTTP request no data again and again, stop request
						mGenericReqUrl = null;
						return avail;
					}
					// For a BaseFrameActivity context the retry goes without the token; otherwise
					// the original token headers are reused.
					if(mAppContext instanceof BaseFrameActivity){
						loadAdvertisement(mUrl, null, this);
					}else{
						loadAdvertisement(mUrl, mTokenInfo, this);
					}
				}
			}
			return avail;
		}

		@Override
		protected String getCacheFilePath() {
			return null;
		}
	}
	

	/**
	 * Replaces the file startGenericLoader reads; on a write failure the partial file is deleted,
	 * so the next start finds no cache instead of a truncated one.
	 */
	private void saveAdvertisement(AdvDataPacket adp,int type){
		if(type == ADV_TYPE_GENERIC){
			String fileName = mGenericCacheFile;
			File file = new File(fileName);
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			if(file.exists()){
				file.delete();
			}
			FileOutputStream fos = null;
			try {
				AspLog.i(TAG, "saveAdvertisement url="+fileName);
				file.createNewFile();
				fos = new FileOutputStream(file);
				JsonObjectWriter jow = new JsonObjectWriter(fos);
				jow.writeObject(adp);
				fos.flush();
				jow.close();
			} catch (Exception e) {
				AspLog.i(TAG, "saveAdvertisement url="+fileName+" fail,reason="+e);
				file.delete();
			}finally{
				try {
					if(null != fos) fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 即将重新加载广告数据, 清空旧的广告数据
	 * @param advtype
	 */
	private void clearAdvData(int advtype){
		// A generic reload also removes the exit-type entry; other types remove only their own
		// key.
		if(advtype == ADV_TYPE_GENERIC){
			mAdvertiseMap.remove(ADV_TYPE_GENERIC);
			mAdvertiseMap.remove(ADV_TYPE_EXIT);
		}else{
			mAdvertiseMap.remove(advtype);
		}
	}

	
	/**
	 * 获得指定位置的广告, 位置由外部调用代码与发送广告的服务器,双方约定.
	 * @param categoryid
	 * @return
	 */
	public static AdvData[] getAdvDatas(String categoryid){
		// The id must be all digits; null is returned for no instance, empty or non-digit input, a
		// value beyond int (e.g. "99999999999" passes the digit check but parseInt throws), or a
		// place with no data.
		int placeid ;
		AdvData adDatas[] = null;
		
		if(gInstance == null || TextUtils.isEmpty(categoryid))
			return adDatas;
		try{
			if(!TextUtils.isDigitsOnly(categoryid)){
				AspLog.i(TAG, "getAdvDatas()=null categoryid="+categoryid); 
				return adDatas;
			}
			placeid = Integer.parseInt(categoryid);
		}catch(Exception e){
			AspLog.i(TAG, "getAdvDatas()=null, reason="+e); 
			return adDatas;
		}
		AdvertisementLoaderV3 dataLoader;
		
		{
			dataLoader = gInstance;
		}
		
		adDatas = dataLoader.mAdvertiseMap.get(placeid);
		return adDatas;
	}
	
	/**
	 * 获得一个空白广告.
	 * @return
	 */
	public static AdvData[] getBlankAdvDatas(){
		// Builds one placeholder entry with empty picture, link and content id and type 1.
		AdvData[] advdata = new AdvData[1];
		for(int index = 0;index<advdata.length;index++){
			AdvData d = new AdvData();
			advdata[index] = d;
			if(index ==0){
				d.picurl = "";
			}else if(index ==1){
				d.picurl = "";
			}else if(index == 2){
				d.picurl = "";
			}else if(index == 3){
				d.picurl = "";
			}else if(index == 4){
				d.picurl = "";
			}else if(index == 5){
				d.picurl = "";
			}else if(index == 6){
				d.picurl = "";
			}else if(index == 7){
				d.picurl = "";
			}
			d.url = "";
			d.contentId = "";
			d.type =  1;
		}
		
		return advdata;
	}
	
	/**
	 * 获得一个默认的广告, 如果有多个广告数据, 选择图片最多的哪一个广告数据
	 * @return
	 */
	public static AdvData[] getDefaultAdvDatas()
	{
		Set<Map.Entry<Integer, AdvData[]>> advset;
		AdvData[] tempadv = null;
		AdvData[] defaultadv = null;
		int maxSize = 0;
		
		if(gInstance == null || gInstance.mAdvertiseMap.size() == 0)
		   return defaultadv;
		
		advset = gInstance.mAdvertiseMap.entrySet();
		if(null != advset)
		{
			// Keys are unique, so at most one entry has the generic key; because maxSize starts at
			// 0, the result is that array only when it is non-empty, otherwise null.
			for(Map.Entry<Integer, AdvData[]> e : advset)
			{
				tempadv = e.getValue();
				if(e.getKey() == ADV_TYPE_GENERIC )
				{
					if(null != tempadv && tempadv.length > maxSize)
					{
						defaultadv = tempadv;
						maxSize = tempadv.length;
					}
				}
			}
		}
		return defaultadv;
	}
	
	/**
	 * Receivers get the cache flag and the requested type as a string place id, not the place the
	 * packet declared.
	 */
	private void notifyAdvLoaded(boolean fromcache,int placeid){
		Intent intent = new Intent();
		intent.setAction("com.zentezo.mm.advcategoriesloaded");
		MMIntent.setFromCache(intent, fromcache);
		MMIntent.setAdvPlaceID(intent,Integer.toString(placeid));
		mAppContext.sendBroadcast(intent);
	}
	
	public static class AdvGroup{
		int place = 1;
		AdvData[] items;
	}
	
	
	static class AdvDataPacket extends Result {
		/**
		 * Response and cache-file shape: the Result fields plus a place and its items; place stays
		 * 1, the generic key, unless the reader assigns a value.
		 */
		int place = 1;
		AdvData[] items;
	}
}
