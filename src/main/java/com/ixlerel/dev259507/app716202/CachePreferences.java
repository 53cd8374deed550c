/*
 * Takes both cache switches from the external storage state alone, so caching and auto-download
 * are on exactly while Environment reports MEDIA_MOUNTED.
 */
package com.ixlerel.dev259507.app716202;

import android.os.Environment;

/**
 * Cache settings. The cache folder is on external storage (AudioCacheMap.getCacheDir), so caching
 * is on while that storage is mounted.
 */
public final class CachePreferences {

    public static boolean isCacheEnabled() {
        // Calling equals on the constant keeps a null storage state from throwing.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Entries still QUEUED (their download was cut off) are queued again whenever caching is on.
     */
    public static boolean isAutoDownloadEnabled() {
        return isCacheEnabled();
    }
}
