/*
 * Keeps server-supplied advertisement lists in memory, keyed by placement type, and caches the
 * launch placement's packet in a JSON file. startLaunchLoaderOnLoginSuccess sends the URL through
 * the shared UrlLoader with an inner parser. That parser fills mAdvertiseMap, preloads the launch
 * image with Glide, saves the cache after a fresh success and reissues the request on failure. The
 * static getters read the single instance's map, so they return null until getInstance has run.
 * mGenericReqUrl holds the request in flight so that cancelLoader can stop it.
 */
package com.student.ischool.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.StorageSelector;
import com.student.ischool.model.AdvData;
import com.student.ischool.model.Result;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.RequestBody;
import okhttp3.Response;

public class AdvertisementLoaderV3 {
    private static final String TAG = "AdvertisementLoaderV3";
    public static final int ADV_TYPE_LAUNCH = 1;
    private Context mAppContext;
    private Map<Integer, AdvData[]> mAdvertiseMap = new ConcurrentHashMap<Integer, AdvData[]>();
    private static AdvertisementLoaderV3 gInstance;
    private String mGenericCacheFile;
    private final String GENERIC_CACHE_FILENAME = "generic_adv.json";

    /**
     * The first caller's context fixes the application context and cache path for every later
     * caller.
     */
    public static AdvertisementLoaderV3 getInstance(Context context) {
        if (gInstance == null) {
            gInstance = new AdvertisementLoaderV3(context);
        }

        return gInstance;
    }
    private AdvertisementLoaderV3(Context context) {
        mAppContext = context.getApplicationContext();
        mGenericCacheFile = StorageSelector.getInstance().getCacheDirectory() + File.separator + GENERIC_CACHE_FILENAME;
    }

    /**
     * For the launch type this checks that key. For any other type it only checks that the map is
     * non-empty, so type 3 counts as present when only type 1 is stored.
     */
    private boolean advContains(int type) {
        if (mAdvertiseMap.size() == 0) return false;

        boolean ret = false;
        if (type == ADV_TYPE_LAUNCH) {
            ret = mAdvertiseMap.containsKey(ADV_TYPE_LAUNCH);
        } else {
            ret = mAdvertiseMap.size() > 0;
        }

        return ret;
    }

    /**
     * Reads the file written by saveAdvertisement, so it reflects the last fresh successful load,
     * not the in-memory map.
     */
    public AdvDataPacket getSaveAdvDataPacket() {
        AdvDataPacket packet = new AdvDataPacket();
        Util.readJsonFromFile(packet, mGenericCacheFile);
        return packet;
    }

    /**
     * Each load gets a new parser, so its fail count starts at zero.
     */
    private void startLoaderOnLoginSuccess(String url, TokenInfo tokenInfo, int type) {
        if (!IschoolUtil.isUrlString(url)) return;

        AdvertisementJsonParser parser = new AdvertisementJsonParser(tokenInfo, type);
        loadAdvertisement(url, tokenInfo, parser);
    }

    public void startLaunchLoaderOnLoginSuccess(String url, TokenInfo tokenInfo) {
        startLoaderOnLoginSuccess(url, tokenInfo, ADV_TYPE_LAUNCH);
    }

    /**
     * Cancelling the same URL first makes a retry or repeated call replace the pending request
     * instead of adding one. The token header builder is passed only when a token is given.
     */
    private void loadAdvertisement(String url, TokenInfo tokenInfo, AdvertisementJsonParser parser) {
        UrlLoader loader = UrlLoader.getInstance(mAppContext);
        AspLog.i(TAG, "startAdvLoader url=" + url + ",tokenInfo=" + tokenInfo);
        loader.cancel(url);
        mGenericReqUrl = url;
        if (tokenInfo != null) {
            loader.loadUrl(url, (String)null, new MakeHttpHead(mAppContext, tokenInfo), parser);
        } else {
            loader.loadUrl(url, (String)null, null, parser);
        }
    }

    public void cancelLoader() {
        UrlLoader loader = UrlLoader.getInstance(mAppContext);
        if (mGenericReqUrl != null) {
            loader.cancel(mGenericReqUrl);
            mGenericReqUrl = null;
        }

    }

