/*
 * Static helpers with no instances. They share a little static state: a lazily built thread pool
 * behind queueWork, which compressImage and share use for background work; a cached device UUID;
 * the WeChat API object that invalideWX replaces on each call; and the Weibo handler left for the
 * activity result. Sharing starts with share, which checks or registers the client on the calling
 * thread. It then builds the message on a pool thread through loadShareBitmap, scaleThumb and
 * bmpToByteArray, and sends it.
 */
package com.student.ischool.framework.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.student.ischool.R;
import com.student.ischool.framework.activity.BrowserLauncher;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.JsonReader;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.model.ShareInfo;
import com.student.ischool.framework.model.Size;
import com.student.ischool.statistics.BaiduStatisticsWrapper;
import com.student.ischool.utils.LocalImageManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 应用通用的工具方法:字符串与URL、文件、Activity、图片压缩、微信与微博分享等。
 */
public final class IschoolUtil {

	private static final String TAG = "IschoolUtil";

	private static final String SHARED_PREF_GLOBAL = "com.zentezo.mm.global";
	private static final String GLOBAL_KEY_UUID = "uuid";
	private static final String SHARED_PREF_ISCHOOL = "com.ischool.perf";
	private static final String KEY_MAX_VOICE_LEVEL = "maxvoicelevel";
	private static final String KEY_OS_UA = "osua";
	/**
	 * Appended by getFileTempPath, so "a.apk" becomes "a.apk.tmp".
	 */
	private static final String TEMP_FILE_SUFFIX = ".tmp";
	/**
	 * Authority passed to FileProvider.getUriForFile in cmdDownLoadOverFile.
	 */
	private static final String FILE_PROVIDER_AUTHORITY = "com.student.ischool.takepictureandablum.fileprovider";
	/**
	 * Compared with getWXAppSupportAPI() in invalideWX; an installed client reporting less is
	 * rejected.
	 */
	private static final int WX_TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Passed to the pool as its maximum thread count.
	 */
	private static final int THREADPOOL_QUEUE_SIZE = 30;
	/** 压缩后图片数据的上限(KB) */
	private static final int MAX_IMAGE_KB = 500;

	/**
	 * Replaced on each invalideWX call after the previous instance is unregistered.
	 */
	private static IWXAPI mWXApi;
	/**
	 * Filled by the first getUUID call and guarded by the class lock.
	 */
	private static String gUUID = null;

	/** 分享到微博时的处理器,微博回到应用后由BaseFrameActivity.onActivityResult交给它处理结果 */
	public static WbShareHandler shareHandler;

	/**
	 * Every callback runs on the background thread that did the compression, not on the UI thread.
	 */
	public interface CompressListener {
		void onStartCompress();

		void onCompleteCompress(LocalImageManager.ImageInfo imageinfo);

		void onCompleteBatchCompress(List<LocalImageManager.ImageInfo> imageList);
	}

	private IschoolUtil() {
	}

	// ------------------------------------------------------------ 字符串与URL

	public static boolean isEmpty(String str) {
		// The literal text "null" in any case counts as empty, so "NULL" returns true. Every
		// helper here that checks with isEmpty therefore rejects such a path or URL.
		return (str == null || str.length() == 0 || str.equalsIgnoreCase("null"));
	}

	public static boolean compareString(String str1, String str2) {
		// Null-safe equality: two nulls are equal, and one null is never equal to a string.
		return str1 == str2 || (str1 != null && str1.equals(str2));
	}

	public static boolean isHttpUrl(String url) {
		return (url != null && (url.startsWith("http://") || url.startsWith("https://")));
	}

	public static boolean isUrlString(String url) {
		return url != null && (url.startsWith("file://") || isHttpUrl(url));
	}

	/**
	 * 参数存在时,除"false"和"0"以外都为true;参数不存在时返回默认值,uri为null时返回false。
	 */
	public static boolean getBooleanQueryParameter(Uri uri, String key, boolean defaultValue) {
		if (uri == null) {
			return false;
		}
		final String flag = uri.getQueryParameter(key);
		if (flag != null) {
			final String f = flag.toLowerCase(Locale.ROOT);
			// Examples: "FALSE" gives false, "0" gives false, while "no" and an empty value both
			// give true.
			return !("false".equals(f) || "0".equals(f));
		}
		return defaultValue;
	}

