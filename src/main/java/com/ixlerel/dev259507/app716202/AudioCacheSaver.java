/*
 * Persists a registered cache map to the app's private files on the worker thread, one request at
 * a time. It reports by local broadcast keyed by file name, so the sender can match each reply to
 * its request.
 */
package com.ixlerel.dev259507.app716202;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the map registered under extra FILENAME (AudioCacheService.getCache) to that file in the
 * app's files folder, then broadcasts SAVED or ERROR with FILENAME. Started as a foreground
 * service, so it goes to the foreground at each start.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super(AudioCacheSaver.class.getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before super queues the intent, so the notification is already up while the write
        // waits and runs. The channel id audio_cache is expected to exist.
        startForeground(R.id.audio_cache_saver_notification,
                new NotificationCompat.Builder(this, "audio_cache")
                        .setSmallIcon(android.R.drawable.stat_notify_sync)
                        .build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FILENAME");
        AudioCacheMap cache = AudioCacheService.getCache(filename);
        // ERROR is the default, so an unregistered name and a failed write end the same way.
        String result = "ERROR";
        if (cache != null) {
            try {
                // MODE_PRIVATE truncates, so the file holds exactly this map afterwards.
                OutputStream out = openFileOutput(filename, MODE_PRIVATE);
                try {
                    cache.write(out);
                } finally {
                    // Closing in finally keeps the descriptor from leaking when write throws. A
                    // failing close is also reported as ERROR.
                    out.close();
                }
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Intent broadcast = new Intent("com.ixlerel.dev259507.app716202.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev259507.app716202.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
