package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of a radio screen whose list goes through its PlaylistManager (two stations and a
 * playlist file of two more), each run from the screen's launcher entry with the real
 * AudioService bound and the stand-in radio server answering. A subclass per screen.
 */
@Config(shadows = ShadowManagedDialogs.class)
abstract class RadioScreenJobs<A extends AndromoActivity & View.OnClickListener> {
    final Application app = RuntimeEnvironment.getApplication();
    ScreenTestSupport host;
    AudioService service;
    ActivityController<A> controller;
    A activity;
    RecyclerView rows;

    abstract Class<A> screen();

    /** A screen whose list is another one. */
    abstract Class<? extends AndromoActivity> otherScreen();

    abstract String title();

    /** The rows after expansion: two stations, then the two streams of the playlist file. */
    abstract String[] stations();

    /** The stream of the first two rows. */
    abstract String[] streams();

    abstract String playlistFile();

    /** The description of the first row. */
    abstract String firstDescription();

    @Before
    public void setUp() {
        host = new ScreenTestSupport();
        service = host.service(AudioService.class);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.close();
        }
        ScreenTestSupport.server();
    }

    @Test
    public void opensWithItsTitleControlsAndExpandedStations() {
        open();
        assertEquals(title(), activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.music_controls) instanceof LinearLayout);
        assertTrue(shown(R.id.play));
        assertFalse(shown(R.id.pause));
        for (int i = 0; i < 4; i++) {
            assertEquals(stations()[i], rowText(i, R.id.row_title));
        }
        assertEquals(4, service.getPlaylist().size());
    }

    @Test
    public void tappingARowPlaysThatStation() {
        open();
        play(1);
        assertEquals(streams()[1], service.getCurrentItem().uri);
        assertFalse(shown(R.id.play));
        assertTrue(shown(R.id.pause));
        assertEquals(stations()[1], text(R.id.track_title));
        host.idleUntil("the row shows it plays", () -> "Playing".equals(rowText(1, R.id.row_state)));
        assertTrue(row(1).isActivated());
        assertFalse(row(0).isActivated());
    }

    @Test
    public void pauseBlinksPlayResumesStopResetsAndNextPreviousGoThroughTheService() {
        open();
        play(0);
        idleFor(2100);
        assertEquals("0:02", text(R.id.time_current));

        click(R.id.pause);
        host.idleUntil("paused", () -> service.isPaused());
        assertTrue(shown(R.id.play));
        assertFalse(shown(R.id.pause));
        View time = activity.findViewById(R.id.time_current);
        assertEquals(View.INVISIBLE, time.getVisibility());
        idleFor(500);
        assertEquals(View.VISIBLE, time.getVisibility());
        idleFor(500);
        assertEquals(View.INVISIBLE, time.getVisibility());

        click(R.id.play);
        host.idleUntil("playing again", () -> service.getState() == AudioService.PlaybackState.Playing);
        assertTrue(shown(R.id.pause));
        assertEquals(View.VISIBLE, time.getVisibility());

        activity.onClick(viewWithId(R.id.next));
        host.idleUntil("next station", () -> streams()[1].equals(uriPlaying()));
        activity.onClick(viewWithId(R.id.prev));
        host.idleUntil("previous station", () -> streams()[0].equals(uriPlaying()));
        idleFor(1100);
        assertEquals("0:01", text(R.id.time_current));

        click(R.id.stop);
        host.idleUntil("stopped", () -> service.isStopped());
        assertEquals("0:00", text(R.id.time_current));
        assertTrue(shown(R.id.play));
        assertFalse(shown(R.id.pause));
        assertEquals("", text(R.id.track_title));
    }

    @Test
    public void nextAndPreviousOnlyMoveTheRowWhileTheServicePlaysAnotherList() {
        try (ActivityController<? extends AndromoActivity> other = launch(otherScreen())) {
            RecyclerView otherRows = other.get().findViewById(R.id.recycler);
            otherRows.findViewHolderForAdapterPosition(0).itemView.performClick();
            host.idleUntil("the other screen plays", () -> service.isPlaying());
        }
        String otherStream = uriPlaying();
        open();
        activity.onClick(viewWithId(R.id.next));
        activity.onClick(viewWithId(R.id.next));
        host.idleUntil("second row current", () -> row(1).isActivated());
        activity.onClick(viewWithId(R.id.prev));
        host.idleUntil("first row current", () -> row(0).isActivated());
        assertFalse(row(1).isActivated());
        assertEquals(otherStream, uriPlaying());
        assertTrue(service.isPlaying());
    }

    @Test
    public void trackInfoShowsTheStationsLiveListenersBitrateAndSong() throws IOException {
        ScreenTestSupport.server().setSongTitle("Some Band - Some Song");
        ScreenTestSupport.server().setBitrate(96);
        open();
        try (InputStream listener = new URL(streams()[0]).openStream()) {
            listener.read();
            chooseFromContextMenu(0, "Track info", "Share");
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            Dialog info = trackInfoDialog();
            assertFalse(progress.isShowing());
            assertEquals(stations()[0] + "\n\nSome Band - Some Song", dialogText(info, R.id.title_text));
            String[] stats = dialogText(info, R.id.shoutcast_text).split("\n");
            assertEquals("Stream is online", stats[0]);
            assertEquals("Listeners: 1 (1 unique)", stats[1]);
            assertEquals("Bitrate: 96 kbps", stats[4]);
            assertEquals(firstDescription(), dialogText(info, R.id.description_text));
        } finally {
            ScreenTestSupport.server().setSongTitle("Stand-in Artist - Stand-in Song");
            ScreenTestSupport.server().setBitrate(128);
        }
    }

    @Test
    public void shareSendsTheNowPlayingTextAndStreamUrl() {
        open();
        play(0);
        shadowOf(activity).clickMenuItem(R.id.share);
        assertShared("Listening to " + stations()[0] + " " + streams()[0]);
        chooseFromContextMenu(1, "Share", "Track info");
        assertShared("Listening to " + stations()[1] + " " + streams()[1]);
    }

    @Test
    public void optionsMenuRefreshesGoesToCurrentStopsShufflesAndRepeats() {
        open();
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        Playlist shown = service.getPlaylist();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertNotNull(refresh.getActionView());
        host.idleUntil("the list is replaced", () -> service.getPlaylist() != shown);
        assertNull(refresh.getActionView());
        assertEquals(4, rows.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(Playlist.PlayOrder.SHUFFLE, service.getPlayOrder());
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(Playlist.PlayOrder.SEQUENTIAL, service.getPlayOrder());
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getPlaylist().repeatMode);
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_single);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getPlaylist().repeatMode);
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_off);
        assertEquals(Playlist.RepeatMode.OFF, service.getPlaylist().repeatMode);

        play(0);
        shadowOf(activity).clickMenuItem(R.id.stop);
        host.idleUntil("stopped", () -> service.isStopped());
    }

    @Test
    public void recreatingBringsBackTheTrackInfoDialogAndTitle() {
        open();
        play(0);
        chooseFromContextMenu(0, "Track info", "Share");
        Dialog info = trackInfoDialog();
        String infoTitle = dialogText(info, R.id.title_text);
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog restored = ShadowDialog.getLatestDialog();
        assertFalse(info.isShowing());
        assertTrue(restored instanceof AlertDialog && restored != info && restored.isShowing());
        assertEquals(infoTitle, dialogText(restored, R.id.title_text));
        assertEquals(stations()[0], text(R.id.track_title));
    }

    @Test
    public void thePlaylistSavedOnStopIsLoadedOnTheNextStartWithoutTheServer() throws IOException {
        open();
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
        controller.pause().stop();
        host.runServices();
        Playlist.PlaylistLoader saved = new Playlist.PlaylistLoader();
        saved.load(app, playlistFile());
        assertEquals(Playlist.PlayOrder.SHUFFLE, saved.getPlaylist(app).playOrder);
        controller.destroy();
        controller = null;

        ScreenTestSupport.stopServer();
        open();
        for (int i = 0; i < 4; i++) {
            assertEquals(stations()[i], rowText(i, R.id.row_title));
        }
    }

    @Test
    public void aStationWhoseStreamCannotBeOpenedShowsTheServiceError() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(streams()[1]), new IOException("no stream"));
        open();
        row(1).performClick();
        host.idleUntil("the error shows", () -> text(R.id.track_title).equals("Unable to play " + stations()[1]));
        assertTrue(service.isStopped());
        assertTrue(shown(R.id.play));
    }

    @Test
    public void trackInfoWithoutAnAnsweringServerShowsTheTitleAndRemembersTheUrl() {
        open();
        ScreenTestSupport.stopServer();
        chooseFromContextMenu(0, "Track info", "Share");
        Dialog info = trackInfoDialog();
        assertEquals(stations()[0], dialogText(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        ((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ScreenTestSupport.server();
        chooseFromContextMenu(0, "Track info", "Share");
        info = trackInfoDialog();
        assertEquals(stations()[0], dialogText(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    void open() {
        open(4);
    }

    void open(int count) {
        controller = launch(screen(), count);
        activity = controller.get();
        rows = activity.findViewById(R.id.recycler);
    }

    <T extends AndromoActivity> ActivityController<T> launch(Class<T> type) {
        return launch(type, 4);
    }

    /** Starts the screen as its launcher entry does and waits until its stations are listed. */
    <T extends AndromoActivity> ActivityController<T> launch(Class<T> type, int count) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, type.getName());
        ActivityController<T> started = Robolectric.buildActivity(type, launcher).setup();
        RecyclerView list = started.get().findViewById(R.id.recycler);
        host.idleUntil(type.getSimpleName() + " lists its stations", () -> list.getChildCount() == count);
        return started;
    }

    View row(int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    void play(int position) {
        row(position).performClick();
        host.idleUntil("the station plays", () -> service.getState() == AudioService.PlaybackState.Playing);
    }

    String uriPlaying() {
        return service.getCurrentItem() == null ? null : service.getCurrentItem().uri;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        host.runServices();
    }

    /** No view of the controls carries this id; the screen's click listener is given one that does. */
    View viewWithId(int id) {
        View view = new View(activity);
        view.setId(id);
        return view;
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Long-presses the row, checks the menu's entries and picks one of them. */
    void chooseFromContextMenu(int position, String choice, String other) {
        row(position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, entries.getAdapter().getCount());
        int chosen = -1;
        for (int i = 0; i < 2; i++) {
            String entry = ((MenuItem) entries.getAdapter().getItem(i)).getTitle().toString();
            if (entry.equals(choice)) {
                chosen = i;
            } else {
                assertEquals(other, entry);
            }
        }
        if (chosen < 0) {
            fail("no " + choice + " in the context menu");
        }
        entries.performItemClick(entries.getChildAt(chosen), chosen, entries.getItemIdAtPosition(chosen));
    }

    Dialog trackInfoDialog() {
        host.idleUntil("the track info dialog shows",
                () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    void assertShared(String text) {
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
