/*
 * Declares the callback through which holders of the audio cache hear of entry state changes,
 * keyed by the track's source uri.
 */
package com.ixlerel.dev259507.app716202;

/**
 * What the screens hold of the audio cache (AudioCacheService implements it).
 */
public interface CacheTask {

    /**
     * Told of every state change of a cache entry; key is the track's source uri.
     */
    interface CacheStatusListener {
        void onStatusChanged(String key, CacheItem.CacheState status);
    }
}
