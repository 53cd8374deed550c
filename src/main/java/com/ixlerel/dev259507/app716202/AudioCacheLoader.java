/*
 * Works through one request at a time on the IntentService worker thread. Its map becomes findable
 * by file name for the saver and updater. The outcome is broadcast locally with the same extras.
 * MERGE_AND_DELETE is not acted on here; it is only passed back to the receiver.
 */
package com.ixlerel.dev259507.app716202;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a cache file (extra FILENAME, in the app's files folder) into a new AudioCacheMap,
 * registers it with AudioCacheService.registerCache under that name, then broadcasts LOADED,
 * FILE_NOT_FOUND or ERROR with FILENAME and MERGE_AND_DELETE echoed.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super(AudioCacheLoader.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FILENAME");
        String result;
        try {
            InputStream in = openFileInput(filename);
            try {
                // A fresh map with no delete listener and the default size. read goes through
                // entry, which trims, so a file holding more records than that size keeps only the
                // last ones read.
                AudioCacheMap cache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                cache.read(in);
                // Registration happens only after a full read. A file that throws halfway is never
                // registered under its name.
                AudioCacheService.registerCache(filename, cache);
                result = "LOADED";
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            result = "ERROR";
        }

        // The action is the class prefix plus the result word, for example
        // ...AudioCacheLoader.broadcast.FILE_NOT_FOUND.
        Intent broadcast = new Intent("com.ixlerel.dev259507.app716202.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev259507.app716202.extra.FILENAME", filename);
        broadcast.putExtra("com.ixlerel.dev259507.app716202.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.ixlerel.dev259507.app716202.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
