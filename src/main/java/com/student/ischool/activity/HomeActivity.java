package com.student.ischool.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.student.ischool.datafactory.HomeTabCreateFactory;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.ExitManager;

/**
 * The main screen: the four home tabs of HomeTabCreateFactory. SplashActivity hands over to it,
 * and the router brings it back to the front (CLEAR_TOP|SINGLE_TOP) to open a page on top of it.
 * A content url or a forwarded pending intent in the launching intent is opened once the tabs are
 * up, both on creation and when an existing instance receives a new intent.
 */
public class HomeActivity extends TabBrowserActivity {
    private static final String TAG = "HomeActivity";

    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        ISchoolIntent.setContentFactoryClass(intent, HomeTabCreateFactory.class.getName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** the home screen, which opens url once it is shown */
    public static Intent getLaunchFromMeIntent(Context context, String url) {
        Intent intent = getLaunchIntent(context);
        ISchoolIntent.setContentUrl(intent, url);
        return intent;
    }

    /** the home screen, which starts target once it is shown */
    public static Intent getLaunchFromMeIntent(Context context, Intent target) {
        Intent intent = getLaunchIntent(context);
        if (target != null) {
            intent.putExtra(SplashActivity.STRING_TAG_FORWARD_PENDINGINTENT,
                    PendingIntent.getActivity(context, 0, target, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash hands over a copy of its own launch intent, which names no tab factory.
        ISchoolIntent.setContentFactoryClass(getIntent(), HomeTabCreateFactory.class.getName());
        super.onCreate(savedInstanceState);
        ExitManager.getDefault().dispatchOnCreate(this);
        if (savedInstanceState == null) {
            GuideActivity.showGuide(this);
            handleForwardIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ISchoolIntent.setContentFactoryClass(intent, HomeTabCreateFactory.class.getName());
        // The relation to the splash that started the first instance stays with this activity.
        if (ISchoolIntent.getRelActivityId(intent) == -1) {
            ISchoolIntent.setRelActivityId(intent, ISchoolIntent.getRelActivityId(getIntent()));
        }
        setIntent(intent);
        handleForwardIntent(intent);
    }

    @Override
    public void finish() {
        ExitManager.getDefault().dispatchOnFinish(this);
        super.finish();
    }

    /**
     * Opens what the launching intent carries for after the home screen: a content url through
     * the router (honouring its title and login requirement), or a forwarded pending intent. Both
     * are taken off the intent, so a recreated activity does not open them again.
     */
    private void handleForwardIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String url = ISchoolIntent.getContentUrl(intent);
        if (!TextUtils.isEmpty(url)) {
            intent.removeExtra(ISchoolIntent.FIELD_CONTENT_URL);
            String title = ISchoolIntent.getTitleText(intent);
            boolean needLogin = ISchoolIntent.isOnlyForLoggedUser(intent);
            AspLog.i(TAG, "open forwarded url=" + url);
            bl.launchBrowser(title == null ? "" : title, url, needLogin);
        }
        PendingIntent forward = intent.getParcelableExtra(SplashActivity.STRING_TAG_FORWARD_PENDINGINTENT);
        if (forward != null) {
            intent.removeExtra(SplashActivity.STRING_TAG_FORWARD_PENDINGINTENT);
            try {
                forward.send();
            } catch (PendingIntent.CanceledException e) {
                AspLog.e(TAG, "forwarded intent canceled, reason=" + e);
            }
        }
    }
}
