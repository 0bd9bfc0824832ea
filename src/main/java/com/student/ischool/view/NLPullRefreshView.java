/*
 * Implements pull-to-refresh around two children: child 0 is a header hidden above the top by a
 * negative top margin equal to its height, and child 1 is the scrolling content.
 * onInterceptTouchEvent takes over a gesture only when the content is at its top and the finger
 * moves mostly downward. onTouchEvent then feeds each move to doMovement, which lowers the header
 * by 30% of the finger's travel. On release, fling either opens the header to margin 0 and calls
 * the listener's onRefresh, or slides it back; finishRefresh slides it back after a refresh.
 * Animations run through a Scroller whose position computeScroll copies into the header's top
 * margin.
 */
package com.student.ischool.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.student.ischool.framework.util.AspLog;

@TargetApi(11)
public class NLPullRefreshView extends LinearLayout {
    private static final String TAG = "NLPullRefreshView";

    private Context mContext;
    /**
     * DRAGGING while moves are applied, and REFRESHING from a release past the threshold until
     * finishRefresh; while REFRESHING, onTouchEvent declines all touches.
     */
    private Status status = Status.NORMAL;

    /**
     * Margin that hides the header, in pixels; the -50 dip start is converted in init and later
     * replaced in onLayout by minus the header's measured height.
     */
    private int refreshTargetTop = -50;

    private View refreshView;

    private Scroller scroller;

    /**
     * Last pointer position in raw screen coordinates, shared by onInterceptTouchEvent and
     * onTouchEvent, so the first move handled after interception is measured from the last
     * intercepted move.
     */
    private int lastX;
    private int lastY;

    private RefreshListener refreshListener;


    /**
     * Compared against one event's downward delta, not the total travel since ACTION_DOWN, because
     * lastY is updated on every move.
     */
    private static final float MIN_MOVE_DISTANCE = 10;

    public static interface RefreshListener {
        public void onRefresh(NLPullRefreshView view);
        public void dragUp();
        public void dragDown();
    }

