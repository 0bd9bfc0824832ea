/*
 * Checks a server for a newer build of the app and runs the whole upgrade flow in the UI.
 * checkNewVersion posts the installed versionCode to the check-update URL, and CheckUpgradeParser
 * reads the JSON reply into a VersionInfo and passes its updatetype to a VersionEventListener. For
 * the two upgrade codes, updateClient shows a prompt. Accepting it starts a DownloadUtil task
 * behind a progress dialog, and a failed download opens an error dialog that can start a fresh
 * attempt. Download position is saved in SharedPreferences so that a later prompt can resume, and
 * mSaveToFileName carries the target path from updateClient to both dialogs.
 */
package com.student.ischool.version.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.TokenInfo;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.loader.DownloadUtil;
import com.student.ischool.framework.loader.HtmlParser;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MMAlertDialogBuilder;
import com.student.ischool.framework.util.StorageSelector;
import com.student.ischool.request.NetRequestGlobal;
import com.student.ischool.statistics.BaiduStatisticsWrapper;
import com.student.ischool.framework.util.ToastManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * One instance serves one Activity and keeps the state of one check and one download at a time;
 * the dialog fields are overwritten each time a new dialog is built.
 */
public class VersionManager {
    private static final String TAG="VersionManager";

    public final static int MSGTYPE_CHECKUPGRADE = 65557;

    // 升级方式
    public final static int VERSION_RESPONSE_ERROR = -1;
    /**
     * These codes double as the server's updatetype values: the parser forwards updatetype
     * unchanged as the result code, so 0 prompts an optional upgrade, 1 a forced one, and 2 or any
     * other unlisted value reaches the listeners' default branch.
     */
    public final static int VERSION_CAN_UPGRADE = 0;
    public final static int VERSION_MUST_UPGRADE = 1;
    public final static int VERSION_NO_UPGRADE = 2;
    /**
     * Reported by checkNewVersion when reading package info, building the URL or starting the load
     * throws, always with null VersionInfo.
     */
    public static final int VERSION_OTHER_ERR = 600;

    // 下载相关
    private DownloadUtil mDownloadParser = null;

    // 请求相关
    private String mCurrentUrl = null;
    /**
     * Absolute path of the download target. updateClient sets it, and showUpgradeProgressDialog
     * and the error dialog's continue button read it, so a prompt must have run before either
     * dialog.
     */
    private String mSaveToFileName;
    public static boolean version_updated_checked = false;
    // 版本检测信息的解析器
    private HtmlParser mCheckUpgradeParser = null;
    /**
     * These three fields describe the request in flight; the parser clears them after reporting,
     * and checkNewVersion's catch block clears the URL and entity on failure.
     */
    private HttpEntity mCurrentEntity = null;
    /**
     * The Activity is used for package info, toasts, posting to the UI thread, and finish() after
     * a forced upgrade.
     */
    private Activity mAppContext;
    /**
     * Read when the result arrives rather than when the check starts; when true, the failure and
     * latest-version toasts are suppressed, but an upgrade prompt still appears.
     */
    private boolean mIsAutoCheck;
    /**
     * Set after loadUrl returns and cleared by the listeners when a result comes back; the
     * one-argument checkNewVersion will not start a second check while it is true.
     */
    private boolean mIsChecking;

    // 提示
    private AlertDialog mUpgradeProgressDialog = null;
    /**
     * Kept so that pauseAllDialog and resumeAllDialog can hide and reshow it; both of its buttons
     * reset it to null.
     */
    private AlertDialog mErrorDialog = null;
    /**
     * These views belong to the current progress dialog. They are nulled when that dialog closes
     * on failure or completion, which is why the download callbacks check mUpgradeProgressDialog
     * before touching them.
     */
    private ProgressBar progressdialog_pb = null;
    private TextView progressdialog_textview = null;

