/*
 * Holds the state behind a global audio play bar: a title, a room id and an ordered list of track
 * URLs, shared through a lazily created singleton. Callers store data with setData or the setters;
 * showPlayBar then pushes the title and list to GlobalPlayBar, and does nothing when no room id is
 * set. play starts a track through MediaPlayerManager and seeds the list when it is empty. close
 * clears everything and stops playback.
 */
package com.student.ischool.media;

import android.content.Context;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.view.GlobalPlayBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放管理器
 */
public class WeikePlayManager {
    private final String TAG = "WeikePlayManager";
    private static WeikePlayManager mInstance;
    private Context mContext;
    private String mLectureName;
    private String mRoomid; //课程id
    /**
     * getPlayBuffer returns this list itself, so a caller that changes it changes the queue.
     */
    private List<String> mPlayBuffer;

    private WeikePlayManager(Context context) {
        mContext = context.getApplicationContext();
        mPlayBuffer = new ArrayList<String>();
    }

    public static WeikePlayManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WeikePlayManager(context);
        }
        return mInstance;
    }

    /**
     * 设置资源ID
     *
     * @param id
     */
    public void setRoomid(String id) {
        mRoomid = id;
    }

    /**
     * 获取资源ID
     *
     * @return
     */
    public String getRoomid() {
        return mRoomid;
    }

    /**
     * 设置播放器标题
     *
     * @param lectureName
     */
    public void setLectureName(String lectureName) {
        mLectureName = lectureName;
    }

    /**
     * 更新播放队列
     *
     * @param urls
     */
    public void setPlayBuffer(List<String> urls) {
        // A null list leaves the queue unchanged, while an empty list clears it.
        if (urls != null) {
            mPlayBuffer.clear();
            mPlayBuffer.addAll(urls);
        }
    }

    /**
     * 获取当前播放队列
     *
     * @return
     */
    public List<String> getPlayBuffer() {
        return mPlayBuffer;
    }

    public void setData(String lectureName, String roomid, List<String> url) {
        this.mLectureName = lectureName;
        this.mRoomid = roomid;
        setPlayBuffer(url);
    }

    /**
     * 更新播放队列
     *
     * @param url
     */
    public void addPlay(String url) {
        // Unlike setPlayBuffer, this also pushes the list to the play bar and calls autonextcheck
        // on it.
        mPlayBuffer.add(url);
        GlobalPlayBar.with(mContext).playbuffer(mPlayBuffer);
        GlobalPlayBar.with(mContext).autonextcheck();
    }

    /**
     * 显示播放器
     */
    public void showPlayBar() {
        if (IschoolUtil.isEmpty(mRoomid)) {
            return;
        }

        GlobalPlayBar.with(mContext)
                .title(mLectureName)
                .playbuffer(mPlayBuffer)
                .show();
    }

    /**
     * 隐藏播放器
     */
    public void hidePlayBar() {
        AspLog.v(TAG, "hidePlayBar");
        GlobalPlayBar.with(mContext).hide();
    }

    /**
     * 立即播放
     *
     * @param path
     */
    public void play(String path, int seekto) {
        // Only an empty queue gets the path added; otherwise the path plays without being added,
        // even if it is not in the queue.
        if (mPlayBuffer.size() == 0) {
            mPlayBuffer.add(path);
            GlobalPlayBar.with(mContext).playbuffer(mPlayBuffer);
        }
        MediaPlayerManager.getInstance(mContext).startPlayAudioPlayer(path, seekto);
    }

    /**
     * 关闭播放
     */
    public void close() {
        // Passing nulls clears the title and room id but not the list, since setPlayBuffer ignores
        // null; the clear below empties it, and the bar is not hidden here.
        setData(null, null, null);
        mPlayBuffer.clear();
        MediaPlayerManager.getInstance(mContext).stopPlay();
    }
}
