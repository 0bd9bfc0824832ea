/*
 * Shows a paging advert banner: a Gallery of images with a slogan line and a row of dot indicators
 * drawn over a strip along its bottom. The adapter reports a huge virtual count and maps each
 * position onto the advert list with modulo, so the selection starts near the middle and can move
 * either way. Auto-advance runs on a main-looper Handler. A next-page message fakes a drag by
 * sending synthetic touch events to the gallery in small timed steps, and each finished drag
 * schedules the next page. Auto-advance starts and stops with window visibility, touches, host
 * activity resume and pause, the host list's scroll position and the number of preloaded images
 * still pending.
 */
package com.student.ischool.framework.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.BrowserLauncher;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ExpandableListBrowserActivity;
import com.student.ischool.framework.activity.IActivityObserver;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.loader.BitmapLoader;
import com.student.ischool.framework.loader.ListViewImageListener;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own gallery selection and click listener. init adds three children in this order:
 * the gallery, the slogan text and the indicator row.
 */
public class BigAdvPageView extends ViewGroup implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, ViewPagerDecor {
	private final String TAG = BigAdvPageView.class.getSimpleName();

	/**
	 * Equal to Integer.MAX_VALUE. It is the adapter's virtual item count when there are two or
	 * more adverts, and the cap in setAdvDataList's copy loop.
	 */
	private final static int MAX_ADV_SIZE = 2147483647;
	private MyGallery mGallery;
	private TextView mSloganText;
	private LinearLayout mIndicatorIcons;
	private Drawable mTextBanner;
	private static final int ICON_SELECTED_RSID = R.drawable.radio_selected;
	private static final int ICON_NOREMAL_RSID = R.drawable.radio;
	private int mAdvTextMarginLeft;
	private int mAdvTextMarginRight;
	private int mTextBannerHeight;
	private int mAdvPaddingLeft;
	private int mAdvPaddingRight;
	private int mAdvPaddingTop;
	private int mAdvPaddingBottom;
	/**
	 * Width of one indicator slot: the radio drawable's intrinsic width plus 8, matching the
	 * 4-pixel left and right margins that updateIndicatorIcons gives each dot. onMeasure
	 * multiplies it by the dot count.
	 */
	private int mIndicatorIconWidth;

	private Handler mHandler;
	/**
	 * Message codes handled by MyHandler: next-page starts a simulated drag, and x-pos moves a
	 * running drag one step further.
	 */
	private static final int MSG_SCROLL_TO_NEXT_PAGE = 4096;
	private static final int MSG_SCROLL_TO_XPOS = 4097;
	/**
	 * Delay in milliseconds before each automatic page change.
	 */
	private static final int POLL_TIMER_INTERVAL = 4000;

	private ViewImageLoader mViewImageLoader;

	private AdvPagerAdapter mAdvPagerAdapter;
	private List<AdvDataSpec> mAdvDataList;
	private IActivityObserver mActivityObserver;
	private Activity mActivity;
	/**
	 * Holds one view per real advert index (position modulo list size) so getView can reuse it. It
	 * is cleared when the list is replaced or the view is detached.
	 */
	private SparseArray<View> mRecycler;
	/**
	 * Milliseconds between steps of a simulated drag.
	 */
	private final int DURATION = 10;
	/**
	 * X of the last synthetic event, so that stopAutoScroll can cancel a drag at the point where
	 * it stopped.
	 */
	private int mScrollPosX;
	/**
	 * True while a simulated drag is in progress; MyGallery.onFling ignores flings then.
	 */
	private boolean mIsScrolling;
	/**
	 * Last raw gallery position whose dot was highlighted; updateIndicatorIcons resets that dot
	 * before it highlights the new one.
	 */
	private int mPrevSelected;
	private long mLastClickTime;

	/**
	 * Preloaded images still pending; canAutoScroll refuses while this is above zero, so
	 * auto-advance waits for the preloads.
	 */
	private AtomicInteger mImageLoadedCount = new AtomicInteger(0);
	/**
	 * Height-to-width ratio used in onMeasure, in setAdvLayoutParams and for requested bitmap
	 * sizes; init may replace it with a positive value from the intent.
	 */
	private double mWidthHeightRatio = 0.31896552443504333;
	/**
	 * Makes onMeasure refresh the adapter exactly once, after the first measure pass.
	 */
	private boolean mBeMeasured = false;

