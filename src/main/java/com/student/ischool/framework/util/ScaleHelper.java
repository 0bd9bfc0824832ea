/*
 * Scales a view tree's pixel sizes by the ratio of the screen's shorter side to a base size.
 * scaleViewIfNeed computes that rate and, unless it is exactly 1, passes the root to
 * scaleViewsExcludeId. That method walks containers depth-first and sends each view to scaleView.
 * scaleView adjusts padding, text size, minimum height, layout size and margins, then sets the
 * R.id.view_scaled tag so later passes skip the view. This keeps repeated calls from scaling a
 * view twice unless forceScale is set.
 */
package com.student.ischool.framework.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.TextView;

import com.student.ischool.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ScaleHelper {

	private static final String TAG = "ScaleHelper";

	private static final boolean DBG = false;

	/**
	 * 当view scale后，在view的tag中会包含此标记值
	 */
	public static final Object VIEW_SCALED = new Object();

	/**
	 * Looked up once at class load; it is null when reflection fails, and that enables the field
	 * fallback below.
	 */
	private static final Method mMethodgetMinimumHeight = ReflectHelper
			.getDeclaredMethod(View.class, "getMinimumHeight");

	/**
	 * 无法反射 getMinimumHeight 时，退而读取 View.mMinHeight 字段
	 */
	private static final Field mFieldMinHeight = mMethodgetMinimumHeight == null ? ReflectHelper
			.getDeclaredField(View.class, "mMinHeight") : null;

	/**
	 * 按比例缩放全局的所有的ViewGroup的leaf view
	 */
	public static final boolean scaleViewIfNeed(View view, int basicRes) {
		// Example: a 1080x1920 screen with basicRes 720 gives 1080 / 720 = 1.5.
		float scaleRate = calcScaleRate(view.getContext(), basicRes);
		if (Float.compare(scaleRate, 1.0f) != 0) {
			return scaleViewsExcludeId(view, scaleRate);
		}
		return true;
	}

	public static final float calcScaleRate(Context context, int basicRes) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The shorter side is used so the rate is the same in portrait and landscape.
		int screenDen = Math.min(metrics.widthPixels, metrics.heightPixels);
		return screenDen == basicRes ? 1f : ((float) screenDen) / basicRes;
	}

	public static final float calcScaleRateH(Context context, int basicRes) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenDen = metrics.heightPixels;
		return screenDen == basicRes ? 1f : ((float) screenDen) / basicRes;
	}

	/**
	 * 设置该view及其子类不需要scale
	 */
	public static void setViewNotScale(View view, boolean notScale) {
		// Marking with VIEW_SCALED makes scaleView and scaleViewsExcludeId treat the view as
		// already done; passing false clears the mark.
		view.setTag(R.id.view_scaled, notScale ? VIEW_SCALED : null);
	}

	/**
	 * Returns 0 when neither the method nor the field could be reflected, or when the reflective
	 * read yields null.
	 */
	public static int getMinimumHeight(View view) {
		Integer ret;
		if (mMethodgetMinimumHeight != null) {
			ret = (Integer) ReflectHelper.callMethod(view,
					mMethodgetMinimumHeight);
			return ret != null ? ret : 0;
		} else if (mFieldMinHeight != null) {
			ret = (Integer) ReflectHelper.getFieldValue(view, mFieldMinHeight);
			return ret != null ? ret : 0;
		}
		return 0;
	}

	/**
	 * 按比例缩放view及其子view
	 * 
	 * @param ids
	 *            不需要缩放的id列表
	 */
	public static final boolean scaleViewsExcludeId(View view, float scale,
			int... ids) {
		return scaleViewsExcludeId(view, scale, false, ids);
	}

	/**
	 * Returns false as soon as any view lacks LayoutParams, and views already visited stay scaled.
	 * Children whose id is in ids are skipped together with their subtree. forceScale reaches only
	 * the root, since children go through the non-forcing overloads.
	 */
	public static final boolean scaleViewsExcludeId(View view, float scale,
			boolean forceScale, int... ids) {
		if (!(view instanceof ViewGroup)) {
			// 针对非ViewGroup类型，直接缩放
			return scaleView(view, forceScale, scale);
		}
		if (!forceScale) {
			if (VIEW_SCALED.equals(view.getTag(R.id.view_scaled))) {
				return true;
			}
		}

		boolean hasIds = (ids != null && ids.length > 0);
		ViewGroup group = (ViewGroup) view;
		View child;
		for (int i = 0; i < group.getChildCount(); i++) {
			child = group.getChildAt(i);
			if (hasIds && isIdExists(ids, child.getId())) {
				continue;
			}
			// List views and stubs are scaled as single views, so their children are not walked.
			boolean isContainer = child instanceof ViewGroup
					&& !(child instanceof AbsListView)
					&& !(child instanceof ViewStub);
			if (isContainer) {
				if (!scaleViewsExcludeId(child, scale, ids)) {
					return false;
				}
			}
			// For a container, the recursive call has already scaled and tagged the child, so this
			// call returns true without scaling again.
			if (!scaleView(child, scale)) {
				return false;
			}
		}
		// The root is scaled last, after its children, unless its own id is excluded.
		return (hasIds && isIdExists(ids, view.getId()))
				|| scaleView(view, forceScale, scale);
	}

	private static final boolean isIdExists(int[] ids, int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return true;
			}
		}
		return false;
	}

	static final boolean scaleView(View view, float scale) {
		return scaleView(view, false, scale);
	}

	/**
	 * 缩放view，结果会在view的tag字段中缓存，因此下次调用此方法时，这个view不会再被缩放
	 */
	static final boolean scaleView(View view, boolean forceScale, float scale) {
		if (!forceScale) {
			if (VIEW_SCALED.equals(view.getTag(R.id.view_scaled))) {
				return true;
			}
		}
		if (scaleViewInner(view, scale)) {
			view.setTag(R.id.view_scaled, VIEW_SCALED);
			return true;
		}
		view.setTag(R.id.view_scaled, null);
		return false;
	}

	/**
	 * 对view的布局参数，padding，margin和字体大小进行缩放
	 */
	private static final boolean scaleViewInner(View view, float scale) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// With no LayoutParams nothing is changed, and returning false makes scaleView clear the
		// tag and stops the tree walk.
		if (lp == null) {
			return false;
		}

		scaleViewPadding(view, scale);
		if (view instanceof TextView) {
			scale4TextView(view, scale);
		}
		int min = getMinimumHeight(view);
		if (min > 0) {
			view.setMinimumHeight(Math.round((min) * scale));
		}
		final ViewGroup.LayoutParams newLp = lp instanceof ViewGroup.MarginLayoutParams ? scaleMarginLp(
				lp, scale) : scaleLp(lp, scale);
		view.setLayoutParams(newLp);
		return true;
	}

	/**
	 * scale the view's padding of left,top,right and bottom
	 */
	public static void scaleViewPadding(View view, float scale) {
		// Padding is read before the nine-patch background is removed, so the original values are
		// the ones scaled. Each horizontal or vertical pair is scaled only if one side is nonzero;
		// for example, left 10 and right 0 at 1.5 give 15 and 0.
		boolean changed = false;
		int paddingLeft = view.getPaddingLeft(), paddingRight = view
				.getPaddingRight();
		int paddingTop = view.getPaddingTop(), paddingBottom = view
				.getPaddingBottom();
		Drawable backgrd = view.getBackground();
		if (backgrd != null && backgrd instanceof NinePatchDrawable) {
			// 暂时移除.9背景，避免其padding覆盖设置的padding
			view.setBackgroundDrawable(null);
		} else {
			backgrd = null;
		}
		if (paddingLeft != 0 || paddingRight != 0) {
			changed = true;
			paddingLeft = Math.round(paddingLeft * scale);
			paddingRight = Math.round(paddingRight * scale);
		}
		if (paddingTop != 0 || paddingBottom != 0) {
			changed = true;
			paddingTop = Math.round(paddingTop * scale);
			paddingBottom = Math.round(paddingBottom * scale);
		}
		if (changed) {
			view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
		if (backgrd != null) {
			view.setBackgroundDrawable(backgrd);
		}
	}

	private static final ViewGroup.LayoutParams scaleLp(
			ViewGroup.LayoutParams lp, float scale) {
		// Only positive sizes are scaled, so MATCH_PARENT, WRAP_CONTENT and 0 stay as they are;
		// for example, width 100 at 1.5 becomes 150.
		if (lp.width > 0) {
			lp.width = Math.round((lp.width) * scale);
		}
		if (lp.height > 0) {
			lp.height = Math.round((lp.height) * scale);
		}
		return lp;
	}

	/**
	 * lp must be a MarginLayoutParams or the cast throws; scaleViewInner checks this before
	 * calling.
	 */
	public static final ViewGroup.MarginLayoutParams scaleMarginLp(
			ViewGroup.LayoutParams lp, float scale) {
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) scaleLp(lp, scale);
		if (mlp.topMargin != 0) {
			mlp.topMargin = Math.round(mlp.topMargin * scale);
		}
		if (mlp.bottomMargin != 0) {
			mlp.bottomMargin = Math.round(mlp.bottomMargin * scale);
		}
		if (mlp.leftMargin != 0) {
			mlp.leftMargin = Math.round(mlp.leftMargin * scale);
		}
		if (mlp.rightMargin != 0) {
			mlp.rightMargin = Math.round(mlp.rightMargin * scale);
		}
		return mlp;
	}

	static void scale4TextView(View view, float scale) {
		TextView tv = (TextView) view;
		// getTextSize is in pixels, so setting the size in pixel units keeps the unit; for
		// example, 30px at 1.5 becomes 45px.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
		int paddedPadding = tv.getCompoundDrawablePadding();
		if (paddedPadding > 0) {
			tv.setCompoundDrawablePadding(Math.round(paddedPadding * scale));
		}
	}
}
