/*
 * Runs the tag read off the main thread for one asset. Exactly one of callback and listener is
 * set, depending on the constructor used. onPostExecute uses that one to decide what to report.
 */
package com.ixlerel.dev259507.app716202;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset and closes its descriptor. A TrackInfoCallback gets them on the main
 * thread ("" tags when the asset cannot be read). A stream-stats listener (screens that never show
 * tags) gets ShoutcastStats.empty(), or, when the asset cannot be read, onError(null, -1) and null.
 */
final class AssetInfoTask extends InfoLoadTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoCallback callback;
    private final StreamInfoTask.Listener listener;

    AssetInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
        this.listener = null;
    }

    AssetInfoTask(StreamInfoTask.Listener listener) {
        this.callback = null;
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... assets) {
        AssetFileDescriptor asset = assets[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length select this asset's bytes inside the APK file that the
            // descriptor opens. Without them the reader would see the whole package.
            retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            return new TrackInfo(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Both closes run on success and on failure, so the task always disposes of the
            // descriptor it was handed.
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing was held
            }
            try {
                asset.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        if (callback != null) {
            callback.onTrackInfo(info != null ? info : new TrackInfo());
            return;
        }
        // Only a listener that also implements ErrorListener hears of the failure, and it hears
        // before the null stats arrive.
        if (info == null && listener instanceof StreamInfoTask.ErrorListener) {
            ((StreamInfoTask.ErrorListener) listener).onError(null, -1);
        }
        listener.onStatsLoaded(info != null ? ShoutcastStats.empty() : null);
    }
}
