/*
 * Tracks audio focus for music playback and steers the shared MediaPlayerManager singleton when
 * focus changes. MediaPlayerManager creates one instance and calls requestAudioFocus once a track
 * is prepared; the system then calls onAudioFocusChange on this listener. A transient loss pauses
 * playback and sets a flag so the next gain resumes it. A full loss pauses and gives focus up.
 * Ducking halves the volume and any later gain restores it to full.
 */
package com.student.ischool.media;

import android.content.Context;
import android.media.AudioManager;

import com.student.ischool.framework.util.AspLog;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "AudioFocusManager";

    //焦点控制管理器
    private AudioManager audioManager;
	private Context context;
    /**
     * Set only by a transient loss and cleared on every gain, so a gain never resumes playback
     * that was paused for another reason.
     */
    private boolean isPausedByFocusLossTransient;

    public AudioFocusManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 请求音乐流的音频焦点
     *
     * @return 是否获得焦点
     */
    public boolean requestAudioFocus() {
        // Asks for long-lived focus on the music stream; any result other than granted yields
        // false.
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // 重新获得焦点, 且符合前一段时间是因为失去焦点而被暂停播放
                if (isPausedByFocusLossTransient) {
                    // startPlay acts only in PAUSED state, so this resumes only if that pause is
                    // still in effect.
                    MediaPlayerManager.getInstance(context).startPlay();
                }
                // 恢复音量
                MediaPlayerManager.getInstance(context).setVolume(1.0f, 1.0f);
                isPausedByFocusLossTransient = false;
                AspLog.d(TAG, "重新获得焦点");
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // 永久丢失焦点, 如被其他播放器抢占, 释放掉焦点
                MediaPlayerManager.getInstance(context).pausePlay();
                // After this the listener gets no further callbacks until requestAudioFocus runs
                // again for the next prepared track.
                abandonAudioFocus();
                AspLog.d(TAG, "永久丢失焦点，如被其他播放器抢占");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // 短暂丢失焦点, 如来电, 暂停
                MediaPlayerManager.getInstance(context).pausePlay();
                isPausedByFocusLossTransient = true;
                AspLog.d(TAG, "短暂丢失焦点，如来电");
                break;
            
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // 瞬间丢失焦点, 如通知, 降低音量到0.5
                MediaPlayerManager.getInstance(context).setVolume(0.5f, 0.5f);
                AspLog.d(TAG, "瞬间丢失焦点，如通知");
                break;
        }
    }
}
