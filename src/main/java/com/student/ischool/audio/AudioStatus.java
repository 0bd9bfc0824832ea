/*
 * States AudioRecorder moves through, from unprepared to stopped.
 */
package com.student.ischool.audio;

public enum AudioStatus {
    STATUS_NO_READY,
    STATUS_READY,
    STATUS_START,
    STATUS_PAUSE,
    STATUS_STOP,
}
