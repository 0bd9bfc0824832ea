package com.student.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Screenshot gallery that moves exactly one picture per fling, like a pager, instead of
 * scrolling freely across several pictures.
 */
public class MMDetailGallery extends Gallery {

    public MMDetailGallery(Context context) {
        super(context);
    }

    public MMDetailGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MMDetailGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling becomes a single left or right key press, which moves one item.
        boolean toLeft = e1 != null && e2 != null && e2.getX() > e1.getX();
        onKeyDown(toLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
