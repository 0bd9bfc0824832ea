/*
 * Holds a title and its MediaPlayerManager.Status play state as two public, mutable fields.
 */
package com.student.ischool.view;

import com.student.ischool.media.MediaPlayerManager;

public class PlayModel{
    public MediaPlayerManager.Status playstate;
    public String title;
}
