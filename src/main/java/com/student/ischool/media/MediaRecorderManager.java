/*
 * Records microphone audio to an AMR-NB file through one reused MediaRecorder and reports to the
 * listener from the latest startRecord. startRecord ends any running recording, makes sure the
 * file exists, configures and prepares the recorder, and starts it. It then runs two loops: a
 * one-second Timer that counts elapsed seconds up to a maximum, and a Handler loop every 200 ms
 * that turns amplitude into a level. stopRecord, cancelRecord and errorRecord pass their teardown
 * to IschoolUtil.queueWork and tell the listener of finish, cancel or error; cancel also deletes
 * the file. Recorder error and info events both go through errorRecord, then reset the recorder.
 */
package com.student.ischool.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaRecorderManager implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
    private final String TAG = "MediaRecorderManager";

    public interface MediaRecordListener {
        public void recorderDidStartRecording(MediaRecorder recorder);

        public void recorderDidFinishRecording(String filePath, int time);

        public void recorderDidCancelRecording(String filePath, int time);

        public void recorderDidRecording(MediaRecorder recorder, int time);

        public void recorderDidErrorRecording(MediaRecorder recorder);

        public void recorderDidUpdateMeters(MediaRecorder recorder, int db);
    }

    private static MediaRecorderManager mInstance;
    private MediaRecorder mMediaRecorder;
    private Context mContext;
    /**
     * Replaced on each start. The tick count it drives, mTimeCount, is shared with stop, cancel
     * and getRecordTime.
     */
    private Timer mTimer;

    private String mPath; //录音文件路径
    private int mTimeCount; //实时当前时间
    /**
     * Compared with the tick count: 300 stops recording on the 300th tick, which fires 299 seconds
     * after start because the first tick runs at once.
     */
    private long mRecordMaxTime = 300; //录音最大长度(秒)
    /**
     * Cleared by initRecord and set by errorRecord; startRecord reads it to skip the timer after a
     * failed start.
     */
    private boolean mIsError; //是否出现异常错误
    private boolean mIsRecording;
    private MediaRecordListener mListener;

    private MediaRecorderManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static MediaRecorderManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MediaRecorderManager(context);
        }
        return mInstance;
    }

    /**
     * 初始化媒体录制器
     *
     * @throws IOException
     */
    protected void initRecord() throws IOException {
        // The recorder is reused across recordings; reset returns it to its initial state so
        // source, format and encoder can be set again.
        if (mMediaRecorder == null) {
            //新建录音对象
            mMediaRecorder = new MediaRecorder();
        }

        //实例化录音配置，必须先调用reset()才能设置
        mMediaRecorder.reset();

        // The error listener is attached for every recording, since stop, cancel and error clear it.
        mMediaRecorder.setOnErrorListener(this);

        //监听录音信息
        mMediaRecorder.setOnInfoListener(this);

        //设置录音来源-话筒
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //设置录音输出格式
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        //设置录音编码格式,必须先设置输出格式
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

        //报错标识
        mIsError = false;
        //录音中标识
        mIsRecording = false;
    }

    /**
     * 开始录音
     *
     * @param path 录音文件路径
     */
    public void startRecord(String path, MediaRecordListener listener) {
        try {
            mListener = listener;


            // An active recording is handed to stopRecord before the recorder is reconfigured for
            // the new path.
            if (mIsRecording) {
                stopRecord();
            }

            //是否存在文件
            createRecordDir(path);

            //初始化录音配置
            initRecord();

            //录音路径
            mPath = path;
            //设置录音文件输出路径
            mMediaRecorder.setOutputFile(mPath);
            //配置准备
            mMediaRecorder.prepare();

            try {
                //开始录音
                mMediaRecorder.start();
                if (listener != null) {
                    listener.recorderDidStartRecording(mMediaRecorder);
                }
                // Posted only after start returns normally, so the first level update comes 200 ms
                // into the recording.
                mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
            } catch (IllegalStateException ex) {
                errorRecord();
                AspLog.e(TAG, ex.toString());
            } catch (RuntimeException ex) {
                errorRecord();
                AspLog.e(TAG, ex.toString());
            } catch (Exception ex) {
                errorRecord();
                AspLog.e(TAG, ex.toString());
            }

            if (mIsError) {
                return;
            }

            // Set only after a successful start; isRecording and the next startRecord depend on
            // it.
            mIsRecording = true;

            mTimeCount = 0;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            // The first tick runs at once with a count of 0, so the listener sees 0, 1, 2 and so
            // on each second. After the increment, reaching mRecordMaxTime calls stopRecord.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.recorderDidRecording(mMediaRecorder, mTimeCount);
                    }
                    mTimeCount++;
                    if (mTimeCount == mRecordMaxTime) {
                        stopRecord();
                    }
                }
            }, 0, 1000);
        } catch (IOException ex) {
            // IOException from initRecord or prepare lands here and is reported through
            // errorRecord like a failed start.
            AspLog.e(TAG, ex.toString());
            errorRecord();
        }
    }

    /**
     * 是否存在录音文件,不存在及创建
     *
     * @param path 录音文件路径
     */
    private void createRecordDir(String path) {
        // Creates an empty file at the path, not a directory; a failure is only logged and
        // startRecord carries on.
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                AspLog.e(TAG, ex.toString());
            }
        }
    }

    /**
     * 暂停录音
     */
    public void pauseRecord() {
        IschoolUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                if (mMediaRecorder != null) {
                    // pause exists on MediaRecorder only from API level 24, so on older versions
                    // nothing happens. Neither the timer nor the level loop is touched here.
                    if (mMediaRecorder != null && Build.VERSION.SDK_INT >= 24) {
                        mMediaRecorder.pause();
                    }
                }
            }
        });
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        IschoolUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                if (mMediaRecorder != null) {
                    // Clearing the error listener keeps a failure during stop from re-entering
                    // errorRecord through onError.
                    mMediaRecorder.setOnErrorListener(null);
                    mMediaRecorder.setPreviewDisplay(null);
                    mIsRecording = false;
                    mHandler.removeCallbacks(mUpdateMicStatusTimer);
                    if (mTimer != null) {
                        // The timer is cancelled but the field is kept; startRecord replaces it on
                        // the next start.
                        mTimer.cancel();
                    }
                    boolean stopped = false;
                    try {
                        // The timer and level updates are stopped first; the listener is told the
                        // recording finished when stop() returns normally, else of an error.
                        mMediaRecorder.stop();
                        stopped = true;
                        if (mListener != null) {
                            // The count equals the ticks run so far. Stopping 3.5 seconds in,
                            // after the ticks at 0, 1, 2 and 3 seconds, reports 4.
                            mListener.recorderDidFinishRecording(mPath, mTimeCount);
                        }
                    } catch (IllegalStateException e) {
                        AspLog.e(TAG, e.toString());
                    } catch (RuntimeException e) {
                        AspLog.e(TAG, e.toString());
                    } catch (Exception e) {
                        AspLog.e(TAG, e.toString());
                    }
                    if (!stopped && mListener != null) {
                        mListener.recorderDidErrorRecording(mMediaRecorder);
                    }
                }
            }
        }, true);
    }

    /**
     * 取消录音
     */
    public void cancelRecord() {
        IschoolUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                if (mMediaRecorder != null) {
                    mMediaRecorder.setOnErrorListener(null);
                    mMediaRecorder.setPreviewDisplay(null);
                    try {
                        // Unlike stopRecord, the timer and level loop are halted only when stop
                        // succeeds. The file is deleted in every case, even after a failed stop.
                        mMediaRecorder.stop();
                        mIsRecording = false;
                        if (mListener != null) {
                            mListener.recorderDidCancelRecording(mPath, mTimeCount);
                        }

                        mHandler.removeCallbacks(mUpdateMicStatusTimer);
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                    } catch (IllegalStateException e) {
                        AspLog.e(TAG, e.toString());
                    } catch (RuntimeException e) {
                        AspLog.e(TAG, e.toString());
                    } catch (Exception e) {
                        AspLog.e(TAG, e.toString());
                    }
                    IschoolUtil.deleteFile(mPath);
                }
            }
        }, true);
    }

    /**
     * 出现异常,主动停止录音
     */
    public void errorRecord() {
        // Set, and the timer and level updates cancelled, right away rather than in the queued
        // work, so startRecord can test mIsError on return.
        mIsError = true;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mHandler.removeCallbacks(mUpdateMicStatusTimer);

        IschoolUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                // The listener hears of the error even when stop throws, as it does when the
                // recorder never started.
                if (mMediaRecorder != null) {
                    mMediaRecorder.setOnErrorListener(null);
                    mMediaRecorder.setPreviewDisplay(null);
                    mIsRecording = false;
                    try {
                        mMediaRecorder.stop();
                    } catch (IllegalStateException e) {
                        AspLog.e(TAG, e.toString());
                    } catch (RuntimeException e) {
                        AspLog.e(TAG, e.toString());
                    } catch (Exception e) {
                        AspLog.e(TAG, e.toString());
                    }

                    if (mListener != null) {
                        mListener.recorderDidErrorRecording(mMediaRecorder);
                    }
                }
            }
        }, true);
    }

    /**
     * 录音一般错误监听
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Any recorder error ends the session as an error; the reset lets the next initRecord
        // configure the recorder from scratch.
        try {
            //主动停止录音
            errorRecord();
            //Resets the MediaRecorder to the initial state.
            if (mr != null) {
                //When a MediaRecorder is reset, it can be reconfigured as if it had just been constructed.
                mr.reset();
            }
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 录音信息监听,收到后停止录音
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Every info event is handled like an error: the recording ends and the recorder is reset.
        try {
            //主动停止录音
            errorRecord();
            //Resets the MediaRecorder to the initial state.
            if (mr != null) {
                //When a MediaRecorder is reset, it can be reconfigured as if it had just been constructed.
                mr.reset();
            }
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 音量传感器
     */
    //刷新间隔(毫秒)
    private final int SPACE = 200;
    //基数
    private int BASE = 600;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * singleton, and the level loop runs there.
     */
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * 更新麦克风状态
     */
    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            int db = 0; //分贝
            try {
                // getMaxAmplitude gives the peak since the previous call, so each update covers
                // only its own 200 ms. With integer division, 6000 / 600 gives a ratio of 10 and
                // 20 × log10(10) = 20, while a ratio of 0 or 1 leaves db at 0.
                int ratio = mMediaRecorder.getMaxAmplitude() / BASE;
                if (ratio > 1) {
                    db = (int) (20 * Math.log10(ratio));
                }
                //保持最大音量
                if (db > IschoolUtil.getMaxVoicelLevel(mContext)) {
                    IschoolUtil.setMaxVoicelLevel(mContext, db);
                }
                AspLog.d(TAG, "音量" + db + "     " + Math.log10(ratio));
            } catch (Exception ex) {

            }
            if (mListener != null) {
                mListener.recorderDidUpdateMeters(mMediaRecorder, db);
            }
            // Reposts itself while a recorder exists; stop, cancel and error remove pending posts
            // to end the loop.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    /**
     * Seconds counted by the timer, not the recorder's own clock; the value is kept after stop
     * until the next start resets it.
     */
    public int getRecordTime() {
        return mTimeCount;
    }

    public boolean isRecording() {
        return mIsRecording;
    }
}
