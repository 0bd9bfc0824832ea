/*
 * Declares the commands a page-facing bridge has to handle, most of them taking the raw JSON text
 * the page sent. It also declares getContext and excutecmd, which let any holder of the bridge,
 * such as the broadcast receiver, push a named event with parameters back to the page.
 */
package com.student.ischool.framework.browser;

import android.content.Context;

public abstract class IJSBridge {

    public abstract void disableRefresh();

    public abstract void enableRefresh();

    public abstract void chooseImage(String url);


    public abstract void nativeinvoke(String url);

    public abstract void startVoiceRecord();

    public abstract void stopVoiceRecord();

    public abstract void cancelVoiceRecord();

    public abstract void playVoice(String jsonparams);

    public abstract void pauseVoice();

    public abstract void stopVoice();

    public abstract void startVoice();

    public abstract void seekVoice(String jsonparams);

    public abstract Context getContext();

    /**
     * In JSCover, eventName becomes the name of a window CustomEvent, and params is serialised by
     * Gson into that event's detail.
     */
    public abstract void excutecmd(String eventName, Object params);

    public abstract void inroom(String url);
    public abstract void outroom(String url);

    public abstract void listerspeak(String url);

    public abstract void lectorupload(String url);

    public abstract void showSource(String url);

}
