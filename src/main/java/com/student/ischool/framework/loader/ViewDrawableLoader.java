/*
 * Loads images from BitmapLoader by URL and applies them to views as image or background drawables
 * on the main thread. startImageLoader tags the view with its URL, drops the view from its
 * previous request, and then either joins the listener already loading that URL in mLoadingUrlMap
 * or creates a new listener and starts a load. On success the listener builds a view-to-drawable
 * map and queues an UpdateTask. doUpdate runs through MyHandler at most once per 100 ms, applies
 * drawables only to views whose tag still matches the URL, and recycles the rest. Failures are
 * routed to MyHandler, which notifies the ViewDrawableListener and clears matching view tags.
 */
package com.student.ischool.framework.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MMURLDecoder;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.framework.view.RecycledAnimationDrawable;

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

public class ViewDrawableLoader {
	private static final String TAG = "ViewDrawableLoader";
	private Context mContext;
	/**
	 * Retry limit checked in onBitmapLoadFail; the count is raised before it is compared, so with
	 * a value of 1 the first failure goes straight to the failure path.
	 */
	private static final int MAX_FAIL_COUNT = 1;
	/**
	 * Minimum gap between update passes started by addQueue; tasks that arrive inside this window
	 * wait for a delayed MSG_DO_UPDATE.
	 */
	private static final int MAX_UPDATE_TIME_INTERNAL = 100; // ms

	private static final int MSG_LOAD_DRAWABLE_SUCCESS = 1;
	private static final int MSG_LOAD_DRAWABLE_FAIL = 2;
	private static final int MSG_DO_UPDATE = 3;
	/**
	 * Sent with the view itself when the URL is rejected, while MSG_LOAD_DRAWABLE_FAIL carries the
	 * listener.
	 */
	private static final int MSG_LOAD_DRAWABLE_FAIL2 = 4;
	private BitmapLoader mBitmapLoader;

	/**
	 * Filled from loader callback threads by addQueue and drained on the main thread by doUpdate,
	 * which copies and clears it while holding its lock.
	 */
	private List<UpdateTask> mUpdateQueue = Collections
			.synchronizedList(new ArrayList<UpdateTask>());
	private Handler mHandler;
	private long mLastUpdateTime;
	private Thread mUiThread;
	/**
	 * Holds one listener per URL being loaded, and every view asking for that URL shares it. An
	 * entry is removed on success, on final failure, or when its last view cancels before the
	 * request is submitted.
	 */
	private Map<String, MyBitmapEventListener> mLoadingUrlMap = new ConcurrentHashMap<String, MyBitmapEventListener>();
	private ViewDrawableListener mViewImageListener;
	
	/**
	 * onViewDrawablePrepare may return a per-view drawable; returning null or the same drawable
	 * keeps the shared one. onViewDrawableChanged reports whether a drawable was applied.
	 */
	public static interface ViewDrawableListener {
		public Drawable onViewDrawablePrepare(View view, Drawable dw);

		public void onViewDrawableChanged(View view, boolean success);
	}
	
	/**
	 * The handler is bound to the main looper, so its messages run on the UI thread; mUiThread
	 * lets addQueue call doUpdate directly when it is already on that thread.
	 */
	public ViewDrawableLoader(Context context) {
		mContext = context;
		mBitmapLoader = BitmapLoader.getInstance(context);
		updateLastUpdateTime();
		Looper mlp = context.getMainLooper();
		mHandler = new MyHandler(mlp);
		mUiThread = mlp.getThread();
	}

	public ViewDrawableLoader(Context context, ViewDrawableListener listener) {
		this(context);
		mViewImageListener = listener;
	}
	
	public void startImageLoader(View view, String url, TokenInfo tokenInfo,
			boolean needcache) {
		startImageLoader(view, url, tokenInfo, needcache, false);
	}
	
	public void startBackgroundImageLoader(View view, String url,
			TokenInfo tokenInfo, boolean needcache) {
		startImageLoader(view, url, tokenInfo, needcache, true);
	}

