/*
 * Runs one MediaPlayer for the current track of the held Playlist and keeps state, currentItem and
 * nowPlayingText in step with it. Requests arrive as onStartCommand actions or as direct calls
 * from bound screens. Every state change goes through setState, which updates the foreground
 * notification, starts the position loop and sends STATE_CHANGED. Track ends and player errors
 * come back through the MediaPlayer callbacks into startTrack, stopPlayback or fail. A play for a
 * playlist not held here is parked in the pending fields while its PlaylistManager loads it, and
 * the static loadedPlaylist carries the result across.
 */
package com.ixlerel.dev259507.app716202;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the tracks of the Playlist it holds with a MediaPlayer. The screens bind to it (with any
 * action) to call it directly, drive it with the audio.action intents, and follow it through its
 * local broadcasts. While a track plays it runs in the foreground with a notification.
 */
public class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlaybackState {Preparing, Playing, Paused, Stopped}

    private static final String PREFIX = "com.ixlerel.dev259507.app716202.";
    static final String ACTION_START = PREFIX + "audio.action.START";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_MANAGER_PREFIX = PREFIX + "extra.PLAYLIST_MANAGER_PREFIX";
    static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

    private static final String CHANNEL_ID = "audio_playback";
    private static final int NOTIFICATION_ID = 1;
    /**
     * POSITION_CHANGED goes out at this interval only while the state is Playing.
     */
    private static final long POSITION_INTERVAL_MILLIS = 1000L;

    /**
     * The playlist a PlaylistManager last read from its file, or the expansion of that playlist
     * (set on the manager's worker thread). A play request for a playlist the service does not
     * hold takes it when the ids match.
     */
    private static volatile Playlist loadedPlaylist;

    /** Sent back with every STATE_CHANGED; the screens set it, a PLAYER_TYPE extra replaces it. */
    public int playerType;

    private Playlist playlist;
    private volatile PlaybackState state = PlaybackState.Stopped;
    private volatile AudioItem currentItem;
    private String nowPlayingText = "";
    private MediaPlayer player;
    /**
     * True from onPrepared until the next releasePlayer. It is tracked apart from state because
     * Paused can be reached before preparation finishes.
     */
    private boolean prepared;

    /** A play request waits for its playlist (download then play) while this is set. */
    private boolean autoPlay;
    private String pendingPlaylistId;
    /**
     * -1 means no index was asked for, so play falls back to the playlist's current index.
     */
    private int pendingIndex = -1;
    private String pendingTitle;
    private PlaylistManagerReceiver managerReceiver;

    private LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself only while Playing. After any other state the next tick
            // sends nothing and ends the loop; releasePlayer also cancels it.
            if (state == PlaybackState.Playing) {
                Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
                intent.putExtra(EXTRA_SEEK_POSITION, getPosition());
                broadcastManager.sendBroadcast(intent);
                handler.postDelayed(this, POSITION_INTERVAL_MILLIS);
            }
        }
    };

    /**
     * Called by the PlaylistManagers on their worker thread with the playlist just read from the
     * file (may be null), before they broadcast PLAYLIST_LOADED.
     */
    static void onPlaylistLoaded(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Called by the PlaylistManagers with the playlist that was just expanded: it replaces the copy
     * read from the file earlier, which is out of date now.
     */
    static void onPlaylistExpanded(Playlist playlist) {
        Playlist loaded = loadedPlaylist;
        // The expansion of any other playlist is ignored, so it cannot replace the playlist last
        // loaded from file.
        if (loaded != null && loaded.isSameAs(playlist)) {
            loadedPlaylist = playlist;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8.0 (API 26) on; earlier versions ignore the
        // builder's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind intent without the extra keeps the current player type.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action does nothing; unknown actions are ignored too.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            if (ACTION_PLAY.equals(action)) {
                play(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_STOP.equals(action)) {
                stopPlayback();
            } else if (ACTION_NEXT.equals(action)) {
                // NEXT starts a track only when next() moves to one. PREVIOUS only needs a
                // non-empty playlist.
                if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
                    startTrack(playlist.getCurrentIndex());
                }
            } else if (ACTION_PREVIOUS.equals(action)) {
                if (playlist != null && playlist.size() > 0) {
                    playlist.previous();
                    startTrack(playlist.getCurrentIndex());
                }
            }
        }
        // START_NOT_STICKY: after the system kills the service it is not recreated until the next
        // explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered too, so a late playlist load cannot call play on a
        // destroyed service.
        releasePlayer();
        stopForeground(true);
        unregisterManagerReceiver();
        super.onDestroy();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Only holds the playlist: playback starts with a PLAY intent. */
    public void setPlaylist(Playlist playlist) {
        // The replaced playlist is marked Stopped so its rows stop showing playback. The service's
        // own state and player are left as they are.
        if (this.playlist != null && this.playlist != playlist) {
            this.playlist.playerState = PlaybackState.Stopped;
        }
        this.playlist = playlist;
    }

    public PlaybackState getState() {
        return state;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean hasTrack() {
        return currentItem != null;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /** True from the play request on, while the track is being prepared too. */
    public boolean isPlaying() {
        return state == PlaybackState.Playing || state == PlaybackState.Preparing;
    }

    /** True when the current track comes over the network. */
    public boolean isStreaming() {
        AudioItem item = currentItem;
        return item != null && item.hasShareableUri();
    }

    /** Milliseconds into the current track, or -1 when no track is prepared. */
    public int getPosition() {
        // The player is asked only once prepared; -1 covers Preparing, the time before any track
        // and after a stop.
        return (player != null && prepared) ? player.getCurrentPosition() : -1;
    }

    public Playlist.PlayOrder getPlayOrder() {
        return playlist != null ? playlist.playOrder : Playlist.PlayOrder.SEQUENTIAL;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    /** false drops a play request that still waits for its playlist. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Unregistering ends the wait for the manager's reply. Setting true alone registers
        // nothing.
        if (!autoPlay) {
            unregisterManagerReceiver();
        }
    }

    /** Stops and releases the player; ends in Stopped. */
    public void stopPlayback() {
        releasePlayer();
        currentItem = null;
        nowPlayingText = "";
        setState(PlaybackState.Stopped);
        // stopSelf ends a started service, but a service that screens are still bound to keeps
        // running until they unbind.
        stopSelf();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    /**
     * Plays TRACK_INDEX of the held playlist (the current index without one, the first track of the
     * order without that). The same track resumes when paused and goes on when playing. A request
     * for a playlist the service does not hold (PLAYLIST_ID) waits until its manager has loaded it.
     */
    private void play(Intent intent) {
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        // Example: holding playlist "a" with a request for "b". If loadedPlaylist is "b", it is
        // taken over and played; if it is "c" or null, the request is parked by requestPlaylist.
        if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
            Playlist loaded = loadedPlaylist;
            if (loaded == null || !playlistId.equals(loaded.id)) {
                requestPlaylist(intent, playlistId, index);
                return;
            }
            setPlaylist(loaded);
        }
        if (playlist == null) {
            return;
        }
        // Fallback chain: the requested index, else the playlist's current index, else one advance
        // from no track to the first of the play order.
        if (index < 0) {
            index = playlist.getCurrentIndex();
        }
        if (index < 0 && playlist.next(Playlist.AdvanceReason.MANUAL)) {
            index = playlist.getCurrentIndex();
        }
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        // The same track while not Stopped is never restarted. A prepared Paused player resumes in
        // place, and an unprepared one goes back to Preparing so onPrepared starts it. Playing or
        // Preparing carries on untouched.
        if (state != PlaybackState.Stopped && AudioItem.areSame(item, currentItem)) {
            playlist.setCurrentIndex(index);
            if (state == PlaybackState.Paused) {
                if (prepared) {
                    player.start();
                    setState(PlaybackState.Playing);
                } else {
                    setState(PlaybackState.Preparing);
                }
            }
            return;
        }
        startTrack(index);
    }

    /**
     * Pause while Stopped, or already Paused, does nothing.
     */
    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        } else if (state == PlaybackState.Preparing) {
            // onPrepared then leaves the player paused
            setState(PlaybackState.Paused);
        }
    }

    private void startTrack(int index) {
        // The old player is released first so its callbacks cannot fire for the new track.
        releasePlayer();
        playlist.setCurrentIndex(index);
        AudioItem item = playlist.getItem(index);
        currentItem = item;
        // An untitled item shows its uri instead of a title.
        nowPlayingText = (item.title != null && item.title.length() > 0) ? item.title : item.uri;
        // The state is set before the broadcasts below, so screens reacting to TRACK_CHANGED
        // already read Preparing.
        setState(PlaybackState.Preparing);
        Intent textIntent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        textIntent.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
        broadcastManager.sendBroadcast(textIntent);
        broadcastManager.sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A partial wake lock keeps the CPU running during playback with the screen off; it needs
        // the WAKE_LOCK permission.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String path = (playlist.folder == null || playlist.folder.length() == 0)
                        ? item.uri : playlist.folder + "/" + item.uri;
                AssetFileDescriptor fd = getAssets().openFd(path);
                // Offset and length pick the asset out of the APK. Closing the descriptor right
                // after setDataSource is allowed because the player keeps its own handle.
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(item.uri);
            }
            // Preparation continues after this call. onPrepared or onError follows later on this
            // thread's looper.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            // An asset that cannot be opened or a bad uri fails at once and ends like a player
            // error.
            fail(item.title != null && item.title.length() > 0 ? item.title : item.uri);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // If pause came during preparation the state is now Paused, so the player stays prepared
        // but silent until a PLAY resumes it.
        if (state == PlaybackState.Preparing) {
            mp.start();
            setState(PlaybackState.Playing);
        }
    }

    /** At the end of a track the playlist's repeat mode and order pick the next one, or playback stops. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Advancing with TRACK_ENDED lets the playlist apply its repeat mode, which MANUAL
        // requests from the NEXT action are passed past.
        if (playlist != null && playlist.next(Playlist.AdvanceReason.TRACK_ENDED)) {
            startTrack(playlist.getCurrentIndex());
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // nowPlayingText still names the failing track here, as startTrack set it.
        fail(nowPlayingText);
        // Returning true marks the error handled, so the MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /** Stopped first, then ERROR: a screen clears its title on Stopped, and shows the message after. */
    private void fail(String name) {
        releasePlayer();
        currentItem = null;
        nowPlayingText = "";
        setState(PlaybackState.Stopped);
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play, name));
        broadcastManager.sendBroadcast(intent);
        stopSelf();
    }

    private void releasePlayer() {
        handler.removeCallbacks(positionUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    /** Every state change goes out as STATE_CHANGED, and the held playlist keeps a copy for its rows. */
    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playerState = newState;
        }
        if (newState == PlaybackState.Stopped) {
            // Stopped removes the notification. Paused leaves the foreground but keeps a
            // dismissible notification. Preparing and Playing keep the service in the foreground
            // with an ongoing one.
            stopForeground(true);
            notificationManager.cancel(NOTIFICATION_ID);
        } else if (newState == PlaybackState.Paused) {
            stopForeground(false);
            notificationManager.notify(NOTIFICATION_ID, buildNotification());
        } else {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        if (newState == PlaybackState.Playing) {
            // Removing before posting keeps repeated Playing changes from running two loops.
            handler.removeCallbacks(positionUpdater);
            handler.post(positionUpdater);
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        broadcastManager.sendBroadcast(intent);
    }

    /** Shows the now-playing text; a tap opens the screen that owns the playlist. */
    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(state == PlaybackState.Paused
                        ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
                .setContentTitle(nowPlayingText)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOngoing(state != PlaybackState.Paused);
        if (playlist != null && playlist.ownerClass != null) {
            Intent intent = new Intent().setClassName(this, playlist.ownerClass);
            intent.putExtra("fromNotification", true);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras on each build. FLAG_IMMUTABLE is added only on API 23 and later, where the
            // flag exists.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
        }
        return builder.build();
    }

    /**
     * Download then play: asks the playlist's manager to load it (PLAYLIST_LOAD_INTENT) and plays
     * the track once the manager reports it loaded, unless setAutoPlay(false) comes first.
     */
    private void requestPlaylist(Intent intent, String playlistId, int index) {
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        String managerPrefix = intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_PREFIX);
        // Without both extras there is nothing to ask or listen for, so the request is dropped
        // without an error broadcast.
        if (loadIntent == null || managerPrefix == null) {
            return;
        }
        // A newer request replaces any earlier one still waiting.
        unregisterManagerReceiver();
        pendingPlaylistId = playlistId;
        pendingIndex = index;
        pendingTitle = intent.getStringExtra(EXTRA_TITLE);
        autoPlay = true;
        // Any of the three manager outcomes ends the wait; their actions are built from the prefix
        // the requester sent.
        IntentFilter filter = new IntentFilter(managerPrefix + "broadcast.PLAYLIST_LOADED");
        filter.addAction(managerPrefix + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(managerPrefix + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        managerReceiver = new PlaylistManagerReceiver();
        broadcastManager.registerReceiver(managerReceiver, filter);
        try {
            // The receiver is registered before sending, so a load that finishes quickly is not
            // missed.
            loadIntent.send();
        } catch (PendingIntent.CanceledException e) {
            unregisterManagerReceiver();
        }
    }

    private void unregisterManagerReceiver() {
        if (managerReceiver != null) {
            broadcastManager.unregisterReceiver(managerReceiver);
            managerReceiver = null;
        }
    }

    private class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first makes every wait end after one reply, whatever it says.
            unregisterManagerReceiver();
            Playlist loaded = loadedPlaylist;
            if (!autoPlay) {
                return;
            }
            // A load counts only when the static playlist carries the id asked for. A reply about
            // another playlist's load turns into the error below.
            if (intent.getAction().endsWith("broadcast.PLAYLIST_LOADED")
                    && loaded != null && pendingPlaylistId.equals(loaded.id)) {
                setPlaylist(loaded);
                // The built intent has no PLAYLIST_ID, so play uses the playlist just set and
                // applies its usual index fallbacks to pendingIndex.
                Intent play = new Intent(ACTION_PLAY);
                play.putExtra(EXTRA_TRACK_INDEX, pendingIndex);
                play(play);
            } else {
                Intent error = new Intent(BROADCAST_ERROR);
                error.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play,
                        pendingTitle != null ? pendingTitle : pendingPlaylistId));
                broadcastManager.sendBroadcast(error);
            }
        }
    }
}
