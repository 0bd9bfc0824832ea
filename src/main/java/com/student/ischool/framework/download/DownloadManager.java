/*
 * Routes download requests by checking two sources: the record saved through DownloadDBHelper and
 * the live task list in DownloadUtil. From these it decides whether to resume, re-announce a
 * finished file, restart from scratch or do nothing. Completion and progress reach the UI as
 * broadcasts carrying a DownloadParams under the "download.progress" extra. The static helpers
 * push DownloadParams into adapter items that implement DownloadProgressMatcher, either from the
 * database or from a single update. They also map a task's state code to a button label and a
 * click action.
 */
package com.student.ischool.framework.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.StorageSelector;
import com.student.ischool.framework.util.ToastManager;

import java.io.File;
import java.util.List;

/**
 * 下载管理器
 * <p/>
 * Details:下载控制统一入口管理类；
 * <p/>
 * 通过广播发送下载进度，通过广播接收器{@link DownloadProgressStdReceiver#onReceive(android.content.Context, android.content.Intent)}接收同步
 *
 */
public class DownloadManager {

	/**
	 * Created lazily by the first getInstance call and then kept; the context passed to later
	 * calls is ignored.
	 */
	private static DownloadManager mInstance;

    /**
     * 事实上的全局会话
     */
    private Context mContext;

    private DownloadManager(Context context) {
        // Holding the application context keeps the long-lived singleton from referencing the
        // caller's Activity.
        mContext = context.getApplicationContext();
    }

