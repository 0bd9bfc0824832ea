/*
 * Shows a guide screen once and records in shared preferences that it was seen, under a key that
 * includes the app version, so the guide appears again when MobileAdapter reports a new version.
 * showGuide starts it only when no guide is flagged as showing and the stored flag is not set.
 * Tapping the button stores the flag and closes the screen, while the back key is swallowed. On
 * destroy, it walks the view tree to free the images of RecycledImageView children.
 */
package com.student.ischool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.student.ischool.R;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.framework.view.RecycledImageView;

public class GuideActivity extends Activity implements View.OnClickListener {
    protected static final String TAG = "GuideActivity";
    static final String PREF_NAME = "com.zentezo.mm.perf";
    /**
     * Because the key includes the version string, each version keeps its own flag.
     */
    static final String KEY = "guide_shown_" + MobileAdapter.getMMVersion();

    /**
     * This static flag is shared by all callers: showGuide sets it after starting the activity,
     * and onClick and onDestroy clear it, so a second showGuide call does not start another copy.
     */
    private static boolean mShowing = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide);
        findViewById(R.id.iknow).setOnClickListener(this);
    }

    protected void onDestroy() {
        mShowing = false;
        recycleAllImageView();
        super.onDestroy();
        System.gc();
    }

    public static boolean isShowing() {
        return mShowing;
    }

    private void recycleAllImageView() {
        // The cleanup is skipped when this activity is embedded in a parent activity.
        if (!isChild()) {
            View decor = getWindow().getDecorView();
            if (decor instanceof ViewGroup) {
                recycleAllImageView((ViewGroup) decor);
            }
        }
    }
    
    private static void recycleAllImageView(ViewGroup decor) {
        if (decor != null) {
            int childCount = decor.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = decor.getChildAt(i);
                // Children of a RecycledImageView are not visited; only ViewGroups that are not
                // RecycledImageView instances are searched further.
                if (child instanceof RecycledImageView) {
                    AspireUtils.recycleImage(child);
                    AspireUtils.recycleBackgroundImage(child);
                } else if (child instanceof ViewGroup) {
                    recycleAllImageView((ViewGroup) child);
                }
            }
        }
    }

    public static boolean needShowGuide(Context context) {
        SharedPreferences perfs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, so a fresh install or a new version shows the guide.
        boolean shown = perfs.getBoolean(KEY, false);
        return !shown;
    }

    public static void showGuide(Context context) {
        if (!isShowing() && needShowGuide(context)) {
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the guide.
            context.startActivity(new Intent(context, GuideActivity.class).setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            mShowing = true;
        }
    }

    public void onClick(View v) {
        SharedPreferences perfs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before finish runs.
        perfs.edit().putBoolean(KEY, true).commit();
        mShowing = false;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The guide can only be closed through its button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
