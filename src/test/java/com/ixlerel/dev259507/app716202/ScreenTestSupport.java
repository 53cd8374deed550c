/*
 * Sets up the Robolectric side of the screen tests. One static RadioServer is shared by every
 * instance in the JVM until stopServer(). The shadow MediaPlayer learns every stream that the
 * app's track arrays name, and each Service class is backed by a single real instance whose binder
 * answers bindService. runServices and idleUntil drain the started-service queue and the loopers,
 * so a test can act and then wait for the results of that act. The constructor must start the
 * server before it registers the streams, because playlist files are fetched from that server.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part in screen tests (Robolectric is the host): the stand-in radio server, started
 * once; every station stream of the app's track_files arrays known to the shadow MediaPlayer
 * (the streams of a playlist-file entry are read from the server); a real AudioService whose
 * binder answers bindService; and the services the app starts handed to the real services.
 * Make one per test (Robolectric resets the shadows between tests); a test class that uses it
 * calls stopServer() in its @AfterClass, so other tests can have the port.
 */
public final class ScreenTestSupport {
    /** The stand-in server's port: the stations' URLs in arrays.xml name it. */
    public static final int PORT = 8000;
    /** How long a stream plays in the shadow MediaPlayer: a day, i.e. never ends in a test. */
    private static final int STREAM_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Wall-clock limit for idleUntil, in milliseconds.
     */
    private static final long TIMEOUT_MILLIS = 10_000;
    /**
     * Matches an http or https URL up to the next whitespace; it is used to find URLs inside
     * playlist text and to test whole entries.
     */
    private static final Pattern HTTP_URL = Pattern.compile("https?://\\S+");
    private static RadioServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per Service class, created on first use; later starts of that class reuse it,
     * so the service keeps its state within a test.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Incremented for every start delivered, so each startCommand gets a new id.
     */
    private int startId;

    public ScreenTestSupport() {
        // The server must run before registerStreams reads playlist files from it.
        server();
        registerStreams();
        bind(AudioService.class);
    }

    /** The stand-in radio server, started on first use and kept until stopServer(). */
    public static synchronized RadioServer server() {
        if (server == null) {
            try {
                server = RadioServer.start(PORT);
            } catch (IOException e) {
                // Any failure to start the server is reported as the port being busy.
                throw new IllegalStateException("port " + PORT + " is busy", e);
            }
        }
        return server;
    }

    /** Stops the server (then no station answers); the next server() starts it again. */
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The real service of this class the host runs, created on first use. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        // The map is keyed by class, so the controller stored for type holds a service of that
        // type.
        return (T) controller(type).get();
    }

    /** Makes bindService on this class connect to the real service. */
    public <T extends Service> T bind(Class<T> type) {
        T service = service(type);
        // The binder that onBind returns is registered for this component, so the app's
        // bindService connects to the same instance that service() returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                service.onBind(new Intent(app, type)));
        return service;
    }

    /**
     * Hands every service the app started to the real one (an IntentService gets its own instance
     * and its worker is run to the end), idling the main looper after each, until none is left.
     */
    public void runServices() {
        // Idles first so that starts posted by pending main-looper work are queued before the
        // queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Started-service intents without a component are taken off the queue but not
            // delivered.
            if (intent.getComponent() != null) {
                deliver(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the services and the main looper until done holds (background work included). */
    public void idleUntil(String what, BooleanSupplier done) {
        // The deadline is real time, not looper time, because background threads also need to
        // finish.
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            runServices();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            try {
                // The short sleep lets worker threads run between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void deliver(Intent intent) {
        Class<? extends Service> type;
        try {
            // Resolves the target class by name; a class that is not a Service makes asSubclass
            // throw ClassCastException.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no such service: " + intent.getComponent(), e);
        }
        if (IntentService.class.isAssignableFrom(type)) {
            // Each IntentService start gets a fresh instance, as the platform gives it one.
            ServiceController<? extends Service> job = Robolectric.buildService(type, intent).create().startCommand(0, ++startId);
            // An IntentService handles its intent on its own worker looper, so every looper except
            // the main one is idled until its work is done.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            job.destroy();
        } else {
            // Other services get the intent on the shared instance, for example the same
            // AudioService that is bound.
            controller(type).withIntent(intent).startCommand(0, ++startId);
        }
    }

    private ServiceController<? extends Service> controller(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            services.put(type, controller);
        }
        return controller;
    }

    /** Every http entry of every screen's track_files; a playlist file stands for its streams. */
    private void registerStreams() {
        Resources resources = app.getResources();
        // Each array named "<screen>_track_files" needs a matching "<screen>_track_types" array in
        // the same order; without it, the reflection error becomes an IllegalStateException.
        for (Field field : R.array.class.getFields()) {
            if (!field.getName().endsWith("_track_files")) {
                continue;
            }
            // Strips the suffix to get the screen prefix; for example "x_track_files" gives "x".
            String screen = field.getName().substring(0, field.getName().length() - "_track_files".length());
            String[] files;
            String[] types;
            try {
                files = resources.getStringArray(field.getInt(null));
                types = resources.getStringArray(R.array.class.getField(screen + "_track_types").getInt(null));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            for (int i = 0; i < files.length; i++) {
                // A playlist entry is fetched and every URL in its text is registered; any other
                // entry is registered only when the whole string is a URL.
                if ("playlist".equals(types[i].trim())) {
                    Matcher streams = HTTP_URL.matcher(read(files[i]));
                    while (streams.find()) {
                        registerStream(streams.group());
                    }
                } else if (HTTP_URL.matcher(files[i]).matches()) {
                    registerStream(files[i]);
                }
            }
        }
    }

    private static void registerStream(String url) {
        // Gives each URL a 24-hour duration and a preparation delay of 0, so a stream prepares at
        // once and never reaches its end during a test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(STREAM_MILLIS, 0));
    }

    private static String read(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A file that cannot be read yields empty text, so it registers no streams instead of
            // failing.
            return "";
        }
    }
}
