/*
 * Wraps one Android MediaPlayer in a lazily created singleton and sends every playback event to
 * the registered listeners. startPlayAudioPlayer stops the current track, resets the player and
 * prepares the new source asynchronously. onPrepared then requests audio focus, starts playback
 * and runs a one-second timer that reports the position in seconds. mState decides which calls
 * act: pause needs STARTED, resume needs PAUSED, and stop and seek need STARTED, PAUSED or
 * COMPLETED. releaseMediaPlayer frees the player, and initMediaPlayer builds a new one on the next
 * start.
 */
package com.student.ischool.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.student.ischool.framework.util.AspLog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 音频播放管理器
 */
public class MediaPlayerManager implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener {
    private final String TAG = "MediaPlayerManager";
    /**
     * Built from the application context of the first caller, so later calls to getInstance ignore
     * their Context argument.
     */
    private static MediaPlayerManager mInstance;
    private AudioFocusManager audioFocusManager;
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    /**
     * Path of the track last passed to startPlayAudioPlayer; every listener callback reports it,
     * and it is kept after stop.
     */
    public  String mPath;
    public int mSeekto;
    /**
     * Starts as COMPLETED, so stopPlay and seekPlay pass their state checks even before any track
     * has played.
     */
    private Status mState;
    private Timer mTimer;
    private int mTimeCount;

