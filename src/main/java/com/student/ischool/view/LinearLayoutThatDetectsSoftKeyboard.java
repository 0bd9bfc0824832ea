package com.student.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells its listener when the soft keyboard appears or goes away. It is meant
 * for a window with adjustResize: the keyboard shrinks this view, so a height well below the
 * tallest height it had at the same width means the keyboard is up.
 */
public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {

    public interface Listener {
        void onSoftKeyboardShown(boolean isShowing);
    }

    /** a height loss of more than this many dp is taken as the keyboard, smaller ones as bars */
    private static final int KEYBOARD_MIN_DP = 100;

    private Listener mListener;
    private boolean mShowing;
    private int mMaxHeight;
    private int mLastWidth = -1;

    public LinearLayoutThatDetectsSoftKeyboard(Context context) {
        super(context);
    }

    public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width != mLastWidth) {
            // a new width (rotation) starts the tallest height over
            mLastWidth = width;
            mMaxHeight = 0;
        }
        if (height > mMaxHeight) {
            mMaxHeight = height;
        }
        float density = getResources().getDisplayMetrics().density;
        boolean showing = height > 0 && mMaxHeight - height > KEYBOARD_MIN_DP * density;
        if (showing != mShowing) {
            mShowing = showing;
            if (mListener != null) {
                mListener.onSoftKeyboardShown(showing);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