    /**
     * A null group or packet array deletes the cache. Otherwise only the first packet whose place
     * is the launch type is saved; if there is none, the old file stays.
     */
    private void saveAdvertisement(AdvGroup advs) {
        if (advs == null || advs.advs == null) {
            Util.deletefile(mGenericCacheFile);
            return;
        }

        for (AdvDataPacket packet : advs.advs) {
            if (packet.place == ADV_TYPE_LAUNCH) {
                Util.saveObject(packet, mGenericCacheFile);
                break;
            }
        }
    }

    private String mGenericReqUrl;
    /**
     * Parses responses for one placement type and drives retries. On failure it passes itself back
     * to loadAdvertisement, so mFailCount keeps counting across attempts.
     */
    final class AdvertisementJsonParser extends JsonBaseParser {
        /**
         * With non-200 responses, failures 1 to 4 retry and the fifth stops, so at most five
         * attempts are made.
         */
        private final int MAX_FAIL_COUNT = 5;
        private TokenInfo mTokenInfo;
        private int mFailCount;
        private int mType = ADV_TYPE_LAUNCH;
        private boolean mCanReplace;
        private String mUrl;

        public AdvertisementJsonParser(TokenInfo tokenInfo, int type) {
            super(mAppContext);
            mTokenInfo = tokenInfo;
            mFailCount = 0;
            mType = type;
        }

        /**
         * 解析网络请求返回的内容
         */
        @Override
        public void doParse(String url, Response response, InputStream inputStream, RequestBody httpEntity) {
            // Kept so that a retry reissues the same URL.
            mUrl = url;
            super.doParse(url, response, inputStream, httpEntity);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader jsonReader, Response response,
                String cacheFile, boolean fromCache) throws UniformErrorException {
            AdvGroup advs = null;
            boolean avail = false;
            if (jsonReader != null) {
                // Only a replaceable load yields to a type that is already loaded; its response is ignored
                // and counts as a failure.
                if (mCanReplace && advContains(mType)) return false;

              try {
                advs = new AdvGroup();
                jsonReader.readObject(advs);

                if (advs.advs != null && advs.advs.length > 0) {
                    // Removing the type first means a response with no usable packet for it leaves
                    // the type absent rather than stale.
                    clearAdvData(mType);
                    for (AdvDataPacket advDataPacket : advs.advs) {
                        if (advDataPacket.items == null || advDataPacket.items.length <= 0) {
                            AspLog.d(TAG, "parseJsonData--AdvGroup.items==null");
                            continue;
                        }

                        // Only the requested place is stored. When loading the launch type,
                        // though, every non-empty packet, whatever its place, is considered for
                        // image preloading.
                        if (advDataPacket.place == mType) {
                            mAdvertiseMap.put(advDataPacket.place, advDataPacket.items);
                        }

                        if (mType == ADV_TYPE_LAUNCH) {
                            AdvData info = advDataPacket.getAvailableAdv(mAppContext);
                            if (info != null) {
                                // preload the launch image into Glide's cache
                                Glide.with(getContext()).asBitmap().load(info.picUrl).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                                    }
                                });
                            }
                        }
                    }
                } else {
                    AspLog.d(TAG, "parseJsonData--AdvDataPacket.ads==null");
                }

