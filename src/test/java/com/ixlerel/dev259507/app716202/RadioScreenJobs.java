/*
 * Runs one radio screen through its user-facing jobs inside Robolectric, with each concrete
 * subclass naming the screen class, its title and the station titles it should list. Before each
 * test, a fresh ScreenTestSupport starts or reuses the radio server, registers the streams and
 * binds the real AudioService. The screen is then launched from its launcher entry, and the test
 * waits until every station row is laid out. Helpers drive the screen through its rows, its
 * toolbar menu, its onClick and its context menu, and run the started services after each action.
 * Tests then check the service, the views, the dialogs and the PlaylistManager broadcasts that the
 * receiver has recorded.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of a radio screen whose list goes through its PlaylistManager (a playlist file among
 * its stations), run from its launcher entry with the real AudioService bound and the stand-in
 * radio server running. Each screen's test class names the screen and what it lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public abstract class RadioScreenJobs {
    /**
     * Activity class under test; its simple name is part of the broadcast actions and of the saved
     * playlist file name.
     */
    private final Class<? extends AppCompatActivity> screen;
    private final String title;
    /**
     * Station titles expected in row order; List.of makes the list unmodifiable and rejects null
     * titles.
     */
    private final List<String> stations;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Last segment of each PlaylistManager action received, in arrival order, for example
     * PLAYLIST_NOT_LOADED then PLAYLIST_EXPANDED on a first start.
     */
    private final List<String> managerBroadcasts = new ArrayList<>();
    private final BroadcastReceiver managerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps only the text after the last dot: an action ending in
            // ".broadcast.PLAYLIST_SAVED" is stored as "PLAYLIST_SAVED"; an action with no dot
            // gives lastIndexOf -1, so the whole string is kept.
            managerBroadcasts.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
    };
    ScreenTestSupport host;
    private AudioService service;
    private ResolveInfo launcherEntry;
    /**
     * Replaced by every launch(), and replaced inside the recreation test, so always read it after
     * the last launch.
     */
    ActivityController<? extends AppCompatActivity> controller;
    private AppCompatActivity activity;
    private RecyclerView rows;

    RadioScreenJobs(Class<? extends AppCompatActivity> screen, String title, String... stations) {
        this.screen = screen;
        this.title = title;
        this.stations = List.of(stations);
    }

    @Before
    public void openFromLauncher() {
        host = new ScreenTestSupport();
        // Same instance that bindService connects to, so assertions on it see what the screen's
        // calls did.
        service = host.service(AudioService.class);
        IntentFilter filter = new IntentFilter();
        // The receiver is registered before launch() so that the first load or expand broadcasts
        // of the start are already recorded.
        for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"}) {
            // Actions are scoped by the screen's simple name, so only this screen's manager is
            // heard.
            filter.addAction("com.ixlerel.dev259507.app716202." + screen.getSimpleName() + ".PlaylistManager.broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(managerReceiver, filter);
        launch();
    }

    @After
    public void close() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(managerReceiver);
        // A test may already have destroyed its activity; pausing or destroying it a second time
        // through the controller is skipped.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Frees the port for tests that run a radio server of their own. */
    @AfterClass
    public static void stopServer() {
        ScreenTestSupport.stopServer();
    }

    @Test
    public void opensWithTitleControlsAndTheStationsItsManagerExpanded() {
        // The launcher label and the action bar title must both match the title the subclass
        // passes in.
        assertEquals(title, launcherEntry.loadLabel(app.getPackageManager()).toString());
        assertEquals(title, activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.music_controls) instanceof LinearLayout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        // no saved list yet: the load finds nothing, the manager expands the playlist file
        assertEquals(List.of("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED"), managerBroadcasts.subList(0, 2));
        assertEquals(stations, rowTitles());
    }

    @Test
    public void tappingARowPlaysItsStation() {
        // play() returns only once the service reports Playing, so the view checks below see the
        // final state.
        play(1);
        assertEquals(stations.get(1), service.getCurrentItem().title);
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(stations.get(1), text(activity, R.id.track_title));
        // Only the tapped row is marked activated; row 0 stays plain.
        assertFalse(rows.getChildAt(0).isActivated());
        assertTrue(rows.getChildAt(1).isActivated());
        assertEquals("Playing", text(rows.getChildAt(1), R.id.row_state));
    }

    @Test
    public void pausePlayStopAndNextPreviousGoThroughTheService() {
        play(0);
        click(R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        View time = activity.findViewById(R.id.time_current);
        int shown = time.getVisibility();
        // Advances the main looper 500 ms of fake time; while paused, the current-time view must
        // have changed visibility by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(shown, time.getVisibility());

        click(R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        // After resuming, the current-time view is back to VISIBLE whatever phase it was in.
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());

        // the control bar has no next and previous buttons: their ids go to the screen's onClick
        click(R.id.next);
        // Next from row 0 moves both the service's current item and the activated row to station
        // 1.
        assertEquals(stations.get(1), service.getCurrentItem().title);
        assertTrue(rows.getChildAt(1).isActivated());
        click(R.id.prev);
        assertEquals(stations.get(0), service.getCurrentItem().title);

        click(R.id.stop);
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        // Stop resets the time to "0:00" and clears the track title.
        assertEquals("0:00", text(activity, R.id.time_current));
        assertEquals("", text(activity, R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void nextAndPreviousOnlyMoveTheCurrentRowWhileTheServiceHoldsAnotherList() {
        // A one-item playlist, built the same way the app's expander builds its lists, is handed
        // to the service so that it holds a list other than the screen's.
        Playlist other = new Playlist.PlaylistExpander("other", "other").expand(new String[] {"http://localhost:8000/stream/other"},
                new String[] {"Other"}, new String[] {""}, new String[] {"stream"}).build();
        service.setPlaylist(other);
        // With no current row yet, next activates row 0; prev from row 0 wraps to the last row,
        // for example row 2 with three stations.
        click(R.id.next);
        assertTrue(rows.getChildAt(0).isActivated());
        click(R.id.prev);
        assertTrue(rows.getChildAt(stations.size() - 1).isActivated());
        // The service's own list is untouched: no current item, and the other list's index stays
        // -1.
        assertNull(service.getCurrentItem());
        assertEquals(-1, other.getCurrentIndex());
    }

    @Test
    public void trackInfoShowsTheStationServersLiveStats() throws IOException {
        // Waits until the server's stats page, with tags stripped, starts with "0,", meaning that
        // streams opened by earlier tests are gone, so the listener count below is exact.
        host.idleUntil("streams closed earlier are let go", () -> stats7().startsWith("0,"));
        ScreenTestSupport.server().setSongTitle("Bach - Air");
        ScreenTestSupport.server().setBitrate(192);
        // Opening the first station's URL and reading one byte makes this connection the single
        // listener the stats must count.
        try (InputStream listener = new URL(service.getPlaylist().getItem(0).uri).openStream()) {
            listener.read(new byte[1]);
            assertEquals(List.of("Track info", "Share"), contextMenu(0, "Track info"));
            // A ProgressDialog shows first, while the stats are fetched; the track info dialog
            // replaces it later.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            Dialog info = awaitTrackInfo();
            assertEquals(stations.get(0) + "\n\nBach - Air", text(info, R.id.title_text));
            String stats = text(info, R.id.shoutcast_text);
            assertTrue(stats, stats.startsWith("Stream is online\nListeners: 1 (1 unique)\n"));
            assertTrue(stats, stats.endsWith("\nBitrate: 192 kbps"));
        } finally {
            // The server is static and shared by later tests, so the song title and bitrate set
            // above are reset even if an assertion fails.
            ScreenTestSupport.server().setSongTitle("Stand-in Artist - Stand-in Song");
            ScreenTestSupport.server().setBitrate(128);
        }
    }

    @Test
    public void shareSendsTheNowPlayingTextAndTheStreamUrl() {
        play(0);
        String first = service.getCurrentItem().uri;
        // The share option shares the current item, which is station 0 after play(0).
        pickOption(R.id.share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to " + stations.get(0) + " " + first, sent.getStringExtra(Intent.EXTRA_TEXT));

        // Share from the context menu shares the long-pressed row (station 1), not the station
        // that is playing.
        contextMenu(1, "Share");
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to " + stations.get(1) + " " + service.getPlaylist().getItem(1).uri,
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshShowsProgressWhileTheManagerExpandsThenReplacesTheList() {
        Playlist before = service.getPlaylist();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        assertNotNull(option(R.id.refresh).getActionView());
        // Done once the service holds a different Playlist object; the action view must be gone by
        // then.
        host.idleUntil("the list is expanded again", () -> service.getPlaylist() != before);
        assertNull(option(R.id.refresh).getActionView());
        assertEquals(stations, rowTitles());
        assertNotSame(before, service.getPlaylist());
    }

    @Test
    public void optionsGoToCurrentStopShuffleAndRepeat() {
        play(0);
        pickOption(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
        pickOption(R.id.shuffle_mode_on);
        assertEquals(Playlist.PlayOrder.SHUFFLE, service.getPlayOrder());
        pickOption(R.id.shuffle_mode_off);
        assertEquals(Playlist.PlayOrder.SEQUENTIAL, service.getPlayOrder());
        // the control bar has no shuffle and repeat indicators: their ids go to onClick, which toasts
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.PlayOrder.SHUFFLE, service.getPlayOrder());
        click(R.id.indicator_repeat);
        assertEquals("Repeating current song", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getPlaylist().repeatMode);
        pickOption(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getPlaylist().repeatMode);
        // the list the manager expands again keeps the chosen modes, and the indicators go on from them
        Playlist before = service.getPlaylist();
        pickOption(R.id.refresh);
        host.idleUntil("the list is expanded again", () -> service.getPlaylist() != before);
        assertEquals(Playlist.PlayOrder.SHUFFLE, service.getPlayOrder());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getPlaylist().repeatMode);
        // The repeat indicator starts from the ALL_TRACKS kept across the refresh and turns repeat
        // off.
        click(R.id.indicator_repeat);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.OFF, service.getPlaylist().repeatMode);
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.PlayOrder.SEQUENTIAL, service.getPlayOrder());
        pickOption(R.id.stop);
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
    }

    @Test
    public void recreatingKeepsTrackInfoAndTitleAndTheListIsSavedOnStopAndLoadedOnTheNextStart() {
        play(0);
        contextMenu(0, "Track info");
        Dialog shown = awaitTrackInfo();
        String title = text(shown, R.id.title_text);
        // recreate() makes a new activity instance, so the field is refreshed before any view
        // lookup.
        controller.recreate();
        activity = controller.get();
        Dialog restored = ShadowDialog.getLatestDialog();
        assertFalse(shown.isShowing());
        // The track info dialog is rebuilt on the new activity with the same title text, while the
        // old one is dismissed.
        assertTrue(restored != shown && restored.isShowing());
        assertEquals(title, text(restored, R.id.title_text));
        assertEquals(stations.get(0), text(activity, R.id.track_title));

        controller.pause().stop();
        // Stopping makes the manager save; runServices delivers the started service that does the
        // save before the broadcast is checked.
        host.runServices();
        assertEquals("PLAYLIST_SAVED", managerBroadcasts.get(managerBroadcasts.size() - 1));
        // Saved list file name: the screen's simple name followed by "_playlist.json", in the
        // app's files directory.
        assertTrue(new File(app.getFilesDir(), screen.getSimpleName() + "_playlist.json").exists());
        controller.destroy();
        // Cleared so that index 0 is the first broadcast of the new launch.
        managerBroadcasts.clear();
        launch();
        // A second start loads the saved list and never expands the playlist file again.
        assertEquals("PLAYLIST_LOADED", managerBroadcasts.get(0));
        assertFalse(managerBroadcasts.contains("PLAYLIST_EXPANDED"));
        assertEquals(stations, rowTitles());
    }

    @Test
    public void aStreamThatCannotBeOpenedShowsTheServiceErrorAndASilentServerStillGivesTrackInfo() {
        String uri = service.getPlaylist().getItem(1).uri;
        // Makes setting the data source of row 1's URI throw, so playing it fails inside the
        // service.
        ShadowMediaPlayer.addException(DataSource.toDataSource(uri), new IOException("refused"));
        rows.getChildAt(1).performClick();
        host.runServices();
        assertEquals("Unable to play " + stations.get(1), text(activity, R.id.track_title));
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());

        // With the server stopped, the track info still shows the station title but hides the
        // stats view; the next test's ScreenTestSupport starts the server again.
        ScreenTestSupport.stopServer();
        contextMenu(0, "Track info");
        Dialog info = awaitTrackInfo();
        assertEquals(stations.get(0), text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    /**
     * Launches the screen as the launcher would, through a MAIN/LAUNCHER intent.
     */
    private void launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Picks the launcher entry whose activity class is this screen; get() throws
        // NoSuchElementException if the screen is not a launcher entry.
        launcherEntry = app.getPackageManager().queryIntentActivities(main, 0).stream()
                .filter(entry -> entry.activityInfo.name.equals(screen.getName())).findFirst().get();
        // setup() takes the activity through create, start and resume, so the menu and views exist
        // right after it returns.
        controller = Robolectric.buildActivity(screen, main.setClassName(app, launcherEntry.activityInfo.name)).setup();
        activity = controller.get();
        rows = activity.findViewById(R.id.recycler);
        // RecyclerView children are only the attached rows, so this also waits until every station
        // row is laid out.
        host.idleUntil("the stations are listed", () -> rows.getChildCount() == stations.size());
    }

    private void play(int row) {
        rows.getChildAt(row).performClick();
        host.idleUntil("the station plays", () -> service.getState() == AudioService.PlaybackState.Playing);
    }

    /**
     * Sends an id to the screen's onClick and then runs the services that the click started.
     */
    private void click(int id) {
        View control = activity.findViewById(id);
        if (control == null) {
            // Ids that have no view in the layout still reach onClick through a bare View that
            // carries only the id; the screen must implement View.OnClickListener, or the cast
            // throws.
            control = new View(activity);
            control.setId(id);
        }
        ((View.OnClickListener) activity).onClick(control);
        host.runServices();
    }

    private MenuItem option(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Selects a toolbar option, then delivers any services it started.
     */
    private void pickOption(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        host.runServices();
    }

    /** Long-presses a row, picks the entry of its context menu and returns all its entries. */
    List<String> contextMenu(int row, String pick) {
        rows.getChildAt(row).performLongClick();
        // Idles the main looper so that the context menu dialog is created before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The context menu is a framework AlertDialog; the entry titles come from its ListView, in
        // order.
        ListView entries = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getCount(); i++) {
            titles.add(entries.getItemAtPosition(i).toString());
        }
        int position = titles.indexOf(pick);
        // Clicks the entry at the picked title's index, with the id taken from the same position.
        entries.performItemClick(null, position, entries.getItemIdAtPosition(position));
        return titles;
    }

    /**
     * Waits for a showing support-library AlertDialog, which tells the track info apart from the
     * framework context menu and the ProgressDialog.
     */
    Dialog awaitTrackInfo() {
        host.idleUntil("the track info shows", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the server's 7.html page and removes every tag with the regex, leaving the plain text.
     */
    private static String stats7() {
        try (InputStream in = new URL("http://localhost:" + ScreenTestSupport.PORT + "/7.html").openStream()) {
            return new String(in.readAllBytes(), "UTF-8").replaceAll("<[^>]*>", "");
        } catch (IOException e) {
            // An unreachable server fails the wait at once instead of being retried.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the title view of each attached row, top to bottom.
     */
    List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(text(rows.getChildAt(i), R.id.row_title));
        }
        return titles;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
