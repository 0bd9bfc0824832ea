/*
 * Records 16 kHz mono 16-bit PCM from the microphone through one shared instance, writes each
 * record-and-pause segment to its own .pcm file, and merges the segments into a .wav file when
 * recording stops. Callers go in this order: createDefaultAudio, then startRecord, then any mix of
 * pauseRecord and startRecord, then stopRecord or cancelRecord. startRecord hands the reading loop
 * to a pool thread, which sets status to START and reads until another call changes status. A
 * Timer counts the seconds spent in START. release either merges the segments on another pool
 * thread or, after cancelRecord, deletes them, then puts the object back to STATUS_NO_READY.
 */
package com.student.ischool.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.student.ischool.framework.util.AspLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 录音对象, 单例模式
 */
public class AudioRecorder {
    private final String TAG = "AudioRecorder";
    private static AudioRecorder audioRecorder;
    /**
     * Created by createDefaultAudio and released and nulled by release; the writer loop keeps its
     * own reference, so nulling this field does not change the object it reads from.
     */
    private AudioRecord audioRecord;
    // 音频输入-麦克风
    private final static int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    // 采用频率
    // 44100是目前的标准，但是某些设备仍然支持22050，16000，11025
    // 采样频率一般共分为22.05KHz、44.1KHz、48KHz三个等级
    private final static int AUDIO_SAMPLE_RATE = 16000;  //16K采样率
    private final static int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    // 辅道
    // 单声道
    private final static int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    // 量化的精度
    private int bufferSizeInBytes = 0;
    // 状态--默认未准备
    private volatile AudioStatus status = AudioStatus.STATUS_NO_READY;
    // 录音文件
    private String fileName;
    // 存放每个录音文件的文件名
    private List<String> filesName = new ArrayList<>();
    // 录音时间
    private int timeCount;
    /**
     * Ticks once a second; timeCount only advances on ticks seen while status is STATUS_START, so
     * paused time is not counted.
     */
    private Timer timer;
    // 录音监听
    private AudioRecordListener listener;
    private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    /**
     * Future of the latest writer loop; the merge waits on it so the last segment file is closed
     * before it is read.
     */
    private Future<?> writeTask;

    /**
     * True only while cancelRecord runs; release reads it to delete the segments instead of
     * merging them, and clears it.
     */
    private boolean isReset = false;

    private AudioRecorder() {
    }
    public void setReset(){
        isReset = true;
    }
    /**
     * 这样写能确保在多线程情况下不出现空指针
     * 先判断instance是否为null，若为null，则进入synchronized方法体；
     * 进入方法体后，再次判断instance是否为null（防止第一次重叠，提高效率），再进行创建
     * @return = instance
     */
    public static AudioRecorder getInstance() {
        if (audioRecorder == null) {
            synchronized (AudioRecord.class) {
                if (audioRecorder == null) {
                    audioRecorder = new AudioRecorder();
                }
            }
        }
        return audioRecorder;
    }

    /**
     * 创建默认的录音对象
     *
     * @param fileName       录音文件
     * @param listener 录音回调
     */
    public void createDefaultAudio(String fileName, AudioRecordListener listener) {
        // Creating over a live recorder first ends the old one: a prepared but unstarted recorder
        // is just released, otherwise stopRecord ends it, which also merges its segments.
        if (audioRecord != null) {
            if (status == AudioStatus.STATUS_READY) {
                release();
            } else {
                stopRecord();
            }
        }
        // 获得缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING);
        audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING, bufferSizeInBytes);
        this.fileName = fileName;
        // STATUS_READY lets startRecord pass, and it makes the first writer use fileName without a
        // segment suffix.
        status = AudioStatus.STATUS_READY;

