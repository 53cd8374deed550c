/*
 * Runs the three lookup tasks, StreamInfoTask, FileInfoTask and AssetInfoTask, directly and
 * records what reaches their listeners. Stream stats come from a live RadioServer, a closed port
 * or a small HttpServer that sends a short reply. File and asset tags come from entries registered
 * in ShadowMediaMetadataRetriever. After each execute, finish waits for the background result and
 * drains the main looper, so every listener call has landed before the asserts.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoLookupTest {
    /**
     * Every listener call appends one line here in call order, so a test asserts the whole
     * sequence at once.
     */
    private final List<String> events = new ArrayList<>();
    private TrackInfo info;

    /**
     * Used by the stream tests and also handed to FileInfoTask by the unreadable-file test.
     */
    private final StreamInfoTask.ErrorListener listener = new StreamInfoTask.ErrorListener() {
        @Override
        public void onStatsLoaded(ShoutcastStats stats) {
            // Flattens the stats as current, status, peak, max, unique, bitrate and song title,
            // comma-joined; a null result becomes "no stats". The song title may hold commas
            // itself, as in the first test.
            events.add(stats == null ? "no stats" : stats.currentListeners + "," + stats.status + ","
                    + stats.peakListeners + "," + stats.maxListeners + "," + stats.uniqueListeners + ","
                    + stats.bitrate + "," + stats.getSongTitle());
        }

        @Override
        public void onError(String url, int code) {
            // An error line is the code, a space, then the url.
            events.add(code + " " + url);
        }
    };

    /**
     * Keeps only the last TrackInfo delivered; a test that reads info before any delivery gets
     * null.
     */
    private final TrackInfoCallback callback = new TrackInfoCallback() {
        @Override
        public void onTrackInfo(TrackInfo trackInfo) {
            info = trackInfo;
        }
    };

    /**
     * get waits up to 20 seconds for the background work, rethrowing its failure or timing out.
     * Idling the main looper then runs what the task posted back to the main thread, such as
     * onPostExecute.
     */
    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamStatsAreTheServersAtThatMoment() throws Exception {
        // Fixed port 8000, the same one the saved-list test's file uri names.
        RadioServer server = RadioServer.start(8000);
        try {
            server.setSongTitle("Artist - Song, live");
            server.setBitrate(64);
            server.setMaxListeners(50);
            InputStream stream = new URL("http://localhost:8000/stream/a").openStream();
            try {
                // Reading a byte makes this the one open listener the stats report.
                stream.read();
                StreamInfoTask task = new StreamInfoTask(listener);
                task.execute("http://localhost:8000/stream/a");
                finish(task);
            } finally {
                stream.close();
            }
        } finally {
            server.stop();
        }
        // Expected: 1 current, status 1, peak 1, max 50, unique 1, bitrate 64, then the song title
        // with its comma kept.
        assertEquals(Arrays.asList("1,1,1,50,1,64,Artist - Song, live"), events);
    }

    @Test
    public void serverThatDoesNotAnswerGivesMinusOne() throws Exception {
        // Port 0 lets the system choose a free port; closing the socket leaves a port nobody
        // listens on, so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        String url = "http://localhost:" + socket.getLocalPort() + "/;stream.mp3";
        socket.close();
        StreamInfoTask task = new StreamInfoTask(listener);
        task.execute(url);
        finish(task);
        // The error comes first, code -1 with the url as given, then the stats listener receives
        // null.
        assertEquals(Arrays.asList("-1 " + url, "no stats"), events);
    }

    @Test
    public void replyThatIsNotSevenValuesGivesMinusThree() throws Exception {
        // Only /7.html is served; the url given to the task is /live on the same port, and the
        // error reports that url.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/7.html", exchange -> {
            // The body holds five comma-separated values, where the test name calls for seven.
            byte[] body = "<html><body>1,1,5,100,1</body></html>".getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, equal to the character count here because the
            // body is ASCII.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/live";
        try {
            StreamInfoTask task = new StreamInfoTask(listener);
            task.execute(url);
            finish(task);
        } finally {
            // stop(0) closes at once, without waiting for open exchanges.
            server.stop(0);
        }
        // A wrong value count yields code -3, then null stats, in that order.
        assertEquals(Arrays.asList("-3 " + url, "no stats"), events);
    }

    @Test
    public void fileTagsAreRead() throws Exception {
        // The path need not exist on disk; the shadow answers from metadata registered under it.
        String path = "/sdcard/Music/song.mp3";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        FileInfoTask task = new FileInfoTask(callback);
        task.execute(path);
        finish(task);
        // Genre was not registered, so it comes back as the empty string, not null.
        assertEquals(Arrays.asList("Song", "Artist", "Album", "1999", ""),
                Arrays.asList(info.title, info.artist, info.album, info.year, info.genre));
    }

    @Test
    public void assetTagsAreRead() throws Exception {
        File file = File.createTempFile("asset", ".mp3");
        // 1000 zero bytes; only the byte range matters, since the tags come from the shadow.
        Files.write(file.toPath(), new byte[1000]);
        AssetFileDescriptor asset = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 200, 500);
        // Built from the same descriptor, offset 200 and length 500 as the asset, so it matches
        // the source the task reads.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), 200, 500);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Jazz");
        AssetInfoTask task = new AssetInfoTask(callback);
        task.execute(asset);
        finish(task);
        // Title, album and year were not registered and come back empty.
        assertEquals(Arrays.asList("", "Band", "", "", "Jazz"),
                Arrays.asList(info.title, info.artist, info.album, info.year, info.genre));
        file.delete();
    }

    @Test
    public void unreadableFileTellsAStatsListenerMinusOne() throws Exception {
        String path = "/sdcard/Music/broken.mp3";
        // Any lookup of this path throws, as an unreadable file would.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException());
        FileInfoTask task = new FileInfoTask(listener);
        task.execute(path);
        finish(task);
        // A failed read is reported like an unreachable stream: error -1 with the path, then null
        // stats.
        assertEquals(Arrays.asList("-1 " + path, "no stats"), events);
    }
}