    /**
     * 版本详细信息
     */
    public static class VersionInfo {
        public String mPackageName = null; // 最新版本应用包名
        public String showInfo = null; // 显示的提示信息
        /**
         * updateClient takes the local file name from this URL through AspireUtils.getFileName.
         */
        public String downloadurl = null; // 下载链接
        public String versionname = null;
        /**
         * 1 makes the prompt's negative button exit the process and finishes the Activity after
         * download; 0 gives an optional prompt; any other value leaves the prompt message empty.
         */
        public int updatetype = -1;// 升级提示类型0非必须升级，1必须升级

    }

    /**
     * 下载数据保存
     */
    public class DownLoadItem {
        /**
         * Bytes already written and total size. The download task reports these as longs, and they
         * are narrowed to int by casts before being saved.
         */
        public int offset = 0;// 当前位置
        public int length = 0;// 总长度
        public String path = null;
        public String URL = null;
    }

    /**
     * Receives check results from CheckUpgradeParser. The implementations here post updateClient
     * through runOnUiThread before they build any dialog.
     */
    public interface VersionEventListener {
        public void onCheckNewVersionBegin();
        public void onCheckNewVersionComplete(int resultCode, VersionInfo versionInfo);
    }

    /**
     * An inner class, so it reads and writes the enclosing manager's fields; its handling matches
     * the anonymous listener in checkNewVersion(TokenInfo).
     */
    public class DefaultVersionEventListener implements VersionEventListener {
        @Override
        public void onCheckNewVersionComplete(int resultcode, VersionInfo verinfo) {
            // Cleared before anything else, so a new check is allowed even while the upgrade
            // prompt is still open.
            mIsChecking = false;
            // Example: result 0 or 1 with info leads to the prompt; -1 or 600 gives the failure
            // toast; 2 gives the latest-version toast; both toasts apply only when the check is
            // not an auto check.
            switch (resultcode) {
            case VERSION_CAN_UPGRADE:
            case VERSION_MUST_UPGRADE:
                // Upgrade codes with null info end silently, with no prompt and no toast.
                if (null != verinfo) {
                	final VersionInfo verInfo = verinfo;
                	mAppContext.runOnUiThread(new Runnable() {
             		   public void run() {
             			  updateClient(mAppContext, verInfo);
             		   }
             		});
                }
                break;
            case VERSION_RESPONSE_ERROR:
            case VERSION_OTHER_ERR:
                if (!mIsAutoCheck) {
                    ToastManager.showCommonToast(mAppContext, "检查更新失败，请稍后重试", 0);
                }
                break;

            default:
                if (!mIsAutoCheck) {
                    ToastManager.showCommonToast(mAppContext, "当前为最新版本", 0);
                }
                break;
            }
        }

        @Override
        public void onCheckNewVersionBegin() {

        }

    }

	/**
	 * Only stores the Activity. mIsAutoCheck starts false, so toasts are shown until
	 * setIsAutoCheck(true) is called.
	 */
	public VersionManager(Activity context) {
		mAppContext = context;

	}

	public void setIsAutoCheck(boolean autocheck) {
		mIsAutoCheck = autocheck;
	}

	/**
	 * Starts a check with the default result handling unless one is already running, in which case
	 * it only shows a busy toast and sends no request.
	 */
	public void checkNewVersion(TokenInfo tokenInfo) {
		if (!mIsChecking) {
			checkNewVersion(tokenInfo, new VersionEventListener() {

				@Override
				public void onCheckNewVersionBegin() {

				}

				@Override
				public void onCheckNewVersionComplete(int resultcode, VersionInfo verinfo) {
					mIsChecking = false;
					switch (resultcode) {
					case VERSION_CAN_UPGRADE:
					case VERSION_MUST_UPGRADE:
						if (null != verinfo) {
		                	final VersionInfo verInfo = verinfo;
		                	mAppContext.runOnUiThread(new Runnable() {
		             		   public void run() {
		             			  updateClient(mAppContext, verInfo);
		             		   }
		             		});
						}
						break;
					case VERSION_RESPONSE_ERROR:
					case VERSION_OTHER_ERR:
						if (!mIsAutoCheck) {
							ToastManager.showCommonToast(mAppContext, "检查更新失败，请稍后重试", 0);
						}
						break;
					default:
						if (!mIsAutoCheck) {
							ToastManager.showCommonToast(mAppContext, "当前为最新版本", 0);
						}
						break;
					}
				}

			});
		} else {
			ToastManager.showCommonToast(mAppContext, "上次检查还没结束，请稍后", 0);
		}
	}

