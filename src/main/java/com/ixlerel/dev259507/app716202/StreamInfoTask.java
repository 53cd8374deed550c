/*
 * Fetches the /7.html statistics page of a Shoutcast server in the background and turns it into a
 * ShoutcastStats for a listener. doInBackground builds the page URL from the stream URL, reads a
 * capped reply and parses its body. It records an error code in a field, and onPostExecute passes
 * that code to an ErrorListener. Each instance looks up only the first URL it is given.
 */
package com.ixlerel.dev259507.app716202;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the statistics of a stream's Shoutcast server from /7.html on the stream URL's host and
 * port. The listener hears on the main thread; after an error it still gets a null result.
 */
final class StreamInfoTask extends InfoLoadTask<String, ShoutcastStats> {
    /** Receives the stats, or null when the lookup failed. */
    interface Listener {
        void onStatsLoaded(ShoutcastStats stats);
    }

    /** Also told of a failed lookup, before the null result: -1 request failed, -3 bad reply. */
    interface ErrorListener extends Listener {
        void onError(String url, int code);
    }

    /**
     * A cap in bytes on how much of the reply is read.
     */
    private static final int MAX_PAGE = 8192;
    /**
     * Passed as both timeout arguments of HttpDownloader.openConnection.
     */
    private static final int TIMEOUT = 15000;

    private final Listener listener;
    private String url;
    /**
     * Stays 0 on success; set to -1 or -3 only on the path that returns null.
     */
    private int error;

    StreamInfoTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected ShoutcastStats doInBackground(String... urls) {
        // Only the first argument is used; an empty array throws.
        url = urls[0];
        String page;
        try {
            URL stream = new URL(url);
            URL statsPage = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            // A Shoutcast server sends its stream, not the page, to a client that is no browser.
            HttpURLConnection connection = HttpDownloader.openConnection(statsPage.toString(), null, "Mozilla/5.0",
                    TIMEOUT, TIMEOUT);
            try {
                page = read(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a bad stream URL also gives -1.
            error = -1;
            return null;
        }
        ShoutcastStats stats = parse(page);
        if (stats == null) {
            error = -3;
        }
        return stats;
    }

    @Override
    protected void onPostExecute(ShoutcastStats stats) {
        // ErrorListener hears first, then every listener gets onStatsLoaded, with null on failure.
        if (stats == null && listener instanceof ErrorListener) {
            ((ErrorListener) listener).onError(url, error);
        }
        listener.onStatsLoaded(stats);
    }

    /** Reads at most MAX_PAGE bytes: a server without the page may send audio instead. */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int count;
            // Each read asks for at most the smaller of 1024 and what is left under the cap. After
            // eight full reads of 1024 bytes, size is 8192 and the loop stops without reading
            // further.
            while (page.size() < MAX_PAGE && (count = in.read(buffer, 0, Math.min(buffer.length, MAX_PAGE - page.size()))) != -1) {
                page.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // The bytes are decoded as UTF-8 whatever charset the server names.
        return page.toString("UTF-8");
    }

    /**
     * The body holds seven comma-separated values: current listeners, status, peak, max, unique
     * listeners, bitrate and the song title (which may itself hold commas). Null when it does not.
     */
    private static ShoutcastStats parse(String page) {
        // The tags are searched in a lowercase copy, so <BODY> matches too.
        String lower = page.toLowerCase();
        int start = lower.indexOf("<body>");
        int end = lower.indexOf("</body>", start);
        if (start < 0 || end < 0) {
            return null;
        }
        // The limit of 7 keeps commas in the title: "5,1,10,100,4,128,Artist, Song" gives the
        // title "Artist, Song".
        String[] values = page.substring(start + "<body>".length(), end).split(",", 7);
        if (values.length != 7) {
            return null;
        }
        ShoutcastStats stats = new ShoutcastStats();
        try {
            stats.currentListeners = Integer.parseInt(values[0].trim());
            stats.status = Integer.parseInt(values[1].trim());
            stats.peakListeners = Integer.parseInt(values[2].trim());
            stats.maxListeners = Integer.parseInt(values[3].trim());
            stats.uniqueListeners = Integer.parseInt(values[4].trim());
            stats.bitrate = Integer.parseInt(values[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        // The title is kept untrimmed, unlike the numbers.
        stats.songTitle = values[6];
        return stats;
    }
}
