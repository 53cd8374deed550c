/*
 * Reads a file's or URL's tags with MediaMetadataRetriever in doInBackground, and onPostExecute
 * hands them to whichever receiver the constructor set: a TrackInfoCallback or a
 * StreamInfoTask.Listener. A null TrackInfo from the background step marks a failed read, and
 * onPostExecute turns it into empty tags or an error report.
 */
package com.ixlerel.dev259507.app716202;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a file path or URL. A TrackInfoCallback gets them on the main thread ("" tags
 * when the file cannot be read). A stream-stats listener (screens that never show tags) gets
 * ShoutcastStats.empty(), or, when the file cannot be read, onError(path, -1) and null.
 */
final class FileInfoTask extends InfoLoadTask<String, TrackInfo> {
    private final TrackInfoCallback callback;
    private final StreamInfoTask.Listener listener;
    /**
     * Kept from doInBackground so that onPostExecute can name the failed source in onError.
     */
    private String path;

    FileInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
        this.listener = null;
    }

    FileInfoTask(StreamInfoTask.Listener listener) {
        this.callback = null;
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... paths) {
        path = paths[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Network sources go through the overload that takes request headers, here an empty
            // map, while local paths use the plain overload.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            return new TrackInfo(retriever);
        } catch (RuntimeException e) {
            // Only runtime exceptions from setting the source or reading the tags end up here, and
            // null is the failure signal that onPostExecute checks.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing was held
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        if (callback != null) {
            callback.onTrackInfo(info != null ? info : new TrackInfo());
            return;
        }
        if (info == null && listener instanceof StreamInfoTask.ErrorListener) {
            ((StreamInfoTask.ErrorListener) listener).onError(path, -1);
        }
        listener.onStatsLoaded(info != null ? ShoutcastStats.empty() : null);
    }
}
