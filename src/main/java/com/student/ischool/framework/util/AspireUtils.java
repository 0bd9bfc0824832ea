/*
 * Collects static helpers used across the app: byte, hex and big-endian conversions, stream and
 * file copying, URL-prefix tests, DOM path lookup, reflective calls into hidden platform classes
 * for system properties, file permissions, routes and WebView proxy settings, a lazily built
 * worker pool, bitmap sampling, rotation and size-bounded compression, date and label formatting,
 * and sharing to WeChat and Weibo. Most methods stand alone and take everything they need as
 * arguments. The shared state is a handful of lazily filled statics: the worker pool, the current
 * WeChat API handle, the cached UUID, the visitor id, the screen size and the reflected zoom
 * constant. Reflective wrappers go through ReflectHelper and treat a null result as failure or
 * fall back to a default. The image paths chain a bounds decode, a sample-size choice, a full
 * decode, rotation and compression.
 */
package com.student.ischool.framework.util;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.student.ischool.R;
import com.student.ischool.utils.LocalImageManager;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.JsonObjectWriter;
import com.student.ischool.framework.json.JsonReader;
import com.student.ischool.framework.loader.BitmapLoader;
import com.student.ischool.framework.view.RecycledAnimationDrawable;
import com.student.ischool.statistics.BaiduStatisticsWrapper;
import com.student.ischool.framework.model.ShareInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AspireUtils 
{
    /**
     * Lowest value of getWXAppSupportAPI that invalideWX accepts; an installed WeChat reporting
     * less gets a toast and a null API, which stops every WeChat share method here.
     */
    private static final int WX_TIMELINE_SUPPORTED_VERSION = 0x21020001;
    public static final String ISCHOOL_APP_KEY_FROM_SINA = "";
    /**
     * App id passed both to WXAPIFactory.createWXAPI and to registerApp in invalideWX, so the two
     * calls always use the same id.
     */
    public static final String ISCHOOL_APP_ID_FROM_WX = "";
	private static final int THUMB_SIZE = 150;
	private static final String TAG = "AspireUtils";
	/**
	 * ASSET_BASE and RAW_BASE both begin with FILE_BASE, which is why isFileUrl has to rule them
	 * out explicitly instead of testing FILE_BASE alone.
	 */
	public static final String RAW_BASE = "file:///android_raw/";
	public static final String ASSET_BASE = "file:///android_asset/";
	public static final String FILE_BASE = "file://";
    /**
     * Unix permission bits in octal for the mode argument of setPermissions; combine them with OR,
     * e.g. S_IRWXU | S_IRGRP | S_IROTH gives 0744 (owner read, write and execute; group and others
     * read).
     */
    public static final int S_IRWXU = 00700;
    public static final int S_IRUSR = 00400;
    public static final int S_IWUSR = 00200;
    public static final int S_IXUSR = 00100;

    public static final int S_IRWXG = 00070;
    public static final int S_IRGRP = 00040;
    public static final int S_IWGRP = 00020;
    public static final int S_IXGRP = 00010;

    public static final int S_IRWXO = 00007;
    public static final int S_IROTH = 00004;
    public static final int S_IWOTH = 00002;
    public static final int S_IXOTH = 00001;
    /**
     * SharedPreferences file and key under which getUUID persists the generated install id, so the
     * same id survives process restarts.
     */
    public static final String SHARED_PREF_GLOBAL = "com.zentezo.mm.global";
    public static final String GLOBAL_KEY_UUID = "uuid";
    /**
     * Serves as the maximum pool size of the queueWork executor; that executor's work queue is an
     * unbounded LinkedBlockingQueue, so this value does not cap how many tasks can wait.
     */
    private static final int THREADPOOL_QUEUE_SIZE = 30;
    /**
     * Handle created by the latest invalideWX call; each call unregisters the previous handle
     * before replacing it, so only one registration is live at a time.
     */
    private static IWXAPI mWXApi;

    public static int lookupHost(String hostname) 
    {
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            return -1;
        }
        byte[] addrBytes;
        int addr;
        addrBytes = inetAddress.getAddress();
        addr = ((addrBytes[3] & 0xff) << 24)
                | ((addrBytes[2] & 0xff) << 16)
                | ((addrBytes[1] & 0xff) << 8)
                |  (addrBytes[0] & 0xff);
        return addr;
    }

    /**
     * Calls the hidden android.net.NetworkUtils.addHostRoute through ReflectHelper with hostaddr
     * passed through unchanged. A returned 0 means the route was added; any other code, or a null
     * result from ReflectHelper, yields false.
     */
    public static boolean addHostRoute(String interfaceName, int hostaddr)
    {
		Integer ret = (Integer)ReflectHelper.callStaticMethod("android.net.NetworkUtils", "addHostRoute",
									new Class<?>[]{String.class, int.class},
									new Object[]{interfaceName,hostaddr});
		if(ret != null)
		{
			return ret.intValue() == 0;
		}
		else
		{
			return false;
		}
    }
    
    /**
     * Reads android.os.SystemProperties.get(key) reflectively. def is used only when ReflectHelper
     * returns null; a non-null result, including an empty one for an unset key, is returned as is.
     */
    public static String getSystemProperty(String key, String def)
    {
    	String val = (String)ReflectHelper.callStaticMethod("android.os.SystemProperties", "get",
    						new Class<?>[]{String.class},
    						new Object[]{key});
    	if(val == null)
    	{
    		val = def;
    	}
    	return val;
    }
    
    /**
     * Writes the property through the hidden SystemProperties.set; the result is discarded, so
     * callers get no indication whether the write took effect.
     */
    public static void setSystemProperty(String key, String val)
    {
    	ReflectHelper.callStaticMethod("android.os.SystemProperties", "set",
				new Class<?>[]{String.class,String.class},
				new Object[]{key, val});
    }

	/**
	 * Encodes each byte as two lower-case hex digits. Masking with 0xFF turns negative bytes into
	 * 0..255 and single digits get a leading 0, e.g. {0x0A, (byte)0xFF} gives "0aff".
	 */
	public static String byte2hex(byte[] b) // 二进制转字符串
    {
	    StringBuilder sb = new StringBuilder();
	    String stmp = "";
	    for (int k = 0; k < b.length; k++) {
	        stmp = Integer.toHexString(b[k] & 0xFF);
	        if (stmp.length() == 1) {
	            sb.append("0");
	        }
	        sb.append(stmp);
	    }
	    return sb.toString();
	}

	/**
	 * Decodes hex in pairs of characters. An odd trailing character is ignored and a pair that is
	 * not valid hex becomes 0 instead of failing, e.g. "0aZZ1" gives {0x0A, 0x00}. The private
	 * byte[] overload further down throws on the same input instead.
	 */
	public static byte[] hex2byte(String hex)
	{
	    int len = hex.length() / 2;
	    byte[] b = new byte[len];
	    String s = null;
	    for (int k = 0; k < len; k++) {
	        s = hex.substring(k << 1, (k << 1) + 2);
	        try {
	            b[k] = (byte) (Integer.parseInt(s, 16) & 0xFF);
	        } catch (NumberFormatException e) {
	            b[k] = (byte) 0;
	        }
	    }
	    return b;
	}
	
	/**
	 * Reflective call to the hidden android.os.FileUtils.isFilenameSafe; a null result from
	 * ReflectHelper makes this method return false.
	 */
	public static boolean isFilenameSafe(File file)
	{
		Boolean val = (Boolean)ReflectHelper.callStaticMethod("android.os.FileUtils","isFilenameSafe",
										new Class<?>[]{File.class},
										new Object[]{file});
		return (val != null) ? val.booleanValue() : false;
	}
	
	/**
	 * Copies the stream through the hidden FileUtils.copyToFile; false when that call yields false
	 * or ReflectHelper returns null. The stream is left open for the caller to close.
	 */
	public static boolean copyToFile(InputStream inputStream, File destFile) {
		Boolean val = (Boolean)ReflectHelper.callStaticMethod("android.os.FileUtils","copyToFile",
												 new Class<?>[]{InputStream.class,File.class},
        										 new Object[]{inputStream, destFile});
		return (val != null) ? val.booleanValue() : false;
    }
	
	/**
	 * Applies mode (built from the S_I* constants), uid and gid through the hidden
	 * FileUtils.setPermissions and logs the mode in octal with the outcome, e.g. mode 0644 is
	 * logged as "644". Returns that call's code, where 0 means success, or -1 when ReflectHelper
	 * returns null.
	 */
	public static int setPermissions(String file, int mode, int uid, int gid) 
	{
		Integer val = (Integer)ReflectHelper.callStaticMethod("android.os.FileUtils", "setPermissions",
							new Class<?>[]{String.class,int.class,int.class,int.class},
							new Object[]{file,mode,uid,gid});
		AspLog.w(TAG, "setPermissions file="+file +",mode="+Integer.toOctalString(mode) + "" +
						(val != null && val.intValue() == 0 ? "success":"fail") +",code="+val);
		return (val != null) ? val.intValue() : -1;
	}
	
	/**
	 * Reads and discards the stream in 2 KB chunks until read returns 0 or less; read errors are
	 * swallowed. The stream is not closed here.
	 */
	public static void drainInputStream(InputStream is) 
	{
		if (is != null) {
			byte buff[] = new byte[2048];
			int read = 0;
			try {
				while ((read = is.read(buff, 0, buff.length)) > 0) {
		        }
			} catch (Exception e) {
			}
		}
    }
	
	//获得文件内容
	public static String getFileContent(String filename)
	{
		// Reads the whole file and decodes it as UTF-8; returns null when the file cannot be
		// opened or read, because the failure is either caught here or surfaces as null bytes from
		// getInputStreamBytes, which the text overload maps to null.
		InputStream fis = null;
		String text = null;
		try {
			fis = new FileInputStream(filename);
			text = getInputStreamText(fis,"UTF-8");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return text;
	}
    
    /**
     * Buffers the whole stream in memory and then decodes it; the stream is consumed but not
     * closed.
     */
    public static String getInputStreamText(InputStream in,String encode)
    {
    	byte[] in2b = getInputStreamBytes(in);
    	return getInputStreamText(in2b,encode);
    }
    
  //将byte数组转换为字符串
    public static String getInputStreamText(byte[] data,String encode)
    {
    	// Null data gives null. An unknown encoding name falls back to the platform default
    	// charset rather than failing.
    	String text = null;
		try {
			text = data == null ? null :new String(data,encode);
		} catch (UnsupportedEncodingException e) {
			text = new String(data);
		}
		return text;
    }
    
    /**
     * Copies the stream into memory 2 KB at a time and returns the bytes. Any IOException discards
     * what was read and returns null. The caller still owns in and must close it.
     */
    public static byte[] getInputStreamBytes(InputStream in)
    {
    	ByteArrayOutputStream swapStream = null;
    	byte[] in2b = null;
    	try {
			swapStream = new ByteArrayOutputStream();
			byte[] buff = new byte[2048];
			int rc = 0;
			while ((rc = in.read(buff, 0, buff.length)) > 0) {
				swapStream.write(buff, 0, rc);
			}
			in2b = swapStream.toByteArray();
    	} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(swapStream != null){
				try {
					swapStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return in2b;
    }
	/**
	 * read from is and save to data, if read bytes less than data.length it means read end.
	 * @return return read bytes size, or -1 if nothing was read
	 */
    public static int fillBytes(InputStream is,byte[] data)
	{
		int offset = 0;
		int length = data.length;
		int readbytes = 0;
		
		// Keeps reading until data is full, so a short read does not end the loop; only EOF or an
		// IOException does. Example: a 10-byte buffer on a stream holding 6 bytes reads 6, then
		// gets -1 and returns 6. An error after some bytes returns the count read so far, not -1.
		while( length > offset ) {
			try {
				readbytes = is.read(data, offset, length - offset);
				if(readbytes < 0){// eof
					if(offset == 0)
						offset = -1;
					break;
				}

				offset += readbytes;
			} catch (IOException e) {
				e.printStackTrace();
				if(offset == 0)
					offset = -1;
				break;
			}
		}
		return offset;
	}
	
    /**
     * Each URL predicate returns false for null and only inspects the prefix; nothing is parsed or
     * validated beyond it.
     */
    public static boolean isRawUrl(String url)
    {
    	return (url != null && url.startsWith(RAW_BASE));
    }
    public static boolean isAssetUrl(String url)
    {
    	return (url != null && url.startsWith(ASSET_BASE));
    }
    public static boolean isFileUrl(String url)
    {// only begin with "file://" but not with "file:///android_asset/" and "file:///android_raw/"
    	return (url != null && url.startsWith(FILE_BASE) && !url.startsWith(ASSET_BASE) && !url.startsWith(RAW_BASE));
    }
    public static boolean isHttpUrl(String url)
    {
    	return (url != null && (url.startsWith("http://") || url.startsWith("https://")));
    }

    /**
     * True for any of the four recognised prefixes; plain paths, relative paths and other schemes
     * such as content: return false.
     */
    public static boolean isUrlString(String url)
    {
    	return (AspireUtils.isAssetUrl(url) || AspireUtils.isRawUrl(url) ||
    			AspireUtils.isFileUrl(url) || AspireUtils.isHttpUrl(url));
    }

	/**
	 * Null gives false. A string starting with "/" or "../" returns true, so an absolute path such
	 * as "/sdcard/a.png" also counts here, while "./a.png" or "a.png" does not.
	 */
	public static boolean isRelativePath(String url) 
	{
		return (url != null && (url.startsWith("/") || url.startsWith("../") || url.startsWith("../")));
	}
    
    /**
     * get assetfile inputstream 
     */
	public static InputStream openAssetFile(Context context,String assetpath) throws IOException {
		int index = assetpath.indexOf('?');
		
		AssetManager am = context.getAssets();
		InputStream is = am.open(index > 0 ? stripAnchor(assetpath.substring(ASSET_BASE.length(), index)): stripAnchor(assetpath.substring(ASSET_BASE.length())));
		return is;
	}
	
	/**
	 * Copies assetfile to cachefile only when cachefile does not exist yet, creating parent
	 * directories first; an existing cache file is never refreshed. The asset is opened before
	 * createNewFile, so a missing asset leaves no empty file behind, and a failed copy is deleted
	 * by saveInputStreamToFile.
	 */
	public static void ensureCachedFileExist(Context context,String cachefile,String assetfile)
	{
		File file = new File(cachefile);
		if(!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		
		if(!file.exists())
		{
			InputStream is = null;
			try {
				is = openAssetFile(context,assetfile);
				file.createNewFile();
				saveInputStreamToFile(is, file);
			} catch (IOException e) {
				e.printStackTrace();
				AspLog.e(TAG, "ensureCachedFileExist file="+assetfile+" fail! reason="+e.getMessage());
	        }finally
	        {
	        	if(is != null){
	        		try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	        	}
	        }
			
		}
	}
    /**
     * Logs the stream line by line, and only when AspLog.isPrintLog is set. The stream is read to
     * its end and closing the BufferedReader closes is as well, so the caller cannot read it
     * afterwards.
     */
    public static void printStreamLog(InputStream is)
    {
    	if( !AspLog.isPrintLog || is == null) {
    		return;
    	}
    	
    	if(AspLog.isPrintLog)AspLog.d(TAG,"printStreamLog");
		BufferedReader reader = null;
		String line = null;
    	try {
    		reader = new BufferedReader(new InputStreamReader(is));
    		while((line=reader.readLine()) != null) {
    			if(AspLog.isPrintLog)AspLog.d(TAG,line);
    		}
    		is.skip(0);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }finally{
			if(reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
    }
	/**
	 * 将inputstream内容保存到文件file中去
	 */
	public static void saveInputStreamToFile(InputStream is,File file) {
		// Overwrites file with everything left in is, using an 8 KB buffer. On any failure the
		// file is deleted so no partial copy remains; is itself is not closed here.
		final int BUFF_SIZE = 8 * 1024;
		FileOutputStream os = null;
		try {
			AspLog.i(TAG, "saveInputStreamToFile to file=" + file.getPath());
			os = new FileOutputStream(file);
			int rc = 0;
			byte[] buff = new byte[BUFF_SIZE];
			while ((rc = is.read(buff, 0, buff.length)) > 0) {
				os.write(buff, 0, rc);
			}

			os.flush();
		} catch (Exception e) {
			AspLog.e(TAG, "saveInputStreamToFile to file=" + file.getPath() + " fail,reason="+e.getMessage());
			e.printStackTrace();
			file.delete();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
					AspLog.i(TAG, "saveInputStreamToFile to file=" + file.getPath()
							+ " close fail,reason=" + e.getMessage());
				}
			}
		}

	}
	
	/**
	 * 将字符串保存到文本文件中
	 * @param str 要保存的字符串
	 * @param sFileName 存储的文件
	 * @param deleteExitsFile 是否删除已经存在的文件
	 */
	public static void saveString2File(String str,String sFileName,boolean deleteExitsFile) {
		// The stream is opened in append mode, so with deleteExitsFile false the text is added
		// after any existing content, while true deletes the file first so it holds only str.
		// Parent directories are created as needed and the platform default charset is used.
		FileOutputStream fos = null; 
	    OutputStreamWriter writer = null;
	    try {
	    	File file = new File(sFileName);
	    	if(!file.getParentFile().exists())
	    		file.getParentFile().mkdirs();
	    	if(deleteExitsFile) {
	    		if(file.exists())
	    			file.delete();
	    	}
			fos = new FileOutputStream(file,true); 
	        writer = new OutputStreamWriter(fos);
	        writer.write(str);
	        writer.flush();
	        
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally
		{
			if(fos != null) {
				try {fos.close();} catch (IOException e) {}
			}
			if(writer != null) {
				try {writer.close();} catch (IOException e) {}
			}
		}
	}
	/**
	 * URL中取得文件名称
	 */
	public static String getFileName(String url) {
		if(isEmpty(url))
			return null;
		
		String fileName = "temp.pkg";
		int index = url.lastIndexOf("/");
		if (index != -1) {
			fileName = url.substring(index + 1);
		}
		AspLog.i(TAG, "getFileName="+fileName);
		return fileName;
	}
	
	/**
	 * Applies overridePendingTransition reflectively to the outermost activity found by
	 * getRootActivity, so a child activity hosted inside a parent still gets the transition.
	 * Skipped on SDK level 4 and below; any failure, including a non-numeric SDK string, is
	 * ignored.
	 */
	@SuppressWarnings("deprecation")
	public static void animateActivity(Activity activity, int inanima,int outanima) {
		try {
			if (Integer.parseInt(Build.VERSION.SDK) > 4) {
				AspLog.v("animeteActivity:", "overridePendingTransition");
				ReflectHelper.callMethod(getRootActivity(activity), "overridePendingTransition",
										 new Class<?>[]{int.class,int.class},
										 new Object[]{inanima, outanima});
			}
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Cuts at the first '#'; only when there is no '#' does it cut at the first '&'. So
	 * "a.html#top&x" gives "a.html", "a.html&x=1" gives "a.html", and "a.html?x=1&y=2" keeps its
	 * first parameter as "a.html?x=1".
	 */
	public static String stripAnchor(String url)
	{
		int anchorIndex = url.indexOf('#');
		if(anchorIndex != -1)
		{
			url = url.substring(0, anchorIndex);
		}else
		{
			anchorIndex = url.indexOf('&');
			if(anchorIndex != -1)
				url = url.substring(0, anchorIndex);
		}
		return url;
	}

	/**
	 * Big-endian: high byte first, e.g. 0x1234 gives {0x12, 0x34}; byte2ToShort reverses it.
	 */
	public static byte[] shortToBytes2(short s) {
		byte[] mybytes = new byte[2];
		mybytes[1] = (byte) (s & 0xff);
		mybytes[0] = (byte) ((s & 0xff00) >> 8);

		return mybytes;
	}

	/**
	 * Reads the bytes at nOff and nOff+1 as a big-endian short, e.g. {0x12, 0x34} gives 0x1234;
	 * values with the top bit set come back negative, so {(byte)0xFF, (byte)0xFE} gives -2.
	 */
	public static short byte2ToShort(byte[] mybytes, int nOff) {
		return (short) (((short) (mybytes[nOff + 0] & 0xff) << 8) | ((short) (mybytes[nOff + 1] & 0xff)));
	}

	/**
	 * Big-endian, e.g. 0x01020304 gives {1,2,3,4}. The shift of the top byte sign-extends, but the
	 * byte cast keeps only the low eight bits, so negative ints encode correctly; bytes4ToInt
	 * reverses it.
	 */
	public static byte[] intToBytes4(int i) {
		byte[] mybytes = new byte[4];
		mybytes[3] = (byte) (i & 0xff);

		mybytes[2] = (byte) ((i & 0xff00) >> 8);
		mybytes[1] = (byte) ((i & 0xff0000) >> 16);
		mybytes[0] = (byte) ((i & 0xff000000) >> 24);

		return mybytes;
	}

	/**
	 * Needs four bytes from nOff on, otherwise ArrayIndexOutOfBoundsException; each byte is masked
	 * before shifting, so {(byte)0xFF,0,0,1} gives 0xFF000001.
	 */
	public static int bytes4ToInt(byte[] mybytes, int nOff) {
		return ((((int) (mybytes[nOff + 0] & 0xff)) << 24)
				| (((int) (mybytes[nOff + 1] & 0xff)) << 16)
				| (((int) (mybytes[nOff + 2] & 0xff)) << 8) | ((int) (mybytes[nOff + 3] & 0xff)));
	}
	
	/**
	 * Follows a path of element names: tags[0] must be the name of node itself, and each later tag
	 * is looked up among the children of the previous match, taking the first child with that
	 * name. Example: tags {"resp","body","item"} on a <resp> node returns the first <item> of its
	 * first <body>. A missing step returns null; a single tag returns node; empty or null tags
	 * return null.
	 */
	public static Node getNode(Node node,String[] tags)
	{
		if(tags == null || tags.length < 1)
			return null;

		int N 	  = tags.length;
		Node n = null;
		//第1个tag必须与node的名称相同.
		if(tags[0].equals(node.getNodeName()))
		{
			n = node;
			NodeList nodeList = node.getChildNodes();
			for(int i=1;i<N;i++)
			{
				boolean b = false;
				for(int k=0;k<nodeList.getLength();k++)
				{
					n = nodeList.item(k);
					if(tags[i].equals(n.getNodeName()))
					{
						nodeList = n.getChildNodes();
						b = true;
						break;
					}
				}
				
				if(!b)
				{
					n = null;
					break;
				}
			}
		}
		else
		{
			AspLog.e("getNode", "tags[0]="+tags[0] + " nodename="+node.getNodeName());
		}
		return n;
	}
	
	/**
	 * Element nodes have a null node value in DOM, so the method falls back to the first TEXT_NODE
	 * child; later text siblings and CDATA sections are not included, and null is returned when no
	 * text child exists.
	 */
	public static String getNodeValue(Node node)
	{
		String val = node.getNodeValue();
		if(val != null)
			return val;
		
		Node n = node.getFirstChild();
		while(n != null)
		{
			if(n.getNodeType() ==  Node.TEXT_NODE) {
				val = n.getNodeValue();
				break;
			}
			n = n.getNextSibling();
		}
		return val;
	}
	
	/**
	 * Only checks that '@' appears somewhere, so "a@" passes; null throws NullPointerException.
	 */
	public static boolean isEmail(String strEmail) {
		if (strEmail.indexOf('@') != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Valid means exactly 11 characters, with no check on which characters; null is caught and
	 * reported as false.
	 */
	public static boolean isPhoneNumber(String strPhoneNumber) {
		boolean isValid = false;
		try{
			if(strPhoneNumber.length()==11) {
				isValid =  true;
			}else
				isValid = false;
		}catch(Exception ex) {
			ex.printStackTrace();
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * The pattern allows any run of ASCII digits including none, so an empty input also matches
	 * while "-1" and "1.5" do not; null is caught and reported as false.
	 */
	public static boolean isNumber(String str){   
		boolean bmatch = false;
	    Pattern pattern=null;
	    try{
	    	pattern = Pattern.compile("[0-9]*"); 
	    	Matcher isNum = pattern.matcher(str);   
	    	bmatch = isNum.matches();
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    	bmatch = false;
	    } 
	        return bmatch;   
	}
	
	/**
	 * Reflected WebSettings$ZoomDensity class and the chosen constant, filled on the first
	 * successful call and reused afterwards.
	 */
	private static Class<?> zoomDensityClass;
	private static Enum<?> zoomDensityFar;
	/**
	 * On SDK 7 and later, looks up the ZoomDensity enum by reflection, picks the constant whose
	 * name equals the literal compared below, and passes it to setDefaultZoom. If the class is
	 * missing, is not an enum or no constant matches, the method returns without changing the
	 * zoom, and the lookup is repeated on the next call because the cache stays null.
	 */
	public static void setWebViewDefaultZoomFar(WebSettings webSettings)
	{
		if(Integer.parseInt(Build.VERSION.SDK) >= 7)
		{
			if(zoomDensityClass == null)
			{
				try {
					zoomDensityClass = Class.forName("android.webkit.WebSettings$ZoomDensity");
				} catch (ClassNotFoundException e) {
					AspLog.e(TAG, e.getMessage());
					return;
				}
			}
			
			if(zoomDensityFar == null)
			{
				if(zoomDensityClass.isEnum()) // android
				{
			        Object[] enumConstants = zoomDensityClass.getEnumConstants();
			        if(enumConstants == null)
			        {
			        	return;
			        }

			        for (Object enumInstance : enumConstants) {
			            if("".equals(((Enum<?>) enumInstance).name()))
			            {
			            	zoomDensityFar = (Enum<?>) enumInstance;
			            }
			        }
			        
			        if(zoomDensityFar == null)
			        	return;
				}else
				{
					return;
				}
			}

			ReflectHelper.callMethod(webSettings, "setDefaultZoom",
								  new Class<?>[]{zoomDensityClass}, 
								  new Object[]{zoomDensityFar});
		}
	}
	
	/**
	 * Formats the current time with the pattern given below in the simplified Chinese locale; a
	 * fresh SimpleDateFormat per call means no formatter is shared between threads, which matters
	 * because SimpleDateFormat is not thread-safe.
	 */
	public static String getCurrTime() { 
	    SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);     
	    return sdf.format(new Date()); 
	    }
	
	/**
	 * Parses from position 0 with the pattern given below; SimpleDateFormat.parse with a
	 * ParsePosition returns null rather than throwing when the text does not match, so callers
	 * must handle null.
	 */
	public static Date strToDateLong(String strDate) {
	     SimpleDateFormat formatter = new SimpleDateFormat("");
	     ParsePosition pos = new ParsePosition(0);
	     return formatter.parse(strDate, pos);
	}
	
	/**
	 * Compresses data to gzip format in memory. finish() writes the trailer before the bytes are
	 * taken from bos, otherwise the output would be incomplete; any exception yields null.
	 */
	public static byte[] gZip(byte[] data) {
		byte[] b = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			gzip.finish();
			gzip.close();
			b = bos.toByteArray();
			bos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Walks getParent() up to the top activity, e.g. the host of an embedded child activity; a
	 * null argument returns null.
	 */
	public static Activity getRootActivity(Activity activity)
	{
		Activity root = activity;
		while (root != null && root.getParent() != null) 
			root = root.getParent();
		
		return root;
	}
	
	/**
	 * Fills the notification with placeholder title and text, inflates its content view and reads
	 * the text colors of the platform's internal title view, whose id is fetched reflectively.
	 * This overwrites the notification's current content, and a missing id, view or cast surfaces
	 * as an exception for the caller to catch; null is returned only when the inflated view is
	 * null.
	 */
	public static ColorStateList getNotificationDefaultTextColor(Context context, Notification nofication) throws Exception
	{
		ColorStateList color = null;
		nofication.setLatestEventInfo(context, "title", "text", null);
		View view = nofication.contentView.apply(context, null);
		AspLog.d(TAG, "Notification contentView: " + view);
		if(view != null)
		{
		Integer titleViewId = (Integer)ReflectHelper.getStaticFieldValue("com.android.internal.R$id","title");
		View title = view.findViewById(titleViewId);
		AspLog.d(TAG, "Notification titleViewId: " + titleViewId+" titleView: " + title);
		color = ((TextView)title).getTextColors();
		AspLog.d(TAG, "Notification defaultColor: " + color.getDefaultColor());
		}
		return color;
	}
	
	/**
	 * Also treats the literal "null" in any case as empty, e.g. "NULL" returns true, so checks
	 * such as those in share treat "null" fields as absent.
	 */
	public static boolean isEmpty(String str)
	{
		return (str == null || str.length() == 0 || str.equalsIgnoreCase("null"));
	}
	
	// 调用此方法得到存储的SharedPreferences里面的电话号码
	public static String getSharedPreferencesPhoneNumber(Context context) {
		// Returns an empty string when no number has been saved.
		SharedPreferences preferences = context.getSharedPreferences(
				"com.zentezo.mm.unathnumber", Context.MODE_PRIVATE);
		return preferences.getString("phoneNumber", "");
	}

	// 调用此方法保存电话号码到SharedPreferences里面
	public static void savePhoneNumber(Context context, String phoneNumber) {
		// commit() writes synchronously, so getSharedPreferencesPhoneNumber sees the value as soon
		// as this returns.
		SharedPreferences preferences = context.getSharedPreferences(
				"com.zentezo.mm.unathnumber", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("phoneNumber", phoneNumber);
		editor.commit();
	}
	
	/**
	 * Picks the first usable identifier: the saved phone number, then the subscriber id, then the
	 * MAC address, then a fixed string of zeros. A subscriber id equal to "1234567890" is treated
	 * like a missing one. Commas and spaces are removed from whichever value wins, e.g. "12 34,56"
	 * becomes "123456".
	 */
	public static String getPhone(Context context)
	{
		String phone = getSharedPreferencesPhoneNumber(context);
		AspLog.v(TAG, "NetworkManager.getSubscriberId=" + phone);
		if(isEmpty(phone)) {
			phone = NetworkManager.getSubscriberId(context);
		}
		if(isEmpty(phone) || phone.equals("1234567890"))
		{
			phone = NetworkManager.getMACaddress(context);
		}
		
		if(isEmpty(phone))
		{
			phone = "000000000000";
		}
		phone = phone.replace(",", "").replace(" ", ""); // some phone maybe include, or blank

		AspLog.i(TAG, "getPhone=" + phone);
		return phone;
	}
	
	// 调用此方法得到WebView中显示的文本
	public static String documentAsText(WebView webview) throws Exception
	{
		// Reaches the WebView's text through three private links: WebView.mWebViewCore, then
		// WebViewCore.mBrowserFrame, then BrowserFrame.documentAsText(). Each missing link is
		// logged and thrown as an Exception naming it, so callers must catch and fall back where
		// those internals do not exist.
		String ret = null;
		Object webcoreobj = ReflectHelper.getDeclaredFieldValue(webview,"android.webkit.WebView", "mWebViewCore");
		if(webcoreobj == null) {
			AspLog.e(TAG, "WebView doesn't find mWebViewCore member!");
			throw new Exception("mWebViewCore not found");
		}
		Object browseframeobj = ReflectHelper.getDeclaredFieldValue(webcoreobj, "android.webkit.WebViewCore", "mBrowserFrame");
		if(browseframeobj == null) {
			AspLog.e(TAG, "WebViewCore doesn't find mBrowserFrame member!");
			throw new Exception("mBrowserFrame not found");
		}
		
		Object val = ReflectHelper.callDeclaredMethod(browseframeobj,"android.webkit.BrowserFrame", "documentAsText",
										null, null);
		if(val == null || !(val instanceof String)) {
			AspLog.e(TAG, "BrowserFrame doesn't find documentAsText! val=" + val);
			throw new Exception("documentAsText not found");
		} else {
			ret = (String)val;
		}
		
        return ret;
	}
	
    /**
     * Gets the activity manager through the hidden ActivityManagerNative.getDefault and calls
     * setProcessForeground on it, using apptoken or a fresh Binder as the token. The log prints
     * this process's pid, but the pid argument is what is passed; nothing happens when getDefault
     * yields null.
     */
    public static void setProcessForeground(IBinder apptoken,int pid,boolean isforeground)
    {
		Object am = ReflectHelper.callStaticMethod("android.app.ActivityManagerNative","getDefault",null,null);
		if(am != null) {
			IBinder binder = (apptoken != null) ? apptoken:new Binder();
			AspLog.d(TAG,"call setProcessForeground pid="+android.os.Process.myPid()+",isforeground="+isforeground);
			ReflectHelper.callMethod(am,"setProcessForeground",new Class[]{IBinder.class,int.class,boolean.class},
													  new Object[]{binder,pid,isforeground});
		}
    }
    
    /**
     * Guards the one-time creation of mExecutorServiceQueue in queueWork.
     */
    private static final Object mLockQueue = new Object();
	private static ExecutorService mExecutorServiceQueue;
	
	/**
	 * Same as queueWork(task, false): the task always goes through the pool.
	 */
	public static void queueWork(Runnable task)
	{
		queueWork(task, false);
	}
	
	/**
	 * Builds the pool on first use with double-checked locking on mLockQueue: four core threads,
	 * 30 s keep-alive, an unbounded queue and DiscardPolicy, which drops rejected tasks, such as
	 * ones submitted during shutdown, without an error. With an unbounded queue, tasks past the
	 * fourth wait in the queue instead of starting extra threads.
	 */
	public static void queueWork(Runnable task,boolean immediately)
	{
		if(mExecutorServiceQueue == null)
		{
			synchronized(mLockQueue) {
				if(mExecutorServiceQueue == null) {
					mExecutorServiceQueue = new ThreadPoolExecutor(4, THREADPOOL_QUEUE_SIZE, 30,TimeUnit.SECONDS,
							new LinkedBlockingQueue<Runnable>(),
							new MMThreadFactory("fixed"), new ThreadPoolExecutor.DiscardPolicy());
				}
			}
		}
		ThreadPoolExecutor executor = ((ThreadPoolExecutor)mExecutorServiceQueue);
		BlockingQueue<Runnable> queue = executor.getQueue();
		// An urgent task runs on its own unpooled thread when at least as many tasks are waiting
		// as there are core threads, e.g. five queued tasks against four cores; otherwise it joins
		// the queue like any other.
		if(immediately && queue != null && queue.size() >= executor.getCorePoolSize()) {
			// 如果大于核心线程，则直接创建一个新的线程来执行
			Thread thread = new Thread(task);
			thread.start();
		} else {
			executor.execute(task);
		}
        if(AspLog.isPrintLog) AspLog.d(TAG,"queueWork task="+task+",immdeiately="+immediately);
	}
	private static ExecutorService mExecutorService;
    /**
	 * 释放线程池对象
	 */
	public static void releaseThreadPool()
	{
		// shutdownNow interrupts running tasks and drops queued ones; nulling the fields makes the
		// next queueWork build a fresh pool.
		if(mExecutorService!=null && !mExecutorService.isShutdown())
		{
			mExecutorService.shutdownNow();
		}
		mExecutorService = null;
		
		if(mExecutorServiceQueue!=null && !mExecutorServiceQueue.isShutdown())
		{
			mExecutorServiceQueue.shutdownNow();
		}
		mExecutorServiceQueue = null;
	}
    //得到cachetime，如果不缓存，则返回0，如果取不到，则返回-1
	public static long getCacheTime(HttpResponse httpresp)
	{
		// Reads only the first Cache-Control header and takes the text after its first '=' as
		// seconds: "max-age=43201" gives 43201, "no-cache" gives 0, a value without '=' such as
		// "private" gives 0, and "max-age=60, public" fails to parse and gives -1. A null response
		// or a missing header also gives -1.
		long time = 0;
		if(httpresp == null){
			time = -1;
		} else {
			Header  cc = httpresp.getFirstHeader("Cache-Control");
			if (cc != null) {
				try {
					String cachestr = cc.getValue();//Cache-Control: max-age=43201
					String[] timestrs = null;
					if (cachestr.equalsIgnoreCase("no-cache")) {// no cache not set time=0;
						AspLog.v(
								TAG,
								" no-chahce:" + cachestr);
					} else {
						timestrs = cc.getValue().split("=");
						if (timestrs.length > 1) {
							time = Long.parseLong(timestrs[1]);
							AspLog.v(TAG, "cachestr="+cachestr+",cachetime="+time);
						}

					}

				} catch (Exception e) {
					AspLog.v(
							TAG,
							" Exception to=no-chahce");
					time = -1;
				}
			} else {
				time = -1;
			}
		}
		return time;
	}
	
	/**
	 * Shows text with Toast.LENGTH_LONG.
	 */
	public static void showToast(Context context,String text) {
		showToast(context,text,Toast.LENGTH_LONG);
	}
	
	/**
	 * Can be called from any thread: an Activity context runs the toast through runOnUiThread, any
	 * other context posts it to its main looper. Null text is ignored.
	 */
	public static void showToast(final Context context,final String text,final int duration)
	{
		AspLog.d(TAG, "showToast: " + context + " " + text);

		if (text == null) {
			return;
		}
		final Runnable toastRunnable = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
		};
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.runOnUiThread(toastRunnable);
		} else {
			Handler handler = new Handler(context.getMainLooper());
			handler.post(toastRunnable);
		}
	}
	
	/**
	 * Walks the whole view tree under parent and clears every ImageView's image and tag; nested
	 * ViewGroups are handled by recursion. Bitmaps are not recycled here, only dropped from the
	 * views.
	 */
	public static void recycleAllImageView(ViewGroup parent)
	{
		if(parent == null) return;
		int N = parent.getChildCount();
		for(int k=0; k<N; k++) {
			View child = parent.getChildAt(k);
			if(child instanceof ImageView) {
				((ImageView)child).setImageResource(0);
				child.setTag(null);
			} else if (child instanceof ViewGroup) {
				recycleAllImageView((ViewGroup)child);
			}
		}
	}
	/**
	 * Recycles the bitmap behind an ImageView's BitmapDrawable and then swaps in a transparent
	 * drawable, so the view never draws the recycled bitmap. The caller must be sure no other view
	 * or cache still uses that bitmap.
	 */
	public static void recycleImage(View v)
	{
		if(v instanceof ImageView) {
			Drawable dw = ((ImageView)v).getDrawable();
			if(dw != null && dw instanceof BitmapDrawable) {
				Bitmap bmp = ((BitmapDrawable)dw).getBitmap();
				if(bmp != null) {
					bmp.recycle();
					((ImageView)v).setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
				}
			}
		}
	}
	/**
	 * Same as recycleImage but for the background; v must not be null.
	 */
	public static void recycleBackgroundImage(View v)
	{
		Drawable dw = v.getBackground();
		if(dw != null && dw instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable)dw).getBitmap();
			if(bmp != null) {
				bmp.recycle();
				v.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		}
	}
	
	/**
	 * Frees the bitmap or frames behind the drawable without detaching it from any view; the
	 * caller must remove it from views first, or they will draw recycled data.
	 */
	public static void recycleDrawable(Drawable drawable)
	{
		if(drawable != null) {
			if(drawable instanceof BitmapDrawable) {
				((BitmapDrawable)drawable).getBitmap().recycle();
			} else if(drawable instanceof RecycledAnimationDrawable) {
				((RecycledAnimationDrawable)drawable).recycle();
			}
		}
	}
	
	/**
	 * Starts every AnimationDrawable in the tree: ImageView children have their image started,
	 * other children are handled recursively, which also covers their backgrounds, and finally the
	 * background of v itself is started. An ImageView child's background is not visited.
	 */
	public static void startAnimationDrawable(View v)
	{
		if(v == null)
			return;
		
		Drawable dw = null;
		if(v instanceof ViewGroup) {
			int N = ((ViewGroup)v).getChildCount();
			for(int k=0; k<N; k++) {
				View child = ((ViewGroup)v).getChildAt(k);
				if(child instanceof ImageView) {
					dw = ((ImageView)child).getDrawable();
					if(dw != null && dw instanceof AnimationDrawable)
						((AnimationDrawable)dw).start(); 
				}else {
					startAnimationDrawable(child);
				}
			}
		} else if(v instanceof ImageView){
			dw = ((ImageView)v).getDrawable();
			if(dw != null && dw instanceof AnimationDrawable)
				((AnimationDrawable)dw).start(); 
		}
		
		dw = v.getBackground();
		if(dw != null && dw instanceof AnimationDrawable) {
			((AnimationDrawable)dw).start();
		}
	}
	
	/**
	 * Mirror of startAnimationDrawable using stop(); it visits exactly the same drawables, so the
	 * two calls pair up.
	 */
	public static void stopAnimationDrawable(View v)
	{
		if(v == null)
			return;
		
		Drawable dw = null;
		if(v instanceof ViewGroup) {
			int N = ((ViewGroup)v).getChildCount();
			for(int k=0; k<N; k++) {
				View child = ((ViewGroup)v).getChildAt(k);
				if(child instanceof ImageView) {
					dw = ((ImageView)child).getDrawable();
					if(dw != null && dw instanceof AnimationDrawable)
						((AnimationDrawable)dw).stop(); 
				}else {
					stopAnimationDrawable(child);
				}
			}
		} else if(v instanceof ImageView){
			dw = ((ImageView)v).getDrawable();
			if(dw != null && dw instanceof AnimationDrawable)
				((AnimationDrawable)dw).stop(); 
		}
		dw = v.getBackground();
		if(dw != null && dw instanceof AnimationDrawable) {
			((AnimationDrawable)dw).stop();
		}
	}
	/**
	 * Algorithm name used for both the key factory and the cipher; with only the algorithm given,
	 * the provider's default mode and padding apply, so encrypt and decrypt stay compatible only
	 * while both use this same name.
	 */
	private static final String NAME = "DES";
	/**
	 * Key material for encryptString and decryptString; both use the same bytes, so changing it
	 * makes previously encrypted strings undecodable.
	 */
	private static final String PCK = "";
	
	/*
	 *  DES加密
	 */
	 private static byte[] encrypt(byte[] src,byte[] key) throws Exception {
		// DES需要用随机源来生成安全密钥
		 SecureRandom sr = new SecureRandom();
		// 从原始密钥数据创建DES密钥
		 DESKeySpec dks = new DESKeySpec(key);
		 // 创建密钥工厂，将DESKeySpec对象转化成SecretKey对象
		 SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(NAME);
		   // DESKeySpec takes the first eight key bytes and rejects shorter keys with
		   // InvalidKeyException; the SecureRandom only feeds the cipher initialisation and does
		   // not change the key.
		   SecretKey securekey = keyFactory.generateSecret(dks);
			// Cipher对象实际完成加密操作
		   Cipher cipher = Cipher.getInstance(NAME);
		   // 用密钥初始化Cipher对象,加密的密匙
		   cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
		   return cipher.doFinal(src);
		}
	 /**
	  * Mirror of encrypt; the key and algorithm name must match those that produced src, otherwise
	  * doFinal fails its padding check or yields wrong bytes.
	  */
	 private static byte[] decrypt(byte[] src,byte[] key) throws Exception {
		 // DES需要用随机源来生成安全密钥
		 SecureRandom sr = new SecureRandom();
		 // 从原始密钥数据创建DES密钥
		 DESKeySpec dks = new DESKeySpec(key);
		 // 创建密钥工厂，将DESKeySpec对象转化成SecretKey对象
		 SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(NAME);
		 SecretKey securekey = keyFactory.generateSecret(dks);
		 // Cipher对象实际完成解密操作
		 Cipher cipher = Cipher.getInstance(NAME);
		 // 用密钥初始化Cipher对象
		 cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
		 return cipher.doFinal(src);
	}
	 
	 /*
	  * 加密，返回16进制字符串
	  */
	 public final static String encryptString(String data) {
		   // Encrypts the string's default-charset bytes and returns them as lower-case hex via
		   // byte2hex; any exception yields null.
		   String s = null;
		   try {
		   s = byte2hex(encrypt(data.getBytes(),PCK.getBytes()));
		   } catch (Exception e) {}
		   return s;
		 }
	
    /**
     * 解密，传入一个用16进制表示的字符数组
     */
	 public final static String decryptString(String data) {
		   // Reverses encryptString: hex through the throwing hex2byte overload, DES decryption,
		   // then the default charset. Odd-length or non-hex input, or a key mismatch, yields null
		   // because every exception is swallowed.
		   String s = null;
		   try {
		   s = new String(decrypt(hex2byte(data.getBytes()),PCK.getBytes()));
		   } catch (Exception e) {}
		   return s;
	  }
	 /**
     * 将16进制表示的字符数组转换为字节数组
     */
	 private static byte[] hex2byte(byte[] b) {
			// Decodes hex held as bytes in pairs, e.g. the bytes of "0aFF" give {0x0A,
			// (byte)0xFF}; both letter cases work. Unlike the String overload, an odd length
			// throws IllegalArgumentException and a bad digit throws NumberFormatException.
			if((b.length%2)!=0)
			throw new IllegalArgumentException("长度不是偶数");
			byte[] b2 = new byte[b.length/2];
			for (int n = 0; n < b.length; n+=2) {
			String item = new String(b,n,2);
			b2[n/2] = (byte)Integer.parseInt(item,16);
			}
			return b2;
	}
	 /**
	    * 去除字符串前后空格。
	    * @param infomation滚动牌信息
	    * @return 返回的String
	    */
	   public static String stringDeleteNoUsedChar(String infomation) {
		   //去除滚动牌信息中前后空格，但不改变中间空格 
		   AspLog.v("ScollTextManager","info:|"+infomation+"|"); 
		   // Null, empty or "null" input is returned unchanged.
		   if(isEmpty(infomation)||infomation==null){
			   return infomation;
		   }
		   String str;
		   int start=0;
		   int end=infomation.length();//初始化
		   // Trace "  hi \n": the forward scan stops at 'h' with start=2; the backward scan moves
		   // end down past '\n' and ' ' and stops at 'i' with end=5, so substring gives "hi " and
		   // trim() removes the last space, giving "hi". trim() also strips tabs and other control
		   // characters that the scans ignore. An all-whitespace input comes out empty.
		   for(int i=0;i<end;i++){
			   str=infomation.substring(i,i+1);//获取一个字符
			  
			   if(!str.endsWith(" ")&&!str.endsWith("\r")&&!str.endsWith("\n")){
				   start=i;
				   break;
				   
			   }
		   }
		   for(int i=end-1;i>=0;i--){
			   str=infomation.substring(i,i+1);//获取一个字符
			   if(!str.endsWith(" ")&&!str.endsWith("\r")&&!str.endsWith("\n")){
			       break;   
			   }else{
				   end=i+1;
			   }
		   }
		   infomation=infomation.substring(start,end);//截取取得最终结果
		   infomation=infomation.trim();
		   AspLog.v("ScollTextManager","end info:"+start+","+end+"|"+infomation+"|"); 
		   return infomation;
	   }
	   /**
		 * 
		 * 判断HttpResponse是否为wml格式数据
		 * @param httpresp
		 * @return true：为wml，false：不为wml
		 */
		public static boolean isWMLData(HttpResponse httpresp){
			// Looks only at the first Content-Type header; a null response, a missing header or an
			// empty value returns false, otherwise the result comes from the substring search
			// below.
			boolean bRet = false;
			if(httpresp!=null){
				Header tmp = httpresp.getFirstHeader("Content-Type");
				String str = (tmp!=null)?tmp.getValue():"";
				if(!TextUtils.isEmpty(str)){
					if(str.lastIndexOf("") > -1) bRet=true;
				}
			}
			return bRet;
		}
		
		/**
		 * 
		 * 判断HttpResponse是否是wml种的json格式数据
		 */
		public static boolean isWMLCData(HttpResponse httpresp){
			// Same check as isWMLData on the first Content-Type header, with its own search
			// literal.
			boolean bRet = false;
			if(httpresp!=null){
				Header tmp = httpresp.getFirstHeader("Content-Type");
				String str = (tmp!=null)?tmp.getValue():"";
				if(!TextUtils.isEmpty(str)){
					if(str.lastIndexOf("") > -1) bRet=true;
				}
			}
			return bRet;
		}
		/**
		 * dataString以withData中的任一字符串开头返回true
		 */
		public static boolean startWith(String dataString,String[] withData){
			// True when dataString starts with any entry; a null array gives false, and dataString
			// must be non-null whenever the array has entries.
			boolean bRet = false;
			if(withData!=null){
				for(String w:withData){
					if(dataString.startsWith(w)){
						bRet = true;
						break;
					}
				}
			}
			return bRet;
		}
		/**
		 * dataString以withData中的任一字符串结尾返回true
		 */
		public static boolean endWith(String dataString,String[] withData){
			// endsWith counterpart of startWith, with the same null rules.
			boolean bRet = false;
			if(withData!=null){
				for(String w:withData){
					if(dataString.endsWith(w)){
						bRet = true;
						break;
					}
				}
			}
			return bRet;
		}
	   /**
		 * 将byte内容保存到文件file中去
		 */
		public static void saveBytesToFile(byte[] bytes,File file) {
			// Replaces file with exactly bytes: an existing file is deleted and recreated, so an
			// empty array leaves an empty file. Any failure deletes the file so no partial content
			// remains.
			FileOutputStream os = null;
			try {
				AspLog.i(TAG, "saveInputStreamToFile to file=" + file.getPath());
				//if file not exist must be create.
				if(file.exists())file.delete();
				file.createNewFile();
				os = new FileOutputStream(file);
				int rc = 0;
				
				rc = bytes.length;
				if(rc>0){
					os.write(bytes, 0, rc);
				}
				os.flush();
			} catch (Exception e) {
				AspLog.e(TAG, "saveInputStreamToFile to file=" + file.getPath() + " fail,reason="+e.getMessage(),e);
				e.printStackTrace();
				file.delete();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
						AspLog.i(TAG, "saveInputStreamToFile to file=" + file.getPath()
								+ " close fail,reason=" + e.getMessage());
					}
				}
			}

		}
		
		/**
	     * 保存对象到文件
	     */
	    public static void saveJsonToFile(Object obj,File file) {
	        // Serialises obj with JsonObjectWriter into file, replacing existing content. Errors
	        // are only logged, so callers get no failure signal.
	        FileOutputStream fos = null;
	        
	        try {
	            file.createNewFile();
	            fos = new FileOutputStream(file);
	            JsonObjectWriter jow = new JsonObjectWriter(fos);
	            jow.writeObject(obj);
	            fos.flush();
	            jow.close();
	        } catch (FileNotFoundException e) {
	            AspLog.e(TAG, "saveJsonToFile error.",e);
	        } catch (IllegalArgumentException e) {
	            AspLog.e(TAG, "saveJsonToFile error.",e);
	        } catch (IOException e) {
	            AspLog.e(TAG, "saveJsonToFile error.",e);
	        } catch (IllegalAccessException e) {
	            AspLog.e(TAG, "saveJsonToFile error.",e);
	        } finally {
	            if (fos != null) {
	                try {
	                    fos.close();
	                } catch (IOException e) {
	                    AspLog.e(TAG, "saveJsonToFile error.",e);
	                }
	            }
	        }

	    }
	    /**
	     * Fills the passed obj from JSON text decoded as UTF-8 and returns that same obj. Parse
	     * errors are only logged, so the return value looks the same on success and failure;
	     * callers needing to know must inspect the object's fields.
	     */
	    public static Object readJsonFromStr(Object obj,String str) {
	    	ByteArrayInputStream fis = null;
	    	InputStreamReader isr = null;
	    	JsonReader jsonReader = null;
	        try {
	        	fis = new ByteArrayInputStream(str.getBytes("utf-8"));
	        	isr = new InputStreamReader(fis, "UTF-8");
	        	jsonReader = new JsonReader(isr);
	        	JsonObjectReader jor = new JsonObjectReader(jsonReader);
	        	jor.readObject(obj);
	        } catch (Exception e) {
	        	AspLog.e(TAG, "readJsonFromFile error.",e);
	        } finally{
	        	try {
	        		if(jsonReader != null)
	        			jsonReader.close();
	        		if(isr != null)
	        			isr.close();
	        		if(fis != null)
	        			fis.close();
				} catch (IOException e) {
					AspLog.e(TAG, "readJsonFromFile error.",e);
				}
	        }
	        return obj;
	    }
	    
	    
	    /**
	     * 从文件读取对象
	     */
	    public static Object readJsonFromFile(Object obj,File file) {
	        // Same as readJsonFromStr but reads file as UTF-8; a missing file is logged and obj
	        // comes back untouched.
	        FileInputStream fis = null;
	        InputStreamReader isr = null;
	        JsonReader jsonReader = null;
	        try {
	        	fis = new FileInputStream(file);
	        	isr = new InputStreamReader(fis, "UTF-8");
	        	jsonReader = new JsonReader(isr);
	        	JsonObjectReader jor = new JsonObjectReader(jsonReader);
	        	jor.readObject(obj);
	        } catch (Exception e) {
	        	AspLog.e(TAG, "readJsonFromFile error.",e);
	        } finally{
	        	try {
	        		if(jsonReader != null)
	        			jsonReader.close();
	        		if(isr != null)
	        			isr.close();
	        		if(fis != null)
	        			fis.close();
				} catch (IOException e) {
					AspLog.e(TAG, "readJsonFromFile error.",e);
				}
	        }
	        return obj;
	    }
	    
	    
	/**
	 * Hashes arrIn with the MessageDigest algorithm named below and renders each byte as two
	 * upper-case hex digits: adding 256 maps -1 to 255, giving "FF", and values below 16 get a
	 * leading 0, so 10 becomes "0A". Exceptions, including an unknown algorithm name, are rethrown
	 * to the caller.
	 */
	public static String getHexMD5Str(byte[] arrIn) throws Exception
	{
		byte[] arrB = null;
		int intTmp = 0;
		StringBuffer sb = null;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("");
			arrB = md.digest(arrIn);
			sb = new StringBuffer(32);
			// 把数组每一字节（一个字节占八位）换成16进制连成md5字符串
			for (int i = 0; i < arrB.length; i++) {
				intTmp = arrB[i];
				// Java中的byte取值范围是-128～127,故需此法处理
				while (intTmp < 0)
					intTmp += 256;
				if (intTmp < 16)
					// 小于0F的数需要在前面补0
					sb.append('0');
				sb.append(Integer.toString(intTmp, 16));
			}
		} catch (Exception e) {
			throw e;
		}
		return (sb.toString().toUpperCase());
	}
	
	/**
	 * Empties an existing regular file while keeping it in place; opening a FileOutputStream
	 * already truncates, and truncate(0) repeats it on the channel. If opening fails the file is
	 * deleted and recreated empty. Paths that do not exist or are directories are left alone.
	 */
	public static void zeroFileLength(String filepath)
	{
		AspLog.i(TAG, "zeroFileLength file="+filepath);
		final File file = new File(filepath);
		if(file.exists() && file.isFile())
		{
			FileOutputStream fos = null;
			try {
				fos =new FileOutputStream(file);
				fos.getChannel().truncate(0);
			} catch (Exception e) {
				file.delete();
				try {
					file.createNewFile();
				} catch (IOException ex) {
				}
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ex) {
					}
				}
			}
		}
	}
	
	/**
	 * Screen size as {widthPixels, heightPixels}, filled once by the first getDefaultDisplay call.
	 */
	private static int[] defaultDisplay = null;
	/**
	 * Measures only on the first call and returns the same array afterwards, so later rotations or
	 * a different activity do not change it; callers must not modify the returned array. Locking
	 * on TAG works because string constants are interned, giving one shared lock object.
	 */
	public static int[] getDefaultDisplay(Activity activity)
	{
		synchronized (TAG) {
			if(defaultDisplay == null) {
				DisplayMetrics metric = new DisplayMetrics();
				int width,height;
				activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
				width = metric.widthPixels; // 屏幕宽度（像素）
				height= metric.heightPixels; // 屏幕高度（像素）
				defaultDisplay = new int[]{width,height};
			}
		}
		return defaultDisplay;
	}
	
    /**
     * Cached visitor id; 0 means not computed yet.
     */
    private static long gVisitorId = 0;
	/**
	 * Picks the first id that parses to a non-zero number: subscriber id, then IMEI, then the MAC
	 * address read as hex, and finally context.hashCode(). The placeholder "1234567890" and a
	 * fifteen-zero IMEI count as missing, and a non-numeric subscriber id fails to parse and moves
	 * on to the IMEI. The result is cached for the rest of the process.
	 */
	public static long getVisitor(Context context)
	{
		if(gVisitorId == 0) {
			String vcode = NetworkManager.getSubscriberId(context);
			if(vcode == null || vcode.equals("1234567890")){
				vcode = "0";
			}
			try {
				gVisitorId = Long.parseLong(vcode);
			} catch (Exception e) {
				gVisitorId = 0;
			}
			try {
				if(gVisitorId == 0){
					vcode = NetworkManager.getIMEI(context);
					if(vcode == null || vcode.equals("000000000000000")){
						vcode = "0";
					}
					gVisitorId = Long.parseLong(vcode);
					if(gVisitorId == 0){
						throw new Exception("");
					}
				}
			} catch (Exception e) {
				String mac = NetworkManager.getMACaddress(context);
				if(!TextUtils.isEmpty(mac))
				{
					try {
						// Reads the MAC as one hex number, e.g. "001122334455" gives
						// 0x001122334455 = 73588229205; a MAC with ':' separators fails to parse
						// and leaves the id at 0.
						gVisitorId = Long.parseLong(mac, 16);
					} catch (Exception e1) {
						e.printStackTrace();
					}
				}
			}
			if(gVisitorId == 0)
				gVisitorId = context.hashCode();
		}
		return gVisitorId;
	}
	
	/**
	 * Collects subscriber id, IMEI, MAC address and local IP address, mapping null and the
	 * placeholder ids to empty strings, and joins them with the format pattern below. The MAC is
	 * converted from hex to decimal, e.g. "0000000000ff" becomes "255"; a MAC that is not plain
	 * hex becomes empty.
	 */
	public static String getMMDeviceInfo(Context context)
	{
		// mmDeviceInfo. include imsi, imei, mac address, and ip address.
		String imsi = NetworkManager.getSubscriberId(context);
		if(imsi == null || imsi.equals("1234567890")){
			imsi = "";
		}
		String imei = NetworkManager.getIMEI(context);
		if(imei == null || imei.equals("000000000000000")){
			imei = "";
		}
		String macHex = NetworkManager.getMACaddress(context);
		String mac = "";
		if(macHex != null && macHex.length() > 0)
		{
			try {// mac address translate hex to dec
				long num = Long.parseLong(macHex, 16);
				mac = Long.toString(num);
			} catch (NumberFormatException e) {
			}
		}
		if(mac == null)
			mac = "";
		String ip = NetworkManager.getLocalIpAddress();
		if(ip == null)
			ip = "";
		
		String mmDeviceInfo = String.format("", imsi, imei, mac, ip);
    	AspLog.d(TAG, "mmDeviceInfo: " + mmDeviceInfo);
    	return mmDeviceInfo;
	}
	/**
	 * Queries the launcher's favorites provider for a row titled shortname (trimmed); the provider
	 * authority depends on whether the SDK level is below 8. A null cursor, as from a missing
	 * provider, counts as no shortcut.
	 */
	public static boolean hasShortcut(Context context,String shortname) {
        String url = null;
        boolean isInstallShortcut = false;
        ContentResolver cr = context.getContentResolver();
        if (Build.VERSION.SDK_INT < 8) {
            url = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            url = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        Uri CONTENT_URI = Uri.parse(url);
        Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" },"title=?", new String[] { shortname.trim() }, null);
        if (c != null && c.getCount() > 0) {
            isInstallShortcut = true;
        }
        return isInstallShortcut;
	}
	   
    /**
     * Broadcasts UNINSTALL_SHORTCUT carrying the name and a VIEW intent whose data is path parsed
     * as a Uri; it is fire-and-forget and reports nothing back to the caller.
     */
    public static void delShortcut(Context cxt, String shortname, String path) {//path 是快捷方式的响应路径
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortname);
        Intent shortcutClickIntent = new Intent(Intent.ACTION_VIEW);
        shortcutClickIntent.setData(Uri.parse(path));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutClickIntent);

        cxt.sendBroadcast(shortcut);
    }
    
    /**
     * Builds path from the package name, a dot and the activity's local class name, e.g. "com.a.b"
     * and "ui.Main" give "com.a.b.ui.Main".
     */
    public static void delShortcut(Activity activity,String shortname)
    {
    	String appClass = activity.getPackageName() + "." + activity.getLocalClassName();
    	delShortcut(activity,shortname,appClass);
    }

    /**
    * 根据路径删除指定的目录或文件，无论存在与否
    *@param filePath 要删除的目录或文件
    */
    public static void deleteFile(String filePath) {
        // A null or empty path is ignored, as is a path that does not exist.
        if(null==filePath || "".equals(filePath)){
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {                  // 判断文件是否存在
            if (file.isDirectory()) {         // 判断是否是目录
                // 若文件路径不以文件分隔符（/或\）结尾，自动添加文件分隔符
                char endChar = filePath.charAt(filePath.length()-1);
                String endStr = String.valueOf(endChar);
                if(!"/".equals(endStr) && !File.separator.equals(endStr)){
                    // Makes child paths join with exactly one separator, e.g. "/sdcard/x" plus
                    // "a.txt" gives "/sdcard/x/a.txt".
                    filePath += File.separator;
                }
                String[] childFileNames = file.list(); // 声明目录下所有的文件 files[];
                for (String childFileName : childFileNames) { // 遍历目录下所有的文件
                    String childFilePathAndName = filePath+childFileName;
                    File childFile = new File(childFilePathAndName);
                    if(childFile.exists()){
                        if(childFile.isDirectory()){
                            childFilePathAndName += File.separator;
                        }
                        // Depth-first: children are removed before their directory because
                        // File.delete fails on a non-empty directory.
                        deleteFile(childFilePathAndName);
                    }
                }
                file.delete();               // 删除文件夹
                AspLog.d(TAG, "delete directory is "+file);
            }
            if(file.isFile()){
                file.delete();               // 删除文件
                AspLog.d(TAG, "delete file is "+file);
            }
        }
    }

	/**
	 * True only for http URLs, not https, whose notconverthtml query parameter is "true" in any
	 * case, or, failing that, whose host matches the pattern below. Any exception, such as from a
	 * URL without a host, yields false.
	 */
	public static boolean checkDontConvertHtml(String url)
	{
		boolean dontconverthtml = false;
		try {
			if (url != null) {
				Uri uri = Uri.parse(url);

				String scheme = uri.getScheme();
				if ("http".equals(scheme)) {
					String notconverthtml = uri.getQueryParameter("notconverthtml");
					if (!TextUtils.isEmpty(notconverthtml) && notconverthtml.equalsIgnoreCase("true")) {
						dontconverthtml = true;
					} else {
						String host = uri.getHost();
						if (host.matches("")) {
							dontconverthtml = true;
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return dontconverthtml;
	}
	
	/**
	 * Extracts the first non-directory entry whose name ends in ".jpg", ".png" or "jpeg" into
	 * savepath + savefilename without its extension, then stops. savepath is concatenated
	 * directly, so it needs a trailing separator: "cover.jpg" with "/sdcard/x/" writes
	 * "/sdcard/x/cover". Returns that path, or null when the zip is missing, holds no image or an
	 * IO error occurs.
	 */
	public static String saveZipSelectedFile(String savefilename,String zipfilepath,String savepath)
	{
		String savefile = null;
		final int BUFFER = 1024*1024;
		File file = new File(zipfilepath);
        if (!file.exists()) {
			return savefile;
		}
        InputStream is = null;
        FileOutputStream fos = null;
        boolean isOk = false;
        boolean isOpenFos = false;
        boolean isOpenIs = false;
        try {
			ZipFile zipFile = new ZipFile(file);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			File newdir = new File(savepath);
			if (!newdir.exists()) {
				newdir.mkdirs();
			}
			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) entries.nextElement();
				if (!zipEntry.isDirectory()) {
					String zipfilename = zipEntry.getName();
					boolean startWith =	zipfilename.endsWith(".jpg")
							|| zipfilename.endsWith(".png")
							|| zipfilename.endsWith("jpeg");
					if(startWith ){
							int indexNumber = zipfilename.lastIndexOf(47);
							String finalZipFileName = null;
							if (indexNumber != -1) {
								finalZipFileName = new String(
										zipfilename.substring(indexNumber
												+ 1));
							}
							
							is = zipFile.getInputStream(zipEntry);
							String filename = savefilename;
							// Only the last extension is dropped: "a.b.jpg" becomes "a.b", and a
							// name without '.' is kept whole.
							int findex = savefilename.lastIndexOf(".");
							if (findex != -1) {
								filename = savefilename.substring(0, findex);
							}
							isOpenIs = true;
							fos = new FileOutputStream(savepath
									+ filename);
							isOpenFos = true;
							int readSize = 0;
							byte[] buf = new byte[BUFFER];
							while ((readSize = is.read(buf, 0, BUFFER)) != -1) {
								fos.write(buf, 0, readSize);
							}
							savefile = savepath
									+ filename;
							break;
						}
					}
				}
			isOk = true;
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(isOpenFos){
					try {
						fos.close();
				        fos = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			
				if(isOpenIs){
					try {
						is.close();
				        is = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		}

		return isOk?savefile:null;
	}
	
	/**
	 * Points to "/mm/cache/" on external storage when it exists and is mounted, otherwise to the
	 * app's internal files directory; both end in '/', so callers can append file names directly.
	 */
	public static String getImgCachePath()
	{
		String newpath = "/data/data/com.zentezo.mm/files/";
		File fp = Environment.getExternalStorageDirectory();	
		if (fp != null && fp.exists() && PackageUtil.isExternalStorageMounted()) {
			newpath = fp + "/mm/cache/";
		}else{
			newpath = "/data/data/com.zentezo.mm/files/";
		}
    	return newpath;
	}
	
	/**
	 * Install id cached for the process; filled from preferences or newly generated by getUUID.
	 */
	private static String gUUID = null;
	
	/**
	 * Returns the cached id, else the stored one, else a new random UUID that is stored before
	 * returning. Locking on the class makes concurrent first calls share one id instead of each
	 * storing its own.
	 */
	public static String getUUID(Context context)
	{
		synchronized (AspireUtils.class) {
			String uuid;
			if (!TextUtils.isEmpty(gUUID)) {
				uuid = gUUID;
			} else {
				SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_GLOBAL,
						Context.MODE_PRIVATE);
				gUUID = sp.getString(GLOBAL_KEY_UUID, null);
				if (!TextUtils.isEmpty(gUUID)) {
					uuid = gUUID;
				} else
				{
					UUID idOne = UUID.randomUUID();
					gUUID = idOne.toString();
					
					// store uuid into storage
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(GLOBAL_KEY_UUID, gUUID);
					editor.commit();
					uuid = gUUID;
				}
			}
			return uuid;
		}
	}
	
	/**
	 * Null-safe equality. Trace: (null, null) is true via ==; (null, "a") fails the second clause;
	 * ("a", null) fails equals; ("a", "a") passes equals.
	 */
	public static boolean compareString(String str1,String str2)
	{
		return str1 == str2 || ((str1==null||str1.equals(str2)) && (str1 != null || str2==null));
	}
	
	/**
	 * Null and an empty array compare equal because both count as length 0; elements are compared
	 * null-safely and in order.
	 */
	public static boolean compareStringArray(String[] ts1,String[] ts2)
	{
		if(ts1 == ts2)
			return true;
		
		int N1 = ts1 != null ? ts1.length:0;
		int N2 = ts2 != null ? ts2.length:0;
		if(N1 != N2)
			return false;
		
		for(int k=0;k<N1;k++) {
			String s1 = ts1[k];
			if((s1 != null && !s1.equals(ts2[k]))
					|| (s1==null && ts2[k]!=null))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Null-safe equals: two nulls are equal, exactly one null is not.
	 */
	public static boolean compareObject(Object o1,Object o2)
	{
		if(o1 == o2) return true;
		if(o1 == null && o2 != null) return false;
		if(o1 != null && o2 == null) return false;
		
		if(!o1.equals(o2)) return false;
		return true;
	}
	
	/**
	 * Like compareStringArray but also requires each pair to share the same runtime class, so an
	 * ArrayList and a LinkedList with the same items, equal by equals, count as different. Null
	 * and an empty array compare equal.
	 */
	public static boolean compareObjectArray(Object[] os1,Object[] os2)
	{
		if(os1 == os2)
			return true;
		
		int N1 = os1 != null ? os1.length:0;
		int N2 = os2 != null ? os2.length:0;
		if(N1 != N2)
			return false;
		
		for(int k=0;k<N1;k++) {
			Object s1 = os1[k];
			Object s2 = os2[k];
			if(s1 == null && s2 != null)
				return false;
			
			if(s1 != null && s2 == null)
				return false;
			
			if(!s1.getClass().equals(s2.getClass()))
				return false;
			
			if(!s1.equals(s2))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Removes the last character only when cutString is exactly that single character, e.g.
	 * ("a,b,", ",") gives "a,b"; a cutString of two or more characters never matches. The buffer
	 * is changed in place. A null buffer, or a null or empty cutString, returns a new empty buffer
	 * and drops any content.
	 */
	public static StringBuffer cutLastString(StringBuffer sourceBuffer,String cutString)
	{
		if(sourceBuffer != null && cutString !=null && !"".equals(cutString))
		{
			int length = sourceBuffer.length();
			if(length > 0)
			{
				char tmp = sourceBuffer.charAt(length-1);
				if(cutString.equals(String.valueOf(tmp)))
				{
					sourceBuffer = sourceBuffer.deleteCharAt(length-1);
				}
			}
		}
		else
		{
			sourceBuffer = new StringBuffer("");
			
		}
		return sourceBuffer;
	}
	
    /**
     * Produces a width x height bitmap showing the source through an oval mask. The source is
     * first scaled so its shorter side matches the target, keeping the aspect ratio; then the
     * top-left width x height part of that copy is drawn unscaled. Example: 200x400 into 100x100
     * scales to 100x200 and keeps the top 100x100 inside a circle. The scaled copy is recycled;
     * the source is left to the caller.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int width, int height) {
    	int sourcewidth = bitmap.getWidth();
    	int sourceheight = bitmap.getHeight();

		float sale = 1;
		
		int destwidth;
		int destheight;
		if(sourceheight > sourcewidth){
			sale = ((float)sourceheight)/((float)sourcewidth) * 1f;
			destwidth = width;
			destheight = (int) (destwidth*sale);
		}
		else{
			sale = ((float)sourcewidth)/((float)sourceheight) * 1f;
			destheight = height;
			destwidth = (int) (destheight*sale);
		}
		Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, destwidth, destheight,false);
        
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawOval(rectF, paint);
        
        canvas.clipRect(rect);
        // SRC_IN keeps bitmap pixels only where the oval was painted, so everything outside the
        // oval ends up transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        
        canvas.drawBitmap(bitmap1, rect, rect, paint);
        bitmap1.recycle();
        return output;
    }
    
    /**
     * Acts only when needLocalProxy returns false. It disables platform notifications, applies
     * whichever BugfixUtil device workarounds their checks select, and then tries the proxy
     * setters from oldest platform API to newest.
     */
    @SuppressWarnings("deprecation")
	public static void ensureProxyConfig(Context context,HttpHost proxy,WebView webview)
    {
    	if(!needLocalProxy(context)) {
    		ReflectHelper.callStaticMethod(WebView.class,"disablePlatformNotifications",null,null);
			Object network = ReflectHelper.callStaticMethod("android.webkit.Network","getInstance",
      				 												new Class[]{Context.class},
      				 												new Object[]{context});
			if(network != null) {
				final Object sendQueue = ReflectHelper.getDeclaredFieldValue(network, "mRequestQueue");
				if(BugfixUtil.SamsungMultApn.isMultApnModel()) {
					BugfixUtil.SamsungMultApn.fixWebViewProxyBug(context, sendQueue);
				}else if(BugfixUtil.SamsungI9308.isSamSungI9308() && webview != null) {
					BugfixUtil.SamsungI9308.fixWebViewProxyBug(context, webview,proxy);
				}
			      if (BugfixUtil.HtcG6.isHtcG6(sendQueue)) {
			    	  BugfixUtil
			            .HtcG6
			            .fixWebViewProxyBug(context, sendQueue);
			        }
			}

	    	// Setters are tried in order and the first that reports success stops the chain; the
	    	// direct write of mProxyHost below runs only when all four report failure and the
	    	// Network instance exists. An equal proxy already in place is not rewritten, and a
	    	// null proxy clears it.
	    	if(!setProxyUpToHC(context, proxy) && !setProxyICS(context, proxy) && !setProxyJBPlus(context, proxy) && !setProxyKitkatPlus(context,proxy) && network != null){
				final Object sendQueue = ReflectHelper.getDeclaredFieldValue(network, "mRequestQueue");
				if(sendQueue != null) {
					Object proxyhost = ReflectHelper.getDeclaredFieldValue(sendQueue, "mProxyHost");
					if(proxy == null) {
						ReflectHelper.setDeclaredFieldValue(sendQueue, "mProxyHost", proxy);
					}else
					{
						if(!proxy.equals(proxyhost))
							ReflectHelper.setDeclaredFieldValue(sendQueue, "mProxyHost", proxy);
					}
					
					 if(BugfixUtil.HtcG6.isHtcG6(sendQueue))
				        {
				            BugfixUtil.HtcG6.fixWebViewProxyBug(context,sendQueue);
				        }
					 if(BugfixUtil.SamsungMultApn.isMultApnModel()) {
				        	BugfixUtil.SamsungMultApn.fixWebViewProxyBug(context, sendQueue);
				        }
					 if (BugfixUtil.GenericV4Later.isV4Later()) {
				            BugfixUtil.GenericV4Later.fixWebViewProxyBug(context,proxy);
				        }
				}
	        }
    	}
    }
	
	/**
	 * Below platform version 14 returns true when the Network instance, its request queue or the
	 * queue's mProxyHost field cannot be reached, so ensureProxyConfig skips its WebView setup in
	 * that case; from version 14 on it always returns false.
	 */
	public static boolean needLocalProxy(Context context)
	{
		// make sure the check code is match with the setProxy code below 
		if(MobileAdapter.getInstance().getVersion() < 14)
		{
			Object network = ReflectHelper.callStaticMethod("android.webkit.Network","getInstance",
					 												new Class[]{Context.class},
					 												new Object[]{context});
			if(network == null)
				return true;
			
			Object sendQueue = ReflectHelper.getDeclaredFieldValue(network, "mRequestQueue");
			if(sendQueue == null)
				return true;
						
			final Class<?> c = sendQueue.getClass();
			Object proxyhost = null;
			try {
				Field field = c.getDeclaredField("mProxyHost");
				field.setAccessible(true);
				proxyhost = field.get(sendQueue);
			} catch(NoSuchFieldException ex) {
				ex.printStackTrace();
				return true;
		    }catch(Exception ex) {
		    	ex.printStackTrace();
		    	return true;
		    }
			
			AspLog.w(TAG,"**** needLocalProxy proxy="+proxyhost);
		}
		return false;
	}
	/**
	 * Writes proxyServer, or null to clear it, into the private mProxyHost of the Network request
	 * queue, reporting true once that queue is found and false when Network or the queue is
	 * missing.
	 */
	private static boolean setProxyUpToHC(Context context, HttpHost proxyServer) {
        boolean hasSetProxy = false;
        AspLog.d(TAG, "Setting proxy with <= 3.2 API.");
        Object network = ReflectHelper.callStaticMethod("android.webkit.Network","getInstance",
				new Class<?>[]{Context.class},
				new Object[]{context});
        if(network == null) {
    		AspLog.e(TAG, "error getting network: network is null");
        } else {
        	Object sendQueue = ReflectHelper.getDeclaredFieldValue(network,"mRequestQueue");
        	if(sendQueue == null) {
        		AspLog.e(TAG, "Request queue is null");
        	}
        	else {
            	if(proxyServer == null)
            	{
            		ReflectHelper.setDeclaredFieldValue(sendQueue, "mProxyHost", proxyServer);
            	}
            	else
            	{// Set a new proxy
            		ReflectHelper.setDeclaredFieldValue(sendQueue, "mProxyHost", proxyServer);
            	}
                
                hasSetProxy = true;
                AspLog.d(TAG, "Setting proxy with <= 3.2 API successful!");
        	}
        }
        return hasSetProxy;
    }
	/**
	 * Reads the static BrowserFrame.sJavaBridge, builds an android.net.ProxyProperties from host
	 * and port with no exclusion list when a proxy is given, and calls
	 * JWebCoreJavaBridge.updateProxy with it. Returns true once the call has been made; a missing
	 * bridge or class, or any exception, gives false.
	 */
	private static boolean setProxyICS(Context context, HttpHost proxyServer) {
        boolean hasSetProxy = false;

        try {
            AspLog.d(TAG, "Setting proxy with 4.0 API.");

            Object javaBridge = ReflectHelper.getStaticFieldValue("android.webkit.BrowserFrame","sJavaBridge");
            if(javaBridge == null) {
            	AspLog.e(TAG, "failed to set HTTP proxy: sJavaBridge");
            	return false;
            }
                Object val = null;
                Class<?> proxyClassz = null;
                if (proxyServer != null) {
                    proxyClassz = Class.forName("android.net.ProxyProperties");
                    val = ReflectHelper.newInstance("android.net.ProxyProperties",
                    								new Class[]{String.class,int.class,String.class},
                    								new Object[]{proxyServer.getHostName(),proxyServer.getPort(),null});
                    
                }
                
                ReflectHelper.callDeclaredMethod(javaBridge,
                							  "android.webkit.JWebCoreJavaBridge",
                		                      "updateProxy",
                		                      new Class<?>[]{proxyClassz},
                		                      new Object[]{val});

                hasSetProxy = true;
                AspLog.d(TAG, "Setting proxy with 4.0 API successful!");
        } catch (Exception ex) {
            AspLog.e(TAG, "failed to set HTTP proxy: " + ex);
        }
        return hasSetProxy;
    }

	/**
	 * Repeats the setProxyICS steps with its own log messages and the same return rules.
	 */
	@SuppressWarnings("deprecation")
	private static boolean setProxyJBPlus(Context context, HttpHost proxyServer) {
        AspLog.d(TAG, "Setting proxy with >= 4.1 API.");
		try {
			Object javaBridge = ReflectHelper.getStaticFieldValue("android.webkit.BrowserFrame",
					"sJavaBridge");
			if (javaBridge == null) {
				AspLog.e(TAG, "Setting proxy with >= 4.1 API failed with error: sJavaBridge ");
				return false;
			}

			Object val = null;
			Class<?> proxyClassz = null;
			if (proxyServer != null) {
				proxyClassz = Class.forName("android.net.ProxyProperties");
				val = ReflectHelper.newInstance("android.net.ProxyProperties", new Class[] {
						String.class, int.class, String.class }, new Object[] {
						proxyServer.getHostName(), proxyServer.getPort(), null });
			}

			ReflectHelper.callDeclaredMethod(javaBridge, "android.webkit.JWebCoreJavaBridge",
					"updateProxy", new Class<?>[] { proxyClassz }, new Object[] { val });
		} catch (Exception ex) {
			AspLog.e(
							TAG,
							"Setting proxy with >= 4.1 API failed with error: "
									+ ex.getMessage());
			return false;
		}
		AspLog.d(TAG,"Setting proxy with >= 4.1 API successful!");
		return true;
    }
	
	/**
	 * When BugfixUtil.Android44Later.isAndroid44Later() holds, hands the proxy to that helper and
	 * reports true without checking the outcome; otherwise returns false so the caller falls
	 * through.
	 */
	private static boolean setProxyKitkatPlus(Context context,HttpHost host){
		if(!BugfixUtil.Android44Later.isAndroid44Later())
			return false;
		
		AspLog.d(TAG, "Setting proxy with >= 4.4 API.");
		BugfixUtil.Android44Later.fixWebViewProxyBug(context,host);
		return true;
	}
	
	/**
	 * A null uri gives false whatever defaultValue is; a missing key gives defaultValue. A present
	 * value is false only for "false" or "0" in any case, so "?debug=FALSE" gives false while
	 * "?debug=yes" and "?debug=" give true.
	 */
	public static boolean getBooleanQueryParameter(Uri uri, String key, boolean defaultValue) 
	{
	    if(uri == null){
	    	defaultValue = false;
	    }else
	    {
	    	final String flag = uri.getQueryParameter(key);
	    	if(flag != null)
	    	{
	    		final String f=flag.toLowerCase(Locale.ROOT);
	    		defaultValue = "false".equals(f) || "0".equals(f)? false : true; // anything is true, except "false" or "0".
	    	}
	    }
	    return defaultValue;
	}
	
	/**
	 * Unparseable input counts as 0. Values above 1000 are divided by 1000, formatted with one
	 * decimal and followed by the suffix chosen by iskm, so "1530" gives "1.5". Values up to 1000
	 * get no decimals, so exactly "1000" stays "1000". DecimalFormat rounds half-even, e.g. "2.5"
	 * gives "2".
	 */
	public static String convertDistance(String distancestr)
	{
		float distance = 0;
		try{
			distance = Float.parseFloat(distancestr);
		}catch(Exception ex)
		{}
		boolean iskm = false;
		DecimalFormat fnum;
		if(distance>1000)
		{
			iskm = true;
			distance /= 1000;
			fnum = new DecimalFormat("##0.0");
		}else
		{
			fnum = new DecimalFormat("##0");
		}
		return fnum.format(distance)+(iskm?"":"");
	}
	
	/**
	 * Formats with one decimal and half-even rounding, so "4.26" gives "4.3"; null or unparseable
	 * input gives "0.0" before the suffix.
	 */
	public static String convertScore(String scorestr)
	{
		float score = 0;
		try{
			score = Float.parseFloat(scorestr);
		}catch(Exception ex)
		{}
		DecimalFormat fnum = new DecimalFormat("##0.0");
		return fnum.format(score)+"";
	}
	
	/**
	 * Index of the first element equal to item, or -1 when absent or when items is null; a null
	 * element throws NullPointerException.
	 */
	public static int getIndex(String item,String[] items)
	{
		if(items != null){
			for(int i=0;i<items.length;i++){
				if(items[i].equals(item)){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Age from whole calendar months between date and now, ignoring days: years and leftover
	 * months are appended, each only when non-zero, with the suffix literals below. Example: born
	 * in March of year Y, now January of Y+2 gives (2*12)+0-2 = 22 months, i.e. 1 year and 10
	 * months. A date of 0 returns null.
	 */
	public static String getBrithdayStrByDate(long date)
	{
		String s = null;
		if(date != 0) {
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			if(!calendar.before(date)){
				int curyear = calendar.get(Calendar.YEAR);
				int curmonth = calendar.get(Calendar.MONTH);
				calendar.setTimeInMillis(date);
				int birthyear = calendar.get(Calendar.YEAR);
				int birthmonth = calendar.get(Calendar.MONTH);
				int totalmonth = ((curyear-birthyear)*12) + curmonth - birthmonth;
				int year = totalmonth/12;
				int month = totalmonth%12;
				StringBuffer sb = new StringBuffer();
				if(year != 0) {
					sb.append(year + "");
				}
				if(month != 0) {
					sb.append(month + "");
				}
				s=sb.toString();
			}	
		}
		return s;
	}
	
	/**
	 * Builds a date part, a space, a period label and HH:mm. A different year or month uses the
	 * patterns below; within the same month and the same DAY_OF_WEEK_IN_MONTH band (days 1-7, 8-14
	 * and so on), a gap of zero or one day gets a fixed label, other gaps the weekday from
	 * getWeek; in a different band the date part keeps its initial value.
	 */
	public static String getChatFormatTime(long time)
	{
		String datestr = "";
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(time);
		
		int year = calendar.get(Calendar.YEAR);
		
		Calendar curcalendar = Calendar.getInstance(Locale.CHINA);
		curcalendar.setTimeInMillis(System.currentTimeMillis());
		
		int curyear = curcalendar.get(Calendar.YEAR);
		
		if(year != curyear) {
			SimpleDateFormat sdf = new SimpleDateFormat("");
			datestr = sdf.format(new Date(time));
		}else
		{
			int month = calendar.get(Calendar.MONTH);
			int curmonth = curcalendar.get(Calendar.MONTH);
			
			if(curmonth != month) {
				SimpleDateFormat sdf = new SimpleDateFormat("");
				datestr = sdf.format(new Date(time));
			}else
			{
				int dayofweekinmonth = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
				int curdayofweekinmonth = curcalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
				
				if(dayofweekinmonth != curdayofweekinmonth) {
					
				}else
				{
					int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
					int curdayofmonth = curcalendar.get(Calendar.DAY_OF_MONTH);
					
					if(Math.abs(curdayofmonth-dayofmonth)== 0) {
						datestr = "";
					}else if(Math.abs(curdayofmonth-dayofmonth) == 1) {
						datestr = "";
					}else
					{
						datestr = getWeek(time);
					}
				}
			}
		}
		
		String timestr = "";
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Hour bands 0-6, 7-11, 12-14, 15-18 and 19-23 each pick a period label; hour and minute
		// are then zero-padded, so 9:05 becomes "09:05".
		if(hour>=0 && hour <=6) {
			timestr = "";
		}else if(hour < 12){
			timestr = "";
		}else if(hour <= 14) {
			timestr = "";
		}else if(hour <= 18) {
			timestr = "";
		}else if(hour <= 23){
			timestr = "";
		}
		
		String hourstr, minutestr;
		int minute = calendar.get(Calendar.MINUTE);
		if(hour<10){
			hourstr = "0"+hour;
		}else{
			hourstr = hour+"";
		}
		if(minute<10){
			minutestr = "0"+minute;
		}else{
			minutestr = minute+"";
		}
		timestr += hourstr + ":" + minutestr;
		return datestr+" "+timestr;
	}
	
	/**
	 * Maps DAY_OF_WEEK of the given time, read in the device's default time zone, to a label;
	 * every Calendar day constant has its own case.
	 */
	public static String getWeek(long time)
	{
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(time);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		
		String weekstr = "";
		
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			weekstr = "";
			break;
		case Calendar.MONDAY:
			weekstr = "";
			break;
		case Calendar.TUESDAY:
			weekstr = "";
			break;
		case Calendar.WEDNESDAY:
			weekstr = "";
			break;
		case Calendar.THURSDAY:
			weekstr = "";
			break;
		case Calendar.FRIDAY:
			weekstr = "";
			break;
		case Calendar.SATURDAY:
			weekstr = "";
			break;
		}
		return weekstr;
	}
	
	/**
	 * A time in the current calendar year uses the short pattern below, any other year
	 * "yyyy/MM/dd".
	 */
	public static String getDateStr(long time)
	{
		SimpleDateFormat sdf;
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(time);
		int commentyear = calendar.get(Calendar.YEAR);
		
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		int curyear = calendar.get(Calendar.YEAR);
		if(curyear == commentyear) {
			sdf = new SimpleDateFormat("");
		}else
		{
			sdf = new SimpleDateFormat("yyyy/MM/dd");
		}
		return sdf.format(new Date(time));
	}
	/**
	 * Converts seconds to minutes as a float: under 60 minutes prints minutes, e.g. 90 s gives
	 * "1.5"; a whole number of hours prints hours, e.g. 3600 s gives "1.0"; otherwise hours and
	 * truncated minutes, e.g. 5430 s is 90.5 min, giving 1 and 30. Each number is followed by its
	 * suffix literal.
	 */
	public static String timeFormatter(int seconds) {
		String s;
		float i = seconds/60f;
		
		if(i<60) {
			s = String.valueOf(i) +  "";
		}else{
			if((i%60) == 0) {
				s = String.valueOf(i/60) + "";
			}else
			{
				int hour = (int) (i/60);
				int minute =  (int) (i%60);
				s =  String.valueOf(hour) + "" + minute + "";
			}
		}
		return s;
	}
	
	/**
	 * Runs on a queueWork thread and calls both listener methods on that thread, not the UI
	 * thread. The file path is resolved only to read EXIF rotation; the pixels come through the
	 * ContentResolver. The image is decoded twice: once sampled to screen size, rotated and
	 * compressed into imagedata, and once sampled to desiresize or screen size, rotated and kept
	 * as bitmap. After an IO failure the listener still gets imageinfo, with its fields unset.
	 */
	public static void compressBitmap(final Activity context, final Uri uri,final BitmapLoader.Size desiresize, final CompressListener listener)
	{
		queueWork(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStartCompress();
				}
				final ContentResolver cr = context.getContentResolver();

				final LocalImageManager.ImageInfo imageinfo = new LocalImageManager.ImageInfo();
				try {
					String path = null;
					String scheme = uri.getScheme();
					// content: URIs take the first non-empty MediaStore DATA value; file: URIs
					// drop the scheme prefix; any other scheme leaves path null, and the rotation
					// then defaults to 0.
					if ("content".equals(scheme)) {
						Cursor cursor = context.managedQuery(uri, new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						if (cursor != null && cursor.getCount() > 0) {
							while (cursor.moveToNext()) {
								path = cursor.getString(column_index);
								if (!isEmpty(path)) {
									break;
								}
							}
						}
					} else if ("file".equals(scheme)) {
						path = uri.toString().substring("file://".length());
					}

					int bitmapdegree = getBitmapDegree(path);
					final InputStream is = cr.openInputStream(uri);
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					Bitmap bitmap = null;
					while ((n = is.read(buffer)) != -1) {
						bao.write(buffer, 0, n);
					}
					buffer = bao.toByteArray();

					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels
					// are allocated, so the size is known before a sample size is chosen.
					newOpts.inJustDecodeBounds = true;
					bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, newOpts);
					newOpts.inJustDecodeBounds = false;
					final DisplayMetrics dm = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay().getMetrics(dm);
					int w = newOpts.outWidth;
					int h = newOpts.outHeight;
					float hh = dm.heightPixels;
					float ww = dm.widthPixels;
					// Scale factor from the longer side: a 4000x3000 image on a 1080x1920 screen
					// gives (int)(4000/1080) = 3. The decoder rounds inSampleSize down to a power
					// of two, so it decodes at half size, 2000x1500. A square image meets neither
					// condition and stays at 1.
					int be = 1;
					if (w > h && w > ww) {
						be = (int) (w / ww);
					} else if (w < h && h > hh) {
						be = (int) (h / hh);
					}
					if (be <= 0)
						be = 1;
					newOpts.inSampleSize = be;
					bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, newOpts);
					bitmap = rotateBitmapByDegree(bitmap, bitmapdegree);
					imageinfo.imagedata = compress(bitmap);
					bitmap.recycle();
					
					// The second pass targets the requested size when one is given and reuses w
					// and h from the bounds decode.
					if(desiresize != null) {
						hh = desiresize.height;
						ww = desiresize.width;
					} else {
						hh = dm.heightPixels;
					    ww = dm.widthPixels;
					} 
				    be = 1;
					if (w > h && w > ww) {
						be = (int) (w / ww);
					} else if (w < h && h > hh) {
						be = (int) (h / hh);
					}
					if (be <= 0)
						be = 1;
					newOpts.inSampleSize = be;
					bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, newOpts);
					bitmap = rotateBitmapByDegree(bitmap, bitmapdegree);
					try {
						is.close();
						bao.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					imageinfo.bitmap = bitmap;

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onCompleteCompress(imageinfo);
				}
			}
		});
	}
	
	/**
	 * Synchronous variant of the Uri version without EXIF rotation. Reads the whole stream into
	 * memory, keeps a screen-sampled compressed copy in imagedata and a desiresize-sampled bitmap
	 * in bitmap, and closes in on success. After an IO failure the returned imageinfo has its
	 * fields unset.
	 */
	public static LocalImageManager.ImageInfo compressBitmap(Activity context,InputStream in,BitmapLoader.Size desiresize) 
    {
		 final LocalImageManager.ImageInfo imageinfo = new LocalImageManager.ImageInfo();
		 
		 try {
			final InputStream is = in;
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			Bitmap bitmap = null;
			while ((n = is.read(buffer)) != -1) {
				bao.write(buffer, 0, n);
			}
			buffer=bao.toByteArray();

			BitmapFactory.Options newOpts = new BitmapFactory.Options();  
			newOpts.inJustDecodeBounds = true;  
			bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, newOpts);  
			newOpts.inJustDecodeBounds = false;  
			DisplayMetrics dm = new DisplayMetrics();  
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;  
			float hh = dm.heightPixels;
			float ww = dm.widthPixels;
			int be = 1;
			if (w > h && w > ww) {  
				be = (int) (w / ww);  
			} else if (w < h && h > hh) {
				be = (int) (h / hh);  
			} 
			if (be <= 0)   
				be = 1;   
			newOpts.inSampleSize = be; 
			bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, newOpts);
			imageinfo.imagedata = compress(bitmap);
			bitmap.recycle();
			
			if(desiresize != null) {
				hh = desiresize.height;
				ww = desiresize.width;
			} else {
				hh = dm.heightPixels;;
			    ww = dm.widthPixels;
			} 
		    be = 1;
			if (w > h && w > ww) {  
				be = (int) (w / ww);  
			} else if (w < h && h > hh) {
				be = (int) (h / hh);  
			} 
			if (be <= 0)   
				be = 1;   
			newOpts.inSampleSize = be; 
			bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, newOpts);
			
			try {
				is.close();
				bao.close();
			} catch (IOException e) {
				e.printStackTrace();
			}  
			imageinfo.bitmap = bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageinfo;
     }  

	/**
	 * Compresses image into imagedata and then recycles it, so the caller must not use image
	 * afterwards. The returned bitmap is decoded from the compressed bytes, sampled against
	 * desiresize or, without it, the screen.
	 */
	public static LocalImageManager.ImageInfo compressBitmap(Activity context,Bitmap image,BitmapLoader.Size desiresize) 
    {
		LocalImageManager.ImageInfo imageinfo = new LocalImageManager.ImageInfo();
		imageinfo.imagedata = compress(image);
		image.recycle();
		
		ByteArrayInputStream isBm = new ByteArrayInputStream(imageinfo.imagedata);
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		//开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		DisplayMetrics dm = new DisplayMetrics();  
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float hh = dm.heightPixels;
		float ww = dm.widthPixels;
		if(desiresize != null) {
			hh = desiresize.height;
			ww = desiresize.width;
		}
		
		//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;//be=1表示不缩放
		if (w > h && w > ww) { //如果宽度大的话根据宽度固定大小缩放  
			be = (int) (newOpts.outWidth / ww);  
		} else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放  
			be = (int) (newOpts.outHeight / hh);  
		} 
		if (be <= 0)   
			be = 1;   
		newOpts.inSampleSize = be;//设置缩放比例
		//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(imageinfo.imagedata);;
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		
		imageinfo.bitmap = bitmap;
		
		return imageinfo;
     }  
	
	/**
     * 质量压缩
     */
	public static byte[] compress(Bitmap image) {
		// Starts with a PNG encoding, where the quality argument has no effect, and while the
		// result exceeds 500 KB in whole kilobytes (513024 bytes or more) re-encodes as JPEG at
		// quality 90, 80 and so on. If the image is still too large at quality 0, the next step
		// passes -10, Bitmap.compress rejects it, and the caught exception makes the method return
		// null.
		byte[] data = null;
		
		try {
			int options = 100;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
			

			while (baos.toByteArray().length / 1024 > 500) {//循环判断如果压缩后图片是否大于500kb,大于继续压缩		
				baos.reset();//重置baos即清空baos
				options -= 10;//每次都减少10
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
			}
			data = baos.toByteArray();
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

	    }catch (Exception e) {
	    	AspLog.e(TAG, e.toString());
	    }
		
		return data;
	}
	
  /**
   * 质量压缩
   */
   public static Bitmap compressImage(Bitmap image) {  
 
  // Encodes as JPEG at quality 100, then lowers the quality by 10 until the result is at most 100
  // KB in whole kilobytes; recycles image and returns a new bitmap decoded from the final bytes.
  // Unlike compress, a quality below 0 is not caught here and the exception reaches the caller.
  ByteArrayOutputStream baos = new ByteArrayOutputStream();  
  image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中  
  int options = 100;  
  while ( baos.toByteArray().length / 1024>100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩         
   baos.reset();//重置baos即清空baos  
   options -= 10;//每次都减少10  
   image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
  }
  image.recycle();
  ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
  Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);  
  try
  {
  	baos.close();
  } catch (IOException e) {
		e.printStackTrace();
	}
  
  return bitmap; 
 }
	
	/**
	 * Callbacks of the asynchronous compressBitmap: onStartCompress before any work,
	 * onCompleteCompress with the full or partly filled result; both run on the worker thread.
	 */
	public interface CompressListener {
		void onStartCompress();
		void onCompleteCompress(LocalImageManager.ImageInfo imageinfo);
	}
	
	//根据性别获得字符串
	public static String getSexStr(int sex){
		// 0 and 1 map to labels; any other value returns the initial string.
		String str = "";
		if(sex == 0)
		{
			str = "";		            		
		}
		else if(sex == 1){
			str = "";
		}
		return str;
	}
	//根据年级获得字符串
	public static String getGradeStr(Resources res, int grade)
	{
		// grade is 1-based: grade 1 reads element 0 of R.array.grade_strs. Out-of-range grades,
		// such as 0 giving index -1, are caught and return the initial string.
		String str = "";
		String[] gradestrs = res.getStringArray(R.array.grade_strs);
		int i=grade-1;
		try{
			str=gradestrs[i];
		}catch (Exception e) {
		}
		return str;
	}
	/**
	 * Same as the Resources overload with a built-in table of ten entries, so grades 1 to 10 are
	 * valid.
	 */
	public static String getGradeStr(int grade)
	{
		String str = "";
		String[] gradestrs = {"","","","","","","","","",""};
		int i=grade-1;
		try{
		str=gradestrs[i];
		}catch (Exception e) {
		}
		return str;
	}
	//判断是不是同一天
	public static boolean isSameDate(long milliseconds1,long milliseconds2)
	{
		// Compares year, month and day of month in the device's default time zone with the
		// deprecated Date getters; the time of day is ignored.
		Date date1 = new Date(milliseconds1);
		Date date2 = new Date(milliseconds2);
		
		return date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth() && date1.getDate()==date2.getDate() ;
	}
	
	//根据时间得到学年
	public static int[] getSchoolYear(long time)
	{
		// Returns {schoolyear, termtype} using 1-based months: March to August is term 1 of the
		// school year that began the year before; September to December is term 0 of the current
		// year; January and February are term 0 of the previous year. Example: May of year Y gives
		// {Y-1, 1}, October gives {Y, 0}, February gives {Y-1, 0}.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(time);
		int year = calendar.get(Calendar.YEAR);
		int termtype = 0;
		int schoolyear = year;
		
		int month = calendar.get(Calendar.MONTH)+1;
		if(month < 9 && month > 2) {
			if(month >= 3 && month <= 8) {
				termtype = 1;
				schoolyear=year-1;
			}
		}else{
			if(month >= 9 && month <= 12) {
				schoolyear=year;
			}else if(month >= 1 && month <= 2) {
				schoolyear=year-1;
			}
			termtype = 0;
		}
		
		return new int[]{schoolyear,termtype};
	}
	
	//分享到微信好友、微信朋友圈或新浪微博
	public static boolean share(Context context,ShareInfo shareinfo)
	{
		// sharetype 0 sends to a WeChat chat, 1 to the WeChat timeline and 2 to Weibo, for which
		// context must be an Activity; other types do nothing. For WeChat a url takes precedence
		// over the description, and with neither the method returns false. Returns sendReq's
		// result; the Weibo path and a failed invalideWX return false.
		boolean bRet = false;
		if(shareinfo.sharetype == 0 || shareinfo.sharetype == 1) {
			IWXAPI api = invalideWX(context);
			if (api != null) {
				WXWebpageObject webpage = null;
				WXTextObject textObj = null;
				if (!isEmpty(shareinfo.url)) {
					webpage = new WXWebpageObject();
					webpage.webpageUrl = shareinfo.url;
				} else if (!isEmpty(shareinfo.descriotion)) {
					textObj = new WXTextObject();
					textObj.text = shareinfo.descriotion;
				} else {
					return false;
				}

				WXMediaMessage msg = new WXMediaMessage();
				if (webpage != null) {
					msg.mediaObject = webpage;
				} else if (textObj != null) {
					msg.mediaObject = textObj;
				}
				msg.title = shareinfo.title;
				msg.description = shareinfo.descriotion;
				Bitmap thumb = null;
				boolean needrecycle = true;
				// Thumbnail sources in priority order: resource imgid, decoded here and recycled
				// after encoding; the caller's bitmap, which is left alone; or picurl, downloaded
				// synchronously on the calling thread, where a failure just leaves no thumbnail.
				if (shareinfo.imgid != 0) {
					thumb = BitmapFactory.decodeResource(context.getResources(), shareinfo.imgid);
				} else if (shareinfo.bitmap != null) {
					needrecycle = false;
					thumb = shareinfo.bitmap;
				}else if (!isEmpty(shareinfo.picurl)) {
					try {
						thumb = BitmapFactory.decodeStream(new URL(shareinfo.picurl).openStream());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
				if (thumb != null) {
					msg.thumbData = bmpToByteArray(thumb,needrecycle);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				if(webpage != null){
					req.transaction = buildTransaction("webpage");
				}
				else if(textObj != null){
					req.transaction = buildTransaction("text");
				}
				
				req.message = msg;
				req.scene = (shareinfo.sharetype==1)?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
				bRet = api.sendReq(req);
				String eventid = shareinfo.sharetype==1?"ShareWeixinFriendFamily":"ShareWeiXinFriend";
				BaiduStatisticsWrapper.onEvent(context, eventid);
			}
		}else if(shareinfo.sharetype == 2) {
			shareToSinaWeibo((Activity)context,shareinfo);
		}
		return bRet;
	}
	
	/**
	 * Requires an http or https url and a non-empty title and description by isEmpty, so "null"
	 * fails; otherwise it logs and returns false. Uses a fixed app icon as thumbnail; sharetowx
	 * true targets the timeline, false a chat.
	 */
	public static boolean shareUrlToWxFriends(Context context,boolean sharetowx,String url,String title,String description) {
		boolean bRet = false;
		if(!isHttpUrl(url)) {
			AspLog.e(TAG, "shareUrltToWxFriends url = "+url);
			return bRet;
		}
		if(isEmpty(title) || isEmpty(description)) {
			AspLog.e(TAG, "shareUrltToWxFriends title = "+title+" description = "+description);
			return bRet;
		}

		IWXAPI api = invalideWX(context);
		if (api != null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.noactivity_icon);
			msg.thumbData = bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = sharetowx ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			bRet = api.sendReq(req);
			AspLog.i(TAG, "shareUrltToWxFriends api.sendReq bRet = "+bRet);
		}

		return bRet;
	}
	
	/**
	 * Rebuilds the WeChat API on every call, unregistering the previous handle first. Returns
	 * null, with a toast in two of the cases, when the handle cannot be created, WeChat is not
	 * installed, its supported API level is below WX_TIMELINE_SUPPORTED_VERSION, or registration
	 * fails; mWXApi keeps the new handle even then.
	 */
	public static IWXAPI invalideWX(Context context) {
		IWXAPI api = null;

		if (mWXApi != null) {
			mWXApi.unregisterApp();
		}
		mWXApi = WXAPIFactory.createWXAPI(context, ISCHOOL_APP_ID_FROM_WX, true);
		if (null == mWXApi) {
			AspLog.e(TAG, "shareUrltToWxFriends WXAPIFactory.createWXAPI error");
			return api;
		}

		if (!mWXApi.isWXAppInstalled()) {
			AspLog.e(TAG, "shareUrltToWxFriends not install WeChat");
			AspireUtils.showToast(context,"");
			return api;
		}

		if (mWXApi.getWXAppSupportAPI() < WX_TIMELINE_SUPPORTED_VERSION) {
			AspLog.e(TAG, "shareUrltToWxFriends installed WeChat not support WXSceneTimeline");
			AspireUtils.showToast(context,"微信版本过低");
			return api;
		}

		if (!mWXApi.registerApp(ISCHOOL_APP_ID_FROM_WX)) {
			AspLog.e(TAG, "shareUrltToWxFriends registerApp failed");
			return api;
		}
		
		return mWXApi;
	}
	
	/**
	 * Shares picurl as an image: the full picture is downloaded on the calling thread, scaled to a
	 * 150x150 thumbnail and the original recycled. Every failure is swallowed, so the caller
	 * learns nothing about whether sending happened.
	 */
	private static void shareUrlToWx(Context context,boolean sharetowx,String picurl,String title,String description) {
		try {
			IWXAPI api = invalideWX(context);
			if (api != null) {
				WXImageObject imgObj = new WXImageObject();
				imgObj.imageUrl = picurl;

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				msg.title = title;
				msg.description = description;
				Bitmap bmp = BitmapFactory.decodeStream(new URL(picurl)
						.openStream());
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
				bmp.recycle();
				msg.thumbData = bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = sharetowx ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tags a request with its type followed by the current time in milliseconds, e.g. "img" plus
	 * the clock value; a null type gives the time alone.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * Encodes as PNG at full quality; recycling happens only after compress has written the bytes,
	 * and is skipped when needRecycle is false so caller-owned bitmaps survive.
	 */
	private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Creates the Weibo API, passes the activity's intent and shareinfo.response to
	 * handleWeiboResponse, and sends the message only when checkEnvironment(true) passes and the
	 * client supports the API; an unsupported client gets a toast. The value of
	 * getWeiboAppSupportAPI is not used.
	 */
	private static void shareToSinaWeibo(final Activity activity,ShareInfo shareinfo)
	{
        // 创建微博 SDK 接口实例
        IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "");
        // 监听 SDK 是否被安装
        if (!weiboShareAPI.isWeiboAppInstalled()) {
            // Without the Weibo client a download listener is registered whose cancel shows a
            // toast; the flow below still continues either way.
            weiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(activity, R.string.weibosdk_demo_cancel_download_weibo, Toast.LENGTH_SHORT).show();
                }
            });
        }
        // 处理微博客户端的响应
        weiboShareAPI.handleWeiboResponse(activity.getIntent(), shareinfo.response);
        
        // 注册到新浪微博
        if(weiboShareAPI.checkEnvironment(true)) {
        	weiboShareAPI.registerApp();
        	if(weiboShareAPI.isWeiboAppSupportAPI()) {
	   	        weiboShareAPI.getWeiboAppSupportAPI();
	   	        sendMultiMessage(activity,weiboShareAPI,shareinfo);
        	} else {
        	   Toast.makeText(activity, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
        	}
        }
	}
	
	
	/**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private static void sendMultiMessage(Activity activity,IWeiboShareAPI weiboShareAPI,ShareInfo shareinfo) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // A text part is added only when there is a description, carrying title, url and a
        // thumbnail chosen in the same order as for WeChat. Then a webpage part is added when
        // there is a url, otherwise an image part when any image source exists, so picurl can be
        // downloaded twice, each time on the calling thread. The transaction is the current time
        // in milliseconds and the share is counted as a statistics event.
        if (!isEmpty(shareinfo.descriotion)) {
            TextObject textObject = new TextObject();
            textObject.title = shareinfo.title;
            textObject.text = shareinfo.descriotion; 
            textObject.actionUrl = shareinfo.url;
            Bitmap bmp = null;
            boolean needrecycle = true;
            if (shareinfo.imgid != 0) {
				bmp = BitmapFactory.decodeResource(activity.getResources(), shareinfo.imgid);
			} else if (shareinfo.bitmap != null) {
				needrecycle = false;
				bmp = shareinfo.bitmap;
			}else if (!isEmpty(shareinfo.picurl)) {
				try {
					bmp = BitmapFactory.decodeStream(new URL(shareinfo.picurl).openStream());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
            if (bmp != null) {
            	textObject.thumbData = bmpToByteArray(bmp,needrecycle);
            }
            weiboMessage.textObject = textObject;
        }
        
        if (!isEmpty(shareinfo.url)) {
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = shareinfo.title;
            mediaObject.description = shareinfo.descriotion;
        	if (shareinfo.imgid != 0) {
        		mediaObject.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), shareinfo.imgid));
            } else if (shareinfo.bitmap != null) {
            	mediaObject.setThumbImage(shareinfo.bitmap);
            }else if (!isEmpty(shareinfo.picurl)) {
            	try {
    				mediaObject.setThumbImage(BitmapFactory.decodeStream(new URL(shareinfo.picurl).openStream())); 
    			} catch (MalformedURLException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
            } 
            mediaObject.actionUrl = shareinfo.url;
            mediaObject.defaultText = shareinfo.title;
            weiboMessage.mediaObject = mediaObject;
        }else if (shareinfo.imgid != 0 || shareinfo.bitmap != null || !isEmpty(shareinfo.picurl)) {
            ImageObject imageObject = new ImageObject();
        	if (shareinfo.imgid != 0) {
        		imageObject.setImageObject(BitmapFactory.decodeResource(activity.getResources(), shareinfo.imgid));
            } else if (shareinfo.bitmap != null) {
            	imageObject.setImageObject(shareinfo.bitmap);
            }else if (!isEmpty(shareinfo.picurl)) {
            	try {
            		imageObject.setImageObject(BitmapFactory.decodeStream(new URL(shareinfo.picurl).openStream())); 
    			} catch (MalformedURLException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
            } 
            imageObject.actionUrl = shareinfo.url;
            imageObject.title = shareinfo.title;
            imageObject.description = shareinfo.descriotion;
            weiboMessage.imageObject = imageObject;
        }
        
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        // 3. 发送请求消息到微博，唤起微博分享界面
        weiboShareAPI.sendRequest(request);
        
        BaiduStatisticsWrapper.onEvent(activity, "ShareSina");
    }
    
    
   //根据孩子的性别获得默认头像
	  public static int getDefaultImgByChildrenSex(int childrensex)
	  {
		  // 0 and 1 select the two gendered default images, any other value the generic one.
		  int id = R.drawable.userimg_default;
		  if (childrensex == 0) {
		              id = R.drawable.user_default_boy;
		          } else if (childrensex == 1) {
		              id = R.drawable.user_default_gird;
		          } 
		  return id;
	  }
	  
	//清除内置的TextWatcher监听器
	  public static void clearTextWatcher(EditText edittext) 
	  {
		  // Reads TextView's private mListeners list by reflection and clears it, removing every
		  // TextWatcher attached to edittext; nothing happens when the field cannot be read.
		  List watchers = (List) ReflectHelper.getDeclaredFieldValue(edittext, TextView.class.getName(), "mListeners");
		  if (watchers != null)
		  {
			  watchers.clear();
		  }
	  }
	  /**
	   * Maps the EXIF orientation of the file at path to 90, 180 or 270 degrees; normal, mirrored
	   * or missing orientation, an empty path and read errors all give 0.
	   */
	  public static int getBitmapDegree(String path) {
	        int degree = 0;
	        if(!isEmpty(path)){
	        	 try {// 从指定路径下读取图片，并获取其EXIF信息  
	                 ExifInterface exifInterface = new ExifInterface(path);  
	                 // 获取图片的旋转信息  
	                 int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,  
	                 ExifInterface.ORIENTATION_NORMAL);  
	                 switch (orientation) {  
	                 case ExifInterface.ORIENTATION_ROTATE_90:  
	                     degree = 90;  
	                     break;  
	                 case ExifInterface.ORIENTATION_ROTATE_180:  
	                     degree = 180;  
	                     break;  
	                 case ExifInterface.ORIENTATION_ROTATE_270:  
	                     degree = 270;  
	                     break;  
	                 default:break;
	                 }  
	                 
	             } catch (IOException e) {  
	                 e.printStackTrace();  
	             }  
	        }
	           
	        return degree;
	    }
	    
	    /**
	     * Returns a filtered copy rotated by degree and recycles bm when a new bitmap was made, so
	     * callers must use only the returned bitmap. On OutOfMemoryError bm is returned unrotated.
	     */
	    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {  
	        Bitmap returnBm = null;  
	        // 根据旋转角度，生成旋转矩阵  
	        Matrix matrix = new Matrix();  
	        matrix.postRotate(degree);  
	        try {  
	        	// 将原始图片按照旋转矩阵进行旋转，并得到新的图片  
	        	returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);  
	        } catch (OutOfMemoryError e) { 
	        	
	        }

	        // createBitmap can hand back the source itself, e.g. for degree 0 on an immutable
	        // bitmap; the identity check keeps that result from being recycled.
	        if (returnBm == null) {  
	            returnBm = bm;  
	        }  
	        if (bm != returnBm) {  
	            bm.recycle();  
	        }  
	        
	        return returnBm;  
	    }
}