    /**
     * A concurrent queue lets the timer thread walk the listeners while other threads add or
     * remove them, without a ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<MediaPlayerListener> mListeners;

    public interface MediaPlayerListener {
        public void onPlayStart(String playUrl, int totalTime);

        public void onPlaying(String playUrl, long time);

        public void onPlayStop(String playUrl);

        public void onPlayFinish(String playUrl);

        public void onPlayPause(String playUrl);

        public void onPlayError(String playUrl);

        public void onPlayBuffer(String playUrl, int percent);
    }

    public enum Status {
        ERROR, STARTED, PAUSED, STOPPED, COMPLETED
    }

    private MediaPlayerManager(Context context) {
        mContext = context.getApplicationContext();
        mListeners = new ConcurrentLinkedQueue<>();
        initMediaPlayer();
    }

    public static MediaPlayerManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MediaPlayerManager(context);
        }
        return mInstance;
    }

    public void setListener(MediaPlayerListener listener) {
        // Duplicates are not filtered, so a listener added twice gets each event twice, and
        // removeListener removes one occurrence.
        mListeners.add(listener);
    }

    public void removeListener(MediaPlayerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 初始化播放器
     */
    private void initMediaPlayer() {
        // A player is built only when none exists, that is after construction or after
        // releaseMediaPlayer; a fresh focus manager is created along with it.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.reset();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mState = Status.COMPLETED;
			audioFocusManager = new AudioFocusManager(mContext);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mState = Status.ERROR;
        for (MediaPlayerListener listener : mListeners) {
            if (listener != null) {
                listener.onPlayError(mPath);
            }
        }
        // Returning false makes MediaPlayer also call onCompletion, so listeners get onPlayFinish
        // after onPlayError and the state ends as COMPLETED.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mState = Status.COMPLETED;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        for (MediaPlayerListener listener : mListeners) {
            if (listener != null) {
                listener.onPlayFinish(mPath);
            }
        }
    }

    /**
     * 开始播放音频
     * @param path 音频路径
     * @param seekto
     */
    public void startPlayAudioPlayer(String path, int seekto) {
        try {
            // Stopping first cancels the old timer and reports onPlayStop for a track that is
            // still playing, before the source changes.
            stopPlay();
            initMediaPlayer();
            mMediaPlayer.reset();//setDataSource前需要处于空闲状态
            mPath = path;
            mSeekto = seekto;
            mMediaPlayer.setDataSource(path);
            // Playback begins in onPrepared; the exceptions below are logged and reported through
            // onPlayError.
            mMediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            AspLog.e(TAG, e.toString());
            notifyPlayError();
        } catch (SecurityException e) {
            AspLog.e(TAG, e.toString());
            notifyPlayError();
        } catch (IllegalStateException e) {
            AspLog.e(TAG, e.toString());
            notifyPlayError();
        } catch (IOException e) {
            AspLog.e(TAG, e.toString());
            notifyPlayError();
        }
    }

    private void notifyPlayError() {
        for (MediaPlayerListener listener : mListeners) {
            if (listener != null) {
                listener.onPlayError(mPath);
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // ERROR and STOPPED are skipped. In the other states the player is stopped, and listeners
        // told, only when it is actually playing, so a paused track loses its timer but stays
        // PAUSED.
        if (mState == Status.STARTED || mState == Status.PAUSED || mState == Status.COMPLETED) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (isPlaying()) {
                mMediaPlayer.stop();
                mState = Status.STOPPED;
                for (MediaPlayerListener listener : mListeners) {
                    if (listener != null) {
                        listener.onPlayStop(mPath);
                    }
                }
            }
        }
    }

    /**
     * 暂停播放
     */
    public synchronized void pausePlay() {
        // Synchronized with the timer task's check, so a tick cannot set STARTED between the pause
        // and the state change below.
        if (mState == Status.STARTED && isPlaying()) {
            mMediaPlayer.pause();
            mState = Status.PAUSED;
            for (MediaPlayerListener listener : mListeners) {
                if (listener != null) {
                    listener.onPlayPause(mPath);
                }
            }
        }
    }

    /**
     * 继续播放
     */
    public void startPlay() {
        // The total time sent here is in seconds, while onPrepared passes milliseconds; a 185000
        // ms track reports 185 here.
        if (mState == Status.PAUSED && !isPlaying()) {
            mMediaPlayer.start();
            mState = Status.STARTED;
            for (MediaPlayerListener listener : mListeners) {
                if (listener != null) {
                    listener.onPlayStart(mPath, mMediaPlayer.getDuration() / 1000);
                }
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    /**
     * 跳至指定的时间位置进行播放
     */
    public void seekPlay(int msec) {
        if (mState == Status.STARTED || mState == Status.PAUSED || mState == Status.COMPLETED) {
            // The state is not changed here; seeking to 30000 moves playback to the 30-second
            // mark, and the next tick reports 30.
            mMediaPlayer.seekTo(msec);
        }
    }

    /**
     * 是否正在播放音频
     *
     * @return true表示正在播放
     */
    public boolean isPlaying() {
        // Guards against null, so it still works after releaseMediaPlayer has cleared the player.
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * 释放播放器
     */
    public synchronized void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            // Stops first so listeners get onPlayStop. Release errors are only logged, and the
            // field is cleared in every case so initMediaPlayer can build a new player.
            stopPlay();
            try {
                mMediaPlayer.release();
            } catch (IllegalStateException ex) {
                AspLog.e(TAG, ex.toString());
            } catch (Exception ex) {
                AspLog.e(TAG, ex.toString());
            }
        }
        mMediaPlayer = null;
    }
	
	/**
     * 设置播放音量
     * @param leftVolume
     * @param rightVolume
     */
    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The result of the focus request is ignored, so playback starts whether or not focus was
        // granted.
        audioFocusManager.requestAudioFocus();
        mMediaPlayer.start();
        for (MediaPlayerListener listener : mListeners) {
            if (listener != null) {
                listener.onPlayStart(mPath, mp.getDuration());
            }
        }
        // Any timer from an earlier track is cancelled before the new one is made, so only one
        // ticks at a time.
        mTimeCount = 0;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mTimeCount += 1;
                int position;
                synchronized (MediaPlayerManager.this) {
                    // Ticks while paused or stopped report nothing; a tick while playing sets the
                    // state to STARTED.
                    if (!isPlaying()) {
                        return;
                    }
                    mState = Status.STARTED;
                    position = mMediaPlayer.getCurrentPosition();
                }
                for (MediaPlayerListener listener : mListeners) {
                    // getCurrentPosition is in milliseconds, so a position of 61500 is reported as
                    // 61.
                    listener.onPlaying(mPath, position / 1000);
                }
            }
        }, 0, 1000);
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is the buffered share of the stream, 0 to 100, passed on unchanged.
        for (MediaPlayerListener listener : mListeners) {
            if (listener != null) {
                listener.onPlayBuffer(mPath, percent);
            }
        }
    }

    public Status getPlayState() {
        return mState;
    }

    public String getPlayUrl() {
        return mPath;
    }
}
