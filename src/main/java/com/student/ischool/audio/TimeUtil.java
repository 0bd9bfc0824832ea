/*
 * Formats a count of seconds as zero-padded hours:minutes:seconds; 3725 splits into 62 minutes and
 * 5 seconds, then 1 hour and 2 minutes, giving 01:02:05.
 */
package com.student.ischool.audio;

public class TimeUtil {
    public static String formatLongToTimeStr(int time) {
        int hour = 0;
        int minute = 0;
        int second = time;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        return (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute) + ":"
                + (second < 10 ? ("0" + second) : second);
    }
}
