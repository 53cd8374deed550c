/*
 * Runs the radio screen: a playlist in a RecyclerView with play, pause and stop controls that
 * drive a bound AudioService, plus per-track context actions for info, sharing, downloads and
 * setting a ringtone, notification or alarm sound. The playlist is either built at once from
 * resource arrays or, when expandable, loaded, expanded and saved as a json file by the
 * PlaylistManager service, which hands it back through a static field and announces the result by
 * local broadcast. onStart binds the audio service and registers the receivers, and onStop undoes
 * both. When the service connects, the activity either takes the service's matching playlist or
 * gives the service its own, and then plays any requested track. Service broadcasts then keep the
 * title, elapsed time, buttons and list rows in step. Track info uses two dialogs: dialog 3 shows
 * progress while a task fetches details, and its callback fills the track info fields and opens
 * dialog 2.
 */
package com.ixlerel.dev259507.app716202;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the control buttons and as the playlist adapter's item click and
 * context menu listener. refreshList passes the activity to PlaylistAdapter in those roles.
 */
public class Shoutcastradio_1588409405_b0b6ff1cd8 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean firstRun = true;
    /**
     * Static, so every instance shares one checker. isParentReachable asks it about the "material"
     * parent.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Background colour from the toolbar swatch, applied to the music controls in
     * onToolbarSwatchReady.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved as
     * "StatusText" and shown again in onCreate. Stop handling compares it with the no_track string
     * to decide whether to blank the title.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy. Nearly every use checks
     * it for null, because it only exists once the bind has completed.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    /**
     * Bound cache service, used directly when present. The context menu falls back to starting
     * AudioCacheService with an intent while it is null, and isCachedFile returns false without
     * it.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cache reconciliation task. onStop cancels and drops it.
     */
    private CacheSyncTask cacheTask;
    /**
     * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info text. It is captured on save and reapplied after layout when
     * dialog 2 is prepared.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by dialog 2. setTrackInfo fills them for streams and the file or asset callback
     * fills them otherwise. All of them survive recreation through the saved state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while dialog 3 is up. A non-null value in the saved state
     * makes onCreate treat the info dialog as still active.
     */
    AudioItem pendingAudioItem;
    /**
     * Running info task. Cancelling dialog 3 and onDestroy cancel it.
     */
    InfoLoadTask infoTask;
    /**
     * Stream uri whose last stats fetch gave null stats. isNewHtml rejects it, so onPrepareDialog
     * shows empty stats at once for that uri instead of fetching again. It is written from a
     * posted runnable and read in onPrepareDialog, and it is saved as "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist goes through the PlaylistManager file. It decides whether onStop
     * saves the playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * onCreate sets this to false. onServiceConnected and refreshList start track 0 only while it
     * is true, then clear it.
     */
    private boolean autoPlayFirst;
    /**
     * Set when a non-configuration instance is retained and cleared again in onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item. It is null before the menu exists or when refresh was removed, and
     * startRefreshSpinner then defers through startProgressWhenReady.
     */
    private MenuItem refreshItem;
    /**
     * Set when a spinner was asked for before refreshItem existed. onCreateOptionsMenu then starts
     * it. The value survives recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu. It is set when the playlist is expandable and
     * restored from the saved state.
     */
    private boolean needRefresh;
    /**
     * True while dialog 2 should be showing. Its OK button and cancel clear it. onCreate reads the
     * saved value to pick a max age of 0 for the playlist load.
     */
    boolean showingTrackInfo;
    /**
     * The playlist shown in the list. PlaylistManager broadcasts replace it. onServiceConnected
     * swaps it for the service's instance when the two are the same playlist.
     */
    private Playlist playlist;
    private CacheTask cacheApi;
    /**
     * Views are looked up lazily and null-checked, because radio_controls may not hold every one
     * of them. onStop clears seekBar and trackTitle, so they are looked up again after a restart.
     */
    private SeekBar seekBar;
    private TextView timeCurrent;
    private TextView trackTitle;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 until onCreate resolves it through AppTitles. A value that is already set is kept.
     */
    int appTitleId = -1;
    /**
     * Pending ringtone request. The type is the context menu group (1 ringtone, 2 notification, 3
     * alarm) and also serves as the permission request code. The track is the playlist index. -1
     * in either means nothing is pending.
     */
    private int pendingType = -1;
    private int pendingTrack = -1;
    /**
     * Read from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use by showToast and reused after that.
     */
    private Toast toast = null;
    /**
     * Starting colours that applyThemeColors replaces once the toolbar theme or a swatch text
     * colour is known.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound follows the connection callbacks. serviceBinding covers the gap between
     * bindService and onServiceConnected. onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These flags gate the matching context menu entries and actions. Ringtone, notification and
     * alarm stay off, and share is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * True makes share an always-shown action in onCreateOptionsMenu. False removes it from the
     * menu.
     */
    private boolean showShareAction = true;
    /**
     * Visibility the blink runnable applies on its next tick.
     */
    private boolean blinkVisible = false;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted from task
     * callbacks touch dialogs and fields on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate.
     */
    private int rotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra. onServiceConnected or
     * refreshList uses it once and then resets it to -1.
     */
    private int autoPlayTrackPosition = -1;

    /**
     * Receives the AudioService binder, then brings the playlist and the controls in line with the
     * service.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to ServiceBinder, and its weak-looking serviceRef must hold an
            // AudioService for this cast to work.
            Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            Shoutcastradio_1588409405_b0b6ff1cd8.this.serviceBound = true;
            // Shows the service's current time and buttons before the playlist exchange below.
            Shoutcastradio_1588409405_b0b6ff1cd8.this.updateProgress();

            // Resumes the time blinking when the service is already paused on this playlist.
            if (Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService != null
                    && Shoutcastradio_1588409405_b0b6ff1cd8.this.isPlayingPlaylist()
                    && Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                if (Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkHelper != null) {
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkHelper.start();
                }
            }

            // The exchange needs both a playlist and a service. If the playlist is still loading,
            // refreshList performs the autoplay later.
            if ((Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist != null) && (Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService != null)) {
                Playlist localPlaylist = Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.getPlaylist();

                // A non-empty service playlist that matches this one replaces the activity's
                // instance, so its current index and player state carry over. An empty or null
                // service playlist receives this activity's playlist instead. A different
                // non-empty playlist is left playing as it is.
                if ((localPlaylist != null) && (localPlaylist.size() != 0)) {
                    if (Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist.isSameAs(localPlaylist)) {
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist = localPlaylist;
                        // 3 is the player type this activity puts in every PLAYER_TYPE extra and
                        // playerType assignment.
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.playerType = 3;
                        // Autoplay is turned off so taking the playlist does not start playback by
                        // itself.
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) Shoutcastradio_1588409405_b0b6ff1cd8.this.recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(localPlaylist);
                        }
                    }
                } else {
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.setPlaylist(Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist);
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.playerType = 3;
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.setAutoPlay(false);
                }

                // A position from the launching intent takes precedence over autoPlayFirst. Both
                // are cleared, so a later reconnect does not replay the track.
                if (Shoutcastradio_1588409405_b0b6ff1cd8.this.autoPlayTrackPosition >= 0) {
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.playTrack(Shoutcastradio_1588409405_b0b6ff1cd8.this.autoPlayTrackPosition);
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.autoPlayTrackPosition = -1;
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.autoPlayFirst = false;
                    return;
                }
                if (Shoutcastradio_1588409405_b0b6ff1cd8.this.autoPlayFirst) {
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.playTrack(0);
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.autoPlayFirst = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only serviceBound is cleared. audioService keeps its reference, and onStart binds
            // again only when both serviceBound and serviceBinding are false.
            Shoutcastradio_1588409405_b0b6ff1cd8.this.serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Like audioConnection, this takes the service out of the ServiceBinder reference.
            Shoutcastradio_1588409405_b0b6ff1cd8.this.cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            Shoutcastradio_1588409405_b0b6ff1cd8.this.cacheBound = true;
            // mergeCache with the shared "audio_cache.dat" runs before openCache with the file
            // named after this activity.
            Shoutcastradio_1588409405_b0b6ff1cd8.this.cacheService.mergeCache("audio_cache.dat");
            Shoutcastradio_1588409405_b0b6ff1cd8.this.cacheService.openCache("Shoutcastradio_1588409405_b0b6ff1cd8_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // cacheService keeps its last reference here. Only the bound flag and cacheApi are
            // reset.
            Shoutcastradio_1588409405_b0b6ff1cd8.this.cacheBound = false;
            Shoutcastradio_1588409405_b0b6ff1cd8.this.cacheApi = null;
        }
    };

    // Toggles the elapsed time on and off while playback is paused
    private BlinkController blinkHelper = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips the time between shown and hidden, and the text keeps its space in
            // the layout.
            if (Shoutcastradio_1588409405_b0b6ff1cd8.this.timeCurrent != null) {
                Shoutcastradio_1588409405_b0b6ff1cd8.this.timeCurrent.setVisibility(Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkVisible ? View.VISIBLE : View.INVISIBLE);
                Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkVisible = !Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkVisible;
            }
        }
    });

    /**
     * Reschedules itself every 1000 ms while the service reports playing, and stops once it does
     * not. updateProgress and the Playing broadcast start it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // With no service, for example after onDestroy, the loop ends without posting again.
            if (Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService == null) return;

            if (Shoutcastradio_1588409405_b0b6ff1cd8.this.seekBar != null) {
                int i = Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.getPosition();

                // A position of -1 means the service has none. The seek bar receives -1 and the
                // time reads "0:00".
                if (i != -1) {
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.seekBar.setProgress(i);
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.setTimeText(TimeFormat.format(i));
                } else {
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.seekBar.setProgress(i);
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.setTimeText("0:00");
                }

                if (Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.isPlaying()) {
                    // The next tick is posted on the seek bar when there is one, otherwise on
                    // timeCurrent.
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.seekBar.postDelayed(Shoutcastradio_1588409405_b0b6ff1cd8.this.progressUpdater, 1000L);
                }
                return;
            }

            // Without a seek bar only the elapsed time text is refreshed.
            int i = Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.getPosition();

            if (i != -1) {
                Shoutcastradio_1588409405_b0b6ff1cd8.this.setTimeText(TimeFormat.format(i));
            } else {
                Shoutcastradio_1588409405_b0b6ff1cd8.this.setTimeText("0:00");
            }

            if (Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.isPlaying()) {
                Shoutcastradio_1588409405_b0b6ff1cd8.this.timeCurrent.postDelayed(Shoutcastradio_1588409405_b0b6ff1cd8.this.progressUpdater, 1000L);
            }
        }
    };

    @Override
    protected String getActivityTypeForAnalytics() {
        // Type label reported to analytics.
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Analytics title is the activity title string.
        return getString(R.string.Shoutcastradio_1588409405_b0b6ff1cd8_activity_title);
    }

    // Brings the cache states of the playlist items in line with the files on disk and the player
    final class CacheSyncTask extends AsyncTask {
        /**
         * Owning activity. doInBackground dereferences it without a check, so it has to be set
         * before execute. It reads the activity's playlist and services from the worker thread.
         */
        Shoutcastradio_1588409405_b0b6ff1cd8 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = this.activity.playlist;
            // Becomes true once any cache record is changed, and onPostExecute redraws the list
            // only then.
            boolean changed = false;

            // Without a playlist or a bound cache service nothing is checked, and the result is
            // false.
            if ((playlist != null) && (this.activity.cacheService != null)) {
                // Both preferences are read once per run. With caching off, no file counts as
                // present, so every downloaded flag gets cleared.
                boolean cacheEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();

                if (this.activity.audioService != null) {
                    // The current item is taken from the service only when the service holds this
                    // playlist. Otherwise AudioItem.empty() is compared, and the playlistMatch
                    // test below already rules out the current-item branch.
                    boolean playlistMatch = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    AudioItem currentItem = playlistMatch ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int length = this.activity.playlist.size();

                    // Each iteration checks isCancelled, so cancelling in onStop stops the loop
                    // between items.
                    for (int i = 0; (i < length) && (!isCancelled()); i++) {
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrent = audioItem.isSameAs(currentItem);

                            // Only uris the cache service already knows are reconciled. Unknown
                            // items skip straight to the current-item check.
                            if (this.activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = this.activity.cacheService.getItem(uri);

                                // A record flagged as downloaded whose file is missing, or whose
                                // file cannot count because caching is off, loses the flag.
                                if (cacheItem.downloaded) {
                                    boolean fileExists = (cacheEnabled) && (this.activity.isCachedFile(cacheItem.fileName));

                                    if (!fileExists) {
                                        this.activity.cacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if ((cacheEnabled) && (this.activity.isCachedFile(cacheItem.fileName))) {
                                        this.activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                // The state comes from the record fetched at the start of this
                                // iteration, before the setState calls above.
                                CacheItem.CacheState uriState = cacheItem.state;
                                // With auto download on, queued items start downloading, except
                                // live streams and items that are not downloadable.
                                if ((autoDownload) && (uriState == CacheItem.CacheState.QUEUED)) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        this.activity.cacheService.startDownload(audioItem.uri);
                                    }
                                } else if ((uriState == CacheItem.CacheState.PLAYING || uriState == CacheItem.CacheState.STREAMING)
                                        && (!playlistMatch || !isCurrent)) {
                                    this.activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current item mirrors the service: STREAMING or PLAYING while
                            // playing and PAUSED while paused. A stopped service leaves its record
                            // untouched through continue.
                            if ((playlistMatch) && (isCurrent)) {
                                if (this.activity.audioService.isPlaying()) {
                                    CacheItem.CacheState playState = this.activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                    this.activity.cacheService.setState(uri, playState);
                                    changed = true;
                                } else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    this.activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without an audio service only the downloaded flag and DOWNLOADED state are
                    // reconciled, using the same rules as above.
                    int length = this.activity.playlist.size();

                    for (int i = 0; (i < length) && (!isCancelled()); i++) {
                        AudioItem audioItem = this.activity.playlist.getItem(i);

                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (this.activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = this.activity.cacheService.getItem(uri);

                                if (cacheItem.downloaded) {
                                    boolean fileExists = (cacheEnabled) && (this.activity.isCachedFile(cacheItem.fileName));

                                    if (fileExists) {
                                        continue;
                                    }
                                    this.activity.cacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }

                                    if ((cacheEnabled) && (this.activity.isCachedFile(cacheItem.fileName))) {
                                        this.activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                // Every record reaching this point was changed, because the
                                // continue statements skip the unchanged ones.
                                changed = true;
                            }
                        }
                    }
                }
            }
            // Boxed so the raw AsyncTask can pass it to onPostExecute.
            return Boolean.valueOf(changed);
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // Nothing is redrawn when the run was cancelled or changed nothing.
            if ((isCancelled()) || (!changed.booleanValue())) return;
            if (this.activity.recyclerView == null) {
                return;
            }
            RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Updates the controls from the audio service's local broadcasts. onStart registers it and
     * onStop unregisters it.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other screens' playback must not move these controls, so every action is ignored
            // unless the service's playlist is this activity's.
            String receiverAction = intent.getAction();

            if (!Shoutcastradio_1588409405_b0b6ff1cd8.this.isPlayingPlaylist()) return;

            if ("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED".equals(receiverAction)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 0);

                // valueOf needs the exact name of an AudioService.PlaybackState constant. A missing or
                // unknown STATE extra throws.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the service's now playing text and the pause button, stops
                    // any blinking, and resets the seek bar and time to zero.
                    case Preparing:
                        if (Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService != null) {
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.setTrackTitle(Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.updatePlayButtons(true);
                        if ((Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkHelper != null) && (Shoutcastradio_1588409405_b0b6ff1cd8.this.timeCurrent != null)) {
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkHelper.stop();
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (Shoutcastradio_1588409405_b0b6ff1cd8.this.seekBar != null) {
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.setTimeText("0:00");
                        break;
                    // Stopped looks the seek bar up again, since onStop drops it. It resets
                    // progress and time, shows play and steadies the time text.
                    case Stopped:
                        if (Shoutcastradio_1588409405_b0b6ff1cd8.this.seekBar == null) {
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.seekBar = (SeekBar) Shoutcastradio_1588409405_b0b6ff1cd8.this.findViewById(R.id.seekbar);
                        }
                        if (Shoutcastradio_1588409405_b0b6ff1cd8.this.seekBar != null) {
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.setTimeText("0:00");
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.updatePlayButtons(false);
                        if ((Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkHelper != null) && (Shoutcastradio_1588409405_b0b6ff1cd8.this.timeCurrent != null)) {
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkHelper.stop();
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // A stopped track's title is blanked unless the no_track text is already
                        // showing.
                        if ((Shoutcastradio_1588409405_b0b6ff1cd8.this.statusText != null)
                                && (!Shoutcastradio_1588409405_b0b6ff1cd8.this.statusText.equals(Shoutcastradio_1588409405_b0b6ff1cd8.this.getString(R.string.no_track)))) {
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.setTrackTitle("");
                        }
                        break;
                    // Playing restarts the once-a-second progress updater through updateProgress
                    // and shows pause.
                    case Playing:
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.updateProgress();

                        Shoutcastradio_1588409405_b0b6ff1cd8.this.updatePlayButtons(true);
                        if ((Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkHelper != null) && (Shoutcastradio_1588409405_b0b6ff1cd8.this.timeCurrent != null)) {
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkHelper.stop();
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused shows play and starts blinking the elapsed time.
                    case Paused:
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.updatePlayButtons(false);
                        if (Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkHelper != null) {
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkHelper.start();
                        }
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change so their indicators follow playback.
                // recyclerView has to be set by then.
                RecyclerView.Adapter adapter = Shoutcastradio_1588409405_b0b6ff1cd8.this.recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // SEEK_POSITION defaults to 0 when the extra is missing, and the time text follows the
            // same value as the seek bar.
            if ("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED".equals(receiverAction)) {
                int progress;
                if (Shoutcastradio_1588409405_b0b6ff1cd8.this.seekBar != null) {
                    progress = intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);

                    Shoutcastradio_1588409405_b0b6ff1cd8.this.seekBar.setProgress(progress);
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.setTimeText(TimeFormat.format(progress));
                } else {
                    progress = intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);

                    Shoutcastradio_1588409405_b0b6ff1cd8.this.setTimeText(TimeFormat.format(progress));
                }
                return;
            }
            if ("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(receiverAction)) {
                String mediaTitle = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.NOW_PLAYING_TEXT");

                // An empty title shows no_track. A non-empty title that arrives while the service
                // is stopped is blanked, unless no_track is already showing, so a stale title does
                // not come back after stop.
                if ((mediaTitle == null) || (mediaTitle.length() == 0)) {
                    mediaTitle = Shoutcastradio_1588409405_b0b6ff1cd8.this.getString(R.string.no_track);
                } else if ((Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService != null)
                        && (Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.getState() == AudioService.PlaybackState.Stopped)
                        && (Shoutcastradio_1588409405_b0b6ff1cd8.this.statusText != null)
                        && (!Shoutcastradio_1588409405_b0b6ff1cd8.this.statusText.equals(Shoutcastradio_1588409405_b0b6ff1cd8.this.getString(R.string.no_track)))) {
                    mediaTitle = "";
                }

                Shoutcastradio_1588409405_b0b6ff1cd8.this.setTrackTitle(mediaTitle);
                return;
            }
            // TRACK_CHANGED needs no work here. ERROR puts the service's message in the title when
            // one is supplied.
            if (!"com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED".equals(receiverAction)
                    && "com.ixlerel.dev259507.app716202.broadcast.ERROR".equals(receiverAction)) {
                String message = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.ERROR_MESSAGE");

                if (message != null) {
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Handles the PlaylistManager results for this activity's playlist file. onStart registers it
     * and onStop unregisters it.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receiverAction = intent.getAction();
            if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(receiverAction)) {
                // Computed before this.playlist is replaced. It is true when the service has no
                // playlist or holds the old one, and only then is the service given the new
                // playlist below.
                boolean playlistMatch = (Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService != null)
                        && ((Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.getPlaylist() == null)
                        || (Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist)));

                // A delivered playlist gets the saved repeat mode and the order from
                // getPlaylistMode().
                Playlist.RepeatMode repeatMode = Shoutcastradio_1588409405_b0b6ff1cd8.this.getRepeatMode();
                Playlist.PlayOrder playOrder = Shoutcastradio_1588409405_b0b6ff1cd8.this.getPlaylistMode();

                // The manager passes the playlist through its static current-playlist field, not
                // through the intent.
                Playlist loadedPlaylist = Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist = loadedPlaylist;
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist.playOrder = playOrder;

                    // syncPlaylist carries the service's current track over to the new playlist
                    // before the list is redrawn.
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.syncPlaylist(Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist);

                    Shoutcastradio_1588409405_b0b6ff1cd8.this.refreshList();

                    // The loaded playlist is written back through the manager's SAVE action.
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.savePlaylistFile();

                    if (playlistMatch) {
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.setPlaylist(Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist);
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.playerType = 3;
                    }

                    // Refreshes the time and buttons for the new playlist, then resumes blinking
                    // if the service is paused on it.
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.updateProgress();

                    if (Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService != null
                            && Shoutcastradio_1588409405_b0b6ff1cd8.this.isPlayingPlaylist()
                            && Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkHelper != null) {
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.blinkHelper.start();
                        }
                    }
                }
                return;
            }
            // When no playlist could be loaded, it is rebuilt from the resource arrays through
            // expandPlaylist.
            if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(receiverAction)) {
                Shoutcastradio_1588409405_b0b6ff1cd8.this.expandPlaylist();
                return;
            }
            // An expanded playlist is adopted the same way as a loaded one. It is not saved from
            // here, because expandPlaylist asked the manager to save after expanding.
            if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(receiverAction)) {
                boolean playlistMatch = (Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService != null)
                        && ((Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.getPlaylist() == null)
                        || (Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist)));

                Playlist.RepeatMode repeatMode = Shoutcastradio_1588409405_b0b6ff1cd8.this.getRepeatMode();
                Playlist.PlayOrder playOrder = Shoutcastradio_1588409405_b0b6ff1cd8.this.getPlaylistMode();

                Playlist loadedPlaylist = Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist = loadedPlaylist;
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist.playOrder = playOrder;

                    Shoutcastradio_1588409405_b0b6ff1cd8.this.syncPlaylist(Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist);

                    Shoutcastradio_1588409405_b0b6ff1cd8.this.refreshList();

                    if (playlistMatch) {
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.setPlaylist(Shoutcastradio_1588409405_b0b6ff1cd8.this.playlist);
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.audioService.playerType = 3;
                    }
                }

                // The spinner stops even when no playlist came back.
                Shoutcastradio_1588409405_b0b6ff1cd8.this.stopRefreshSpinner();
                return;
            }
            // PLAYLIST_SAVED needs no work. ERROR stops the spinner when the status is
            // ERROR_EXPANDING. valueOf throws on a status name that PlaylistStatus does not
            // define.
            if (!"com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(receiverAction)
                    && "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.ERROR".equals(receiverAction)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives the ringtone service's result actions. Neither action changes this screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receiverAction = intent.getAction();
            if (!"com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET".equals(receiverAction)) {
                "com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR".equals(receiverAction);
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        // A list screen, not a detail screen.
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is delegated to the shared parentChecker.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        // Uses audio_main as the content layout, which holds the music_controls stub and the
        // recycler.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds the controls and list, restores saved state, then starts or reuses the playlist load.
     * Binding and receivers wait for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before onStart, which registers the receivers with it.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1588409405_b0b6ff1cd8_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            // The radio controls are inflated into the stub. An inflated id of View.NO_ID keeps the
            // ids from the layout itself.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            // The layout is hidden when inflating the stub gives no view.
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each button is looked up only if not already set, and gets this activity as its click
        // listener. onClick dispatches by view id.
        if (this.playButton == null) {
            this.playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = ((ImageButton) findViewById(R.id.stop));
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        // The recycler has to exist in audio_main, since it is used without a null check here and
        // in several other methods.
        this.recyclerView = ((RecyclerView) findViewById(R.id.recycler));
        this.recyclerView.setHasFixedSize(true);

        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // A title id that is already set is kept. Otherwise AppTitles resolves it for share texts.
        if (this.appTitleId == -1) {
            this.appTitleId = AppTitles.getTitleId(this);
        }

        // This local also counts a pending info fetch. It only decides the load age below, while
        // the field keeps the saved value as it was.
        boolean showingTrackInfo = false;

        if (savedInstanceState != null) {
            this.showingTrackInfo = (showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"));
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingAudioItem = savedInstanceState.getParcelable("GettingTrackInfo");
            showingTrackInfo = (showingTrackInfo) || (this.pendingAudioItem != null);
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");

            // The last status text goes back into the title view.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            // Refresh-related flags are restored, so a recreated screen keeps its refresh item and
            // any deferred spinner.
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();

        if (intent != null && savedInstanceState == null) {
            // -1 when the launching intent has no AutoPlayTrack; a recreated screen keeps -1.
            this.autoPlayTrackPosition = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Track 0 never autoplays here. Only an explicit AutoPlayTrack position can start
        // playback.
        this.autoPlayFirst = false;

        // When the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so no second request is sent.
        if (!Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1588409405_b0b6ff1cd8_track_types, R.array.Shoutcastradio_1588409405_b0b6ff1cd8_track_files);

            // An expandable playlist is loaded from its json file with a max age of 24 hours. The
            // max age is 0 while the track info dialog is showing or still pending.
            if (this.playlistExpandable) {
                this.needRefresh = true;

                // needRefresh is set first, so the menu keeps the refresh item for expandable
                // playlists.
                loadPlaylist((!this.showingTrackInfo) && (!showingTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                // A non-expandable playlist is built in memory straight from the resource arrays,
                // with repeat off and the saved play order, and is shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1588409405_b0b6ff1cd8/radio_playlist_3";

                expander = expander.fromResources(this, R.array.Shoutcastradio_1588409405_b0b6ff1cd8_track_files, R.array.Shoutcastradio_1588409405_b0b6ff1cd8_track_titles, R.array.Shoutcastradio_1588409405_b0b6ff1cd8_track_descriptions, R.array.Shoutcastradio_1588409405_b0b6ff1cd8_track_types);

                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.playOrder = getPlaylistMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClass = getClass().getName();
                this.playlist = expander.build();
                refreshList();
            }
        } else {
            // A fresh launch works out whether the playlist is expandable. A recreated screen
            // keeps the restored flags.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1588409405_b0b6ff1cd8_track_types, R.array.Shoutcastradio_1588409405_b0b6ff1cd8_track_files);

                this.needRefresh = this.playlistExpandable;
            }

            // The spinner only starts for an expansion in progress, not for a plain load.
            if (Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // The volume keys adjust media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads the content ad into contentAdLayout, and onDelayedAdLoad does the same later.
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            // Rotation is read once per creation.
            this.rotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the colours from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Dialog 2 shows track info and dialog 3 shows progress while it is fetched. Other ids go to
     * the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // The view is kept in trackInfoView so that onPrepareDialog can fill it each time
                // the dialog is shown.
                this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // OK and cancel both clear showingTrackInfo, so the dialog is not restored
                        // after recreation.
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and drops the pending item.
                // removeDialog(3) makes the next showDialog(3) build a fresh dialog and start a
                // new fetch. Nothing happens if no task is set.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (Shoutcastradio_1588409405_b0b6ff1cd8.this.infoTask != null) {
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.infoTask.cancel(true);
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.infoTask = null;
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingAudioItem = null;
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Dialog 2 copies the stored texts into its view. Preparing dialog 3 starts the fetch for
     * pendingAudioItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // The view is only filled while showingTrackInfo is set, so a dialog being dismissed
            // is not refilled.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView text;
                text = (TextView) this.trackInfoView.findViewById(R.id.title_text);

                if (text != null) {
                    // An empty or null title shows the track_has_no_title string.
                    text.setText((this.trackInfoTitle == null) || (this.trackInfoTitle.length() <= 0) ? getString(R.string.track_has_no_title) : this.trackInfoTitle);
                }

                View textView = this.trackInfoView.findViewById(R.id.artist_heading);
                View lineView = this.trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);

                // Artist, album, year, shoutcast and description each have a heading, a line and a
                // text. All three are shown together when the value is non-empty and set to GONE
                // otherwise.
                if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                textView = this.trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.album_text);

                if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                textView = this.trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.year_text);

                if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                textView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);

                if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                textView = this.trackInfoView.findViewById(R.id.description_heading);
                lineView = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.description_text);

                if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        // The saved scroll offset is applied in a posted runnable, after the
                        // description text has been laid out.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1588409405_b0b6ff1cd8.this.trackInfoScrollY);
                                }
                            });
                        }
                        // Description is the last section, so this return skips nothing.
                        return;
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = this.pendingAudioItem;

            if (item != null) {
                // Live streams get their stats from a StreamInfoTask. A uri whose last fetch gave
                // null stats is shown at once with empty stats.
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        this.pendingAudioItem = item;
                        StreamInfoTask.Listener callback = new StreamInfoTask.Listener() {
                            public void onStatsLoaded(ShoutcastStats stats) {
                                Shoutcastradio_1588409405_b0b6ff1cd8.this.showTrackInfo(item, stats);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(callback);
                        this.infoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, ShoutcastStats.empty());
                    return;
                }

                this.pendingAudioItem = item;
                // The file and asset tasks share this callback. Both results clear the pending
                // item and task, then post to the handler so the dialogs change on the UI thread.
                TrackInfoCallback callback = new TrackInfoCallback() {
                    public void onTrackInfo(final TrackInfo info) {
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingAudioItem = null;
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.infoTask = null;
                        if (Shoutcastradio_1588409405_b0b6ff1cd8.this.handler != null) {
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1588409405_b0b6ff1cd8.this.removeDialog(3);
                                    Shoutcastradio_1588409405_b0b6ff1cd8.this.trackInfoTitle = info.title;
                                    Shoutcastradio_1588409405_b0b6ff1cd8.this.trackInfoArtist = info.artist;
                                    Shoutcastradio_1588409405_b0b6ff1cd8.this.trackInfoAlbum = info.album;
                                    Shoutcastradio_1588409405_b0b6ff1cd8.this.trackInfoYear = info.year;
                                    // File tracks have no stream stats, so the shoutcast section
                                    // is hidden by its empty value.
                                    Shoutcastradio_1588409405_b0b6ff1cd8.this.trackInfoShoutcast = "";
                                    Shoutcastradio_1588409405_b0b6ff1cd8.this.trackInfoDescription = item.description;
                                    Shoutcastradio_1588409405_b0b6ff1cd8.this.trackInfoScrollY = 0;
                                    Shoutcastradio_1588409405_b0b6ff1cd8.this.showingTrackInfo = true;
                                    Shoutcastradio_1588409405_b0b6ff1cd8.this.showDialog(2);
                                }
                            });
                        }
                    }

                    public void onError(String message) {
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingAudioItem = null;
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.infoTask = null;
                        if (Shoutcastradio_1588409405_b0b6ff1cd8.this.handler != null) {
                            Shoutcastradio_1588409405_b0b6ff1cd8.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1588409405_b0b6ff1cd8.this.removeDialog(3);
                                }
                            });
                        }
                    }
                };
                // Assets are opened through AssetManager. The playlist folder is prefixed when it
                // is set: folder "audio" with uri "a.mp3" opens "audio/a.mp3".
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(callback);
                    this.infoTask = task;
                    try {
                        String uri = item.uri;
                        String folder = this.playlist.folder;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.infoTask = null;
                        this.pendingAudioItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1588409405_b0b6ff1cd8.this.removeDialog(3);
                                    Shoutcastradio_1588409405_b0b6ff1cd8.this.showToast(Shoutcastradio_1588409405_b0b6ff1cd8.this.getString(R.string.unable_to_read_track_info_for, item.uri));
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other item is read as a file from its uri.
                FileInfoTask task = new FileInfoTask(callback);
                this.infoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // A missing item, for example after a recreation without a saved pending item, removes
            // dialog 3 and shows an error toast.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.removeDialog(3);
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.showToast(Shoutcastradio_1588409405_b0b6ff1cd8.this.getString(R.string.error_unable_to_get_selected_audio_item));
                    }
                });
            }
        }
    }

    /**
     * Share is shown as an action or removed. Refresh exists only when needRefresh is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu comes from radio_list_options_menu before items are adjusted.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (this.showShareAction) {
            MenuItem share = menu.findItem(R.id.share);

            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // refreshItem is kept for the spinner. A spinner requested before the menu existed starts
        // now.
        if (this.needRefresh) {
            this.refreshItem = menu.findItem(R.id.refresh);

            if (this.startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            this.refreshItem = null;

            menu.removeItem(R.id.refresh);
        }

        // Hands the inflater and menu to the base class overload, with false as the third
        // argument.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns handled for the menu ids it consumes. Any id left unhandled goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This screen always answers goto_current_track with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so refreshList can restore it once the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // Repeat mode changes are only handled while a playlist exists, and are silent because
            // info is null.
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                String text = "";
                // With a loaded track, the text is listening_to with the now playing text,
                // followed by a space and the item's uri when it is shareable. A no_track text is
                // left out.
                if ((this.audioService != null) && (this.audioService.hasTrack())) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();

                    if ((currentItem != null) && (currentItem.hasShareableUri())) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
                    text = buildNowPlayingText(this.playlist.getCurrentItem());
                }

                // When nothing else applies, the text names the app title through listening_to.
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppTitles.getTitle(this, this.appTitleId));
                }

                Intent i = new Intent(Intent.ACTION_SEND);

                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(i);
                handled = true;
                break;
            // Shuffle changes are saved silently and return false, so the base class also sees the
            // item.
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    // Stop goes to the service as an intent with its stop action.
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels the info fetch and drops the references to the pending item and the service before
     * the base teardown.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingAudioItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    // True when the audio service is playing this activity's playlist
    private boolean isPlayingPlaylist() {
        return (this.audioService != null) && (this.playlist != null) && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Shows the time and buttons only when the service holds this playlist. Otherwise the controls
     * stay as they are.
     */
    private void updateProgress() {
        if (this.audioService != null && isPlayingPlaylist()) {
            if (this.audioService.hasTrack()) {
                // The title is taken from the service only while trackTitle is uncached. playTrack
                // clears it to force this refresh.
                if (this.trackTitle == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                // -1 means no position and shows "0:00". When playing, the once-a-second updater
                // is scheduled on timeCurrent.
                int i = this.audioService.getPosition();
                setTimeText(i != -1 ? TimeFormat.format(i) : "0:00");
                if (this.audioService.isPlaying() && this.timeCurrent != null) {
                    this.timeCurrent.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Binds the audio service, registers the three local receivers, then refreshes the controls.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is read again on each start.
        this.playerType = PodcastPreferences.getPlayerType(this);

        // serviceBinding prevents a second bind between bindService and onServiceConnected. The
        // bind creates the service if needed.
        if ((!this.serviceBound) && (!this.serviceBinding)) {
            this.serviceBinding = true;
            // The bind intent carries the START action and player type 3. BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent startIntent = new Intent("com.ixlerel.dev259507.app716202.audio.action.START", null, this, AudioService.class);

            startIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
            bindService(startIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null. onStop nulls them, so every
        // start registers exactly one of each.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        // Shows the service state right away when it is already bound. A fresh bind refreshes
        // again in onServiceConnected.
        updateProgress();
    }

    /**
     * Releases what onStart acquired. It also saves an expandable playlist unless the manager is
     * already saving or expanding it.
     */
    @Override
    public void onStop() {
        super.onStop();

        if ((this.playlistExpandable) && (!Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylistFile();
        }

        // The cache task must not keep running once the screen is stopped.
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }

        // Unbinding also while a bind is pending keeps a late onServiceConnected from arriving
        // after stop.
        if (this.serviceBound || this.serviceBinding) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }

        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Cached views are dropped so they are looked up again after restart.
        this.trackTitle = null;
        this.seekBar = null;

        // Any spinner is cleared together with the deferred request.
        stopRefreshSpinner();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The list position is saved on every pause, so refreshList can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();
        this.retainingConfig = false;
    }

    /**
     * Saves the info dialog state, track info texts, status text and refresh flags that onCreate
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending item is written only when a fetch is in progress. Its presence makes
        // onCreate treat the info dialog as active.
        if (this.pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingAudioItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        // The scroll offset is read from the live view only while dialog 2 is showing. Otherwise
        // the last stored value is saved.
        if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
            View v = this.trackInfoView.findViewById(R.id.scrollview);

            if (v != null) {
                this.trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefresh);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * The menu item id carries the playlist index and the group id carries the action. A valid
     * index with an unknown group falls to the base class, as does an id of -1.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();

        if (index != -1) {
            switch (item.getGroupId()) {
                // Group 6 shows track info by setting the pending item and opening dialog 3, whose
                // preparation starts the fetch.
                case 6:
                    if (this.playlist != null) {
                        AudioItem thisItem = this.playlist.getItem(index);

                        if (thisItem != null) {
                            this.pendingAudioItem = thisItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 1 to 3 first make sure settings can be written, then ask for storage
                // permission. The pending type and track carry the request through both steps.
                case 1:
                    if (this.ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(1, index);
                        } else {
                            requestWriteSettings(1, index);
                        }
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, index);
                        } else {
                            requestWriteSettings(2, index);
                        }
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, index);
                        } else {
                            requestWriteSettings(3, index);
                        }
                    }
                    break;
                // Group 4 shares the chosen track's description. Error toasts cover a missing item
                // or playlist.
                case 4:
                    if (this.shareEnabled) {
                        Intent i = null;

                        if (this.playlist != null) {
                            AudioItem shareItem = this.playlist.getItem(index);
                            if (shareItem != null) {
                                String text = buildNowPlayingText(shareItem);

                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppTitles.getTitle(this, this.appTitleId));
                                }

                                i = new Intent(Intent.ACTION_SEND);

                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen track.
                case 14:
                case 15:
                    playTrack(index);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Group 19 deletes the cached download, through the bound cache service or a
                // DELETE intent when none is bound.
                case 19:
                    if (this.playlist != null) {
                        AudioItem deletingItem = this.playlist.getItem(index);

                        if (deletingItem != null) {
                            if (this.cacheService == null) {
                                Intent i = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                                i.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", deletingItem.uri);
                                startService(i);
                            } else {
                                this.cacheService.deleteDownload(deletingItem.uri);
                            }
                        }
                    }
                    break;
                // Group 13 cancels a download, and only while the cache service is bound.
                case 13:
                    if ((this.playlist != null) && (this.cacheService != null)) {
                        AudioItem downloadingItem = this.playlist.getItem(index);

                        if (downloadingItem != null) {
                            this.cacheService.cancelDownload(downloadingItem.uri);
                        }
                    }
                    break;
                // Group 18 resets the stored position to 0. When the track is current on the
                // service, playback stops first. The rows are redrawn only when a reset happened.
                case 18:
                    if ((this.audioService != null) && (this.playlist != null)) {
                        boolean cacheReset = false;
                        if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index))) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            this.audioService.stopPlayback();
                            if (this.cacheService != null) {
                                this.cacheService.setPosition(this.playlist.getItemUri(index), 0);
                            }

                            cacheReset = true;
                        } else if (this.cacheService != null) {
                            this.cacheService.setPosition(this.playlist.getItemUri(index), 0);
                            cacheReset = true;
                        }

                        if (cacheReset) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Groups 17 and 16 stop or pause only when the chosen track is the service's
                // current track of this playlist.
                case 17:
                    if ((this.audioService != null) && (this.playlist != null)) {
                        if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index))) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

                            startService(intent);
                        }
                    }
                    break;
                case 16:
                    if ((this.audioService != null) && (this.playlist != null)) {
                        if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index))) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());

                            startService(intent);
                        }
                    }
                    break;
                // Group 12 starts a download without autoplay, skipping live streams and items
                // that are not downloadable.
                case 12:
                    if (this.playlist != null) {
                        AudioItem downloadingItem = this.playlist.getItem(index);

                        if ((downloadingItem != null) && (downloadingItem.isDownloadable()) && (!downloadingItem.type.isLiveStream())) {
                            if (this.cacheService == null) {
                                Intent i = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                i.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", downloadingItem.uri);
                                i.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", false);
                                startService(i);
                            } else {
                                this.cacheService.startDownload(downloadingItem.uri);
                            }
                        }
                    }
                    break;
                // Group 11 downloads the track and hands over a PendingIntent that plays it on
                // AudioService by index, playlist id and manager prefix.
                case 11:
                    if (this.playlist != null) {
                        AudioItem downloadingItem = this.playlist.getItem(index);

                        if ((downloadingItem != null) && (downloadingItem.isDownloadable()) && (!downloadingItem.type.isLiveStream())) {
                            // Separate request codes from IdGenerator keep the play and load
                            // PendingIntents from matching earlier ones with the same code.
                            int requestCode = IdGenerator.next();
                            Playlist p = this.playlist;
                            String title = downloadingItem.title;
                            Intent intent = new Intent("com.ixlerel.dev259507.app716202.audio.action.PLAY", null, this, AudioService.class);

                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", index);
                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);

                            if (p != null) {
                                intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_ID", p.id);
                            }

                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.getActionPrefix());

                            if ((title != null) && (!title.isEmpty())) {
                                intent.putExtra("com.ixlerel.dev259507.app716202.extra.TITLE", title);
                            }
                            // The load PendingIntent lets the receiver reload this playlist's json
                            // file through the manager.
                            Intent loadIntent = Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1588409405_b0b6ff1cd8_playlist.json");

                            PendingIntent pendingLoadIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);

                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);

                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                            if (playPendingIntent != null) {
                                // A bound cache service receives the play PendingIntent with the
                                // download call. Otherwise it travels in a DOWNLOAD intent as
                                // AUTOPLAY_INTENT, with AUTOPLAY set to true.
                                if (this.cacheService != null) {
                                    this.cacheService.download(downloadingItem.uri, false, true, playPendingIntent);
                                } else {
                                    Intent i = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                    i.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", downloadingItem.uri);
                                    i.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", true);
                                    i.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY_INTENT", playPendingIntent);

                                    startService(i);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Request 50 returns from the system write-settings screen. The result code is ignored and
     * canWriteSettings is checked again. When writing is now allowed the pending request moves on
     * to the storage permission, and otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((this.pendingType != -1) && (this.pendingTrack != -1)) {
                    requestStoragePermission(this.pendingType, this.pendingTrack);
                }
            } else {
                this.pendingType = -1;
                this.pendingTrack = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The request code is the pending type (1, 2 or 3). Type 3 maps to setRingtone type 4, matching
     * the alarm case in getTypeLabel. The pending request is cleared whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingType = -1;
        this.pendingTrack = -1;
    }

    /**
     * Routes control clicks by view id. Play, pause and stop always go to the service as intents,
     * and nothing happens without a bound service.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();

            if (viewId == R.id.play) {
                if (this.audioService != null) {
                    // Play first gives the service this playlist, then plays its current index, or
                    // 0 without a playlist.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

                    int index = this.playlist != null ? this.playlist.getCurrentIndex() : 0;

                    intent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", index);
                    intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());

                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // Previous and next go to the service when it plays this playlist. Otherwise they
                // only move this playlist's current index and redraw the rows.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());

                    startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());

                    startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and confirms the change with a
                // toast.
                if (getPlaylistMode() == Playlist.PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(Playlist.PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
                Playlist.RepeatMode rm = getRepeatMode();

                switch (rm) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public final void onItemClick(int index) {
        // Negative indices are ignored.
        if (index < 0) return;

        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        // Entries are only built for a valid index. Each entry's item id is the index and its
        // group is the action that onContextItemSelected dispatches on.
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);

            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, the same condition setRingtone uses for
            // that type.
            if ((this.ringtoneEnabled) && (hasTelephony())) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // Hands a freshly loaded playlist to the audio service, keeping the current track where possible
    private void syncPlaylist(Playlist newPlaylist) {
        // Nothing is synced without a service or a new playlist.
        if ((this.audioService == null) || (newPlaylist == null)) {
            return;
        }

        Playlist servicePlaylist = this.audioService.getPlaylist();

        if (servicePlaylist != null) {
            Playlist.init();

            // When the service holds exactly the activity's playlist object, the new playlist is
            // given over with its own index. A different service playlist is only replaced when it
            // has the same content.
            if (!servicePlaylist.equals(this.playlist)) {
                if (!servicePlaylist.isSameAs(newPlaylist)) {
                    return;
                }

                // The service's index is kept if it still names the service's current item.
                // Otherwise that item is searched in the new playlist, by item and then by uri.
                // Example: index 4 no longer matches, and the item sits at 2 in the new list, so 2
                // becomes current.
                int position = servicePlaylist.getCurrentIndex();

                if ((position == -1) || (!AudioItem.areSame(servicePlaylist.getItem(position), this.audioService.getCurrentItem()))) {
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        position = newPlaylist.indexOf(currentItem);

                        if (position == -1) {
                            position = newPlaylist.indexOfUri(currentItem.uri);
                        }
                    } else {
                        position = -1;
                    }
                }
                // An index of -1 or one out of range leaves the new playlist's current index
                // unchanged.
                if (newPlaylist.isValidIndex(position)) {
                    newPlaylist.setCurrentIndex(position);
                }
            }
            // The service's playback state is copied into the new playlist before it is handed
            // over.
            newPlaylist.playerState = this.audioService.getState();
        }

        this.audioService.setPlaylist(newPlaylist);
        this.audioService.playerType = 3;
    }

    /**
     * The order is applied to both the activity's and the service's playlist and then saved as
     * "PLAYLIST_MODE". commit writes synchronously. A toast appears only when info is non-empty.
     */
    private void setPlaylistMode(Playlist.PlayOrder mode, String info) {
        if (this.playlist != null) {
            this.playlist.playOrder = mode;
        }

        Playlist servicePlaylist = null;

        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.playOrder = mode;
        }

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((info != null) && (info.length() > 0)) {
            showToast(info);
        }
    }

    private Playlist.PlayOrder getPlaylistMode() {
        // A saved name wins. valueOf throws when the saved name matches no PlayOrder constant.
        String saved = getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.PlayOrder mode = (saved != null ? Playlist.PlayOrder.valueOf(saved) : null);

        // Without a saved value, the order comes from the playlist, then from the service, and
        // SEQUENTIAL is the last resort.
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.playOrder;
            } else if (this.audioService != null) {
                mode = this.audioService.getPlayOrder();
            } else {
                mode = Playlist.PlayOrder.SEQUENTIAL;
            }
        }

        return mode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        // OFF is the default when nothing is saved. valueOf throws on a saved name that RepeatMode
        // does not define.
        return Playlist.RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }

    /**
     * The mode goes to the service, the playlist and "REPEAT_MODE" in that order. The toast is
     * optional, as in setPlaylistMode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String info) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((info != null) && (info.length() > 0)) {
            showToast(info);
        }
    }

    private static String getEventName() {
        // Always returns "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    private SharedPreferences getPrefs() {
        // The file name is a fixed string, so any screen opening the same name shares
        // PLAYLIST_MODE and REPEAT_MODE.
        return getSharedPreferences("com.ixlerel.dev259507.app716202.AudioActivity", Context.MODE_PRIVATE);
    }

    private static boolean isStorageMounted() {
        // Only the MEDIA_MOUNTED state counts. Read-only media does not.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, valid index with an
     * item, not a live stream. Each failure shows a toast naming the sound type.
     */
    private void setRingtone(int position, int type) {
        if (!isStorageMounted()) {
            String text = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            return;
        }

        if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;

        if (this.playlist.isValidIndex(position)) {
            item = this.playlist.getItem(position);
        }

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLiveStream()) {
            String text = getString(R.string.unable_to_set_live_stream, getTypeLabel(type));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            return;
        }

        // Ringtones need telephony. Notification and alarm sounds go to SetRingtoneService either
        // way, together with the item, the playlist folder and the RingtoneManager type.
        if ((hasTelephony()) || (type != RingtoneManager.TYPE_RINGTONE)) {
            Intent i = new Intent(this, SetRingtoneService.class);

            i.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_ITEM", item);
            i.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
            i.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_TYPE", type);
            startService(i);
        } else {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * -1 means the colour comes from the toolbar theme's text colour. Any other value is used
     * directly. When the theme id is 0 and -1 was given, primaryColor keeps its earlier value.
     */
    private void applyThemeColors(int brandColor) {
        if (brandColor == -1) {
            int res = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
            if (res != 0) {
                this.primaryColor = ThemeAttributes.getTextColor(ThemeAttributes.getThemedContext(this, res));
                brandColor = this.primaryColor;
            }
        } else {
            this.primaryColor = brandColor;
        }

        // The secondary colour starts out equal to the primary colour and is derived from the
        // toolbar theme when one exists.
        this.secondaryColor = this.primaryColor;

        int res = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);

        if (res != 0) {
            this.secondaryColor = ThemeAttributes.getSecondaryColor(ThemeAttributes.getThemedContext(this, res), this.primaryColor);
        }

        // Play, pause and stop icons are tinted with SRC_IN, and the title and time texts take the
        // primary colour.
        ImageView ibPlay = (ImageView) findViewById(R.id.play);
        if (ibPlay != null) {
            ibPlay.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView ibPause = (ImageView) findViewById(R.id.pause);
        if (ibPause != null) {
            ibPause.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tvTitle = (TextView) findViewById(R.id.track_title);
        if (tvTitle != null) {
            tvTitle.setTextColor(this.primaryColor);
        }
        TextView tvTime = (TextView) findViewById(R.id.time_current);
        if (tvTime != null) {
            tvTime.setTextColor(this.primaryColor);
        }
        ImageView ibStop = (ImageView) findViewById(R.id.stop);
        if (ibStop != null) {
            ibStop.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        // A background of -1 leaves the controls' background as it is. The text colour always goes
        // to applyThemeColors, where -1 again means the theme colour.
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);

            if (musicControls != null) {
                musicControls.setBackgroundColor(this.toolbarColor);
            }
        }

        applyThemeColors(textColor);
    }

    private boolean canWriteSettings() {
        // Before Android M, writing system settings needs no runtime grant, so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    /**
     * A missing TelephonyManager counts as having telephony.
     */
    private boolean hasTelephony() {
        // PHONE_TYPE_NONE marks a device without voice telephony.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Positive opens the system WRITE_SETTINGS screen for this package with request 50. Any other
     * answer, or a cancel, drops the pending request.
     */
    private void requestWriteSettings(int type, int track) {
        // The request is stored before the dialog opens, so onActivityResult can continue it after
        // the settings screen returns.
        this.pendingType = type;
        this.pendingTrack = track;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev259507.app716202"));
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingType = -1;
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingTrack = -1;
                        break;
                    default:
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingType = -1;
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingTrack = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingType = -1;
                Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingTrack = -1;
            }
        });
    }

    /**
     * Stores the request, then sets the sound at once when storage permission is held. Otherwise
     * it asks for permission, explaining first if the system says a rationale is due. The type is
     * the request code, and onRequestPermissionsResult finishes the job.
     */
    private void requestStoragePermission(int type, int track) {
        this.pendingType = type;
        this.pendingTrack = track;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1588409405_b0b6ff1cd8.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingType = -1;
                                Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingTrack = -1;
                                break;
                            default:
                                Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingType = -1;
                                Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingType = -1;
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.pendingTrack = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // With permission already granted, types 1, 2 and 3 map to ringtone, notification and
            // alarm. The pending request is cleared at once.
            switch (type) {
                case 1:
                    setRingtone(track, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(track, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            this.pendingType = -1;
            this.pendingTrack = -1;
        }
    }

    // The same listener serves both dialog buttons
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        // The negative button reports BUTTON_NEGATIVE through the shared listener, and a cancel
        // goes to cancelListener.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    private void savePlaylistFile() {
        // The playlist is placed in the manager's static field before the SAVE intent starts,
        // because the service reads it from there rather than from the intent.
        Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", "Shoutcastradio_1588409405_b0b6ff1cd8_playlist.json");

        Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * The LOAD request names this screen's json file and the maximum age. onCreate passes 0 while
     * the info dialog is active and a day otherwise.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", "Shoutcastradio_1588409405_b0b6ff1cd8_playlist.json");
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    private void expandPlaylist() {
        // Uses the application context so the expand request does not hold this activity.
        Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.class);

        // An empty playlist carrying name, load mode, order and repeat settings goes into the
        // manager's static field. The intent supplies the resource arrays to fill it and asks for
        // a save afterwards.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1588409405_b0b6ff1cd8/radio_playlist_3";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.playOrder = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClass = getClass().getName();

        Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1588409405_b0b6ff1cd8_track_files);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1588409405_b0b6ff1cd8_track_titles);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1588409405_b0b6ff1cd8_track_descriptions);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1588409405_b0b6ff1cd8_track_types);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", "Shoutcastradio_1588409405_b0b6ff1cd8_playlist.json");
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
        startRefreshSpinner();
    }

    private void refreshList() {
        // Without the recycler there is no list to show, so no autoplay happens either.
        if (this.recyclerView == null) return;

        // The adapter is created once. Later calls only swap its playlist.
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1588409405_b0b6ff1cd8));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        // Scrolls back to the position saved in onPause or before a refresh.
        restoreListPosition();

        if ((this.playlist != null) && (this.audioService != null)) {
            // A launch position plays only when the service is stopped, or paused on another
            // playlist. It is cleared either way, so it is used at most once.
            if (this.autoPlayTrackPosition >= 0) {
                boolean playlistMatch = this.playlist.isSameAs(this.audioService.getPlaylist());

                if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!playlistMatch))) {
                    playTrack(this.autoPlayTrackPosition);
                }
                this.autoPlayTrackPosition = -1;
            } else {
                // Track 0 autoplays under the same conditions, and only while autoPlayFirst is
                // set.
                if (!this.autoPlayFirst) {
                    return;
                }
                boolean playlistMatch = this.playlist.isSameAs(this.audioService.getPlaylist());

                if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!playlistMatch))) {
                    playTrack(0);
                }
            }
            this.autoPlayFirst = false;
        }
    }

    private void playTrack(int index) {
        // The playlist's current index moves even when nothing can be played.
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        // The item is looked up through the adapter, so a missing adapter or an invalid index
        // gives null and nothing plays.
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;

        if (item != null && this.audioService != null) {
            // The service gets this playlist before the PLAY intent, so TRACK_INDEX refers to
            // these items.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

            intent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes updateProgress reload the title from the
            // service.
            this.trackTitle = null;

            // When not bound, the play intent also serves as the bind intent. Otherwise the
            // controls refresh right away.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateProgress();
            }
        }
    }

    private void restoreListPosition() {
        // getPreferences uses this activity's own file, separate from getPrefs. Without a saved
        // index the list starts at 0.
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);

            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * NO_POSITION (nothing fully visible) is saved as 0.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            // The first completely visible row is saved, together with the playlist's player state
            // and current index when a playlist exists.
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();

                if (editor != null) {
                    editor.putInt("listIndex", listIndex);

                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Pause replaces play only while this playlist is playing. The hidden button takes no space.
     */
    private void updatePlayButtons(boolean playing) {
        // Play and pause swap places, so exactly one of them shows when both exist.
        boolean showPause = playing && isPlayingPlaylist();

        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    private void setTrackTitle(String title) {
        // The text is recorded before the view lookup, so it is saved even when no title view
        // exists yet.
        this.statusText = title;

        if (this.trackTitle == null) {
            this.trackTitle = ((TextView) findViewById(R.id.track_title));
        }
        if (this.trackTitle != null) {
            this.trackTitle.setText(title);
        }
    }

    private void setTimeText(String time) {
        // The time view is looked up on first use and cached until the activity goes away.
        if (this.timeCurrent == null) {
            this.timeCurrent = ((TextView) findViewById(R.id.time_current));
        }
        if (this.timeCurrent != null) {
            this.timeCurrent.setText(time);
        }
    }

    private boolean isNewHtml(String streamURI) {
        // A null uri never counts as new, so stats are fetched only for a uri that differs from
        // lastBadHtml.
        return (streamURI != null) && (!streamURI.equals(this.lastBadHtml));
    }

    private boolean isCachedFile(String filename) {
        // True only with a bound cache service, a non-empty file name and an existing file at the
        // path the service gives for it.
        return (this.cacheService != null) && (filename != null) && (filename.length() > 0)
                && new File(this.cacheService.getFilePath(filename)).exists();
    }

    private void startRefreshSpinner() {
        // Without a refresh item the request is remembered, and onCreateOptionsMenu starts the
        // spinner once the item exists.
        this.startProgressWhenReady = false;

        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, R.layout.actionbar_indeterminate_progress);
        } else {
            this.startProgressWhenReady = true;
        }
    }

    private void stopRefreshSpinner() {
        // Clears the action view and any deferred spinner request.
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Builds "title (artist, album, year)", leaving out empty parts and the brackets when all are
     * empty, then appends the uri when it is shareable. Example: title "Song", artist "A", year
     * "1999" gives "Song (A, 1999)". Without a title only the uri is used. The result is always
     * wrapped in listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String fullTitle = "";

        if (item != null) {
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            String trackTitle = item.title;

            if ((trackTitle != null) && (trackTitle.length() > 0)) {
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                if ((hasArtist) || (hasAlbum) || (hasYear)) {
                    fullTitle = trackTitle + " (";

                    if (hasArtist) {
                        fullTitle = fullTitle + artist;

                        if (hasAlbum) {
                            fullTitle = fullTitle + ", " + album;
                        }
                        if (hasYear) {
                            fullTitle = fullTitle + ", " + year;
                        }
                    } else if (hasAlbum) {
                        fullTitle = fullTitle + album;

                        if (hasYear) {
                            fullTitle = fullTitle + ", " + year;
                        }
                    } else if (hasYear) {
                        fullTitle = fullTitle + year;
                    }

                    fullTitle = fullTitle + ")";
                } else {
                    fullTitle = trackTitle;
                }

                if (item.hasShareableUri()) {
                    if (fullTitle.length() > 0) {
                        fullTitle = fullTitle + " ";
                    }
                    fullTitle = fullTitle + item.uri;
                }
            } else {
                String uri = item.uri;

                if ((uri != null) && (uri.length() > 0)) {
                    fullTitle = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, fullTitle);
    }

    private String getTypeLabel(int type) {
        // Only the three RingtoneManager types have labels. Any other type throws
        // IllegalArgumentException.
        int labelId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                labelId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                labelId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                labelId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(labelId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart. An EXPANDED status expands again,
        // SAVED reloads the file with a one-day limit, and any other status does nothing.
        if (this.playlistExpandable) {
            AdHelper.reset();

            PlaylistStatus status = Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is retaining state. onPause clears the mark.
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * May run on a task's thread, so the dialog work is posted to the handler. The pending item
     * and task are cleared at once.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        this.infoTask = null;
        this.pendingAudioItem = null;

        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.removeDialog(3);
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.setTrackInfo(item, stats);
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.trackInfoScrollY = 0;
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.showingTrackInfo = true;
                    Shoutcastradio_1588409405_b0b6ff1cd8.this.showDialog(2);
                    // Null stats record the uri as lastBadHtml, so the next request for it skips
                    // fetching. The empty stats instance leaves the uri unrecorded.
                    if (stats == null && Shoutcastradio_1588409405_b0b6ff1cd8.this.isNewHtml(item.uri)) {
                        Shoutcastradio_1588409405_b0b6ff1cd8.this.lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Null or the ShoutcastStats.empty() instance falls back to the plain item title. With stats,
     * the song title goes under the item title after a blank line: "Station" and "Artist - Song"
     * give "Station", an empty line, then "Artist - Song". status 0 shows as offline. Artist,
     * album and year are always blank here.
     */
    private void setTrackInfo(AudioItem item, ShoutcastStats stats) {
        String status;
        // The empty instance is matched by reference, so only that exact object falls back to the
        // plain title.
        if ((stats != null) && (stats != ShoutcastStats.empty())) {
            String sep = System.getProperty("line.separator");

            this.trackInfoTitle = stats.getSongTitle().length() > 0 ? item.title + sep + sep + stats.getSongTitle() : item.title;

            // Any status other than 0 shows as online. Listener counts and bitrate follow on
            // separate lines.
            int streamStatusId = stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;

            status = getString(streamStatusId) + sep
                    + getString(R.string.metadata_current_listeners, Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners)) + sep
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(stats.peakListeners)) + sep
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(stats.maxListeners)) + sep
                    + getString(R.string.metadata_bitrate, Integer.valueOf(stats.bitrate));
        } else {
            this.trackInfoTitle = item.title;
            status = "";
        }

        this.trackInfoShoutcast = status;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * One Toast is reused, so a new message replaces the one showing. Null or empty messages are
     * ignored.
     */
    private void showToast(String message) {
        // Null or empty messages are dropped before any Toast is created.
        if ((message == null) || (message.length() <= 0)) {
            return;
        }
        if (this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (this.toast != null) {
            this.toast.setText(message);
            this.toast.show();
        }
    }
}
