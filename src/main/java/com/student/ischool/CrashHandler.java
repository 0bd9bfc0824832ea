/*
 * Installs itself as the default uncaught-exception handler once per process, keeping the handler
 * it replaced. On a crash it writes a UTF-8 report of the time, process, thread, package version,
 * readable Build field values and stack trace to a crash-*.log file in the log directory. It then
 * passes the exception to the previous handler or kills the process. A later call to
 * sendPreviousReportsToServer, from the UI process only, hands all such files to UploadLogHandler.
 */
package com.student.ischool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.PackageUtil;
import com.student.ischool.framework.util.StorageSelector;
import com.student.ischool.request.UploadLogHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常的处理:把崩溃信息(应用版本、设备信息、异常堆栈)写到日志目录下的crash-*.log文件,
 * 再交给系统原来的处理器。下次启动时sendPreviousReportsToServer把这些文件通过上传日志接口
 * 发给服务器,上传成功的文件由UploadLogHandler删除。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final String CRASH_FILE_PREFIX = "crash-";
    private static final String CRASH_FILE_SUFFIX = ".log";

    /**
     * Created by the first getInstance call; later calls return it and ignore their context.
     */
    private static CrashHandler mInstance;

    private final Context mContext;

    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(Context context) {
        // The application context is kept when there is one, so an activity passed in is not held
        // for the process lifetime.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Read before replacing it, so the crash can still be passed to the previous handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance(Context context) {
        // The synchronized method creates the instance once, so the handler is installed once and
        // the previous one is captured only once.
        if (mInstance == null) {
            mInstance = new CrashHandler(context);
        }
        return mInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Any failure while saving, including an I/O error, is logged and swallowed so the
            // exception still reaches the next step.
            saveCrashReport(thread, ex);
        } catch (Throwable t) {
            AspLog.e(TAG, "saveCrashReport fail", t);
        }
        // Passes the crash on to the handler installed before; without one, the process kills
        // itself and exits with status 10.
        if (mDefaultHandler != null && mDefaultHandler != this) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    private String saveCrashReport(Thread thread, Throwable ex) throws Exception {
        StringBuilder sb = new StringBuilder();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        sb.append("time=").append(time).append('\n');
        sb.append("process=").append(PackageUtil.getCurrentProgressName(mContext)).append('\n');
        sb.append("thread=").append(thread == null ? "" : thread.getName()).append('\n');
        try {
            // A failed package lookup only drops the version lines; the report is still written.
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                sb.append("versionName=").append(pi.versionName).append('\n');
                sb.append("versionCode=").append(pi.versionCode).append('\n');
            }
        } catch (Exception e) {
            AspLog.e(TAG, "an error occured when collect package info", e);
        }
        // Each declared field is read statically; one that cannot be read that way, such as an
        // instance field, is logged and left out.
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                Object value = field.get(null);
                // String arrays such as SUPPORTED_ABIS print their elements, as [a, b], instead of
                // an array identity.
                sb.append(field.getName()).append('=')
                        .append(value instanceof String[] ? Arrays.toString((String[]) value) : String.valueOf(value))
                        .append('\n');
            } catch (Exception e) {
                AspLog.e(TAG, "an error occured when collect crash info", e);
            }
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // A null throwable leaves the trace empty.
        if (ex != null) {
            ex.printStackTrace(printWriter);
        }
        printWriter.close();
        sb.append('\n').append(writer.toString());
        AspLog.e(TAG, "uncaughtException:\n" + writer.toString());

        // The name has the form crash-yyyyMMdd-HHmmss-SSS.log; the milliseconds keep two crashes
        // in the same second in separate files.
        String fileName = CRASH_FILE_PREFIX + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.CHINA).format(new Date())
                + CRASH_FILE_SUFFIX;
        File file = new File(StorageSelector.getInstance().getLogDirectory(), fileName);
        // The stream is closed in finally; a failed write propagates to uncaughtException, which
        // logs it.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(sb.toString().getBytes("UTF-8"));
        } finally {
            fos.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Only names that start with crash- and end in .log are listed; listFiles returns null when
     * the directory cannot be read.
     */
    private File[] getCrashReportFiles() {
        File dir = new File(StorageSelector.getInstance().getLogDirectory());
        return dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                return name.startsWith(CRASH_FILE_PREFIX) && name.endsWith(CRASH_FILE_SUFFIX);
            }
        });
    }

    /**
     * 把之前保存的崩溃报告上传到服务器。只在界面进程上传,避免多个进程重复上传同一批文件。
     */
    public void sendPreviousReportsToServer() {
        if (!PackageUtil.isUIProgress(mContext)) {
            return;
        }
        File[] files = getCrashReportFiles();
        // A null or empty listing means there is nothing to upload.
        if (files == null || files.length == 0) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        AspLog.i(TAG, "sendPreviousReportsToServer count=" + paths.length);
        // All found files are handed to one handler in a single call.
        UploadLogHandler handler = new UploadLogHandler(mContext);
        handler.setUploadFilePath(paths);
        handler.startHandle();
    }
}
