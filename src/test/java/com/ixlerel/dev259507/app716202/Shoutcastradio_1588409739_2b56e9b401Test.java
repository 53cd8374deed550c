/*
 * Drives one radio screen end to end under Robolectric. Each test opens the screen through the
 * launcher intent that resolves to its class and waits until every expected station is listed. It
 * then taps, clicks, long-presses and reads dialogs while checking both the bound AudioService and
 * the screen's views. Everything that varies per screen comes in through the constructor, so a
 * subclass reruns all tests with its own class, status reader, last-line function, title and
 * station titles. The playlist file, named from the simple class name, must be absent before
 * opening, and ScreenTestSupport's server is stopped once after the class.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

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
 * Screen 2b56 opened from its launcher entry, with AudioService bound and the stand-in radio
 * server running. Its list goes through its PlaylistManager: two stations and nine.m3u's two.
 * A screen written from 2b56 runs these tests with its own values by extending this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class Shoutcastradio_1588409739_2b56e9b401Test {
    /**
     * Used to resolve launcher entries, to capture started share intents and to locate the
     * playlist file in its files directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Class<? extends AppCompatActivity> screenClass;
    /**
     * Each screen has its own manager class, so its status is read through this function, applied
     * to the screen itself.
     */
    private final Function<ContextWrapper, PlaylistStatus> managerStatus;
    /**
     * Picks which field of a station the track info's last line must show: the description for
     * 2b56, the uri for f663.
     */
    private final Function<AudioItem, String> infoLine;
    private final String title;
    /**
     * Row titles in list order; its size is also the exact row count the setup waits for.
     */
    private final List<String> stations;
    /**
     * Made anew before each test; it supplies the AudioService instance, the idle-until waits and
     * the service runs that follow clicks.
     */
    private ScreenTestSupport host;
    private AudioService service;
    /**
     * Kept so tests can pause, stop, restart, recreate and close the screen; screen must be read
     * from it again after recreate.
     */
    private ActivityController<? extends AppCompatActivity> controller;
    private AppCompatActivity screen;

    /**
     * The values for 2b56 itself, where the track info's last line is the station's description.
     */
    public Shoutcastradio_1588409739_2b56e9b401Test() {
        this(Shoutcastradio_1588409739_2b56e9b401.class, Shoutcastradio_1588409739_2b56e9b401_PlaylistManager::readStatus,
                item -> item.description, "Radio Nine", "Hip Hop Beats", "Soul Kitchen", "nine 1", "nine 2");
    }

    /**
     * The screen, its PlaylistManager's status, what the track info's last line shows of a
     * station, its title and the titles of the stations it lists.
     */
    Shoutcastradio_1588409739_2b56e9b401Test(Class<? extends AppCompatActivity> screenClass,
            Function<ContextWrapper, PlaylistStatus> managerStatus, Function<AudioItem, String> infoLine, String title, String... stations) {
        // Package-private, so only a class in this package can pick another screen. List.of copies
        // the varargs into an unmodifiable list and throws on a null title.
        this.screenClass = screenClass;
        this.managerStatus = managerStatus;
        this.infoLine = infoLine;
        this.title = title;
        this.stations = List.of(stations);
    }

    /**
     * Static and run once after all tests, because the tests share the server held by
     * ScreenTestSupport.
     */
    @AfterClass
    public static void stopServer() {
        ScreenTestSupport.stopServer();
    }

    @Before
    public void openFromLauncher() {
        // Created first, since the service lookup below and every idle wait go through it.
        host = new ScreenTestSupport();
        service = host.service(AudioService.class);
        // Same query a launcher makes: MAIN plus LAUNCHER, limited to this package; a screen
        // without such a manifest entry fails the assertNotNull below.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Intent entry = null;
        // Scans every launcher activity, but only the one whose class name matches has its label
        // checked and becomes the explicit intent, so a wrong label fails before the screen
        // starts.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(screenClass.getName())) {
                assertEquals(title, info.loadLabel(app.getPackageManager()).toString());
                entry = new Intent(launcher).setClassName(app, info.activityInfo.name);
            }
        }
        assertNotNull("launcher entry", entry);
        // Starting without a saved file forces the expand-then-save path that the first test
        // checks; a file left by an earlier test fails here.
        assertFalse(playlistFile().exists());
        // setup() runs create, start, post-create, resume and visible, so the screen is fully
        // shown before the wait.
        controller = Robolectric.buildActivity(screenClass, entry).setup();
        screen = controller.get();
        // Stations arrive asynchronously; waiting for exactly stations.size() rows makes every
        // test start from the full list.
        host.idleUntil("the stations are listed", () -> rows().getChildCount() == stations.size());
    }

    @After
    public void close() {
        // Closing moves the screen through its remaining lifecycle, so the next test launches a
        // fresh activity.
        controller.close();
    }

    @Test
    public void opensWithTitleControlsAndTheExpandedStations() {
        assertEquals(title, screen.getSupportActionBar().getTitle());
        assertTrue(screen.findViewById(R.id.music_controls) instanceof LinearLayout);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Rows must match the station titles index for index, in the same order.
        for (int row = 0; row < stations.size(); row++) {
            assertEquals(stations.get(row), rowText(row, R.id.row_title));
        }
        // item reads the service's playlist, so this also checks that the service holds the same
        // list the adapter shows.
        assertEquals(item(1).description, rowText(1, R.id.row_description));
        // no saved list was found, so it was expanded and then saved
        assertTrue(playlistFile().exists());
        // Compared by identity because PlaylistStatus values are enum constants.
        assertSame(PlaylistStatus.SAVED, managerStatus.apply(screen));
        // No action view on the refresh item means no expansion is still running.
        assertNull(MenuItemCompat.getActionView(refreshItem()));
    }

    @Test
    public void tappingARowPlaysThatStation() {
        // tap waits until the service reports Playing before any assert runs.
        tap(2);
        assertEquals(stations.get(2), service.getCurrentItem().title);
        // Play and pause swap: only one of the two is visible at a time.
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(stations.get(2), text(R.id.track_title));
        // Only the playing row is activated and marked Playing; row 0 stays inactive.
        assertTrue(rows().getChildAt(2).isActivated());
        assertEquals("Playing", rowText(2, R.id.row_state));
        assertFalse(rows().getChildAt(0).isActivated());
    }

    @Test
    public void pauseBlinksPlayResumesNextPreviousAndStop() {
        tap(0);
        click(R.id.pause);
        host.idleUntil("paused", () -> service.isPaused());
        View time = screen.findViewById(R.id.time_current);
        // Paused time blinks: hidden right after pausing, visible again once 500 ms of main-looper
        // time has passed.
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        click(R.id.play);
        host.idleUntil("playing again", () -> service.getState() == AudioService.PlaybackState.Playing);
        assertEquals(stations.get(0), service.getCurrentItem().title);
        // Next then previous from station 0 lands back on station 0, checked through the track
        // title on screen.
        click(R.id.next);
        host.idleUntil("next station", () -> stations.get(1).equals(text(R.id.track_title)));
        click(R.id.prev);
        host.idleUntil("previous station", () -> stations.get(0).equals(text(R.id.track_title)));
        click(R.id.stop);
        host.idleUntil("stopped", () -> service.isStopped());
        // After stop the time resets to 0:00, the title is cleared and play shows again.
        assertEquals("0:00", text(R.id.time_current));
        assertEquals("", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());

        // the service holds another list now: only the current row moves
        service.setPlaylist(null);
        click(R.id.prev);
        assertTrue(rows().getChildAt(3).isActivated());
        click(R.id.next);
        assertTrue(rows().getChildAt(0).isActivated());
        assertNull(service.getPlaylist());
    }

    @Test
    public void trackInfoShowsTheServersLiveStatsForThatStream() throws IOException {
        // Song title and bitrate are set before the lookup, so the dialog must show these values.
        ScreenTestSupport.server().setSongTitle("MC - Rhyme");
        ScreenTestSupport.server().setBitrate(192);
        // Holding a stream open makes exactly one listener, which the stats must count as 1 (1
        // unique).
        try (InputStream listener = new URL(item(0).uri).openStream()) {
            // Reading one byte makes sure the server has accepted the connection before the stats
            // are fetched.
            listener.read();
            AlertDialog menu = longPress(0);
            assertEquals(List.of("Track info", "Share"), items(menu));
            choose(menu, "Track info");
            // Right after choosing, a ProgressDialog is the latest dialog, shown before the lookup
            // finishes.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            Dialog info = awaitTrackInfo();
            // The title line is the station title, a blank line, then the server's song title.
            assertEquals(stations.get(0) + "\n\nMC - Rhyme", dialogText(info, R.id.title_text));
            String stats = dialogText(info, R.id.shoutcast_text);
            assertTrue(stats, stats.startsWith("Stream is online\nListeners: 1 (1 unique)\n"));
            assertTrue(stats, stats.endsWith("Bitrate: 192 kbps"));
            assertEquals(infoLine.apply(item(0)), dialogText(info, R.id.description_text));
        } finally {
            // Reset in finally because the server outlives this test; later tests would otherwise
            // see 192.
            ScreenTestSupport.server().setBitrate(128);
        }
    }

    @Test
    public void shareFromOptionsAndContextMenuCarriesNowPlayingAndUrl() {
        tap(0);
        // The options-menu share runs after row 0 plays, and its text names that station.
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is "Listening to ", the title, a space and the stream uri.
        assertEquals("Listening to " + stations.get(0) + " " + item(0).uri, send.getStringExtra(Intent.EXTRA_TEXT));
        // The context-menu share names the long-pressed row 1, not the playing row 0.
        choose(longPress(1), "Share");
        send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Listening to " + stations.get(1) + " " + item(1).uri, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsMenuRefreshesStopsGoesToCurrentShufflesAndRepeats() {
        // Kept by reference, so the refresh can be shown to build new item objects for the same
        // uri.
        AudioItem before = ((PlaylistAdapter) rows().getAdapter()).getItem(2);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // Right after the click the refresh item holds a progress action view, which is cleared
        // when expansion ends.
        assertNotNull("progress while expanding", MenuItemCompat.getActionView(refreshItem()));
        host.idleUntil("expanded again", () -> MenuItemCompat.getActionView(refreshItem()) == null);
        AudioItem after = ((PlaylistAdapter) rows().getAdapter()).getItem(2);
        assertNotSame(before, after);
        assertEquals(before.uri, after.uri);

        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        // Before any track plays, going to the current track only shows a toast.
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
        tap(1);
        // Shuffle and repeat are set after stopping and still reach the service and its playlist.
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.idleUntil("stopped", () -> service.isStopped());
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertSame(Playlist.PlayOrder.SHUFFLE, service.getPlayOrder());
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertSame(Playlist.PlayOrder.SEQUENTIAL, service.getPlayOrder());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertSame(Playlist.RepeatMode.ALL_TRACKS, service.getPlaylist().repeatMode);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
        assertSame(Playlist.RepeatMode.ONE_TRACK, service.getPlaylist().repeatMode);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_off);
        assertSame(Playlist.RepeatMode.OFF, service.getPlaylist().repeatMode);
        // the indicators go on from the saved modes
        click(R.id.indicator_repeat);
        click(R.id.indicator_repeat);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        assertSame(Playlist.RepeatMode.ALL_TRACKS, service.getPlaylist().repeatMode);
        // From SEQUENTIAL, two clicks end back on SEQUENTIAL with the shuffle-off toast.
        click(R.id.indicator_shuffle);
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertSame(Playlist.PlayOrder.SEQUENTIAL, service.getPlayOrder());
    }

    @Test
    public void recreatingBringsBackTrackInfoAndTitleAndThePlaylistIsSavedAndLoaded() {
        // The MediaPlayer shadow throws for row 1's uri, so playing it ends in the service's error
        // title.
        ShadowMediaPlayer.addException(DataSource.toDataSource(item(1).uri), new IOException("no such stream"));
        // Clicked directly rather than through tap, which would wait for a Playing state that
        // never comes.
        rows().getChildAt(1).performClick();
        host.idleUntil("the error shows", () -> ("Unable to play " + stations.get(1)).equals(text(R.id.track_title)));
        choose(longPress(1), "Track info");
        Dialog before = awaitTrackInfo();
        // The title text is kept for comparison, since recreate replaces the dialog itself.
        String title = dialogText(before, R.id.title_text);
        controller.recreate();
        // Recreate makes a new activity instance, so screen is read again from the controller.
        screen = controller.get();
        host.runServices();
        Dialog info = ShadowDialog.getLatestDialog();
        // The old dialog is gone, and a new showing dialog carries the same title.
        assertFalse(before.isShowing());
        assertTrue(info != before && info.isShowing());
        assertEquals(title, dialogText(info, R.id.title_text));
        assertEquals("Unable to play " + stations.get(1), text(R.id.track_title));

        // Deleting the file lets the next check show that the stop itself wrote it.
        assertTrue(playlistFile().delete());
        // Row 3's object is kept by reference; loading on start creates a new item with the same
        // uri.
        AudioItem shown = ((PlaylistAdapter) rows().getAdapter()).getItem(3);
        controller.pause().stop();
        host.runServices();
        assertTrue("saved on stop", playlistFile().exists());
        controller.restart().resume();
        // A changed reference means the list was rebuilt from the file when the screen started
        // again.
        host.idleUntil("loaded on start", () -> ((PlaylistAdapter) rows().getAdapter()).getItem(3) != shown);
        assertEquals(shown.uri, ((PlaylistAdapter) rows().getAdapter()).getItem(3).uri);
        assertSame(PlaylistStatus.SAVED, managerStatus.apply(screen));
    }

    @Test
    public void aStreamThatCannotBeOpenedShowsTheServicesError() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(item(1).uri), new IOException("no such stream"));
        rows().getChildAt(1).performClick();
        host.idleUntil("the error shows", () -> ("Unable to play " + stations.get(1)).equals(text(R.id.track_title)));
        // After a failed start the play button is shown again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void trackInfoWhenTheServerDoesNotAnswerShowsTheTitle() {
        // With no server answering, the dialog still opens, showing only the station title with
        // the stats row hidden.
        ScreenTestSupport.stopServer();
        choose(longPress(1), "Track info");
        Dialog info = awaitTrackInfo();
        assertEquals(stations.get(1), dialogText(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals(infoLine.apply(item(1)), dialogText(info, R.id.description_text));
    }

    /**
     * Same pattern for every screen: simple class name plus _playlist.json in the app's files
     * directory.
     */
    private File playlistFile() {
        return new File(app.getFilesDir(), screenClass.getSimpleName() + "_playlist.json");
    }

    private MenuItem refreshItem() {
        return shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
    }

    /**
     * Items come from the service's playlist, so indexes follow the service's order.
     */
    private AudioItem item(int row) {
        return service.getPlaylist().getItem(row);
    }

    private RecyclerView rows() {
        return screen.findViewById(R.id.recycler);
    }

    /**
     * getChildAt takes a child index, which equals the list position only while every row is laid
     * out, as with these short lists.
     */
    private String rowText(int row, int id) {
        return ((TextView) rows().getChildAt(row).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Suits only rows that can play, because it waits for Playing; failing rows are clicked
     * directly instead.
     */
    private void tap(int row) {
        rows().getChildAt(row).performClick();
        host.idleUntil("playing", () -> service.getState() == AudioService.PlaybackState.Playing);
    }

    /** The control bar has no prev/next buttons: their clicks arrive as a view with that id. */
    private void click(int id) {
        View button = screen.findViewById(id);
        if (button == null) {
            button = new View(screen);
            button.setId(id);
        }
        ((View.OnClickListener) screen).onClick(button);
        // Services run after each click, so the service state the asserts read is current.
        host.runServices();
    }

    private AlertDialog longPress(int row) {
        rows().getChildAt(row).performLongClick();
        // Idling lets the long-press handler build its menu dialog before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the menu's entries as their adapter text, in order.
     */
    private static List<String> items(AlertDialog menu) {
        ListAdapter adapter = menu.getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private void choose(AlertDialog menu, String item) {
        // A label that is not in the menu gives position -1.
        int position = items(menu).indexOf(item);
        menu.getListView().performItemClick(null, position, position);
    }

    /**
     * Waits for an appcompat AlertDialog that is showing. This skips the ProgressDialog and the
     * platform menu dialog that come before it.
     */
    private Dialog awaitTrackInfo() {
        host.idleUntil("the track info dialog", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads through the dialog's own views, which are not in the screen's hierarchy.
     */
    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
