/*
 * Embeds child activities in this activity's own view tree through a LocalActivityManager, passing
 * each lifecycle step on to the manager. launchActivityInUI starts a child under a new tag, pushes
 * it onto a stack and attaches its decor view over the content. finishChildActivity pops the top
 * child, detaches and destroys it, and restarts the one below; the first back-key press calls it.
 * The stack list and the activity-to-tag map are created lazily and set back to null once emptied,
 * so null means no children. Window focus changes are passed to the top child's decor view.
 */
package com.student.ischool.framework.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.ReflectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityGroupFrame extends BaseFrameActivity {

    /**
     * The manager's saved state is stored under this key in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATES_KEY = "android:states";

    protected LocalActivityManager mLocalActivityManager;
    private List<Activity> mChildActivities;
    private Map<Activity, String> mChildActivityTags;
    /**
     * Incremented before use and never reset, so tags run "mytag1", "mytag2" and so on, and none
     * repeats within one instance.
     */
    private int mTagId = 0;
    protected String TAG = "FrameActivityGroup";

    /**
     * The manager is built here, so it exists before onCreate dispatches to it. The no-argument
     * constructor passes true.
     */
    public ActivityGroupFrame(boolean singleActivityMode) {
        TAG = getClass().getSimpleName();
        mLocalActivityManager = new LocalActivityManagerBugFixed(this,
                singleActivityMode);
    }

    public ActivityGroupFrame() {
        this(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the states bundle is null and the manager is created with null.
        Bundle states = savedInstanceState != null ? savedInstanceState
                .getBundle(STATES_KEY) : null;
        mLocalActivityManager.dispatchCreate(states);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = mLocalActivityManager.saveInstanceState();
        // Nothing is stored when the manager returns no state.
        if (state != null)
            outState.putBundle(STATES_KEY, state);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocalActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AspLog.d(TAG, "call onDestroy isFinishing =" + isFinishing());
        mLocalActivityManager.dispatchDestroy(isFinishing());
    }

    /**
     * Calls the manager's declared method "dispatchRetainNonConfigurationInstance" through
     * ReflectHelper with no arguments and casts the result to a HashMap.
     */
    public HashMap<String, Object> onRetainNonConfigurationChildInstances() {
        return (HashMap<String, Object>) ReflectHelper
                .callDeclaredMethod(
                        mLocalActivityManager,
                        "dispatchRetainNonConfigurationInstance",
                        null,
                        null);
    }

    public Activity getCurrentActivity() {
        return mLocalActivityManager.getCurrentActivity();
    }

    public final LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }

    /**
     * Sends a result to the child registered under who, calling its onActivityResult reflectively.
     * This activity handles the result itself when who is null or no child has that id.
     */
    void dispatchActivityResult(String who, int requestCode, int resultCode,
                                Intent data) {
        if (who != null) {
            Activity act = mLocalActivityManager.getActivity(who);
            if (act != null) {
                ReflectHelper.callDeclaredMethod(act, "onActivityResult",
                        new Class[]{int.class, int.class, Intent.class},
                        new Object[]{requestCode, resultCode, data});
            } else {
                onActivityResult(requestCode, resultCode, data);
            }
        } else {
            onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event, with repeat count 0, can pop a child. When there is no
        // child to pop, normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && finishChildActivity()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public void launchActivityInUI(final Intent intent) {
        LocalActivityManager lam = getLocalActivityManager();
        mTagId++;
        final String tag = String.format("mytag%d", mTagId);

        // If no window or decor view comes back, nothing is recorded and nothing is shown.
        Window window = lam.startActivity(tag, intent);
        View wd = null;
        if (window != null)
            wd = window.getDecorView();
        if (wd != null) {

            // Relies on the manager's current activity being the one just started under this tag.
            Activity activity = lam.getCurrentActivity();
            if (mChildActivities == null) {
                mChildActivities = new ArrayList<Activity>();
            }
            if (mChildActivityTags == null) {
                mChildActivityTags = new HashMap<Activity, String>();
            }
            mChildActivities.add(activity);
            mChildActivityTags.put(activity, tag);
            wd.setVisibility(View.VISIBLE);
            wd.setFocusableInTouchMode(true);
            ((ViewGroup) wd)
                    .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            // The decor view is detached first because addView rejects a child that already has a
            // parent.
            ViewGroup vg = (ViewGroup) wd.getParent();
            if (vg != null) {
                vg.removeView(wd);
            }

            View contentView = getContentView();
            // Walks up from the content view to its first FrameLayout ancestor. If there is none,
            // the window's decor view becomes the host.
            while (contentView != null && !(contentView instanceof FrameLayout)) {
                contentView = (View) contentView.getParent();
            }

            ViewGroup vp = (ViewGroup) ((contentView != null && contentView instanceof FrameLayout) ? contentView
                    : getWindow().getDecorView());

            ViewGroup.LayoutParams lp;
            if (vp instanceof FrameLayout) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
            } else if (vp instanceof LinearLayout) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
            } else {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
            }
            // The child is added last, so a FrameLayout host draws it over the existing content.
            vp.addView(wd, lp);
            wd.requestFocus();
        }
    }

    /**
     * Returns true only when a non-null child was popped. Otherwise, for example with an empty
     * stack, it returns false and the key goes on to the default handling.
     */
    protected boolean finishChildActivity() {

        boolean result = false;
        LocalActivityManager lam = getLocalActivityManager();
        if (mChildActivities != null && mChildActivities.size() != 0) {
            Activity activity = mChildActivities.remove(mChildActivities.size() - 1);
            String tag = mChildActivityTags.remove(activity);
            // Emptied collections are set back to null to keep the rule that null means no
            // children.
            if (mChildActivities.size() == 0) {
                mChildActivities = null;
            }
            if (mChildActivityTags.size() == 0) {
                mChildActivityTags = null;
            }
            if (activity != null) {
                View view = activity.getWindow().getDecorView();
                ViewParent parent = view.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(view);
                }
                if (tag != null) {
                    lam.destroyActivity(tag, true);
                }
                // With no children left, focus goes back to the container that held the removed
                // view. Otherwise the new top child is started again under its stored tag with its
                // own intent, and its decor view takes focus.
                if (mChildActivities == null && parent != null) {
                    ((ViewGroup) parent).requestFocus();
                } else if (mChildActivities != null) {
                    activity = mChildActivities.get(mChildActivities.size() - 1);
                    if (mChildActivityTags != null) {
                        tag = mChildActivityTags.get(activity);
                    } else {
                        tag = null;
                    }
                    Intent intent = activity.getIntent();
                    Window window = mLocalActivityManager.startActivity(tag,
                            intent);
                    View decorView = null;
                    if (window != null) {
                        decorView = window.getDecorView();
                    }
                    if (decorView != null) {
                        decorView.requestFocus();
                    }
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AspLog.d(TAG, "onWindowFocusChanged ");
        super.onWindowFocusChanged(hasFocus);
        // Only the top child on the stack gains or loses focus with the window.
        if (mChildActivities != null && mChildActivities.size() > 0) {
            Activity currentActivity = mChildActivities.get(mChildActivities
                    .size() - 1);
            if (currentActivity != null) {
                Window w = currentActivity.getWindow();
                if (w != null) {
                    View v = w.getDecorView();
                    if (v != null && v instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) v;
                        if (!hasFocus) {
                            vg.clearFocus();
                        } else {
                            vg.requestFocus();
                        }
                    }
                }
            }

        }
    }

    protected int getChildActivityCount() {
        return mChildActivities != null ? mChildActivities.size() : 0;
    }

    protected Activity getChildActivityAt(int index) {
        Activity activity = null;
        if (mChildActivities != null) {
            int N = getChildActivityCount();
            // An index outside 0 to count-1, or an empty stack, gives null rather than throwing.
            if (index >= 0 && index < N) {
                activity = mChildActivities.get(index);
            }
        }
        return activity;
    }
}
