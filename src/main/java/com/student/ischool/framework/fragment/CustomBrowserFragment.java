/*
 * Hosts a factory-built page inside a fragment. getLaunchMeIntent stores the factory class name in
 * the fragment's intent. onActivityCreated instantiates that class by reflection, passing this
 * fragment, and then forwards the start, resume, pause, destroy, activity result and key callbacks
 * to the factory. The factory is created once and kept on later onActivityCreated calls, so a
 * reused fragment instance keeps the same factory and its state.
 */
package com.student.ischool.framework.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.datafactory.AbstractCustomCreateFactory;
import com.student.ischool.framework.util.ReflectHelper;

/**
 * Fragment whose content comes entirely from a factory class named in its intent; lifecycle and
 * key callbacks are forwarded to that factory. Fragment twin of CustomBrowserActivty.
 */
public class CustomBrowserFragment extends IschoolFragment {

    private AbstractCustomCreateFactory mCustomCreateFactory;

    /**
     * contentFactoryClass must name an AbstractCustomCreateFactory subclass with a constructor
     * taking a CustomBrowserFragment, which receives this fragment.
     */
    public static Fragment getLaunchMeIntent(Context context, String contentFactoryClass) {
        // Returns the fragment itself, with the intent carrying only the factory class name for
        // onActivityCreated to read.
        Intent intent = new Intent();
        ISchoolIntent.setContentFactoryClass(intent, contentFactoryClass);
        CustomBrowserFragment fragment = new CustomBrowserFragment();
        fragment.setIntent(intent);
        return fragment;
    }

    public AbstractCustomCreateFactory getCustomCreateFactory() {
        return mCustomCreateFactory;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mCustomCreateFactory == null) {
            // Built only when no factory exists yet; on later calls the existing factory and its
            // state are reused.
            mCustomCreateFactory = (AbstractCustomCreateFactory) ReflectHelper.newInstance(
                    ISchoolIntent.getContentFactoryClass(getIntent()),
                    new Class[]{CustomBrowserFragment.class}, new Object[]{this});
        }
        // A null factory fails fast here, before any hook runs, instead of leaving every later
        // callback silently skipped.
        if (null == mCustomCreateFactory) {
            throw new RuntimeException("Your CustomCreateFactory must no be null");
        }
        // Create and post-create are sent back to back, because a fragment has no separate
        // post-create callback to hang the second one on.
        mCustomCreateFactory.onActivityCreate(savedInstanceState);
        mCustomCreateFactory.onActivityPostCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null checks cover callbacks that arrive before onActivityCreated has assigned the
        // factory.
        if (mCustomCreateFactory != null) {
            mCustomCreateFactory.onActivityStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCustomCreateFactory != null) {
            mCustomCreateFactory.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCustomCreateFactory != null) {
            mCustomCreateFactory.onActivityPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCustomCreateFactory != null) {
            mCustomCreateFactory.onActivityDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCustomCreateFactory != null) {
            // Masks the request code to its low 24 bits before passing it on, so 0x01000008
            // arrives at the factory as 8 and the factory can compare against its plain codes.
            mCustomCreateFactory.onActivityResult(requestCode & 0xffffff, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A factory that returns true consumes the key; otherwise the fragment's default handling
        // runs.
        if (mCustomCreateFactory != null && mCustomCreateFactory.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mCustomCreateFactory != null && mCustomCreateFactory.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
