package com.ixlerel.dev259507.app716202;

import android.Manifest;
import android.app.AlarmManager;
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
import android.content.res.Resources;
import android.graphics.Color;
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
import android.support.v7.app.AlertDialog;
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

public class Shoutcastradio_1588409216_1f2eaf18f5
        extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it whether the parent screen can be reached.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private static boolean flagEnabled = true;

    /**
     * Ids for the managed dialog API. DIALOG_PART_PROGRESS shows a spinner while track details
     * load, and showTrackInfo then removes it and opens DIALOG_TRACK_INFO with the results.
     */
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_PART_PROGRESS = 3;
    /**
     * Request code for the system write-settings screen. onActivityResult matches on it to resume
     * a pending ringtone, notification or alarm assignment.
     */
    private final static int REQUEST_WRITE_SETTINGS = 50;
    // Player type passed to the audio service for this radio activity
    private final static int PLAYER_TYPE = 3;

    /**
     * Turns the audio service's local broadcasts into UI updates. Every action is dropped unless
     * isCurrentPlaylistPlaying is true, so a service holding some other playlist cannot change
     * this screen's title, time or buttons.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or names no PlaybackState value, so
                // every STATE_CHANGED sender must include a valid state name.
                switch (AudioService.PlaybackState.valueOf(stateStr)) {
                    // A track is starting: the title is taken from the service, the pause button
                    // is shown, any pause blink ends and the seek bar and time reset to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayControls(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // On a stop the title is blanked, unless it already reads the no-track string;
                    // that placeholder is left in place.
                    case Stopped:
                        resetProgress();
                        updatePlayControls(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(
                                getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // updatePlaybackUi reads the current position from the service and, while it
                    // plays, schedules progressUpdater for one-second refreshes.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayControls(true);
                        stopTimeBlink();
                        break;
                    // The elapsed time keeps blinking through blinkController until another state
                    // calls stopTimeBlink.
                    case Paused:
                        updatePlayControls(false);
                        startTimeBlink();
                        break;
                    default:
                        break;
                }
                // All rows are redrawn after every STATE_CHANGED broadcast, whichever case ran
                // above.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is null after onStop and is looked up again only by resetProgress, so
                // when it is missing only the time text follows the position.
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormat.format(seekPos));
                } else {
                    int seekPos = intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormat.format(seekPos));
                }
            } else if ("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. A real text is blanked while
                // the service is Stopped, unless the title still reads no-track, so a stopped
                // player keeps an empty title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(
                                getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.ixlerel.dev259507.app716202.broadcast.ERROR".equals(action)) {
                // The error message replaces the title; a broadcast without a message leaves the
                // title unchanged.
                String msg = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.ERROR_MESSAGE");
                if (msg != null) {
                    setTrackTitle(msg);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to update
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles the playlist manager's results. LOADED and EXPANDED both take the manager's current
     * playlist and attach it to the service, NOT_LOADED falls back to rebuilding by expansion, and
     * an expansion error only stops the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before playlist is replaced, so it compares the service with the old
                // playlist. It is true only when the service holds no playlist or one isSameAs the
                // old one, and only then is the new playlist set on the service below.
                final boolean needsAttach = (audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist)));
                Playlist newPlaylist;
                // Read before playlist is replaced. With no saved PLAYLIST_MODE, getPlayOrder
                // falls back to the old playlist's order, not the order stored with the new one.
                Playlist.RepeatMode newRepeatMode = getRepeatMode();
                Playlist.PlayOrder newShuffleMode = getPlayOrder();
                newPlaylist = Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // A loaded playlist takes the saved repeat mode and the shuffle order from
                    // getPlayOrder, whatever was stored with it.
                    playlist.repeatMode = newRepeatMode;
                    playlist.playOrder = newShuffleMode;
                    // Attaching comes before the adapter refresh so that the new playlist's
                    // current index already points at the service's track when the rows are drawn.
                    attachPlaylistToService(playlist);
                    refreshPlaylistAdapter();
                    // Only the LOADED path saves here. The EXPANDED path relies on the
                    // SAVE_AFTER_EXPANDING extra that startPlaylistExpand sends with its request.
                    savePlaylist();
                    if (needsAttach) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAYER_TYPE;
                    }
                    updatePlaybackUi();
                    // When the service is paused on this playlist the elapsed time starts blinking
                    // at once, matching what a Paused STATE_CHANGED broadcast would do.
                    if (audioService != null && isCurrentPlaylistPlaying()) {
                        AudioService.PlaybackState playbackState = audioService.getState();
                        if (playbackState == AudioService.PlaybackState.Paused) {
                            startTimeBlink();
                        }
                    }
                }
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A playlist that could not be loaded is rebuilt by expansion instead; that result
                // comes back as PLAYLIST_EXPANDED.
                startPlaylistExpand();
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean needsAttach = (audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist)));
                Playlist newPlaylist;
                Playlist.RepeatMode newRepeatMode = getRepeatMode();
                Playlist.PlayOrder newShuffleMode = getPlayOrder();
                newPlaylist = Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = newRepeatMode;
                    playlist.playOrder = newShuffleMode;
                    attachPlaylistToService(playlist);
                    refreshPlaylistAdapter();
                    if (needsAttach) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAYER_TYPE;
                    }
                }
                // Runs whether or not the manager returned a playlist, so the spinner started by
                // startPlaylistExpand always stops once the expansion reports back.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent
                        .getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws on a status name that is not a PlaylistStatus value. Only
                    // ERROR_EXPANDING has a visible effect: it stops the refresh spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reconciles this activity's playlist with the service's once binding completes. An empty
     * service takes this activity's playlist; a service already on the same playlist wins, and its
     * instance replaces ours along with its current index and state; a service on a different
     * playlist is left alone. Any pending auto-play request runs afterwards.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder must be a ServiceBinder whose serviceRef holds the AudioService. get()
            // can return null, and the checks below skip the rest of the work in that case.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();
            if (audioService != null
                    && isCurrentPlaylistPlaying()) {
                AudioService.PlaybackState playbackState = audioService.getState();
                if (playbackState == AudioService.PlaybackState.Paused) {
                    startTimeBlink();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // Auto-play is switched off on both branches, so attaching a playlist here never
                // starts playback by itself; only the pending requests below do.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Attach activity contents to service
                    audioService.setPlaylist(playlist);
                    audioService.playerType = PLAYER_TYPE;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(servicePlaylist)) {
                    // Service contents override activity
                    playlist = servicePlaylist;
                    audioService.playerType = PLAYER_TYPE;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView
                            .getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // An explicit track index from the launching intent takes priority over playing
                // the first track. Both requests are cleared after use, so a later reconnection
                // does not start playback again.
                if (autoPlayTrackIndex >= 0) {
                    playTrackAt(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayFirstPending = false;
                } else if (autoPlayFirstPending) {
                    playTrackAt(0);
                    autoPlayFirstPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag changes here; audioService keeps its reference until onDestroy
            // sets it to null.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The same binder cast as playerConnection. This connection expects a ServiceBinder
            // carrying the cache service.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.mergeCache("audio_cache.dat");
            audioCacheService.openCache("Shoutcastradio_1588409216_1f2eaf18f5_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            cacheApi = null;
        }
    };

    /**
     * Views are looked up lazily and cached. onStop sets seekBar and trackTitleView back to null,
     * so they are found again after the activity restarts.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * The last toolbar background that was not white; onToolbarSwatchReady paints it onto the
     * music_controls layout.
     */
    private int toolbarSwatchColor;
    private int textColor = -536870913;
    private int highlightColor = -536870913;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * This activity's copy of the playlist. It is null until it is built in onCreate or delivered
     * by the manager, and it is replaced whole when the manager delivers a new one or when the
     * bound service already holds the same playlist.
     */
    private Playlist playlist;
    /**
     * True when the track resources must be expanded by the playlist manager rather than built
     * directly. It decides whether onRestart and onStop involve the manager, and it is kept across
     * recreation in the saved state.
     */
    private boolean playlistExpandable;

    /**
     * The last text passed to setTrackTitle. It is saved and restored with the instance state, and
     * the receivers compare it with the no-track string.
     */
    private String statusText;

    private CacheTask cacheApi;

    /**
     * A running cache reconciliation task; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheTask;

    // Makes the current time text blink while playback is paused
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                // Each tick shows or hides the time according to timeBlinkVisible and then flips
                // the flag, so successive ticks alternate. Nothing happens until the time view has
                // been looked up.
                if (timeBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Set only in onCreateOptionsMenu when the refresh action is kept. progressWhenReady records a
     * spinner request made before the menu existed, and onCreateOptionsMenu applies it later.
     */
    private MenuItem refreshMenuItem;
    /**
     * Decides whether the refresh item stays in the options menu. It is true for expandable
     * playlists and is kept across recreation.
     */
    private boolean refreshActionNeeded;
    private boolean progressWhenReady;

    private boolean timeBlinkVisible = false;

    /**
     * Assigned when the bind completes and cleared only in onDestroy, so every use has to check it
     * for null.
     */
    private AudioService audioService;

    /**
     * serviceBindRequested stops onStart and playTrackAt from calling bindService again while a
     * bind is still pending. onStop unbinds when either flag is set and then clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    private AudioCacheService audioCacheService;

    private boolean cacheServiceBound;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private PlayerType preferredPlayer = PlayerType.STREAM;

    /**
     * -1 in either field means no request is pending. pendingSoundType holds a SET_AS_* value,
     * not a RingtoneManager type, and pendingPosition holds the playlist position of the track.
     * Both survive the round trip through the settings screen or the permission prompt.
     */
    private int pendingSoundType = -1;
    private int pendingPosition = -1;

    /**
     * autoPlayTrackIndex is -1 when no track should start. It is read from the AutoPlayTrack extra
     * on first creation only, and it is used up by whichever of onServiceConnected or
     * refreshPlaylistAdapter gets to it first.
     */
    private boolean autoPlayFirstPending;
    private int autoPlayTrackIndex = -1;

    /**
     * Resolved once in onCreate; the share actions use it for their fallback text when there is no
     * track text.
     */
    int appTitleId = -1;

    private LocalBroadcastManager localBroadcaster;

    /**
     * The track info dialog's contents and scroll position are saved in onSaveInstanceState, so a
     * recreated activity can fill and show the dialog again. showingTrackInfo stays true while
     * that dialog is open.
     */
    boolean showingTrackInfo;

    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose details are being fetched. When it is non-null a progress dialog fetch is
     * pending, and it is saved as a parcelable so onCreate can tell that a fetch was in progress.
     */
    AudioItem trackInfoItem;
    private View trackInfoView;
    /**
     * The running details fetch; it is cancelled when the progress dialog is cancelled and in
     * onDestroy.
     */
    InfoLoadTask trackInfoTask;
    /**
     * The URI of the last live stream whose stats lookup gave a null result. Later info requests
     * for the same URI skip the network task and show only the item's own details.
     */
    volatile String lastBadHtml;

    /**
     * One Toast is reused, so each new message replaces the text shown instead of queuing another
     * toast behind it.
     */
    private Toast toast = null;

    private int displayRotation = -1;

    /**
     * Sharing is on and the ringtone, notification and alarm entries are off, so those three
     * context menu entries and their handlers stay inactive unless these values change.
     */
    private boolean shareMenuEnabled = true;
    private boolean shareActionVisible = true;
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;

    /**
     * Created with the activity on the main thread, so runnables posted from task callbacks change
     * dialogs on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1588409216_1f2eaf18f5_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * A white background is ignored, so the controls keep their previous background. The text
     * color is applied in every case.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != Color.WHITE) {
            toolbarSwatchColor = backgroundColor;
            LinearLayout controlsLayout
                    = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyToolbarColors(textColor);
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources resources = getResources();
        return resources.getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcaster = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1588409216_1f2eaf18f5_activity_title);

        // The stub is replaced by the radio_controls layout. With NO_ID the inflated view keeps
        // the id set in that layout instead of taking one from the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // The activity is the click listener for all three buttons, and onClick tells them apart
        // by view id.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip relayout of itself when adapter contents change,
        // since only the rows change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appTitleId == -1) {
            appTitleId = AppTitles.getTitleId(this);
        }

        // True when a track info fetch was still running at the last save. It forces a zero age
        // limit on the playlist load below.
        boolean progressRetrievingInfo = false;
        if (savedInstanceState != null) {
            // Restore state
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState
                    .getString("LastBad7Html");
            trackInfoItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                progressRetrievingInfo = true;
            }
            trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState
                    .getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState
                    .getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState
                    .getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The auto-play extra is read only on first creation. After recreation the saved state is
        // used and the extra is ignored, so a rotation does not restart the track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Nothing in onCreate asks for the first track, so only an explicit AutoPlayTrack index
        // leads to auto-play from here.
        autoPlayFirstPending = false;

        // While the manager is already loading or expanding, no second request is started; only
        // the expandable flag and the spinner are restored.
        boolean busyLoadingPlaylist =
                Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.isLoadingOrExpanding(this);
        if (!busyLoadingPlaylist) {
            // isExpandable inspects the track type and file arrays. A playlist that needs no
            // expansion is built synchronously here, with no round trip through the manager.
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_types,
                            R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_files
                    );
            if (!playlistExpandable) {
                // fromResources returns the expander to use, so its result is assigned back. The
                // name, load mode, orders and ownerClass set afterwards apply to the playlist that
                // build() returns.
                Playlist.PlaylistExpander expander
                        = new Playlist.PlaylistExpander(this);
                expander.name
                        = "Shoutcastradio_1588409216_1f2eaf18f5/radio_playlist_0";
                expander = expander.fromResources(this,
                        R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_files,
                        R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_titles,
                        R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_descriptions,
                        R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_types
                );
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                // In onCreate both playlist and audioService are normally still null, so without a
                // saved PLAYLIST_MODE this resolves to SEQUENTIAL.
                expander.playOrder = getPlayOrder();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClass = getClass().getName();
                playlist = expander.build();
                refreshPlaylistAdapter();
            } else {
                // The playlist manager is about to load the playlist,
                // then it will post a broadcast receiver message.
                refreshActionNeeded = true;
                // The age passed to the manager is 0 ms when track info was showing or being
                // fetched. Otherwise it is one day.
                startPlaylistLoad(progressRetrievingInfo || showingTrackInfo
                        ? 0
                        : DateUtils.DAY_IN_MILLIS);
            }
        } else {
            // On a fresh launch during a busy manager, expandability is worked out again so the
            // refresh item can appear; after recreation it comes from the saved state instead.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_types,
                                R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_files
                        );
                refreshActionNeeded = playlistExpandable;
            }
            // The refresh spinner resumes if the manager is still expanding. With no menu yet,
            // startRefreshAnimation only records the request for onCreateOptionsMenu.
            if (Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, adLayout);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        applyToolbarColors(-1);
    }

    /**
     * Tints the play, pause and stop icons and colours the title and time text. color -1 means the
     * value comes from the R.attr.toolbar_theme text color. If that theme can't be resolved,
     * textColor keeps its previous value.
     */
    private void applyToolbarColors(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                textColor = ThemeAttributes.getTextColor(ThemeAttributes.getThemedContext(this, toolbarTheme));
            }
        } else {
            textColor = color;
        }
        // The highlight starts as the text color and is replaced by the toolbar theme's secondary
        // color, with textColor as the fallback, when that theme resolves.
        highlightColor = textColor;
        int toolbarTheme = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            highlightColor = ThemeAttributes.getSecondaryColor(ThemeAttributes.getThemedContext(this, toolbarTheme), textColor);
        }
        // These lookups use findViewById each time rather than the cached button fields, so they
        // work even before those fields are filled.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(textColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(textColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The time view is found on first use and cached. If the layout has no such view the text is
     * dropped.
     */
    private void setCurrentTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    private void setTrackTitle(String trackTitle) {
        // statusText is updated even when the title view is missing, so the text is still saved
        // with the instance state and restored later.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Always returns "radio_event": the activity type in lower case followed by a suffix.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * The managed dialog API calls this once per id and reuses the dialog until removeDialog, so
     * the contents are filled in onPrepareDialog. trackInfoView is kept in a field so
     * onPrepareDialog and onSaveInstanceState can reach the inflated layout.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(
                        R.layout.audio_track_info, null);
                Dialog dialog = new AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Both OK and cancel clear showingTrackInfo, so a recreated
                                // activity does not bring the dialog back.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                return dialog;
            }

            case DIALOG_PART_PROGRESS: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the fetch and forgets its item. removeDialog discards the
                // dialog, so the next showDialog builds it again and onPrepareDialog starts a new
                // fetch. With no task running the listener does nothing.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_PART_PROGRESS);
                        }
                    }

                });
                return progressDialog;
            }

            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Called before each showing of a managed dialog. For track info it fills the five sections
     * from the trackInfo fields; for progress it starts the fetch that later leads to
     * showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Nothing is filled when the dialog was not opened through showTrackInfo or when
                // the layout was never inflated.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }

                TextView titleTextView =
                        (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // A missing or empty title shows the track_has_no_title string rather than a
                    // blank line.
                    titleTextView.setText(trackInfoTitle != null
                            && trackInfoTitle.length() > 0
                            ? trackInfoTitle
                            : getString(R.string.track_has_no_title)
                    );
                }

                // Each section follows the same rule: when its value is non-empty the heading, the
                // divider line and the text are all VISIBLE, otherwise all three are GONE. The
                // album, year, stream stats and description sections below repeat this.
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView =
                        (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView =
                        (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView =
                        (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView =
                        (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView =
                        (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after layout has measured the new
                            // description; trackInfoScrollY comes from the saved state, or is 0
                            // for a freshly opened dialog.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
                break;
            }

            // The fetch depends on the kind of item. A live stream gets a StreamInfoTask on its
            // URI, unless that URI is the last one that failed. An asset gets an AssetInfoTask on
            // its file descriptor, and any other item gets a FileInfoTask on its URI. All of them
            // report back to showTrackInfo.
            case DIALOG_PART_PROGRESS: {
                final AudioItem item = trackInfoItem;
                if (item == null) {
                    // With no item, for example after the fetch was cancelled, the dialog is
                    // removed. The removal is posted, so it runs after this prepare call returns.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_PART_PROGRESS);
                            }
                        });
                    }
                    break;
                }
                if (item.type.isLiveStream()) {
                    // For the URI that last gave null stats, the dialog opens at once with
                    // ShoutcastStats.empty(), which shows only the item's own title and
                    // description.
                    if (isNewBadHtml(item.uri)) {
                        trackInfoItem = item;
                        StreamInfoTask.Listener listener
                                = new StreamInfoTask.Listener() {
                            @Override
                            public void onStatsLoaded(ShoutcastStats result) {
                                showTrackInfo(item, result);
                            }
                        };
                        StreamInfoTask shoutcastTask = new StreamInfoTask(listener);
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, ShoutcastStats.empty());
                    }
                } else {
                    trackInfoItem = item;
                    StreamInfoTask.Listener listener
                            = new StreamInfoTask.Listener() {
                        @Override
                        public void onStatsLoaded(ShoutcastStats result) {
                            showTrackInfo(item, result);
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String relativePath = item.uri;
                            String folder = playlist.folder;
                            String fileName;
                            // Asset paths are relative to the playlist folder. For example, folder
                            // "music" and uri "a.mp3" open "music/a.mp3", while a null or empty
                            // folder opens "a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + relativePath;
                            } else {
                                fileName = relativePath;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(item, ShoutcastStats.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        FileInfoTask metadataTask = new FileInfoTask(listener);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{item.uri});
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * True only for a non-null URI that differs from lastBadHtml. For example, with lastBadHtml
     * "x", a request for "x" gives false and a request for "y" gives true.
     */
    private boolean isNewBadHtml(String requestUrl) {
        return requestUrl != null
                && !requestUrl.equals(lastBadHtml);
    }

    /**
     * Can be called from a task callback, so only the field clearing happens on the caller's
     * thread. Swapping the dialogs is posted to the handler, and the scroll position is reset for
     * each new item.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastStats result) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PART_PROGRESS);
                    fillTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    // A null result marks this URI as bad, so the next info request for it skips
                    // the network. An empty() result does not mark it.
                    if (result == null && isNewBadHtml(item.uri)) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * A null result, or the ShoutcastStats.empty() instance itself, gives just the item title and an
     * empty shoutcast section. Artist, album and year are always cleared, so those rows are
     * hidden. The description always comes from the item.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastStats result) {
        String shoutcastText;
        if (result != null && result != ShoutcastStats.empty()) {
            // The platform line separator divides the title from the song and separates the stats
            // lines.
            String line = System.getProperty("line.separator");
            // getSongTitle must not return null here. For example, the title "Station" with song
            // "Tune" gives "Station", two line breaks, then "Tune"; an empty song leaves just
            // "Station".
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.title
                        + line + line
                        + result.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // A non-zero status reads as online and zero as offline. The listener counts and the
            // bitrate follow, one per line, through format strings.
            shoutcastText = getString(result.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)
                    + line
                    + getString(R.string.metadata_current_listeners,
                        result.currentListeners,
                        result.uniqueListeners)
                    + line
                    + getString(R.string.metadata_peak_listeners,
                        result.peakListeners)
                    + line
                    + getString(R.string.metadata_max_listeners,
                        result.maxListeners)
                    + line
                    + getString(R.string.metadata_bitrate,
                        result.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION from a row being removed, are
        // ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Moves our playlist's current index first, then checks that the adapter has an item at that
     * position. After that it pushes the playlist to the service and sends a play intent carrying
     * TRACK_INDEX. Without a service no intent is sent, although the current index has already
     * moved.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null
                ? adapter.getItem(position)
                : null;
        if (item == null) {
            return;
        }
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = PLAYER_TYPE;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached view also makes updatePlaybackUi take the title from the
            // service, because it sets the title only while trackTitleView is null.
            trackTitleView = null;  // in case playlist is changed now
            // If the service is not bound yet, the same play intent is used for binding, and
            // onServiceConnected refreshes the UI once the connection arrives.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * The keys written here are the ones onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing. Otherwise
        // the key is left out and onCreate falls back to 0.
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
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * soundType here is a RingtoneManager type, not a SET_AS_* value. The checks run in this
     * order: external storage is mounted, a playlist exists, the position is valid, the item is
     * not a live stream, and, for ringtones only, the device has telephony. Each failure shows its
     * own toast.
     */
    private void setAsSound(int position, int soundType) {
        boolean externalStorageMounted = isExternalStorageMounted();
        if (!externalStorageMounted) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = playlist.isValidIndex(position)
                ? playlist.getItem(position)
                : null;
        if (item == null) {
            Toast.makeText(this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLiveStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream,
                            getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Without telephony only ringtones are refused; notification and alarm sounds go ahead.
        if (!hasTelephony()) {
            switch (soundType) {
                case RingtoneManager.TYPE_RINGTONE:
                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    return;
            }
        }
        // SetRingtoneService receives the item, the playlist folder and the type; it reports back
        // through the RINGTONE_SET and ERROR broadcasts that SetRingtoneReceiver listens for.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_TYPE", soundType);
        startService(intent);
    }

    /**
     * Maps the three RingtoneManager types to their display names. Any other value throws, so
     * callers must pass only those three types, as setAsSound's callers do.
     */
    private String getSoundTypeName(int soundType) {
        int typeStringResourceId;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeStringResourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeStringResourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeStringResourceId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(typeStringResourceId);
    }

    /**
     * Each entry's group id encodes the action and its item id the playlist position, and
     * onContextItemSelected decodes both. This method adds groups 6, SET_AS_* and 4; groups 11 to
     * 19, which are also handled there, are not added here.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, final int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Group 6: track info
                menu.add(6, position,
                         Menu.NONE, R.string.audio_context_menu_track_info
                );
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires telephony, matching the check that setAsSound
            // applies later.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(SET_AS_RINGTONE, position,
                        Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(SET_AS_NOTIFICATION_SOUND, position,
                        Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(SET_AS_ALARM_SOUND, position,
                        Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                // Group 4: share
                menu.add(4, position,
                        Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        // Play sends our playlist's current index, or 0 when there is no playlist, together with
        // PLAYER_TYPE. Before the service connects the tap does nothing.
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = PLAYER_TYPE;
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0
                );
                intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", PLAYER_TYPE);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
            return;
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
            return;
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
            return;
        } else if (viewId == R.id.prev) {
            // When the service holds our playlist, the service moves to the previous track.
            // Otherwise only our playlist's current index moves and the rows redraw, without
            // starting playback. The next button below works the same way.
            boolean isPlaying
                    = isCurrentPlaylistPlaying();
            if (isPlaying) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            return;
        } else if (viewId == R.id.next) {
            boolean isPlaying
                    = isCurrentPlaylistPlaying();
            if (isPlaying) {
                Intent intent = new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            return;
        } else if (viewId == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE, starting from the saved order rather than
            // the service's current order.
            Playlist.PlayOrder playMode = getPlayOrder();
            if (playMode == Playlist.PlayOrder.SEQUENTIAL) {
                setPlayOrder(Playlist.PlayOrder.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on)
                );
            } else {
                setPlayOrder(Playlist.PlayOrder.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off)
                );
            }
            return;
        } else if (viewId == R.id.indicator_repeat) {
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
            // naming each new mode.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song)
                    );
                    return;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs)
                    );
                    return;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off)
                    );
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * A request to show pause counts only when the service holds our playlist; then exactly one of
     * play or pause is visible. For example, showPause true while the service plays another
     * playlist still shows the play button.
     */
    private void updatePlayControls(boolean showPause) {
        boolean isPlaying = showPause;
        // isCurrentPlaylistPlaying compares playlists only, so the playback state itself comes
        // from the showPause argument.
        if (isPlaying && (isCurrentPlaylistPlaying())) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The item id is the playlist position and the group id names the action, as set in
     * onCreateItemContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        // Items with id -1 are not track entries and go straight to the superclass.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        int menuGroupId = item.getGroupId();
        switch (menuGroupId) {
            // Stores the item and opens the progress dialog; onPrepareDialog then starts the
            // matching fetch.
            case 6: {
                // Track info
                if (playlist != null) {
                    AudioItem audioItem
                            = playlist.getItem(position);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_PART_PROGRESS);
                    }
                }
                handled = true;
                break;
            }

            // Each SET_AS_* entry first needs the write-settings permission (checked only from API
            // 23), then storage permission, and only then setAsSound. The enabled flags are
            // checked again here, not only when the menu is built.
            case SET_AS_RINGTONE: {
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        assignSoundWithStoragePermission(SET_AS_RINGTONE, position);
                    } else {
                        requestWriteSettingsPermission(SET_AS_RINGTONE, position);
                    }
                }
                handled = true;
                break;
            }

            case SET_AS_NOTIFICATION_SOUND: {
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        assignSoundWithStoragePermission(
                                SET_AS_NOTIFICATION_SOUND, position);
                    } else {
                        requestWriteSettingsPermission(
                                SET_AS_NOTIFICATION_SOUND, position);
                    }
                }
                handled = true;
                break;
            }

            case SET_AS_ALARM_SOUND: {
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        assignSoundWithStoragePermission(SET_AS_ALARM_SOUND, position);
                    } else {
                        requestWriteSettingsPermission(SET_AS_ALARM_SOUND, position);
                    }
                }
                handled = true;
                break;
            }

            // Shares plain text built by buildNowPlayingText. If that text is empty, the
            // listening_to string with the app title is shared instead.
            case 4: {
                // Share
                if (shareMenuEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem
                                = playlist.getItem(position);
                        if (audioItem != null) {
                            String nowPlaying = buildNowPlayingText(audioItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to,
                                        AppTitles.getTitle(this, appTitleId)
                                );
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(Shoutcastradio_1588409216_1f2eaf18f5.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Shoutcastradio_1588409216_1f2eaf18f5.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                handled = true;
                break;
            }

            // The PLAY intent is wrapped in a PendingIntent and handed to the download, so the
            // track starts once it is cached. The extras carry a second PendingIntent that reloads
            // the playlist json file, together with the playlist id, the manager prefix and the
            // title.
            case 11: {
                // Download the track, then play it
                AudioCacheService cacheService = audioCacheService;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null
                            && audioItem.isDownloadable()
                            && !audioItem.type.isLiveStream()) {
                        // Separate IdGenerator values serve as request codes for the two
                        // PendingIntents, so they stay distinct objects instead of one replacing
                        // the other.
                        int invokeCode = IdGenerator.next();
                        Playlist cachePlaylist
                                = playlist;
                        String itemTitleForCache = audioItem.title;
                        Intent intent = new Intent(
                                "com.ixlerel.dev259507.app716202.audio.action.PLAY",
                                null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", position);
                        intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE",
                                PLAYER_TYPE);
                        if (cachePlaylist != null) {
                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_ID",
                                    cachePlaylist.id
                            );
                        }
                        intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.getActionPrefix()
                        );
                        if (itemTitleForCache != null
                                && !itemTitleForCache.isEmpty()) {
                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.TITLE",
                                    itemTitleForCache
                            );
                        }

                        // A PendingIntent that asks the playlist manager to load the saved
                        // playlist file; it travels inside the play intent.
                        Intent loadIntent = Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.buildLoadIntent(
                                this, "Shoutcastradio_1588409216_1f2eaf18f5_playlist.json");
                        PendingIntent playlistLoadPendingIntent
                                = PendingIntent.getService(this,
                                IdGenerator.next(), loadIntent, 0
                        );
                        intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_LOAD_INTENT",
                                playlistLoadPendingIntent
                        );
                        PendingIntent autoplayIntent = PendingIntent.getService(this, invokeCode, intent, 0);
                        if (autoplayIntent != null) {
                            // With a bound cache service the download is called directly.
                            // Otherwise a DOWNLOAD intent carrying the URI, the autoplay flag and
                            // the autoplay intent starts the cache service.
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI",
                                        audioItem.uri
                                );
                                downloadIntent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                handled = true;
                break;
            }

            // The same download without autoplay. Live streams and items that are not downloadable
            // are skipped.
            case 12: {
                // Download the track
                AudioCacheService cacheService = audioCacheService;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null
                            && audioItem.isDownloadable()
                            && !audioItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.startDownload(audioItem.uri);
                        } else {
                            Intent intent = new Intent(
                                    "com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI",
                                    audioItem.uri
                            );
                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            }

            // Cancelling a download needs a bound cache service; without one the entry does
            // nothing.
            case 13: {
                AudioCacheService cacheService = audioCacheService;
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                handled = true;
                break;
            }

            // Groups 14 and 15 both play the row's track.
            case 14:
            case 15: {
                playTrackAt(position);
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }

            // Pause and stop act only when the row is the service's current track on our playlist,
            // and they send the service's own pause or stop action.
            case 16: {
                // Pause the current track
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position)) {
                    audioService.playerType = PLAYER_TYPE;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }

            case 17: {
                // Stop the current track
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position)) {
                    audioService.playerType = PLAYER_TYPE;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }

            // When the row is the service's current track, playback is stopped before its cache
            // entry is rewound to the start. The rows are redrawn only if something was rewound.
            case 18: {
                // Rewind the track to its start, stopping it first if it is playing
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.playerType = PLAYER_TYPE;
                        audioService.setAutoPlay(false);
                        // Stops playback directly on the service object rather than by sending an
                        // intent.
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getItemUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getItemUri(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            }

            // Deleting from the cache uses the bound service when there is one, and otherwise a
            // DELETE intent carrying the URI.
            case 19: {
                // Delete the track from the cache
                AudioCacheService cacheService = audioCacheService;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteDownload(audioItem.uri);
                        } else {
                            Intent intent = new Intent(
                                    "com.ixlerel.dev259507.app716202.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI",
                                    audioItem.uri
                            );
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            }

            default:
                break;
        }

        // Groups not handled above go to the superclass.
        if (!handled) {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * With shareActionVisible, share is forced into the action bar with its icon; otherwise the
     * item is removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionVisible) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(
                        R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only when refreshActionNeeded is true. A spinner requested
        // before the menu existed is applied now through progressWhenReady.
        if (refreshActionNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * With a menu item present, the indeterminate progress layout replaces its icon. Without one,
     * progressWhenReady records the request so onCreateOptionsMenu can apply it.
     */
    private void startRefreshAnimation() {
        boolean needsStart = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.actionbar_indeterminate_progress);
            needsStart = false;
        }
        progressWhenReady = needsStart;
    }

    /**
     * Clears both the action view and any deferred request, so a later menu rebuild does not bring
     * the spinner back.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        progressWhenReady = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Menu ids are checked in a switch; handled ones return true and the rest go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            // This item only shows the no_current_track toast; it never scrolls the list.
            case R.id.goto_current_track:
                Toast.makeText(this,
                        R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The share text comes from, in order: the service's now-playing text followed by a
            // space and the current item's URI when that URI is shareable; then our playlist's
            // current item; then the app title. The service's text is skipped when it equals the
            // no-track string.
            case R.id.share:
                String nowPlaying = "";
                if (audioService != null
                        && audioService.hasTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null
                            && nowPlayingText.length() > 0
                            && !nowPlayingText.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to,
                                nowPlayingText
                        );
                    }
                    AudioItem serviceItem = audioService.getCurrentItem();
                    if (serviceItem != null) {
                        if (serviceItem.hasShareableUri()) {
                            if (nowPlaying.length() > 0) {
                                nowPlaying += " ";
                            }
                            nowPlaying += serviceItem.uri;
                        }
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // buildNowPlayingText already wraps its result in listening_to, so this text
                    // is never empty.
                    AudioItem currentItem = playlist.getCurrentItem();
                    nowPlaying = buildNowPlayingText(currentItem);
                }
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to,
                            AppTitles.getTitle(this, appTitleId)
                    );
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(intent);
                handled = true;
                break;
            // The repeat items count as handled only with a playlist present. The shuffle items
            // are never marked handled, so they also reach the superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setPlayOrder(Playlist.PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlayOrder(Playlist.PlayOrder.SHUFFLE, null);
                break;
            // Saves the scroll position first, so restoreListScroll in refreshPlaylistAdapter can
            // return to it once the expanded playlist arrives.
            case R.id.refresh:
                saveListState();
                startPlaylistExpand();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
        }
        if (!handled) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the title, then the non-empty values among album, artist and year in brackets, joined
     * by commas, then the URI if it is shareable. For example, title "Song", album "A", year
     * "1999" and no artist give "Song (A, 1999)". An item with no title falls back to its URI, and
     * a null item gives an empty title.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String title = "";
        if (audioItem != null
                && audioItem.title != null && audioItem.title.length() > 0) {
            String album = audioItem.album;
            String artist = audioItem.artist;
            String year = audioItem.year;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            boolean hasArtistInfo = hasAlbum || hasArtist || hasYear;
            title = audioItem.title;
            if (hasArtistInfo) {
                title += " (";
                if (hasAlbum) {
                    title += album;
                    if (hasArtist) {
                        title += ", " + artist;
                    }
                    if (hasYear) {
                        title += ", " + year;
                    }
                } else if (hasArtist) {
                    title += artist;
                    if (hasYear) {
                        title += ", " + year;
                    }
                } else if (hasYear) {
                    title += year;
                }
                title += ")";
            }
            // The URI is added only for items that allow sharing it, separated from the title by
            // one space.
            if (audioItem.hasShareableUri()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += audioItem.uri;
            }
        } else if (audioItem != null && audioItem.uri != null
                && audioItem.uri.length() > 0) {
            title = audioItem.uri;
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Shuffle and repeat settings live in this named private preference file, separate from
     * getPreferences, which holds the list scroll state.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.ixlerel.dev259507.app716202.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Order of sources: the saved preference, then our playlist, then the service, then
     * SEQUENTIAL.
     */
    private Playlist.PlayOrder getPlayOrder() {
        String saved = getAudioPreferences().getString("PLAYLIST_MODE", null);
        // valueOf throws if the stored string is not a PlayOrder name, so only setPlayOrder should
        // write PLAYLIST_MODE.
        Playlist.PlayOrder order = (saved != null ? Playlist.PlayOrder.valueOf(saved) : null);
        if (order == null) {
            if (playlist != null) {
                order = playlist.playOrder;
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = Playlist.PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Defaults to OFF when nothing has been saved; an unknown stored name throws from valueOf.
     */
    private Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.valueOf(getAudioPreferences().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible, along with the
     * playlist's player state and current index.
     */
    private void saveListState() {
        if (this.layoutManager != null) {
            int topIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (topIndex == RecyclerView.NO_POSITION) {
                topIndex = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    // Save current list state
                    edit.putInt("listIndex", topIndex);
                    if (playlist != null) {
                        edit.putString("playerState", playlist.playerState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are on disk before onPause
                    // returns.
                    edit.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the row saved by saveListState, or to row 0 when none was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int topIndex = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(topIndex);
            }
        }
    }

    /**
     * The first call creates the adapter, with this activity as context and both listeners; later
     * calls only swap the playlist. Any pending auto-play runs after that.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1588409216_1f2eaf18f5)
            );
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView
                    .getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        // Auto-play starts only when the service is stopped, or paused on a different playlist, so
        // a track already playing is not interrupted. The index request is cleared whether or not
        // it played, while the first-track flag is left untouched when no request is pending.
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                // Start playing immediately after the adapter is set
                boolean correctPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !correctPlaylist)) {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else if (autoPlayFirstPending) {
                // Start playing immediately after the adapter is set
                boolean correctPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !correctPlaylist)) {
                    playTrackAt(0);
                }
            } else {
                return;
            }
            autoPlayFirstPending = false;
        }
    }

    /**
     * Points the new playlist at the track the service is on, then makes it the service's
     * playlist. A service holding an unrelated playlist is left untouched.
     */
    private void attachPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.init();
                // The index is searched only when the service's playlist is not equal to ours but
                // isSameAs the new one. A service on an unrelated playlist returns here without
                // changing anything.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Keep the track the service is on selected in the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own current index is kept when its item matches the service's
                    // current item. Otherwise the item is looked up in the new playlist, first as
                    // an item, then by URI; if nothing is found the index stays unset.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist copies the service's playback state, so rows drawn from it show
                // the right state.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = PLAYER_TYPE;
        }
    }

    /**
     * The manager reads the playlist from its static current playlist, which is set before the
     * SAVE intent goes out; the intent itself carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1588409216_1f2eaf18f5_playlist.json");
        // Must run before startService, or the manager could save whatever playlist it held
        // before.
        Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Updates our playlist, the service's playlist object and the saved preference together.
     * Callers from the options menu pass a null message, so no toast is shown.
     */
    private void setPlayOrder(Playlist.PlayOrder order, String message) {
        if (playlist != null) {
            playlist.playOrder = order;
        }
        Playlist servicePlaylist = audioService != null
                ? audioService.getPlaylist()
                : null;
        if (servicePlaylist != null) {
            servicePlaylist.playOrder = order;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", order.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The service is told through setRepeatMode rather than by changing its playlist field; our
     * playlist and the preference are updated as well.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this,
                        "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * SET_AS_* values serve as context menu group ids and as permission request codes, so they
     * must stay distinct from groups 4, 6 and 11 to 19.
     */
    private final static int SET_AS_NOTIFICATION_SOUND = 2;
    private final static int SET_AS_RINGTONE = 1;
    private final static int SET_AS_ALARM_SOUND = 3;

    /**
     * Before API 23 there is no runtime write-settings permission, so this is always true there.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * A missing TelephonyManager counts as telephony being present; only PHONE_TYPE_NONE means
     * there is none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager
                = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * soundType is a SET_AS_* value and position is the playlist position. The positive button
     * opens the system settings screen, and onActivityResult continues the flow. Any other button,
     * or cancelling, drops the pending request.
     */
    private void requestWriteSettingsPermission(final int soundType,
                                                final int position) {

        pendingSoundType = soundType;
        pendingPosition = position;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // A package: URI opens this application's own page in the
                                // write-settings screen.
                                intent.setData(Uri.parse(
                                        "package:com.ixlerel.dev259507.app716202")
                                );
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                return;
                            }
                            default: {
                                pendingSoundType = -1;
                                pendingPosition = -1;
                                return;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingSoundType = -1;
                        pendingPosition = -1;
                    }
                }
        );
    }

    /**
     * Permission is checked again on return rather than read from resultCode. When it is granted
     * the pending values are left alone, because assignSoundWithStoragePermission sets and clears
     * them itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            boolean canWrite = canWriteSettings();
            if (canWrite) {
                // Both pending values must be set; a request already dropped through the dialog
                // leaves them at -1.
                if (pendingSoundType != -1
                        && pendingPosition != -1) {
                    assignSoundWithStoragePermission(pendingSoundType, pendingPosition);
                }
            } else {
                pendingSoundType = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * requestCode is the SET_AS_* value that assignSoundWithStoragePermission passed on, and
     * pendingPosition holds the position. The pending values are cleared after every result,
     * including ones passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SET_AS_RINGTONE:
                // Only WRITE_EXTERNAL_STORAGE is ever requested, so the first result decides. An
                // empty result array, as with an interrupted request, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case SET_AS_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case SET_AS_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingSoundType = -1;
        pendingPosition = -1;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Stores the pending request so a permission result can find the position. When storage
     * permission is already held it maps SET_AS_* to the RingtoneManager type, calls setAsSound
     * straight away and clears the pending values.
     */
    private void assignSoundWithStoragePermission(final int soundType,
                                                  final int position) {
        pendingSoundType = soundType;
        pendingPosition = position;
        int writeExternalStorage = ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When permission is missing, the pending values are left set for
        // onRequestPermissionsResult, which uses pendingPosition and clears both.
        if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1588409216_1f2eaf18f5.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingSoundType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingSoundType = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingSoundType = -1;
                                pendingPosition = -1;
                            }
                        }
                );
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, soundType
                );
            }
        } else {
            // A soundType that is not a SET_AS_* value matches no case and sets nothing.
            switch (soundType) {
                case SET_AS_RINGTONE: {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case SET_AS_NOTIFICATION_SOUND: {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case SET_AS_ALARM_SOUND: {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingSoundType = -1;
            pendingPosition = -1;
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the which argument; dismissing
     * the dialog any other way calls cancelListener.
     */
    private void showConfirmDialog(String msg,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Saves the list position each time the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only expandable playlists are refreshed on restart. An EXPANDED status starts a new
     * expansion, and SAVED reloads with a one-day limit of 86,400,000 ms; any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        boolean expandsPlaylist = playlistExpandable;
        if (!expandsPlaylist) {
            return;
        }

        AdHelper.reset();

        // The status is read from the manager each time rather than cached, so it reflects what
        // happened while the activity was stopped.
        PlaylistStatus status =
                Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.readStatus(this);
        if (status == PlaylistStatus.EXPANDED) {
            startPlaylistExpand();
        } else if (status == PlaylistStatus.SAVED) {
            // INTERVAL_DAY and DateUtils.DAY_IN_MILLIS in onCreate are both 86,400,000 ms, so a
            // restart and a fresh launch use the same age limit.
            startPlaylistLoad(AlarmManager.INTERVAL_DAY);
        }
    }

    /**
     * Binds once per start, registers the three receivers and refreshes the UI from the service if
     * it is already connected. onStop undoes each of these steps.
     */
    @Override
    public void onStart() {
        super.onStart();
        preferredPlayer = PodcastPreferences.getPlayerType(this);

        // The START action only binds here; playback begins through play intents sent later.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev259507.app716202.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", PLAYER_TYPE);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Register broadcast receivers
        if (audioServiceReceiver == null) {
            // Receivers are created only when their field is null; onStop unregisters them and
            // sets the fields back to null, so each start registers exactly one of each.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcaster.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcaster.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcaster.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // If the service is already connected, this brings the title, time and buttons up to date
        // straight away.
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, unbinds and unregisters, and drops cached views that may be stale after a
     * restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipping the save while the manager is busy keeps it from overwriting a file that is
        // still being written.
        if (playlistExpandable
                && !Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.isSavingOrExpanding(this)
        ) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinds even when only a bind request is pending, then clears both flags so onStart
        // binds again.
        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        // Unregister broadcast receivers
        if (audioServiceReceiver != null) {
            localBroadcaster.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcaster.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcaster.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Nulling these forces fresh lookups after a restart, and with trackTitleView null,
        // updatePlaybackUi takes the title from the service again.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * Cancels any running details fetch and drops the service reference; receivers and the binding
     * were already released in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Matches each playlist row's cache entry with the files on disk and with the service's
     * current track. Downloaded flags are cleared when caching is off or the file is missing,
     * DOWNLOADED entries are repaired, queued items start when auto-download is on, stale PLAYING
     * or STREAMING states become STOPPED, and the service's current track gets PLAYING, STREAMING
     * or PAUSED. It returns whether anything changed, so onPostExecute redraws the rows only then.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Must be set before execute; the task reads the playlist and both services through it.
         */
        Shoutcastradio_1588409216_1f2eaf18f5 activity;

        @Override
        protected final Object doInBackground(Object[] input) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownloadEnabled = CachePreferences.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // When the service is on another playlist, serviceItem is AudioItem.empty()
                    // and playlistPlaying is false, so the state block at the end of the loop is
                    // skipped for every row.
                    boolean playlistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem serviceItem = playlistPlaying
                            ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String from = item.uri;
                        // The loop ends early once the task is cancelled, leaving the rows not yet
                        // visited unchanged.
                        boolean isServiceItem = item.isSameAs(serviceItem);
                        if (activity.audioCacheService.contains(from)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(from);
                            // A row marked downloaded stays so only when caching is enabled and
                            // its file still exists. For example, a deleted file clears the flag
                            // and counts as a change.
                            if (cacheItem.downloaded) {
                                if (!(cachingEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                    activity.audioCacheService.setDownloaded(from, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // A DOWNLOADED state without the downloaded flag is repaired one
                                // way or the other: the flag is set when the file exists, or the
                                // state drops to NONE.
                                if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(from, true);
                                } else {
                                    activity.audioCacheService.setState(from, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheState cacheState = cacheItem.state;
                            // Queued items start downloading only when auto-download is enabled,
                            // and never for live streams or items that are not downloadable.
                            if (autoDownloadEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    activity.audioCacheService.startDownload(item.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING
                                    || cacheState == CacheItem.CacheState.STREAMING)
                                    && (!playlistPlaying || !isServiceItem)) {
                                // A PLAYING or STREAMING state on any row other than the service's
                                // current track is stale, so it becomes STOPPED.
                                activity.audioCacheService.setState(from, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current track takes its cache state from the service:
                        // STREAMING or PLAYING while it plays, PAUSED while it is paused.
                        if (playlistPlaying && isServiceItem) {
                            CacheItem.CacheState newState;
                            if (activity.audioService.isPlaying()) {
                                newState = activity.audioService.isStreaming()
                                        ? CacheItem.CacheState.STREAMING
                                        : CacheItem.CacheState.PLAYING;
                            } else {
                                // When the service is neither playing nor paused, the row's cache
                                // state is left as it was.
                                if (!activity.audioService.isPaused()) {
                                    continue;
                                }
                                newState = CacheItem.CacheState.PAUSED;
                            }
                            activity.audioCacheService.setState(from, newState);
                            changed = true;
                        }
                    }
                } else {
                    // Without a service, only the downloaded flag and the DOWNLOADED state are
                    // reconciled, using the same rules as above.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String from = item.uri;
                        if (activity.audioCacheService.contains(from)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(from);
                            // A row counts as changed only when one of the repairs below runs;
                            // rows already consistent skip straight to the next item.
                            if (cacheItem.downloaded) {
                                if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setDownloaded(from, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(from, true);
                                } else {
                                    activity.audioCacheService.setState(from, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            }
            return changed;
        }

        /**
         * The rows redraw only when the task was not cancelled and something changed.
         */
        @Override
        protected final void onPostExecute(Object o) {
            Boolean changed = (Boolean) o;
            if (!isCancelled() && changed
                && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * An empty or null file name, or a missing cache service, counts as no file. The path comes
     * from the cache service's getFilePath.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null
                && fileName != null
                && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Despite its name, this does not look at the playback state: it is true whenever the service
     * holds a playlist isSameAs ours, whether playing, paused or stopped.
     */
    private boolean isCurrentPlaylistPlaying() {
        boolean isPlaying = audioService != null
            && playlist != null
            && playlist.isSameAs(audioService.getPlaylist());
        return isPlaying;
    }

    /**
     * Blinking goes on until stopTimeBlink; every STATE_CHANGED broadcast other than Paused stops
     * it.
     */
    private void startTimeBlink() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    /**
     * Acts only once the time view is known, and leaves the view visible so a blink does not end
     * with the time hidden.
     */
    private void stopTimeBlink() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, adLayout);
    }

    private boolean retainingInstance;

    /**
     * Does nothing unless the service holds our playlist. Then it sets the title (only when no
     * title view is cached), sets the time and buttons, and schedules progressUpdater while
     * playing.
     */
    private void updatePlaybackUi() {
        boolean isPlaying
                = isCurrentPlaylistPlaying();
        if (isPlaying) {
            // Without a track the time reads 0:00 and the title is left unchanged.
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seekPos = audioService.getPosition();
                String timeString = "0:00";
                // A position of -1 means the service has none, so 0:00 is shown instead of a
                // formatted value.
                if (seekPos != -1) {
                    timeString = TimeFormat.format(seekPos);
                }
                setCurrentTimeText(timeString);

                // Polling begins one second later, and only while the service reports that it is
                // playing.
                boolean updateSeek = audioService.isPlaying();
                if (updateSeek) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayControls(audioService.isPlaying());
        }
    }

    /**
     * Reposts itself every 1000 ms while the service reports playing, updating the seek bar when
     * it is known and the time text in all cases. Once playback stops, the next run does not
     * repost and polling ends.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int position = audioService.getPosition();
                // A position of -1 still goes to the seek bar as is, but the time text shows 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                boolean stillPlaying = audioService.isPlaying();
                if (stillPlaying) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormat.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                boolean stillPlaying = audioService.isPlaying();
                if (stillPlaying) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * The age limit goes out as MAX_AGE_MILLISECS: 0 when track info was showing or being fetched,
     * 86,400,000 ms otherwise.
     */
    private void startPlaylistLoad(long maxUpdateAgeMillis) {
        // The result comes back as a playlist manager broadcast
        Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1588409216_1f2eaf18f5_playlist.json");
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxUpdateAgeMillis);
        startService(intent);
    }

    private void startPlaylistExpand() {
        // The result comes back as a playlist manager broadcast
        Intent intent
                = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.class);
        // Unlike the build in onCreate, no fromResources call is made here; the resource array ids
        // travel in the intent and the manager does the expansion.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1588409216_1f2eaf18f5/radio_playlist_0";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.playOrder = getPlayOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClass = getClass().getName();
        // The manager reads this placeholder playlist as its starting point, so it must be set
        // before startService.
        Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_files);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_titles);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_descriptions);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_types);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1588409216_1f2eaf18f5_playlist.json");
        // The manager saves the expanded playlist itself, which is why the PLAYLIST_EXPANDED
        // handler does not call savePlaylist.
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);
        startRefreshAnimation();
    }
}
