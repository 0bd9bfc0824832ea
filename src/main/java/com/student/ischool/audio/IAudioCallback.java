/*
 * Callback interface with one method that takes a URL string.
 */
package com.student.ischool.audio;

public interface IAudioCallback {
    void showPlay(String url);
}