    public NLPullRefreshView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public NLPullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init();
    }

    private void init() {
        refreshTargetTop = getPixelByDip(mContext, refreshTargetTop);
        scroller = new Scroller(mContext);

    }

    @Override
    public ActionMode startActionModeForChild(View orignalView, ActionMode.Callback callback) {
        return super.startActionModeForChild(orignalView, callback);
    }

    private boolean layoutInListView(View orignalView) {
        boolean isInList = false;
        if (orignalView != null) {
            ViewParent parent = orignalView.getParent();

            while (parent != null) {
                if (parent instanceof AbsListView) {
                    return true;
                } else {
                    parent = parent.getParent();
                }
            }
        }
        return isInList;
    }

    /**
     * Only when the layout changes does the header get fresh params: height equal to its measured
     * height, and a top margin of minus that height when NORMAL, 0 when REFRESHING, and 0 when
     * DRAGGING, since a new LayoutParams starts with no margin. getChildAt(1) is read here, so two
     * children are required.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            refreshView = getChildAt(0);
            int newHeight = getChildAt(1).getMeasuredHeight();

            LayoutParams layoutParams = (LayoutParams) refreshView.getLayoutParams();
            refreshTargetTop = -refreshView.getMeasuredHeight();

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, -refreshTargetTop);

            if (status == Status.NORMAL) {
                lp.topMargin = refreshTargetTop;
            } else if (status == Status.REFRESHING) {
                lp.topMargin = 0;
            }

            lp.gravity = Gravity.CENTER;
            refreshView.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false while refreshing means the header cannot be dragged again until
        // finishRefresh resets the status.
        if (status == Status.REFRESHING) {
            return false;
        } else {
            int y = (int) e.getRawY();
            int x = (int) e.getRawX();
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	{
                Log.i(TAG, "MotionEvent.ACTION_DOWN");
                lastY = y;
                lastX = x;
            	}
                break;

            case MotionEvent.ACTION_UP:
            	{
                Log.i(TAG, "MotionEvent.ACTION_UP");
                fling();
            	}
                break;

            case MotionEvent.ACTION_MOVE:
            	{
                Log.i(TAG, "MotionEvent.ACTION_MOVE");
                // A positive m means the finger moved down, which lowers the header.
                int m = y - lastY;

                doMovement(m);
                lastY = y;
                lastX = x;
            	}
                break;
            }

            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getAction();
        int y = (int) e.getRawY();
        int x = (int) e.getRawX();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
        	{
        			lastY = y;
        			lastX = x;
        	}
            break;
        case MotionEvent.ACTION_MOVE:
        	{
        		int mY = y - lastY;
        		int mX = x - lastX;
        		lastY = y; 
        		lastX = x; 

       			// For example, a move from y=200 to y=215 gives mY=15, which is above 10, so the
       			// gesture is taken if the content is at its top and the horizontal change is
       			// smaller; upward moves never qualify.
       			if(mY > MIN_MOVE_DISTANCE){
       				if(canScroll() && Math.abs(mX) < Math.abs(mY))
       				{	
       					android.util.Log.i(TAG, "canScroll");
       					return true;
       				}
       			}
        	}
            break;
        }

        return false;
    }

    private void fling() {
        LayoutParams layoutParams = (LayoutParams) refreshView.getLayoutParams();
        // A positive margin means the header was pulled fully into view and beyond; anything less
        // closes it.
        if (layoutParams.topMargin > 0) {
            status = Status.REFRESHING;
            Log.i(TAG,"fling ----->REFRESHING");
            refresh();
        } else {
            Log.i(TAG,"fling ----->NORMAL");
            status = Status.NORMAL;
            returnInitState();
        }
    }

    private void returnInitState() {
        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
        int top = lp.topMargin;
        Log.i(TAG, "returnInitState top = " + top);
		// dy equals refreshTargetTop, so the scroll aims past the hidden position, but
		// computeScroll clamps at refreshTargetTop. For example, with top -20 and target -100, the
		// scroll runs toward -120 and the margin settles at -100.
		scroller.startScroll(0, top, 0, refreshTargetTop);
        invalidate();
    }


    /**
     * Animates the margin from its current value to 0 and calls onRefresh at once, before the
     * animation ends; status is not changed here, since fling sets REFRESHING before calling this.
     */
    public void refresh() {

        Log.i(TAG, " ---> refresh()");
        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
        int top = lp.topMargin;
        scroller.startScroll(0, top, 0, 0 - top);
        invalidate();

        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    @Override
    public void computeScroll() {
        // Each drawing pass copies the scroller's current y into the header margin, never below
        // refreshTargetTop, and posts another pass until the scroll finishes.
        if (scroller.computeScrollOffset()) {
            Log.i(TAG,"----->computeScroll()");
            int currY = scroller.getCurrY();
            LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
            int newTop = Math.max(currY, refreshTargetTop);
            lp.topMargin = newTop;
            refreshView.setLayoutParams(lp);
            postInvalidate();
        }
    }

    private void doMovement(int moveY) {
        status = Status.DRAGGING;
        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
        float oldTopMargin = lp.topMargin;
        // The header moves 30% of the finger's travel: a 30 px move adds 9, for example taking the
        // margin from -100 to -91; the int cast truncates toward zero.
        float newTopMargin = oldTopMargin + moveY * 0.3f;
        lp.topMargin = (int) newTopMargin;
        refreshView.setLayoutParams(lp);

        refreshView.invalidate();
        invalidate();
        // Runs on every move: dragUp while the margin is above zero, dragDown otherwise.
        if (lp.topMargin > 0) {
            if (refreshListener != null) {
                refreshListener.dragUp();
            }
        } else {
            if (refreshListener != null) {
                refreshListener.dragDown();
            }
        }
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * A non-null view replaces the header. Status becomes NORMAL right away while the close
     * animation is still running, so touches are accepted again immediately.
     */
    public void finishRefresh(View view) {
    	
        AspLog.i(TAG,"------->finishRefresh()");

        if (view!=null)
        	refreshView = view;
        

        // Start value used only when no header is known.
        int top =-112;
        if (refreshView!=null)
        {
            LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
            top = lp.topMargin;
        }
		// Same clamped scroll as returnInitState: the margin stops at refreshTargetTop.
		scroller.startScroll(0, top, 0, refreshTargetTop);
        invalidate();
        
        status =  Status.NORMAL;
    }

    private boolean canScroll() {
        try {
            if (getChildCount() > 1) {
                View childView;
                childView = getChildAt(1);
                if (childView instanceof ListView) {
                    // An empty ListView has no child 0 and counts as being at its top. The 3 px
                    // tolerance allows for rounding between the first row's top and the list
                    // padding.
                    if (((ListView) childView).getChildCount() == 0) {
                        return true;
                    }
                    // Child 0 is the first visible row; the list is at its top only when that row
                    // is position 0 and its top sits at the padding edge.
                    int top = ((ListView) childView).getChildAt(0).getTop();
                    int pad = ((ListView) childView).getListPaddingTop();
                    if ((Math.abs(top - pad)) < 3 && ((ListView) childView).getFirstVisiblePosition() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (childView instanceof ScrollView) {
                    if (((ScrollView) childView).getScrollY() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Any exception, and any content other than a ListView or ScrollView, counts as not at the
        // top, so the gesture is left to the content.
        return false;
    }

    /**
     * Multiplies by density and adds 0.5 before truncating: 10 dip at density 1.5 gives 15.5,
     * hence 15; -50 at density 2 gives -99.5, which truncates to -99.
     */
    public static int getPixelByDip(Context context, int dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public enum Status {
        NORMAL, DRAGGING, REFRESHING
    }

    /**
     * Sets status without moving the header; the new value takes effect at the next touch or
     * layout change.
     */
    public void setModel(Status cstatus) {
        status = cstatus;
    }

}