	/**
	 * 检查新版本
	 * 
	 * @param tokenInfo
	 * @param eventListener
	 */
	public void checkNewVersion(TokenInfo tokenInfo, VersionEventListener eventListener) {
		// Any exception in this block is reported synchronously to the listener as
		// VERSION_OTHER_ERR, and mIsChecking is left as that listener's handler sets it.
		try {
			PackageInfo mypackinfo = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(),
					0);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Sent as decimal text; for example, versionCode 12 becomes "12". platform is always
			// "0".
			nameValuePairs.add(new BasicNameValuePair("versioncode", mypackinfo.versionCode + ""));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));

			HttpEntity entity = null;
			try {
				// If UTF-8 is reported as unsupported, entity stays null and is handed to loadUrl
				// as null.
				entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			UrlLoader loader = UrlLoader.getDefault(mAppContext);
			// The check-update address is looked up by request id, with a null content id.
			mCurrentUrl = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(
					NetRequestGlobal.CHECK_UPDATE_REQUESTID, null);
			mCurrentEntity = entity;
			// A new parser is bound to this call's listener, so each check reports to the listener
			// it was started with.
			mCheckUpgradeParser = new CheckUpgradeParser(mAppContext, eventListener);
			// Request headers come from a MakeHttpHead built with the caller's token.
			loader.loadUrl(mCurrentUrl, mCurrentEntity, new MakeHttpHead(mAppContext, tokenInfo), mCheckUpgradeParser);
			// Reached only if loadUrl returned without throwing; otherwise the catch block reports
			// failure and this line is skipped.
			mIsChecking = true;
		} catch (Exception e) {
			e.printStackTrace();
			eventListener.onCheckNewVersionComplete(VERSION_OTHER_ERR, null);
			mCurrentUrl = null;
			mCurrentEntity = null;
		}
	}

    /**
     *
     * 方法描述：升级提示，具体提示内容由updateType决定
     *
     */
    private void updateClient(final Context context1, final VersionInfo versionInfo) {
        // Does nothing without both a context and version info.
        if (versionInfo == null || context1 == null) {
            return;
        }
        final Context context = context1;
        String fileName = AspireUtils.getFileName(versionInfo.downloadurl);
        // A name containing a slash or backslash, or equal to "." or "..", is only logged, and no
        // prompt is shown.
        if (!isPlainFileName(fileName)) {
            AspLog.i(TAG, "invalid download file name:" + fileName);
            return;
        }
        AspLog.i(TAG, "versionInfo.updateType:" + versionInfo.updatetype);
        // Saved progress is read before the target path is rebuilt for this prompt.
        final DownLoadItem item = getDownLoadProgress(context);

        // Overwritten on every prompt, so the dialogs always use the file named by the latest
        // download URL.
        mSaveToFileName = StorageSelector.getInstance().getDownloadDirectory() + "/" + fileName;
        File openfile = new File(mSaveToFileName);
        // Only a partial record (0 < offset < length) is adjusted. If the file exists, offset
        // becomes its real size; for example, a saved 400/1000 with a 550-byte file resumes at
        // 550. If the file is gone, both values reset to 0. A record with offset 0 or offset equal
        // to length is passed on as saved.
        if (item != null && item.offset > 0 && item.offset < item.length) {

            if (openfile != null && openfile.exists()) {

                item.offset = (int) openfile.length();

            } else {
                item.length = 0;
                item.offset = 0;
            }

        }
        MMAlertDialogBuilder builder = new MMAlertDialogBuilder(context);
        // 点击外面区域时不关闭dialog
        builder.setCancelable(false);
        // 弹出更新提示对话框
        builder.setTitle(context.getResources().getString(R.string.update_dialog_title_update));
        String updateString = "";
        // Type 1 takes the mandatory message and type 0 the optional one.
        if (versionInfo.updatetype == 1) {
            updateString = context.getResources().getString(R.string.update_prompt_must);
        } else if (versionInfo.updatetype == 0) {
            updateString = context.getResources().getString(R.string.update_prompt_option);
        }
        builder.setMessage(updateString);
        // Records a statistics event for the type, then opens the progress dialog with the item's
        // offset and length as adjusted above.
        builder.setNeutralButton(context.getResources().getString(R.string.upgrade_immediately),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (versionInfo.updatetype == 1) {
                            BaiduStatisticsWrapper.onEvent(mAppContext, "ForcedUpgradeYes");
                        } else {
                            BaiduStatisticsWrapper.onEvent(mAppContext, "OptionalUpgradeYes");
                        }
                        // 展开下载程序
                        showUpgradeProgressDialog(context, versionInfo.versionname, versionInfo.downloadurl,
                                item.offset, item.length, versionInfo.updatetype);
                    }
                });

        // The label is exit for a forced upgrade and cancel otherwise. For type 1, declining ends
        // the process with System.exit(0) right after the event call; for other types the dialog
        // simply closes.
        builder.setNegativeButton(
                context.getResources().getString(
                        versionInfo.updatetype == 1 ? R.string.text_exit : R.string.text_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (versionInfo.updatetype == 1) {
                            BaiduStatisticsWrapper.onEvent(mAppContext, "ForcedUpgradeNo");
                            System.exit(0);
                        } else {
                            BaiduStatisticsWrapper.onEvent(mAppContext, "OptionalUpgradeNo");
                        }
                    }
                });
        builder.create().show();

    }

    /**
     *
     * 方法描述：升级进度框提示
     * 
     * @param mmUpgradeNewVer
     *            新版本号
     * @param mmUpgradeUrl
     *            升级链接
     * @param offset
     *            偏移量
     * @param length
     *            总长度
     * @param updateType
     *            升级类型
     */
    private void showUpgradeProgressDialog(final Context context, final String mmUpgradeNewVer,
            final String mmUpgradeUrl, final int offset, final int length, final int updateType) {
        // A new task is built for each progress dialog and captured by its button and callbacks,
        // which read its position, cancel it and remove it from DownloadUtil's list.
        final com.student.ischool.framework.loader.DownloadUtil.DownLoadTask downLoadTask = new DownloadUtil.DownLoadTask(
                context);
        MMAlertDialogBuilder builder = new MMAlertDialogBuilder(context);
        // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
        LayoutInflater inflater = LayoutInflater.from(context);
        // The bar and counter go into fields so the download callbacks can update them; the title
        // text view stays local.
        View view = inflater.inflate(R.layout.progressdialog, null);
        progressdialog_pb = (ProgressBar) view.findViewById(R.id.progressBar1);
        progressdialog_textview = (TextView) view.findViewById(R.id.textView1);
        TextView textView_tt = (TextView) view.findViewById(R.id.textView_tt);
        builder.setView(view);
        builder.setTitle(context.getResources().getString(R.string.update_dialog_title_update));
        builder.setCancelable(false);
        // Before cancelling, saves the task's current offset, length and URL so the next prompt
        // can resume. For type 1 it then finishes the Activity, where the prompt's exit button
        // calls System.exit instead.
        builder.setNegativeButton(updateType == 1 ? R.string.text_exit : R.string.text_back,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (downLoadTask != null) {
                            DownLoadItem item = new DownLoadItem();
                            item.offset = (int) downLoadTask.getContenOffset();
                            item.length = (int) downLoadTask.getContenLength();
                            item.URL = mmUpgradeUrl;
                            setDownLoadProgress(context, item);
                            downLoadTask.cancelDownload();
                            // 此处删除下载任务
                            DownloadUtil.getDownloadUtil().removeDownLoadTask(downLoadTask);
                        }
                        if (updateType == 1) {
                            mAppContext.finish();
                        }
                    }
                });
        // Percent of the saved position. For example, offset 300 and length 1200 give rate 0.25,
        // progress 25 and the text "25/100"; the value is set only when both are positive.
        progressdialog_pb.setMax(100);
        if (offset > 0 && length > 0) {
            float rate = (float) offset / length;
            int progress = (int) (100 * rate);
            progressdialog_pb.setProgress(progress);
            progressdialog_textview.setText(progress + "/" + 100);
        }
        textView_tt.setText(context.getResources().getString(R.string.update_progress_updating));
        progressdialog_pb.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar));
        // The dialog is created here but shown only after the task has been added to DownloadUtil.
        mUpgradeProgressDialog = builder.create();
        String savePath = mSaveToFileName;
        // Passes the saved offset and length along with the URL and path, so a partial file can be
        // continued.
        downLoadTask.setDownloadData(mmUpgradeUrl, savePath, offset, length);
        // Each callback casts context to Activity to post its UI work, so this method needs an
        // Activity as its context.
        downLoadTask.setListener(new DownloadUtil.DownloadEventListener() {
            @Override
            public void onDownloadBegin() {
            	((Activity) context).runOnUiThread(new Runnable() {
    			    public void run() {
		                if (mUpgradeProgressDialog != null) {
		                    // On start, the bar shows the saved percent, or 0 for a fresh
		                    // download.
		                    if (offset > 0 && length > 0) {
		                        float rate = (float) offset / length;
		                        int progress = (int) (100 * rate);
		                        progressdialog_pb.setProgress(progress);
		                    } else {
		                        progressdialog_pb.setProgress(0);
		                    }
		                }
    			    }
                });
            }

            @Override
            public void onDownloadFail(int code, final String reason) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // Failure closes the progress dialog and drops its views, saves the task's
                        // position, removes the task, and opens the error dialog with that
                        // position and the reason.
                        if (mUpgradeProgressDialog != null) {
                            mUpgradeProgressDialog.cancel();
                            progressdialog_pb = null;
                            progressdialog_textview = null;

                        }
                        DownLoadItem item = new DownLoadItem();
                        item.offset = (int) downLoadTask.getContenOffset();
                        item.length = (int) downLoadTask.getContenLength();
                        item.URL = mmUpgradeUrl;
                        setDownLoadProgress(context, item);
                        // 此处删除下载任务
                        DownloadUtil.getDownloadUtil().removeDownLoadTask(downLoadTask);
                        downloadErrorDialog(downLoadTask, context, mmUpgradeNewVer, mmUpgradeUrl, item.offset,
                                item.length, reason, updateType);
                    }
                });

            }

            @Override
            public void onDownloadProgress(final long _downloadedsize, final long _filesize) {
                final long downloadedsize = _downloadedsize;
                final long filesize = _filesize;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mUpgradeProgressDialog != null) {
                            // Example: 512000 of 1024000 bytes gives rate 0.5, progress 50 and the
                            // text "50/100".
                            float rate = (float) downloadedsize / filesize;
                            int progress = (int) (100 * rate);
                            AspLog.i("VersionManager", "onDownloadProgress downloadedsize=" + downloadedsize
                                    + " filesize=" + filesize + " progress=" + progress + " rate=" + rate);
                            progressdialog_pb.setProgress(progress);
                            progressdialog_textview.setText(progress + "/" + 100);
                            // Completion closes the dialog, writes an empty DownLoadItem (offset
                            // 0, length 0) to clear the resume record, removes the task, and
                            // finishes the Activity for a forced upgrade.
                            if (downloadedsize >= filesize) {
                                mUpgradeProgressDialog.cancel();
                                progressdialog_pb = null;
                                progressdialog_textview = null;
                                setDownLoadProgress(context, new DownLoadItem());

                                DownloadUtil.getDownloadUtil().removeDownLoadTask(downLoadTask);
                                if (updateType == 1 && mAppContext != null) {
                                    mAppContext.finish();
                                }
                            }
                        }
                    }
                });
            }
        });
        // The task is registered with the shared DownloadUtil before the dialog is shown.
        DownloadUtil.getDownloadUtil().addDownLoadTask(downLoadTask);
        mUpgradeProgressDialog.show();
    }

    /***************************************************
     * 方法描述：下载失败提示框
     * 
     * @param reason
     *            失败原因
     **************************************************/
    private void downloadErrorDialog(final DownloadUtil.DownLoadTask downLoadTask, final Context context,
            final String mmUpgradeNewVer, final String mmUpgradeUrl, final int offset, final int length,
            String reason, final int updateType) {

        MMAlertDialogBuilder builder = new MMAlertDialogBuilder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.progressdialog, null);
        // These locals shadow the progress fields, so this dialog never touches the views of the
        // closed progress dialog.
        ProgressBar progressdialog_pb = (ProgressBar) view.findViewById(R.id.progressBar1);
        TextView progressdialog_textview = (TextView) view.findViewById(R.id.textView1);
        TextView textView_tt = (TextView) view.findViewById(R.id.textView_tt);

        progressdialog_pb.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_error));
        builder.setView(view);
        builder.setTitle(context.getResources().getString(R.string.update_dialog_title_update));
        // 点击外面不关闭提示框
        builder.setCancelable(false);
        progressdialog_pb.setMax(100);

        textView_tt.setTextColor(context.getResources().getColor(R.color.version_update_error));
        textView_tt.setText(context.getResources().getString(R.string.update_error) + ":" + reason);
        // rate stays 0 when length is 0, so offset 0 and length 0 show "0/100" without dividing by
        // zero.
        float rate = 0;
        if (length > 0) {
            rate = (float) offset / length;
        }
        int progress = (int) (100 * rate);
        progressdialog_pb.setProgress(progress);
        progressdialog_textview.setText(progress + "/" + 100);
        builder.setNeutralButton("继续更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Resumes at the failed task's position unless the file at mSaveToFileName is
                // gone, in which case it restarts from 0. A new progress dialog with a new task is
                // opened, and mErrorDialog is cleared so it is not reshown on resume.
                int off = offset;
                int len = length;
                File openfile = new File(mSaveToFileName);
                if (openfile == null || !openfile.exists()) {
                    off = 0;
                    len = 0;
                }
                showUpgradeProgressDialog(context, mmUpgradeNewVer, mmUpgradeUrl, off, len, updateType);
                mErrorDialog = null;
            }
        });

        builder.setNegativeButton(updateType == 1 ? R.string.text_exit : R.string.text_back,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Saves the failed task's position, then cancels and removes it; type 1
                        // also finishes the Activity.
                        if (downLoadTask != null) {
                            DownLoadItem item = new DownLoadItem();
                            item.offset = (int) downLoadTask.getContenOffset();
                            item.length = (int) downLoadTask.getContenLength();
                            item.URL = mmUpgradeUrl;
                            setDownLoadProgress(context, item);
                            downLoadTask.cancelDownload();
                            DownloadUtil.getDownloadUtil().removeDownLoadTask(downLoadTask);
                        }
                        if (updateType == 1) {
                            mAppContext.finish();
                        }
                        mErrorDialog = null;
                    }
                });
        mErrorDialog = builder.create();
        mErrorDialog.show();
    }

    /**
     * Handles only mErrorDialog and pairs with pauseAllDialog. The reference is kept while paused,
     * so the dialog is shown again here, dismissed first if it is already showing.
     */
    public void resumeAllDialog() {
        AspLog.i("VersionManager", "resumeAllDialog alertdialg=" + (mErrorDialog != null ? mErrorDialog.isShowing() : "null"));
        if (mErrorDialog != null) {
            if (mErrorDialog.isShowing()) {
                mErrorDialog.dismiss();
            }
            mErrorDialog.show();
        }

    }

    /**
     * Dismisses the dialog but keeps the reference, so resumeAllDialog can show the same dialog
     * again.
     */
    public void pauseAllDialog() {
        AspLog.i("VersionManager", "pauseAllDialog alertdialg=" + (mErrorDialog != null ? mErrorDialog.isShowing() : "null"));
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }

    }

    /**
     * Accepts null. Otherwise it rejects names with either path separator and the names "." and
     * "..", so the name joined onto the download directory stays a single path level.
     */
    private static boolean isPlainFileName(String name) {
        return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name));
    }

    /**
     *
     * 方法描述：判断路径是否可写
     * 
     * @param path
     */
    private boolean canWrite(String path) {
        // Returns File.canWrite for the path, which is false when the path is missing or not
        // writable by the app.
        File sddir = null;
        boolean canwrite = false;
        sddir = new File(path);
        if (sddir != null) {
            canwrite = sddir.canWrite();
        } else {
            canwrite = false;
        }
        return canwrite;
    }

    /**
     *
     * 方法描述：读取保存的下载进度信息
     * 
     * @return
     */
    private DownLoadItem getDownLoadProgress(Context context) {

        // Reads four keys from a private preferences file, with defaults 0, 0, "" and "". With no
        // record, offset and length are 0, so updateClient's resume branch is skipped.
        DownLoadItem item = new DownLoadItem();
        SharedPreferences preferences = context.getSharedPreferences("com.zentezo.newspaper.version",
                Context.MODE_PRIVATE);
        item.offset = preferences.getInt("offset", 0);
        item.length = preferences.getInt("length", 0);
        item.URL = preferences.getString("url", "");
        item.path = preferences.getString("path", "");

        return item;

    }

    /***************************************************
     * 方法描述：<br>
     * 设置下载进度信息
     * 
     * @param item
     **************************************************/
    private void setDownLoadProgress(Context context, DownLoadItem item) {

        // Overwrites all four keys in the same file that getDownLoadProgress reads. commit()
        // writes synchronously, so the values are stored before the cancel or finish calls that
        // follow.
        SharedPreferences preferences = context.getSharedPreferences("com.zentezo.newspaper.version",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("offset", item.offset);
        editor.putInt("length", item.length);
        editor.putString("url", item.URL);
        editor.putString("path", item.path);
        editor.commit();

    }

    /**
     * An inner class that reports the parsed reply to its listener and then clears the enclosing
     * manager's request fields.
     */
    final class CheckUpgradeParser extends JsonBaseParser {

        private VersionEventListener mEventListener;

        public CheckUpgradeParser(Context context) {
            super(context);
        }

        public CheckUpgradeParser(Context context, VersionEventListener eventlistener) {
            super(context);
            mEventListener = eventlistener;
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader jsonReader, String key, boolean iscache)
                throws UniformErrorException {
            // updatetype is preset to VERSION_RESPONSE_ERROR. If the reader is null, or readObject
            // throws IOException before setting the field, the listener gets -1 and takes its
            // failure branch.
            VersionInfo versioninfo = new VersionInfo();
            versioninfo.updatetype = VERSION_RESPONSE_ERROR;
            if (null != jsonReader)
                try {
                    jsonReader.readObject(versioninfo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            // 通过监听器返回升级信息
            mEventListener.onCheckNewVersionComplete(versioninfo.updatetype, versioninfo);
            mCheckUpgradeParser = null;
            mCurrentUrl = null;
            mCurrentEntity = null;
            return false;
        }

    }

}
