/*
 * Robolectric tests that play a playlist through AudioService with MediaPlayer shadowed. Each test
 * sends start intents, then checks the order of the broadcasts, the shadow player's data source
 * and state, the playlist's index and the foreground notification. setUp registers media info so
 * the shadow player can prepare both stream URIs, and records every created player. It also
 * records state, text, track, error and position broadcasts, binds the service with a START intent
 * and gives it a resource-built playlist with autoplay off. Time moves through the main looper's
 * idleFor, which also drives position updates and track ends.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** AudioService driven as a screen drives it: bound with START, then PLAY/PAUSE/STOP/NEXT/PREVIOUS intents. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix of the service's action, extra and broadcast names.
     */
    private static final String P = "com.ixlerel.dev259507.app716202.";
    /**
     * The playlist built in setUp has these as tracks 0 and 1, and the tests tell them apart by
     * the player's data source.
     */
    private static final String JAZZ = "http://localhost:8000/stream/jazz";
    private static final String NEWS = "http://localhost:8000/stream/news";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;
    /**
     * Shadow of the most recently created MediaPlayer, set by the create listener.
     */
    private ShadowMediaPlayer lastPlayer;
    /** Each broadcast as "ACTION" or "ACTION:extra"; STATE_CHANGED is read with valueOf as the screens do. */
    private final List<String> events = new ArrayList<>();
    /**
     * The SEEK_POSITION of each POSITION_CHANGED broadcast, in milliseconds.
     */
    private final List<Integer> positions = new ArrayList<>();

    @Before
    public void setUp() {
        // Without media info the shadow player cannot prepare a URI; a length of 600000 ms keeps
        // tracks from ending during a test.
        mediaInfo(JAZZ, 600_000);
        mediaInfo(NEWS, 600_000);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
        IntentFilter filter = new IntentFilter();
        for (String action : Arrays.asList("STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED",
                "TRACK_CHANGED", "ERROR")) {
            filter.addAction(P + "broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().substring((P + "broadcast.").length());
                if (action.equals("STATE_CHANGED")) {
                    // valueOf throws on an unknown state name, so a bad STATE extra fails the
                    // test.
                    events.add(AudioService.PlaybackState.valueOf(intent.getStringExtra(P + "extra.STATE")).name());
                } else if (action.equals("POSITION_CHANGED")) {
                    positions.add(intent.getIntExtra(P + "extra.SEEK_POSITION", 0));
                } else if (action.equals("NOW_PLAYING_TEXT_CHANGED")) {
                    events.add("text:" + intent.getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
                } else if (action.equals("ERROR")) {
                    // The service's state at the moment of the error is recorded with the message.
                    events.add("ERROR:" + intent.getStringExtra(P + "extra.ERROR_MESSAGE") + " in " + service.getState());
                } else {
                    events.add(action);
                }
            }
        }, filter);

        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class);
        // Player type 3 goes in the START intent, and the same value is set on playerType after
        // binding.
        start.putExtra(P + "extra.PLAYER_TYPE", 3);
        controller = Robolectric.buildService(AudioService.class, start).create();
        // The same START intent is given to onBind, and bindService then returns the binder it
        // produced.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                controller.get().onBind(start));
        final IBinder[] bound = new IBinder[1];
        app.bindService(start, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle();
        // The binder's serviceRef must point at the very instance the controller created.
        service = (AudioService) ((ServiceBinder) bound[0]).serviceRef.get();
        assertSame(controller.get(), service);

        // The playlist is built from resource arrays of track files, titles, descriptions and
        // types.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app).fromResources(app,
                R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_files,
                R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_titles,
                R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_descriptions,
                R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_types);
        expander.name = "Shoutcastradio_1588409216_1f2eaf18f5/radio_playlist_0";
        expander.ownerClass = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5";
        playlist = expander.build();
        service.setPlaylist(playlist);
        service.playerType = 3;
        // Autoplay is off, so nothing plays until a test sends PLAY.
        service.setAutoPlay(false);
    }

    private static void mediaInfo(String url, int duration) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A negative trackIndex sends the intent without TRACK_INDEX.
     */
    private void send(String action, int trackIndex) {
        Intent intent = new Intent(P + "audio.action." + action, null, app, AudioService.class);
        if (trackIndex >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", trackIndex);
        }
        controller.withIntent(intent).startCommand(0, 1);
        // Idling runs the player callbacks and the broadcasts the command posted.
        idle();
    }

    @Test
    public void playWithTrackIndexPlaysThatTrackInTheForeground() {
        send("PLAY", 1);

        // The order is Preparing, then the new title, then the track change, then Playing once the
        // player has prepared.
        assertEquals(Arrays.asList("Preparing", "text:News Talk", "TRACK_CHANGED", "Playing"), events);
        assertEquals(DataSource.toDataSource(NEWS), lastPlayer.getDataSource());
        assertTrue(lastPlayer.isReallyPlaying());
        assertEquals("News Talk", service.getNowPlayingText());
        assertEquals(NEWS, service.getCurrentItem().uri);
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(AudioService.PlaybackState.Playing, playlist.playerState);
        // Playing puts the service in the foreground with a notification on the audio_playback
        // channel, titled with the track.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("audio_playback", notification.getChannelId());
        assertEquals("Audio", app.getSystemService(NotificationManager.class)
                .getNotificationChannel("audio_playback").getName());
        assertEquals("News Talk", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pauseThenPlayAgainResumesTheSameTrack() {
        send("PLAY", 0);
        // The player is kept so the test can show that resuming reuses it.
        ShadowMediaPlayer player = lastPlayer;
        send("PAUSE", -1);
        assertTrue(service.isPaused());
        assertFalse(player.isReallyPlaying());
        // Pausing takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
        events.clear();

        // PLAY with the current index resumes playback: only Playing is sent and no new player is
        // created.
        send("PLAY", playlist.getCurrentIndex());

        assertEquals(Arrays.asList("Playing"), events);
        assertSame(player, lastPlayer);
        assertTrue(player.isReallyPlaying());
    }

    @Test
    public void stopStopsAndReleasesThePlayer() {
        send("PLAY", 0);
        events.clear();

        send("STOP", -1);

        assertEquals(Arrays.asList("Stopped"), events);
        // STOP releases the player, which the shadow shows as END, clears the track and makes
        // getPosition return -1.
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer.getState());
        assertFalse(service.hasTrack());
        assertEquals(-1, service.getPosition());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void nextAndPreviousMoveThroughThePlaylistAndPlay() {
        send("PLAY", 0);
        events.clear();

        // NEXT from index 0 moves to 1 and prepares a new player for NEWS, with the same event
        // order as PLAY.
        send("NEXT", -1);
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(DataSource.toDataSource(NEWS), lastPlayer.getDataSource());
        assertEquals(Arrays.asList("Preparing", "text:News Talk", "TRACK_CHANGED", "Playing"), events);

        send("PREVIOUS", -1);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(DataSource.toDataSource(JAZZ), lastPlayer.getDataSource());
        assertTrue(lastPlayer.isReallyPlaying());
    }

    @Test
    public void positionIsBroadcastEverySecondWhilePlaying() {
        send("PLAY", 0);
        // Over 2.5 s, positions go out at 0, 1000 and 2000 ms, while getPosition reads 2500 from
        // the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(Arrays.asList(0, 1000, 2000), positions);
        assertEquals(2500, service.getPosition());

        send("PAUSE", -1);
        // No position is sent while paused, so the list stays at three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, positions.size());
    }

    @Test
    public void aTrackThatEndsGoesOnToTheNextAndTheLastOneStops() {
        // Tracks of 1.5 s end within each 1.6 s step.
        mediaInfo(JAZZ, 1500);
        mediaInfo(NEWS, 1500);
        send("PLAY", 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // When the first track ends, playback moves to index 1 and keeps playing.
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // When the last track ends, the service stops and releases its player.
        assertTrue(service.isStopped());
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer.getState());
    }

    @Test
    public void aSourceThePlayerCannotOpenGivesStoppedThenError() {
        // The shadow player throws when its data source is set to NEWS.
        ShadowMediaPlayer.addException(DataSource.toDataSource(NEWS), new IOException("connection refused"));

        send("PLAY", 1);

        // The failure sends Stopped before the error, so the error is recorded in state Stopped;
        // the track is dropped and the service leaves the foreground.
        assertEquals(Arrays.asList("Preparing", "text:News Talk", "TRACK_CHANGED", "Stopped",
                "ERROR:Unable to play News Talk in Stopped"), events);
        assertFalse(service.hasTrack());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
    @Test
    public void playForAPlaylistNotHeldLoadsItThroughItsManagerThenPlays() throws IOException {
        String file = "Shoutcastradio_1588409216_1f2eaf18f5_playlist.json";
        // The playlist is saved to a file the manager can load, then removed from the service.
        new Playlist.PlaylistLoader(playlist).save(app, file);
        service.setPlaylist(null);
        // The PLAY intent names the playlist by id and carries the manager's prefix and a
        // PendingIntent that starts the load.
        Intent play = new Intent(P + "audio.action.PLAY", null, app, AudioService.class);
        play.putExtra(P + "extra.TRACK_INDEX", 1);
        play.putExtra(P + "extra.PLAYLIST_ID", playlist.id);
        play.putExtra(P + "extra.PLAYLIST_MANAGER_PREFIX",
                Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.getActionPrefix());
        play.putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 1,
                Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.buildLoadIntent(app, file),
                PendingIntent.FLAG_IMMUTABLE));
        controller.withIntent(play).startCommand(0, 2);
        // With no playlist held, the service stays stopped and starts the manager's load instead.
        assertTrue(service.isStopped());

        Intent load = shadowOf(app).getNextStartedService();
        // Skips other started services until it reaches the playlist manager's load intent.
        while (!load.getComponent().getClassName().endsWith("_PlaylistManager")) {
            load = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.class, load)
                .create().startCommand(0, 1);
        // The manager works on its own looper; idling that looper and then the main one delivers
        // the loaded playlist.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        idle();

        // The loaded playlist matches the saved one, and track 1 plays.
        assertTrue(playlist.isSameAs(service.getPlaylist()));
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals(DataSource.toDataSource(NEWS), lastPlayer.getDataSource());
        assertTrue(service.isPlaying());
    }
}
