/*
 * Package-private holder that the track-info dialog reads field by field; the int counters start
 * at 0, and a status of 0 is shown as offline.
 */
package com.ixlerel.dev259507.app716202;

/**
 * A Shoutcast server's statistics as its /7.html page reports them.
 */
final class ShoutcastStats {
    private static final ShoutcastStats EMPTY = new ShoutcastStats();

    int currentListeners;
    int status;
    int peakListeners;
    int maxListeners;
    int uniqueListeners;
    int bitrate;
    /**
     * Starting at "" keeps the getSongTitle promise even for EMPTY.
     */
    String songTitle = "";

    /**
     * The one instance that stands for "no stats"; callers compare against it by identity.
     */
    static ShoutcastStats empty() {
        return EMPTY;
    }

    /** Never null: "" when the server reports no song. */
    String getSongTitle() {
        return songTitle;
    }
}