                // Success depends only on status 0, even if no packet had items; an IOException
                // leaves avail false.
                avail = advs.status == 0;
              } catch (IOException e) {
                  AspLog.e(TAG, "parseJsonData exception, reason=" + e);
                  e.getMessage();
              }
            }

            AspLog.e(TAG, "parseJsonData completed, becancel=" + mBeCancel + ",avail=" + avail + ",type=" + mType);
            // A cancelled parser neither saves, clears the tracked URL nor retries.
            if (!mBeCancel) {
                if (avail) {
                    AspLog.d(TAG, "onAdvertisementLoadSuccess categories=" + mAdvertiseMap.size());
                    // Cache hits are not written back, so the file changes only after a fresh
                    // network success.
                    if (!fromCache && advs != null) {
                        saveAdvertisement(advs);
                    }
                    mGenericReqUrl = null;
                } else {
                    mFailCount++;
                    // A 200 response that fails, for example with a non-zero status, is not
                    // retried; it clears the tracked URL instead.
                    if (mRespCode != 200 && mFailCount < MAX_FAIL_COUNT) {
                        if (mAppContext instanceof BaseFrameActivity) {
                            loadAdvertisement(mUrl, null, this);
                        } else {
                            loadAdvertisement(mUrl, mTokenInfo, this);
                        }
                    } else {
                        mGenericReqUrl = null;

                    }
                }
            }

            return avail;
        }

        @Override
        protected Response netintercept(Response response) {
            return null;
        }

        @Override
        protected Response appintercept(Response response) {
            return null;
        }
    }

    private void clearAdvData(int type) {
        mAdvertiseMap.remove(type);
    }

    /**
     * Looks up a numeric category id string. Empty or non-digit input gives null. Digits too large
     * for an int, e.g. "99999999999", make parseInt throw, which is caught and also gives null.
     * The array returned is the one held in the map.
     */
    public static AdvData[] getAdvDatas(String categoryid) {
    	AdvData[] info = null;
    	if(gInstance == null) return info;

        if (TextUtils.isEmpty(categoryid)) return info;

        try {
            if (!TextUtils.isDigitsOnly(categoryid)) {
                AspLog.i(TAG, "getAdvDatas()=null categoryid=" + categoryid);
                return null;
            }

            int type = Integer.parseInt(categoryid);
            info = gInstance.mAdvertiseMap.get(type);
        } catch (Exception e) {
            AspLog.i(TAG, "getAdvDatas()=null, reason=" + e);
            info = null;
        }

    	return info;
    }
    
    /**
     * Builds new objects on each call: one AdvData with type 1 and with picUrl, url and contentId
     * set to empty strings.
     */
    public static AdvData[] getBlankAdvDatas() {
    	AdvData[] info = new AdvData[1];
    	
    	for (int i = 0; i < info.length; i++) {
    		AdvData advertisement = new AdvData();
    		info[i] = advertisement;

    		if (i == 0) {   			
    			advertisement.picUrl = "";
    		} else if (i == 1){
    			advertisement.picUrl = "";
    		} else if (i == 2){    			
    			advertisement.picUrl = "";
    		} else if (i == 3){    			
    			advertisement.picUrl = "";
    		} else if (i == 4){
    			advertisement.picUrl = "";
    		} else if (i == 5){    			
    			advertisement.picUrl = "";
    		} else if (i == 6){    			
    			advertisement.picUrl = "";
    		}else if (i == 7){    			
    			advertisement.picUrl = "";
    		}
    		advertisement.url = "";
    		advertisement.contentId = "";
			advertisement.type = 1;
		}
    	
    	return info;
    }

    /**
     * Returns the launch entry's array when it has at least one item, else null. The loop stops at
     * the launch key and never picks another, so a map holding only type 2 gives null.
     */
    public static AdvData[] getDefaultAdvDatas() {
        if (gInstance == null || gInstance.mAdvertiseMap.size() == 0) return null;

        Set<Map.Entry<Integer, AdvData[]>> values = gInstance.mAdvertiseMap.entrySet();
        if (values == null) {
            return null;
        }

        AdvData[] advDatas = null;
        int favadlen = 0;
        for (Map.Entry<Integer, AdvData[]> advItem : values) {
            AdvData[] bb = advItem.getValue();
            if (advItem.getKey() == ADV_TYPE_LAUNCH) {
                if (bb != null && bb.length > favadlen) {
                    advDatas = bb;
                    favadlen = bb.length;
                }
                break;
            }
        }

        return advDatas;
    }

    /**
     * place stays the launch type unless the reader sets it.
     */
    public static class AdvDataPacket {
        int place = ADV_TYPE_LAUNCH;
        AdvData[] items;

        /**
         * Counts items whose isavailable() is true; 0 for a null list.
         */
        public int getgetAvailableLength() {
            int len = 0;
            if(items != null) {
                for(AdvData adv:items){
                    if(adv.isavailable()){
                        len += 1;
                    }
                }
            }
            return len;
        }

        /**
         * Picks one available ad by rotating on the launch count;
         * falls back to the last available one.
         */
        public AdvData getAvailableAdv(Context context) {
            AdvData advData = null;
            if(items != null && getgetAvailableLength() > 0) {
                // Example: items A, B, C, D with B unavailable give 3 available. A launch count of
                // 7 gives index 1, so the loop passes A, skips B and returns C.
                long index = Util.getLaunchCount(context) % getgetAvailableLength();

                int selIndex = 0;
                for (AdvData adv : items) {
                    if (adv.isavailable()) {
                        if (selIndex == index) {
                            advData = adv;
                            break;
                        }
                        selIndex += 1;
                        advData = adv;
                    }
                }
            }
            return advData;
        }
    }

    /**
     * The status inherited from Result decides success; advs holds one packet per placement.
     */
    public static class AdvGroup extends Result {
        AdvDataPacket[] advs;
    }

}
