/*
 * Runs queued download requests one at a time on an IntentService worker thread. Each request's
 * source URI, target path, accept header, refused MIME types and overwrite flag come from intent
 * extras. Each stage is reported to local receivers as a DOWNLOADING, PROGRESS, DOWNLOADED, ERROR
 * or CANCELLED broadcast that carries the request's extras. Cancel intents are acted on in
 * onStartCommand on the main thread, before they are queued, by setting the cancelled flag on the
 * service and on the current DownloadProgressTracker, whose onProgress hands that flag back to
 * HttpDownloader. The fromUri and timestamp fields hold the request being worked on, so that a
 * cancel can be matched against it.
 */
package com.ixlerel.dev259507.app716202;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class  FileDownloader extends IntentService {
    public FileDownloader() {
        super(FileDownloader.class.getSimpleName());
    }

    /**
     * Written on the main thread by onStartCommand and onDestroy and read on the worker thread
     * after downloadFile returns, which is why it is volatile.
     */
    private volatile boolean cancelled;
    /**
     * Set by onHandleIntent for the request in progress and read on the main thread by
     * onStartCommand when it decides whether a cancel applies.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    LocalBroadcastManager broadcastManager;
    /**
     * Replaced for each download in downloadFile; the cancel paths set its flag, so its onProgress
     * returns true from then on.
     */
    DownloadProgressTracker progressTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Setting the flags before super lets a running download see the cancel at its next
        // progress callback.
        cancelled = true;

        if (progressTracker != null) {
            progressTracker.cancelled = true;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (action != null && action.equals("com.ixlerel.dev259507.app716202.FileDownloader.action.CANCEL")) {

                String cancelUri = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI");
                long cancelTimestamp = intent.getLongExtra("com.ixlerel.dev259507.app716202.extra.TIMESTAMP", 0);
                // This is false only when both timestamps are nonzero and the cancel is older. For
                // example, a cancel stamped 1000 against a running request stamped 2000 gives
                // false and is ignored, while a cancel stamped 0 always matches.
                boolean matchTimestamp = !(cancelTimestamp != 0 && timestamp != 0 && cancelTimestamp < timestamp);

                // A cancel with no FROM_URI extra applies to whatever is running, and an empty URI
                // never matches. Otherwise the URI must equal the current fromUri, which is null
                // when nothing has run yet, so equals fails.
                if (cancelUri == null || (cancelUri.length() > 0 && cancelUri.equals(fromUri) && matchTimestamp)) {
                    cancelled = true;
                    if (progressTracker != null) {
                        progressTracker.cancelled = true;
                    }
                    // fromUri is the running request's URI, not the cancel's, so receivers can
                    // tell which download stopped.
                    sendCancelledBroadcast(fromUri, intent);
                    stopSelf();
                }
            }
        }

        // super queues the intent, cancels included, for onHandleIntent, where cancels return at
        // once.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel was handled in onStartCommand. It is queued only so that the service stops
        // once idle, and downloads nothing.
        if ("com.ixlerel.dev259507.app716202.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }

        // These are stored in fields rather than locals so that onStartCommand can match later
        // cancels against this request.
        fromUri = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev259507.app716202.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev259507.app716202.extra.UNACCEPTABLE_MIME_TYPES");
        // When the extra is absent, an existing file is replaced.
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev259507.app716202.extra.OVERWRITE", true);

        // Missing required extras produce an ERROR broadcast with the localized invalid-parameters
        // message, and no download is attempted.
        if (fromUri == null || toPath == null) {
            sendErrorBroadcast(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File toFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

        // Checked before the result, so a cancel that arrives mid-transfer reports CANCELLED even
        // though downloadFile returned a file.
        if (cancelled) {
            sendCancelledBroadcast(fromUri, intent);
            return;
        }

        // Here a null result comes from the IOException path, which has already broadcast ERROR,
        // so nothing more is sent.
        if (toFile != null) {
            sendDownloadedBroadcast(fromUri, toFile, intent);
        }
    }

    /**
     * Resolves the target file, holds a Wi-Fi lock, opens the connection through HttpDownloader
     * and streams into the file. It returns the target file on success or when the file is
     * skipped, and null after an IOException; an IllegalArgumentException reaches the caller.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
        if (fromUri == null || toPath == null) {
            return null;
        }

        File toFile;
        File existingFile = new File(toPath);

        // For example, a directory path plus a URI whose last path segment is song.mp3 gives a
        // target named song.mp3 inside that directory.
        if (existingFile.isDirectory()) {
            // The given path is a directory, so try to extract the filename from the URI and create a new file:
            String extractedFileName = URLUtil.guessFileName(fromUri, null, null);

            if (extractedFileName == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }

            toFile = new File(existingFile, extractedFileName);
        } else {
            toFile = existingFile;
        }

        // The existing file is returned without any network access, and onHandleIntent still
        // broadcasts DOWNLOADED for it.
        if (!overwrite && toFile.exists()) {
            return toFile;
        }

        final String TAG = "Andromo-FileDownloader";
        WifiManager.WifiLock wifiLock = null;

        try {
            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);

            if (wifiLock != null) {
                // Without reference counting, the single release in finally undoes the acquire.
                wifiLock.setReferenceCounted(false);

                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            // Download:
            sendDownloadingBroadcast(fromUri, toFile.getAbsolutePath(), originalIntent);
            // The tracker gets its own copy of the request intent, so progress broadcasts carry
            // the request's extras.
            progressTracker = new DownloadProgressTracker(fromUri, new Intent(originalIntent));
            if (fromUri == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            HttpURLConnection connection = HttpDownloader.openConnection(fromUri, acceptHeader, null, 30000, 60000);
            if (connection != null) {
                // A refused content type is thrown as FileNotFoundException, which is an
                // IOException, so it goes through the catch and broadcasts ERROR with that
                // message.
                if (unacceptableMimeTypes != null && HttpDownloader.isContentTypeIn(connection, unacceptableMimeTypes)) {
                    connection.disconnect();
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                HttpDownloader.downloadToFile(connection, toFile, progressTracker);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            sendErrorBroadcast(fromUri, ioe.getMessage(), originalIntent);
            return null;
        } finally {
            // This runs on every exit, including exceptions that the catch does not handle, so the
            // lock is never left held by this method.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        return toFile;
    }

    private void sendDownloadingBroadcast(String fromUri, String toPath, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev259507.app716202.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendDownloadedBroadcast(String fromUri, File toFile, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev259507.app716202.extra.TO_PATH", toFile.getAbsolutePath());
        broadcastManager.sendBroadcast(intent);
    }

    private void sendErrorBroadcast(String fromUri, String errorMessage, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }

        intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev259507.app716202.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendCancelledBroadcast(String fromUri, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // A cancel sent with no extras at all has no bundle to copy.
        if (originalIntent != null && originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }

        intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Bridges HttpDownloader callbacks to PROGRESS broadcasts and reports cancellation back
     * through onProgress.
     */
    final class DownloadProgressTracker implements HttpDownloader.ProgressListener {

        boolean cancelled;

        private String fromUri;
        private Intent originalIntent;
        private long totalBytes;

        DownloadProgressTracker(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        // 5% of the total size, but at least 2 MiB
        @Override
        public final int getBufferSize() {
            // For example, 100 MiB total gives 0.05 × 104857600 = 5242880 bytes, while 10 MiB
            // gives 524288, which is raised to 2097152. A total of 0 also yields 2097152.
            return Math.max((int)(0.05 * totalBytes), 2097152);
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // After a cancel, no further progress broadcasts are sent.
            if (!cancelled) {
                sendProgressBroadcast(fromUri, progressBytes, totalBytes, originalIntent);
            }

            return cancelled;
        }
    }

    private void sendProgressBroadcast(String fromUri, long progressBytes, long totalBytes, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev259507.app716202.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }

        intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev259507.app716202.extra.PROGRESS_BYTES", progressBytes);
        intent.putExtra("com.ixlerel.dev259507.app716202.extra.TOTAL_BYTES", totalBytes);
        broadcastManager.sendBroadcast(intent);
    }
}