	private void startImageLoader(View view, String url, TokenInfo tokenInfo,
			boolean needcache, boolean background) {

		// A String tag is the URL of this view's earlier request. The view is removed from that
		// listener for the same slot (image or background). If no views remain and BitmapLoader
		// has not yet submitted the task, the load is cancelled and its map entry dropped.
		Object tag = view.getTag();
		if (tag != null && tag instanceof String) {
			MyBitmapEventListener listener = mLoadingUrlMap.get(tag);
			if (listener != null) {
				listener.cancelLoading(view, background);
				if (listener.isEmptyView()) {
					if (!listener.isRequestSubmit()) {
						removeLoadingUrlMap((String) tag);
						listener.cancel();
					}
				}
			}
		}

		synchronized (view) {
			// The tag is overwritten even for a rejected URL, and isMyViewBitmap compares results
			// against it, so late results for the old URL are ignored.
			view.setTag(url);
		}

		// MyHandler reports the failure only if the tag is still null when the message runs. A
		// null URL therefore reports it, but a non-null string rejected here does not, and neither
		// does a view that got a new request in the meantime.
		if (!AspireUtils.isUrlString(url)) {
			AspLog.w(TAG, "startImageLoader fail url=null or empty");
			if (mViewImageListener != null) {
				Message msg = mHandler.obtainMessage(MSG_LOAD_DRAWABLE_FAIL2, view);
				msg.sendToTarget();
			}
			return;
		}

		// If the URL is already loading, the view is only registered on the existing listener, so
		// one download serves every view that wants it.
		synchronized (this) {
			MyBitmapEventListener listener = mLoadingUrlMap.get(url);
			if (listener != null) {
				listener.addLoadingView(view,background);
				return;
			}
		}

		MyBitmapEventListener listener = new MyBitmapEventListener(tokenInfo,
				needcache);
		listener.addLoadingView(view, background);
		addLoadingUrlMap(url, listener);

		// The size is taken from the layout params only when both are positive; MATCH_PARENT (-1)
		// or WRAP_CONTENT (-2) falls through to the current width and height, which are 0 before
		// layout.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		BitmapLoader.Size desiredSize = null;
		if (lp != null && lp.width > 0 && lp.height > 0) {
			desiredSize = new BitmapLoader.Size(lp.width, lp.height);
		}
		if (desiredSize == null) {
			desiredSize = new BitmapLoader.Size(view.getWidth(), view.getHeight());
		}

		Object loadToken = mBitmapLoader.startLoaderFromCacheOrServer(
				tokenInfo, url, listener, desiredSize, needcache);
		// The token lets cancel and isRequestSubmit refer to this load in BitmapLoader.
		listener.setLoadToken(loadToken);
	}

	private boolean isUIThread() {
		return mUiThread.getId() == Thread.currentThread().getId();
	}

