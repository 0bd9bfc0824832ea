/*
 * Shows a horizontally scrolling banner of advert images in a Gallery, with a slogan TextView and
 * a row of page indicator dots laid over it. The setters wrap incoming advert data in AdvDataSpec
 * entries, which the adapter, the dot row and the selection callbacks all share. The adapter
 * reports a huge item count, so positions are folded back with modulo and scrolling wraps around
 * without end. Automatic paging runs on a main-looper Handler: a delayed message calls moveNext,
 * which fakes a leftward drag through a chain of synthetic touch events, and the drag's final
 * ACTION_UP posts the next timer. Touches, window visibility and, for a BaseFrameActivity host,
 * activity resume and pause stop or restart that timer, gated by canAutoScroll.
 */
package com.student.ischool.view;

import android.annotation.SuppressLint;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.student.ischool.R;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.IActivityObserver;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.model.Size;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.model.AdvData;
import com.student.ischool.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 大广告轮询View
 * 说明1：图片的宽度取控件的可用宽度，根据mWidthHeightRatio(高宽比)计算图片的高度
 * 说明2：图片在设置时按centerCrop模式显示
 * 说明3：图片轮询支持前后左右滑动，手动滑动时自动停止轮询，释放后自动继续轮询
 * 说明4：在广告轮询至末尾时，无缝转动到第一帧
 */

