/*
 * Robolectric tests that drive AudioCacheService through its start intents and its binder. They
 * check the downloaded files, the map entries, the broadcasts and the foreground notification.
 * Each test starts the service with startCache, which also registers a receiver for its
 * broadcasts. Work the service hands to FileDownloader, AudioCacheLoader or AudioCacheSaver exists
 * only as a started intent, which run or next take from the shadow application and execute by
 * hand. The server started in setUp serves files, an endless stream and error pages; tearDown
 * stops it along with every created service.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The cache's jobs through AudioCacheService's intents and binder, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * P prefixes every action, broadcast and extra name the services use.
     */
    private static final String P = "com.ixlerel.dev259507.app716202.";
    /**
     * Base URI for file downloads served by the server started in setUp.
     */
    private static final String FILES = "http://localhost:8000/files/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every broadcast the recorder has seen since the last clear, in arrival order; find returns
     * the first one that matches.
     */
    private final List<Intent> received = new ArrayList<>();
    /**
     * Every service created by startCache, so tearDown can destroy them all.
     */
    private final List<ServiceController<AudioCacheService>> caches = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
            // At each PROGRESS broadcast the download notification is captured, so the test can
            // still check it after the foreground has stopped.
            if (intent.getAction().endsWith("PROGRESS")) {
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                progressNotification = shadowOf(manager).getNotification(R.id.audio_download_notification);
            }
        }
    };
    /**
     * Last download notification seen at a PROGRESS broadcast; null until one arrives.
     */
    private Notification progressNotification;
    private RadioServer server;

    @Before
    public void setUp() throws IOException {
        // External storage must be mounted for downloads to start; the error test later removes it
        // to show the refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 8000 matches the URIs used throughout the tests.
        server = RadioServer.start(8000);
    }

    @After
    public void tearDown() {
        server.stop();
        // the broadcast manager outlives the test: leave no receiver behind
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        for (ServiceController<AudioCacheService> cache : caches) {
            cache.destroy();
        }
    }

    @Test
    public void downloadGoesThroughFileDownloaderIntoTheCacheFolder() {
        ServiceController<AudioCacheService> cache = startCache();
        AudioCacheService service = cache.get();
        String uri = FILES + "song.mp3";
        download(cache, uri);

        // getPath gives the file the map assigned to the URI, and that file must sit directly in
        // the cache folder.
        File file = new File(service.getPath(uri));
        assertEquals(new File(service.getCacheDirPath()), file.getParentFile());
        // 64 KiB is the size of song.mp3 as served, and it is also the notification's progress
        // maximum checked below.
        assertEquals(64 * 1024, file.length());
        assertTrue(service.isDownloaded(uri));
        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getItem(uri).state);
        Intent done = find("AudioCache.broadcast.DOWNLOADED");
        assertEquals(uri, done.getStringExtra(P + "extra.FROM_URI"));
        assertEquals(file.getPath(), done.getStringExtra(P + "extra.TO_PATH"));
        // the foreground notification showed the progress, and is gone once done
        assertEquals(R.id.audio_download_notification, shadowOf(service).getLastForegroundNotificationId());
        // The title is the downloading string and the text is the file name, both read from the
        // notification captured at a PROGRESS broadcast.
        assertEquals(app.getString(R.string.status_downloading), progressNotification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(file.getName(), progressNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(64 * 1024, progressNotification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(shadowOf(service).isForegroundStopped());
        // asked again, it is already in the cache: no notification stays behind
        send(cache, "DOWNLOAD", uri);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void cancelStopsARunningDownloadOnly() throws InterruptedException {
        // The service is bound so the test can call its public methods directly.
        AudioCacheService service = bind(startCache());
        // The endless stream never finishes, so the download is still running when the cancel
        // arrives.
        String uri = "http://localhost:8000/stream/endless";
        // the service's cancel for the uri, then a cancel with no extras, which stops whatever runs
        for (boolean bare : new boolean[] {false, true}) {
            // received is cleared so find sees only this round's broadcasts.
            received.clear();
            // startDownload returns true when it starts FileDownloader, and the downloader is then
            // built by hand from that started intent.
            assertTrue(service.startDownload(uri));
            ServiceController<FileDownloader> downloader =
                    Robolectric.buildService(FileDownloader.class, next(FileDownloader.class)).create().startCommand(0, 1);
            // Waits until the worker has begun receiving data, which guarantees the download is
            // running.
            await(() -> find("FileDownloader.broadcast.PROGRESS") != null);

            // cancelDownload starts FileDownloader again with a cancel intent, which is delivered
            // to the same running downloader as start id 2.
            service.cancelDownload(uri);
            Intent cancel = next(FileDownloader.class);
            // In the bare round only the action is kept, so the downloader has to stop whatever is
            // running without knowing the URI.
            downloader.withIntent(bare ? new Intent(cancel.getAction(), null, app, FileDownloader.class) : cancel).startCommand(0, 2);
            assertTrue(shadowOf(downloader.get()).isStoppedBySelf());
            Thread worker = null;
            // Finds the IntentService worker thread by name so the test can wait for it to end.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive() && looper.getThread().getName().equals("IntentService[FileDownloader]")) {
                    worker = looper.getThread();
                }
            }
            downloader.destroy(); // as the system does after stopSelf
            // join waits up to 10 s for the download loop to stop after the cancel.
            worker.join(10000);
            assertFalse("download still running", worker.isAlive());
            // Delivers the broadcasts the worker posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();

            // A cancelled download leaves state CANCELLED, no file at the assigned path and no
            // DOWNLOADED broadcast.
            assertEquals(CacheItem.CacheState.CANCELLED, service.getItem(uri).state);
            assertFalse(service.isDownloaded(uri));
            assertFalse(new File(service.getPath(uri)).exists());
            assertNull(find("AudioCache.broadcast.DOWNLOADED"));
        }

        // a cancel that reaches the downloader once the download is done leaves it alone
        String done = FILES + "done.mp3";
        // Both start and cancel are queued before the downloader runs, so the first run finishes
        // the download and the second delivers the cancel after it.
        service.startDownload(done);
        service.cancelDownload(done);
        run(FileDownloader.class);
        run(FileDownloader.class);
        // The late cancel changes nothing and reports no error.
        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getItem(done).state);
        assertNull(find("AudioCache.broadcast.ERROR"));
    }

    @Test
    public void deleteRemovesTheFileAndTheRecord() {
        ServiceController<AudioCacheService> cache = startCache();
        AudioCacheService service = cache.get();
        String uri = FILES + "deleted.mp3";
        download(cache, uri);
        String path = service.getPath(uri);
        assertTrue(new File(path).exists());

        // DELETE completes off the main thread, so the test waits for its DELETED broadcast.
        send(cache, "DELETE", uri);
        await(() -> find("AudioCache.broadcast.DELETED") != null);
        assertEquals(path, find("AudioCache.broadcast.DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isDownloaded(uri));
        // After deletion the entry stays in the map with state READY and no downloaded flag.
        assertEquals(CacheItem.CacheState.READY, service.getItem(uri).state);
    }

    @Test
    public void theMapIsSavedAndLoadedAgainWhenItsFileIsOpenedAnew() {
        String name = "roundtrip_cache.dat";
        String uri = FILES + "kept.mp3";
        ServiceController<AudioCacheService> first = startCache();
        // openCache names the map file and starts AudioCacheLoader for it.
        bind(first).openCache(name);
        run(AudioCacheLoader.class); // no such file yet
        download(first, uri); // once no download runs, the service saves
        // The save runs as an AudioCacheSaver job, and SAVED confirms the file was written.
        run(AudioCacheSaver.class);
        assertNotNull(find("AudioCache.broadcast.SAVED"));
        String path = first.get().getPath(uri);

        // as after a restart: nothing registered, a new service opens the file
        AudioCacheService.registerCache(name, null);
        // The first service is destroyed and dropped from caches so tearDown does not destroy it a
        // second time.
        first.destroy();
        caches.remove(first);
        received.clear();
        AudioCacheService service = bind(startCache());
        String collected = FILES + "collected.mp3"; // before any file is open
        // An entry made before openCache must survive the load that follows.
        service.setState(collected, CacheItem.CacheState.QUEUED);
        service.openCache(name);
        run(AudioCacheLoader.class);
        assertNotNull(find("AudioCache.broadcast.LOADED"));
        CacheItem item = service.getItem(uri);
        // State, downloaded flag and path all come back from the file.
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertTrue(item.downloaded);
        assertEquals(path, item.path);
        assertEquals(CacheItem.CacheState.QUEUED, service.getItem(collected).state);
    }

    @Test
    public void aFileThatIsNotCurrentLoadsEachTimeItIsAskedFor() {
        ServiceController<AudioCacheService> cache = startCache();
        // All three actions name a file that was never opened, and each LOAD_CACHE must start a
        // loader again, as run asserts.
        for (String action : new String[] {"SAVE_CACHE", "LOAD_CACHE", "LOAD_CACHE"}) {
            received.clear();
            cache.withIntent(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
                    .putExtra(P + "extra.FILENAME", "other_cache.dat")).startCommand(0, 1);
            run(action.equals("SAVE_CACHE") ? AudioCacheSaver.class : AudioCacheLoader.class);
        }
        // The loader reports the name of the file it loaded in the FILENAME extra.
        assertEquals("other_cache.dat", find("AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
    }

    @Test
    public void aBoundClientMergesTheSharedCacheAndQueriesIt() throws IOException {
        // the shared file as an earlier version left it, with one downloaded track
        String shared = "merged_audio_cache.dat";
        String kept = FILES + "kept.mp3";
        // The shared file is written directly with AudioCacheMap.write, with kept recorded as
        // downloaded at the path the map created.
        AudioCacheMap old = new AudioCacheMap(10, null);
        String keptPath = old.createPath(kept);
        old.setPath(kept, keptPath);
        old.setDownloaded(kept, true);
        old.setState(kept, CacheItem.CacheState.DOWNLOADED);
        OutputStream out = app.openFileOutput(shared, Context.MODE_PRIVATE);
        old.write(out);
        out.close();

        AudioCacheService service = bind(startCache());
        // The service first opens its own file, so the shared file can only arrive through
        // mergeCache.
        service.openCache("merging_screen_cache.dat");
        run(AudioCacheLoader.class);
        String queued = FILES + "queued.mp3";
        // queued exists only in memory before the merge and must still be there afterwards.
        service.setState(queued, CacheItem.CacheState.QUEUED);
        // mergeCache starts another loader for the shared file, and its entries join the open map.
        service.mergeCache(shared);
        run(AudioCacheLoader.class);

        assertNotNull(find("AudioCache.broadcast.LOADED"));
        assertTrue(service.contains(queued));
        assertTrue(service.contains(kept));
        CacheItem item = service.getItem(kept);
        assertTrue(item.downloaded);
        // getFilePath rebuilds the full path from the stored file name, and the result must match
        // the path written earlier.
        assertEquals(keptPath, service.getFilePath(item.fileName));
        // Setters work on a merged entry as on any other.
        service.setPosition(kept, 1500);
        assertEquals(1500, service.getItem(kept).position);
        // merged once: the shared file is deleted and not asked for again
        await(() -> !app.getFileStreamPath(shared).exists());
        service.mergeCache(shared);
        // No loader is started for a file that has already been merged.
        assertNull(next(AudioCacheLoader.class));
    }

    @Test
    public void aDownloadThatFailsIsAnErrorNotADownloadedRecord() {
        ServiceController<AudioCacheService> cache = startCache();
        AudioCacheService service = cache.get();
        String missing = FILES + "missing.mp3";
        // The HTML page is served with a content type the downloader refuses.
        String page = "http://localhost:8000/7.html";
        // Each download runs its FileDownloader to the end before the next one is sent.
        download(cache, missing);
        download(cache, page);

        for (String uri : new String[] {missing, page}) {
            // Both failures leave state ERROR, no downloaded flag and no file at the assigned
            // path.
            assertEquals(CacheItem.CacheState.ERROR, service.getItem(uri).state);
            assertFalse(service.isDownloaded(uri));
            assertFalse(new File(service.getPath(uri)).exists());
        }
        List<String> errors = new ArrayList<>();
        for (Intent intent : received) {
            if (intent.getAction().equals(P + "AudioCache.broadcast.ERROR")) {
                errors.add(intent.getStringExtra(P + "extra.ERROR_MESSAGE"));
            }
        }
        assertEquals(2, errors.size());
        // The first error, for missing.mp3, carries the 404 status in its message; the page's
        // error is the fixed content-type text.
        assertTrue(errors.get(0), errors.get(0).contains("404"));
        assertEquals("Unacceptable content-type.", errors.get(1));
        assertNull(find("AudioCache.broadcast.DOWNLOADED"));

        // without external storage there is no cache to download into
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // startDownload returns false, starts no downloader and leaves no foreground notification
        // running.
        assertFalse(service.startDownload(FILES + "later.mp3"));
        assertNull(next(FileDownloader.class));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /** Creates the service, then records its broadcasts (and the notification at each progress step). */
    private ServiceController<AudioCacheService> startCache() {
        // The service is only created here; commands arrive later through withIntent and
        // startCommand.
        ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class).create();
        IntentFilter filter = new IntentFilter(P + "FileDownloader.broadcast.PROGRESS");
        for (String action : new String[] {"DOWNLOADED", "DELETED", "ERROR", "SAVED", "LOADED"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Unregistering first keeps a single registration even when a test starts a second
        // service.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
        caches.add(cache);
        return cache;
    }

    /** Binds as the screens do and returns the service from the binder. */
    private AudioCacheService bind(ServiceController<AudioCacheService> cache) {
        // Robolectric then hands this binder to bindService calls for the service's component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cache.get().onBind(null));
        final AudioCacheService[] bound = new AudioCacheService[1];
        app.bindService(new Intent(app, AudioCacheService.class), new ServiceConnection() {
            @Override
            @SuppressWarnings("unchecked")
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder holds the service through serviceRef, and get() yields the instance
                // the test calls.
                bound[0] = ((ServiceBinder<AudioCacheService>) binder).serviceRef.get();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback arrives on the main looper, so the looper is idled before
        // bound[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        return bound[0];
    }

    /**
     * Sends one command as a start intent, with the URI in FROM_URI.
     */
    private void send(ServiceController<AudioCacheService> cache, String action, String uri) {
        cache.withIntent(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", uri)).startCommand(0, 1);
    }

    private void download(ServiceController<AudioCacheService> cache, String uri) {
        send(cache, "DOWNLOAD", uri);
        run(FileDownloader.class);
    }

    /** The next service started of that type, or null. */
    private Intent next(Class<? extends Service> type) {
        Intent intent;
        do {
            // Each call removes the intent from the shadow's started list, so intents of other
            // types skipped on the way are lost.
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    /** Runs the next started IntentService of that type on its worker, then delivers its broadcasts. */
    private void run(Class<? extends Service> type) {
        Intent intent = next(type);
        assertNotNull(type.getSimpleName() + " started", intent);
        // The service is built from the recorded intent, then started once.
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        // Idles every live worker looper so the IntentService's handler runs its job before the
        // main looper delivers the results.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy(); // an IntentService stops once its work is done
    }

    /** Lets worker threads run (AsyncTask, downloads) until the condition holds. */
    private void await(BooleanSupplier condition) {
        // Polls up to 500 times at 20 ms intervals, about 10 s in all, idling the main looper so
        // posted results arrive.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the first recorded broadcast with that action, after adding the P prefix, or null.
     */
    private Intent find(String action) {
        for (Intent intent : received) {
            if (intent.getAction().equals(P + action)) {
                return intent;
            }
        }
        return null;
    }
}
