/*
 * Drives Shoutcastradio_1588409216_1f2eaf18f5 through its station rows, control bar, options and
 * context menus, track-info dialog and recreation, and checks what the views show against
 * AudioService's state. Each test starts from openFromLauncher, which builds the activity from a
 * launcher intent and lets ScreenTestSupport run the service. The helpers click rows or controls,
 * then idle through host so the service's work and the UI updates settle before anything is
 * asserted. The radio server is shared by every test in the class and stopped once at the end, so
 * tests that change its settings put them back in a finally block.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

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

/** Screen 1f2e opened from its launcher entry, with AudioService bound and the stand-in radio server running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class Shoutcastradio_1588409216_1f2eaf18f5Test {
    /**
     * Stream URL of row 0, "Jazz FM"; asserted as the service's current item and inside shared
     * text.
     */
    private static final String JAZZ = "http://localhost:8000/stream/jazz";
    /**
     * Stream URL of row 1, "News Talk"; also the data source made to fail in the error test.
     */
    private static final String NEWS = "http://localhost:8000/stream/news";

    /**
     * Made fresh for each test; it hands out the AudioService instance and runs or idles the
     * service work.
     */
    private ScreenTestSupport host;
    private AudioService service;
    /**
     * recreate() replaces the activity, so screen must be read again from the controller
     * afterwards.
     */
    private ActivityController<Shoutcastradio_1588409216_1f2eaf18f5> controller;
    private Shoutcastradio_1588409216_1f2eaf18f5 screen;

    /**
     * The server is stopped only here, once after all tests, not in the per-test close.
     */
    @AfterClass
    public static void stopServer() {
        ScreenTestSupport.stopServer();
    }

    /**
     * The service is taken from host before the activity is built, and the services run after
     * setup, so every test begins with the bound service settled.
     */
    @Before
    public void openFromLauncher() {
        host = new ScreenTestSupport();
        service = host.service(AudioService.class);
        // An explicit launcher intent, the one a tap on the launcher icon delivers; setClassName
        // pins it to this screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Shoutcastradio_1588409216_1f2eaf18f5.class.getName());
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // views and menus exist afterwards.
        controller = Robolectric.buildActivity(Shoutcastradio_1588409216_1f2eaf18f5.class, launcher).setup();
        screen = controller.get();
        host.runServices();
    }

    @After
    public void close() {
        // Destroys the activity, so the next test's activity is the only one bound to the service.
        controller.close();
    }

    @Test
    public void opensWithTitleControlsAndStations() {
        assertEquals("Radio One", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        // no Up arrow: activity_000_classes names no parent screen
        assertEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // the toolbar's theme colours reach the control bar, inflated by the screen's own onCreate
        LinearLayout controls = screen.findViewById(R.id.music_controls);
        assertEquals(0xff1565c0, ((ColorDrawable) controls.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.track_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("No track", text(R.id.track_title));
        // One row per station in the screen's list: Jazz FM and News Talk.
        assertEquals(2, rows().getChildCount());
        assertEquals("Jazz FM", rowText(0, R.id.row_title));
        assertEquals("News around the clock", rowText(1, R.id.row_description));
        // Even with no Up arrow, a home click finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tappingARowPlaysThatStation() {
        // Row 1 is News Talk, so the service plays NEWS and the bar swaps play for pause.
        tap(1);
        assertSame(AudioService.PlaybackState.Playing, service.getState());
        assertEquals(NEWS, service.getCurrentItem().uri);
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("News Talk", text(R.id.track_title));
        // Only the tapped row is activated and shows the state word; row 0 stays unmarked.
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
        // While paused the current-time view blinks: it is hidden right after the pause and
        // visible again after 500 ms of main-looper time.
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        click(R.id.play);
        host.idleUntil("playing again", () -> service.getState() == AudioService.PlaybackState.Playing);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        // Next from Jazz FM moves to News Talk, and prev returns to Jazz FM; the URL check
        // confirms the service followed, not just the title.
        click(R.id.next);
        host.idleUntil("next station", () -> "News Talk".equals(text(R.id.track_title)));
        click(R.id.prev);
        host.idleUntil("previous station", () -> "Jazz FM".equals(text(R.id.track_title)));
        assertEquals(JAZZ, service.getCurrentItem().uri);
        click(R.id.stop);
        host.idleUntil("stopped", () -> service.isStopped());
        // Stop resets the time to 0:00 and clears the title.
        assertEquals("0:00", text(R.id.time_current));
        assertEquals("", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
        // stopped: the current row stays marked, without a state word
        assertTrue(rows().getChildAt(0).isActivated());
        assertEquals("", rowText(0, R.id.row_state));
    }

    @Test
    public void nextAndPreviousOnlyMoveTheRowWhileTheServicePlaysAnotherList() {
        // The service gets a playlist the screen does not show, so the control clicks must not
        // change what plays.
        Playlist other = new Playlist.PlaylistExpander("other", "Other/radio_playlist_9").build();
        service.setPlaylist(other);
        // With two rows, next from no selection marks row 0, and prev from row 0 wraps to row 1.
        click(R.id.next);
        assertTrue(rows().getChildAt(0).isActivated());
        click(R.id.prev);
        assertTrue(rows().getChildAt(1).isActivated());
        assertFalse(rows().getChildAt(0).isActivated());
        // The service keeps the other playlist and stays stopped, so only the highlighted row
        // moved.
        assertSame(other, service.getPlaylist());
        assertTrue(service.isStopped());
    }

    @Test
    public void trackInfoShowsTheServersLiveStatsForThatStream() throws IOException {
        // Server settings feed the stats text asserted below; the song title is read back as the
        // title's second paragraph.
        ScreenTestSupport.server().setSongTitle("Artist - Song, live");
        ScreenTestSupport.server().setBitrate(96);
        ScreenTestSupport.server().setMaxListeners(50);
        // Holding one stream connection open makes the server count one listener, and reading a
        // byte makes sure the connection is in place before the stats are fetched.
        try (InputStream listener = new URL(JAZZ).openStream()) {
            listener.read();
            AlertDialog menu = longPress(0);
            assertEquals(List.of("Track info", "Share"), items(menu));
            choose(menu, "Track info");
            // While the stats are fetched, a ProgressDialog is the latest dialog.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            Dialog info = awaitTrackInfo();
            assertEquals("Jazz FM\n\nArtist - Song, live", dialogText(info, R.id.title_text));
            // Listeners, unique and peak are each 1 from the connection above, while max listeners
            // 50 and 96 kbps come from the settings made at the start.
            assertEquals("Stream is online\nListeners: 1 (1 unique)\nPeak listeners: 1\nMax listeners: 50\nBitrate: 96 kbps",
                    dialogText(info, R.id.shoutcast_text));
        } finally {
            // Puts the shared server's bitrate and listener cap back to 128 and 100 for the tests
            // that follow.
            ScreenTestSupport.server().setBitrate(128);
            ScreenTestSupport.server().setMaxListeners(100);
        }
    }

    @Test
    public void shareFromOptionsAndContextMenuCarriesNowPlayingAndUrl() {
        tap(0);
        // The options menu shares the station that is playing; the context menu below shares the
        // long-pressed row even though row 0 is still playing.
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Listening to Jazz FM " + JAZZ, send.getStringExtra(Intent.EXTRA_TEXT));
        choose(longPress(1), "Share");
        send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Listening to News Talk " + NEWS, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsMenuStopsGoesToCurrentShufflesAndRepeats() {
        // This screen's options menu has no refresh item.
        assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.refresh));
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        // Before anything plays, going to the current track only shows a toast.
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
        // Two clicks on the shuffle indicator from SEQUENTIAL turn shuffle on and off again,
        // ending at SEQUENTIAL.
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
        // With ShadowManagedDialogs, Activity's own managed-dialog code brings the dialog back.
        // The old dialog is closed, and a new one shows with the same title.
        controller.recreate();
        // The old instance is destroyed by recreate, so the test must switch to the new one before
        // reading views.
        screen = controller.get();
        // Lets the new instance rebind and refresh the bar and rows from the service.
        host.runServices();
        Dialog info = ShadowDialog.getLatestDialog();
        assertFalse(shown.isShowing());
        assertTrue(info != shown && info.isShowing());
        assertEquals(title, dialogText(info, R.id.title_text));
        assertEquals("Jazz FM", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertTrue(rows().getChildAt(0).isActivated());
    }

    @Test
    public void anAutoPlayTrackFromTheLaunchPlaysOnceAndNotAgainWhenTheScreenIsRecreated() {
        // AutoPlayTrack 1 asks the screen to start row 1 (NEWS) on launch.
        Intent launcher = new Intent(screen.getIntent()).putExtra("AutoPlayTrack", 1);
        // The launch-time activity is closed first, so only the new one is bound when playback
        // starts.
        controller.close();
        controller = Robolectric.buildActivity(Shoutcastradio_1588409216_1f2eaf18f5.class, launcher).setup();
        screen = controller.get();
        host.idleUntil("playing", () -> service.getState() == AudioService.PlaybackState.Playing);
        assertEquals(NEWS, service.getCurrentItem().uri);
        tap(0);
        controller.recreate();
        host.runServices();
        // After row 0 was tapped, the recreated screen leaves JAZZ playing, so the extra from the
        // launch intent is not acted on a second time.
        assertEquals(JAZZ, service.getCurrentItem().uri);
    }

    @Test
    public void aStreamThatCannotBeOpenedShowsTheServicesError() {
        // MediaPlayer's shadow throws this exception when NEWS is set as a data source, so that
        // stream never starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(NEWS), new IOException("no such stream"));
        // A direct click, because tap would wait for a Playing state that never comes.
        rows().getChildAt(1).performClick();
        host.idleUntil("the error shows", () -> "Unable to play News Talk".equals(text(R.id.track_title)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void trackInfoWhenTheServerDoesNotAnswerShowsTheTitle() {
        // With the server down, the info dialog still opens; it shows the station title and
        // description and hides the stats view.
        ScreenTestSupport.stopServer();
        choose(longPress(0), "Track info");
        Dialog info = awaitTrackInfo();
        assertEquals("Jazz FM", dialogText(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals("Smooth jazz all day", dialogText(info, R.id.description_text));
    }

    private RecyclerView rows() {
        return screen.findViewById(R.id.recycler);
    }

    /**
     * row is a child index among the RecyclerView's laid-out rows.
     */
    private String rowText(int row, int id) {
        return ((TextView) rows().getChildAt(row).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Works only for a stream that reaches Playing; otherwise idleUntil waits on a state that
     * never comes.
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
        // The screen's onClick is called directly, not performClick, so a made-up view works too;
        // runServices then lets the service act on it.
        screen.onClick(button);
        host.runServices();
    }

    /**
     * The main looper is idled so the context dialog shows; the latest dialog is cast to the
     * framework AlertDialog.
     */
    private AlertDialog longPress(int row) {
        rows().getChildAt(row).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The item labels, in the order the dialog lists them.
     */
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

    /**
     * The waited-for dialog is a support-library AlertDialog that is showing; this tells it apart
     * from the ProgressDialog and the framework context dialog shown before it.
     */
    private Dialog awaitTrackInfo() {
        host.idleUntil("the track info dialog", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
