/*
 * Runs the same screen scenarios as the 1f2e tests on a screen class passed to the constructor.
 * Its station rows come from a playlist the screen's PlaylistManager expands, so counts and texts
 * are read from stations and from the service's playlist rather than fixed. The no-arg constructor
 * sets up 80f5, and subclasses pass another screen, its manager's playlist supplier and status
 * reader, a title and station titles. openFromLauncher finds the screen's launcher entry, builds
 * the activity from it and waits for one row per station. On top of the shared scenarios, it
 * checks the launcher label, refresh, and saving and loading the playlist.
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
import java.util.function.Supplier;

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
 * Screen 80f5 opened from its launcher entry, with AudioService bound and the stand-in radio
 * server running; its list goes through its PlaylistManager (two streams and a .m3u file).
 * A screen written from 80f5 runs these tests with its own values by extending this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class Shoutcastradio_1588409343_80f50f6f9eTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Must be an activity with a launcher entry in this package; otherwise openFromLauncher fails
     * on get().
     */
    private final Class<? extends AppCompatActivity> screenClass;
    /**
     * Read after an action and compared with the service's playlist by identity.
     */
    private final Supplier<Playlist> managerPlaylist;
    /**
     * Given the screen as its context to read the stored playlist status.
     */
    private final Function<ContextWrapper, PlaylistStatus> managerStatus;
    private final String title;
    /**
     * Station titles in row order; their count is the expected number of rows.
     */
    private final List<String> stations;
    private ScreenTestSupport host;
    private AudioService service;
    private ResolveInfo launcherEntry;
    /**
     * recreate() replaces the activity, so screen is reassigned from the controller afterwards.
     */
    private ActivityController<? extends AppCompatActivity> controller;
    private AppCompatActivity screen;

    public Shoutcastradio_1588409343_80f50f6f9eTest() {
        this(Shoutcastradio_1588409343_80f50f6f9e.class, Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager::getLoadedPlaylist,
                Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager::readStatus, "Radio Three", "Blues Cafe", "Folk Radio", "three 1", "three 2");
    }

    /** The screen, its PlaylistManager's playlist and status, its title and the titles of the stations it lists. */
    Shoutcastradio_1588409343_80f50f6f9eTest(Class<? extends AppCompatActivity> screenClass, Supplier<Playlist> managerPlaylist,
            Function<ContextWrapper, PlaylistStatus> managerStatus, String title, String... stations) {
        this.screenClass = screenClass;
        this.managerPlaylist = managerPlaylist;
        this.managerStatus = managerStatus;
        this.title = title;
        // List.of copies the varargs into an unmodifiable list and rejects null titles.
        this.stations = List.of(stations);
    }

    @AfterClass
    public static void stopServer() {
        ScreenTestSupport.stopServer();
    }

    @Before
    public void openFromLauncher() {
        host = new ScreenTestSupport();
        // The service is taken before the activity is built, so the screen binds to this instance.
        service = host.service(AudioService.class);
        // setPackage limits the launcher query to this app's activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Keeps the entry whose activity name is screenClass; get() throws NoSuchElementException
        // when the screen has no launcher entry.
        launcherEntry = app.getPackageManager().queryIntentActivities(main, 0).stream()
                .filter(entry -> entry.activityInfo.name.equals(screenClass.getName())).findFirst().get();
        // The launch uses the same launcher intent, pinned to the class the entry names.
        controller = Robolectric.buildActivity(screenClass, main.setClassName(app, launcherEntry.activityInfo.name)).setup();
        screen = controller.get();
        // Rows appear only after setup returns, so the test waits until the count matches
        // stations.size(), 4 for both screens here.
        host.idleUntil("the stations are listed", () -> rows().getChildCount() == stations.size());
    }

    @After
    public void close() {
        controller.close();
    }

    @Test
    public void opensWithTitleControlsAndTheExpandedStations() {
        // title is checked twice, as the launcher label and as the action-bar title.
        assertEquals(title, launcherEntry.loadLabel(app.getPackageManager()).toString());
        assertEquals(title, screen.getSupportActionBar().getTitle());
        assertTrue(screen.findViewById(R.id.music_controls) instanceof LinearLayout);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
        for (int row = 0; row < stations.size(); row++) {
            assertEquals(stations.get(row), rowText(row, R.id.row_title));
        }
        // The description is read from the service's playlist, not fixed in the test.
        assertEquals(item(1).description, rowText(1, R.id.row_description));
        // The same instance: the service plays the playlist the manager holds.
        assertSame(service.getPlaylist(), managerPlaylist.get());
    }

    @Test
    public void tappingARowPlaysThatStation() {
        tap(1);
        // Checked by title rather than URL, because the URLs come from the expanded list.
        assertEquals(stations.get(1), service.getCurrentItem().title);
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(stations.get(1), text(R.id.track_title));
        assertTrue(rows().getChildAt(1).isActivated());
        assertEquals("Playing", rowText(1, R.id.row_state));
        assertFalse(rows().getChildAt(0).isActivated());
    }

    @Test
    public void pauseBlinksPlayResumesNextPreviousAndStop() {
        tap(0);
        click(R.id.pause);
        host.idleUntil("paused", () -> service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        click(R.id.play);
        host.idleUntil("playing again", () -> service.getState() == AudioService.PlaybackState.Playing);
        // After resuming, the same first station is current.
        assertEquals(stations.get(0), service.getCurrentItem().title);
        click(R.id.next);
        host.idleUntil("next station", () -> stations.get(1).equals(text(R.id.track_title)));
        click(R.id.prev);
        host.idleUntil("previous station", () -> stations.get(0).equals(text(R.id.track_title)));
        click(R.id.stop);
        host.idleUntil("stopped", () -> service.isStopped());
        assertEquals("0:00", text(R.id.time_current));
        assertEquals("", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void nextAndPreviousOnlyMoveTheRowWhileTheServicePlaysAnotherList() {
        Playlist other = new Playlist.PlaylistExpander("other", "Other/radio_playlist_9").build();
        service.setPlaylist(other);
        // The service plays a list the screen does not show. With these rows, the first next marks
        // row 0, the second marks row 1, and prev goes back to row 0.
        click(R.id.next);
        assertTrue(rows().getChildAt(0).isActivated());
        click(R.id.next);
        click(R.id.prev);
        assertTrue(rows().getChildAt(0).isActivated());
        assertFalse(rows().getChildAt(1).isActivated());
        assertSame(other, service.getPlaylist());
        // None of these clicks asked for a service start.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void trackInfoShowsTheServersLiveStatsForThatStream() throws IOException {
        ScreenTestSupport.server().setSongTitle("Artist - Song");
        ScreenTestSupport.server().setBitrate(96);
        try (InputStream listener = new URL(item(0).uri).openStream()) {
            listener.read();
            AlertDialog menu = longPress(0);
            assertEquals(List.of("Track info", "Share"), items(menu));
            choose(menu, "Track info");
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            Dialog info = awaitTrackInfo();
            assertEquals(stations.get(0) + "\n\nArtist - Song", dialogText(info, R.id.title_text));
            String stats = dialogText(info, R.id.shoutcast_text);
            // Only parts of the stats are checked, since the other server values are not set here.
            assertTrue(stats, stats.contains("Listeners: 1 (1 unique)") && stats.contains("Bitrate: 96 kbps"));
            assertEquals(item(0).description, dialogText(info, R.id.description_text));
        } finally {
            // Puts the shared server's bitrate back to 128 for later tests.
            ScreenTestSupport.server().setBitrate(128);
        }
    }

    @Test
    public void shareFromOptionsAndContextMenuCarriesNowPlayingAndUrl() {
        tap(0);
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is built from row 0's title and the URI in the service's playlist.
        assertEquals("Listening to " + stations.get(0) + " " + item(0).uri, send.getStringExtra(Intent.EXTRA_TEXT));
        choose(longPress(1), "Share");
        send = shadowOf(app).getNextStartedActivity();
        assertEquals("Listening to " + stations.get(1) + " " + item(1).uri, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshShowsProgressWhileExpandingThenReplacesTheList() {
        Playlist before = service.getPlaylist();
        MenuItem refresh = shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // While the refresh runs, the menu item carries an action view; runServices lets the
        // expansion finish and removes that view.
        assertNotNull(MenuItemCompat.getActionView(refresh));
        host.runServices();
        assertNull(MenuItemCompat.getActionView(refresh));
        // The service now holds a new Playlist instance, with one item per station.
        assertNotSame(before, service.getPlaylist());
        assertEquals(stations.size(), service.getPlaylist().size());
        assertEquals(stations.size(), rows().getAdapter().getItemCount());
    }

    @Test
    public void optionsMenuGoesToCurrentStopsShufflesAndRepeats() {
        // Before anything plays, going to the current track only shows a toast.
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
        tap(0);
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.idleUntil("stopped", () -> service.isStopped());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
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
        // From OFF, two clicks on the repeat indicator end at ALL_TRACKS with its toast.
        click(R.id.indicator_repeat);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        assertSame(Playlist.RepeatMode.ALL_TRACKS, service.getPlaylist().repeatMode);
        click(R.id.indicator_shuffle);
        // Two clicks on the shuffle indicator turn shuffle on and off again, ending at SEQUENTIAL.
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertSame(Playlist.PlayOrder.SEQUENTIAL, service.getPlayOrder());
    }

    @Test
    public void recreatingBringsBackTrackInfoAndTitle() {
        tap(0);
        choose(longPress(0), "Track info");
        Dialog shown = awaitTrackInfo();
        String title = dialogText(shown, R.id.title_text);
        // Activity's own managed-dialog code, routed through ShadowManagedDialogs, brings back a
        // new dialog with the same title.
        controller.recreate();
        screen = controller.get();
        host.runServices();
        Dialog info = ShadowDialog.getLatestDialog();
        assertFalse(shown.isShowing());
        assertTrue(info != shown && info.isShowing());
        assertEquals(title, dialogText(info, R.id.title_text));
        assertEquals(stations.get(0), text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void thePlaylistIsSavedOnStopAndLoadedOnTheNextStart() {
        Playlist before = service.getPlaylist();
        // Pausing and stopping saves the playlist: the status reads SAVED and a file named after
        // the screen, such as Shoutcastradio_1588409343_80f50f6f9e_playlist.json, exists in the
        // files dir.
        controller.pause().stop();
        host.runServices();
        assertSame(PlaylistStatus.SAVED, managerStatus.apply(screen));
        assertTrue(new File(screen.getFilesDir(), screenClass.getSimpleName() + "_playlist.json").isFile());
        // Restart and resume load the file into a new Playlist instance that the service then
        // plays, with the same row count.
        controller.restart().resume();
        host.runServices();
        Playlist loaded = managerPlaylist.get();
        assertNotSame(before, loaded);
        assertSame(loaded, service.getPlaylist());
        assertEquals(stations.size(), rows().getAdapter().getItemCount());
    }

    @Test
    public void aStreamThatCannotBeOpenedShowsTheServicesError() {
        // MediaPlayer's shadow throws this exception when row 1's URI is set as a data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(item(1).uri), new IOException("no such stream"));
        // A direct click, because tap would wait for a Playing state that never comes.
        rows().getChildAt(1).performClick();
        host.idleUntil("the error shows", () -> ("Unable to play " + stations.get(1)).equals(text(R.id.track_title)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void trackInfoWhenTheServerDoesNotAnswerSaysTheTrackHasNoInformation() {
        // With the server down, this screen shows a toast instead of an info dialog, and the
        // ProgressDialog stays the latest dialog.
        ScreenTestSupport.stopServer();
        choose(longPress(0), "Track info");
        host.idleUntil("the toast", () -> "This track has no information.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    /**
     * The station at that index in the service's playlist; it supplies URIs and descriptions the
     * test does not fix.
     */
    private AudioItem item(int row) {
        return service.getPlaylist().getItem(row);
    }

    private RecyclerView rows() {
        return screen.findViewById(R.id.recycler);
    }

    private String rowText(int row, int id) {
        return ((TextView) rows().getChildAt(row).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Works only for a stream that reaches Playing.
     */
    private void tap(int row) {
        rows().getChildAt(row).performClick();
        host.idleUntil("playing", () -> service.getState() == AudioService.PlaybackState.Playing);
    }

    /** The control bar has no prev/next buttons: their clicks arrive as a view with that id. */
    private void click(int id) {
        // Prev and next have no buttons, so a made-up view carrying their id stands in.
        View button = screen.findViewById(id);
        if (button == null) {
            button = new View(screen);
            button.setId(id);
        }
        ((View.OnClickListener) screen).onClick(button);
        host.runServices();
    }

    private AlertDialog longPress(int row) {
        rows().getChildAt(row).performLongClick();
        // The main looper is idled so the context dialog shows before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> items(AlertDialog menu) {
        ListAdapter adapter = menu.getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /**
     * The matching item is clicked at its list position, with that position also passed as the id.
     */
    private void choose(AlertDialog menu, String item) {
        int position = items(menu).indexOf(item);
        menu.getListView().performItemClick(null, position, position);
    }

    private Dialog awaitTrackInfo() {
        // The waited-for dialog is a support-library AlertDialog that is showing; this tells it
        // apart from the ProgressDialog and the framework context dialog.
        host.idleUntil("the track info dialog", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
