/*
 * Lists a radio playlist and drives its playback through a bound AudioService, with play, pause
 * and stop controls, a track-info dialog, sharing and cache actions. The playlist is either built
 * here from resource arrays or, when expandable, loaded, expanded and saved as a JSON file by the
 * playlist manager service; PlaylistManagerReceiver turns the manager's broadcasts into a new
 * playlist and hands it to the audio service. onStart binds the audio service and registers three
 * local receivers, and onStop undoes both, so service and broadcast state only stays live between
 * them. AudioServiceReceiver copies playback state, position and now-playing text into the
 * controls, but only while the service plays this activity's playlist.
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener for the control buttons and implements PlaylistAdapter's two
 * callback interfaces for row taps and row context menus; refreshList hands this activity to the
 * adapter.
 */
public class Shoutcastradio_1588409636_7620865329 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * One checker is shared by every instance of the activity; isParentReachable is its only user
     * here and always passes it the "material" key.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    /**
     * Resolved once in onCreate; AppTitles.getTitle turns it into the app name, which becomes the
     * share text when no track text is available.
     */
    int appTitleId = -1;
    private int toolbarColor;

    /**
     * Holds the last text passed to setTrackTitle, even when the title view is missing. It
     * survives recreation under the StatusText key and is compared with the no_track string to
     * decide whether a stop or a late now-playing text should blank the title.
     */
    private String statusText;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * The three receivers are non-null exactly while registered: onStart creates and registers
     * each one only when it is null, and onStop unregisters it and sets it back to null, so
     * registrations stay balanced.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Set from the binder in audioConnection and cleared only in onDestroy; every use checks it
     * for null because the binding may not have completed yet.
     */
    private AudioService audioService;
    private boolean serviceBound;
    /**
     * Only cacheConnection sets this. Each cache action in this class checks it, and for download
     * and delete an action intent that starts AudioCacheService is sent instead when it is null.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;

    /**
     * Inflated in onCreateDialog for dialog 2 and filled by onPrepareDialog from the trackInfo
     * strings below. Those strings are saved and restored, so the dialog can be rebuilt after
     * recreation.
     */
    View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog's scroll view. onSaveInstanceState captures it, and it is
     * reapplied when a description is shown; showTrackInfo resets it to 0 for each new item.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched behind the progress dialog. It is parcelled into the saved
     * state, and a restored value counts as showing track info when onCreate picks the playlist
     * max age.
     */
    AudioItem pendingItem;
    /**
     * The running info task; it is cancelled when the progress dialog is cancelled or the activity
     * is destroyed, and showTrackInfo clears it once a result is being shown.
     */
    InfoLoadTask infoTask;
    /**
     * URL compared by hasChangedHtml; when a live stream's URL equals it, no stream query runs and
     * the info dialog opens with empty stats. Being volatile, a write to it is visible to any
     * thread that reads it afterwards.
     */
    volatile String lastBadHtml;
    /**
     * True while dialog 2 is meant to be visible; its OK and cancel handlers clear it, and
     * onPrepareDialog skips filling the view when it is false.
     */
    boolean showingTrackInfo;

    /**
     * Chooses the playlist source in onCreate: true goes through the playlist manager's load,
     * expand and save requests, and false builds the playlist straight from resource arrays. It
     * also gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    private boolean autoPlayPending;

    /**
     * needRefreshAction keeps the refresh menu item. progressWhenReady records a spinner request
     * made before the menu existed, and onCreateOptionsMenu applies it once refreshItem is found.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    private boolean progressWhenReady;
    private boolean retainingInstance;

    private PlayerType playerType = PlayerType.STREAM;
    /**
     * pendingType and pendingIndex hold a sound request (menu group 1, 2 or 3 plus the row
     * position) across permission prompts. A value of -1 in either means nothing is pending, and
     * onActivityResult only resumes when both are set.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    /**
     * Track index from the AutoPlayTrack extra on a fresh launch. The first of onServiceConnected
     * and refreshList that has both a playlist and a service uses it and resets it to -1:
     * onServiceConnected plays it unconditionally, refreshList only when the service is stopped or
     * paused on another playlist.
     */
    private int autoPlayTrack = -1;

    private Playlist playlist;
    private PlaylistCacheTask cacheTask;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private CacheTask cacheApi;
    private SeekBar seekBar;
    private TextView timeCurrent;
    private TextView trackTitle;
    private ImageButton play;
    private ImageButton pause;
    private ImageButton stop;
    private Toast toast = null;
    /**
     * Starting tint for the controls until applyThemeColors replaces it; accentColor starts from
     * the same value.
     */
    private int currentColor = -536870913;
    private int accentColor = -536870913;

    /**
     * True from bindService until onStop. Together with serviceBound it stops onStart from binding
     * twice, and it lets onStop unbind even when the connection callback has not fired yet.
     */
    private boolean serviceBinding = false;

    /**
     * With the values set here, onCreateItemContextMenu offers sharing but none of the ringtone,
     * notification or alarm entries, and onContextItemSelected ignores those three groups as well.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item is pinned to the toolbar with its icon
     * or removed from the menu.
     */
    private boolean shareVisible = true;

    /**
     * Each blinker tick flips the time view between visible and invisible, and blinkVisible holds
     * the state the next tick applies. The blinker runs while playback is paused; every place that
     * stops it also forces the time view visible, so it cannot stay hidden.
     */
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();
    private final BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (timeCurrent != null) {
                timeCurrent.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Runs when the bindService call from onStart or playTrack connects. It first refreshes the
     * controls and restarts blinking for a paused session of this playlist, then reconciles
     * playlists. A service already holding the same non-empty playlist wins, and its instance is
     * adopted so index and state stay the service's; a service with a null or empty playlist
     * receives this one; a service busy with a different playlist is left alone.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioService = (AudioService) serviceBinder.serviceRef.get();
            serviceBound = true;
            updateNowPlaying();

            if (audioService != null) {
                if (isPlayingPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }

            if (playlist != null) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        // isSameAs, not equals, decides the match; on a match the adapter also
                        // switches to the service's instance, so the list and the service share
                        // one playlist object from here on.
                        boolean samePlaylist = playlist.isSameAs(servicePlaylist);
                        if (samePlaylist) {
                            playlist = servicePlaylist;
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }
                    // Autoplay is tried once, after the playlists are settled. An explicit track
                    // from the launch intent wins over autoPlayPending's first track, and both
                    // markers are cleared so a later reconnect does not start playback again.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheBound = true;

            // Merges the shared audio_cache.dat into the service first, then opens this activity's
            // own cache file; both calls run on every connect.
            audioCacheService.mergeCache("audio_cache.dat");
            audioCacheService.openCache("Shoutcastradio_1588409636_7620865329_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // cacheApi is cleared along with the flag, while audioCacheService keeps its
            // reference.
            cacheApi = null;
        }
    };

    public Shoutcastradio_1588409636_7620865329() {}

    /**
     * Background pass that reconciles the cache service's records for every playlist track with
     * the files on disk and, when the audio service is known, with live playback state.
     * doInBackground returns whether any record changed, and onPostExecute refreshes the list only
     * then. The activity field must be assigned before execute, because doInBackground reads it
     * without a check.
     */
    final class PlaylistCacheTask extends AsyncTask {
        Shoutcastradio_1588409636_7620865329 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Without a playlist or a bound cache service there is nothing to reconcile, and
            // returning false means the list is not refreshed.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CachePreferences.isCacheEnabled();
                boolean autoCache = CachePreferences.isAutoDownloadEnabled();
                boolean changed = false;

                // Both branches run the same download-flag repairs; only this one, with a known
                // audio service, also rewrites the playing, streaming, paused and stopped states.
                if (activity.audioService != null) {
                    boolean playingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    boolean fileAvailable;
                    AudioItem current;
                    // current is the service's item only while it plays this playlist; otherwise
                    // it is AudioItem.empty(). Every isCurrent test below is paired with
                    // playingPlaylist, so that empty item never selects a track.
                    if (playingPlaylist) {
                        current = activity.audioService.getCurrentItem();
                    } else {
                        current = AudioItem.empty();
                    }
                    int numTracks = activity.playlist.size();

                    // isCancelled is checked before each track, so the cancel(true) from onStop
                    // ends the pass between tracks, and the framework then skips onPostExecute.
                    for (int i = 0; i < numTracks && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(current);

                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // Two repairs for one track: a record flagged downloaded whose
                                // file is gone, or any flagged record while caching is disabled,
                                // loses the flag; a record in state DOWNLOADED without the flag
                                // gains it when the file exists and falls back to NONE when it
                                // does not. Either repair marks the pass as changed.
                                if (cacheItem.downloaded) {
                                    boolean exists = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (!exists) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    fileAvailable = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (fileAvailable) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, a QUEUED record starts downloading only
                                // for downloadable, non-live items. A record left PLAYING or
                                // STREAMING that is not the current track of the playing playlist
                                // is set to STOPPED.
                                if (autoCache && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.startDownload(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!playingPlaylist || !isCurrent) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // The current track's record is rewritten from the service on every
                            // pass: STREAMING or PLAYING while playing, PAUSED while paused.
                            // changed is set each time, even when the state was already right, so
                            // the list refreshes on every pass during playback or pause.
                            if (playingPlaylist && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }

                } else {
                    // Without an audio service only the download-flag repairs run; playback states
                    // are left as they are.
                    int numTracks = activity.playlist.size();
                    changed = false;

                    for (int i = 0; i < numTracks && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;

                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                boolean fileAvailable;
                                if (cacheItem.downloaded) {
                                    boolean exists = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (!exists) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    fileAvailable = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (fileAvailable) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }
                            }
                        }
                    }
                }
                return changed;
            }

            return false;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The Boolean from doInBackground is unboxed here; a cancelled task or an unchanged
            // result leaves the list untouched.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {}
    }

    /**
     * Lower-cases "Radio" and appends the suffix, giving "radio_event".
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        // A backgroundColor of -1 means no swatch; the controls keep their current background.
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }

        // Runs even when backgroundColor is -1; a textColor of -1 is resolved from the toolbar
        // theme inside applyThemeColors.
        applyThemeColors(textColor);
    }

    /**
     * Picks the control color, then tints the play, pause and stop icons and colors the title and
     * time text. SRC_IN keeps each icon's shape and replaces its color. A textColor of -1 takes
     * the text color of the toolbar_theme attribute; when that attribute is unset (id 0)
     * currentColor keeps its previous value. accentColor is then taken from the theme's secondary
     * color, with currentColor as the second argument.
     */
    private void applyThemeColors(int textColor) {
        if (textColor == -1) {
            int themeResId = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                currentColor = ThemeAttributes.getTextColor(ThemeAttributes.getThemedContext(this, themeResId));
            }
        } else {
            currentColor = textColor;
        }
        accentColor = currentColor;
        int themeResId = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            accentColor = ThemeAttributes.getSecondaryColor(ThemeAttributes.getThemedContext(this, themeResId), currentColor);
        }

        // Views are looked up by id on each call rather than through the cached button fields, so
        // the method works the same whether or not those fields are filled yet.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(currentColor);
        }

        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(currentColor);
        }

        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
        }

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1588409636_7620865329_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Order matters here: the control stub is inflated before the buttons are looked up, and the
     * RecyclerView and its layout manager exist before refreshList or restoreScroll can run from
     * the playlist branches below. Saved state is restored before the playlist source is chosen,
     * because the restored track-info flags decide the load's max age.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1588409636_7620865329_activity_title);

        // Local flag, separate from the field, that also turns true when a pending info request
        // was restored; its only use is the max-age choice below.
        boolean showingTrackInfo = false;

        // The music_controls stub is replaced by the radio_controls layout. With NO_ID as the
        // inflated id, the inflated root keeps the id from its own layout, and the stub is hidden
        // if inflation yields nothing.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(View.NO_ID);

            View controlsView = musicControls.inflate();
            if (controlsView == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // Each button is looked up only if not cached yet and gets this activity as click
        // listener; a layout without one of them simply skips it.
        if (play == null) {
            play = (ImageButton) findViewById(R.id.play);
        }
        if (play != null) {
            play.setOnClickListener(this);
        }

        if (pause == null) {
            pause = (ImageButton) findViewById(R.id.pause);
        }
        if (pause != null) {
            pause.setOnClickListener(this);
        }

        if (stop == null) {
            stop = (ImageButton) findViewById(R.id.stop);
        }
        if (stop != null) {
            stop.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that adapter content changes do not change the list's
        // own size, so updates need no relayout of the list as a whole.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // A value of -1 means the app title id has not been resolved yet. It is looked up only
        // then.
        this.appTitleId = appTitleId == -1 ? AppTitles.getTitleId(this) : appTitleId;

        // Restores the values written by onSaveInstanceState under the same keys; a restored
        // statusText goes back onto the title at once, before any service connects.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = this.showingTrackInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                showingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }

            this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so recreating the activity, for example
        // after rotation, does not autoplay the same track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // Three ways to get the playlist. If the manager is already loading, no second request is
        // sent: a fresh start computes the expandable and refresh flags while a restored start
        // keeps the saved ones, and a running expansion shows the spinner. Otherwise an expandable
        // playlist is requested from the manager, and a fixed one is built here from resource
        // arrays and shown at once.
        boolean managerBusy = Shoutcastradio_1588409636_7620865329_PlaylistManager.isBusyLoading(this);
        if (managerBusy) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1588409636_7620865329_track_types, R.array.Shoutcastradio_1588409636_7620865329_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1588409636_7620865329_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1588409636_7620865329_track_types, R.array.Shoutcastradio_1588409636_7620865329_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age of the saved playlist: on a normal start both flags are false and the
                // age is DateUtils.DAY_IN_MILLIS, 86,400,000 ms; when track info was showing or
                // pending before recreation it is 0.
                long maxAge = (!this.showingTrackInfo && !showingTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L;
                loadPlaylist(maxAge);
            } else {
                // The fixed playlist gets a name, the four track arrays, automatic loading, the
                // saved shuffle order, repeat OFF and this class as owner; refreshList then
                // installs it in the adapter.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1588409636_7620865329/radio_playlist_7";
                expander = expander.fromResources(this, R.array.Shoutcastradio_1588409636_7620865329_track_files, R.array.Shoutcastradio_1588409636_7620865329_track_titles, R.array.Shoutcastradio_1588409636_7620865329_track_descriptions, R.array.Shoutcastradio_1588409636_7620865329_track_types);
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.playOrder = this.getPlaylistMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClass = this.getClass().getName();
                playlist = expander.build();
                refreshList();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
        // Tints the controls inflated above from the toolbar theme; -1 selects the theme lookup
        // inside applyThemeColors.
        applyThemeColors(-1);
    }

    /**
     * Share is pinned to the toolbar with its icon when shareVisible is set, otherwise removed.
     * The refresh item is kept and remembered only when needRefreshAction is set, and a spinner
     * requested earlier is applied now; without it refreshItem is cleared, so later spinner calls
     * fall back to the deferred flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shuffle choices report not handled, so super also sees them after the mode is saved.
        // Repeat choices count as handled only when a playlist exists. Anything not handled here
        // is passed to super.
        boolean handled = false;
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            // Stop reaches the service as an action intent; without a bound service nothing is
            // sent, but the item still counts as handled.
            case R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }

                handled = true;
                break;
            case R.id.refresh:
                // Refresh first stores the list scroll position, then asks the manager to rebuild
                // the playlist from resources; expandPlaylist also shows the spinner.
                saveListIndex();
                expandPlaylist();
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                // Share text comes from the first source that gives one: the service's now-playing
                // text, unless it equals the no_track string, followed by the track URI when
                // shareable; else the playlist's current item through describeNowPlaying; else the
                // app name. For example, now-playing "Tune" with a shareable URI u gives
                // listening_to filled with "Tune", then a space and u.
                String message = "";

                if (audioService != null && audioService.hasTrack()) {
                    String name = audioService.getNowPlayingText();
                    if (name != null && name.length() > 0) {
                        if (!name.equals(getString(R.string.no_track))) {
                            message = getString(R.string.listening_to, name);
                        }
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (message.length() > 0) {
                            message = message + " ";
                        }

                        message = message + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Used only when the service has no track and the playlist has a current
                    // index.
                    AudioItem currentItem = playlist.getCurrentItem();
                    message = describeNowPlaying(currentItem);
                }

                if (message.length() == 0) {
                    String appName = AppTitles.getTitle(this, appTitleId);
                    message = getString(R.string.listening_to, appName);
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(shareIntent);
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Builds the text placed in listening_to: the title, then whichever of album, artist and year
     * are non-empty, comma-separated in parentheses, then the URI when shareable. For example
     * title "Tune", empty album, artist "Band" and year "1999" give "Tune (Band, 1999)". An item
     * without a title uses its URI alone, and a null item leaves the text empty; either way the
     * result still goes through listening_to.
     */
    private String describeNowPlaying(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String title = item.title;
            if (title == null || title.length() <= 0) {
                String streamUri = item.uri;
                if (streamUri != null && streamUri.length() > 0) {
                    nowPlaying = item.uri;
                }
            } else {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                nowPlaying = title;
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying = title + " (";
                    if (hasAlbum) {
                        nowPlaying = nowPlaying + album;
                        if (hasArtist) {
                            nowPlaying = nowPlaying + ", " + artist;
                        }

                        if (hasYear) {
                            nowPlaying = nowPlaying + ", " + year;
                        }
                    } else if (hasArtist) {
                        nowPlaying = nowPlaying + artist;
                        if (hasYear) {
                            nowPlaying = nowPlaying + ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying = nowPlaying + year;
                    }

                    nowPlaying = nowPlaying + ")";
                }

                if (item.hasShareableUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying = nowPlaying + " ";
                    }

                    nowPlaying = nowPlaying + item.uri;
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Saves the list position, the playlist's player state and its current index each time the
     * activity leaves the foreground; restoreScroll reads the position back.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListIndex();
        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only an expandable playlist is refreshed on restart: ads are reset, then an EXPANDED status
     * starts a new expansion, SAVED a load with a one-day max age, and any other status leaves the
     * playlist alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus playlistStatus = Shoutcastradio_1588409636_7620865329_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    public void onStart() {
        // The player type preference is read again on every start, before binding.
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds only when neither bound nor binding; the START action intent carries the player
        // type extra. BIND_AUTO_CREATE creates the service if it is not running, and the result
        // arrives in audioConnection.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev259507.app716202.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
            this.bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // The filter takes the five audio-service actions in the default category;
        // AudioServiceReceiver then filters them further itself.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Manager results reach PlaylistManagerReceiver only while the activity is started, so
        // results broadcast while it is stopped are missed; onRestart reads the manager's status
        // instead.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes title, time and buttons from whatever service reference is held; before the
        // first connection audioService is null and this does nothing.
        updateNowPlaying();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.playlistExpandable) {
            // An expandable playlist is written out on stop unless the manager is already saving or
            // expanding it.
            boolean busySaving = Shoutcastradio_1588409636_7620865329_PlaylistManager.isBusySaving(this);
            if (!busySaving) {
                savePlaylist();
            }
        }

        // Cancelling with interrupt ends the reconciliation pass, and its list refresh is skipped.
        if (this.cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinds also while a bind is only pending, because bindService has already been called;
        // both flags are reset so the next onStart binds afresh.
        if (serviceBound || serviceBinding) {
            this.unbindService(audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping the cached title view makes the next updateNowPlaying look it up and rewrite
        // the title; the seek bar is found again on the next Stopped broadcast.
        trackTitle = null;
        seekBar = null;

        // Also clears progressWhenReady, so a deferred spinner request does not outlive the stop.
        hideRefreshAction();
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending item is written only when set; onCreate treats its presence as an open
        // track-info request.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is captured only while it is showing; otherwise no value is
        // written, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;

        }
        switch (view.getId()) {
            case R.id.play:
                // Play hands this activity's playlist to the service and sends the play action for
                // the playlist's current index, or 0 without a playlist; with no bound service the
                // tap does nothing.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int track = playlist != null ? playlist.getCurrentIndex() : 0;
                    i.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", track);
                    i.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
                    startService(i);
                    getAnalyticsEventName();
                    this.getActivityTitleForAnalytics();
                }

                return;
            case R.id.pause:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }

                return;
            case R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }

                return;
            // Previous and next go to the service only while it plays this playlist; otherwise
            // they just move the local playlist's current index and redraw the list without
            // starting playback.
            case R.id.prev:
                if (isPlayingPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                return;
            case R.id.next:
                if (isPlayingPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                return;
            // Toggles between sequential and shuffle based on the saved mode and confirms with a
            // toast.
            case R.id.indicator_shuffle:
                if (getPlaylistMode() == Playlist.PlayOrder.SEQUENTIAL) {
                    setShuffleMode(Playlist.PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                return;
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, one step per tap, with a toast
            // naming the new mode; for example two taps starting from OFF leave ALL_TRACKS.
            case R.id.indicator_repeat:
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        repeatMode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        repeatMode = Playlist.RepeatMode.OFF;
                        setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Applies the order to both the activity's and the service's playlist, which may be the same
     * object, and stores it under PLAYLIST_MODE by enum name. commit writes synchronously, so
     * getPlaylistMode reads the new value at once. A null or empty message, as the options menu
     * passes, shows no toast.
     */
    private void setShuffleMode(Playlist.PlayOrder mode, String toastMessage) {
        if (playlist != null) {
            playlist.playOrder = mode;
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.playOrder = mode;
        }

        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    /**
     * Same pattern as setShuffleMode, but the service receives the mode through its setter and the
     * value is stored under REPEAT_MODE, the key getRepeatMode reads.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is refilled every time it is shown. The title falls back to track_has_no_title;
        // artist, album, year, stream statistics and description each show their heading, line
        // view and text only when non-empty, and hide all three otherwise.
        if (id == 2) {
            if (!showingTrackInfo) {
                return;
            }

            View scrollView = null;
            View heading = null;
            View line = null;
            TextView text = null;
            if (trackInfoView != null) {
                String value = null;
                text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        value = trackInfoTitle;
                    } else {
                        value = getString(R.string.track_has_no_title);
                    }

                    text.setText(value);
                }

                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    value = trackInfoArtist;
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(value);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    value = trackInfoAlbum;
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(value);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    value = trackInfoYear;
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(value);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    value = trackInfoShoutcast;
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(value);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    value = trackInfoDescription;
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(value);
                        text.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a posted runnable so it runs after
                        // the text views have been updated; it is only restored when a description
                        // is present.
                        scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            final View scroll = scrollView;
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroll.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                return;
            }

        } else if (id == 3) {
            // Preparing the progress dialog starts the fetch for pendingItem. Live streams query
            // the stream unless the URL equals lastBadHtml, in which case the info opens at once
            // with empty stats; assets are read by an AssetInfoTask, and anything else by a
            // FileInfoTask on its URI.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (hasChangedHtml(item.uri)) {
                        pendingItem = item;
                        Shoutcastradio_1588409636_7620865329$15 callback = new Shoutcastradio_1588409636_7620865329$15(this, item);
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, ShoutcastStats.empty());
                    }
                } else {
                    pendingItem = item;
                    Shoutcastradio_1588409636_7620865329$16 callback = new Shoutcastradio_1588409636_7620865329$16(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;

                        try {
                            String source = item.uri;
                            String folder = playlist.folder;
                            String assetName;
                            // Asset path: folder "music" and URI "a.mp3" give "music/a.mp3"; a
                            // null or empty folder leaves "a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                assetName = folder + "/" + source;
                            } else {
                                assetName = source;
                            }

                            AssetFileDescriptor desc = getAssets().openFd(assetName);
                            assetTask.execute(new AssetFileDescriptor[]{desc});
                        } catch (IOException e) {
                            // When the asset cannot be opened the fetch is abandoned: task and
                            // pending item are cleared, and a runnable is posted to the handler
                            // instead of showing info.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Shoutcastradio_1588409636_7620865329$17(this, item));
                            }
                        }
                    } else {
                        FileInfoTask fileTask = new FileInfoTask(callback);
                        infoTask = fileTask;
                        fileTask.execute(new String[]{item.uri});
                    }
                }
            } else if (handler != null) {
                // With no pending item a different runnable is posted, and no task starts.
                handler.post(new Shoutcastradio_1588409636_7620865329$18(this));
            }
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        DialogInterface.OnClickListener clickListener;
        DialogInterface.OnCancelListener cancelListener;
        switch (id) {
            case 2:
                // The view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
                // reach its fields; OK and cancel both clear showingTrackInfo.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                };
                cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                };
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, clickListener).setOnCancelListener(cancelListener).create();
                break;
            case 3:
                // Cancelling the progress dialog stops the running fetch and removes the dialog,
                // so the next showDialog(3) creates it again; with no task running, cancel does
                // nothing more.
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                };
                progress.setOnCancelListener(cancelListener);
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onItemClick(int position) {
        // Any negative position is ignored; other positions go to playTrack, which also moves the
        // playlist's current index.
        if (position < 0) {
            return;
        } else {
            playTrack(position);
            getAnalyticsEventName();
            this.getActivityTitleForAnalytics();
        }
    }

    /**
     * Menu item ids carry the row position and group ids carry the action: 6 track info, 1 to 3
     * the sound types, 4 share; onContextItemSelected decodes both. Entries are added only for a
     * valid position, and the header falls back to a generic title when the item is null.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Unlike the notification and alarm entries, the ringtone entry also requires
            // telephony.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id is the row position and the group id the action. An id of -1 goes straight
        // to super; group 6 opens the progress dialog for that track, and preparing that dialog
        // starts the info fetch.
        int index = menuItem.getItemId();
        int groupId;
        if (index != -1) {
            groupId = menuItem.getGroupId();
            if (groupId == 6) {
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        pendingItem = item;
                        showDialog(3);
                    }
                }

                return true;
            }
        } else {
            return super.onContextItemSelected(menuItem);
        }

        AudioItem track;
        boolean refresh;
        // Sound groups 1 to 3 need their allowance flag, then either set the sound or first send
        // the user to the write-settings screen; setAsSound also checks storage permission.
        switch (groupId) {
        case 1:
            if (ringtoneAllowed) {
                if (canWriteSettings()) {
                    setAsSound(1, index);
                } else {
                    requestWriteSettingsPermission(1, index);
                }
            }
            break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setAsSound(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
            break;
        case 3:
            if (alarmAllowed) {
                if (canWriteSettings()) {
                    setAsSound(3, index);
                } else {
                    requestWriteSettingsPermission(3, index);
                }
            }
            break;
        // Per-row share uses describeNowPlaying for the chosen track; a null item or playlist
        // shows an error toast and starts nothing.
        case 4:
            if (shareAllowed) {
                Intent shareIntent = null;
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        String message = describeNowPlaying(item);

                        if (message.length() == 0) {
                            String appName = AppTitles.getTitle(this, appTitleId);
                            message = getString(R.string.listening_to, appName);
                        }

                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

                    } else {
                        Toast.makeText(Shoutcastradio_1588409636_7620865329.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Shoutcastradio_1588409636_7620865329.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            break;
        // Groups 11 to 19 act on the cache or on playback of one row. Cache actions call the bound
        // cache service directly; for download and delete, when none is bound, an action intent
        // starts AudioCacheService instead.
        case 13:
            if (playlist != null && audioCacheService != null) {
                AudioItem item4 = playlist.getItem(index);
                if (item4 != null) {
                    audioCacheService.cancelDownload(item4.uri);
                }
            }
            break;
        case 14:
            playTrack(index);
            getAnalyticsEventName();
            this.getActivityTitleForAnalytics();
            break;
        case 12:
            if (playlist != null) {
                AudioItem item3 = playlist.getItem(index);
                if (item3 != null && item3.isDownloadable() && !item3.type.isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.startDownload(item3.uri);
                    } else {
                        Intent intent = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", item3.uri);
                        intent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            break;
        case 15:
            playTrack(index);
            getAnalyticsEventName();
            this.getActivityTitleForAnalytics();
            break;
        // Stop and pause (17 and 16) act only when the row is the current track of the playlist
        // the service plays; other rows are ignored.
        case 17:
            if (audioService != null) {
                refresh = playlist != null ? playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index) : false;
                if (refresh) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            break;
        case 16:
            if (audioService != null) {
                refresh = playlist != null ? playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index) : false;
                if (refresh) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            break;
        // Rewind: when the row is the service's current track, playback stops; in either case the
        // stored cache position for the row's URI is reset to 0 when the cache service is bound,
        // and the list is redrawn after either change.
        case 18:
            if (audioService != null && playlist != null) {
                refresh = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                if (refresh) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    audioService.stopPlayback();
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getItemUri(index), 0);
                    }

                    refresh = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setPosition(playlist.getItemUri(index), 0);
                    refresh = true;
                }

                if (refresh) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case 19:
            if (playlist != null) {
                track = playlist.getItem(index);
                if (track != null) {
                    if (audioCacheService != null) {
                        audioCacheService.deleteDownload(track.uri);
                    } else {
                        Intent intent = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", track.uri);
                        startService(intent);
                    }
                }
            }
            break;
        case 11:
            if (playlist != null) {
                track = playlist.getItem(index);
                if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                    // Download-then-play: the play intent carries the track index, player type,
                    // playlist id, manager action prefix and a non-empty title, plus a
                    // PendingIntent that loads the playlist JSON. Both PendingIntents use request
                    // codes from IdGenerator, and the play one is passed to the cache service as
                    // the autoplay intent.
                    int requestCode = IdGenerator.next();
                    Playlist currentPlaylist = playlist;
                    String title = track.title;
                    Intent playIntent = new Intent("com.ixlerel.dev259507.app716202.audio.action.PLAY", null, this, AudioService.class);
                    playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
                    if (currentPlaylist != null) {
                        playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_ID", currentPlaylist.id);
                    }

                    playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1588409636_7620865329_PlaylistManager.getActionPrefix());
                    if (title != null && !title.isEmpty()) {
                        playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.TITLE", title);
                    }

                    Intent loadIntent = Shoutcastradio_1588409636_7620865329_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1588409636_7620865329_playlist.json");
                    PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                    playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                    PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                    // A null PendingIntent leaves nothing to start playback later, so the download
                    // is not started and an error toast is shown.
                    if (autoplayIntent != null) {
                        if (audioCacheService != null) {
                            audioCacheService.download(track.uri, false, true, autoplayIntent);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", track.uri);
                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", true);
                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY_INTENT", autoplayIntent);
                            startService(intent);
                        }
                        getAnalyticsEventName();
                        this.getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        default:
            return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    /**
     * One private preference file holds PLAYLIST_MODE and REPEAT_MODE; list position and player
     * state live separately in getPreferences.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev259507.app716202.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.PlayOrder getPlaylistMode() {
        // A saved name is turned back into the enum, and a name that matches no constant makes
        // valueOf throw. Without a saved value the order comes from the playlist, then from the
        // service, then SEQUENTIAL.
        String saved = getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.PlayOrder mode = (saved != null ? Playlist.PlayOrder.valueOf(saved) : null);
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.playOrder;
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = Playlist.PlayOrder.SEQUENTIAL;
            }
        }

        return mode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        // Falls back to OFF when nothing is saved.
        return Playlist.RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }

    /**
     * Clears the fetch state at once, then does the UI work in a runnable posted to the handler
     * created with the activity, so dialogs are touched on that thread. The runnable closes the
     * progress dialog, fills the trackInfo strings from the item and, when non-empty stats are
     * given, a status block, then opens dialog 2.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    String shoutcast;
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        String separator = System.getProperty("line.separator");
                        // With a song title from the stream, the dialog title holds the track
                        // title, a blank line and the song. For example "Station" with song "Tune"
                        // becomes "Station", a blank line, then "Tune". stats is compared with
                        // empty() by identity.
                        trackInfoTitle = stats.getSongTitle().length() > 0 ? item.title + separator + separator + stats.getSongTitle() : item.title;
                        // Five lines joined by the platform line separator: online or offline from
                        // status being non-zero, current and unique listeners, peak listeners,
                        // maximum listeners and bitrate.
                        shoutcast = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                                + separator
                                + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + separator
                                + getString(R.string.metadata_peak_listeners, stats.peakListeners) + separator
                                + getString(R.string.metadata_max_listeners, stats.maxListeners) + separator
                                + getString(R.string.metadata_bitrate, stats.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcast = "";
                    }

                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are cleared, so onPrepareDialog hides those sections
                    // for this item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasChangedHtml(item.uri);
                }
            });
        }

    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Pause shows only when playing and the service plays this playlist; in every other case play
     * shows, so when both buttons exist exactly one is visible.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = playing && isPlayingPlaylist();
        if (play == null) {
            play = (ImageButton) findViewById(R.id.play);
        }

        if (play != null) {
            if (isPlaying) {
                play.setVisibility(View.GONE);
            } else {
                play.setVisibility(View.VISIBLE);
            }
        }

        if (pause == null) {
            pause = (ImageButton) findViewById(R.id.pause);
        }

        if (pause != null) {
            if (isPlaying) {
                pause.setVisibility(View.VISIBLE);
            } else {
                pause.setVisibility(View.GONE);
            }
        }
    }

    private boolean hasChangedHtml(String url) {
        // True for any non-null URL except the one recorded in lastBadHtml; null always gives
        // false. For example with lastBadHtml "u", "u" gives false and "v" gives true.
        if (url != null && !url.equals(lastBadHtml)) {
            return true;
        }

        return false;
    }

    /**
     * True only with a bound cache service and a non-empty name whose resolved path exists on
     * disk.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * One Toast is reused, so a new message replaces the text of the toast already on screen
     * instead of queuing another.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Parks the sound type and row before asking, so the permission callbacks can resume them.
     * Without storage permission it either explains first, when the system suggests a rationale,
     * or requests directly with the menu group as request code; with permission the sound is set
     * now and the parked request cleared.
     */
    private void setAsSound(int requestCode, int index) {
        pendingType = requestCode;
        pendingIndex = index;
        // This is a second permission layer. Changing system settings was checked by the caller;
        // writing to external storage is checked here.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button goes on to request the permission; any other
                        // outcome drops the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The parked type becomes the request code, which
                                // onRequestPermissionsResult maps back to a sound type.
                                ActivityCompat.requestPermissions(Shoutcastradio_1588409636_7620865329.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                break;
                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                        }

                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                };
                showPermissionDialog(message, okListener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                return;
            }
        } else {
            // Menu groups 1, 2 and 3 map to the ringtone, notification sound and alarm sound
            // types, the values ringtoneTypeName accepts.
            switch (requestCode) {
                case 1:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
            }

            pendingType = -1;
            pendingIndex = -1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code maps to the same sound type as in setAsSound. A grant uses the index
        // parked earlier. Codes not issued here go to super, and the parked request is
        // cleared in every case.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Before VERSION_CODES.M writing system settings needs no runtime grant, so the result there
     * is always true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Parks the request and asks through a dialog. OK opens the system write-settings screen for
     * this package with request code 50, and onActivityResult resumes from the parked pair;
     * cancel, back or the negative button drop it.
     */
    private void requestWriteSettingsPermission(int requestCode, int index) {
        pendingType = requestCode;
        pendingIndex = index;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingType = -1;
                        pendingIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev259507.app716202"));
                        startActivityForResult(intent, 50);
                        break;
                    default:
                        pendingType = -1;
                        pendingIndex = -1;
                }

            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingType = -1;
                pendingIndex = -1;
            }
        };
        showPermissionDialog(message, okListener, cancelListener);
    }

    /**
     * Both buttons share one click listener, which tells them apart by its which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the write-settings screen, a present grant and a parked request continue
        // into setAsSound and its storage check; without the grant the parked request is dropped.
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (pendingType != -1 && pendingIndex != -1) {
                    this.setAsSound(pendingType, pendingIndex);
                }
            } else {
                pendingType = -1;
                this.pendingIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony.
        return tm != null ? tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE : true;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid row, not a live stream, and
     * for ringtones a device with telephony. Each failure shows its own toast; success hands the
     * item, the playlist folder and the sound type to SetRingtoneService.
     */
    private void setRingtone(int pos, int type) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;

                if (this.playlist.isValidIndex(pos)) {
                    item = this.playlist.getItem(pos);
                }

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.ringtoneTypeName(type)}), Toast.LENGTH_LONG).show();
                    } else if (!this.hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.ringtoneTypeName(type)}), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Names the sound type for the error toasts in setRingtone.
     */
    private String ringtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return this.getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return this.getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return this.getString(R.string.alarm_sound);
            default:
                // Any other value throws.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Moves the playlist's current index first, even without a bound service. Playback starts only
     * when the adapter has an item at that index and the service is known: the playlist is handed
     * over and a play action with the index is sent. Clearing trackTitle makes updateNowPlaying
     * rewrite the title, and an unbound service is bound with the same intent.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem track = adapter != null ? ((PlaylistAdapter) adapter).getItem(index) : null;
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", index);
            startService(intent);

            trackTitle = null;

            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so the text still reaches
     * the saved state.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (this.trackTitle == null) {
            this.trackTitle = (TextView) findViewById(R.id.track_title);
        }

        if (this.trackTitle != null) {
            this.trackTitle.setText(title);
        }
    }

    private void setCurrentTime(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    private int rotation = -1;

    /**
     * Reschedules itself every 1000 ms only while the service reports playing, so it stops on its
     * own after pause or stop. A position of -1 shows 0:00. It posts through the seek bar when one
     * is cached, otherwise through the time view.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }

                    boolean playing = audioService.isPlaying();
                    if (playing) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }

                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        setCurrentTime("0:00");
                    }

                    boolean playing = audioService.isPlaying();
                    if (playing) {
                        timeCurrent.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * When the refresh item exists its action view becomes an indeterminate progress layout;
     * otherwise progressWhenReady defers the request to onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    private void hideRefreshAction() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, null);
        }

        progressWhenReady = false;
    }

    /**
     * The max age is in milliseconds.
     */
    private void loadPlaylist(long maxAge) {
        // The outcome comes back as a manager broadcast: the receiver adopts a PLAYLIST_LOADED
        // result and answers PLAYLIST_NOT_LOADED with expandPlaylist.
        Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1588409636_7620865329_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", "Shoutcastradio_1588409636_7620865329_playlist.json");
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Registers a playlist with name, load mode, saved order, repeat OFF and owner, built without
     * fromResources, as the manager's current playlist, then sends the four track array ids with
     * SAVE_AFTER_EXPANDING. The spinner stays until PLAYLIST_EXPANDED, an ERROR with status
     * ERROR_EXPANDING, or onStop hides it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1588409636_7620865329_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1588409636_7620865329/radio_playlist_7";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.playOrder = this.getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClass = this.getClass().getName();
        Playlist loadedPlaylist = expander.build();
        Shoutcastradio_1588409636_7620865329_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1588409636_7620865329_track_files);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1588409636_7620865329_track_titles);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1588409636_7620865329_track_descriptions);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1588409636_7620865329_track_types);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", "Shoutcastradio_1588409636_7620865329_playlist.json");
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        showRefreshAction();
    }

    /**
     * The current playlist is placed in the manager before the SAVE intent is sent, so it is
     * already there when the request is handled.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1588409636_7620865329_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", "Shoutcastradio_1588409636_7620865329_playlist.json");
        Shoutcastradio_1588409636_7620865329_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the saved scroll position and tries autoplay. Autoplay runs only when the service is
     * stopped, or paused on another playlist, since && binds tighter than ||; paused on this
     * playlist leaves playback alone. Either way the markers are cleared once a service is known.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1588409636_7620865329);
            recyclerView.setAdapter(adapter);

        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }

        restoreScroll();
        if (this.playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playingPlaylist = this.playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playingPlaylist) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean playingPlaylist = this.playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playingPlaylist) {
                    playTrack(0);
                }

                autoPlayPending = false;
            }
        }

    }

    private void restoreScroll() {
        // getPreferences is this activity's own file, separate from getPrefs; 0 applies before
        // anything was saved.
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListIndex() {
        if (layoutManager != null) {
            // The first fully visible row is saved; when none is fully visible (NO_POSITION) 0 is
            // stored. The playlist's player state and current index go into the same file.
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == RecyclerView.NO_POSITION) {
                firstVisible = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }

    }

    private boolean isPlayingPlaylist() {
        // True only when both exist and the service's playlist isSameAs this one; most UI updates
        // driven by the service are gated on it.
        return audioService != null && playlist != null ? playlist.isSameAs(audioService.getPlaylist()) : false;
    }

    /**
     * Acts only while the service plays this playlist. The title is written only when the title
     * view is not cached yet, so clearing trackTitle, as playTrack and onStop do, forces a
     * rewrite. While playing, the progress updater is scheduled one second ahead.
     */
    private void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitle == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                String posString = position != -1 ? TimeFormat.format(position) : "0:00";
                setCurrentTime(posString);
                boolean playing = audioService.isPlaying();
                if (playing && timeCurrent != null) {
                    timeCurrent.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    // Hands a newly loaded playlist to the audio service, keeping the current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // A service with no playlist gets the new one as is. If the service's playlist equals the
        // current field, only the player state is copied. Otherwise the new playlist must be
        // isSameAs the service's or nothing is handed over; its current index then comes from the
        // service's playlist when that index still points at the service's current item, else from
        // a search by item and then by URI, and is set only if valid.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.init();
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // For example, a service index of 3 whose item differs from getCurrentItem
                    // makes the search run; if the item is found at 5 in the new playlist, 5
                    // becomes its current index.
                    if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = newPlaylist.indexOf(item);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                newPlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Turns manager broadcasts into playlist changes. LOADED and EXPANDED both adopt the manager's
     * current playlist with the saved repeat mode and order, sync it into the service and refresh
     * the list; LOADED also saves it back and updates the now-playing controls. NOT_LOADED falls
     * back to expansion, and an ERROR with status ERROR_EXPANDING only hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service with the
                // previous playlist, and it is also true when the service has none. It decides
                // whether the adopted playlist is pushed to the service again after syncing.
                boolean playingPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayOrder shuffleMode = getPlaylistMode();
                // Repeat mode comes from the saved REPEAT_MODE on load, and play order from
                // getPlaylistMode, whatever the file stored.
                Playlist loadedPlaylist = Shoutcastradio_1588409636_7620865329_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playOrder = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshList();
                    // Writes the loaded playlist back with the repeat mode and order just applied.
                    savePlaylist();
                    if (playingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updateNowPlaying();
                    // A paused session of this playlist restarts the time blink, as in
                    // onServiceConnected.
                    if (audioService != null) {
                        if (isPlayingPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinker != null) {
                                    blinker.start();
                                }
                            }
                        }
                    }
                }

            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playingPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayOrder shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1588409636_7620865329_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playOrder = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshList();
                    if (playingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // The spinner is hidden whether or not a playlist came back.
                hideRefreshAction();
            } else if (!"com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Reached only for the ERROR action; SAVED needs no handling. The STATUS extra
                // must name a PlaylistStatus constant or valueOf throws, and only ERROR_EXPANDING
                // has an effect.
                String status = intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Copies service broadcasts into the controls but drops every one while the service plays some
     * other playlist. State changes update buttons, time, seek bar and blinking, then redraw the
     * list; position, now-playing text and error messages each update their own view.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }

            int position;
            String posString;
            if ("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.STATE");
                position = intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant, or valueOf throws. Stopped
                // resets seek bar and time, shows play, ends blinking and blanks the title unless
                // it already shows no_track. Playing and Preparing show pause; Paused shows play
                // and starts blinking.
                switch (AudioService.PlaybackState.valueOf(newState)) {
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        if (blinker != null && timeCurrent != null) {
                            blinker.stop();
                            timeCurrent.setVisibility(View.VISIBLE);
                        }

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        if (blinker != null && timeCurrent != null) {
                            blinker.stop();
                            timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        if (blinker != null && timeCurrent != null) {
                            blinker.stop();
                            timeCurrent.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED".equals(action)) {
                // The reported position drives the seek bar when one is cached and the time text
                // in either case; a missing extra counts as 0.
                if (seekBar != null) {
                    position = intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    posString = TimeFormat.format(position);
                    setCurrentTime(posString);
                } else {
                    position = intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormat.format(position));
                }
            } else if ("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track. A real text that arrives while the service is
                // stopped, after the title has already moved away from no_track, is blanked
                // instead.
                String text = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }

                setTrackTitle(text);
            } else if (!"com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev259507.app716202.broadcast.ERROR".equals(action)) {
                // Reached only for the ERROR action; TRACK_CHANGED needs no handling. A non-null
                // message replaces the title.
                String error = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }

        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR".equals(action);
            }

        }
    }
}
