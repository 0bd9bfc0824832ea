/*
 * Static helpers over ActivityManager, Environment and Intents. They find this process's name and
 * tell whether it is the UI process or in the foreground. They also check services and tasks,
 * start activities or the market page, measure free storage and strip file-name characters. The
 * ActivityManager lookups and the free-space query catch exceptions, log them and return null,
 * false or 0, and the process name is kept in a static field once found.
 */
package com.student.ischool.framework.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * 进程、任务栈、应用市场与存储空间相关的工具方法
 */
public class PackageUtil {

	private static final String TAG = "PackageUtil";

	/**
	 * Only a non-null name is stored, so a failed lookup is tried again on the next call.
	 */
	private static String sProcessName;

	/**
	 * 当前进程名。先问系统,取不到时读/proc/self/cmdline。
	 */
	public static String getCurrentProgressName(Context context) {
		if (sProcessName != null) {
			return sProcessName;
		}
		String name = null;
		if (Build.VERSION.SDK_INT >= 28) {
			name = Application.getProcessName();
		}
		// Fallback: match this process's pid against the running process list.
		if (name == null && context != null) {
			try {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
				int pid = android.os.Process.myPid();
				if (list != null) {
					for (ActivityManager.RunningAppProcessInfo info : list) {
						if (info.pid == pid) {
							name = info.processName;
							break;
						}
					}
				}
			} catch (Exception e) {
				AspLog.w(TAG, "getRunningAppProcesses fail, reason=" + e);
			}
		}
		// Last resort: /proc/self/cmdline holds NUL-separated arguments, and the name is
		// everything before the first NUL, so "pkg:push\0" gives "pkg:push".
		if (name == null) {
			FileInputStream in = null;
			try {
				in = new FileInputStream("/proc/self/cmdline");
				byte[] buf = new byte[256];
				// On an empty stream read returns -1, so the loop below never runs, end stays 0
				// and name stays null; names longer than 256 bytes are cut.
				int len = in.read(buf);
				int end = 0;
				while (end < len && buf[end] != 0) {
					end++;
				}
				if (end > 0) {
					name = new String(buf, 0, end, "UTF-8").trim();
				}
			} catch (Exception e) {
				AspLog.w(TAG, "read cmdline fail, reason=" + e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
		if (name != null) {
			sProcessName = name;
		}
		return name;
	}

	/**
	 * 是否界面进程(进程名与包名相同),推送等子进程返回false。
	 */
	public static boolean isUIProgress(Context context) {
		String name = getCurrentProgressName(context);
		// A null name counts as the UI process; a name like "pkg:push" differs from the package
		// "pkg" and gives false.
		return name == null || name.equals(context.getPackageName());
	}

	/**
	 * 应用是否在前台:本应用的进程处于前台重要级。
	 */
	public static boolean isRunningForeground(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
			if (list == null) {
				return false;
			}
			String pkg = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo info : list) {
				// Only the process whose name equals the package name is considered, and the first
				// such entry decides.
				if (pkg.equals(info.processName)) {
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		} catch (Exception e) {
			AspLog.w(TAG, "isRunningForeground fail, reason=" + e);
		}
		return false;
	}

	public static boolean isServiceRunning(Context context, ComponentName service) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service; a match needs full ComponentName
			// equality.
			List<ActivityManager.RunningServiceInfo> list = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
			if (list != null) {
				for (ActivityManager.RunningServiceInfo info : list) {
					if (info.service != null && info.service.equals(service)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			AspLog.w(TAG, "isServiceRunning fail, reason=" + e);
		}
		return false;
	}

	/**
	 * 本应用当前任务栈底的Activity类名,没有本应用的任务时返回null。homeClass是首页类,
	 * 调用者用它与返回值比较。
	 */
	public static String getBaseActivity(Context context, Class<?> homeClass) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// At most 10 tasks are inspected, and the first one with this package at its top or at
			// its base decides.
			List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(10);
			if (tasks != null) {
				String pkg = context.getPackageName();
				for (ActivityManager.RunningTaskInfo task : tasks) {
					if ((task.topActivity != null && pkg.equals(task.topActivity.getPackageName()))
							|| (task.baseActivity != null && pkg.equals(task.baseActivity.getPackageName()))) {
						// Gives null when the task matched through topActivity alone and has no
						// baseActivity.
						String base = task.baseActivity != null ? task.baseActivity.getClassName() : null;
						AspLog.d(TAG, "getBaseActivity base=" + base + ",home=" + (homeClass == null ? null : homeClass.getName()));
						return base;
					}
				}
			}
		} catch (Exception e) {
			AspLog.w(TAG, "getBaseActivity fail, reason=" + e);
		}
		return null;
	}

	/**
	 * 从非Activity的Context(Service、Receiver)启动界面,需要新任务标记。
	 */
	public static void startActivityInService(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so
		// that flag is added there.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Only a missing target activity is caught; other exceptions from startActivity reach
			// the caller.
			AspLog.e(TAG, "startActivityInService fail, reason=" + e);
		}
	}

	/**
	 * 打开应用市场中本应用的详情页,没有应用市场时提示。
	 */
	public static void goToMarket(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app handles market: links, so the user gets a short toast instead.
			ToastManager.showCommonToast(activity, "您的手机没有安装应用市场", Toast.LENGTH_SHORT);
		}
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 下载目录所在存储的可用字节数(外部存储未挂载时为内部存储)。
	 */
	public static long getExternalStoragetAvailableSize() {
		try {
			// Falls back to the data partition when external storage is not mounted.
			File dir = isExternalStorageMounted() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
			StatFs stat = new StatFs(dir.getPath());
			// Available blocks times block size, so 1000 blocks of 4096 bytes give 4096000; any
			// failure returns 0, the same as a full disk.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			AspLog.w(TAG, "getExternalStoragetAvailableSize fail, reason=" + e);
			return 0;
		}
	}

	/**
	 * 去掉不能出现在文件名中的字符
	 */
	public static String clearIllegalChar(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Drops control characters below 0x20 and any of \ / : * ? " < > |, so "a/b:c?.txt"
			// becomes "abc.txt"; an empty name stays empty.
			if (c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0) {
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
