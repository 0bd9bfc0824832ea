/*
 * Declares a chainable API for a view floated over an activity or a FrameLayout: attach, detach,
 * add, remove and customise. Every method except getView returns FloatingView, so setup calls can
 * be chained.
 */
package com.student.ischool.framework.view;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface IFloatingView {
    FloatingView add(View view);

    FloatingView remove();

    FloatingView detach(Activity activity);

    FloatingView detach(FrameLayout parent);

    FloatingView customView(@LayoutRes int resId);

    FloatingView customView(View view);

    View getView();

    FloatingView layoutParams(ViewGroup.LayoutParams params);

    FloatingView attach(Activity activity);

    FloatingView attach(FrameLayout parent);
}