	private int mDefaultAdImage = R.drawable.ad_default_pic;
	/**
	 * Clicks that come within this many milliseconds of the previous click are ignored.
	 */
	private final int MIN_CLICK_INTERVAL_TIME = 1000;

	public BigAdvPageView(Context context) {
		super(context);
		init(context, null);
	}

	public BigAdvPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public BigAdvPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Last first-visible position reported to onListViewScroll. It starts at -1, so the first
	 * report always counts as a change.
	 */
	private int mFirstListVisiblePos = -1;
	private void init(Context context, AttributeSet attrs) {
		Resources res = getResources();

		// Dimensions are scaled by screen width over 480. For example, a 720-pixel-wide screen
		// gives 1.5, so a 10 px dimension becomes 15.
		float density = res.getDisplayMetrics().widthPixels / 480.0f;
		mAdvTextMarginLeft = (int) (res.getDimensionPixelOffset(R.dimen.advert_text_marginleft) * density);
		mAdvTextMarginRight = (int) (res.getDimensionPixelOffset(R.dimen.advert_text_marginright) * density);
		mTextBannerHeight = (int) (res.getDimensionPixelOffset(R.dimen.advert_text_banner_height) * density);
		mAdvPaddingLeft = (int) (res.getDimensionPixelOffset(R.dimen.advert_paddingleft) * density);
		mAdvPaddingRight = (int) (res.getDimensionPixelOffset(R.dimen.advert_paddingRight) * density);
		mAdvPaddingTop = (int) (res.getDimensionPixelOffset(R.dimen.advert_paddingTop) * density);
		mAdvPaddingBottom = (int) (res.getDimensionPixelOffset(R.dimen.advert_paddingBottom) * density);
		mTextBanner = res.getDrawable(R.drawable.adv_text_banner);
		Drawable indicatorIcon = res.getDrawable(R.drawable.radio);

		mIndicatorIconWidth = indicatorIcon.getIntrinsicWidth() + 8;

		// Intent values override the defaults only when hosted by an Activity. A negative padding
		// means unset and keeps the dimension value. At one specific ratio the horizontal padding
		// is zeroed, but the later intent paddings can still replace it.
		if (context instanceof Activity) {
			mActivity = (Activity) context;
			double oadvheightwithratio = MMIntent.getAdvPicHWRatio(mActivity.getIntent());
			if (oadvheightwithratio > 0) {
				mWidthHeightRatio = oadvheightwithratio;
				mDefaultAdImage = R.drawable.ad_default_pic;
				if (Double.compare(oadvheightwithratio, 0.42489269375801086) == 0) {
					mAdvPaddingLeft = 0;
					mAdvPaddingRight = 0;
				}
			}
			int padding = MMIntent.getAdvPicPaddingBottom(mActivity.getIntent());
			if (padding >= 0)
				mAdvPaddingBottom = padding;
			padding = MMIntent.getAdvPicPaddingLeft(mActivity.getIntent());
			if (padding >= 0)
				mAdvPaddingLeft = padding;
			padding = MMIntent.getAdvPicPaddingRight(mActivity.getIntent());
			if (padding >= 0)
				mAdvPaddingRight = padding;
			padding = MMIntent.getAdvPicPaddingTop(mActivity.getIntent());
			if (padding >= 0)
				mAdvPaddingTop = padding;
		}

		// Children are added in the order gallery, slogan, indicators. onLayout positions each one
		// explicitly.
		addView(mGallery = new MyGallery(getContext()));
		mAdvPagerAdapter = new AdvPagerAdapter();
		mRecycler = new SparseArray<View>();
		mGallery.setSpacing(1);
		mGallery.setPadding(0, 0, 0, 0);
		mGallery.setFadingEdgeLength(0);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnItemClickListener(this);
		mGallery.setOnTouchListener(new MyOnTouchListener());
		// The adapter is set before any data exists; getCount returns 0 while mAdvDataList is
		// null.
		mGallery.setAdapter(mAdvPagerAdapter);

		// slogan layout
		addView(mSloganText = new TextView(getContext()));
		mSloganText.setTextColor(Color.WHITE);
		mSloganText.setEllipsize(TextUtils.TruncateAt.END);
		mSloganText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				res.getDimensionPixelOffset(R.dimen.advert_textsize) * density);
		mSloganText.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mSloganText.setSingleLine();

