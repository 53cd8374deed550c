/*
 * Holds the mutable state of one cached track: its CacheState, whether and where its file is, and
 * its playback position. The fields are public and set directly, and empty() gives an entry in
 * state NONE with an empty file name and path.
 */
package com.ixlerel.dev259507.app716202;

/**
 * One track's entry in an AudioCacheMap. AudioCacheMap.getItem hands out copies, so an item read
 * keeps the values it had when it was read.
 */
public class CacheItem {

    public enum CacheState {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    public CacheState state = CacheState.NONE;
    /** True once the track's file is in the cache folder. */
    public boolean downloaded;
    /** Name of the track's file in the cache folder, "" while it has none. */
    public String fileName = "";
    /** Full path of that file, "" while it has none. */
    public String path = "";
    /** Playback position in ms. */
    public int position;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