	/**
	 * Runs under the view's lock, which every setTag call in this class also takes. Both strings
	 * are URL-decoded, and a decoding error leaves a string unchanged. The decoded tag is also
	 * trimmed. The result is false when the tag is not a String or the URL is null.
	 */
	public static boolean isMyViewBitmap(View view, String url) {
		boolean isMyImage = false;
		synchronized (view) {
			Object tag = view.getTag();
			if (tag != null && url != null && (tag instanceof String)) {
				String myTag = (String) view.getTag();
				
				try {
					myTag = MMURLDecoder.decode(myTag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				myTag=myTag.trim();
				
				try {
					url = MMURLDecoder.decode(url);
				} catch (Exception e) {
					e.printStackTrace();
				}

				isMyImage = url.equals(myTag);
			}
		}

		return isMyImage;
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

	/**
	 * For example, if the last update was at 1000 ms, a call at 1080 returns false and a call at
	 * 1100 returns true.
	 */
	private boolean canUpdate() {
		return (System.currentTimeMillis() - getLastUpdateTime()) >= MAX_UPDATE_TIME_INTERNAL;
	}

	private void addQueue(String url,MyBitmapEventListener listener) {
		mUpdateQueue.add(new UpdateTask(url,listener));
		
		// Any pending update is removed first, so at most one MSG_DO_UPDATE is outstanding. Inside
		// the window, each new arrival pushes the pass back another 100 ms without moving
		// mLastUpdateTime.
		mHandler.removeMessages(MSG_DO_UPDATE);
		if (canUpdate()) {
			updateLastUpdateTime();
			if (isUIThread()) {
				doUpdate();
			} else {
				Message msg = mHandler.obtainMessage(MSG_DO_UPDATE);
				msg.sendToTarget();
			}
		} else {
			Message msg = mHandler.obtainMessage(MSG_DO_UPDATE);
			mHandler.sendMessageDelayed(msg, MAX_UPDATE_TIME_INTERNAL);
		}
	}

	private void addLoadingUrlMap(String url,
			MyBitmapEventListener listener) {
		synchronized (this) {
			mLoadingUrlMap.put(url, listener);
		}
	}

	private void removeLoadingUrlMap(String url) {
		synchronized (this) {
			mLoadingUrlMap.remove(url);
		}
	}

	private class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_DO_UPDATE:
				doUpdate();
				break;
				
			case MSG_LOAD_DRAWABLE_SUCCESS:
				break;
			// Iterates a copy of the listener's views. Only views whose tag still equals the
			// failed URL get the failure callback and have their tag cleared, so a view already
			// reassigned to another URL is left alone.
			case MSG_LOAD_DRAWABLE_FAIL: {
					MyBitmapEventListener listener = (MyBitmapEventListener) msg.obj;
					Map<View, BitSet> views = listener.getLoadingViews();
					if (views != null) {
						Set<Map.Entry<View, BitSet>> viewset = views.entrySet();
						if (viewset != null && views.size() > 0) {
							for (Map.Entry<View, BitSet> e : viewset) {
								View view = e.getKey();
								if (isMyViewBitmap(view, listener.mCurrentUrl)) {
									if (mViewImageListener != null) {
										mViewImageListener.onViewDrawableChanged(view, false);
									}
									synchronized (view) {
										view.setTag(null);
									}
								}
							}
						}
					}
				
				// Drops the reference to the listener before the Message returns to the pool.
				msg.obj = null;
				break;
			}
			
			case MSG_LOAD_DRAWABLE_FAIL2: {
				View view = (View) msg.obj;
				Object tag = view.getTag();	
				if(tag==null && mViewImageListener != null) {
					mViewImageListener.onViewDrawableChanged(view, false);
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
	 * Pairs a loaded URL with the listener whose prepared drawables doUpdate applies.
	 */
	private final class UpdateTask {
		private String mUrl;
		private MyBitmapEventListener mBitmapEventListener;

		private UpdateTask(String url,
				MyBitmapEventListener listener) {
			mUrl = url;
			mBitmapEventListener = listener;
		}
	}

	/**
	 * Receives BitmapLoader callbacks for one URL and tracks which views want it. mSyncObj guards
	 * the view maps and the cancel flag, because callbacks arrive on loader threads while the main
	 * thread adds and cancels views.
	 */
	private class MyBitmapEventListener implements BitmapLoader.BitmapEventListener {
		private Object mSyncObj = new Object();
		private boolean mNeedCache;
		private int mFailCount;

		/**
		 * Each view maps to a BitSet: bit 0 means it wants the image as a background, bit 1 as its
		 * image drawable; both bits may be set.
		 */
		private Map<View, BitSet> mLoadingViews = new HashMap<View, BitSet>();
		private Map<View, Drawable> mLoadingViewBitmaps = null;
		private boolean mBeCancel = false;
		private Object mLoadToken = null;
		private TokenInfo mTokenInfo;

		private String mCurrentUrl;
		
		public MyBitmapEventListener(TokenInfo tokenInfo, boolean needcache) {
			mNeedCache = needcache;
			mTokenInfo = tokenInfo;
			mFailCount = 0;
		}

		private int getBitIndex(boolean isbackground) {
			final int index0 = 0;
			final int index1 = 1;
			return isbackground ? index0 : index1;
		}

		/**
		 * Returns a copy so callers can iterate it without holding mSyncObj.
		 */
		private Map<View, BitSet> getLoadingViews() {
			synchronized (mSyncObj) {
				return mLoadingViews != null ? new HashMap<View, BitSet>(
						mLoadingViews) : new HashMap<View, BitSet>();
			}
		}

		private Map<View, Drawable> getLoadingViewBitmaps() {
			synchronized (mSyncObj) {
				return mLoadingViewBitmaps != null ? new HashMap<View, Drawable>(
						mLoadingViewBitmaps) : new HashMap<View, Drawable>();
			}
		}

		/**
		 * Setting an existing bit changes nothing, so repeated requests for the same view and slot
		 * do not add duplicates.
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

				AspLog.i(TAG, "addLoadingView view=" + view + ",loadingcount="
						+ mLoadingViews.size() + ",bitcout=" + bg.cardinality());
			}
		}

		/**
		 * Clears only the given slot, and removes the view once both bits are clear: a view with
		 * bits {0,1} that cancels its image keeps {0}.
		 */
		private void cancelLoading(View view, boolean isbackground) {
			synchronized (mSyncObj) {
				BitSet bg = mLoadingViews.get(view);
				if (bg != null) {
					if (bg.get(getBitIndex(isbackground))) {
						bg.clear(getBitIndex(isbackground));
						if (bg.isEmpty()) {
							mLoadingViews.remove(view);
						}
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
		 * Returns false before a token exists. Afterwards it returns true once BitmapLoader stops
		 * reporting the task as waiting; startImageLoader cancels only listeners for which this is
		 * false.
		 */
		private boolean isRequestSubmit() {
			if (mLoadToken != null) {
				return !mBitmapLoader.isTaskWaiting(mLoadToken);
			} else {
				return false;
			}
		}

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
			AspLog.i(TAG, "onBitmapLoadBegin url=" + url);
		}

		@Override
		public void onBitmapLoadFail(String url, String reason) {
			AspLog.w(TAG, "onBitmapLoadFail(" + mLoadingViews.size() + ") url="
					+ url + " reason=" + reason + " becanceled=" + isCanceled());
			// Stored so MyHandler can match views by tag when it handles MSG_LOAD_DRAWABLE_FAIL.
			mCurrentUrl = url;
			mFailCount++;

			boolean failed = true;
			if(mFailCount< MAX_FAIL_COUNT && !isCanceled() && mLoadingViews.size()>0 
					&& AspireUtils.isUrlString(url)) {
				
				AspLog.w(TAG, "onBitmapLoadFail (reload again) count="+mFailCount);
				// The retry uses the measured size of the first view found, or null when the view
				// set is empty.
				BitmapLoader.Size desiredSize = null;
				Set<Map.Entry<View, BitSet>> loadingViews = mLoadingViews.entrySet();
				if (loadingViews != null) {
					Iterator<Map.Entry<View, BitSet>> iterator = loadingViews.iterator();
					if (iterator.hasNext()) {
						Map.Entry<View, BitSet> e = iterator.next();
						View view = e.getKey();
						desiredSize = new BitmapLoader.Size(view.getMeasuredWidth(), view.getMeasuredHeight());
					} 
				}
				
				Object loadToken = mBitmapLoader.startLoaderFromCacheOrServer(mTokenInfo, url, this, desiredSize, mNeedCache);
			    setLoadToken(loadToken);
			    failed=false;
			}

			// The URL is removed from the map before the failure is posted, so a new request for
			// it starts a fresh load.
			if (failed) {
				removeLoadingUrlMap(url);
				Message msg = mHandler.obtainMessage(MSG_LOAD_DRAWABLE_FAIL, this);
				msg.sendToTarget();
			}
		}

		@Override
		public void onBitmapLoadSuccess(String url, Bitmap bitmap, Drawable drawable) {
			AspLog.w(TAG, "onBitmapLoadSuccess(" + mLoadingViews.size()
					+ ") url=" + url);

			// Removed first, so a request arriving now starts a new load instead of joining a
			// listener that has already delivered.
			removeLoadingUrlMap(url);

			Map<View, BitSet> loadingViews = null;
			Set<Map.Entry<View, BitSet>> viewset = null;

			synchronized (mSyncObj) {
				// If the listener was cancelled or no views remain, the bitmap goes to
				// BitmapLoader's recycle list, the drawable is recycled, and nothing is queued.
				if (mBeCancel || mLoadingViews.size() <= 0) {
					if (bitmap != null) {
						mBitmapLoader.addNeedRecycledBitmap(bitmap);
					}
					AspireUtils.recycleDrawable(drawable);
					return;
				}

				loadingViews = new HashMap<View, BitSet>(mLoadingViews);
				viewset = loadingViews.entrySet();
			}

			Map<View, Drawable> loadingViewBitmaps = new HashMap<View, Drawable>();
			Resources res = mContext.getResources();
			if (viewset != null) {
				boolean bitmapused = false;
				Drawable newdrawable;

				if (drawable == null) {
					drawable = new BitmapDrawable(res, bitmap);
				}

				// The first view with no custom drawable gets the original, and each later one
				// gets a clone. For example, three such views get the original, a clone and a
				// clone, so the loader never gives two views the same object.
				for (Map.Entry<View, BitSet> e : viewset) {
					if (mViewImageListener != null) {
						newdrawable = mViewImageListener.onViewDrawablePrepare(e.getKey(), drawable);
						if (newdrawable != null && newdrawable != drawable) {
							loadingViewBitmaps.put(e.getKey(), newdrawable);
							continue;
						}
					}

					if (!bitmapused) {
						bitmapused = true;
						newdrawable = drawable;
						loadingViewBitmaps.put(e.getKey(), newdrawable);
					} else {
						newdrawable = cloneDrawable(mContext, drawable);
						loadingViewBitmaps.put(e.getKey(), newdrawable);
					}
				}
			}

			// If no prepared drawable references the bitmap (animation frames included), the
			// bitmap is queued for recycling. Otherwise, if the original drawable was given to no
			// view, it is recycled. The drawable check runs only when the bitmap is null or still
			// in use.
			if (bitmap != null && !containBitmap(loadingViewBitmaps, bitmap)) {
				mBitmapLoader.addNeedRecycledBitmap(bitmap);
			} else if (drawable != null
					&& !containDrawable(loadingViewBitmaps, drawable)) {
				AspireUtils.recycleDrawable(drawable);
			}

			
			// Published under the lock for doUpdate, which reads it through getLoadingViewBitmaps
			// on the main thread.
			synchronized (mSyncObj) {
				mLoadingViewBitmaps = loadingViewBitmaps;
			}

			addQueue(url,this);
		}
		
	}
	
	private void doUpdate() {
		int updatecount = 0;
		int trashcount = 0;
		CopyOnWriteArrayList<UpdateTask> items;
		// The queue is copied and cleared under its own lock, so tasks added during this pass wait
		// for the next one.
		synchronized (mUpdateQueue) {
			items = new CopyOnWriteArrayList<UpdateTask>(
					mUpdateQueue);
			mUpdateQueue.clear();
		}

		List<Drawable> discardBitmaps = new ArrayList<Drawable>();
		List<Drawable> usedBitmaps = new ArrayList<Drawable>();
		String url;

		for (UpdateTask task : items) {
			MyBitmapEventListener listener = task.mBitmapEventListener;
			url = task.mUrl;

			Map<View, Drawable> viewBitmaps = listener.getLoadingViewBitmaps();
			discardBitmaps.clear();
			usedBitmaps.clear();
			if (viewBitmaps != null) {
				Set<Map.Entry<View, Drawable>> viewSet = viewBitmaps.entrySet();
				if (viewSet != null) {
					for (Map.Entry<View, Drawable> e : viewSet) {
						View view = e.getKey();
						Drawable drawable = e.getValue();
						boolean discardIt = true;
						Map<View, BitSet> viewBits = listener.getLoadingViews();
						BitSet bitset = viewBits.get(view);

						// A drawable is applied only if the view's tag still matches this URL and
						// the view is still registered on the listener; otherwise it is discarded.
						if (isMyViewBitmap(view, url) && bitset != null) {
							// An ImageView gets the background and then the image directly. Other
							// views are set through reflection, and only if they expose the
							// matching method.
							if (view instanceof ImageView) {
								if (bitset.get(listener.getBitIndex(true))) {
									view.setBackgroundDrawable(drawable);
									if (mViewImageListener != null) {
										mViewImageListener.onViewDrawableChanged(view, true);
									}
									discardIt = false;
								}

								if (bitset.get(listener.getBitIndex(false))) {
									((ImageView) view)
											.setImageDrawable(drawable);
									if (mViewImageListener != null) {
										mViewImageListener.onViewDrawableChanged(view, true);
									}
									discardIt = false;
								}
							} else {
								if (bitset.get(listener.getBitIndex(false))) {
									if (ReflectHelper
											.methodSupported(
													view,
													"setImageDrawable",
													new Class[] { Drawable.class })) {
										ReflectHelper
												.callMethod(
														view,
														"setImageDrawable",
														new Class[] { Drawable.class },
														new Object[] { drawable });
										if (mViewImageListener != null) {
											mViewImageListener.onViewDrawableChanged(view, true);
										}
										discardIt = false;
									}
								}

								if (bitset.get(listener.getBitIndex(true))) {
									if (ReflectHelper
											.methodSupported(
													view,
													"setBackgroundDrawable",
													new Class[] { Drawable.class })) {
										ReflectHelper
												.callMethod(
														view,
														"setBackgroundDrawable",
														new Class[] { Drawable.class },
														new Object[] { drawable });
										if (mViewImageListener != null) {
											mViewImageListener.onViewDrawableChanged(view, true);
										}
										discardIt = false;
									}
								}
							}
						}

						if (discardIt) {
							discardBitmaps.add(drawable);
							trashcount++;
						} else {
							usedBitmaps.add(drawable);
							updatecount++;
							// An animation is started only after it has been applied to a view.
							if (drawable instanceof AnimationDrawable) {
								((AnimationDrawable) drawable).start();
							}
						}
					}
				}

				// A drawable that was discarded for one view but used for another is the same
				// object, so it is not recycled; this can happen when onViewDrawablePrepare
				// returns one drawable for several views.
				for (Drawable dw : discardBitmaps) {
					if (!usedBitmaps.contains(dw)) {
						AspireUtils.recycleDrawable(dw);
						AspLog.i(TAG, "doUpdate discard drawable, url=" + url);
					}
				}
			}

			// The counters are not reset per task, so this line shows running totals for the whole
			// pass.
			AspLog.i(TAG, "doUpdate updatecount=" + updatecount
					+ ",trashcount=" + trashcount + ",loadingcount="
					+ mLoadingUrlMap.size());
		}

		// Removes any leftover MSG_DO_UPDATE when nothing is queued, so no empty pass runs.
		if (mUpdateQueue.size() == 0) {
			mHandler.removeMessages(MSG_DO_UPDATE);
		}
	}

	/**
	 * Compares bitmaps by identity, checking plain bitmap drawables and the direct frames of an
	 * animation, one level deep.
	 */
	static boolean containBitmap(Map<View, Drawable> containter, Bitmap bitmap) {
		Set<Map.Entry<View, Drawable>> set = containter.entrySet();
		if (set != null) {
			for (Map.Entry<View, Drawable> e : set) {
				Drawable dw = e.getValue();
				if (dw instanceof BitmapDrawable
						&& ((BitmapDrawable) dw).getBitmap() == bitmap) {
					return true;
				}

				if (dw instanceof AnimationDrawable) {

					AnimationDrawable adw = (AnimationDrawable) dw;
					final int N = adw.getNumberOfFrames();
					for (int k = 0; k < N; k++) {
						dw = adw.getFrame(k);
						if (dw instanceof BitmapDrawable
								&& ((BitmapDrawable) dw).getBitmap() == bitmap) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	static boolean containDrawable(Map<View, Drawable> container,
			Drawable drawable) {
		// Drawable does not override equals, so containsValue matches the same instance only.
		return container == null ? false : container.containsValue(drawable);
	}

	/**
	 * Bitmap copies are made immutable. Frames that are bitmaps are copied, nested animations are
	 * cloned recursively, and other frames are shared; one-shot mode and frame durations are kept.
	 * Any other drawable type is returned as is.
	 */
	static Drawable cloneDrawable(Context context, Drawable drawable) {
		Drawable drawable1 = drawable;
		Resources res = context.getResources();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			bmp = bmp.copy(bmp.getConfig(), false);
			drawable1 = new BitmapDrawable(res, bmp);
		} else if (drawable instanceof AnimationDrawable) {
			AnimationDrawable adw = (AnimationDrawable) drawable;
			final int N = adw.getNumberOfFrames();
			RecycledAnimationDrawable drawable2 = new RecycledAnimationDrawable();
			drawable1 = drawable2;
			drawable2.setOneShot(adw.isOneShot());
            for (int k = 0; k < N; k++) {
            	Drawable frame = adw.getFrame(k);
            	if (frame instanceof BitmapDrawable) {
            		Bitmap bmp = ((BitmapDrawable) frame).getBitmap();
        			bmp = bmp.copy(bmp.getConfig(), false);
        			frame = new BitmapDrawable(res, bmp);
        			drawable2.addFrame(frame, adw.getDuration(k));
            	} else if (frame instanceof AnimationDrawable) {
            		drawable2.addFrame(cloneDrawable(context, frame), adw.getDuration(k));
            	} else {
            		drawable2.addFrame(frame, adw.getDuration(k));
            	}
            }
		}
		return drawable1;
	}

}
