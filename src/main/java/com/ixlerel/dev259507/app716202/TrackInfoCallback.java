/*
 * One-method listener that receives a finished TrackInfo.
 */
package com.ixlerel.dev259507.app716202;

/**
 * Receives the tags of a file or asset on the main thread.
 */
interface TrackInfoCallback {
    void onTrackInfo(TrackInfo info);
}