public class BigAdvPageView extends ViewGroup
		implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	private final String TAG = BigAdvPageView.class.getSimpleName();
	/**
	 * Delay in milliseconds from the end of one page turn to the start of the next; each
	 * startAutoScroll replaces any timer message still pending.
	 */
	private static final int POLL_TIMER_INTERVAL = 4000;
	/**
	 * Base delay in milliseconds between synthetic drag steps in scrollToXPos; the last step waits
	 * 5 ms longer.
	 */
	private final int DURATION = 10;
	private AdvPagerAdapter mAdvPagerAdapter;
	private TextView mSloganText;
	private final static int ICON_NOREMAL_RSID = R.drawable.indicator_gray;
	private final static int ICON_SELECTED_RSID = R.drawable.indicator_blue;
	private Handler mHandler;
	/**
	 * Message codes for MyHandler: the first starts a page turn, the second carries the next drag
	 * x in arg1 and the step size in arg2.
	 */
	private final static int MSG_SCROLL_TO_NEXT_PAGE = 0x1000;
	private final static int MSG_SCROLL_TO_XPOS = 0x1001;
	/**
	 * Serves both as the cap on how many adverts are copied in and as the adapter count once there
	 * are two or more adverts, so gallery positions run far past the real list and are folded back
	 * with modulo.
	 */
	private final static int MAX_ADV_SIZE = Integer.MAX_VALUE;
	/**
	 * True while a synthetic drag is running; stopAutoScroll uses it to end the drag with a
	 * cancel, and onFling ignores flings while it is set.
	 */
	private boolean mIsScrolling;
	/**
	 * X of the last synthetic event, so a cancel can be sent at the current point.
	 */
	private int mScrollPosX;
	private long mLastClickTime;
	/**
	 * Count of preloaded images still outstanding; canAutoScroll refuses to start paging while it
	 * is above zero.
	 */
	private AtomicInteger mImageLoadedCount = new AtomicInteger(0);
	private List<AdvDataSpec> mAdvDataList;
	/**
	 * Raw gallery position selected last time; updateIndicatorIcons folds it with modulo to find
	 * the dot to turn gray.
	 */
	private int mPrevSelected;
	private LinearLayout mIndicatorIcons;
	/**
	 * Pixel width per dot: the intrinsic icon width plus 8, which matches the 4 px left and right
	 * margins each dot gets, so onMeasure can size the row as this value times the dot count.
	 */
	private int mIndicatorIconWidth;
	private Gallery mGallery;
	private ScrollViewListener mListener;
	// 大广告图的高宽比(h/w)，即：图片原尺寸的高度值除以图片原尺寸的宽度值
	private double mWidthHeightRatio = 0.31896552443504333;
	private int mAdvTextMarginLeft;
	private int mAdvTextMarginRight;
	private int mAdvPaddingLeft;
	private int mAdvPaddingRight;
	private int mAdvPaddingTop;
	private int mAdvPaddingBottom;
	private int mTextBannerHeight;
	private Drawable mTextBanner;
	private Activity mActivity;
	/**
	 * Set on the first measure pass, when the adapter is notified once so items are rebound after
	 * the gallery has a size.
	 */
	private boolean mBeMeasured = false;
	private int mDefaultAdImage = R.drawable.ad_default_pic;
	private IActivityObserver mActivityObserver;
    /**
     * Item views cached by real advert index, so all the endless positions that share an index
     * reuse one view; cleared whenever the data changes or the view leaves the window.
     */
    private SparseArray<View> mRecycler;
    /**
     * Last first-visible position given to onListViewScroll; it starts at -1 so the first report
     * of 0 counts as a change.
     */
    private int mFirstListVisiblePos = -1;
	//是否显示广告语，默认TRUE，需要显示
	private boolean mIfShowSlogan;

	public BigAdvPageView(Context context) {
		super(context);
		init(context, null);
	}

	public BigAdvPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public BigAdvPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mIfShowSlogan = true;
		/* 从资源文件中获取参数 */
		Resources r = getResources();
		// Resource sizes are scaled against a 480 px wide reference screen; for example, a 720 px
		// wide display gives a scale of 1.5, so banner height and slogan text size grow by half.
		float scale = r.getDisplayMetrics().widthPixels / 480f;
		mTextBannerHeight = (int) (r.getDimensionPixelOffset(R.dimen.advert_text_banner_height) * scale);
		mTextBanner = r.getDrawable(R.drawable.adv_text_banner);
        mIndicatorIconWidth = r.getDrawable(R.drawable.indicator_gray).getIntrinsicWidth() + 8 /*icon之间的间隔*/;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            // A positive ratio passed with the launching intent replaces the default
            // height-to-width ratio; one specific ratio also sets the side paddings to zero.
            double ratio = ISchoolIntent.getAdvPicHWRatio(mActivity.getIntent());
            if (ratio > 0.0) {
                mWidthHeightRatio = ratio;
                mDefaultAdImage = R.drawable.ad_default_pic;
                if (Double.compare(ratio, 0.42489269375801086) == 0) {
                    mAdvPaddingLeft = 0;
                    mAdvPaddingRight = 0;
                }
            }
        }
		// Children are added in this order, so the gallery is child 0 and draws beneath the slogan
		// and the dot row.
		addView(mGallery = new MyGallery(getContext()));
		mAdvPagerAdapter = new AdvPagerAdapter();
		mRecycler = new SparseArray<View>();
		mGallery.setSpacing(1);
		mGallery.setPadding(0, 0, 0, 0);
		mGallery.setFadingEdgeLength(0);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnItemClickListener(this);
		// The touch listener pauses auto paging on finger down and resumes it on release.
		mGallery.setOnTouchListener(new MyOnTouchListener());
		mGallery.setAdapter(mAdvPagerAdapter);

		addView(mSloganText = new TextView(getContext()));
		mSloganText.setTextColor(Color.WHITE);
		mSloganText.setEllipsize(TextUtils.TruncateAt.END);
        mSloganText.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelOffset(R.dimen.advert_textsize) * scale);
		mSloganText.setBackgroundResource(R.drawable.adv_title_bg);
		mSloganText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mSloganText.setSingleLine();
		// Stays hidden until onItemSelected finds a non-empty slogan.
		mSloganText.setVisibility(View.GONE);

		addView(mIndicatorIcons = new LinearLayout(getContext()));
		mSloganText.setGravity(Gravity.CENTER);
		mIndicatorIcons.setOrientation(LinearLayout.HORIZONTAL);
		mIndicatorIcons.setGravity(Gravity.CENTER);
		mIndicatorIcons.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Bound to the main looper, so page turns and drag steps run on the UI thread.
		mHandler = new MyHandler(getContext().getMainLooper());
		initLayout();
	}

	private void initLayout() {
	}

	// 加入窗口时注册Activity生命周期监听
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mActivity instanceof BaseFrameActivity) {
			// Only a BaseFrameActivity host reports resume and pause to MyActivityObserver; with
			// other hosts the activity lifecycle never pauses paging.
			mActivityObserver = (new MyActivityObserver());
			((BaseFrameActivity) mActivity).registerActivityObserver(mActivityObserver);
		}
	}

	// 从窗口移除时关闭轮询并注销监听
	@Override
	protected void onDetachedFromWindow() {
		// Stopping first drops any queued page-turn and drag messages, so the handler does not
		// drive the gallery after detachment.
		stopAutoScroll();
		if (mRecycler != null) {
		    mRecycler.clear();
		}
		super.onDetachedFromWindow();
		if (mActivity instanceof BaseFrameActivity) {
				if (mActivityObserver != null)
				((BaseFrameActivity) mActivity).unregisterActivityObserver(mActivityObserver);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Paging runs only while the window is visible; canAutoScroll keeps it off for a single
		// advert or while images are still loading.
		if (visibility == View.VISIBLE) {
			if (canAutoScroll())
				startAutoScroll();
		} else {
			stopAutoScroll();
		}
	}

    @SuppressLint("DrawAllocation")
    @Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        try {
            // onMeasure gave the gallery its exact content size, and it is placed inside both the
            // view padding and the advert padding.
            int w = mGallery.getMeasuredWidth();
            int h = mGallery.getMeasuredHeight();
            int xpos = mAdvPaddingLeft + getPaddingLeft();
            int ypos = mAdvPaddingTop + getPaddingTop();
            mGallery.layout(xpos, ypos, xpos + w, ypos + h);
            int left = 0;
            int right = w;
            // Banner bounds are in the gallery's own coordinates, because MyGallery.dispatchDraw
            // paints the banner on the gallery canvas as a strip of mTextBannerHeight at the
            // bottom of the images.
            int top = h - mTextBannerHeight;
            int bottom = h;
            mTextBanner.setBounds(left, top, right, bottom);
            // The dot row is centred across this view's width and centred vertically in the banner
            // strip, shifted down by ypos; for example, a 153 px gallery, a 30 px strip, 10 px
            // dots and no padding give top = 123 + 10 = 133.
            left = (getMeasuredWidth() - mIndicatorIcons.getMeasuredWidth()) / 2;
            top = top + (mTextBannerHeight - mIndicatorIcons.getMeasuredHeight()) / 2 + ypos;
            mIndicatorIcons.layout(left, top, left + mIndicatorIcons.getMeasuredWidth(), ypos + bottom);

            xpos = mAdvTextMarginLeft;
            ypos = (mTextBannerHeight - mSloganText.getMeasuredHeight()) / 2;
            w = mSloganText.getMeasuredWidth();
            h = mSloganText.getMeasuredHeight();
            // The slogan sits at the left edge with its bottom 5 dp above this view's bottom, at
            // the size forced in onMeasure.
            mSloganText.layout(0, getMeasuredHeight() - UItools.dip2px(mActivity, 5) - h, w, getMeasuredHeight() - UItools.dip2px(mActivity, 5));
        }catch (Exception e){

        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // my width
            int mw = MeasureSpec.getSize(widthMeasureSpec);
            // gallery width = mw minus horizontal paddings
            int gw = mw - mAdvPaddingRight - mAdvPaddingLeft - getPaddingLeft() - getPaddingRight();
            // Image height follows from width and ratio: a 480 px wide view with no padding and
            // the default ratio gives 480 × 0.31896552 ≈ 153.1, truncated to 153.
            int gh = (int) (gw * mWidthHeightRatio);
            // Own height is the gallery height plus all vertical paddings, whatever height the
            // parent offered.
            setMeasuredDimension(mw, mAdvPaddingTop + gh + mAdvPaddingBottom + getPaddingTop() + getPaddingBottom());
            mGallery.measure(MeasureSpec.makeMeasureSpec(gw, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(gh, MeasureSpec.EXACTLY));

            // indicate layout size
            int maxCount = mIndicatorIcons.getChildCount() < 1 ? 0 : mIndicatorIcons.getChildCount();
            // One dot width per child, so the row width matches the dots updateIndicatorIcons
            // added.
            int w = mIndicatorIconWidth * maxCount;
            mIndicatorIcons.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            w = mAdvTextMarginLeft;
            int h = mAdvTextMarginRight;
            // The slogan is measured unconstrained to learn its natural size, then measured again
            // at that size plus 2 dp on each side.
            mSloganText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            w = mSloganText.getMeasuredWidth() + UItools.dip2px(mActivity, 2) * 2;
            h = mSloganText.getMeasuredHeight() + UItools.dip2px(mActivity, 2) * 2;
            mSloganText.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

            // The first measure rebinds every item, so the following layout sizes them through
            // setAdvLayoutParams once the gallery width is known.
            if (!mBeMeasured) {
                mBeMeasured = true;
                mAdvPagerAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){

        }
	}

	// 设置广告的图片URL,图片链接的URL,图片的标题简介
	public void setImageInfoList(ImageInfo[] logoinfo) {
		// Null input is ignored and keeps the current adverts; an empty array still goes through
		// the comparison below.
		if(logoinfo==null)
			return;
		// Each ImageInfo is copied into a new AdvData: the logo URL becomes the picture, url the
		// link and intro the slogan.
		List<AdvDataSpec> newList = new ArrayList<AdvDataSpec>();
		int len = Math.min(MAX_ADV_SIZE, logoinfo.length);
		for (int i = 0; i < len; i++) {
			ImageInfo info = logoinfo[i];
			AdvData spec = new AdvData();
			spec.picUrl = info.logourl;
			spec.url = info.url;
			spec.slogan = info.intro;
			newList.add(new AdvDataSpec(spec));
		}
		// List equality uses AdvDataSpec.equals, so an identical set of adverts leaves the
		// gallery, its position and the cached views untouched; the first call always proceeds
		// because the current list is still null.
		if(!newList.equals(mAdvDataList)){
			if (mAdvDataList != null) {
	            mAdvDataList.clear();
	            // Cached item views belong to the old data and are dropped with it.
	            mRecycler.clear();
			} else {
				mAdvDataList = new ArrayList<AdvDataSpec>();
			}
			mAdvDataList.addAll(newList);
			// Read after the list is refilled, so this holds the new advert count, or 1 for an
			// empty list.
			int oldRealCount = mAdvPagerAdapter.getRealCount();
			updateIndicatorIcons(mAdvPagerAdapter.getRealCount());
			mAdvPagerAdapter.notifyDataSetChanged();
	        // reset gallery distance;
			if (oldRealCount > 0)
				mGallery.setSelection(Integer.MAX_VALUE / 2 / oldRealCount * oldRealCount);
		}
	}

	// 广告的图片URL，图片链接的URL，图片的标题简介
	public void setAdvDataList(AdvData[] list) {
		// Same flow as setImageInfoList, but the given AdvData objects are wrapped as they are
		// rather than copied.
		if(list==null)
			return;
		List<AdvDataSpec> newList = new ArrayList<AdvDataSpec>();
		int len = Math.min(MAX_ADV_SIZE, list.length);
		for (int i = 0; i < len; i++) {
			newList.add(new AdvDataSpec(list[i]));
		}
        if (!newList.equals(mAdvDataList)) {
            if (mAdvDataList != null) {
                mAdvDataList.clear();
                mRecycler.clear();
            } else {
                mAdvDataList = new ArrayList<AdvDataSpec>();
            }
            mAdvDataList.addAll(newList);
            int oldRealCount = mAdvPagerAdapter.getRealCount();
            updateIndicatorIcons(mAdvPagerAdapter.getRealCount());
            mAdvPagerAdapter.notifyDataSetChanged();
            // reset gallery distance;
            if (oldRealCount > 0)
                mGallery.setSelection(Integer.MAX_VALUE / 2 / oldRealCount * oldRealCount);
        }
	}

	// 广告的图片URL，图片链接的URL，图片的标题简介
	public void setAdvDataList(List<AdvData> newdata) {
		// List variant of the same flow; a null list is ignored.
		if(newdata==null)
			return;
		List<AdvDataSpec> newList = new ArrayList<AdvDataSpec>();
		int len = Math.min(MAX_ADV_SIZE, newdata.size());
		for (int i = 0; i < len; i++) {
			newList.add(new AdvDataSpec(newdata.get(i)));
		}
		if (!newList.equals(mAdvDataList)) {
            if (mAdvDataList != null) {
                mAdvDataList.clear();
                mRecycler.clear();
            } else {
                mAdvDataList = new ArrayList<AdvDataSpec>();
            }
            mAdvDataList.addAll(newList);
            int oldRealCount = mAdvPagerAdapter.getRealCount();
            updateIndicatorIcons(mAdvPagerAdapter.getRealCount());
            mAdvPagerAdapter.notifyDataSetChanged();
            // reset gallery distance;
            if (oldRealCount > 0)
                mGallery.setSelection(Integer.MAX_VALUE / 2 / oldRealCount * oldRealCount);
        }
	}

	// 清除广告数据
	public void clearAllAdvert() {
		// Only the list is emptied; getCount then returns 0, so the gallery shows no items and
		// moveNext returns at once.
		if (mAdvDataList != null) {
			mAdvDataList.clear();
			if (mAdvPagerAdapter != null)
				mAdvPagerAdapter.notifyDataSetChanged();
		}
	}

	// 预加载广告图片，全部加载完成后开始轮询
	private void preloadAdvBitmap() {
		int position = 0;
		int maxPos = 0;
		// The first pass counts adverts whose picture is an http, https or file URL.
		for (AdvDataSpec spec : mAdvDataList) {
			if (spec.mAdvData.picUrl != null && (spec.mAdvData.picUrl.startsWith("http://") || 
					spec.mAdvData.picUrl.startsWith("https://") || spec.mAdvData.picUrl.startsWith("file://"))) {
				maxPos++;
			}
		}
		// All loads share one target; each delivered bitmap lowers the outstanding count, and when
		// it reaches zero paging is allowed and started.
		SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
				if (mImageLoadedCount.get() > 0) {
					int count = mImageLoadedCount.decrementAndGet();
					if (count <= 0) {
						startAutoScroll();
					}
				}
			}
		};
		if (maxPos > 0) {
			// The count leaves out the first advert, which the loop below skips; with three URL
			// adverts it starts at 2, items 1 and 2 are requested, and paging starts after both
			// arrive.
			mImageLoadedCount.set(maxPos - 1);
			for (AdvDataSpec spec : mAdvDataList) {

				// position++ advances for every advert, so index 0 is skipped whatever its URL.
				if (position++ != 0
						&& spec.mAdvData.picUrl != null
						&& (spec.mAdvData.picUrl.startsWith("http://") || spec.mAdvData.picUrl.startsWith("https://")
								|| spec.mAdvData.picUrl.startsWith("file://"))) {
					Size size = new Size(getResources().getDisplayMetrics().widthPixels,
                            (int)(getResources().getDisplayMetrics().widthPixels * mWidthHeightRatio));

					Glide.with(getContext()).asBitmap().load(spec.mAdvData.picUrl).into(target);
				}
			}
		}
	}

	@Override
    public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// The dots are refreshed from the gallery's current selection before anything else.
		updateIndicatorIcons(mAdvPagerAdapter.getRealCount());
		// Gallery positions are folded onto the list; for example, position 1073741822 with 4
		// adverts is advert 2.
		int realPos = position % mAdvDataList.size();
        if (mListener != null)
            mListener.onItemSelect(realPos);
		AdvDataSpec spec = mAdvDataList.get(realPos);
		if (spec != null && mIfShowSlogan) {
            String sl = spec.mAdvData.slogan;
            String textTips = sl;
            // A missing slogan, or the literal text "null" in any letter case, is shown as empty,
            // which hides the slogan bar.
            if (sl == null || sl.equalsIgnoreCase("null"))
                textTips = "";
            mSloganText.setText(textTips);
            if (TextUtils.isEmpty(mSloganText.getText())) {
                mSloganText.setVisibility(View.GONE);
            } else {
                mSloganText.setVisibility(View.VISIBLE);
            }
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener gets the real advert index and hears about every click, before the debounce
		// below.
		int viewPos = position % mAdvDataList.size();
        if (mListener != null)
            mListener.onItemClick(viewPos);
		long thisClickTime = System.currentTimeMillis();
		// A click less than MIN_CLICK_INTERVAL_TIME after the previous one stops here; the time is
		// still updated, so steady fast tapping keeps being filtered.
		if (thisClickTime - mLastClickTime < MIN_CLICK_INTERVAL_TIME) {
			mLastClickTime = thisClickTime;
			return;
		}
		mLastClickTime = thisClickTime;

		AdvData data = (AdvData) view.getTag(R.id.viewdata);
		if (data != null && data.url != null
				&& (data.url.contains("://"))) {
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Pairs one advert with the views built for it; equality follows the advert data, so the
	 * setters can detect an unchanged list.
	 */
	final class AdvDataSpec {
		private AdvData mAdvData;
		private ImageView mAdvImageView;
		private View mLoadingIndicatorView;
		
		AdvDataSpec(AdvData adv) {
			mAdvData = adv;
		}
		
		/**
		 * The image view is created on first use with centre-crop scaling and the placeholder, and
		 * the same view is returned on later calls until viewClosed drops it.
		 */
		ImageView getImageView() {
			if (mAdvImageView == null) {
				mAdvImageView = new ImageView(getContext());
				mAdvImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mAdvImageView.setImageResource(mDefaultAdImage);
			}
			return mAdvImageView;
		}
		
		boolean isMyView(View view) {
			return view == mAdvImageView || mLoadingIndicatorView == view;
		}
		
		void stopLoading() {
			if (mLoadingIndicatorView != null) {
				ViewParent parent = mLoadingIndicatorView.getParent();
				if (parent != null) {
					((ViewGroup)parent).removeView(mLoadingIndicatorView);
				}
				mLoadingIndicatorView = null;
				
			}
		}
		
		/**
		 * Detaches the image view from its parent and forgets it, so the next getImageView builds
		 * a new one; any loading view is removed too.
		 */
		void viewClosed () {
			if (mAdvImageView != null) {
				ViewParent parent = mAdvImageView.getParent();
				if (parent != null) {
					((ViewGroup)parent).removeView(mAdvImageView);
				}
				mAdvImageView = null;
			}
			stopLoading();
		}

		@Override
        public boolean equals(Object o) {
			// Falls back to identity when there is no advert data or the other object is not an
			// AdvDataSpec.
			if (mAdvData != null && o instanceof AdvDataSpec) {
				return mAdvData.equals(((AdvDataSpec)o).mAdvData);
			}
			return super.equals(o);
		}

	}

	/**
	 * Internal Adapter to bind AdvData-list to Gallery.
	 *
	 */
	final class AdvPagerAdapter extends BaseAdapter {
		/**
		 * Number of real adverts, reported as 1 when the adapter is empty, so callers that divide
		 * by it never get zero.
		 */
		public int getRealCount () {
			return isEmpty() ? 1/*for empty data*/ : mAdvDataList.size();
		}

		@Override
        public int getCount() {
			// Zero adverts give 0 items and one advert gives 1, so a single advert does not
			// scroll; two or more give MAX_ADV_SIZE positions for endless wrap-around.
			if(mAdvDataList == null || mAdvDataList.size() == 0) {
				return 0;
			}
			if (mAdvDataList.size() < 2) {
				return 1;
			}
			return MAX_ADV_SIZE;
		}

		@Override
        public Object getItem(int position) {
			if(mAdvDataList == null) {
				return null;
			}
			return mAdvDataList.get(position);
		}

		@Override
        public long getItemId(int position) {
			if(mAdvDataList == null || mAdvDataList.size() == 0) {
				return 0;
			}
			// Ids repeat every list length, so positions showing the same advert share an id.
			return position % mAdvDataList.size();
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // With no adverts, an empty placeholder view is returned.
            if (mAdvDataList.size() == 0) {
                return new View(mActivity);
            }
            int realPos = position % mAdvDataList.size();
            // A cached view for this advert is reused only if it is an ImageView not attached to
            // any parent; otherwise the spec's own image view is detached from any other parent
            // and cached.
            View child = mRecycler.get(realPos);
            AdvDataSpec dataSpec = mAdvDataList.get(realPos);
            if (child != null && child instanceof ImageView && child.getParent() == null) {
                // reuse it.
            } else {
                child = dataSpec.getImageView();
                ViewParent curParent = child.getParent();
                if (curParent != parent && curParent != null)
                    ((ViewGroup)curParent).removeView(child);
                mRecycler.put(realPos, child);
            }
            // Every bind goes through updateView, even when a view is reused.
            updateView((ImageView)child, dataSpec);
            return child;
		}

		void updateView(ImageView imageView, AdvDataSpec dataSpec) {
            setAdvLayoutParams(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Tags on the view hold the last load result and time; a view without them counts as
            // failed long ago, so its first bind always requests the image.
            Boolean loadFail = (Boolean) imageView.getTag(R.id.loadimgfail);
            Long lastTime = (Long) imageView.getTag(R.id.loadimgtime);
            if (loadFail == null) {
                loadFail = new Boolean(true);
            }
            if (lastTime == null) {
                lastTime = new Long(0l);
            }
            // The placeholder shows and the view stays disabled until CustomImageViewTarget
            // delivers a bitmap.
            imageView.setImageResource(mDefaultAdImage);
            imageView.setEnabled(false);
            long deltaTime = System.currentTimeMillis() - lastTime;
            // A picture that passes isUrlString is loaded when the last load succeeded, or when it
            // failed more than 15 s ago; a failed view rebound 10 s later keeps the placeholder,
            // while at 20 s it is retried.
            if (IschoolUtil.isUrlString(dataSpec.mAdvData.picUrl) && (loadFail == false || (loadFail == true && deltaTime > 15*1000))) {
                imageView.setTag(R.id.loadimgtime, Long.valueOf(System.currentTimeMillis()));
                CustomImageViewTarget target = new CustomImageViewTarget(imageView);
                Glide.with(BigAdvPageView.this.getContext()).asBitmap().load(dataSpec.mAdvData.picUrl).into(target);
            }
            // The advert data is stored on the view under R.id.viewdata, where onItemClick reads
            // it back.
            imageView.setTag(R.id.viewdata, dataSpec.mAdvData);
		}

        /**
         * Items take the gallery's inner width and the matching height from the ratio, and
         * existing layout params are reused when present.
         */
        void setAdvLayoutParams(ImageView view) {
            // make the AdvView looks like as responsively.
            int vw = mGallery.getWidth() - mGallery.getPaddingLeft() - mGallery.getPaddingRight();
            int vh = (int) (vw * mWidthHeightRatio);
            AspLog.v(TAG, "width=" + vw + ",height=" + vh);
            Gallery.LayoutParams lp = (Gallery.LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = new Gallery.LayoutParams(vw, vh);
            } else {
                lp.width = vw;
                lp.height = vh;
            }
            view.setLayoutParams(lp);
        }
	}
	
	/**
	 * Minimum gap in milliseconds between clicks that onItemClick lets through.
	 */
	private static final int MIN_CLICK_INTERVAL_TIME = 1000;

	final class MyHandler extends Handler {
		MyHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_SCROLL_TO_NEXT_PAGE:{
				moveNext();
			}
			break;
			case MSG_SCROLL_TO_XPOS:{
				// arg1 is the next x and arg2 the step size, both cut to int when the message was
				// built.
				scrollToXPos(msg.arg1, msg.arg2, false);
			}
			break;
			default:
				super.handleMessage(msg);
			}
		}

	}

	final class MyGallery extends Gallery {

		public MyGallery(Context context) {
			super(context);
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// The event is always reported as handled, whatever the Gallery did with it.
			super.dispatchTouchEvent(ev);
			return true;
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// The text banner is painted after the children, over the bottom of the images, with
			// the bounds set in onLayout.
			super.dispatchDraw(canvas);
			int cnt = canvas.save();
			mTextBanner.draw(canvas);
			canvas.restoreToCount(cnt);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling becomes a single one-page key step instead of free scrolling, and is ignored
			// during a synthetic drag; a swipe to the right goes to the previous advert.
			if (!mIsScrolling) {
				boolean fromStartToEnd = e2.getX() > e1.getX();
				onKeyDown(fromStartToEnd ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			int position = getSelectedItemPosition();

			// Going back from position 0 wraps to the last position, and going forward from the
			// last wraps to 0; all other moves are left to Gallery.
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (position == 0) {
					setSelection(mAdvPagerAdapter.getCount() - 1, true);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (position == mAdvPagerAdapter.getCount() - 1) {
					setSelection(0, true);
					return true;
				}
				break;
			}
			super.onKeyDown(keyCode, event);
			return true;
		}
	}

    /**
     * Hands Glide's bitmap to the image view and records the outcome: a null resource marks the
     * view failed and disabled, a bitmap marks it loaded and enabled, and updateView reads this to
     * decide on retries.
     */
    private class CustomImageViewTarget extends ImageViewTarget<Bitmap> {


        public CustomImageViewTarget(ImageView imageView) {
            super(imageView);
        }

        @Override
        protected void setResource(@Nullable Bitmap resource) {
            ((ImageView)view).setEnabled(resource != null);
            ((ImageView)view).setTag(R.id.loadimgfail, Boolean.valueOf(resource == null));
            ((ImageView)view).setImageBitmap(resource);
        }
    }

	private class MyOnTouchListener implements OnTouchListener {
		@Override
        public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
	
			switch (action) {
			// A finger down stops paging and any synthetic drag; up, cancel or outside restarts
			// the timer when canAutoScroll allows.
			case MotionEvent.ACTION_DOWN:
				stopAutoScroll();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				if(canAutoScroll()){
					startAutoScroll();
				}
				break;
			case MotionEvent.ACTION_MOVE:
	
				if (mAdvPagerAdapter == null || mAdvPagerAdapter.getRealCount() <= 0) {
					return true;
				}
				break;
			}
			// Returning false lets the Gallery handle the event itself.
			return false;
		}
	}

    /**
     * Host callbacks; both receive real advert indices, not gallery positions.
     */
    public interface ScrollViewListener {
        public void onItemClick(int position);

        public void onItemSelect(int position);
    }

	/**
	 * Stops paging while the host activity is paused and restarts it on resume when allowed.
	 */
	private class MyActivityObserver implements IActivityObserver {
		@Override
        public void onActivityResume(Activity activity) {
			if(canAutoScroll()){
				startAutoScroll();
			}
		}

		@Override
        public void onActivityPause(Activity activity) {
			stopAutoScroll();
		}

		@Override
        public void onActivityCreate(Activity activity) {
		}

		@Override
        public void onActivityDestroy(Activity activity) {
		}
	}


	/**
	 * Paging needs at least two adverts and no preloaded images still outstanding.
	 */
	private boolean canAutoScroll() {
		return mAdvPagerAdapter != null
					&& mAdvPagerAdapter.getRealCount() > 1
					&& mImageLoadedCount.get() <= 0;
	}

	// 自动轮播广告
	public void startAutoScroll() {
		if(!canAutoScroll()){
			return;
		}
		// Removing first keeps at most one page turn pending, so repeated calls only push the next
		// turn back to a full interval.
		mHandler.removeMessages(MSG_SCROLL_TO_NEXT_PAGE);
		mHandler.sendEmptyMessageDelayed(MSG_SCROLL_TO_NEXT_PAGE, POLL_TIMER_INTERVAL);
	}

	// 停止轮播广告
	private void stopAutoScroll() {
		mHandler.removeMessages(MSG_SCROLL_TO_NEXT_PAGE);
		mHandler.removeMessages(MSG_SCROLL_TO_XPOS);
		// A drag in progress is ended with a cancel at its current x; speed 0 keeps scrollToXPos
		// from restarting the timer.
		if(mIsScrolling){
			scrollToXPos(mScrollPosX, 0, true);
			mIsScrolling = false;
		}
	}

	// 跳到下一个广告
	private void moveNext() {
		if(mAdvPagerAdapter.getCount() == 0){
			return;
		}
		
        // At the end of the position range, jump back to the last real advert so the turn below
        // moves on to advert 0.
        if ((mGallery.getSelectedItemPosition() + 1) >= mAdvPagerAdapter.getCount()){
        	mGallery.setSelection(mAdvPagerAdapter.getRealCount() - 1);
        }		
		
		// The turn is faked as a leftward drag across the gallery in steps of one fiftieth of its
		// width, starting one step from the right edge; a 480 px gallery gives a 9.6 px step and a
		// start x of 470.4.
		float i = mGallery.getWidth();
		float d = i / 50;

		float x = i - d;
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, 0, 0);
		// The synthetic ACTION_DOWN opens the gesture that the following move events continue.
		mGallery.dispatchTouchEvent(event);
		scrollToXPos(x, d, false);
		event.recycle();
	}

	// 滑动到对应的X轴
	private void scrollToXPos(float xPos, float speed, boolean noMessage) {
		int action = MotionEvent.ACTION_MOVE;
		// At x 0 or below, or with no speed, the drag ends with ACTION_UP at x 0; noMessage turns
		// it into ACTION_CANCEL instead.
		if(xPos <= 0 || speed <=0){
			action = MotionEvent.ACTION_UP;
	    	xPos = 0;
		}
		
		if(noMessage){
			action = MotionEvent.ACTION_CANCEL;
		}
		
    	MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), action, xPos, 0, 0);
    	mGallery.dispatchTouchEvent(event);
    	event.recycle();
    	mScrollPosX = (int) xPos;
    	if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
    		mIsScrolling = false;
    		// Only a drag that ended with a positive speed schedules the next page turn; the
    		// cancel from stopAutoScroll passes speed 0.
    		if(speed > 0){
    			startAutoScroll();
    		}
    	}else{
    		mIsScrolling = true;
    		// The next step goes out as a message with int arguments, so the speed is truncated
    		// after the first step; from 470.4 with 9.6 the later steps go 460, 451 and on by 9,
    		// and after about fifty steps x falls to 0 or below and the drag ends.
    		float nextXPos = xPos - speed;
    		Message msg = mHandler.obtainMessage(MSG_SCROLL_TO_XPOS, (int)nextXPos, (int)speed);
    	    // The last step, when the next x is no more than one step, waits 5 ms longer than the
    	    // usual DURATION.
    	    int delay = (nextXPos > speed) ? 0 : 5;
    	    mHandler.sendMessageDelayed(msg, DURATION + delay);
		}
	}

	/**
	 * Only stores the ratio; it takes effect at the next measure and the next item bind.
	 */
	public void setWidthHeightRatio(double ratio) {
		mWidthHeightRatio = ratio;
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		this.mListener = listener;
	}

    private void updateIndicatorIcons(int count) {
        int curSize = mIndicatorIcons.getChildCount();
        // Dots are removed from the end, or appended in gray, until there is one per advert.
        if (curSize > count) {
            for (int i = curSize - 1; i >= count; i--) {
                mIndicatorIcons.removeViewAt(i);
            }
        } else if (curSize < count) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(4, 0, 4, 0);
            for (int i = curSize; i < count; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(ICON_NOREMAL_RSID);
                mIndicatorIcons.addView(imageView, lp);
            }
        }
        int iconsCount = mIndicatorIcons.getChildCount();
        int realCount = mAdvPagerAdapter.getRealCount();
        if (realCount <= 0)
            realCount = 1;

        // The previously selected dot is found by folding the stored raw position and clamping it
        // into the dot range; that dot is then turned gray.
        int oldPos = mPrevSelected % realCount;
        oldPos = oldPos > iconsCount - 1 ? iconsCount - 1 : oldPos;
        oldPos = oldPos < 0 ? 0 : oldPos;
        if (iconsCount > 0 ) {
            ImageView oldIcon = (ImageView)mIndicatorIcons.getChildAt(oldPos);
            if (oldIcon != null)
                oldIcon.setImageResource(ICON_NOREMAL_RSID);
            // The gallery's current position is stored raw, and its modulo picks the dot to turn
            // blue; position 1073741821 with 4 adverts lights dot 1.
            int newPos = mGallery.getSelectedItemPosition();
            newPos = newPos < 0 ? 0 : newPos;
            mPrevSelected = newPos;
            int realPos = newPos % realCount;
            ImageView newIcon = (ImageView)mIndicatorIcons.getChildAt(realPos);
            if (newIcon != null)
                newIcon.setImageResource(ICON_SELECTED_RSID);
        }
        // A single advert, or none, shows no dots.
        if (count <= 1) {
            mIndicatorIcons.setVisibility(View.GONE);
        } else {
            mIndicatorIcons.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restarts paging when a reported first-visible position changes to 0; repeated reports of 0
     * do nothing.
     */
    public void onListViewScroll(int first) {
        if (mFirstListVisiblePos != first && first == 0) {
            startAutoScroll();
        }
        mFirstListVisiblePos = first;
    }

	/**
	 * Turning this off only stops onItemSelected from updating the slogan; a slogan already shown
	 * stays visible.
	 */
	public void setIfShowSlogan(boolean ifShowSlogan) {
		this.mIfShowSlogan = ifShowSlogan;
	}
}
