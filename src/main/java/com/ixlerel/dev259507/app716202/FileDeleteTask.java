/*
 * Deletes the given paths on an AsyncTask worker thread and passes a single combined result to a
 * FileDeleteCallback on the main thread.
 */
package com.ixlerel.dev259507.app716202;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files on a worker thread and reports on the main thread.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface FileDeleteCallback {
        void onDeleteFinished(boolean deleted);
    }

    private final FileDeleteCallback callback;

    public FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            // The non-short-circuit &= still tries every later path after a failure, so the result
            // is true only when all deletes succeed, and true for no paths.
            deleted &= new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleteFinished(deleted);
    }
}
