/*
 * A horizontal pager ViewGroup: children are laid out side by side, each measured with the
 * container's own specs, and the view scrolls so that one child, a screen, fills its width. A
 * touch that moves mostly sideways past the touch slop is intercepted, dragged in onTouchEvent,
 * and on release snapped to a screen by fling speed or by nearest position. The snap is animated
 * by a Scroller that computeScroll advances each frame. mScrollX caches the scroll offset, and a
 * MoveScreenInterface hears of each snap with a code: 1 for back, 2 for forward, 0 for staying
 * put.
 */
package com.student.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class DragableSpaceView extends ViewGroup {

    private static final String LOG_TAG = "DragableSpaceView";

    private static final boolean DEBUG = false;

    /**
     * Fling speed in pixels per second, since velocity is computed over 1000 ms. A release faster
     * than this moves one screen instead of snapping to the nearest.
     */
    private static final int SNAP_VELOCITY = 1000;

    /**
     * Cached copy of getScrollX. It is the start point of every snap and the base of the drag
     * limits, refreshed after each touch event, in onMeasure, in moveToScreen and while the
     * scroller runs.
     */
    private int mScrollX = 0;
    private int mCurrentScreen = 0;
    private float mLastMotionX;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Replaced in both constructors with the platform's scaled touch slop.
     */
    private int mTouchSlop = 10;
    private float mLastMotionY;

    private MoveScreenInterface mMoveScreenInterface = null;

    public DragableSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public DragableSpaceView(Context context) {
        super(context);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void focusableViewAvailable(View v) {
        // only the child of the current screen is passed on
        for (int i = 0; i < getChildCount(); i++) {
            if (i == mCurrentScreen) {
                View v1 = getChildAt(i);
                // Only a match with the direct child itself is forwarded; a focusable view nested
                // inside the current screen does not equal that child and is dropped as well.
                if (v1.equals(v)) {
                    super.focusableViewAvailable(v1);
                    return;
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                // A down during a running snap stops the animation. Because abortAnimation
                // finishes the scroller, the state below is always REST, so a down alone is never
                // intercepted.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                // Intercept only when the horizontal distance since the down exceeds both the
                // vertical distance and the slop. For example, with a slop of 16, moving 20 px
                // right and 5 px down takes the gesture from the child, while 20 px right and 25
                // px down leaves it there.
                mTouchState = xDiff > yDiff && xDiff > mTouchSlop ? TOUCH_STATE_SCROLLING : TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                break;
            default:
                break;
        }
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained lazily on the first event this view handles and recycled on up
        // or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        final int action = event.getAction();
        final float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down reaches here only when no child consumed it; the drag then starts at
                // once, without the slop check.
                mTouchState = TOUCH_STATE_SCROLLING;
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - mLastMotionX;
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // A move right on the first screen or left on the last resets the state to
                    // REST. Later moves of the same gesture then scroll nothing, while the up
                    // still snaps.
                    if (!((mCurrentScreen == 0 && deltaX > 0) || (mCurrentScreen == getChildCount() - 1 && deltaX < 0))) {
                        int mdeltaX = (int) (mLastMotionX - x);
                        mLastMotionX = x;
                        if (mdeltaX < 0) {
                            if (mCurrentScreen > 0) {
                                // A leftward scroll is clamped to -mScrollX so the offset doesn't
                                // pass 0.
                                scrollBy(Math.max(-mScrollX, mdeltaX), 0);
                            } else {
                                int hWidth = getWidth() * 4 / 9;
                                if (Math.abs(mScrollX) < hWidth && (mScrollX + mdeltaX) < hWidth) {
                                    scrollBy(mdeltaX * 1 / 3, 0);
                                }
                            }
                        } else if (mdeltaX > 0) {
                            // The remaining room is the last child's right edge minus the offset
                            // and the width. For example, three 480 px screens at offset 480 leave
                            // 1440 - 480 - 480 = 480.
                            final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - mScrollX - getWidth();
                            if (availableToScroll > 0) {
                                scrollBy(Math.min(availableToScroll, mdeltaX), 0);
                            } else {
                                // With no room left, the view follows at a third of the finger's
                                // movement while the overshoot stays under four ninths of the
                                // width.
                                if (Math.abs(availableToScroll) < getWidth() * 4 / 9) {
                                    scrollBy(mdeltaX * 1 / 3, 0);
                                }
                            }
                        }
                    } else {
                        mTouchState = TOUCH_STATE_REST;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                // A positive velocity is a swipe to the right and goes to the previous screen with
                // code 1; a negative one goes to the next screen with code 2. At either end the
                // view snaps back to the current screen with code 0.
                if (velocityX > SNAP_VELOCITY) {
                    if (mCurrentScreen > 0) {
                        snapToScreen(mCurrentScreen - 1, 1);
                    } else {
                        snapToScreen(0, 0);
                    }

                } else if (velocityX < -SNAP_VELOCITY) {
                    if (mCurrentScreen < (getChildCount() - 1)) {
                        snapToScreen(mCurrentScreen + 1, 2);
                    } else {
                        snapToScreen(mCurrentScreen, 0);
                    }

                } else {
                    // Slower releases snap to the nearest screen, as computed in
                    // snapToDestination.
                    snapToDestination();
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mTouchState = TOUCH_STATE_REST;
                break;
            default:
                break;
        }
        // Updated after every event so that the next move or snap starts from the actual scroll
        // position.
        mScrollX = getScrollX();
        // Returning true keeps the gesture while dragging; at rest the default View handling
        // decides.
        return mTouchState != TOUCH_STATE_REST ? true : super.onTouchEvent(event);
    }

    private static String getActionString(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return "ACTION_DOWN";
            case MotionEvent.ACTION_UP:
                return "ACTION_UP";
            case MotionEvent.ACTION_MOVE:
                return "ACTION_MOVE";
            case MotionEvent.ACTION_CANCEL:
                return "ACTION_CANCEL";
        }
        return "unknow";
    }

    private void snapToDestination() {
        final int screenWidth = getWidth();
        // Adding half a width rounds to the nearest screen: with width 480 and offset 700, (700 +
        // 240) / 480 = 1; offset 730 gives 2. The result is capped at the last child.
        int whichScreen = (mScrollX + (screenWidth / 2)) / screenWidth;
        if (whichScreen >= getChildCount()) {
            whichScreen = getChildCount() - 1;
        }
        snapToScreen(whichScreen, 0);
    }

    public void snapToScreen(int whichScreen, int changedID) {
        mCurrentScreen = whichScreen;
        final int newX = whichScreen * getWidth();
        final int delta = newX - mScrollX;
        // The animation takes 5 ms per pixel, capped at 800 ms, so a 100 px snap takes 500 ms and
        // a full 480 px screen hits the cap.
        final int duration = Math.abs(delta) * 5;
        mScroller.startScroll(mScrollX, 0, delta, 0, duration > 800 ? 800 : duration);
        // invalidate leads to a redraw, which calls computeScroll to step the animation.
        invalidate();
        if (mMoveScreenInterface != null) {
            // The listener is notified when the snap starts, not when it finishes.
            mMoveScreenInterface.onMoveScreen(whichScreen, changedID);
        }
    }

    /**
     * No animation and no listener callback.
     */
    public void moveToScreen(int whichScreen) {
        mCurrentScreen = whichScreen;
        final int newX = whichScreen * getWidth();
        final int delta = newX - mScrollX;
        scrollTo(newX, 0);
        mScrollX = newX;
    }

    /**
     * Jumps by running the scroller for 10 ms from the target offset with zero distance; no
     * listener is called, and mScrollX follows through computeScroll.
     */
    public void setToScreen(int whichScreen) {
        mCurrentScreen = whichScreen;
        final int newX = whichScreen * getWidth();
        mScroller.startScroll(newX, 0, 0, 0, 10);
        invalidate();
    }

    public void showNext() {
        final int childCount = getChildCount();
        if (childCount < 1) {
            return;
        }
        final int ws = mCurrentScreen + 1;
        // Past the last screen it wraps around to the first, still reporting code 2 as a forward
        // move.
        if (ws <= (childCount - 1)) {
            snapToScreen(ws, 2);
        } else if (ws > (childCount - 1)) {
            snapToScreen(0, 2);
        }
    }

    public void showPrevious() {
        final int childCount = getChildCount();
        if (childCount < 1) {
            return;
        }
        final int ws = mCurrentScreen - 1;
        // Before the first screen it wraps to the last, still reporting code 1.
        if (ws >= 0) {
            snapToScreen(ws, 1);
        } else if (ws < 0) {
            snapToScreen((childCount - 1), 1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 0, 5, 0);

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Visible children are placed edge to edge from x = 0 at their measured width, and
            // GONE children take no space. The i * getWidth offsets used by the snap methods match
            // these positions when each child is as wide as the view.
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets the container's own specs, so with an exact width spec every screen
            // is as wide as the view.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Re-applying the current screen's offset at the newly measured width keeps the same
        // screen in view when the size changes.
        scrollTo(mCurrentScreen * width, 0);
        mScrollX = getScrollX();
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame copies its position into mScrollX and the scroll,
        // then requests the next frame.
        if (mScroller.computeScrollOffset()) {
            mScrollX = mScroller.getCurrX();
            scrollTo(mScrollX, 0);
            postInvalidate();
        }
    }

    public int getCurrentSreen() {
        return mCurrentScreen;
    }

    public interface MoveScreenInterface {
        public void onMoveScreen(int ws, int changedID);
    }

    public void setSreenInterface(MoveScreenInterface mi) {
        this.mMoveScreenInterface = mi;

    }
}
