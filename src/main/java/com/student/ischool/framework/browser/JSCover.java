/*
 * Gives page script in a WebView access to native features: image picking, voice recording and
 * playback, lecture-room chat and lecture uploads. Methods marked @JavascriptInterface parse the
 * page's JSON with Gson into command objects and drive the media, chat and upload helpers. Results
 * come back asynchronously through the listener callbacks this class implements. Each callback
 * packs a map and calls excutecmd, which posts to the WebView and dispatches a named CustomEvent
 * on window. A broadcast receiver registered in the constructor relays chat broadcasts the same
 * way, and unregisterMessageBroadcastReceiver and release undo the constructor's registrations.
 */
package com.student.ischool.framework.browser;

import android.content.Context;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.BrowserWapActivity;
import com.student.ischool.framework.model.ChooseImageCmdInfo;
import com.student.ischool.framework.model.JSCmdInfo;
import com.student.ischool.framework.model.LectureMessageCmdInfo;
import com.student.ischool.framework.model.PlayVoiceCmdInfo;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.StorageSelector;
import com.student.ischool.media.MediaPlayerManager;
import com.student.ischool.media.MediaRecorderManager;
import com.student.ischool.media.WeikePlayManager;
import com.student.ischool.model.Result;
import com.student.ischool.request.CommonHandlerListener;
import com.student.ischool.request.LectorUploadHandler;
import com.student.ischool.socket.ChatClientManager;
import com.student.ischool.socket.lecture.LectureMessageSendListener;
import com.student.ischool.socket.lecture.QuestionMessageSendListener;
import com.student.ischool.socket.lecture.RevokeSendListener;
import com.student.ischool.utils.LocalImageManager;
import com.student.ischool.utils.Util;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JSCover extends IJSBridge implements LocalImageManager.LoadBitmapListener, MediaRecorderManager.MediaRecordListener, MediaPlayerManager.MediaPlayerListener, CommonHandlerListener {

    private static final String TAG = "JSCover";
    private WebView mWebView = null;
    private BaseFrameActivity mActivity;

    private MessageBroadcastReceiver mMessageBroadcastReceiver;

    /**
     * The WebView's context is cast to BaseFrameActivity without a check. Construction also
     * registers a receiver on that activity and makes this object the shared player's listener, so
     * the owner should later call unregisterMessageBroadcastReceiver and release.
     */
    public JSCover(WebView webView) {
        mHandler = new Handler(webView.getContext().getMainLooper());
        mWebView = webView;
        mActivity = (BaseFrameActivity) webView.getContext();
        lm = new LocalImageManager(mActivity, this);
        mLectorUploadHandler = new LectorUploadHandler(mActivity, this);
        registerMessageBroadcastReceiver();
        MediaPlayerManager.getInstance(mActivity).setListener(this);
    }

    private Handler mHandler = null;

    /**
     * Script-bridge methods are invoked on a background thread, not the UI thread.
     */
    @JavascriptInterface
    public void refresh() {
        mActivity.doRefresh();
    }

    @JavascriptInterface
    public void close() {
        mActivity.finish();
    }

    @Override
    @JavascriptInterface
    public void nativeinvoke(String url) {
        // Expects JSON such as {"params":"..."} in which params is a plain string; it is cast to
        // String and passed to launchBrowser.
        JSCmdInfo cmd = new Gson().fromJson(url, JSCmdInfo.class);
        mActivity.bl.launchBrowser("", (String) cmd.params, false);

    }

    public LocalImageManager getLocalImageManager() {
        return lm;
    }

    /**
     * Set in the constructor and set to null by release.
     */
    private LocalImageManager lm;

    @Override
    @JavascriptInterface
    public void disableRefresh() {
        // This only takes effect when the WebView's direct parent is a SwipeRefreshLayout;
        // otherwise nothing happens, and enableRefresh below behaves the same way.
        ViewParent p = mWebView.getParent();
        if (p instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) p).setEnabled(false);
        }
    }

    @Override
    @JavascriptInterface
    public void enableRefresh() {
        ViewParent p = mWebView.getParent();
        if (p instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) p).setEnabled(true);
        }
    }

    @Override
    @JavascriptInterface
    public void showSource(String url) {
        AspLog.i(TAG, url);
    }

    @Override
    @JavascriptInterface
    public void chooseImage(String url) {
        // The count and sourceType from params are copied onto the picker before show, so it opens
        // with them. The selection returns through the onLoadSuccess overloads as an
        // onChooseImageComplete event.
        ChooseImageCmdInfo cmd = new Gson().fromJson(url, ChooseImageCmdInfo.class);
        lm.setCount(cmd.params.count);
        lm.setSourceType(cmd.params.sourceType);
        lm.show();
    }

    @Override
    @JavascriptInterface
    public void startVoiceRecord() {
        StorageSelector selector = StorageSelector.getInstance();
        // The file is named after the current time in milliseconds, for example 1500000000000.amr
        // in the audio directory. Passing this object as the listener turns the recorder callbacks
        // below into page events.
        String fls = selector.getAudioDirectory() + File.separator + System.currentTimeMillis() + ".amr";
        MediaRecorderManager.getInstance(mActivity).startRecord(fls, this);
    }

    @Override
    @JavascriptInterface
    public void stopVoiceRecord() {
        MediaRecorderManager.getInstance(mActivity).stopRecord();
    }

    @Override
    @JavascriptInterface
    public void cancelVoiceRecord() {
        MediaRecorderManager.getInstance(mActivity).cancelRecord();
    }

    @Override
    @JavascriptInterface
    public void playVoice(String jsonparams) {
        final Gson gson = new Gson();
        PlayVoiceCmdInfo cmd = gson.fromJson(jsonparams, PlayVoiceCmdInfo.class);
        // When roomid is given and differs from the room WeikePlayManager holds, for example "r2"
        // while "r1" is held, the room data is switched and the page is asked for its audio list.
        // play runs immediately in every case, so it starts before the list arrives; with a null
        // or matching roomid only play runs.
        if (cmd.params.roomid != null) {
            String roomid = WeikePlayManager.getInstance(mActivity).getRoomid();
            if (!cmd.params.roomid.equals(roomid)) {
                WeikePlayManager.getInstance(mActivity).setData(cmd.params.title, cmd.params.roomid, null);
                excutejs("javascript:getLectureAudioMsg()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                        // value is the JSON text returned by getLectureAudioMsg; the TypeToken
                        // keeps the List<String> element type so Gson yields strings.
                        List<String> pathlist = gson.fromJson(value, new TypeToken<List<String>>() {
                        }.getType());
                        AspLog.e("JSCover", pathlist.toString());
                        WeikePlayManager.getInstance(mActivity).setPlayBuffer(pathlist);
                    }
                });
            }
        }
        WeikePlayManager.getInstance(mActivity).play(cmd.params.res,cmd.params.seekto);

    }

    @JavascriptInterface
    public void setIsWeikeListenerPage(String jsonparams) {
       // jsonparams is not read; the flag is always set to true, and only when the activity is a
       // BrowserWapActivity.
       if(mActivity instanceof BrowserWapActivity){
           ((BrowserWapActivity) mActivity).setIsWeikeListenerPage(true);
       }
    }

    @JavascriptInterface
    public void showPlayBar() {
        AspLog.v(TAG,"showPlayBar");
        // Bridge calls arrive off the UI thread, so the play-bar change is posted to the WebView's
        // thread; hidePlayBar does the same.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
            WeikePlayManager.getInstance(mActivity).showPlayBar();
            }
        });
    }

    @JavascriptInterface
    public void hidePlayBar() {
        AspLog.v(TAG,"hidePlayBar");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
            WeikePlayManager.getInstance(mActivity).hidePlayBar();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void pauseVoice() {
        // pauseVoice, stopVoice, startVoice and seekVoice act on the shared MediaPlayerManager,
        // whose listener this object became in the constructor. Their effects therefore return
        // through the onPlay* callbacks.
        MediaPlayerManager.getInstance(mActivity).pausePlay();
    }

    @Override
    @JavascriptInterface
    public void stopVoice() {
        MediaPlayerManager.getInstance(mActivity).stopPlay();
    }

    @Override
    @JavascriptInterface
    public void startVoice() {
        MediaPlayerManager.getInstance(mActivity).startPlay();
    }

    @Override
    @JavascriptInterface
    public void seekVoice(String jsonparams) {
        // Only params.seekto is read from the command.
        PlayVoiceCmdInfo cmd = new Gson().fromJson(jsonparams, PlayVoiceCmdInfo.class);
        MediaPlayerManager.getInstance(mActivity).seekPlay(cmd.params.seekto);
    }

    @Override
    @JavascriptInterface
    public void inroom(String url) {
        // params must be a JSON string value, because it is cast to String; outroom follows the
        // same pattern.
        JSCmdInfo cmd = new Gson().fromJson(url, JSCmdInfo.class);
        ChatClientManager.inroom(mActivity, (String) cmd.params, null);
    }

    @Override
    @JavascriptInterface
    public void outroom(String url) {
        JSCmdInfo cmd = new Gson().fromJson(url, JSCmdInfo.class);
        ChatClientManager.outroom(mActivity, (String) cmd.params);
    }

    @Override
    @JavascriptInterface
    public void listerspeak(String url) {
        LectureMessageCmdInfo cmd = new Gson().fromJson(url, LectureMessageCmdInfo.class);
        // Each call builds a new QuestionMessageSendListener from this bridge and the same parsed
        // message.
        ChatClientManager.listenerSpeak(mActivity, cmd.params, new QuestionMessageSendListener(this, cmd.params));
    }

    /**
     * Reports through the CommonHandlerListener callbacks below; of these, only onHandlerContent
     * reaches the page.
     */
    private LectorUploadHandler mLectorUploadHandler;

    @Override
    @JavascriptInterface
    public void lectorupload(String url) {
        // Gson parses an untyped params object into a LinkedTreeMap and JSON numbers into Double.
        // That is why filetype is read as a Double and floored: 2.0 becomes 2, and a missing value
        // becomes 0.
        JSCmdInfo cmd = new Gson().fromJson(url, JSCmdInfo.class);
        LinkedTreeMap<String, Object> hashMap = (LinkedTreeMap<String, Object>) cmd.params;
        Object urls = hashMap.get("urls");
        String lecureId = (String) hashMap.get("lectureid");
        Double filetype = (Double) hashMap.get("filetype");
        int fileTypeInt = filetype == null ? 0 : (int) Math.floor(filetype);
        // Without both urls and lectureid, no upload starts and the page receives no event.
        if (urls == null || lecureId == null) {
            return;
        }
        List<String> imageUrls = new ArrayList<>();
        // urls may be a single string or an array; non-string array elements are skipped, and each
        // path goes through Util.getPurePath.
        if (urls instanceof String) {
            imageUrls.add(Util.getPurePath((String) urls));
        } else if (urls instanceof List<?>) {
            List<?> list = (List<?>) urls;
            for (Object object : list) {
                if (object instanceof String) {
                    imageUrls.add(Util.getPurePath((String) object));
                }
            }
        }

        // An empty list starts nothing. The setters run before startHandle so the handler has its
        // paths, lecture id and file type when it begins.
        if (imageUrls.size() > 0) {
            mLectorUploadHandler.setUploadFilePaths(imageUrls.toArray(new String[imageUrls.size()]));
            mLectorUploadHandler.setLectureid(lecureId);
            mLectorUploadHandler.setFiletype(fileTypeInt);
            mLectorUploadHandler.startHandle();
        }
    }

    @JavascriptInterface
    public void lectorspeak(String url) {
        // Same pattern as listerspeak, but it calls lectorSpeak with a LectureMessageSendListener;
        // revoke below uses revoke with a RevokeSendListener.
        LectureMessageCmdInfo cmd = new Gson().fromJson(url, LectureMessageCmdInfo.class);
        ChatClientManager.lectorSpeak(mActivity, cmd.params, new LectureMessageSendListener(this, cmd.params));
    }

    @JavascriptInterface
    public void revoke(String url) {
        LectureMessageCmdInfo cmd = new Gson().fromJson(url, LectureMessageCmdInfo.class);
        ChatClientManager.revoke(mActivity, cmd.params, new RevokeSendListener(this, cmd.params));
    }

    /**
     * This overload and onLoadFail do nothing, so the page gets no event for them.
     */
    @Override
    public void onLoadSuccess(Uri uri) {
    }

    @Override
    public void onLoadFail() {
    }

    @Override
    public void onLoadSuccess(LocalImageManager.ImageInfo info) {
        // A single image is wrapped in a one-element list so it shares the list path.
        onLoadSuccess(java.util.Collections.singletonList(info));
    }

    @Override
    public void onLoadSuccess(List<LocalImageManager.ImageInfo> uris) {
        List<String> values = new ArrayList<>();
        for (LocalImageManager.ImageInfo info : uris) {
            if (!IschoolUtil.isEmpty(info.path)) {
                values.add(info.path.startsWith("img://") ? info.path : "img://" + info.path);
            }
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("ress", values);
        excutecmd("onChooseImageComplete", map);

    }

    @Override
    public void onLoadSuccess(String video) {
        HashMap<String, Object> map = new HashMap<>();
        List<String> values = new ArrayList<>();
        values.add(video.startsWith("video://") ? video : "video://" + video);
        map.put("ress", new String[]{values.get(0)});

        excutecmd("onChooseImageComplete", map);
    }

    @Override
    public void recorderDidUpdateMeters(MediaRecorder mediaRecorder, int decibel) {
        // Each recorder callback maps to one event: the mic level goes out as voicelevel, elapsed
        // time as recordtime, and the final file as res.
        HashMap<String, Object> map = new HashMap<>();
        map.put("voicelevel", decibel);
        excutecmd("onVoiceRecordMicStatus", map);
    }

    @Override
    public void recorderDidStartRecording(MediaRecorder mediaRecorder) {
        // Gson serialises null params as null, so these events carry a null detail.
        excutecmd("onVoiceRecordStart", null);
    }

    @Override
    public void recorderDidRecording(MediaRecorder mediaRecorder, int time) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("recordtime", time);
        excutecmd("onVoiceRecording", map);
    }

    @Override
    public void recorderDidFinishRecording(String res, int time) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("res", res);
        map.put("recordtime", time);
        excutecmd("onVoiceRecordStop", map);
    }

    @Override
    public void recorderDidCancelRecording(String res, int time) {
        excutecmd("onVoiceRecordCancel", null);
    }

    @Override
    public void recorderDidErrorRecording(MediaRecorder mediaRecorder) {
        excutecmd("onVoiceRecordError", null);
    }

    @Override
    public void onPlaying(String name, long total) {
        // total goes out as playtime under onVoiceStarting, whereas onPlayStart sends duration
        // under onVoiceStart.
        HashMap<String, Object> map = new HashMap<>();
        map.put("res", name);
        map.put("playtime", total);
        excutecmd("onVoiceStarting", map);
    }

    @Override
    public void onPlayError(String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("res", name);
        excutecmd("onVoiceError", map);
    }

    @Override
    public void onPlayFinish(String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("res", name);
        excutecmd("onVoiceComplete", map);
    }

    @Override
    public void onPlayStop(String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("res", name);
        excutecmd("onVoiceStop", map);
    }

    @Override
    public void onPlayStart(String name, int total) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("res", name);
        map.put("duration", total);
        excutecmd("onVoiceStart", map);
    }

    @Override
    public void onPlayBuffer(String name, int i) {
        // Buffering progress is reported as percent under onVoiceWaiting.
        HashMap<String, Object> map = new HashMap<>();
        map.put("res", name);
        map.put("percent", i);
        excutecmd("onVoiceWaiting", map);
    }

    @Override
    public void onPlayPause(String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("res", name);
        excutecmd("onVoicePause", map);
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public void excutecmd(final String eventname, final Object params) {
        // The script has the form var e = new
        // CustomEvent('onVoiceStop',{detail:{"res":"a.amr"}});window.dispatchEvent(e); and is
        // loaded as a javascript: URL. Posting keeps loadUrl on the WebView's thread. Gson runs
        // inside the runnable, so params is read when it runs, not when excutecmd is called.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                StringBuffer s = new StringBuffer();
                String json = new Gson().toJson(params);
                s.append("var e = new CustomEvent('" + eventname + "',{detail:")
                        .append(json + "});").append("window.dispatchEvent(e);");
                mWebView.loadUrl("javascript:" + s.toString());
            }
        });

    }

    /**
     * Unlike excutecmd, this uses evaluateJavascript, so the script's return value is delivered to
     * valueCallback; playVoice relies on this.
     */
    public void excutejs(final String js, final ValueCallback valueCallback) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(js, valueCallback);
            }
        });
    }

    private void registerMessageBroadcastReceiver() {

        // The receiver holds this bridge and turns each of the five actions below into an
        // excutecmd event.
        mMessageBroadcastReceiver = new MessageBroadcastReceiver(this);

        //注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive.lecturemessage");
        filter.addAction("receive.questionmessage");
        filter.addAction("online");
        filter.addAction("inroom.success");
        filter.addAction("inroom.fail");
        mActivity.registerReceiver(mMessageBroadcastReceiver, filter);
    }

    public void unregisterMessageBroadcastReceiver() {
        // Registration happens in the constructor, so the field is normally set here.
        if (mMessageBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mMessageBroadcastReceiver);
        }
    }

    /**
     * The start, success and fail callbacks do nothing; only onHandlerContent forwards the Result,
     * as onComplete.
     */
    @Override
    public void onStarHandle() {

    }

    @Override
    public void onHandleSuccess() {

    }

    @Override
    public void onHandleFail(String result) {

    }

    @Override
    public void onHandlerContent(Result result) {
        excutecmd("onComplete", result);
    }

    /**
     * Detaches from the shared player so later playback events no longer reach this page, and
     * drops the picker and upload handler. The broadcast receiver is unregistered separately.
     */
    public void release(){
        MediaPlayerManager.getInstance(mActivity).removeListener(this);
        mLectorUploadHandler = null;
        lm = null;
    }
}