	/**
	 * 去掉首尾的空格、回车和换行,中间的空格保留。
	 */
	public static String stringDeleteNoUsedChar(String infomation) {
		if (isEmpty(infomation)) {
			// Null, "" and "null" are returned unchanged.
			return infomation;
		}
		int start = 0;
		int end = infomation.length();
		while (start < end && isNoUsedChar(infomation.charAt(start))) {
			start++;
		}
		while (end > start && isNoUsedChar(infomation.charAt(end - 1))) {
			end--;
		}
		// The final trim also drops tabs and other control characters the loops keep. Example: "
		// \tab\n" loses the space and the newline in the loops, leaving "\tab", and trim then
		// gives "ab".
		return infomation.substring(start, end).trim();
	}

	private static boolean isNoUsedChar(char c) {
		return c == ' ' || c == '\r' || c == '\n';
	}

	/**
	 * 把html中的链接换成点击时由BrowserLauncher打开(支持ischool://路由),用于TextView。
	 */
	public static CharSequence getClickableHtml(final Activity activity, String html) {
		Spannable spanned = (Spannable) Html.fromHtml(html == null ? "" : html);
		SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
		URLSpan[] urls = builder.getSpans(0, builder.length(), URLSpan.class);
		for (final URLSpan span : urls) {
			int start = builder.getSpanStart(span);
			int end = builder.getSpanEnd(span);
			int flags = builder.getSpanFlags(span);
			ClickableSpan clickable = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					new BrowserLauncher(activity).launchBrowser("", span.getURL(), false);
				}
			};
			// The URLSpan is swapped for a ClickableSpan over the same range with the same flags,
			// so a click goes to BrowserLauncher instead of the default link handling.
			builder.removeSpan(span);
			builder.setSpan(clickable, start, end, flags);
		}
		return builder;
	}

	/**
	 * Reads to EOF and leaves the stream open for its owner. A read error gives null, and an
	 * unknown encoding name falls back to the platform default charset.
	 */
	public static String getInputStreamText(InputStream in, String encode) {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			AspLog.e(TAG, "getInputStreamText error.", e);
			return null;
		}
		byte[] data = out.toByteArray();
		try {
			return new String(data, encode);
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	/**
	 * 把json字符串读入obj的公共字段,出错时obj保持已读到的内容。
	 */
	public static Object readJsonFromStr(Object obj, String str) {
		if (obj == null || str == null) {
			// With no object or no text the object is returned untouched.
			return obj;
		}
		JsonReader jsonReader = null;
		try {
			// The string is encoded to UTF-8 bytes and decoded back as UTF-8 only to feed the
			// stream-based JsonReader.
			jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(str.getBytes("UTF-8")), "UTF-8"));
			JsonObjectReader jor = new JsonObjectReader(jsonReader);
			jor.readObject(obj);
		} catch (Exception e) {
			AspLog.e(TAG, "readJsonFromStr error.", e);
		} finally {
			if (jsonReader != null) {
				try {
					jsonReader.close();
				} catch (Exception e) {
					AspLog.e(TAG, "readJsonFromStr close error.", e);
				}
			}
		}
		return obj;
	}

	// ------------------------------------------------------------ 文件

	/**
	 * URL中取得文件名称
	 */
	public static String getFileName(String url) {
		if (isEmpty(url)) {
			return null;
		}
		String fileName = "temp.pkg";
		int index = url.lastIndexOf("/");
		if (index != -1) {
			fileName = url.substring(index + 1);
		}
		return fileName;
	}

	/** 下载过程中使用的临时文件路径 */
	public static String getFileTempPath(String filePath) {
		if (filePath == null) {
			return null;
		}
		return filePath + TEMP_FILE_SUFFIX;
	}

	/** 文件长度,文件不存在时返回-1 */
	public static long getFileDataLength(String filePath) {
		if (isEmpty(filePath)) {
			return -1;
		}
		File file = new File(filePath);
		// A directory also gives -1, not its size.
		return file.isFile() ? file.length() : -1;
	}

	public static void renameFile(String fromPath, String toPath) {
		if (isEmpty(fromPath) || isEmpty(toPath)) {
			return;
		}
		File from = new File(fromPath);
		File to = new File(toPath);
		if (!from.exists()) {
			AspLog.w(TAG, "renameFile source not exist: " + fromPath);
			return;
		}
		// The target is removed first so the rename can replace it; a failed rename is only
		// logged.
		if (to.exists()) {
			to.delete();
		}
		if (!from.renameTo(to)) {
			AspLog.e(TAG, "renameFile fail: " + fromPath + " -> " + toPath);
		}
	}

	public static byte[] getFileByte(String filePath) {
		if (isEmpty(filePath)) {
			return null;
		}
		FileInputStream in = null;
		try {
			File file = new File(filePath);
			in = new FileInputStream(file);
			// The buffer is presized to the file length, with a floor of 32 bytes.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			AspLog.e(TAG, "getFileByte fail, path=" + filePath, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 删除文件或整个目录,不存在时什么也不做
	 */
	public static void deleteFile(String filePath) {
		if (isEmpty(filePath)) {
			return;
		}
		deleteFile(new File(filePath));
	}

	/**
	 * Children are deleted before their directory, because a directory must be empty to delete. If
	 * listFiles returns null, the directory's own delete fails and is logged.
	 */
	private static void deleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		if (!file.delete()) {
			AspLog.w(TAG, "delete fail: " + file);
		}
	}

	/**
	 * 设置文件的访问权限(mode为八进制的unix权限位),uid/gid为-1时不改变。先用系统的FileUtils,
	 * 不可用时按属主/其他人的读写执行位设置。
	 */
	public static int setPermissions(String file, int mode, int uid, int gid) {
		Integer val = (Integer) ReflectHelper.callStaticMethod("android.os.FileUtils", "setPermissions",
				new Class<?>[]{String.class, int.class, int.class, int.class},
				new Object[]{file, mode, uid, gid});
		// A non-null result from the reflective call is returned as is; otherwise permissions are
		// set through java.io.File.
		if (val != null) {
			return val;
		}
		File f = new File(file);
		if (!f.exists()) {
			return -1;
		}
		// Only owner and others bits are used; group bits are ignored. Example 0644: readable for
		// all (owner-only false because others may read), writable by the owner only, not
		// executable, then others read again granted. The result is 0.
		boolean othersRead = (mode & 0004) != 0;
		boolean othersWrite = (mode & 0002) != 0;
		boolean othersExec = (mode & 0001) != 0;
		// The && chain stops at the first failing call, leaving the rest of this group unset.
		boolean ok = f.setReadable((mode & 0400) != 0, !othersRead)
				&& f.setWritable((mode & 0200) != 0, !othersWrite)
				&& f.setExecutable((mode & 0100) != 0, !othersExec);
		if (othersRead) {
			ok &= f.setReadable(true, false);
		}
		if (othersWrite) {
			ok &= f.setWritable(true, false);
		}
		if (othersExec) {
			ok &= f.setExecutable(true, false);
		}
		return ok ? 0 : -1;
	}

	/**
	 * 把选择器返回的Uri换成文件路径,无法解析时返回null。
	 */
	public static String getPath(Activity activity, Uri uri) {
		if (activity == null || uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if ("file".equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(scheme)) {
			return null;
		}
		try {
			// Document Uris come from the system picker on API 19 and later and need decoding per
			// provider.
			if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(activity, uri)) {
				String docId = DocumentsContract.getDocumentId(uri);
				String authority = uri.getAuthority();
				if ("com.android.externalstorage.documents".equals(authority)) {
					// Example: docId "primary:DCIM/a.jpg" gives the external storage directory
					// plus "/DCIM/a.jpg"; other volumes give null.
					String[] split = docId.split(":");
					if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
						return Environment.getExternalStorageDirectory() + "/" + split[1];
					}
					return null;
				} else if ("com.android.providers.downloads.documents".equals(authority)) {
					if (docId.startsWith("raw:")) {
						// Example: "raw:/storage/emulated/0/Download/a.pdf" loses its
						// four-character prefix and leaves an absolute path.
						return docId.substring(4);
					}
					// Otherwise the docId must be a numeric download id; a non-number throws
					// NumberFormatException, which is caught below and gives null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return queryDataColumn(activity, contentUri, null, null);
				} else if ("com.android.providers.media.documents".equals(authority)) {
					// Example: docId "image:42" queries the image table for the row with _id 42.
					String[] split = docId.split(":");
					Uri contentUri = null;
					if ("image".equals(split[0])) {
						contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					} else if ("video".equals(split[0])) {
						contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					} else if ("audio".equals(split[0])) {
						contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					}
					if (contentUri == null || split.length < 2) {
						return null;
					}
					return queryDataColumn(activity, contentUri, "_id=?", new String[]{split[1]});
				}
			}
			// Non-document content Uris, and document Uris from other providers, are queried
			// directly for the data column.
			return queryDataColumn(activity, uri, null, null);
		} catch (Exception e) {
			AspLog.e(TAG, "getPath fail, uri=" + uri, e);
			return null;
		}
	}

	/**
	 * Returns the data column of the first row, or null for no row, an empty value or any query
	 * error; the cursor is closed in every case.
	 */
	private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		android.database.Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				return TextUtils.isEmpty(path) ? null : path;
			}
		} catch (Exception e) {
			AspLog.w(TAG, "queryDataColumn fail, uri=" + uri + ", reason=" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 下载完成的安装包交给系统安装程序。
	 */
	public static void cmdDownLoadOverFile(Activity activity, String filePath) {
		if (activity == null || isEmpty(filePath)) {
			return;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			AspLog.e(TAG, "cmdDownLoadOverFile file not exist: " + filePath);
			return;
		}
		// The directory and the file are opened up to 0755 and 0644 so another process, such as
		// the installer, can read the package.
		setPermissions(file.getParent(), 0755, -1, -1);
		setPermissions(filePath, 0644, -1, -1);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AspLog.e(TAG, "cmdDownLoadOverFile fail, reason=" + e);
		}
	}

	// ------------------------------------------------------------ 设置与设备

	public static int getMODE_MULTI_PROCESS() {
		// MODE_MULTI_PROCESS exists from API 11, where it makes preferences reload values written
		// by other processes; older systems get MODE_PRIVATE.
		return Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
	}

	public static String getUUID(Context context) {
		// Under the class lock the first caller loads the id or generates one and commits it, so
		// it stays the same across launches until the app's data is cleared.
		synchronized (IschoolUtil.class) {
			if (!TextUtils.isEmpty(gUUID)) {
				return gUUID;
			}
			SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_GLOBAL, Context.MODE_PRIVATE);
			gUUID = sp.getString(GLOBAL_KEY_UUID, null);
			if (TextUtils.isEmpty(gUUID)) {
				gUUID = UUID.randomUUID().toString();
				sp.edit().putString(GLOBAL_KEY_UUID, gUUID).commit();
			}
			return gUUID;
		}
	}

	/** 录音时出现过的最大音量 */
	public static int getMaxVoicelLevel(Context context) {
		return context.getSharedPreferences(SHARED_PREF_ISCHOOL, getMODE_MULTI_PROCESS()).getInt(KEY_MAX_VOICE_LEVEL, 0);
	}

	public static void setMaxVoicelLevel(Context context, int level) {
		context.getSharedPreferences(SHARED_PREF_ISCHOOL, getMODE_MULTI_PROCESS()).edit()
				.putInt(KEY_MAX_VOICE_LEVEL, level).commit();
	}

	/** 保存过的系统UA,没有保存过时返回null */
	public static String getSavedOSUA(Context context) {
		return context.getSharedPreferences(SHARED_PREF_ISCHOOL, getMODE_MULTI_PROCESS()).getString(KEY_OS_UA, null);
	}

	public static void saveOSUA(Context context, String osua) {
		context.getSharedPreferences(SHARED_PREF_ISCHOOL, getMODE_MULTI_PROCESS()).edit()
				.putString(KEY_OS_UA, osua).commit();
	}

	public static void setProcessForeground(IBinder apptoken, int pid, boolean isforeground) {
		// The activity manager is reached through reflection; if that lookup yields null nothing
		// happens. A fresh Binder serves as the token when none is given.
		Object am = ReflectHelper.callStaticMethod("android.app.ActivityManagerNative", "getDefault", null, null);
		if (am != null) {
			IBinder binder = (apptoken != null) ? apptoken : new Binder();
			AspLog.d(TAG, "call setProcessForeground pid=" + pid + ",isforeground=" + isforeground);
			ReflectHelper.callMethod(am, "setProcessForeground", new Class[]{IBinder.class, int.class, boolean.class},
					new Object[]{binder, pid, isforeground});
		}
	}

	// ------------------------------------------------------------ Activity与View

	public static Activity getRootActivity(Activity activity) {
		Activity root = activity;
		// Climbs the getParent chain of embedded activities to the top-level one, which is the
		// activity whose transition takes effect.
		while (root != null && root.getParent() != null) {
			root = root.getParent();
		}
		return root;
	}

	public static void animateActivity(Activity activity, int inanima, int outanima) {
		Activity root = getRootActivity(activity);
		if (root != null) {
			root.overridePendingTransition(inanima, outanima);
		}
	}

	public static int getStatusBarHeight(Activity activity) {
		// Looks up the system dimension by name and returns 0 when it does not exist.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * dark为true时状态栏文字和图标用深色(6.0及以上有效)。
	 */
	public static void setStatusTextColor(boolean dark, Activity activity) {
		if (Build.VERSION.SDK_INT < 23 || activity == null || activity.getWindow() == null) {
			return;
		}
		View decor = activity.getWindow().getDecorView();
		// Read-modify-write keeps the other system UI flags unchanged.
		int flags = decor.getSystemUiVisibility();
		if (dark) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decor.setSystemUiVisibility(flags);
	}

	public static Drawable getDrawableByID(Activity activity, int id) {
		return ContextCompat.getDrawable(activity, id);
	}

	/** 按名称取应用内drawable资源的id,没有时返回0 */
	public static int getDrawableIdByName(String name) {
		if (isEmpty(name)) {
			return 0;
		}
		try {
			// Reads the R.drawable field with that name through reflection, so "ic_launcher"
			// returns its id; a missing name returns 0.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			AspLog.w(TAG, "drawable not found: " + name);
			return 0;
		}
	}

	/** 清除EditText上已添加的TextWatcher */
	public static void clearTextWatcher(EditText edittext) {
		// Empties TextView's private listener list through reflection, which removes every
		// TextWatcher on the view, not just the app's own.
		List<?> watchers = (List<?>) ReflectHelper.getDeclaredFieldValue(edittext, TextView.class.getName(), "mListeners");
		if (watchers != null) {
			watchers.clear();
		}
	}

	public static void recycleAllImageView(ViewGroup parent) {
		if (parent == null) {
			return;
		}
		int n = parent.getChildCount();
		for (int k = 0; k < n; k++) {
			View child = parent.getChildAt(k);
			// Image views lose their image and their tag; only non-image view groups are searched
			// further.
			if (child instanceof ImageView) {
				((ImageView) child).setImageResource(0);
				child.setTag(null);
			} else if (child instanceof ViewGroup) {
				recycleAllImageView((ViewGroup) child);
			}
		}
	}

	public static void stopAnimationDrawable(View v) {
		if (v == null) {
			return;
		}
		// Children are handled first, then the view's own background animation is stopped too.
		if (v instanceof ViewGroup) {
			int n = ((ViewGroup) v).getChildCount();
			for (int k = 0; k < n; k++) {
				stopAnimationDrawable(((ViewGroup) v).getChildAt(k));
			}
		} else if (v instanceof ImageView) {
			Drawable dw = ((ImageView) v).getDrawable();
			if (dw instanceof AnimationDrawable) {
				((AnimationDrawable) dw).stop();
			}
		}
		Drawable bg = v.getBackground();
		if (bg instanceof AnimationDrawable) {
			((AnimationDrawable) bg).stop();
		}
	}

	// ------------------------------------------------------------ 后台任务

	private static final Object mLockQueue = new Object();
	/**
	 * Created on the first queueWork call under mLockQueue, then shared by all later calls.
	 */
	private static ExecutorService mExecutorServiceQueue;

	public static void queueWork(Runnable task) {
		queueWork(task, false);
	}

	/**
	 * 放入线程池执行;immediately为true且排队的任务已不少于核心线程数时,新开线程立即执行。
	 */
	public static void queueWork(Runnable task, boolean immediately) {
		if (mExecutorServiceQueue == null) {
			synchronized (mLockQueue) {
				if (mExecutorServiceQueue == null) {
					// Four core threads with a 30-second idle timeout, and tasks beyond those four
					// wait in the unbounded queue.
					mExecutorServiceQueue = new ThreadPoolExecutor(4, THREADPOOL_QUEUE_SIZE, 30, TimeUnit.SECONDS,
							new LinkedBlockingQueue<Runnable>(),
							new MMThreadFactory("ischool"), new ThreadPoolExecutor.DiscardPolicy());
				}
			}
		}
		ThreadPoolExecutor executor = (ThreadPoolExecutor) mExecutorServiceQueue;
		BlockingQueue<Runnable> queue = executor.getQueue();
		// Example: with 4 core threads and 4 tasks already waiting, an immediate task gets its own
		// thread outside the pool instead of queueing.
		if (immediately && queue != null && queue.size() >= executor.getCorePoolSize()) {
			new Thread(task).start();
		} else {
			executor.execute(task);
		}
		if (AspLog.isPrintLog) {
			AspLog.d(TAG, "queueWork task=" + task + ",immediately=" + immediately);
		}
	}

	// ------------------------------------------------------------ 图片

	/**
	 * 质量压缩:先按PNG,超过500KB时改用JPEG逐步降低质量。
	 */
	public static byte[] compress(Bitmap image) {
		if (image == null) {
			return null;
		}
		try {
			int options = 100;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 100, baos);
			// Starts with a lossless PNG. While the data is over 500 KB (integer division, so up
			// to 512,999 bytes still passes) and quality is above 10, it re-encodes as JPEG at 90,
			// 80 and so on down to 10. After at most nine passes it stops, even if the data is
			// still larger.
			while (baos.toByteArray().length / 1024 > MAX_IMAGE_KB && options > 10) {
				baos.reset();
				options -= 10;
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}
			return baos.toByteArray();
		} catch (Exception e) {
			AspLog.e(TAG, "compress fail, reason=" + e);
			return null;
		}
	}

	/**
	 * 在后台压缩本地图片:按屏幕大小采样、按EXIF方向旋转并做质量压缩。只有一张时回调
	 * onCompleteCompress,多张时回调onCompleteBatchCompress。
	 */
	public static void compressImage(final Activity activity, final List<String> paths, final CompressListener listener) {
		queueWork(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStartCompress();
				}
				List<LocalImageManager.ImageInfo> infos = new ArrayList<LocalImageManager.ImageInfo>();
				if (paths != null) {
					for (String path : paths) {
						// Each path yields an info even on failure, with only the path set, so the
						// list has one entry per path. A null or empty path list reaches
						// onCompleteBatchCompress with an empty list.
						infos.add(compressImageFile(activity, path));
					}
				}
				if (listener == null) {
					return;
				}
				if (infos.size() == 1) {
					listener.onCompleteCompress(infos.get(0));
				} else {
					listener.onCompleteBatchCompress(infos);
				}
			}
		});
	}

	private static LocalImageManager.ImageInfo compressImageFile(Activity activity, String path) {
		LocalImageManager.ImageInfo info = new LocalImageManager.ImageInfo();
		info.path = path;
		if (isEmpty(path) || !new File(path).isFile()) {
			AspLog.e(TAG, "compressImage file not exist: " + path);
			return info;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// A bounds-only decode allocates no pixels and only fills outWidth and outHeight.
			BitmapFactory.decodeFile(path, opts);
			int w = opts.outWidth;
			int h = opts.outHeight;
			info.originalsize = new Size(w, h);

			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			float ww = dm.widthPixels;
			float hh = dm.heightPixels;
			// The sample factor compares the longer side with the screen. Example: a 4000x3000
			// photo on a 1080x1920 screen gives (int)(4000/1080) = 3, and the decoder rounds it
			// down to a power of two, so 2.
			int be = 1;
			if (w > h && w > ww) {
				be = (int) (w / ww);
			} else if (w <= h && h > hh) {
				be = (int) (h / hh);
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = be <= 0 ? 1 : be;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null) {
				return info;
			}
			// Rotation happens after decoding, so originalsize keeps the file's unrotated
			// dimensions.
			bitmap = rotateBitmap(bitmap, getBitmapDegree(path));
			info.imagedata = compress(bitmap);
			// The decoded bitmap stays in the info next to the compressed bytes, for the listener
			// to use.
			info.bitmap = bitmap;
		} catch (OutOfMemoryError e) {
			// Out of memory is caught, so the info comes back with only the fields set so far.
			AspLog.e(TAG, "compressImage out of memory: " + path);
		} catch (Exception e) {
			AspLog.e(TAG, "compressImage fail, path=" + path, e);
		}
		return info;
	}

	private static int getBitmapDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to degrees; flipped orientations and unreadable
			// files give 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	private static Bitmap rotateBitmap(Bitmap bm, int degree) {
		if (degree == 0) {
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		// createBitmap can return the same instance, so the source is recycled only when a new
		// bitmap was made.
		if (rotated != bm) {
			bm.recycle();
		}
		return rotated;
	}

	// ------------------------------------------------------------ 微信与微博

	/**
	 * 取得已注册的微信API;未安装微信、版本过低或注册失败时提示并返回null。
	 */
	public static IWXAPI invalideWX(Context context) {
		if (mWXApi != null) {
			mWXApi.unregisterApp();
		}
		// Each call unregisters the old API object and creates a new one.
		mWXApi = WXAPIFactory.createWXAPI(context, NetRequestGlobal.WX_APP_ID, true);
		if (mWXApi == null) {
			AspLog.e(TAG, "invalideWX WXAPIFactory.createWXAPI error");
			return null;
		}
		if (!mWXApi.isWXAppInstalled()) {
			AspLog.e(TAG, "invalideWX not install WeChat");
			ToastManager.showCommonToast(context, "您还没有安装微信", Toast.LENGTH_SHORT);
			return null;
		}
		// An older client shows a toast and yields null, like a missing client.
		if (mWXApi.getWXAppSupportAPI() < WX_TIMELINE_SUPPORTED_VERSION) {
			AspLog.e(TAG, "invalideWX installed WeChat not support WXSceneTimeline");
			ToastManager.showCommonToast(context, "微信版本过低", Toast.LENGTH_SHORT);
			return null;
		}
		if (!mWXApi.registerApp(NetRequestGlobal.WX_APP_ID)) {
			AspLog.e(TAG, "invalideWX registerApp failed");
			return null;
		}
		return mWXApi;
	}

	/**
	 * 分享:sharetype为0分享给微信好友,1分享到微信朋友圈,2分享到新浪微博。
	 * 缩略图可能要从网络下载,所以在后台线程组装和发送。
	 */
	public static void share(final Activity activity, final ShareInfo shareinfo) {
		if (activity == null || shareinfo == null) {
			return;
		}
		if (shareinfo.sharetype == 0 || shareinfo.sharetype == 1) {
			// The WeChat checks run on the calling thread so their toasts appear before any
			// background work starts.
			final IWXAPI api = invalideWX(activity);
			if (api == null) {
				return;
			}
			queueWork(new Runnable() {
				@Override
				public void run() {
					shareToWX(activity, api, shareinfo);
				}
			});
		} else if (shareinfo.sharetype == 2) {
			// Kept in the static field for the activity result; the local copy lets the runnable
			// use this call's handler even if a later share replaces the field.
			shareHandler = new WbShareHandler(activity);
			shareHandler.registerApp();
			final WbShareHandler handler = shareHandler;
			queueWork(new Runnable() {
				@Override
				public void run() {
					final WeiboMultiMessage message = buildWeiboMessage(activity, shareinfo);
					// The message is built on a pool thread because it may download a picture;
					// shareMessage itself is called on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handler.shareMessage(message, false);
						}
					});
				}
			});
			// The statistics event is sent when the share starts, not when it completes.
			BaiduStatisticsWrapper.onEvent(activity, "ShareSina");
		}
	}

	private static void shareToWX(Context context, IWXAPI api, ShareInfo shareinfo) {
		WXMediaMessage msg = new WXMediaMessage();
		String type;
		// A URL wins over text: a non-empty url sends a webpage, else a non-empty description
		// sends text, and with neither nothing is sent.
		if (!isEmpty(shareinfo.url)) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareinfo.url;
			msg.mediaObject = webpage;
			type = "webpage";
		} else if (!isEmpty(shareinfo.descriotion)) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = shareinfo.descriotion;
			msg.mediaObject = textObj;
			type = "text";
		} else {
			AspLog.e(TAG, "shareToWX nothing to share");
			return;
		}
		msg.title = shareinfo.title;
		msg.description = shareinfo.descriotion;
		Bitmap thumb = loadShareBitmap(context, shareinfo);
		if (thumb != null) {
			// The bitmap given to bmpToByteArray is recycled when the thumbnail did not come from
			// shareinfo.bitmap, or when needrecycle asks for it.
			msg.thumbData = bmpToByteArray(scaleThumb(thumb, shareinfo), thumb != shareinfo.bitmap || shareinfo.needrecycle);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		// Type 1 posts to the timeline; any other type reaching here (0) goes to a chat.
		req.scene = (shareinfo.sharetype == 1) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		boolean ret = api.sendReq(req);
		AspLog.i(TAG, "shareToWX sendReq ret=" + ret);
		BaiduStatisticsWrapper.onEvent(context, shareinfo.sharetype == 1 ? "ShareWeixinFriendFamily" : "ShareWeiXinFriend");
	}

	private static WeiboMultiMessage buildWeiboMessage(Context context, ShareInfo shareinfo) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		Bitmap bmp = loadShareBitmap(context, shareinfo);
		// The text object and the webpage object can both be set; the image object is used only
		// when there is no URL but there is a bitmap.
		if (!isEmpty(shareinfo.descriotion)) {
			TextObject textObject = new TextObject();
			textObject.title = shareinfo.title;
			textObject.text = shareinfo.descriotion;
			textObject.actionUrl = shareinfo.url;
			if (bmp != null) {
				textObject.thumbData = bmpToByteArray(scaleThumb(bmp, shareinfo), false);
			}
			weiboMessage.textObject = textObject;
		}
		if (!isEmpty(shareinfo.url)) {
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = UUID.randomUUID().toString();
			mediaObject.title = shareinfo.title;
			mediaObject.description = shareinfo.descriotion;
			if (bmp != null) {
				mediaObject.setThumbImage(scaleThumb(bmp, shareinfo));
			}
			mediaObject.actionUrl = shareinfo.url;
			mediaObject.defaultText = shareinfo.title;
			weiboMessage.mediaObject = mediaObject;
		} else if (bmp != null) {
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(bmp);
			imageObject.actionUrl = shareinfo.url;
			imageObject.title = shareinfo.title;
			imageObject.description = shareinfo.descriotion;
			weiboMessage.imageObject = imageObject;
		}
		return weiboMessage;
	}

	/** 分享用的图片:资源id优先,其次是已有的Bitmap,最后从picurl下载 */
	private static Bitmap loadShareBitmap(Context context, ShareInfo shareinfo) {
		if (shareinfo.imgid != 0) {
			return BitmapFactory.decodeResource(context.getResources(), shareinfo.imgid);
		}
		if (shareinfo.bitmap != null) {
			return shareinfo.bitmap;
		}
		// The picture is downloaded on the calling thread, which is why share does this work on a
		// pool thread.
		if (!isEmpty(shareinfo.picurl)) {
			InputStream in = null;
			try {
				in = new URL(shareinfo.picurl).openStream();
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				AspLog.e(TAG, "load share picture fail, url=" + shareinfo.picurl + ", reason=" + e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return null;
	}

	/** 按desiresize缩放缩略图,没有指定大小时原样返回 */
	private static Bitmap scaleThumb(Bitmap bmp, ShareInfo shareinfo) {
		Size size = shareinfo.desiresize;
		// A missing or non-positive size keeps the bitmap; otherwise it is scaled to exactly that
		// size, without keeping the aspect ratio.
		if (size == null || size.width <= 0 || size.height <= 0) {
			return bmp;
		}
		return Bitmap.createScaledBitmap(bmp, size.width, size.height, true);
	}

	private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect here.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
