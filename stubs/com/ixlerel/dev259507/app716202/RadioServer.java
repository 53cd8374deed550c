/*
 * Each stream request holds its own pooled thread and updates the shared listener counts under the
 * server's lock, and /7.html reads those counts under the same lock.
 */
package com.ixlerel.dev259507.app716202;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the stations' Shoutcast servers (not part of the app): a small HTTP server on this
 * machine's loopback address. It streams audio bytes at /stream/NAME (every open connection is a
 * listener), reports its live state at /7.html as Shoutcast does, serves /NAME.pls and /NAME.m3u
 * playlists of two of its streams, and plain files for downloads at /files/NAME (404 for names
 * starting with "missing").
 * Run: java -cp target/classes com.ixlerel.dev259507.app716202.RadioServer [port] [audio file]
 */
public class RadioServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final int port;
    private final byte[] audio;
    private final Map<String, Integer> listeners = new HashMap<>();
    private int current;
    private int peak;
    private volatile boolean running = true;
    private volatile String songTitle = "Stand-in Artist - Stand-in Song";
    private volatile int bitrate = 128;
    private volatile int maxListeners = 100;
    private volatile int fileSize = 64 * 1024;

    private RadioServer(int port, byte[] audio) throws IOException {
        this.port = port;
        this.audio = audio;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on the port, streaming silent MPEG audio frames that it makes. */
    public static RadioServer start(int port) throws IOException {
        return new RadioServer(port, silentFrames());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("radio.port", 8000);
        byte[] audio = args.length > 1 ? Files.readAllBytes(Paths.get(args[1])) : silentFrames();
        new RadioServer(port, audio);
        System.out.println("Radio server on http://localhost:" + port + "/");
    }

    public void setSongTitle(String title) { songTitle = title; }

    public void setBitrate(int kbps) { bitrate = kbps; }

    public void setMaxListeners(int max) { maxListeners = max; }

    public void stop() {
        running = false;
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/7.html")) {
                sendText(exchange, 200, "text/html", "<html><body>" + stats() + "</body></html>");
            } else if (path.startsWith("/stream/")) {
                stream(exchange);
            } else if (path.endsWith(".pls") || path.endsWith(".m3u")) {
                sendText(exchange, 200, "audio/x-mpegurl", playlist(path));
            } else if (path.startsWith("/files/") && !path.startsWith("/files/missing")) {
                exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                exchange.sendResponseHeaders(200, fileSize);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int sent = 0; sent < fileSize; sent += audio.length) {
                        out.write(audio, 0, Math.min(audio.length, fileSize - sent));
                    }
                }
            } else {
                sendText(exchange, 404, "text/plain", "Not found");
            }
        } finally {
            exchange.close();
        }
    }

    /** Shoutcast's seven values: current, status, peak, max, unique, bitrate, song title. */
    private synchronized String stats() {
        // The status field is always 1 here, whereas Shoutcast reports 0 while no source is
        // connected.
        return current + ",1," + peak + "," + maxListeners + "," + listeners.size() + "," + bitrate + "," + songTitle;
    }

    private String playlist(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        StringBuilder text = new StringBuilder(path.endsWith(".pls") ? "[playlist]\nNumberOfEntries=2\n" : "#EXTM3U\n");
        for (int i = 1; i <= 2; i++) {
            String url = "http://localhost:" + port + "/stream/" + name + "-" + i;
            if (path.endsWith(".pls")) {
                text.append("File").append(i).append('=').append(url).append('\n')
                        .append("Title").append(i).append('=').append(name).append(' ').append(i).append('\n')
                        .append("Length").append(i).append("=-1\n");
            } else {
                text.append("#EXTINF:-1,").append(name).append(' ').append(i).append('\n').append(url).append('\n');
            }
        }
        return path.endsWith(".pls") ? text.append("Version=2\n").toString() : text.toString();
    }

    private void stream(HttpExchange exchange) throws IOException {
        String client = exchange.getRemoteAddress().getAddress().getHostAddress();
        synchronized (this) {
            // maxListeners is only reported and connections past it are still accepted, whereas
            // Shoutcast turns listeners away when it is full.
            listeners.merge(client, 1, Integer::sum);
            peak = Math.max(peak, ++current);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate));
            // The reply carries no icy-metaint header and the request's Icy-MetaData header is
            // ignored, so no titles are sent inside the stream, unlike Shoutcast, which
            // interleaves metadata when a client asks for it.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            while (running) {
                out.write(audio);
                out.flush();
                Thread.sleep(Math.max(1, audio.length * 8L / bitrate));
            }
        } catch (IOException | InterruptedException gone) {
            // the listener went away, or the server stops
        } finally {
            synchronized (this) {
                current--;
                if (listeners.merge(client, -1, Integer::sum) == 0) {
                    listeners.remove(client);
                }
            }
        }
    }

    private static void sendText(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    /** One second of silent MPEG-1 Layer III frames, 128 kbps at 44.1 kHz (418-byte frames, padded). */
    private static byte[] silentFrames() {
        byte[] frames = new byte[418 * 38];
        for (int i = 0; i < frames.length; i += 418) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x92;
            frames[i + 3] = (byte) 0x64;
        }
        return frames;
    }
}
