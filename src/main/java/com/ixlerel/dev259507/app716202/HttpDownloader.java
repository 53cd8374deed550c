/*
 * Opens checked HTTP GET connections and streams their bodies into files. A caller first calls
 * openConnection, which throws on any non-2xx status, may check the content type with
 * isContentTypeIn, and then hands the connection to downloadToFile. downloadToFile reports size
 * and progress through a ProgressListener, always disconnects, and from then on owns the
 * connection.
 */
package com.ixlerel.dev259507.app716202;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Plain HTTP GET downloads into files.
 */
public final class HttpDownloader {

    public interface ProgressListener {
        /** Called first with the response's length, -1 when the server gives none. */
        void setTotalBytes(long totalBytes);

        /** Size of the read buffer: at most this many bytes between two onProgress calls. */
        int getBufferSize();

        /** Returns true when the download is cancelled: the copy then stops. */
        boolean onProgress(long progressBytes);
    }

    /**
     * Opens a GET request and reads the response status: anything but 2xx throws. acceptHeader and
     * userAgent are sent when not null.
     */
    public static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent,
            int connectTimeoutMs, int readTimeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        int code = connection.getResponseCode();
        // Integer division keeps the hundreds digit: 200 and 206 give 2 and pass, while 304 gives
        // 3 and 404 gives 4, and both throw.
        if (code / 100 != 2) {
            String message = "HTTP " + code + " " + connection.getResponseMessage() + ": " + url;
            // The message is built before the disconnect, so getResponseMessage is still read from
            // the open connection.
            connection.disconnect();
            throw new IOException(message);
        }
        return connection;
    }

    /**
     * True when the response's content type (without parameters such as charset) is one of
     * mimeTypes (lower case).
     */
    public static boolean isContentTypeIn(HttpURLConnection connection, Collection<String> mimeTypes) {
        String type = connection.getContentType();
        if (type == null) {
            return false;
        }
        // For example "audio/mpeg; charset=UTF-8" is cut to "audio/mpeg" before the trimmed,
        // lower-cased lookup.
        int semicolon = type.indexOf(';');
        if (semicolon >= 0) {
            type = type.substring(0, semicolon);
        }
        return mimeTypes.contains(type.trim().toLowerCase(Locale.US));
    }

    /**
     * Copies the response body into file, up to listener.getBufferSize() bytes per read, with
     * onProgress after each read. Stops when onProgress reports a cancel. A cancelled or failed
     * copy leaves no file behind.
     */
    public static void downloadToFile(HttpURLConnection connection, File file, ProgressListener listener)
            throws IOException {
        boolean complete = false;
        try {
            // The -1 that getContentLength gives for an unknown length is passed on as it is.
            listener.setTotalBytes(connection.getContentLength());
            byte[] buffer = new byte[listener.getBufferSize()];
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                long done = 0;
                int count;
                // read returns -1 only at the end of the stream, and a zero-byte read simply loops
                // again.
                while ((count = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, count);
                    done += count;
                    if (listener.onProgress(done)) {
                        // Returning here leaves complete false, so the outer finally deletes the
                        // partial file.
                        return;
                    }
                }
                complete = true;
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
            if (!complete) {
                // This runs on a cancel and on any exception, including one from opening the input
                // stream or the file, so only a fully copied body stays on disk.
                file.delete();
            }
        }
    }
}
