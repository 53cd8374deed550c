/*
 * Runs every playlist manager service through the LOAD, EXPAND, SAVE and CANCEL requests a screen
 * sends, and checks the local broadcasts each one answers with. Each test loops over MANAGERS,
 * builds explicit intents from a manager's screen prefix, and starts the service with Robolectric.
 * It then drains the worker loopers before the main looper, so the queued broadcasts reach the
 * receiver that setUp registered. The manager's current playlist, its saved JSON file and its
 * persisted status are then checked through the static helpers that each Pm wraps. The expand
 * tests bind local port 8000, either through RadioServer or through a bare ServerSocket, so only
 * one of them may hold it at a time.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The nine PlaylistManagers' jobs, each run through the intents a screen sends. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {
    /**
     * Actions are built per screen from this prefix, while the extra keys below share one prefix
     * with no screen name in it.
     */
    private static final String APP = "com.ixlerel.dev259507.app716202.";
    private static final String EXTRA = APP + "PlaylistManager.extra.";

    /** One manager: its class and its own names for the static helpers. */
    static class Pm {
        /**
         * The service class that is started; its simple name also yields the screen prefix used
         * for actions, files and resource names.
         */
        final Class<? extends Service> type;
        final String screen;
        /**
         * The static setter and getter of the manager's in-memory playlist; the managers name
         * these differently, for example setCurrentPlaylist, setLoadedPlaylist or setLastPlaylist.
         */
        final Consumer<Playlist> set;
        final Supplier<Playlist> get;
        /**
         * The status helper and the three busy checks, which read the status persisted in the
         * manager's SharedPreferences.
         */
        final Function<ContextWrapper, PlaylistStatus> status;
        final Function<ContextWrapper, Boolean> expanding, loading, saving;

        Pm(Class<? extends Service> type, Consumer<Playlist> set, Supplier<Playlist> get,
                Function<ContextWrapper, PlaylistStatus> status, Function<ContextWrapper, Boolean> expanding,
                Function<ContextWrapper, Boolean> loading, Function<ContextWrapper, Boolean> saving) {
            this.type = type;
            // Strips the class suffix, so Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager
            // gives the screen Shoutcastradio_1588409445_0ad5cb8056.
            this.screen = type.getSimpleName().replace("_PlaylistManager", "");
            this.set = set;
            this.get = get;
            this.status = status;
            this.expanding = expanding;
            this.loading = loading;
            this.saving = saving;
        }

        String action(String name) {
            // For example, action("broadcast.ERROR") gives APP + screen +
            // ".PlaylistManager.broadcast.ERROR", which is the form both the receiver filter and
            // the request intents use.
            return APP + screen + ".PlaylistManager." + name;
        }

        String filename() {
            // The file the manager is told to load or save; every screen has its own, so the
            // managers in one loop never share a file.
            return screen + "_playlist.json";
        }

        boolean hasPlaylistFile() {
            // Only the screen ending in 1f2eaf18f5 has no playlist file entry to fetch; the expand
            // tests skip their fetched-entry checks, and the error and cancel tests skip it
            // entirely, when this is false.
            return !screen.endsWith("1f2eaf18f5");
        }

        @Override
        public String toString() {
            return screen;
        }
    }

    /**
     * The nine managers share one behaviour but expose it under different helper names (readStatus
     * or getStatus, isLoading, isLoadingOrExpanding or isBusyLoading), so each entry binds its own
     * method references. The tests can then call them uniformly.
     */
    static final List<Pm> MANAGERS = Arrays.asList(
            new Pm(Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.class,
                    Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager::setCurrentPlaylist,
                    Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager::getCurrentPlaylist,
                    Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager::readStatus,
                    Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager::isExpanding,
                    Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager::isLoadingOrExpanding,
                    Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager::isSavingOrExpanding),
            new Pm(Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.class,
                    Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager::setCurrentPlaylist,
                    Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager::getCurrentPlaylist,
                    Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager::getStatus,
                    Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager::isExpanding,
                    Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager::isLoading,
                    Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager::isSaving),
            new Pm(Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager.class,
                    Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager::setLoadedPlaylist,
                    Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager::getLoadedPlaylist,
                    Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager::readStatus,
                    Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager::isExpanding,
                    Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager::isLoadingOrExpanding,
                    Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager::isSavingOrExpanding),
            new Pm(Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.class,
                    Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager::setCurrentPlaylist,
                    Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager::getCurrentPlaylist,
                    Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager::readStatus,
                    Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager::isExpanding,
                    Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager::isLoadingOrExpanding,
                    Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager::isSavingOrExpanding),
            new Pm(Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.class,
                    Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager::setCurrentPlaylist,
                    Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager::getCurrentPlaylist,
                    Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager::readStatus,
                    Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager::isExpanding,
                    Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager::isLoadingOrExpanding,
                    Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager::isSavingOrExpanding),
            new Pm(Shoutcastradio_1588409556_88df731e32_PlaylistManager.class,
                    Shoutcastradio_1588409556_88df731e32_PlaylistManager::setCurrentPlaylist,
                    Shoutcastradio_1588409556_88df731e32_PlaylistManager::getCurrentPlaylist,
                    Shoutcastradio_1588409556_88df731e32_PlaylistManager::getStatus,
                    Shoutcastradio_1588409556_88df731e32_PlaylistManager::isExpanding,
                    Shoutcastradio_1588409556_88df731e32_PlaylistManager::isLoadingOrExpanding,
                    Shoutcastradio_1588409556_88df731e32_PlaylistManager::isSavingOrExpanding),
            new Pm(Shoutcastradio_1588409593_f663ad68d5_PlaylistManager.class,
                    Shoutcastradio_1588409593_f663ad68d5_PlaylistManager::setLastPlaylist,
                    Shoutcastradio_1588409593_f663ad68d5_PlaylistManager::getLastPlaylist,
                    Shoutcastradio_1588409593_f663ad68d5_PlaylistManager::readStatus,
                    Shoutcastradio_1588409593_f663ad68d5_PlaylistManager::isExpanding,
                    Shoutcastradio_1588409593_f663ad68d5_PlaylistManager::isLoading,
                    Shoutcastradio_1588409593_f663ad68d5_PlaylistManager::isSaving),
            new Pm(Shoutcastradio_1588409636_7620865329_PlaylistManager.class,
                    Shoutcastradio_1588409636_7620865329_PlaylistManager::setCurrentPlaylist,
                    Shoutcastradio_1588409636_7620865329_PlaylistManager::getCurrentPlaylist,
                    Shoutcastradio_1588409636_7620865329_PlaylistManager::getStatus,
                    Shoutcastradio_1588409636_7620865329_PlaylistManager::isExpanding,
                    Shoutcastradio_1588409636_7620865329_PlaylistManager::isBusyLoading,
                    Shoutcastradio_1588409636_7620865329_PlaylistManager::isBusySaving),
            new Pm(Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.class,
                    Shoutcastradio_1588409739_2b56e9b401_PlaylistManager::setCurrentPlaylist,
                    Shoutcastradio_1588409739_2b56e9b401_PlaylistManager::getCurrentPlaylist,
                    Shoutcastradio_1588409739_2b56e9b401_PlaylistManager::readStatus,
                    Shoutcastradio_1588409739_2b56e9b401_PlaylistManager::isExpanding,
                    Shoutcastradio_1588409739_2b56e9b401_PlaylistManager::isLoadingOrExpanding,
                    Shoutcastradio_1588409739_2b56e9b401_PlaylistManager::isSavingOrExpanding));

    private Application app;
    /**
     * Every broadcast the receiver gets, in arrival order; start() clears it so that each request
     * is judged only by its own broadcasts.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };
    /**
     * Set only by the expand tests; tearDown stops it so port 8000 is free for the next test that
     * binds it.
     */
    private RadioServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One filter listens for the five broadcast kinds of all nine managers, 45 actions in all.
        IntentFilter filter = new IntentFilter();
        for (Pm pm : MANAGERS) {
            for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
                filter.addAction(pm.action("broadcast." + name));
            }
        }
        // An intent whose categories are not all in the filter does not match, so adding DEFAULT
        // lets broadcasts that carry that category through as well as those that carry none.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        // Tests that never start the server leave this null.
        if (server != null) {
            server.stop();
        }
    }

    /** The empty playlist a screen hands its manager before it asks for an expansion. */
    private Playlist screenPlaylist(Pm pm) {
        // Built without entries but with the screen's folder name and owner class, so an expand
        // has to fill it from the resource arrays passed in the intent.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
        expander.name = pm.screen + "/radio_playlist";
        expander.ownerClass = APP + pm.screen;
        return expander.build();
    }

    /** The screen's list as its resource arrays give it, without expansion. */
    private Playlist listFromResources(Pm pm) {
        // Builds the same entries the expand intent points to, but without fetching anything, so
        // playlist file entries stay as they are; the description marks it so a load can be traced
        // back to this file.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app)
                .fromResources(app, array(pm, "files"), array(pm, "titles"), array(pm, "descriptions"), array(pm, "types"));
        expander.name = pm.screen + "/radio_playlist";
        expander.description = "saved " + pm.screen;
        return expander.build();
    }

    private int array(Pm pm, String kind) {
        // Looks the array up by name, for example
        // Shoutcastradio_1588409445_0ad5cb8056_track_files; getIdentifier returns 0 when no such
        // array exists.
        return app.getResources().getIdentifier(pm.screen + "_track_" + kind, "array", app.getPackageName());
    }

    private Intent intent(Pm pm, String action) {
        // Explicit class plus the screen's own action and filename, so the request reaches exactly
        // the one manager under test.
        return new Intent(pm.action("action." + action)).setClass(app, pm.type)
                .putExtra(EXTRA + "FILENAME", pm.filename());
    }

    private Intent expandIntent(Pm pm) {
        // Points the manager at the screen's four resource arrays; SAVE_AFTER_EXPANDING true makes
        // a successful expand also write the file and send PLAYLIST_SAVED.
        return intent(pm, "EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", array(pm, "files"))
                .putExtra(EXTRA + "TITLES_RES_ID", array(pm, "titles"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array(pm, "descriptions"))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", array(pm, "types"))
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /** Starts the manager with the intent and waits for its worker and the broadcasts. */
    private ServiceController<? extends Service> start(Pm pm, Intent intent) {
        received.clear();
        // Flags 0 and start id 1, as the first start request a service gets after create().
        ServiceController<? extends Service> service = Robolectric.buildService(pm.type, intent).create().startCommand(0, 1);
        // Without this the worker's result and its broadcasts would still be queued when the
        // caller asserts.
        finish();
        return service;
    }

    private void finish() {
        // Worker loopers are drained first because their work queues the broadcasts; the main
        // looper is drained last so that LocalBroadcastManager, which delivers through a
        // main-looper handler, hands them to the receiver.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            // Keeps only the text after the last dot, so
            // ...PlaylistManager.broadcast.PLAYLIST_SAVED becomes PLAYLIST_SAVED.
            actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
        return actions;
    }

    private Intent last() {
        // Throws IndexOutOfBoundsException when nothing was received, which fails the test before
        // the extra is read.
        return received.get(received.size() - 1);
    }

    /**
     * Items are compared by URI alone, which leaves titles and types to the few checks that need
     * them.
     */
    private static List<String> uris(Playlist playlist) {
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < playlist.size(); i++) {
            uris.add(playlist.getItemUri(i));
        }
        return uris;
    }

    @Test
    public void loadGivesTheSavedPlaylist() throws IOException {
        for (Pm pm : MANAGERS) {
            Playlist saved = listFromResources(pm);
            new Playlist.PlaylistLoader(saved).save(app, pm.filename());
            // Clearing the in-memory playlist first means the one get() returns afterwards can
            // only have come from the file.
            pm.set.accept(null);
            // The maximum age is 86400000 ms, one day, so a file written moments ago is fresh.
            start(pm, intent(pm, "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L)).destroy();
            assertEquals(pm.toString(), Arrays.asList("PLAYLIST_LOADED"), actions());
            // The broadcast carries the loaded playlist's id, and the manager's copy must keep the
            // id, description and entries that were saved.
            assertEquals(saved.id, last().getStringExtra(EXTRA + "PLAYLIST_ID"));
            Playlist loaded = pm.get.get();
            assertEquals(saved.id, loaded.id);
            assertEquals("saved " + pm.screen, loaded.description);
            assertEquals(uris(saved), uris(loaded));
            assertEquals(PlaylistStatus.FRESH, pm.status.apply(app));
        }
    }

    @Test
    public void loadWithoutSavedFileIsNotFound() {
        for (Pm pm : MANAGERS) {
            start(pm, intent(pm, "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L)).destroy();
            assertEquals(pm.toString(), Arrays.asList("PLAYLIST_NOT_LOADED"), actions());
            assertEquals(pm.toString(), "NOT_FOUND", last().getStringExtra(EXTRA + "STATUS"));
        }
    }

    /**
     * The file exists but its content cannot be parsed as a playlist, which must be reported as
     * ERROR_LOADING and not as NOT_FOUND.
     */
    @Test
    public void loadOfAFileThatIsNoPlaylistIsALoadError() throws IOException {
        for (Pm pm : MANAGERS) {
            try (OutputStream out = app.openFileOutput(pm.filename(), Context.MODE_PRIVATE)) {
                out.write("not a playlist".getBytes());
            }
            start(pm, intent(pm, "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L)).destroy();
            assertEquals(pm.toString(), Arrays.asList("PLAYLIST_NOT_LOADED"), actions());
            assertEquals(pm.toString(), "ERROR_LOADING", last().getStringExtra(EXTRA + "STATUS"));
            assertEquals(pm.toString(), PlaylistStatus.ERROR_LOADING, pm.status.apply(app));
        }
    }

    @Test
    public void loadOfAFileOlderThanTheMaxAgeIsStale() throws Exception {
        for (Pm pm : MANAGERS) {
            new Playlist.PlaylistLoader(listFromResources(pm)).save(app, pm.filename());
            // Sleeping 5 ms makes the file older than the 1 ms maximum age given below, so the
            // load reports it as STALE.
            Thread.sleep(5);
            start(pm, intent(pm, "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L)).destroy();
            assertEquals(pm.toString(), Arrays.asList("PLAYLIST_NOT_LOADED"), actions());
            assertEquals(pm.toString(), "STALE", last().getStringExtra(EXTRA + "STATUS"));
        }
    }

    @Test
    public void expandFetchesThePlaylistFileAndSaves() throws IOException {
        // Serves the playlist files that the screens' entries point to on localhost:8000.
        server = RadioServer.start(8000);
        for (Pm pm : MANAGERS) {
            Playlist screen = screenPlaylist(pm);
            pm.set.accept(screen);
            start(pm, expandIntent(pm)).destroy();
            assertEquals(pm.toString(), Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), actions());

            // each playlist file's two stations stand in its place, the other entries stay
            List<String> expected = new ArrayList<>();
            // Builds the expected order: an entry ending in .pls or .m3u is replaced in place by
            // two stream URLs named after the file, and any other entry is kept unchanged. For
            // example, .../rock.pls gives .../stream/rock-1 and .../stream/rock-2.
            for (String file : app.getResources().getStringArray(array(pm, "files"))) {
                if (file.endsWith(".pls") || file.endsWith(".m3u")) {
                    String name = file.substring(file.lastIndexOf('/') + 1, file.lastIndexOf('.'));
                    expected.add("http://localhost:8000/stream/" + name + "-1");
                    expected.add("http://localhost:8000/stream/" + name + "-2");
                } else {
                    expected.add(file);
                }
            }
            Playlist expanded = pm.get.get();
            assertEquals(pm.toString(), expected, uris(expanded));
            // Expansion fills the playlist the screen handed over and keeps its id, so later
            // requests by that id still find it.
            assertEquals(screen.id, expanded.id);
            if (pm.hasPlaylistFile()) {
                // Index 2 is read as the first fetched station; its title must be a word followed
                // by " 1", and its type must be a live stream.
                AudioItem fetched = expanded.getItem(2);
                assertTrue(fetched.title.matches("\\w+ 1"));
                assertTrue(fetched.type.isLiveStream());
            }

            Playlist.PlaylistLoader file = new Playlist.PlaylistLoader();
            file.load(app, pm.filename());
            // SAVE_AFTER_EXPANDING wrote the expanded entries, not the unexpanded ones, to the
            // screen's file.
            assertEquals(expected, uris(file.getPlaylist(app)));
            assertEquals(PlaylistStatus.SAVED, pm.status.apply(app));
        }
    }

    @Test
    public void aPlayRequestAfterAnExpandPlaysTheExpandedPlaylist() throws IOException {
        server = RadioServer.start(8000);
        for (Pm pm : MANAGERS) {
            Playlist saved = listFromResources(pm);
            new Playlist.PlaylistLoader(saved).save(app, pm.filename());
            // Loading first makes the saved playlist, with its id, the manager's current one
            // before the expand runs.
            start(pm, intent(pm, "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L)).destroy();
            // With saving turned off the expand must send only PLAYLIST_EXPANDED.
            start(pm, expandIntent(pm).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", false)).destroy();
            assertEquals(pm.toString(), Arrays.asList("PLAYLIST_EXPANDED"), actions());
            // The PLAY request names the playlist only by the saved id; because expansion keeps
            // that id, the audio service must resolve it to the very instance the manager holds,
            // which assertSame checks by identity.
            ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class,
                    new Intent(APP + "audio.action.PLAY").putExtra(APP + "extra.PLAYLIST_ID", saved.id)).create().startCommand(0, 1);
            assertSame(pm.toString(), pm.get.get(), audio.get().getPlaylist());
            audio.destroy();
        }
    }

    @Test
    public void expandOfAPlaylistFileThatCannotBeFetchedIsAnError() {
        for (Pm pm : MANAGERS) {
            // A screen with nothing to fetch cannot fail this way, so it is skipped.
            if (!pm.hasPlaylistFile()) {
                continue;
            }
            pm.set.accept(screenPlaylist(pm));
            start(pm, expandIntent(pm)).destroy();
            assertEquals(pm.toString(), Arrays.asList("ERROR"), actions());
            assertEquals(pm.toString(), "ERROR_EXPANDING", last().getStringExtra(EXTRA + "STATUS"));
            assertEquals(PlaylistStatus.ERROR_EXPANDING, pm.status.apply(app));
        }
    }

    @Test
    public void cancelStopsARunningExpand() throws Exception {
        for (Pm pm : MANAGERS) {
            if (!pm.hasPlaylistFile()) {
                continue;
            }
            Playlist screen = screenPlaylist(pm);
            pm.set.accept(screen);
            received.clear();
            ServiceController<? extends Service> service;
            // a station that takes the request and does not answer until the cancel is in
            ServerSocket station = new ServerSocket(8000);
            service = Robolectric.buildService(pm.type, expandIntent(pm)).create().startCommand(0, 1);
            // accept() returns only once the manager's worker has connected, so the expand is
            // known to be in flight when the status is checked and the cancel is sent.
            Socket request = station.accept();
            assertTrue(pm.expanding.apply(app));
            // CANCEL goes to the same service instance as a second start request, start id 2,
            // while the first is still waiting for an answer.
            service.withIntent(new Intent(pm.action("action.CANCEL")).setClass(app, pm.type)).startCommand(0, 2);
            // Closing both sockets ends the worker's pending request and frees port 8000 for the
            // next manager in the loop.
            station.close();
            request.close();
            finish();
            service.destroy();
            assertEquals(pm.toString(), Arrays.asList("ERROR"), actions());
            assertEquals(pm.toString(), "CANCELLED_EXPANDING", last().getStringExtra(EXTRA + "STATUS"));
            // A cancelled expand leaves the manager holding the playlist the screen gave it, with
            // no fetched entries added.
            assertEquals(screen, pm.get.get());
        }
    }

    @Test
    public void saveWritesTheCurrentPlaylist() throws IOException {
        for (Pm pm : MANAGERS) {
            Playlist current = listFromResources(pm);
            pm.set.accept(current);
            // SAVE writes whatever playlist is current, and its broadcast echoes back the filename
            // it wrote.
            start(pm, intent(pm, "SAVE")).destroy();
            assertEquals(pm.toString(), Arrays.asList("PLAYLIST_SAVED"), actions());
            assertEquals(pm.filename(), last().getStringExtra(EXTRA + "FILENAME"));
            Playlist.PlaylistLoader file = new Playlist.PlaylistLoader();
            file.load(app, pm.filename());
            assertEquals(uris(current), uris(file.getPlaylist(app)));
        }
    }

    @Test
    public void statusHelpersReadThePersistedStatus() {
        for (Pm pm : MANAGERS) {
            // A manager with no stored status reports UNKNOWN.
            assertEquals(PlaylistStatus.UNKNOWN, pm.status.apply(app));
            for (PlaylistStatus status : new PlaylistStatus[] {PlaylistStatus.LOADING, PlaylistStatus.EXPANDING, PlaylistStatus.SAVING, PlaylistStatus.SAVED}) {
                // Writes the status the way the managers persist it: the enum name under the key
                // STATUS in preferences named after the screen. commit() is synchronous, so the
                // helpers read the new value at once.
                app.getSharedPreferences(APP + pm.screen + ".PlaylistManager", Context.MODE_PRIVATE)
                        .edit().putString("STATUS", status.name()).commit();
                assertEquals(status, pm.status.apply(app));
                // EXPANDING counts as busy for all three checks, LOADING only for loading, SAVING
                // only for saving, and SAVED for none.
                assertEquals(pm + " " + status, status == PlaylistStatus.EXPANDING, pm.expanding.apply(app));
                assertEquals(pm + " " + status, status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING, pm.loading.apply(app));
                assertEquals(pm + " " + status, status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING, pm.saving.apply(app));
            }
        }
    }
}
