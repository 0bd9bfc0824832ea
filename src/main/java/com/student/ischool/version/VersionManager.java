/*
 * Checks the server for a newer build of the app and reacts to the answer. A check posts the
 * installed versioncode and a platform flag through UrlLoader, with headers built by MakeHttpHead
 * from the caller's token. The nested CheckUpgradeParser fills a VersionInfo from the JSON reply
 * and hands its updatetype to a VersionEventListener. The listener built by the boolean overload
 * shows the upgrade dialog for an upgrade result and a toast otherwise. mIsChecking blocks a
 * second check while one is pending. Separately, download progress is saved to and read from a
 * private SharedPreferences file.
 */
package com.student.ischool.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.framework.download.DownloadUtil;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.HtmlParser;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.model.login.TokenInfo;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VersionManager {
    private static final String TAG = "VersionManager";
    private static VersionManager mInstance = null;
    /**
     * Result codes given to onCheckNewVersionComplete; after a successful parse the server's
     * updatetype is passed on unchanged, so the first three are compared directly with the value
     * the server sends.
     */
    static public final int VERSION_CAN_UPGRADE = 0;    //可升级
    static public final int VERSION_MUST_UPGRADE = 1;   //不升级不能用
    static public final int VERSION_NO_UPGRADE = 2;     //无需升级
    /**
     * Both error codes, and any other value not listed here, fall into the default branch of the
     * listeners below.
     */
    static public final int VERSION_RESPONSE_ERROR = -1; //server返回错误
    static public final int VERSION_OTHER_ERR = 600;     //http连接错误等
    static public boolean version_updated_checked = false; // 版本更新检测完毕
    static public final int MSGTYPE_CHECKUPGRADE = 65557;

    //也可以通过这种方式获取当前的进度
    static public class DownLoadItem {
        public int offset = 0;
        public int length = 0;
        public String path = null; // 文件名（包含完整路径）
        public String URL = null;   // 下载文件的URL
        public String errorreason = null;    // 出错原因
    }

    //得到当前的进度
    public DownLoadItem getDownLoadProgress(Context ctx) {
        DownLoadItem item = new DownLoadItem();
        SharedPreferences mysp = ctx.getSharedPreferences("com.zentezo.newspaper.version", Context.MODE_PRIVATE);
        item.offset = mysp.getInt("offset", 0);
        item.length = mysp.getInt("length", 0);
        item.URL = mysp.getString("url", "");
        item.path = mysp.getString("path", "");
        item.errorreason = mysp.getString("reason", "");
        return item;
    }

    //设置当前下载的状态
    public void setDownLoadProgress(Context ctx, DownLoadItem item) {
        SharedPreferences mysp = ctx.getSharedPreferences("com.zentezo.newspaper.version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mysp.edit();
        editor.putInt("offset", item.offset);
        editor.putInt("length", item.length);
        editor.putString("url", item.URL);
        editor.putString("path", item.path);
        editor.putString("reason", item.errorreason);
        // commit writes synchronously and blocks the calling thread; a null string field removes
        // its key, so it reads back later as "".
        editor.commit();
    }

    private Context mAppContext = null;
    private DownloadUtil mDownloadParser = null;
    private String mCurrentUrl = null;
    private HtmlParser mCheckUpgradeParser = null;
    private RequestBody mCurrentEntity;
    private String mSaveToFileName;
    private String mSaveApkFileName;
    private AlertDialog mUpgradeProgressDialog = null;
    private AlertDialog mErrorDialog = null;

    private ProgressBar progressdialog_pb = null;
    private TextView progressdialog_textview = null;

    /**
     * When true, the boolean overload's listener shows no toast for "up to date" or for a failure;
     * upgrade dialogs are still shown.
     */
    private boolean mIsAutoCheck;
    /**
     * Set once a request has been sent and cleared only inside the listeners defined in this
     * class.
     */
    private boolean mIsChecking;

    protected VersionManager(Context c) {
        mAppContext = c.getApplicationContext();
    }

    public static VersionManager getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new VersionManager(c);
        }
        return mInstance;
    }

    public void setIsAutoCheck(boolean auto_check) {
        mIsAutoCheck = auto_check;
    }

    public boolean getIsChecking() {
        return mIsChecking;
    }

    /**
     * A check is started only when none is pending; otherwise the user gets a "please wait" toast
     * and nothing is sent.
     */
    public void checkNewVersion(TokenInfo tokenInfo,
                                boolean isAutocheck) {
        if (!mIsChecking) {
            setIsAutoCheck(isAutocheck);
            checkNewVersion(tokenInfo, new VersionEventListener() {
                @Override
                public void onCheckNewVersionComplete(int result, final VersionInfo info) {
                    // Cleared before anything else so that a new check can start while the dialog
                    // is still open.
                    mIsChecking = false;

                    switch (result) {
                        case VersionManager.VERSION_CAN_UPGRADE:
                        case VersionManager.VERSION_MUST_UPGRADE:
                            if (info != null) {
                                // The parser may call back off the main thread, so the dialog is
                                // posted to the main looper.
                                Handler handler = new Handler(mAppContext.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 显示版本更新对话框
                                        UpgradeDialogFactory.showDialog(mAppContext, info);
                                    }
                                });
                            }
                            break;
                        case VersionManager.VERSION_NO_UPGRADE:
                            if (!mIsAutoCheck) {
                                ToastManager.showCommonToast(mAppContext, "当前为最新版本", Toast.LENGTH_SHORT);
                            }
                            break;
                        default:
                            if (!mIsAutoCheck) {
                                ToastManager.showCommonToast(mAppContext, "检查更新失败，请重试！", Toast.LENGTH_SHORT);
                            }
                            break;
                    }
                }

                @Override
                public void onCheckNewVersionBegin() {
                    // Do nothing
                }
            });
        } else {
            ToastManager.showCommonToast(mAppContext, "上次检查还没结束，请稍后", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same handling as the listener built in checkNewVersion(TokenInfo, boolean), except that the
     * failure toast here is shown even when mIsAutoCheck is true.
     */
    public class DefaultVersionEventListener implements VersionEventListener {
        @Override
        public void onCheckNewVersionComplete(int result, final VersionInfo info) {
            mIsChecking = false;

            switch (result) {
                case VersionManager.VERSION_CAN_UPGRADE:
                case VersionManager.VERSION_MUST_UPGRADE:
                    if (info != null) {
                        Handler handler = new Handler(mAppContext.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 显示版本更新对话框
                                UpgradeDialogFactory.showDialog(mAppContext, info);
                            }
                        });
                    }
                    break;
                case VersionManager.VERSION_NO_UPGRADE:
                    if (!mIsAutoCheck) {
                        ToastManager.showCommonToast(mAppContext, "当前为最新版本", Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    ToastManager.showCommonToast(mAppContext, "检查更新失败，请重试！", Toast.LENGTH_SHORT);
                    break;
            }
        }

        @Override
        public void onCheckNewVersionBegin() {
            // Do nothing
        }

    }

    /**
     * Builds the form body from the installed versioncode with platform "0", then sends it
     * asynchronously; the result arrives later through the CheckUpgradeParser wrapping the
     * listener.
     */
    public void checkNewVersion(TokenInfo tokenInfo, VersionEventListener listener) {
        try {
            PackageInfo packageInfo = mAppContext.getPackageManager()
                    .getPackageInfo(mAppContext.getPackageName(), 0);

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("versioncode", "" + packageInfo.versionCode);
            // 设置平台为android
            builder.add("platform", "0");

            UrlLoader loader = UrlLoader.getInstance(mAppContext);
            // 设置请求消息体，固定为以下信息

            mCurrentUrl = "https://api.school.example/interface.ashx?requestid=check_update";
            mCurrentEntity = builder.build();
            mCheckUpgradeParser = new CheckUpgradeParser(
                    mAppContext, listener);
            // mCurrentUrl, mCurrentEntity and mCheckUpgradeParser stay set for the life of the
            // request and are cleared by the parser once the reply is handled.
            loader.loadUrl(mCurrentUrl, mCurrentEntity,
                    new MakeHttpHead(mAppContext, tokenInfo),
                    mCheckUpgradeParser);
            // Reached only if the package lookup and loadUrl did not throw.
            mIsChecking = true;
        } catch (Exception e) {
            e.printStackTrace();
            listener.onCheckNewVersionComplete(VersionManager.VERSION_OTHER_ERR, null);

            mCurrentUrl = null;
            mCurrentEntity = null;
        }
    }

    /**
     * Inner class, so it clears the manager's request fields once the reply is handled; the
     * one-argument constructor leaves mEventListener null.
     */
    final class CheckUpgradeParser extends JsonBaseParser {

        private VersionEventListener mEventListener;

        public CheckUpgradeParser(Context context) {
            super(context);
        }

        public CheckUpgradeParser(Context context,
                                  VersionEventListener eventListener) {
            super(context);
            mEventListener = eventListener;
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader jsonObjectReader,
                                        Response response, String cookieToken, boolean fromCache)
                throws UniformErrorException {
            VersionInfo vi = new VersionInfo();
            // Preset so that a null reader or an IOException reports VERSION_RESPONSE_ERROR, which
            // lands in the listeners' default branch.
            vi.updatetype = VersionManager.VERSION_RESPONSE_ERROR;
            if (jsonObjectReader != null) {
                try {
                    jsonObjectReader.readObject(vi);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The listener gets whatever updatetype the reply held; any value other than 0, 1 or 2
            // counts as failure in the listeners here.
            mEventListener.onCheckNewVersionComplete(vi.updatetype, vi);

            // Request state is cleared after the callback, so the manager keeps no reference to
            // the finished request.
            mCheckUpgradeParser = null;
            mCurrentUrl = null;
            mCurrentEntity = null;
            return false;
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

    // 文件是否可写
    private boolean canWrite(String filename) {
        File fp = new File(filename);
        if (fp.canWrite()) {
            return true;
        }
        return false;
    }

    /**
     * Update details read from the check reply; it is Parcelable so it can be passed to other
     * components such as the dialog.
     */
    public static class VersionInfo implements Parcelable {
        public String mPackageName = null; // 客户端包名
        public String showInfo = null;  // 更新内容
        public String downloadurl = null;   // 下载路径
        public String versionname = null;   // 版本名称
        public int updatetype = -1;         // 升级类型

        public VersionInfo() {
        }

        public static final Parcelable.Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
            @Override
            public VersionInfo createFromParcel(Parcel source) {
                // Fields are read in the same order writeToParcel writes them; changing one order
                // without the other mixes up the fields.
                VersionInfo vi = new VersionInfo();
                vi.mPackageName = source.readString();
                vi.showInfo = source.readString();
                vi.downloadurl = source.readString();
                vi.versionname = source.readString();
                vi.updatetype = source.readInt();
                return vi;
            }

            @Override
            public VersionInfo[] newArray(int size) {
                return new VersionInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Nulls are written as "", so after a parcel round trip the string fields are never
            // null.
            dest.writeString(mPackageName == null ? "" : mPackageName);
            dest.writeString(showInfo == null ? "" : showInfo);
            dest.writeString(downloadurl == null ? "" : downloadurl);
            dest.writeString(versionname == null ? "" : versionname);
            dest.writeInt(updatetype);
        }
    }

    /**
     * onCheckNewVersionComplete gets one of the result codes above; info is null when the request
     * could not be sent.
     */
    public interface VersionEventListener {
        public void onCheckNewVersionBegin();

        public void onCheckNewVersionComplete(int result, VersionInfo info);
    }

}