        this.listener = listener;
        // Restarting the timer here sets timeCount back to zero for the new recording.
        initTimer();
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        // createDefaultAudio must run first. Once a wav merge is started, fileName is set to null, so each
        // new recording needs a fresh createDefaultAudio.
        if (status == AudioStatus.STATUS_NO_READY || TextUtils.isEmpty(fileName)) {
            throw new IllegalStateException("请检查录音权限");
        }
        // A resume from STATUS_PAUSE passes both checks, and only a running recording is refused;
        // the status becomes STATUS_START on the writer thread, not here.
        if (status == AudioStatus.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }
        audioRecord.startRecording();
        // Each start or resume submits a new writer, which opens a new segment file.
        writeTask = cachedThreadPool.submit(() -> {
            writeDataTOFile();
        });
    }

    private void resetTimer() {
        timeCount = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void initTimer() {
        resetTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Reports the seconds counted so far, then adds one; the first tick after starting
                // reports 0 and the next reports 1. Runs on the Timer thread.
                if (status == AudioStatus.STATUS_START) {
                    if (listener != null)
                    listener.recorderDidRecording(audioRecord, timeCount);
                    timeCount++;
                }
            }
        }, 0, 1000);
    }

    /**
     * 暂停录音
     */
    public void pauseRecord() {
        if (status != AudioStatus.STATUS_START) {
            throw new IllegalStateException("没有在录音");
        } else {
            // Setting STATUS_PAUSE ends the writer loop, which then closes the current segment; a
            // later startRecord opens the next segment.
            audioRecord.stop();
            status = AudioStatus.STATUS_PAUSE;
            if (listener != null)
            listener.recorderDidPauseRecording();
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // Stopping is allowed from STATUS_START, STATUS_PAUSE or STATUS_STOP; the writer loop
        // exits once status leaves STATUS_START.
        if (status == AudioStatus.STATUS_NO_READY || status == AudioStatus.STATUS_READY) {
            throw new IllegalStateException("录音尚未开始");
        } else {
            audioRecord.stop();
            synchronized (this) {
                status = AudioStatus.STATUS_STOP;
            }
            release();
        }
    }
    public void cancelRecord(){
        // isReset makes the release inside stopRecord delete the segment files. The finally clears
        // it even if stopRecord throws, and the cancel callback fires only when stopRecord returns
        // normally.
        setReset();
        try {
            stopRecord();
        } finally {
            isReset = false;
        }
        if (listener!=null){
            listener.recorderDidCancelRecording();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        //有录音片段时
        if (filesName.size() > 0) {
            // Segment names become paths and the list is emptied before the merge or delete, so
            // the next recording starts with no segments.
            List<String> filePaths = new ArrayList<>();
            for (String fileName : filesName) {
                //收集.pcm缓存文件路径
                filePaths.add(FileUtils.getPcmFileAbsolutePath(fileName));
            }
            filesName.clear();
            if (isReset){
                isReset = false;
                FileUtils.clearFiles(filePaths);
            }else {
                // The merge captures timeCount and fileName, so it must run before resetTimer
                // below sets the count back to zero.
                pcmFilesToWavFile(filePaths);
            }
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        resetTimer();
        // From STATUS_NO_READY, startRecord throws until createDefaultAudio runs again.
        status = AudioStatus.STATUS_NO_READY;
    }

    /**
     * 取得录音状态
     */
    public AudioStatus getStatus() {
        return status;
    }

    /**
     * 将字节写文件
     */
    private void writeDataTOFile() {
        // new一个byte数组用来存一些字节数据，大小为缓冲区大小
        byte[] audiodata = new byte[bufferSizeInBytes];
        FileOutputStream fos = null;

        try {
            String currentFileName = fileName;
            // A stop that came before this writer started has already taken and cleared fileName.
            if (currentFileName == null) {
                return;
            }
            // A writer started from STATUS_PAUSE writes a resumed segment and appends the current
            // segment count: with fileName "rec" the segments are "rec", "rec1", "rec2".
            if (status == AudioStatus.STATUS_PAUSE) {
                //假如有暂停录音 ，将文件名拼接上第几个片段
                currentFileName = fileName + filesName.size();
            }
            filesName.add(currentFileName);
            File file = new File(FileUtils.getPcmFileAbsolutePath(currentFileName));
            if (file.exists()) {
                file.delete();
            }
            // If opening fails, fos stays null; the loop below still reads audio but writes
            // nothing.
            fos = new FileOutputStream(file);// 建立一个可存取字节的文件
        } catch (FileNotFoundException e) {
            AspLog.e(TAG, e.toString());
            if (listener != null) {
                listener.recorderDidErrorRecording(audioRecord);
            }
        }
        // 将录音状态设置成正在录音状态
        synchronized (this) {
            // Only READY or PAUSE move to START, so a stop that has already set STATUS_STOP is not
            // undone and the loop below is skipped.
            if (status == AudioStatus.STATUS_READY || status == AudioStatus.STATUS_PAUSE) {
                status = AudioStatus.STATUS_START;
            }
        }
        final AudioRecord record = audioRecord;
        // Runs until pauseRecord or stopRecord changes status; each read fills at most one buffer,
        // and only positive counts are written.
        while (status == AudioStatus.STATUS_START) {
            int readCount = record.read(audiodata, 0, bufferSizeInBytes);
            if (readCount > 0 && fos != null) {
                try {
                    fos.write(audiodata, 0, readCount);
                } catch (IOException e) {
                    AspLog.e(TAG, e.toString());
                    if (listener != null) {
                        listener.recorderDidErrorRecording(audioRecord);
                    }
                }
            }
        }
        //释放资源
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            AspLog.e(TAG, e.toString());
            if (listener != null) {
                listener.recorderDidErrorRecording(audioRecord);
            }
        }
    }

    /**
     * 将多个pcm文件转为wave文件
     */
    private void pcmFilesToWavFile(final List<String> filePaths) {
        // Takes fileName and the duration now, then clears fileName.
        final String wavFileName = FileUtils.getWavFileAbsolutePath(fileName);
        // Captured here because release resets timeCount right after this returns, and a later
        // createDefaultAudio replaces fileName.
        final int duration = timeCount;
        final Future<?> writer = writeTask;
        fileName = null;
        //操作较耗时
        cachedThreadPool.execute(() -> {
            if (writer != null) {
                try {
                    // Waits for the last writer to leave its loop and close its segment; an
                    // interrupt or a writer failure is only logged, and the merge still runs.
                    writer.get();
                } catch (InterruptedException | ExecutionException e) {
                    AspLog.e(TAG, e.toString());
                }
            }
            // On success the listener gets the WAV path and the counted seconds; on failure only
            // the error callback fires.
            boolean mergeSuccess = PcmToWav.mergePCMFilesToWAVFile(filePaths, wavFileName);
            if (mergeSuccess) {
                //操作成功
                if (listener != null) {
                    listener.recorderDidFinishRecording(wavFileName, duration);
                }
            } else {
                //操作失败
                if (listener != null) {
                    listener.recorderDidErrorRecording(audioRecord);
                }
            }
        });
    }

    /**
     * Callbacks arrive on several threads: recorderDidRecording on the Timer thread, finish and
     * merge errors on a pool thread, write errors on the writer thread, and pause and cancel on
     * the caller's thread.
     */
    public interface AudioRecordListener {
        void recorderDidPauseRecording();

        void recorderDidCancelRecording();

        void recorderDidErrorRecording(AudioRecord audioRecord);

        void recorderDidUpdateMeters(AudioRecord audioRecord, int timeCount);

        void recorderDidRecording(AudioRecord audioRecord, int timeCount);

        void recorderDidFinishRecording(String filePath, int timeCount);
    }
}