    public static DownloadManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadManager(context);
        }
        return mInstance;
    }

    public void cancelAllDownload() {
        DownloadUtil.getDownloadUtil().clearAllDownLoadTask(mContext);
    }

    public void stopDownload(String url) {
        DownloadUtil.getDownloadUtil().stopDownloadTask(url);
    }

    /**
     * Returns the stored record only when its state is 4 and the file on disk is exactly
     * totallength bytes. For example, a state-4 record with totallength 1000 but a 500-byte file
     * yields null.
     */
    public DownloadParams loadtask(String url) {

        DownloadParams mytask = DownloadDBHelper.getInstance(mContext).getDowloadTaskByUrl(url);

        if (mytask != null && mytask.state == 4) {
            //已下载完成
            if (IschoolUtil.getFileDataLength(mytask.filepath) == mytask.totallength) {
                return mytask;
            }
        }
        return null;
    }

    /**
     * Acts as a toggle on the live task: state 2 pauses it, state 3 resumes it, and any other
     * state or a missing task does nothing.
     */
    public void pauseDownload(String url) {
        DownloadUtil.DownLoadTask mytask = DownloadUtil.getDownloadUtil().findDownLoadTask(url);
        if (mytask != null) {
            if (mytask.getState() == 2)
                mytask.pauseDownload();
            else if (mytask.getState() == 3) {
                mytask.resumeDownload();
            }
        }
    }

    public void startDownload(DownloadParams params) {

        DownloadParams mytask = DownloadDBHelper.getInstance(mContext).getDowloadTaskByUrl(params.url);
        DownloadUtil.DownLoadTask task = DownloadUtil.getDownloadUtil().findDownLoadTask(params.url);

        // A live task takes precedence over the stored record. It is resumed if paused (3);
        // otherwise the request is rejected with a toast.
        if (task != null) {
            if (task.getState() == 3)
                task.resumeDownload();
            else
                ToastManager.showCommonToast(mContext, "该任务已在下载列表!", Toast.LENGTH_SHORT);
            return;
        } else if (mytask != null && mytask.state == 4) {

            //是否已下载完成，是否可以播放
            if (IschoolUtil.getFileDataLength(mytask.filepath) == mytask.totallength) {
            	// 补发一条进度通知，让关注该进度的接收模块从新确认
                Intent intent = new Intent(NetRequestGlobal.getDOWNLOAD_PROGRESS_ACTION(mContext));
                // Limits the broadcast to this app's own receivers.
                intent.setPackage(mContext.getPackageName());
                // The extra key must match the one read in DownloadProgressStdReceiver.onReceive.
                intent.putExtra("download.progress", mytask);
                mContext.sendBroadcast(intent);
                // A state-4 record whose file length differs from totallength does not return
                // here. It falls through and is downloaded again.
                return;
            }
        } else if (mytask != null) {
            //是否可以重新下载，继续下载…
            if (!(mytask.state == 255 || mytask.state == 1 || mytask.state == 3 || mytask.state == 2)) {
                // Only states 255, 1, 3 and 2 may continue; any other stored state, such as -1,
                // stops here without starting anything.
                return;
            }
        }
        String filepath = params.filepath;
        // With no path given, the file goes into the download directory under the name derived
        // from the URL. The path is written back into params so that the deletions below target
        // it.
        if (TextUtils.isEmpty(filepath)) {
            String fname = IschoolUtil.getFileName(params.url);
            filepath = StorageSelector.getInstance().getDownloadDirectory() + File.separator + fname;
            params.filepath = filepath;
        }

        DownloadUtil.DownLoadTask t = null;
        // Resumes from the stored record only if the partial temp file still has exactly the
        // recorded downloadlength, e.g. 4096 bytes on disk for a record of 4096. The resumed task
        // uses the stored record, so params.filepath is not used on that path.
        if (mytask != null && IschoolUtil.getFileDataLength(IschoolUtil.getFileTempPath(mytask.filepath)) == mytask.downloadlength
                && (mytask.state == 255 || mytask.state == 1 || mytask.state == 3 || mytask.state == 2)) {
            t = new DownloadUtil.DownLoadTask(mContext, mytask);
        } else {
            // Otherwise discards the stored record, the partial and final files, and both lengths,
            // so the task starts from zero.
            DownloadDBHelper.getInstance(mContext).deleteDownloadTask(params.url);
            //删除可续传文件
            IschoolUtil.deleteFile(IschoolUtil.getFileTempPath(params.filepath));
            //删除可下载文件
            IschoolUtil.deleteFile(params.filepath);
            params.totallength = 0;
            params.downloadlength = 0;
            t = new DownloadUtil.DownLoadTask(mContext, params);

        }
        DownloadUtil.getDownloadUtil().addDownLoadTask(t);
    }

    /**
     * 初始化Activity进入时的下载进度，如果没有给出初始进度源，那么就从数据库中取
     *
     * @param context 引用持有者
     * @param items   需要操作到初始化下载进度的list
     * @return 包含下载任务的个数
     */
    public static int restoreDownloadProgressFromDB(Context context, List<AbstractListItemData> items) {
        // Offers every stored record to every matching item. The return value is the number of
        // stored records, whether or not any item matched, and 0 when there are none.
        List<DownloadParams> list = DownloadDBHelper.getInstance(context).getAllDownloadTask();
        if (list != null && !list.isEmpty()) {
            int download_task_count = list.size();
            for (AbstractListItemData item : items) {
                if (item instanceof DownloadProgressStdReceiver.DownloadProgressMatcher) {
                    for (DownloadParams down : list) {
                        //补发模拟数据进行处理
                        ((DownloadProgressStdReceiver.DownloadProgressMatcher) item).handleMyDownloadProgress(down);
                    }
                }
            }
            return download_task_count;
        }
        return 0;
    }

    public static void updateProgress(Context context, DownloadParams progressData, boolean notify) {

        // Only a ListBrowserActivity context has an adapter to update; any other context is
        // ignored.
        if (!(context instanceof ListBrowserActivity))
            return;

        ListBrowserActivity m = (ListBrowserActivity) context;
        ListAdapter adapter = m.getListAdapter();

        if (adapter == null)
            return;

        int ItemCount = adapter.getCount();
        if (ItemCount < 1)
            return;

        for (int i = 0; i < ItemCount; i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DownloadProgressStdReceiver.DownloadProgressMatcher) {
                DownloadProgressStdReceiver.DownloadProgressMatcher dataProgressItem = (DownloadProgressStdReceiver.DownloadProgressMatcher) item;
                // Only items whose matcher accepts the data are refreshed, and only when notify is
                // true.
                if (dataProgressItem.handleMyDownloadProgress(progressData)) {
                    if (notify)
                        m.notifyDataChanged((AbstractListItemData) item);
                }
            }
        }
    }

    public static void updateProgress(Context context, DownloadParams progressData) {
        // Defaults to refreshing matched items.
        updateProgress(context, progressData, true);
    }

    /**
     * States with no branch here, such as -1, leave the button's current text unchanged.
     */
    public static void setButtonState(DownloadParams myDownloadTask, Button btn) {
        if (myDownloadTask.state == 4) {
            btn.setText("完成");
        } else if (myDownloadTask.state == 3) {
            btn.setText("继续");
        } else if (myDownloadTask.state == 2) {
            btn.setText("暂停");
        } else if (myDownloadTask.state == 255) {
            btn.setText("重试");
        } else if (myDownloadTask.state == 1) {
            btn.setText("停止");
        }
    }

    public static void handleDownloadButtonClickEvent(Context context, DownloadParams myDownloadTask) {

        // State 4 matches neither branch, so clicking a finished task does nothing. State 3 goes
        // through startDownload, which resumes a paused live task.
        if (myDownloadTask.state == -1//状态为Unknow
                || myDownloadTask.state == 255//状态为Fail
                || myDownloadTask.state == 3//状态为Pause
                || myDownloadTask.state == 1) {//状态为Waite
            DownloadManager.getInstance(context).startDownload(myDownloadTask);
        } else if (myDownloadTask.state == 2) {//状态为Running
            DownloadManager.getInstance(context).pauseDownload(myDownloadTask.url);
        }
    }

    /**
     * Only the url is set and state stays -1, so passing this to handleDownloadButtonClickEvent
     * starts a download.
     */
    public static DownloadParams getDownloadTask(String url) {
        DownloadParams mytask = new DownloadParams();
        mytask.url = url;
        return mytask;
    }
}
