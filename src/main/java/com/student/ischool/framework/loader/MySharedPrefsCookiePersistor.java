package com.student.ischool.framework.loader;

import android.content.Context;

import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

/**
 * Saves UrlLoader's persistent cookies in the application's shared preferences.
 */
public class MySharedPrefsCookiePersistor extends SharedPrefsCookiePersistor {

    public MySharedPrefsCookiePersistor(Context context) {
        super(context.getApplicationContext());
    }
}
