/*
 * Loads images for Android views from URLs through a shared BitmapLoader, grouping every view that
 * waits on the same resolved URL under one MyBitmapEventListener kept in mLoadingUrlMap, so one
 * download serves them all. Each view stores its requested (unresolved) URL in its tag. When a
 * bitmap arrives on a loader callback, the listener gives each waiting view its own bitmap and
 * queues an UpdateTask. addQueue then throttles doUpdate onto the main thread, at most one run per
 * 100 ms. doUpdate applies a bitmap only if the view's tag still matches, and recycles bitmaps no
 * view took; failures go through the main-thread handler, which notifies the listener and clears
 * matching tags.
 */
package com.student.ischool.framework.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MMURLDecoder;
import com.student.ischool.framework.util.ReflectHelper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewImageLoader {

  private static final String TAG = "ViewImageLoader";
  /**
   * Message codes handled by MyHandler; MSG_LOAD_BITMAP_FAIL carries a listener,
   * MSG_LOAD_BITMAP_FAIL2 carries a view whose URL could not be resolved.
   */
  private static final int MSG_LOAD_BITMAP_SUCCESS = 1;
  private static final int MSG_LOAD_BITMAP_FAIL = 2;
  private static final int MSG_DO_UPDATE = 3;
  private static final int MSG_LOAD_BITMAP_FAIL2 = 4;
  private static final int MAX_FAIL_COUNT = 1;
  /**
   * Minimum milliseconds between two doUpdate runs; addQueue delays the run by this amount when
   * the last one was too recent.
   */
  private static final int MAX_UPDATE_TIME_INTERNAL = 100;
  private BitmapLoader mBitmapLoader;
  private Context mContext;
  private ViewImageListener mViewImageListener;
  private String mBaseUrl;
  /**
   * Time of the last scheduled update, read and written under this object's lock.
   */
  private long mLastUpdateTime;
  /**
   * Bound to the main looper, so handleMessage and every posted doUpdate run on the UI thread.
   */
  private Handler mHandler;
  /**
   * Filled from loader callback threads and drained in one batch by doUpdate.
   */
  private List<UpdateTask> mUpdateQueue = Collections.synchronizedList(new ArrayList<UpdateTask>());
  private Thread mUiThread;
  /**
   * Keyed by the resolved absolute URL; a second view asking for the same URL joins the existing
   * listener instead of starting another load.
   */
  private Map<String, MyBitmapEventListener> mLoadingUrlMap =
      new ConcurrentHashMap<String, ViewImageLoader.MyBitmapEventListener>();

  public interface ViewImageListener {
    /**
     * 返回一个即将加载到View中的图片，这个可以加工图片，比如做圆角, 比如切边.
     *
     * @param view
     * @param bitmap
     * @return
     */
    public Bitmap onViewImagePrepare(View view, Bitmap bitmap);

    /**
     * 图片加载完成或失败时回调
     *
     * @param view
     * @param existBitmap 是否已设置图片
     */
    public void onViewImageChanged(View view, boolean existBitmap);
  }

  /**
   * One entry per finished load, pairing the original URL used for tag matching with the listener
   * holding the per-view bitmaps.
   */
  private final class UpdateTask {
    private String mUrl;
    private MyBitmapEventListener mBitmapEventListener;

    private UpdateTask(String url, MyBitmapEventListener bitmapeventlistener) {
      mUrl = url;
      mBitmapEventListener = bitmapeventlistener;
    }
  }

  /**
   * Tracks one in-flight URL. mSyncObj guards mLoadingViews, mLoadingViewBitmaps and mBeCancel,
   * because loader callbacks and UI calls touch them from different threads.
   */
  private class MyBitmapEventListener implements BitmapLoader.BitmapEventListener {
    private Object mSyncObj = new Object();
    /**
     * Per view, bit 0 means a background is wanted and bit 1 means the image content is wanted; a
     * view can wait for both at once.
     */
    private Map<View, BitSet> mLoadingViews = new HashMap<View, BitSet>();
    /**
     * Set by onBitmapLoadSuccess and read by doUpdate; each view maps to its own bitmap.
     */
    private Map<View, Bitmap> mLoadingViewBitmaps = null;
    private boolean mBeCancel = false;
    /**
     * Token returned by startLoaderFromCacheOrServer, used to cancel the load or to ask whether it
     * is still waiting.
     */
    private Object mLoadToken = null;
    private boolean mNeedCache;
    private TokenInfo mTokenInfo;
    /**
     * The URL as stored in view tags before base-URL resolution; doUpdate and the failure handler
     * compare tags against it.
     */
    private String mOrigUrl;
    private int mFailCount;

    public MyBitmapEventListener(TokenInfo tokenInfo, String orig_url, boolean needcache) {
      mNeedCache = needcache;
      mTokenInfo = tokenInfo;
      mOrigUrl = orig_url;
      mFailCount = 0;
    }

    private int getBitIndex(boolean isbackground) {
      return isbackground ? 0 : 1;
    }

    /**
     * Returns a copy so callers can iterate without holding the lock; an empty map stands in when
     * the field is null.
     */
    private Map<View, BitSet> getLoadingViews() {
      synchronized (mSyncObj) {
        return mLoadingViews != null ? new HashMap<View, BitSet>(mLoadingViews)
            : new HashMap<View, BitSet>();
      }
    }

    private Map<View, Bitmap> getLoadingViewBitmaps() {
      synchronized (mSyncObj) {
        return mLoadingViewBitmaps != null ? new HashMap<View, Bitmap>(mLoadingViewBitmaps)
            : new HashMap<View, Bitmap>();
      }
    }

    /**
     * Adding an existing view only sets the missing bit, so asking for both image and background
     * yields a cardinality of 2, not two entries.
     */
    private void addLoadingView(View view, boolean isbackground) {
      synchronized (mSyncObj) {
        BitSet bg = mLoadingViews.get(view);
        if (bg == null) {
          bg = new BitSet();
          bg.set(getBitIndex(isbackground));
          mLoadingViews.put(view, bg);
        } else {
          if (!bg.get(getBitIndex(isbackground))) {
            bg.set(getBitIndex(isbackground));
          }
        }
        AspLog.i(TAG,
            "addLoadingView" + " view=" + view + ",loadingcount=" + mLoadingViews.size()
                + ",bitcout=" + bg.cardinality());
      }
    }

    /**
     * Clears just the requested kind and removes the view once no bit remains, which lets
     * isEmptyView report when nobody waits any more.
     */
    private void cancelLoading(View view, boolean isbackground) {
      synchronized (mSyncObj) {
        BitSet bg = mLoadingViews.get(view);
        if (bg != null && bg.get(getBitIndex(isbackground))) {
          bg.clear(getBitIndex(isbackground));
          if (bg.isEmpty()) {
            mLoadingViews.remove(view);
          }
        }
      }
    }

    private boolean isEmptyView() {
      synchronized (mSyncObj) {
        return mLoadingViews.isEmpty();
      }
    }

    /**
     * 判断请求是否已提交
     */
    private boolean isRequestSubmit() {
      // A request counts as submitted once a token exists and the loader no longer reports it as
      // waiting; such a request can no longer be withdrawn.
      return mLoadToken != null && mBitmapLoader.isTaskWaiting(mLoadToken) == false;
    }

    /**
     * The loader is cancelled first, then the flag is raised; onBitmapLoadSuccess checks the flag
     * and hands any late bitmap back for recycling.
     */
    public void cancel() {
      mBitmapLoader.cancelLoader(mLoadToken);
      synchronized (mSyncObj) {
        mBeCancel = true;
      }
    }

    public void setLoadToken(Object obj) {
      mLoadToken = obj;
    }

    private boolean isCanceled() {
      synchronized (mSyncObj) {
        return mBeCancel;
      }
    }

    @Override
    public void onBitmapLoadBegin(String url) {
      AspLog.i(TAG, "onBitmapLoadBegin" + " url=" + url);
    }

    @Override
    public void onBitmapLoadFail(String url, String reason) {
      AspLog.w(TAG, "onBitmapLoadFail" + "(" + mLoadingViews.size() + ")" + " url=" + url
          + " reason=" + reason + " becanceled=" + isCanceled());

      // With MAX_FAIL_COUNT at 1, the first failure raises the count to 1, which is not below the
      // limit, so control goes straight to failure reporting.
      mFailCount++;
      boolean bfailreload = false;

      if (mFailCount < MAX_FAIL_COUNT && isCanceled() == false && mLoadingViews.size() > 0
          && AspireUtils.isUrlString(url)) {
        AspLog.w(TAG, "onBitmapLoadFail" + " (reload again)" + " count=" + mFailCount);

        // Only the first waiting view is used; its measured size becomes the desired size for the
        // reload, and the loop breaks after one entry.
        Set<Map.Entry<View, BitSet>> loadingviews = mLoadingViews.entrySet();
        BitmapLoader.Size desiredsize = null;
        if (loadingviews != null) {
          for (Iterator<Map.Entry<View, BitSet>> iterator = loadingviews.iterator(); iterator.hasNext();) {
            Map.Entry<View, BitSet> e = iterator.next();
            View view = e.getKey();
            desiredsize = new BitmapLoader.Size(view.getMeasuredWidth(), view.getMeasuredHeight());
            break;
          }
        }

        // 失败再重试一次..
        Object cachetoken =
            mBitmapLoader.startLoaderFromCacheOrServer(mTokenInfo, url, this, desiredsize,
                mNeedCache);
        // The new token replaces the old one so a later cancel targets the reload.
        setLoadToken(cachetoken);

        bfailreload = true;
      }

      // 加载失败, 移除loading状态..
      if (bfailreload == false) {
        // The URL leaves the map so a later request starts a fresh load; views are then notified
        // on the main thread.
        removeLoadingUrlMap(url);
        Message msg = mHandler.obtainMessage(MSG_LOAD_BITMAP_FAIL, MyBitmapEventListener.this);
        msg.sendToTarget();
      }
    }

    @Override
    public void onBitmapLoadSuccess(String url, Bitmap bitmap, Drawable drawable) {
      AspLog.w(TAG, "onBitmapLoadSuccess" + "(" + mLoadingViews.size() + ")" + " url=" + url);

      // 加载成功, 移除loading状态..
      removeLoadingUrlMap(url);

      Set<Map.Entry<View, BitSet>> viewset = null;
      synchronized (mSyncObj) {
        // If the listener was cancelled or no view still waits, the bitmap goes to the loader's
        // recycle list and no update is queued.
        if (mBeCancel == true || mLoadingViews.size() == 0) {
          if (bitmap != null) {
            mBitmapLoader.addNeedRecycledBitmap(bitmap);
          }
          return;
        }
        // Snapshot taken under the lock so listener callbacks below run without holding it.
        Map<View, BitSet> loadingviews = new HashMap<View, BitSet>(mLoadingViews);
        viewset = loadingviews.entrySet();
      }

      Map<View, Bitmap> loadingviewbitmaps = new HashMap<View, Bitmap>();
      if (viewset != null) {
        // Each view needs a distinct bitmap because doUpdate may recycle bitmaps per view. The
        // first view that keeps the original takes it, later ones get copies; with three views and
        // no listener, view one gets the original and views two and three each get a copy.
        boolean bbitmapused = false;
        Bitmap newbitmap;
        for (Iterator<Map.Entry<View, BitSet>> iterator = viewset.iterator(); iterator.hasNext();) {
          Map.Entry<View, BitSet> e = iterator.next();
          // 先交给调用者加工图片, 多个view共用时复制一份..
          if (mViewImageListener != null) {
            newbitmap = mViewImageListener.onViewImagePrepare(e.getKey(), bitmap);
            if (newbitmap != null && newbitmap != bitmap) {
              loadingviewbitmaps.put(e.getKey(), newbitmap);
            } else {
              if (!bbitmapused) {
                bbitmapused = true;
                loadingviewbitmaps.put(e.getKey(), bitmap);
              } else {
                newbitmap = bitmap.copy(bitmap.getConfig(),false);
                loadingviewbitmaps.put(e.getKey(), newbitmap);
              }
            }
          } else {
            if (!bbitmapused) {
              bbitmapused = true;
              loadingviewbitmaps.put(e.getKey(), bitmap);
            } else {
              newbitmap = bitmap.copy(bitmap.getConfig(),false);
              loadingviewbitmaps.put(e.getKey(), newbitmap);
            }
          }
        }
      }

      // When every view received a processed bitmap, the original is unused and is handed to the
      // loader for recycling.
      if (bitmap != null && !loadingviewbitmaps.containsValue(bitmap)) {
        mBitmapLoader.addNeedRecycledBitmap(bitmap);
      }

      synchronized (mSyncObj) {
        // Published under the lock so doUpdate sees the complete map.
        mLoadingViewBitmaps = loadingviewbitmaps;
      }

      // Queued with the original URL because view tags hold the unresolved string.
      addQueue(mOrigUrl, this);
      return;
    }
  }

  /**
   * The last update time starts at construction, so an update queued within the first 100 ms is
   * deferred rather than run at once.
   */
  public ViewImageLoader(Context context) {
    mContext = context;
    mBitmapLoader = BitmapLoader.getInstance(context);
    updateLastUpdateTime();

    Looper mlp = context.getMainLooper();
    mHandler = new MyHandler(mlp);
    mUiThread = mlp.getThread();
  }

  public ViewImageLoader(Context context, ViewImageListener listener) {
    this(context);
    mViewImageListener = listener;
  }

  /**
   * Base against which relative image URLs are resolved in startImageLoader.
   */
  public void setBaseUrl(String baseurl) {
    mBaseUrl = baseurl;
  }

  public void startImageLoader(View view, String url, TokenInfo tokenInfo, boolean needcache) {
    startImageLoader(view, url, tokenInfo, needcache, false);
  }

  public void startBackgroundImageLoader(View view, String url, TokenInfo tokenInfo,
      boolean needcache) {
    startImageLoader(view, url, tokenInfo, needcache, true);
  }

  @SuppressWarnings("deprecation")
  private void startImageLoader(View view, String url, TokenInfo tokenInfo, boolean needcache,
      boolean isbackground) {
    // The view's previous tag names the URL it was waiting for; the view is detached from that
    // URL's listener before being rebound.
    Object objurl = view.getTag();
    if (objurl != null && objurl instanceof String) {
      MyBitmapEventListener ml = mLoadingUrlMap.get(objurl);
      if (ml != null) {
        ml.cancelLoading(view, isbackground);
        // 已提交的请求无法取消, 只能让已提交的请求加载完毕后丢弃图片..
        // 未提交的直接取消掉..
        if (ml.isEmptyView() && ml.isRequestSubmit() == false) {
          removeLoadingUrlMap((String) objurl);
          ml.cancel();
        }
      }
    }

    synchronized (view) {
      // Locked on the view to match the lock isMyViewBitmap holds while reading the tag.
      view.setTag(url);
    }

    String origurl = url;
    if (AspireUtils.isRelativePath(url)) {
      String baseurl = mBaseUrl;
      if (AspireUtils.isUrlString(baseurl)) {
        int lastslashindex = baseurl.lastIndexOf('/');
        if (lastslashindex > baseurl.indexOf("://") + 2) {
          url = baseurl.substring(0, lastslashindex + 1) + url;
        } else {
          url = baseurl + url;
        }
      }
    }

    // An unusable URL is reported through MSG_LOAD_BITMAP_FAIL2, so the listener hears of it on
    // the main thread.
    if (AspireUtils.isUrlString(url) == false) {
      AspLog.w(TAG, "startImageLoader" + " fail" + " url=null or empty");
      if (mViewImageListener != null) {
        mHandler.obtainMessage(MSG_LOAD_BITMAP_FAIL2, view).sendToTarget();
      }
      return;
    }

    // Same lock as addLoadingUrlMap; if another view already loads this URL, this view joins that
    // listener and no new request is made.
    synchronized (this) {
      MyBitmapEventListener myBitmapEventListener = mLoadingUrlMap.get(url);
      if (myBitmapEventListener != null) {
        myBitmapEventListener.addLoadingView(view, isbackground);
        return;
      }
    }

    MyBitmapEventListener listener =
        new MyBitmapEventListener(tokenInfo, origurl, needcache);

    listener.addLoadingView(view, isbackground);
    addLoadingUrlMap(url, listener);

    // 优先使用LayoutParams的尺寸, 否则使用view当前尺寸..
    BitmapLoader.Size desiredsize = null;
    // Layout params are used only when both dimensions are positive; otherwise the view's current
    // size is used, which can be 0 before layout.
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    if (lp != null && lp.width > 0 && lp.height > 0) {
      desiredsize = new BitmapLoader.Size(lp.width, lp.height);
    }
    if (desiredsize == null) {
      desiredsize = new BitmapLoader.Size(view.getWidth(), view.getHeight());
    }

    Object obj =
        mBitmapLoader.startLoaderFromCacheOrServer(tokenInfo, url, listener, desiredsize, needcache);

    // Stored after the call returns, so the token is not yet available while the request is being
    // started.
    listener.setLoadToken(obj);
  }

  private boolean isUIThread() {
    return mUiThread.getId() == Thread.currentThread().getId();
  }

  /**
   * 判断view绑定的image是不是url对应的image
   * 
   * @param view
   * @param url
   * @return
   */
  public static boolean isMyViewBitmap(View view, String url) {
    // Both URLs are decoded before comparison; a decode failure leaves that string unchanged, and
    // only the tag value is trimmed.
    boolean bsame = false;
    synchronized (view) {
      Object objurl = view.getTag();
      String viewurl;
      if (objurl != null && !TextUtils.isEmpty(url)
          && objurl instanceof String) {
        // 两个url都解码后再比较
        viewurl = (String) view.getTag();
        try {
          viewurl = MMURLDecoder.decode(viewurl);
        } catch (Exception e) {
          e.printStackTrace();
        }
        viewurl = viewurl.trim();

        try {
          url = MMURLDecoder.decode(url);
        } catch (Exception e) {
          e.printStackTrace();
        }

        bsame = url.equals(viewurl);
      }
    }

    return bsame;
  }

  private long getLastUpdateTime() {
    synchronized (this) {
      return mLastUpdateTime;
    }
  }

  private void updateLastUpdateTime() {
    synchronized (this) {
      mLastUpdateTime = System.currentTimeMillis();
    }
  }

  private boolean canUpdate() {
    // True once at least 100 ms have passed; with the last update at 1000 and now at 1080 it
    // returns false.
    return System.currentTimeMillis() - getLastUpdateTime() >= MAX_UPDATE_TIME_INTERNAL;
  }

  private class MyHandler extends Handler {
    public MyHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // No sender of this code exists in this class.
        case MSG_LOAD_BITMAP_SUCCESS:
          break;
        case MSG_DO_UPDATE:
          doUpdate();
          break;
        // Works on a snapshot of waiting views; only those whose tag still equals the failed
        // original URL are notified and cleared, so a view already rebound to another URL is left
        // alone.
        case MSG_LOAD_BITMAP_FAIL: {
          MyBitmapEventListener bl = (MyBitmapEventListener) msg.obj;
          Map<View, BitSet> loadingviews = bl.getLoadingViews();
          if (loadingviews != null) {
            Set<Map.Entry<View, BitSet>> viewset = loadingviews.entrySet();
            if (viewset != null && loadingviews.size() > 0) {
              for (Iterator<Map.Entry<View, BitSet>> iterator = viewset.iterator(); iterator.hasNext();) {
                Map.Entry<View, BitSet> e = iterator.next();
                View view = e.getKey();
                // 目标view的url和失败的url一致, 则通知失败并清除tag
                if (isMyViewBitmap(view, bl.mOrigUrl)) {
                  if (mViewImageListener != null) {
                    mViewImageListener.onViewImageChanged(view, false);
                  }
                  synchronized (view) {
                    view.setTag(null);
                  }
                }
              }
            }
          }
          // Drops the message's reference to the listener.
          msg.obj = null;
          break;
        }
        // Notifies only when the tag is null, meaning the view has not been bound to another URL
        // since.
        case MSG_LOAD_BITMAP_FAIL2: {
          View view = (View) msg.obj;
          Object objurl = view.getTag();
          if (objurl == null && mViewImageListener != null) {
            mViewImageListener.onViewImageChanged(view, false);
          }
          break;
        }
        default:
          super.handleMessage(msg);
          break;
      }
    }
  }

  /**
   * Pending MSG_DO_UPDATE messages are removed first so bursts collapse into one run. If 100 ms
   * have passed, the update runs now on the UI thread or is posted from other threads; otherwise
   * one delayed run is scheduled 100 ms later.
   */
  private void addQueue(String url, MyBitmapEventListener bls) {
    mUpdateQueue.add(new UpdateTask(url, bls));
    mHandler.removeMessages(MSG_DO_UPDATE);
    // 大于最小刷新间隔.
    if (canUpdate()) {
      updateLastUpdateTime();
      if (isUIThread()) {
        doUpdate();
      } else {
        Message msg = mHandler.obtainMessage(MSG_DO_UPDATE);
        msg.sendToTarget();
      }
    }
    // 小于最小刷新间隔, 推迟MAX_UPDATE_TIME_INTERNAL毫秒刷新..
    else {
      Message msg = mHandler.obtainMessage(MSG_DO_UPDATE);
      mHandler.sendMessageDelayed(msg, MAX_UPDATE_TIME_INTERNAL);
    }
  }

  private void addLoadingUrlMap(String url, MyBitmapEventListener listener) {
    synchronized (this) {
      mLoadingUrlMap.put(url, listener);
    }
  }

  private void removeLoadingUrlMap(String url) {
    synchronized (this) {
      mLoadingUrlMap.remove(url);
    }
  }

  /**
   * Applies every queued load to views whose tag still matches, then recycles bitmaps that no view
   * took.
   */
  private void doUpdate() {
    MyBitmapEventListener bitmaplistener;
    String url;
    int updatecount = 0;
    int trashcount = 0;

    CopyOnWriteArrayList<UpdateTask> items;
    // The queue is copied and cleared under its own lock; tasks added afterwards wait for the next
    // run.
    synchronized (mUpdateQueue) {
      items = new CopyOnWriteArrayList<UpdateTask>(mUpdateQueue);

      mUpdateQueue.clear();
    }

    List<Bitmap> discardBitmapsList = new ArrayList<Bitmap>();
    List<Bitmap> usedBitmapsList = new ArrayList<Bitmap>();

    for (UpdateTask updateTask : items) {
      bitmaplistener = updateTask.mBitmapEventListener;
      url = updateTask.mUrl;
      Map<View, Bitmap> loadingviewbitmaps = bitmaplistener.getLoadingViewBitmaps();
      // for circle-queue 临时变量
      discardBitmapsList.clear();
      usedBitmapsList.clear();
      if (loadingviewbitmaps != null) {
        Set<Map.Entry<View, Bitmap>> viewset = loadingviewbitmaps.entrySet();
        if (viewset != null) {
          for (Iterator<Map.Entry<View, Bitmap>> iterator = viewset.iterator(); iterator.hasNext();) {
            Map.Entry<View, Bitmap> e = iterator.next();
            View view = e.getKey();
            Bitmap bitmap = e.getValue();

            boolean bdiscard= true;
            // Fresh snapshot per view, so a view whose bits were cleared after the load succeeded
            // gets nothing and its bitmap is discarded.
            Map<View, BitSet> loadingviews = bitmaplistener.getLoadingViews();
            BitSet bg = loadingviews.get(view);

            // 目标view的url和bitmap的url一致, 则设置image
            if (isMyViewBitmap(view, url) && bg != null) {
              // ImageViews are set directly; other views are set through reflection and only when
              // they declare the matching method.
              if (view instanceof ImageView) {
                if (bg.get(bitmaplistener.getBitIndex(true))) {
                  view.setBackgroundDrawable(new BitmapDrawable(bitmap));
                  if (mViewImageListener != null) {
                    mViewImageListener.onViewImageChanged(view, true);
                  }
                  bdiscard = false;
                }
                if (bg.get(bitmaplistener.getBitIndex(false))) {
                  ((ImageView) view).setImageBitmap(bitmap);
                  if (mViewImageListener != null) {
                    mViewImageListener.onViewImageChanged(view, true);
                  }
                  bdiscard = false;
                }
              } else {
                if (bg.get(bitmaplistener.getBitIndex(false))) {
                  if (ReflectHelper.methodSupported(view, "setImageBitmap",
                      new Class<?>[] {Bitmap.class})) {
                    ReflectHelper.callMethod(view, "setImageBitmap", new Class<?>[] {Bitmap.class},
                        new Object[] {bitmap});

                    if (mViewImageListener != null) {
                      mViewImageListener.onViewImageChanged(view, true);
                    }
                    bdiscard = false;
                  }
                }
                if (bg.get(bitmaplistener.getBitIndex(true))) {
                  if (ReflectHelper.methodSupported(view, "setBackgroundDrawable",
                      new Class<?>[] {Drawable.class})) {
                    ReflectHelper.callMethod(view, "setBackgroundDrawable",
                        new Class<?>[] {Drawable.class}, new Object[] {new BitmapDrawable(bitmap)});
                    if (mViewImageListener != null) {
                      mViewImageListener.onViewImageChanged(view, true);
                    }
                    bdiscard = false;
                  }
                }
              }
            }
            
            // 记录哪些bitmap不会用到，便于recycle
            if (bdiscard) {
              discardBitmapsList.add(bitmap);
              trashcount++;
            } else {
              usedBitmapsList.add(bitmap);
              updatecount++;
            }
          }
        }

        // A discarded bitmap is recycled only if no view in the same task used it; both lists are
        // reset for each task.
        for (Bitmap btmp : discardBitmapsList) {
          if (usedBitmapsList.contains(btmp) == false) {
            if (!btmp.isRecycled()) {
              btmp.recycle();
              AspLog.i(TAG, "doUpdate" + " discard bitmap" + ",url=" + url);
            }
          }
        }
      }

      AspLog.i(TAG, "doUpdate" + " updatecount=" + updatecount + ",trashcount=" + trashcount
          + ",loadingcount=" + mLoadingUrlMap.size());
    }

    // Tasks that arrived during this run keep the pending message so they are applied; an empty
    // queue cancels it.
    int size = mUpdateQueue.size();
    // 又有新的更新加入的话，就保留MSG_DO_UPDATE
    if (size == 0) {
      mHandler.removeMessages(MSG_DO_UPDATE);
    }
  }
}
