/*
 * Marks one key as downloaded in a saved cache on the worker thread and writes the whole cache
 * back. It prefers the map already registered under the file name, so the change is both kept in
 * memory and saved. Otherwise it reads the file into a temporary map that is discarded after the
 * write. The reply repeats every extra of the request, so the receiver gets back the key, path and
 * any other values it sent.
 */
package com.ixlerel.dev259507.app716202;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Action SET_DOWNLOADED: records a finished download (extras KEY = uri, PATH) in the cache file
 * AUDIO_CACHE_FILENAME, which is not the open one: its registered map, else the file read anew, is
 * marked and written back. Broadcasts SAVED or ERROR with the start intent's extras (KEY, PATH,
 * AUTOPLAY...). Started as a foreground service, so it goes to the foreground at each start.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super(AudioCacheUpdater.class.getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_cache_updater_notification,
                new NotificationCompat.Builder(this, "audio_cache")
                        .setSmallIcon(android.R.drawable.stat_notify_sync)
                        .build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.KEY");
        String path = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.PATH");
        String result = "SAVED";
        try {
            AudioCacheMap cache = AudioCacheService.getCache(filename);
            if (cache == null) {
                // A temporary map with the loader's default size and no listeners, so the marks
                // below notify nobody.
                cache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                try {
                    // Only a missing file is tolerated; any other read error goes to the outer
                    // catch, and the file is left unwritten with ERROR.
                    InputStream in = openFileInput(filename);
                    try {
                        cache.read(in);
                    } finally {
                        in.close();
                    }
                } catch (FileNotFoundException e) {
                    // no such file yet: it is written with this one entry
                }
            }
            // setDownloaded and setPath create the entry if needed, and setState runs last. A
            // listener on a registered map therefore sees DOWNLOADED only once the flag and path
            // are in place.
            cache.setDownloaded(key, true);
            cache.setPath(key, path);
            cache.setState(key, CacheItem.CacheState.DOWNLOADED);

            // The whole map is rewritten, not just this entry, and any earlier file content is
            // truncated.
            OutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                cache.write(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }

        Intent broadcast = new Intent("com.ixlerel.dev259507.app716202.AudioCacheUpdater.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying all extras returns the exact request values, unchanged, whatever the result.
        broadcast.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
