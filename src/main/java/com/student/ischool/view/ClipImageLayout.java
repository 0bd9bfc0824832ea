/*
 * A RelativeLayout stacks an ImageView, drawn through the one Matrix mMatrix, under BorderView,
 * which shades everything outside the square from getFrameRect. onTouchEvent takes every touch: it
 * feeds pinches to the ScaleGestureDetector and pans by the fingers' centre point. After each
 * change, fixBounds clamps the matrix before the ImageView gets it. resetMatrix sets the cover fit
 * once the view has a size, and clip paints with the same matrix shifted by the frame's corner.
 */
package com.student.ischool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Avatar crop view: the picture can be dragged and pinch-zoomed under a fixed square frame, and
 * clip() returns the part of the picture inside the frame. The picture never gets smaller than
 * the frame, so the frame is always filled.
 */
public class ClipImageLayout extends RelativeLayout {

    /** space between the frame and the left and right edges of the view, in dp */
    private static final int HORIZONTAL_PADDING_DP = 20;
    /**
     * Zoom ceiling relative to the cover-fit scale: with a minimum of 0.5, the picture can grow to
     * at most 2.0.
     */
    private static final float MAX_SCALE_FACTOR = 4f;

    private final ImageView mImageView;
    private final BorderView mBorderView;
    /**
     * Maps bitmap pixels to view pixels; it only ever receives equal x and y scales and
     * translations, which getCurrentScale relies on.
     */
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    private int mPadding;
    private float mLastX, mLastY;
    private int mLastPointerCount;
    /**
     * False while a bitmap was set before the view had a size, so the next onLayout resets the
     * matrix even if the bounds did not change.
     */
    private boolean mLaidOut;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                HORIZONTAL_PADDING_DP, getResources().getDisplayMetrics());
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mBorderView = new BorderView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mImageView, lp);
        addView(mBorderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getCurrentScale();
                float factor = detector.getScaleFactor();
                float max = getMinScale() * MAX_SCALE_FACTOR;
                // Caps the step so the result lands exactly on the ceiling: at scale 1.8 with a
                // ceiling of 2.0, a factor of 1.2 becomes 2.0 / 1.8, about 1.11.
                if (scale * factor > max) {
                    factor = max / scale;
                }
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // A pinch-out can drop below the cover scale, and scaling about the focus can open
                // a gap in the frame, so the matrix is clamped before it is shown.
                fixBounds();
                mImageView.setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    /** shows the picture to crop, centred and scaled so that it just covers the frame */
    public void setImg(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        if (getWidth() > 0 && getHeight() > 0) {
            resetMatrix();
        } else {
            mLaidOut = false;
        }
    }

    /** returns a new bitmap holding the part of the picture inside the square frame */
    public Bitmap clip() {
        RectF frame = getFrameRect();
        // The side is rounded to whole pixels and kept at least 1, since createBitmap needs a
        // positive size.
        int size = Math.max(1, Math.round(frame.width()));
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            Matrix m = new Matrix(mMatrix);
            // The copy leaves the on-screen matrix untouched; it is moved so the frame's top-left
            // corner lands at the output's origin.
            m.postTranslate(-frame.left, -frame.top);
            canvas.drawBitmap(mBitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return out;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Any bounds change resets the picture to the cover fit, dropping the user's zoom and
        // drag.
        if ((changed || !mLaidOut) && mBitmap != null && getWidth() > 0) {
            resetMatrix();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return true;
        }
        mScaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // A change in the number of fingers restarts the drag from the new centre point.
        if (count != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // fixBounds then pulls the picture back if the drag moved one of its edges inside
                // the frame.
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                fixBounds();
                mImageView.setImageMatrix(mMatrix);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private void resetMatrix() {
        mLaidOut = true;
        RectF frame = getFrameRect();
        float scale = getMinScale();
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        // Centres the scaled picture on the frame: a 1000x500 picture under a 640 frame gets scale
        // max(0.64, 1.28) = 1.28, becomes 1280x640, and is shifted so its centre meets the
        // frame's.
        mMatrix.postTranslate(frame.centerX() - mBitmap.getWidth() * scale / 2f,
                frame.centerY() - mBitmap.getHeight() * scale / 2f);
        mImageView.setImageMatrix(mMatrix);
    }

    /** the smallest scale at which the picture still covers the whole frame */
    private float getMinScale() {
        if (mBitmap == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
            return 1f;
        }
        float side = getFrameRect().width();
        return Math.max(side / mBitmap.getWidth(), side / mBitmap.getHeight());
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** keeps the picture at least as large as the frame and keeps the frame inside the picture */
    private void fixBounds() {
        float min = getMinScale();
        float scale = getCurrentScale();
        RectF frame = getFrameRect();
        if (scale < min) {
            mMatrix.postScale(min / scale, min / scale, frame.centerX(), frame.centerY());
        }
        // Requires mBitmap to be set: onTouchEvent returns early without one, and onScale runs
        // only from the detector fed there.
        RectF img = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(img);
        float dx = 0, dy = 0;
        // The picture is at least as wide as the frame, so only one side can show a gap: with the
        // picture's left at 30 and the frame's at 20, dx is -10.
        if (img.left > frame.left) {
            dx = frame.left - img.left;
        } else if (img.right < frame.right) {
            dx = frame.right - img.right;
        }
        if (img.top > frame.top) {
            dy = frame.top - img.top;
        } else if (img.bottom < frame.bottom) {
            dy = frame.bottom - img.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    /** the square frame: full width less the padding, centred vertically */
    private RectF getFrameRect() {
        int w = getWidth();
        int h = getHeight();
        // A 720x1280 view with 40 px padding gives side 640, left 40 and top 320; a landscape view
        // is limited by its height instead.
        float side = Math.min(w - 2 * mPadding, h - 2 * mPadding);
        // Views smaller than twice the padding fall back to their shorter side, or to 1 before
        // layout, so the frame is never empty.
        if (side <= 0) {
            side = Math.max(1, Math.min(w, h));
        }
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        return new RectF(left, top, left + side, top + side);
    }

    /** dims everything outside the frame and draws the frame's white border */
    private class BorderView extends View {
        private final Paint mShadePaint = new Paint();
        private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BorderView(Context context) {
            super(context);
            mShadePaint.setColor(Color.argb(0xaa, 0, 0, 0));
            mBorderPaint.setColor(Color.WHITE);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            RectF frame = getFrameRect();
            int w = getWidth();
            int h = getHeight();
            // Top and bottom bands span the full width, and the two side bands fill only the space
            // between them, so no area is shaded twice.
            canvas.drawRect(0, 0, w, frame.top, mShadePaint);
            canvas.drawRect(0, frame.bottom, w, h, mShadePaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, mShadePaint);
            canvas.drawRect(frame.right, frame.top, w, frame.bottom, mShadePaint);
            canvas.drawRect(frame, mBorderPaint);
        }
    }
}