		// indicator linear layout
		addView(mIndicatorIcons = new LinearLayout(getContext()));
		mSloganText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL); // left
																		// and
																		// center
																		// vertical
		mIndicatorIcons.setOrientation(LinearLayout.HORIZONTAL);
		mIndicatorIcons.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mIndicatorIcons.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// The handler is bound to the main looper, so the scroll steps touch views on the UI
		// thread.
		mHandler = new MyHandler(getContext().getMainLooper());

		// Images are decoded for full screen width times the ratio. On each result the view is
		// enabled only if loading succeeded, and the loadimgfail tag records the failure;
		// updateView reads that tag to throttle retries.
		mViewImageLoader = new ViewImageLoader(getContext(), new ListViewImageListener(res.getDisplayMetrics().widthPixels,
				(int) (res.getDisplayMetrics().widthPixels * mWidthHeightRatio)) {
			@Override
			public void onViewImageChanged(View view, boolean success) {
				super.onViewImageChanged(view, success);
				view.setEnabled(success);
				view.setTag(R.id.loadimgfail, !success);
			}

			@Override
			public Bitmap onViewImagePrepare(View view, Bitmap bitmap) {
				return super.onViewImagePrepare(view, bitmap);
			}
		});

		initLayout();
	}

	private void initLayout() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Only BaseFrameActivity hosts get an observer, which pauses and resumes auto-advance with
		// the activity. Each attach registers a new observer instance.
		if (mActivity instanceof BaseFrameActivity) {
			((BaseFrameActivity) mActivity).registerActivityObserver(mActivityObserver = new MyActivityObserver());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending scroll messages are removed before detaching, so no step runs against a detached
		// view.
		stopAutoScroll();

		if (mRecycler != null) {
			mRecycler.clear();
		}

		super.onDetachedFromWindow();

		// Unregisters the same instance that was stored at attach time.
		if (mActivity instanceof BaseFrameActivity && null != mActivityObserver) {
			((BaseFrameActivity) mActivity).unregisterActivityObserver(mActivityObserver);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			if (canAutoScroll())
				startAutoScroll();
		} else {
			stopAutoScroll();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The gallery sits at the padding offset. The banner bounds are in gallery coordinates
		// because MyGallery.dispatchDraw paints the banner, while the indicators and slogan use
		// this view's coordinates, so gallery_top is added to them.
		int gallery_width = mGallery.getMeasuredWidth();
		int gallery_height = mGallery.getMeasuredHeight();
		int gallery_left = mAdvPaddingLeft;
		int gallery_right = gallery_left + gallery_width;
		int gallery_top = mAdvPaddingTop;
		int gallery_bottom = gallery_top + gallery_height;
		mGallery.layout(gallery_left, gallery_top, gallery_right, gallery_bottom);
		
		// layout除gallery外的view
		int tb_top = gallery_height - mTextBannerHeight; // banner view 的top
		mTextBanner.setBounds(0, tb_top, gallery_width, gallery_height); // 绘制banner的位置
		
		// 计算dot view的位置
		int indicator_width = mIndicatorIcons.getMeasuredWidth();
		// The dot row ends mAdvTextMarginRight inside the point gallery_left in from this view's
		// right edge. For example, with width 480, gallery_left 10, margin 12 and row width 60,
		// left = 480 - 10 - 72 = 398.
		int indicator_left = getMeasuredWidth() - gallery_left - (mAdvTextMarginRight + indicator_width);
		int indicator_right = indicator_left + indicator_width;
		// Centres the row inside the banner strip. For example, a strip 40 high with a row 20 high
		// gives an offset of 10 below the strip top.
		int indicator_top = gallery_top + tb_top + (mTextBannerHeight - mIndicatorIcons.getMeasuredHeight()) / 2;
		int indicator_bottom = gallery_bottom;
		mIndicatorIcons.layout(indicator_left, indicator_top, indicator_right, indicator_bottom);
		
		// 计算文字标签的位置
		int slogan_left = gallery_left + mAdvTextMarginLeft;
		// The slogan ends where the dots begin, so long text is ellipsized before it reaches them.
		int slogan_right = indicator_left;
		int slogan_top = gallery_top + tb_top + (mTextBannerHeight - mSloganText.getMeasuredHeight()) / 2;
		int slogan_bottom = gallery_bottom;
		mSloganText.layout(slogan_left, slogan_top, slogan_right, slogan_bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height follows width. For example, width 480 with 10 px side paddings gives a gallery
		// 460 wide and 460 × 0.31896… = 146 high, and the view is top padding + 146 + bottom
		// padding tall.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int gallery_width = width - mAdvPaddingRight - mAdvPaddingLeft;
		int gallery_height = (int) (gallery_width * mWidthHeightRatio);
		setMeasuredDimension(width, mAdvPaddingTop + gallery_height + mAdvPaddingBottom);

		mGallery.measure(MeasureSpec.makeMeasureSpec(gallery_width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(gallery_height, MeasureSpec.EXACTLY));

		// Slot width times dot count, which is 0 when there are no dots.
		int indicator_width = mIndicatorIconWidth * (mIndicatorIcons.getChildCount() < 1 ? 0 : mIndicatorIcons.getChildCount());
		// A spec of 0,0 is UNSPECIFIED mode, so the row picks its own height.
		mIndicatorIcons.measure(MeasureSpec.makeMeasureSpec(indicator_width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, 0));
		// The slogan gets what remains of the gallery width after the dots and both text margins.
		int slogan_width = gallery_width - indicator_width - mAdvTextMarginLeft - mAdvTextMarginRight;
		mSloganText.measure(MeasureSpec.makeMeasureSpec(slogan_width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, 0));
		if(!mBeMeasured){
			mBeMeasured = true;
			mAdvPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A null list is ignored and keeps the current adverts, while an empty list clears them. Each
	 * entry is wrapped in an AdvDataSpec, the dots are rebuilt and the adapter is refreshed. The
	 * selection then jumps to a multiple of the count near the middle of the virtual range, so
	 * both directions are open and the first advert is shown first.
	 */
	public void setAdvDataList(List<AdvData> list) {
		if (list == null) {
			return;
		}

		if (mAdvDataList != null) {
			mAdvDataList.clear();
			mRecycler.clear();
		} else {
			mAdvDataList = new ArrayList<AdvDataSpec>();
		}

		for (int k = 0; k < Math.min(MAX_ADV_SIZE, list.size()); k++) {
			mAdvDataList.add(new AdvDataSpec(list.get(k)));
		}

		// getRealCount never returns less than 1, because an empty adapter reports 1.
		int acturalsize = mAdvPagerAdapter.getRealCount();

		updateIndicatorIcons(mAdvPagerAdapter.getRealCount());
		mAdvPagerAdapter.notifyDataSetChanged();
		
		if (acturalsize > 0) {
			// With 4 adverts: 2147483647 / 2 = 1073741823, / 4 = 268435455, × 4 = 1073741820,
			// which is 0 modulo 4.
			int pos = (MAX_ADV_SIZE / 2) / acturalsize;
			pos = (pos * acturalsize);
			
			mGallery.setSelection(pos);

			// preload bitmap
			preloadAdvBitmap();
		}
	}
	
	public void clearAllAdvert() {
		if (mAdvDataList != null ) {
			mAdvDataList.clear();
			if (mAdvPagerAdapter != null) {
				mAdvPagerAdapter.notifyDataSetChanged();
			}
		}
		
	}

	/**
	 * Counts the adverts whose picture URL is http, https or file. The first advert is never
	 * preloaded here, so the pending count is one less than that number. When the last pending
	 * load finishes, successfully or not, auto-advance starts.
	 */
	private void preloadAdvBitmap() {
		int preloadnum = 0;
		for (AdvDataSpec d : mAdvDataList) {
			if (d.mAdvData.picurl != null && (d.mAdvData.picurl.startsWith("http://") || d.mAdvData.picurl.startsWith("https://") || d.mAdvData.picurl.startsWith("file://"))) {
				preloadnum++;
			}
		}

		BitmapLoader bitmaploader = BitmapLoader.getInstance(getContext());
		BitmapLoader.BitmapEventListener listener = new BitmapLoader.BitmapEventListener() {
			@Override
			public void onBitmapLoadBegin(String spec) {
			}

			@Override
			public void onBitmapLoadSuccess(String spec, Bitmap bitmap, Drawable drawable) {
				// The get() > 0 guard stops extra callbacks from pushing the count below zero. For
				// example, with 4 matching URLs the count is 3, and the third completion starts
				// auto-advance.
				if (mImageLoadedCount.get() > 0) {
					if (mImageLoadedCount.decrementAndGet() <= 0) {
						startAutoScroll();
					}
				}
			}

			@Override
			public void onBitmapLoadFail(String spec, String errmessage) {
				if (mImageLoadedCount.get() > 0) {
					if (mImageLoadedCount.decrementAndGet() <= 0) {
						startAutoScroll();
					}
				}
			}
		};
		if (preloadnum > 0) {
			// With only one matching URL the count becomes 0, so auto-advance is not held back at
			// all.
			mImageLoadedCount.set(preloadnum - 1);
			int k = 0;
			for (AdvDataSpec d : mAdvDataList) {
				if(k == 0){ //第一张图片不预加载
					k++;
					continue;
				}
				k++;
				if (d.mAdvData.picurl != null && (d.mAdvData.picurl.startsWith("http://") || d.mAdvData.picurl.startsWith("https://") || d.mAdvData.picurl.startsWith("file://"))) {
					Resources res = getResources();
					
					// Same target size as the ViewImageLoader listener built in init.
					BitmapLoader.Size desiredSize = new BitmapLoader.Size(res.getDisplayMetrics().widthPixels, (int) (res.getDisplayMetrics().widthPixels
							* mWidthHeightRatio));
					bitmaploader.startLoaderFromCacheOrServer(null, d.mAdvData.picurl, listener, desiredSize, true);
				}
			}
		}
	}

	/**
	 * Auto-advance starts only when the reported position changes to 0. Moving away from 0 does
	 * not stop it here, but startAutoScroll declines while the host list's first visible row is
	 * past 0.
	 */
	public void onListViewScroll(int firstVisiblePosition) {
		if (mFirstListVisiblePos != firstVisiblePosition) {
			if (firstVisiblePosition == 0)
				startAutoScroll();
		}
		mFirstListVisiblePos = firstVisiblePosition;
	}

	/**
	 * Needs more than one advert and no pending preloads.
	 */
	private boolean canAutoScroll() {
		return (mAdvPagerAdapter != null && mAdvPagerAdapter.getRealCount() > 1 && mImageLoadedCount.get() <= 0) ? true : false;
	}

	private void startAutoScroll() {
		if (canAutoScroll()) {
			// Removing first keeps at most one next-page message queued.
			mHandler.removeMessages(MSG_SCROLL_TO_NEXT_PAGE);
			boolean needScroll = true;
			if (null != mActivity) {
				// When the host list has scrolled past its first row, no message is queued, and
				// auto-advance stays idle until another trigger calls this again.
				if (mActivity instanceof ListBrowserActivity) {
					ListBrowserActivity listActivity = (ListBrowserActivity) mActivity;
					AbsListView listView = listActivity.getAbsListView();
					int firstpos = 0;
					if (listView != null) {
						firstpos = listView.getFirstVisiblePosition();
					}
					if (firstpos > 0) {
						needScroll = false;
					}
				} else if (mActivity instanceof ExpandableListBrowserActivity) {
					ExpandableListBrowserActivity listActivity = (ExpandableListBrowserActivity) mActivity;
					ExpandableListView listView = listActivity.getExpandableListView();
					int firstpos = 0;
					if (listView != null) {
						firstpos = listView.getFirstVisiblePosition();
					}
					if (firstpos > 0) {
						needScroll = false;
					}
				}

			}
			if (needScroll) {
				mHandler.sendEmptyMessageDelayed(MSG_SCROLL_TO_NEXT_PAGE, POLL_TIMER_INTERVAL);
			}
		}
	}

	/**
	 * Removes both message kinds. If a simulated drag is half done, it sends a cancel at the last
	 * x so the gallery is not left mid-drag; step 0 keeps scrollToXPos from rescheduling.
	 */
	private void stopAutoScroll() {
		mHandler.removeMessages(MSG_SCROLL_TO_NEXT_PAGE);
		mHandler.removeMessages(MSG_SCROLL_TO_XPOS);
		if (mIsScrolling) {
			scrollToXPos(mScrollPosX, 0, true);
			mIsScrolling = false;
		}
	}

	/**
	 * Fakes a right-to-left drag that starts just inside the right edge. For example, a gallery
	 * 480 wide gives STEP 9.6 and a down event at 470.4, and scrollToXPos then walks x toward 0.
	 */
	private void moveNext() {
		if (mAdvPagerAdapter.getCount() == 0) {
			return;
		}

		int selectedIndex = mGallery.getSelectedItemPosition();
		selectedIndex++;
		// Near the end of the virtual range the selection jumps back to the last real index before
		// the drag.
		if (selectedIndex >= mAdvPagerAdapter.getCount()) {
			mGallery.setSelection(mAdvPagerAdapter.getRealCount() - 1);
		}

		float distanceX = mGallery.getWidth();
		final float STEP = distanceX / 50.0f;

		distanceX -= STEP;
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, distanceX, 0, 0);
		mGallery.dispatchTouchEvent(event);

		scrollToXPos(distanceX, STEP, false);

		event.recycle();
	}

	/**
	 * Each call sends one synthetic event. When x or step is not positive it sends an up at x 0,
	 * and a cancel flag turns that event into a cancel. After an up or cancel, auto-advance is
	 * rescheduled only if step is positive; otherwise the next step is posted with x reduced by
	 * step.
	 */
	private void scrollToXPos(float xCurrentPos, float step, boolean cancel) {
		int state = MotionEvent.ACTION_MOVE;
		if (xCurrentPos <= 0 || step <= 0) {
			state = MotionEvent.ACTION_UP;
		}
		if (state == MotionEvent.ACTION_UP) {
			xCurrentPos = 0;
		}
		if (cancel) {
			state = MotionEvent.ACTION_CANCEL;
		}

		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), state, xCurrentPos, 0, 0);
		mGallery.dispatchTouchEvent(event);
		event.recycle();

		mScrollPosX = (int) xCurrentPos;
		if (state == MotionEvent.ACTION_UP || state == MotionEvent.ACTION_CANCEL) {
			mIsScrolling = false;

			if (step > 0) {
				startAutoScroll();
			}
		} else {

			mIsScrolling = true;

			xCurrentPos -= step;

			// Both args are ints, so a fractional step is truncated on later steps; 9.6 becomes 9.
			Message msg = mHandler.obtainMessage(MSG_SCROLL_TO_XPOS, (int) xCurrentPos, (int) step);
			int rduration = 0;
			// The last step waits 15 ms instead of 10 ms.
			if (xCurrentPos <= step) {
				rduration = (DURATION / 2);
			}

			mHandler.sendMessageDelayed(msg, DURATION + rduration);
		}
	}

	/**
	 * Adds or removes dots so their number matches nums, resets the previously highlighted dot,
	 * highlights the dot for the current selection modulo the real count, and hides the row when
	 * there is at most one advert.
	 */
	private void updateIndicatorIcons(int nums) {

		int childcount = mIndicatorIcons.getChildCount();

		if (childcount > nums) {
			// Removes from the end so the indices that remain stay valid.
			for (int k = childcount - 1; k >= nums; k--) {
				mIndicatorIcons.removeViewAt(k);
			}

		} else if (childcount < nums) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(4, 0, 4, 0);
			for (int k = childcount; k < nums; k++) {
				ImageView iv = new ImageView(getContext());
				iv.setImageResource(ICON_NOREMAL_RSID);
				mIndicatorIcons.addView(iv, lp);
			}
		}

		childcount = mIndicatorIcons.getChildCount();
		int realcount = mAdvPagerAdapter.getRealCount();
		// Keeps the modulo below from dividing by zero.
		if (realcount <= 0) {
			realcount = 1;
		}

		// Clamps the old index into the current dot range, because the list may have shrunk.
		int preidx = (mPrevSelected % realcount);
		if (preidx > childcount - 1) {
			preidx = childcount - 1;
		}
		if (preidx < 0) {
			preidx = 0;
		}
		if (childcount > 0) {
			ImageView iv = (ImageView) mIndicatorIcons.getChildAt(preidx);
			if (iv != null) {
				iv.setImageResource(ICON_NOREMAL_RSID);
			}

			int curidx = mGallery.getSelectedItemPosition();
			if (curidx < 0) {
				curidx = 0;
			}
			// Stores the raw position. For example, selection 1073741821 with 4 adverts highlights
			// dot 1.
			mPrevSelected = curidx;
			curidx = (curidx % realcount);
			iv = (ImageView) mIndicatorIcons.getChildAt(curidx);
			if (iv != null) {
				iv.setImageResource(ICON_SELECTED_RSID);
			}
		}

		if (nums <= 1) {
			mIndicatorIcons.setVisibility(View.GONE);
		} else {
			mIndicatorIcons.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long currenttime = System.currentTimeMillis();
		// The timestamp is also updated when a click is ignored, so a burst of clicks keeps being
		// dropped until a full second passes without one.
		if (currenttime - mLastClickTime < MIN_CLICK_INTERVAL_TIME) {
			mLastClickTime = currenttime;
			return;
		}
		mLastClickTime = currenttime;

		// The advert is read from the tag that updateView sets. Only a URL containing "://" opens
		// the browser.
		AdvData advData = (AdvData) view.getTag(R.id.viewdata);
		if (null != advData) {
			if (advData.url != null && advData.url.contains("://")) {
				BrowserLauncher bl = new BrowserLauncher(mActivity);
				bl.launchBrowser("", advData.url, false);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		updateIndicatorIcons(mAdvPagerAdapter.getRealCount());

		// Maps the virtual position to a real index. A slogan that is null or the literal text
		// "null" shows as empty.
		int realpos = position % mAdvDataList.size();
		AdvDataSpec advspec = (AdvDataSpec) mAdvDataList.get(realpos);
		if (advspec != null) {
			mSloganText.setText(advspec.mAdvData.slogan != null && !advspec.mAdvData.slogan.equalsIgnoreCase("null") ? advspec.mAdvData.slogan : "");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Wraps one advert and creates its image view lazily.
	 */
	final class AdvDataSpec {
		private AdvData mAdvData;
		private ImageView mAdvImageView;
		private View mLoadingIndicatorView;

		AdvDataSpec(AdvData advdata) {
			mAdvData = advdata;
		}

		/**
		 * Created once per advert with the default picture and stretched with FIT_XY.
		 */
		ImageView getImageView() {
			if (mAdvImageView == null) {
				ImageView v = new RecycledImageView(getContext());
				v.setScaleType(ImageView.ScaleType.FIT_XY);
				v.setImageResource(mDefaultAdImage);
				mAdvImageView = v;
			}
			return mAdvImageView;
		}

		boolean isMyView(View view) {
			return (view == mAdvImageView) || (mLoadingIndicatorView == view);
		}

		void stopLoading() {
			if (mLoadingIndicatorView != null) {
				ViewParent vp = mLoadingIndicatorView.getParent();
				if (vp != null) {
					((ViewGroup) vp).removeView(mLoadingIndicatorView);
				}
				mLoadingIndicatorView = null;
			}
		}

		/**
		 * Detaches the image view and drops it, so the next getImageView builds a new one.
		 */
		void viewClosed() {
			if (mAdvImageView != null) {
				ViewParent vp = mAdvImageView.getParent();
				if (vp != null) {
					((ViewGroup) vp).removeView(mAdvImageView);
				}
				mAdvImageView = null;
			}
			stopLoading();
		}
	}

	final class MyGallery extends Gallery {
		public MyGallery(Context context) {
			super(context);
		}

		/**
		 * Reports every event as handled, whatever the Gallery itself returns.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			super.dispatchTouchEvent(ev);
			return true;
		}

		/**
		 * The banner is drawn after the children, so it overlays the bottom of the images;
		 * onLayout sets its bounds.
		 */
		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			// Draw text banner
			int saveCount = canvas.save();
			mTextBanner.draw(canvas);
			canvas.restoreToCount(saveCount);
		}

		/**
		 * A fling turns into a single one-page key step, so a fast swipe moves only one advert. A
		 * finger moving right selects the previous advert, and flings are ignored during a
		 * simulated drag.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (!mIsScrolling) {
				boolean movetoright = e2.getX() > e1.getX() ? true : false;
				onKeyDown(movetoright ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			int selectedIndex = getSelectedItemPosition();
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Wraps at the virtual ends: left from 0 goes to the last position, and right from
				// the last position goes to 0.
				if (selectedIndex == 0) {
					setSelection(mAdvPagerAdapter.getCount() - 1, true);
				} else {
					super.onKeyDown(keyCode, event);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (selectedIndex == mAdvPagerAdapter.getCount() - 1) {
					setSelection(0, true);
				} else {
					super.onKeyDown(keyCode, event);
				}
				break;
			default:
				super.onKeyDown(keyCode, event);
			}
			return true;
		}
	}

	final class AdvPagerAdapter extends BaseAdapter {
		/**
		 * The list size, or 1 when the adapter is empty because the list is null or has no
		 * entries.
		 */
		public int getRealCount() {
			return isEmpty() ? 1 : mAdvDataList.size();
		}

		@Override
		public int getCount() {
			if (mAdvDataList == null || mAdvDataList.size() == 0)
				return 0;
			else
				return mAdvDataList.size() < 2 ? 1 : MAX_ADV_SIZE;
		}

		@Override
		public Object getItem(int position) {
			return mAdvDataList == null ? null : mAdvDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the real advert index.
			return mAdvDataList == null || mAdvDataList.size() == 0 ? 0 : position % mAdvDataList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = null;
			if (mAdvDataList.size() == 0) {
				return null;
			} else {
				int realpos = position % mAdvDataList.size();
				result = mRecycler.get(realpos);

				AdvDataSpec advspec = (AdvDataSpec) mAdvDataList.get(realpos);

				if (result != null && (result instanceof ImageView) && result.getParent() == null) {
					setAdvLayoutParams((ImageView) result);
				} else {
					ImageView v = advspec.getImageView();
					ViewParent vp = v.getParent();
					if (vp != parent && vp != null) {
						((ViewGroup) vp).removeView(v);
					}
					setAdvLayoutParams(v);

					result = v;
					mRecycler.put(realpos, result);
				}

				updateView((ImageView) result, advspec);
			}

			return result;
		}

		/**
		 * Acts only when the view is not already showing this URL's bitmap: it shows the default
		 * picture, disables the view, and reloads unless the last attempt failed within the past
		 * 15 s. Missing tags count as a failure at time 0, so the first load always proceeds.
		 */
		void updateView(ImageView view, AdvDataSpec advdata) {
			// loadimgFail 加载图片失败标志
			Boolean loadimgFail = (Boolean) view.getTag(R.id.loadimgfail);
			// 记录加载图片的时间戳
			Long lastLoadImgTime = (Long) view.getTag(R.id.loadimgtime);

			if (null == loadimgFail) {
				loadimgFail = new Boolean(true);
			}

			if (null == lastLoadImgTime) {
				lastLoadImgTime = new Long(0);
			}

			if (false == ViewImageLoader.isMyViewBitmap(view, advdata.mAdvData.picurl)) {
				view.setImageResource(mDefaultAdImage);
				view.setEnabled(false);

				// 加载图片时间大于15秒时重新加图
				long duration = System.currentTimeMillis() - lastLoadImgTime;

				if (AspireUtils.isUrlString(advdata.mAdvData.picurl)) {
					// For example, a load that failed 20 s ago is retried, while one that failed 5
					// s ago is not.
					if (loadimgFail == false || (loadimgFail == true && duration > 15 * 1000)) {
						view.setTag(R.id.loadimgtime, System.currentTimeMillis());
						mViewImageLoader.startImageLoader(view, advdata.mAdvData.picurl, null, true);
					}
				}
			}

			view.setTag(R.id.viewdata, advdata.mAdvData);
		}

		/**
		 * Gallery inner width times the ratio. Before the gallery has been laid out its width is
		 * 0, so the params stay 0 by 0 until the view is fetched again.
		 */
		void setAdvLayoutParams(ImageView view) {
			int width = mGallery.getWidth() - mGallery.getPaddingLeft() - mGallery.getPaddingRight();
			int height = (int) (width * mWidthHeightRatio);
			Gallery.LayoutParams lp = (Gallery.LayoutParams) view.getLayoutParams();
			if (lp == null) {
				lp = new Gallery.LayoutParams(width, height);
				view.setLayoutParams(lp);
			} else {
				lp.width = width;
				lp.height = height;
			}
		}
	}

	/**
	 * Returns false so the gallery still handles every touch itself.
	 */
	private class MyOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// A press cancels the pending auto-advance and any simulated drag in progress.
				stopAutoScroll();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if (canAutoScroll())
					startAutoScroll();
				break;
			case MotionEvent.ACTION_MOVE:

				if (mAdvPagerAdapter == null || mAdvPagerAdapter.getRealCount() <= 0) {
					return true;
				}
				break;
			}
			return false;
		}
	}

	/**
	 * Runs the scroll steps on the main looper.
	 */
	final class MyHandler extends Handler {
		MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCROLL_TO_NEXT_PAGE:
				moveNext();
				break;
			case MSG_SCROLL_TO_XPOS:
				scrollToXPos(msg.arg1, msg.arg2, false);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Pauses auto-advance while the host activity is paused and resumes it when the activity
	 * resumes.
	 */
	private class MyActivityObserver implements IActivityObserver {
		@Override
		public void onActivityCreate(Activity activity) {
		}

		@Override
		public void onActivityResume(Activity activity) {
			if (canAutoScroll())
				startAutoScroll();
		}

		@Override
		public void onActivityPause(Activity activity) {
			stopAutoScroll();
		}

		@Override
		public void onActivityDestroy(Activity activity) {
		}
	}
}
