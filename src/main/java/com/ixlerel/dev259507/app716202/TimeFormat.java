/*
 * Formats a millisecond position as clock text: 3725000 ms is 3725 s, which gives 1 hour, 2
 * minutes and 5 seconds, so "1:02:05".
 */
package com.ixlerel.dev259507.app716202;

import java.util.Locale;

/**
 * Playback positions (milliseconds) as "m:ss", or "h:mm:ss" from one hour on.
 */
public class TimeFormat {

    public static String format(int position) {
        int seconds = position / 1000;
        int hours = seconds / 3600;
        // The % 60 keeps minutes below an hour; 90500 ms gives "1:30".
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
