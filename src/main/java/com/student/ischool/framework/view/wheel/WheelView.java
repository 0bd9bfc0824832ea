/*
 * A bare View subclass whose three constructors pass straight to View, covering creation from
 * code, from layout inflation and with a style attribute. It adds no drawing, state or measurement
 * of its own.
 */
package com.student.ischool.framework.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel widget that the OnWheel*Listener callbacks report on.
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
