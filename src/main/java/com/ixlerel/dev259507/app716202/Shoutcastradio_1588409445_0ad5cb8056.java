/*
 * Runs a radio playlist screen: it lists the tracks in a RecyclerView, plays them through a bound
 * AudioService, and keeps the controls in step with that service through local broadcasts. In
 * onCreate the playlist is built at once from resource arrays, or it is requested from the
 * PlaylistManager service, which answers later through PlaylistManagerReceiver. onStart binds the
 * service and registers three receivers, and onStop undoes both and saves an expandable playlist.
 * The playlist field can end up as the same object the service holds, so index and state changes
 * made on either side are seen by both. Context-menu actions for sounds pass through permission
 * dialogs, and pendingRequestCode and pendingItemIndex carry the request from one step to the
 * next.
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
import android.support.v4.view.MenuItemCompat;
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

/**
 * Acts as the click listener for its own control buttons and as the row-click and row-context-menu
 * listener for PlaylistAdapter; updateList passes this activity to the adapter in all three roles.
 */
public class Shoutcastradio_1588409445_0ad5cb8056 extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{

    /**
     * Holds the display rotation read at the end of onCreate. It stays -1 when no Display is
     * available.
     */
    private int lastRotation = -1;

    /**
     * serviceBound is true only between onServiceConnected and either onServiceDisconnected or
     * onStop. serviceBindRequested is set before each bindService call, so onStart does not bind
     * twice and onStop unbinds a connection that is still pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private boolean cacheBound;

    private static boolean shareFlag = true;

    /**
     * Together with pendingItemIndex, remembers which sound to set (1 ringtone, 2 notification, 3
     * alarm) and for which row while a permission dialog, the settings screen or a permission
     * request is open. -1 means nothing is pending, and every path that ends a flow resets both
     * fields.
     */
    private int pendingRequestCode = -1;
    private int pendingItemIndex = -1;

    /**
     * The three receivers are non-null only while registered, from onStart to onStop. The null
     * checks in onStart keep a receiver from being registered twice.
     */
    private Shoutcastradio_1588409445_0ad5cb8056.SetRingtoneReceiver setRingtoneReceiver;
    private Shoutcastradio_1588409445_0ad5cb8056.AudioServiceReceiver audioServiceReceiver;
    private Shoutcastradio_1588409445_0ad5cb8056.PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop, so a background pass never outlives the visible screen.
     */
    private Shoutcastradio_1588409445_0ad5cb8056.CacheSyncTask cacheSyncTask;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Taken from the binder in onServiceConnected and cleared only in onDestroy, which is why
     * nearly every use checks it for null first.
     */
    private AudioService audioService;
    /**
     * May be null. In that case the download and delete context actions start AudioCacheService
     * with intents instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    /**
     * The list shown in the rows. It is replaced when the manager delivers a loaded or expanded
     * list, and it may be the very object the service plays after onServiceConnected adopts the
     * service's copy.
     */
    private Playlist playlist;
    private CacheTask cacheApi;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * A single Toast is reused, so rapid mode changes replace the shown text instead of queueing
     * several toasts.
     */
    private Toast toast = null;

    /**
     * These flags decide which entries onCreateItemContextMenu adds. Only share starts enabled, so
     * the ringtone, notification and alarm entries stay hidden unless these fields are changed.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When true the share item is pinned to the toolbar; when false it is removed from the options
     * menu.
     */
    private boolean shareMenuVisible = true;
    /**
     * Toggled on each blinker tick, so the elapsed-time view alternates between visible and
     * invisible.
     */
    private boolean blinkVisible = false;
    /**
     * True when the playlist comes from the PlaylistManager service (load or expand) rather than
     * being built directly from resources. It is saved in the instance state, so a restored screen
     * keeps it even while the manager is busy.
     */
    private boolean playlistExpandable;
    /**
     * autoPlayTrack comes from the "AutoPlayTrack" launch extra, and autoPlayFirstTrack requests
     * track 0. Both are consumed once, by onServiceConnected or updateList, whichever first has
     * both a playlist and a service, and then reset so a later reconnect does not play again.
     */
    private boolean autoPlayFirstTrack;
    private int autoPlayTrack = -1;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private final Handler handler = new Handler();
    /**
     * Both colours are overwritten by applyThemeColors during onCreate and whenever a toolbar
     * swatch arrives.
     */
    private int controlColor = -536870913;
    private int controlColorAlt = -536870913;
    private int toolbarColor;
    /**
     * The last text passed to setTrackTitle. It is saved across recreation and compared with the
     * no_track string to decide whether a stopped player should blank the title.
     */
    private String statusText;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingInstance;
    /**
     * Records that the refresh spinner was asked for before the refresh menu item existed, so
     * onCreateOptionsMenu can start it later.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for expandable
     * playlists and saved across recreation.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * The trackInfo fields hold the state of the two info dialogs: id 3 is the progress dialog
     * shown while info is fetched, and id 2 shows the result. onSaveInstanceState stores them so
     * both dialogs survive recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Non-null while info for this item is being fetched. A restored non-null value makes onCreate
     * treat the screen as restoring track info.
     */
    AudioItem trackInfoItem;
    /**
     * The running info fetch. It is cancelled when the progress dialog is cancelled and in
     * onDestroy.
     */
    InfoLoadTask trackInfoTask;
    /**
     * hasChangedHtml compares an item uri with this value. It is saved and restored under the
     * "LastBad7Html" key.
     */
    volatile String lastBadHtml;
    /**
     * Vertical scroll of the info dialog. It is captured in onSaveInstanceState, reapplied after
     * the dialog is filled, and reset to 0 when new info arrives.
     */
    int trackInfoScrollY;
    /**
     * Inflated in onCreateDialog for id 2 and filled in onPrepareDialog. It stays null until that
     * dialog is first created.
     */
    private View trackInfoView;

    /**
     * -1 until onCreate looks the title up. The share actions use it for the fallback text.
     */
    int appTitleId = -1;

    /**
     * Static, so one checker serves every instance of this screen.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    // Makes the elapsed time blink while playback is paused.
    private BlinkController progressBlinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            // When blinkVisible is true the view is shown; then the flag flips, so each tick
            // alternates the state. Ticks that arrive before the view has been looked up change
            // nothing.
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1588409445_0ad5cb8056_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    private static String getAnalyticsEventName() {
        // Always yields "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is checked against the "material" key through the shared parentChecker.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        // audio_main contains the music_controls ViewStub that onCreate fills with the radio
        // controls.
        setContentView(R.layout.audio_main);
    }

    private ServiceConnection audioConnection = new ServiceConnection() {
        // Runs once the bind completes. It refreshes the controls, resumes blinking if our list is
        // paused, reconciles our playlist with the service's, and then consumes any pending
        // auto-play request.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // serviceRef is dereferenced with get(), so audioService can come back null here. The
            // checks below cover that case.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();
            if (audioService != null) {
                if (isPlaylistPlaying()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                // A service holding no list, or an empty one, is simply given ours, with auto-play
                // turned off so nothing starts by itself.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    // When the service already plays this same list, the activity adopts the
                    // service's instance. Index and state changes then show up in both places, and
                    // the adapter is repointed to draw from that shared object. A different list
                    // is left alone in the service.
                    boolean sameList = playlist.isSameAs(servicePlaylist);

                    if (sameList) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // An explicit track index wins over the play-first-track request. Both flags are
                // cleared, so a later reconnect, for example after onStop and onStart, does not
                // start playback again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirstTrack = false;
                } else if (autoPlayFirstTrack) {
                    playTrack(0);
                    autoPlayFirstTrack = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared here. The audioService reference is kept until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheBound = true;
            audioCacheService.mergeCache("audio_cache.dat");
            audioCacheService.openCache("Shoutcastradio_1588409445_0ad5cb8056_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheApi = null;
        }
    };

    /**
     * The main gate of this screen: controls and broadcasts apply only when the service's list
     * passes isSameAs with ours. It is false whenever either side is null.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1588409445_0ad5cb8056_activity_title);

        // Fills the control area with radio_controls. With NO_ID as the inflated id the inflated
        // view keeps the id set in its own layout. If nothing is inflated, the stub is hidden
        // instead.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each button is looked up only if not cached yet, and given a listener only if the layout
        // has it. Layouts without a stop button, for example, still work.
        if (playButton == null) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Tells RecyclerView that adapter changes do not resize the list view itself, which spares
        // a full relayout on each notifyDataSetChanged.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appTitleId == -1) {
            appTitleId = AppTitles.getTitleId(this);
        }

        boolean restoringTrackInfo = false;

        if (savedInstanceState != null) {
            // restoringTrackInfo becomes true if the info dialog was showing or a fetch was
            // running. It later forces the saved playlist to be reloaded rather than accepted by
            // age.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            restoringTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Re-applies the saved title at once, so the control bar shows text before the service
            // reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so recreating the screen after rotation
        // does not replay the auto-play request.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Play-first-track is never requested from this screen's own setup, only the explicit
        // AutoPlayTrack index.
        autoPlayFirstTrack = false;

        // Decides where the list comes from only when the manager is not already loading or
        // expanding it. If it is busy, its broadcast will deliver the list later.
        if (!Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Shoutcastradio_1588409445_0ad5cb8056_track_types,
                    R.array.Shoutcastradio_1588409445_0ad5cb8056_track_files
            );

            if (playlistExpandable) {
                needRefreshAction = true;

                // A fresh start accepts a saved playlist up to a day old; a restored one reloads it
                long maxAgeMillis = !showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L;
                // The answer arrives later as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. The second
                // makes the receiver expand from resources instead. For example, a restored screen
                // passes a maximum age of 0 and a fresh start passes one day.
                loadPlaylist(maxAgeMillis);
            } else {
                // Non-expandable lists are built synchronously from the four resource arrays. They
                // take the saved play order, repeat OFF and this class name as owner, then are
                // shown at once through updateList.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1588409445_0ad5cb8056/radio_playlist_4";
                Playlist.PlaylistExpander loaded = expander.fromResources(
                        this,
                        R.array.Shoutcastradio_1588409445_0ad5cb8056_track_files,
                        R.array.Shoutcastradio_1588409445_0ad5cb8056_track_titles,
                        R.array.Shoutcastradio_1588409445_0ad5cb8056_track_descriptions,
                        R.array.Shoutcastradio_1588409445_0ad5cb8056_track_types
                );
                loaded.loadMode = Playlist.LoadMode.AUTOMATIC;
                loaded.playOrder = getPlaylistMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.ownerClass = getClass().getName();
                playlist = loaded.build();

                updateList();
            }
        } else {
            // On a fresh start expandability is computed again and also switches the refresh item
            // on. A restored screen keeps the values read from the Bundle.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Shoutcastradio_1588409445_0ad5cb8056_track_types,
                        R.array.Shoutcastradio_1588409445_0ad5cb8056_track_files
                );
            }

            // Shows the spinner while the manager expands, since PLAYLIST_EXPANDED or ERROR will
            // stop it.
            if (Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            // Only recorded here; -1 remains when no display is returned.
            lastRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the control colour from the toolbar theme, since no
        // swatch has arrived yet.
        applyThemeColors(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        // -1 means no background colour came with the swatch, and the controls background is left
        // unchanged.
        if (backgroundColor != -1) {
            // Kept in toolbarColor and painted behind the control bar, which carries the
            // music_controls id.
            toolbarColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        // Passes the swatch's text colour straight on; a -1 there falls back to the theme colour,
        // as in onCreate.
        applyThemeColors(textColor);
    }

    /**
     * Resolves the control colour and tints play, pause and stop, plus the title and elapsed-time
     * text. With -1 the toolbar theme's text colour is used, and only if the theme attribute
     * resolves; otherwise the previous value stays. controlColorAlt starts as controlColor and is
     * replaced by the theme's secondary colour, with controlColor as its fallback argument.
     */
    private void applyThemeColors(int themeColor) {
        if (themeColor == -1) {
            int toolbarTheme = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                controlColor = ThemeAttributes.getTextColor(ThemeAttributes.getThemedContext(this, toolbarTheme));
            }
        } else {
            controlColor = themeColor;
        }

        controlColorAlt = controlColor;

        int altTheme = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
        if (altTheme != 0) {
            controlColorAlt = ThemeAttributes.getSecondaryColor(ThemeAttributes.getThemedContext(this, altTheme), controlColor);
        }

        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(controlColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(controlColor);
        }

        view = (ImageView) findViewById(R.id.stop);
        if (view != null) {
            view.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        // The START action and player type 3 go in the bind intent. BIND_AUTO_CREATE creates the
        // service if it is not running.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev259507.app716202.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Subscribes to the five service broadcasts. Adding CATEGORY_DEFAULT lets broadcasts that
        // carry that category still match the filter.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev259507.app716202.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Shoutcastradio_1588409445_0ad5cb8056.AudioServiceReceiver();

            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Shoutcastradio_1588409445_0ad5cb8056.SetRingtoneReceiver();

            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Subscribes to the manager's loaded, not-loaded, saved, expanded and error broadcasts for
        // this screen's playlist.
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409445_0ad5cb8056.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409445_0ad5cb8056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409445_0ad5cb8056.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409445_0ad5cb8056.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409445_0ad5cb8056.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Shoutcastradio_1588409445_0ad5cb8056.PlaylistManagerReceiver();

            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Refreshes the controls from whatever audioService is already held. It does nothing
        // unless the service is playing our list.
        updatePlaybackUi();
    }

    private SharedPreferences getAudioPreferences() {
        // One private preference file holds the PLAYLIST_MODE and REPEAT_MODE choices. List
        // position is kept separately in getPreferences.
        return getSharedPreferences("com.ixlerel.dev259507.app716202.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Order of lookup: the saved name, then the current playlist's order, then the service's, then
     * SEQUENTIAL. A saved string that is not a PlayOrder constant makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.PlayOrder getPlaylistMode() {
        String saved = getAudioPreferences().getString("PLAYLIST_MODE", null);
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
     * Sets the order on both our list and the service's list, which may be the same object, then
     * saves it with a synchronous commit. A null or empty message skips the toast, which is how
     * the options-menu items change mode silently.
     */
    private void setPlayOrderAndSave(Playlist.PlayOrder order, String toastMessage) {
        if (playlist != null) {
            playlist.playOrder = order;
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (servicePlaylist != null) {
            servicePlaylist.playOrder = order;
        }

        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void showToast(String message) {
        // Empty messages are ignored. Each call replaces the text of the one reused toast and
        // shows it again.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private Playlist.RepeatMode getRepeatMode() {
        // Falls back to OFF when nothing is saved. A stored name that is not a RepeatMode constant
        // makes valueOf throw.
        return Playlist.RepeatMode.valueOf(getAudioPreferences().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        // The mode reaches the service, our list and the preferences, so it survives the playlist
        // being reloaded; the receiver reapplies the saved mode on each load.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void setItemAsSound(int itemPosition, int ringtoneType) {
        // Checks run in this order: external storage mounted, a playlist present, a valid row, not
        // a live stream, and, for ringtones, a device with phone capability. Each failure shows
        // its own long toast. On success SetRingtoneService gets the item, the playlist folder and
        // the RingtoneManager type.
        boolean haveStorage = isExternalStorageMounted();

        if (haveStorage) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(itemPosition)) {
                    item = playlist.getItem(itemPosition);
                }

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!this.isVoiceCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With no TelephonyManager the device counts as voice-capable. Otherwise a phone type of
     * PHONE_TYPE_NONE, as on a device without telephony, returns false, and the ringtone option is
     * refused.
     */
    private boolean isVoiceCapable() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return true;
        }
        int phoneType = tm.getPhoneType();
        return phoneType != TelephonyManager.PHONE_TYPE_NONE;
    }


    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void setSoundWithPermission(int requestCode, int position) {
        // Stores the request first, so the rationale dialog and onRequestPermissionsResult can
        // find the row and type after the asynchronous permission steps.
        pendingRequestCode = requestCode;
        pendingItemIndex = position;

        // Writing the sound file needs the external storage permission
        int hasWriteExternalStoragePermission =
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // No rationale needed: the system prompt opens directly, and its answer comes to
                // onRequestPermissionsResult with this same request code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            } else {
                // Show dialog explaining why we need external storage permissions

                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener clickListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK asks the system for the permission with the stored request
                                // code. Cancel or any other button drops the pending request,
                                // because no answer will follow.
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1588409445_0ad5cb8056.this,
                                                new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                },
                                                pendingRequestCode);
                                        break;

                                    case Dialog.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        };

                DialogInterface.OnCancelListener cancelListener =
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                            }
                        };

                showPermissionDialog(message, clickListener, cancelListener);
            }
        } else {
            // Permission already held: the stored type code is mapped to a RingtoneManager type, 1
            // ringtone, 2 notification, 3 alarm, and the pending pair is then cleared. Other codes
            // do nothing.
            switch (requestCode) {
                case 1:
                    setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setItemAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRequestCode = -1;
            pendingItemIndex = -1;
        }
    }

    private void setTrackTitle(String title) {
        // statusText is stored even when the view is missing, so the title is still saved and
        // restored.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position and current track on every pause, not only on stop.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // The list is written back only when the manager is not already saving or expanding, since
        // an expansion saves by itself.
        if (playlistExpandable) {
            if (!Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds even if the connection has not arrived yet, which also cancels a bind still
        // pending. Both flags are reset so the next onStart binds again.
        if (serviceBound || serviceBindRequested) {
            this.unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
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

        // Cached views are dropped, so they are looked up afresh later. A null trackTitleView also
        // lets updatePlaybackUi set the title again.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // Cancels an info fetch that is still running, so its callback does not touch a destroyed
        // screen.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The in-progress item is saved only when set. The scroll offset is saved only while the
        // info dialog shows, so a restore without it reads 0.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);

            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks the instance as being carried over a configuration change; onPause resets the
        // flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int vid = v.getId();

        if (vid == R.id.play) {
            if (audioService != null) {
                // The service is given our list before each play, so pressing play after browsing
                // another list switches the service over. The index is the list's current one, or
                // 0 without a list.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
                startService(intent);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (vid == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (vid == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (vid == R.id.prev) {
            if (isPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
        } else if (vid == R.id.next) {
            if (isPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (vid == R.id.indicator_shuffle) {
            // A toggle: SEQUENTIAL becomes SHUFFLE, and any other saved order becomes SEQUENTIAL.
            Playlist.PlayOrder shuffleMode = getPlaylistMode();
            String toastMessage;

            if (shuffleMode == Playlist.PlayOrder.SEQUENTIAL) {
                shuffleMode = Playlist.PlayOrder.SHUFFLE;
                toastMessage = getString(R.string.audio_shuffle_is_on);
            } else {
                shuffleMode = Playlist.PlayOrder.SEQUENTIAL;
                toastMessage = getString(R.string.audio_shuffle_is_off);
            }

            setPlayOrderAndSave(shuffleMode, toastMessage);
        } else if (vid == R.id.indicator_repeat) {
            // The cycle goes on from the saved mode: OFF, ONE_TRACK, ALL_TRACKS.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            // An unknown repeat mode reaches the default branch and returns without changing
            // anything.
            String toastMessage;

            switch (repeatMode) {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    toastMessage = getString(R.string.repeating_current_song);
                    break;

                case ONE_TRACK:
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    toastMessage = getString(R.string.repeating_all_songs);
                    break;

                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    toastMessage = getString(R.string.repeat_is_off);
                    break;

                default:
                    return;
            }

            setRepeatMode(repeatMode, toastMessage);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            // Only expandable lists are refreshed on return to the screen; lists built from
            // resources stay as they are.
            AdHelper.reset();
            PlaylistStatus status = Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.readStatus(this);

            // An expanded list is expanded again. A saved one is reloaded if it is no more than
            // one day old.
            if (status == PlaylistStatus.EXPANDED) {
                // A status other than EXPANDED or SAVED leaves the current list in place.
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private void expandPlaylist() {
        // Asks the manager to rebuild the list from the four resource arrays and save it to the
        // JSON file afterwards. The outcome arrives as PLAYLIST_EXPANDED or ERROR, and the spinner
        // runs until then.
        Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409445_0ad5cb8056.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.class);

        // An empty list carrying the name, the saved play order, repeat OFF and the owner class is
        // placed in the manager's static slot before the intent is sent.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1588409445_0ad5cb8056/radio_playlist_4";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.playOrder = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClass = getClass().getName();

        Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1588409445_0ad5cb8056_track_files);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1588409445_0ad5cb8056_track_titles);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1588409445_0ad5cb8056_track_descriptions);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1588409445_0ad5cb8056_track_types);

        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1588409445_0ad5cb8056_playlist.json");
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(intent);

        startRefreshAnimation();
    }

    private void startRefreshAnimation() {
        boolean startIt = true;

        // With the menu item present, its action view becomes the indeterminate progress layout at
        // once, and no deferral is needed.
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.actionbar_indeterminate_progress);
            startIt = false;
        }

        // Without the menu item yet, the animation starts once the options menu is created
        startProgressWhenReady = startIt;
    }

    private void stopRefreshAnimation() {
        // Restores the plain refresh icon and cancels any deferred start.
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        startProgressWhenReady = false;
    }

    private void setSeekBarZero() {
        // Resets both the bar and the "0:00" label, looking up the bar first if onStop cleared it.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    private void setTimeText(String text) {
        // Looked up lazily. Once cached, the same view also serves the blinker and the progress
        // updater.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void startBlinking() {
        // Starts the pause blink; stopBlinking undoes it.
        if (progressBlinker != null) {
            progressBlinker.start();
        }
    }

    private void stopBlinking() {
        // Stops the blink and forces the time visible, so it never stays hidden in the off phase.
        // Nothing happens before the time view has been looked up.
        if (progressBlinker != null && timeCurrentView != null) {
            progressBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share item is shown in the toolbar with a share icon, or removed entirely, depending
        // on shareMenuVisible.
        if (shareMenuVisible) {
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

        // The refresh item is kept only for lists that can be expanded. If a spinner was requested
        // before the menu existed, it starts now that the item is available.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        boolean result = super.onCreateOptionsMenu(inflater, menu, false);

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String toastMessage;
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                // Saves the scroll position before starting an expansion that will replace the
                // list.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.goto_current_track:
                // Always reports that there is no current track.
                toastMessage = getString(R.string.no_current_track);
                Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.shuffle_mode_off:
                setPlayOrderAndSave(
                        Playlist.PlayOrder.SEQUENTIAL,
                        null);
                break;

            case R.id.shuffle_mode_on:
                setPlayOrderAndSave(
                        Playlist.PlayOrder.SHUFFLE,
                        null);
                break;

            // The three repeat items act only while a playlist is loaded.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(
                            Playlist.RepeatMode.OFF,
                            null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(
                            Playlist.RepeatMode.ONE_TRACK,
                            null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(
                            Playlist.RepeatMode.ALL_TRACKS,
                            null);
                    handled = true;
                }
                break;

            case R.id.stop:
                // Sends stop to the service, and reports the item as handled even without a
                // service.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.share:
                // The share text comes from the service's track when it has one: "listening to"
                // plus the now-playing text, unless that text equals no_track, then a space and
                // the item uri if it can be shared. Without a service track it comes from our
                // list's current item through getNowPlayingText. Empty text falls back to
                // "listening to" plus the app title.
                String trackName = "";

                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();

                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        trackName = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (trackName.length() > 0) {
                            trackName += " ";
                        }
                        trackName += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Used only when the service has no track and our list has a current index.
                    AudioItem currentItem = playlist.getCurrentItem();
                    trackName = getNowPlayingText(currentItem);
                }

                String shareText = trackName.length() == 0 ?
                        getString(R.string.listening_to, AppTitles.getTitle(this, appTitleId)) :
                        trackName;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    private void loadPlaylist(long maxAgeMillis) {
        // The manager reads the JSON file and accepts it only if it is no older than maxAgeMillis.
        // A value of 0 forces the expansion path through PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409445_0ad5cb8056.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1588409445_0ad5cb8056_playlist.json");
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    private void updateList() {
        if (recyclerView == null) {
            return;
        }

        // The first call creates the adapter with this activity as all three listeners; later
        // calls only swap in the new list.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_shoutcastradio_1588409445_0ad5cb8056));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();

            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        // Scrolls back to the row saved by saveListPosition, or to row 0 if none was saved.
        restoreListPosition();

        if (playlist != null && audioService != null) {
            // A pending index plays only when the service is stopped, or paused on a different
            // list. It never interrupts something that is playing. The request is consumed either
            // way. Without a service both flags stay for onServiceConnected.
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            } else {
                // No request is pending: nothing to start, and the flag is already false.
                if (!autoPlayFirstTrack) {
                    return;
                }

                boolean sameList = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
            }

            autoPlayFirstTrack = false;
        }
    }

    private void restoreListPosition() {
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            // Reads the activity's own getPreferences store, not the shared audio preference file.
            int index = sharedPreferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // Takes the first fully visible row. When none is fully visible, NO_POSITION is stored
            // as 0. The player state and current track index are written alongside it.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();

                if (editor != null) {
                    editor.putInt("listIndex", position);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    private void savePlaylist() {
        // The SAVE intent names the JSON file. The list itself goes through the manager's static
        // setter, called before the service starts.
        Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409445_0ad5cb8056.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1588409445_0ad5cb8056_playlist.json");

        Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    // Hands the loaded playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Without a service or a new list nothing happens. A service with no list simply receives
        // the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.init();

                // Callers assign playlist = newPlaylist before calling, so this compares the
                // service's list with the new list itself. If the service plays an unrelated list,
                // it keeps it and nothing is handed over.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    // The service's index is trusted only if it points at the item the service is
                    // actually playing. Otherwise the new list is searched for that item, first by
                    // item and then by uri. Without a current item the index becomes -1.
                    int index = servicePlaylist.getCurrentIndex();

                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();

                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // Only a valid index is applied. For example, a playing item missing from the
                    // new list leaves its index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The service's playback state is copied onto the new list before the handover.
                newPlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private boolean hasCachedFile(String path) {
        // True only when the cache service is bound, the name is non-empty, and a file exists at
        // the cache's path for it.
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * Brings the cache records for every playlist row in line with the cache settings, the files
     * on disk and the service's playback. The activity field must be set before execute. The
     * Boolean result tells onPostExecute whether the rows need a redraw.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Object> {
        Shoutcastradio_1588409445_0ad5cb8056 activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground(Object[] args) {
            boolean needToNotify = false;

            // Does nothing without both a playlist and a bound cache service. The result is then
            // false.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isCurrentList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, the rows are compared with
                    // AudioItem.empty() instead of the service's current item.
                    AudioItem currentItem = isCurrentList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();

                    for (int t = 0; t < size && !isCancelled(); ++t) {
                        AudioItem item = activity.playlist.getItem(t);

                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);

                            // A record marked downloaded is unmarked when caching is off or its
                            // file is gone.
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                                if (cacheItem.downloaded) {
                                    if (!cachingEnabled || !activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, false);

                                        needToNotify = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A DOWNLOADED state without the flag gets the flag back if
                                    // caching is on and the file exists, and is reset to NONE
                                    // otherwise. Either branch asks for a redraw.
                                    if (cachingEnabled && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    needToNotify = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;

                                // With auto-download on, queued rows start downloading unless they
                                // cannot be downloaded or are live streams.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.startDownload(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)) {
                                    // A PLAYING or STREAMING record on any row other than the
                                    // service's current one is set to STOPPED.
                                    if (!isCurrentList || !isCurrentItem) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);

                                        needToNotify = true;
                                    }
                                }
                            }

                            // The service's current row gets STREAMING or PLAYING while playing,
                            // and PAUSED while paused. A stopped service leaves the record alone.
                            if (isCurrentList && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    activity.audioCacheService.setState(uri,
                                            activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                    needToNotify = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    needToNotify = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no service only the file-based checks above run; playback states are
                    // left as they are.
                    int size = activity.playlist.size();

                    for (int t = 0; t < size && !isCancelled(); ++t) {
                        AudioItem item = activity.playlist.getItem(t);

                        if (item != null) {
                            String uri = item.uri;

                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                                if (cacheItem.downloaded) {
                                    if (!cachingEnabled || !activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, false);

                                        needToNotify = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    needToNotify = true;
                                }
                            }
                        }
                    }
                }
            }

            return needToNotify;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The background pass always returns a Boolean. Rows are redrawn only when something
            // changed and the task was not cancelled.
            boolean needToNotify = (Boolean) result;

            if (!isCancelled() && needToNotify && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private String getNowPlayingText(AudioItem item) {
        // Builds "title (album, artist, year)" with only the parts present, then adds a space and
        // the uri if it can be shared. For example, title "Song", album "A", year "1999" and no
        // artist give "Song (A, 1999)". Without a title the uri alone is used. The result is
        // always wrapped in the listening_to string, even when empty.
        String nowPlayingText = "";

        if (item != null) {
            String trackTitle = item.title;

            if (trackTitle != null && trackTitle.length() > 0) {
                nowPlayingText = trackTitle;
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                if (haveAlbum || haveArtist || haveYear) {
                    nowPlayingText += " (";

                    if (haveAlbum) {
                        nowPlayingText += album;

                        if (haveArtist) {
                            nowPlayingText += ", " + artist;
                        }

                        if (haveYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (haveArtist) {
                        nowPlayingText += artist;

                        if (haveYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (haveYear) {
                        nowPlayingText += year;
                    }

                    nowPlayingText += ")";
                }

                if (item.hasShareableUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }

                    nowPlayingText += item.uri;
                }
            } else {
                String uri = item.uri;

                if (uri != null && uri.length() > 0) {
                    nowPlayingText = item.uri;
                }
            }
        }

        nowPlayingText = getString(R.string.listening_to, nowPlayingText);

        return nowPlayingText;
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is ignored unless the service plays our list, so another list's
            // events never move these controls.
            String action = intent.getAction();

            if (!isPlaylistPlaying()) {
                return;
            }

            if ("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 0);
                // A missing or unknown state name makes valueOf throw.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state) {
                    // Preparing shows the service's now-playing text and the pause button, stops
                    // any blink and resets the progress to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;

                    case Playing:
                        // updatePlaybackUi also starts the once-a-second progress updates.
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    // Stopped resets the progress and shows play. The title is blanked unless it
                    // already shows the no-track text.
                    case Stopped:
                        setSeekBarZero();

                        updatePlayPauseButtons(false);
                        stopBlinking();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // Every state change redraws the rows, so per-row play indicators follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position goes to the seek bar when there is one and always to the time
                    // label as TimeFormat text.
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormat.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.NOW_PLAYING_TEXT");

                // Empty text becomes the no-track string. Non-empty text is blanked when the
                // service is stopped and the current title is not the no-track string, so a
                // stopped player does not show a stale title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if ((audioService != null) && (audioService.getState()
                            == AudioService.PlaybackState.Stopped) && (statusText != null)
                            && (!statusText.equals(getString(R.string.no_track)))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);

            } else if (!"com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev259507.app716202.broadcast.ERROR".equals(action)) {
                // Error broadcasts show their message in the title line; TRACK_CHANGED is ignored.
                String message = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409445_0ad5cb8056.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // sameList must be computed before playlist is replaced. It asks whether the
                // service was idle (no list) or was playing the old copy of this list. It is only
                // true when audioService is non-null, so the audioService call below is covered.
                boolean sameList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist()
                        .isSameAs(playlist));

                // The saved repeat and order preferences override whatever the loaded list
                // carries.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayOrder playOrder = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playOrder = playOrder;
                    // Order matters: the service is synced first, then the rows are rebuilt (which
                    // may auto-play), then the list is written back to its file.
                    syncServicePlaylist(playlist);
                    updateList();
                    savePlaylist();

                    // When the service was idle or playing the old copy, it now gets the new list
                    // object.
                    if (sameList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();

                    // A paused playback of this list resumes blinking after the reload.
                    if (audioService != null && isPlaylistPlaying()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            startBlinking();
                        }
                    }
                }
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409445_0ad5cb8056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing usable was loaded (missing or too old), so the list is rebuilt from
                // resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409445_0ad5cb8056.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handover as for a loaded list, but without savePlaylist, because the expand
                // request already asked the manager to save. The spinner stops whether or not a
                // list arrived.
                boolean sameList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist()
                        .isSameAs(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayOrder playOrder = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playOrder = playOrder;
                    syncServicePlaylist(playlist);
                    updateList();

                    if (sameList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                stopRefreshAnimation();
            } else if (!"com.ixlerel.dev259507.app716202.Shoutcastradio_1588409445_0ad5cb8056.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409445_0ad5cb8056.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Saved broadcasts are ignored. An error carrying ERROR_EXPANDING stops the
                // spinner. A status name that is not a PlaylistStatus constant makes valueOf
                // throw.
                String statusString = intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS");

                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);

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

    @Override
    public final void onItemClick(int itemPosition) {
        // Negative positions are ignored.
        if (itemPosition < 0) {
            return;
        }

        playTrack(itemPosition);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    private void playTrack(int itemPosition) {
        // The list's cursor moves first, so the service sees the new index when it gets the list.
        // The item is taken from the adapter, so a position without an adapter item plays nothing.
        if (playlist != null) {
            playlist.setCurrentIndex(itemPosition);
        }

        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audio = playlistAdapter != null ? playlistAdapter.getItem(itemPosition) : null;

        if (audio != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            // The play intent carries the index. If the service is not bound yet, the same intent
            // is used to bind, and onServiceConnected refreshes the controls; otherwise they are
            // refreshed now.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", itemPosition);
            startService(intent);

            // Clearing the cached title view makes updatePlaybackUi fetch and show the new track's
            // title.
            trackTitleView = null;

            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    private void updatePlaybackUi() {
        // Runs only while the service plays our list. The title is set only when the view is not
        // cached, so callers clear trackTitleView to force a refresh. A position of -1 shows
        // "0:00".
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                setTimeText(position != -1 ? TimeFormat.format(position) : "0:00");

                if (audioService.isPlaying() && timeCurrentView != null) {
                    // While playing, progress updates start one second later on the time view.
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when playing our list; play shows otherwise. Exactly one of
        // the two is visible when both exist.
        boolean showPause = playing && isPlaylistPlaying();

        if (playButton == null) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private Runnable progressUpdater = new Runnable() {
        // Each tick shows the service's position, "0:00" when it reports -1, and posts itself
        // again one second later while the service plays. Once playback stops the chain ends by
        // itself.
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormat.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int itemPosition) {
        // The group id selects the action and the item id carries the row index, which
        // onContextItemSelected reads back.
        if (playlist == null || !playlist.isValidIndex(itemPosition)) {
            return;
        }

        AudioItem item = playlist.getItem(itemPosition);

        // The info entry (group 6) appears only for rows with an item; other rows get a generic
        // header.
        if (item != null) {
            menu.setHeaderTitle(item.title);

            menu.add(6,
                    itemPosition,
                    0,
                    R.string.audio_context_menu_track_info);

        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also needs a device with phone capability, as setItemAsSound
        // requires.
        if (ringtoneAllowed && isVoiceCapable()) {
            menu.add(1,
                    itemPosition,
                    0,
                    R.string.audio_context_menu_ringtone);
        }

        if (notificationAllowed) {
            menu.add(2,
                    itemPosition,
                    0,
                    R.string.audio_context_menu_notification_sound);
        }

        if (alarmAllowed) {
            menu.add(3,
                    itemPosition,
                    0,
                    R.string.audio_context_menu_alarm_sound);
        }

        if (shareAllowed) {
            menu.add(4,
                    itemPosition,
                    0,
                    R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row index. -1 means the item did not come from this screen's row
        // menu.
        int itemIndex = item.getItemId();
        boolean changed = false;

        if (itemIndex == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            // Stores the item and opens the progress dialog; its onPrepareDialog starts the fetch.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemIndex);

                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            case 1:
                // The three sound actions first need the write-settings privilege; with it the
                // storage permission flow starts, without it the settings dialog is shown.
                if (ringtoneAllowed) {
                    boolean haveSettingsPrivilege = canWriteSettings();
                    if (haveSettingsPrivilege) {
                        setSoundWithPermission(1, itemIndex);
                    } else {
                        requestWriteSettingsPermission(1, itemIndex);
                    }
                }
                break;

            case 2:
                if (notificationAllowed) {
                    boolean haveSettingsPrivilege = canWriteSettings();
                    if (haveSettingsPrivilege) {
                        setSoundWithPermission(2, itemIndex);
                    } else {
                        requestWriteSettingsPermission(2, itemIndex);
                    }

                }
                break;

            case 3:
                if (alarmAllowed) {
                    boolean haveSettingsPrivilege = canWriteSettings();
                    if (haveSettingsPrivilege) {
                        setSoundWithPermission(3, itemIndex);
                    } else {
                        requestWriteSettingsPermission(3, itemIndex);
                    }
                }
                break;

            case 4:
                if (shareAllowed) {
                    // Sharing a row uses getNowPlayingText for that row, and starts the share
                    // chooser only if an intent was built.
                    String trackName = "";
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);

                        if (audioItem != null) {
                            trackName = getNowPlayingText(audioItem);
                            String shareText = trackName.length() == 0 ?
                                    getString(R.string.listening_to, AppTitles.getTitle(this, appTitleId)) :
                                    trackName;

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 11:
                // Download-then-play for rows that can be downloaded and are not live streams. A
                // PLAY intent for this row and list is wrapped in a PendingIntent and handed to
                // the cache, which is given autoplay.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        int requestCode = IdGenerator.next();
                        Playlist currentList = playlist;
                        String title = audioItem.title;
                        // Carries the row index, player type, playlist id, manager action prefix
                        // and title, so the service can play the row once the file is ready.
                        Intent playIntent = new Intent("com.ixlerel.dev259507.app716202.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", itemIndex);
                        playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
                        if (currentList != null) {
                            playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_ID", currentList.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.getActionPrefix());

                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.TITLE", title);
                        }

                        // A second PendingIntent wraps the manager's load intent for the playlist
                        // file, so the service can reload the list when it plays.
                        Intent loadIntent = Shoutcastradio_1588409445_0ad5cb8056_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1588409445_0ad5cb8056_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                        // A fresh request code from IdGenerator keeps this PendingIntent from
                        // matching, and so replacing, an earlier one that differs only in its
                        // extras.
                        PendingIntent playPendingIntent = PendingIntent.getService(
                                this,
                                requestCode,
                                playIntent,
                                0);

                        if (playPendingIntent != null) {
                            // Uses the bound cache service directly when available; otherwise the
                            // same request goes as a DOWNLOAD intent with AUTOPLAY set.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri,
                                        false,
                                        true,
                                        playPendingIntent);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(intent);
                            }

                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12:
                // Download only, with the same eligibility checks, and autoplay false in the
                // intent path.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case 19:
                // Deletes the cached copy, directly or through a DELETE intent.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemIndex);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteDownload(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            case 14:
            case 15:
                playTrack(itemIndex);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            // Pause is sent only when the row is the current track of the list the service is
            // playing.
            case 16:
                if (audioService != null && playlist != null) {
                    boolean listIsPlaying = playlist.isSameAs(audioService.getPlaylist());

                    if (listIsPlaying && playlist.isCurrentIndex(itemIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17:
                // Stop follows the same rule as pause.
                if (audioService != null && playlist != null) {
                    boolean listIsPlaying = playlist.isSameAs(audioService.getPlaylist());

                    if (listIsPlaying && playlist.isCurrentIndex(itemIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 18:
                // Resets the saved position of the row to 0. If the row is playing now, playback
                // stops first. Rows are redrawn only if a change was made.
                if (audioService != null && playlist != null) {
                    boolean listIsPlaying = playlist.isSameAs(audioService.getPlaylist());

                    if (listIsPlaying && playlist.isCurrentIndex(itemIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null)
                            audioCacheService.setPosition(playlist.getItemUri(itemIndex), 0);
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getItemUri(itemIndex), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        // All handled groups report the item as consumed.
        return true;
    }

    private void requestWriteSettingsPermission(int requestCode, int itemPosition) {
        // Stores the pending sound request, then shows a dialog offering the system screen for
        // this package's write-settings permission. The result returns to onActivityResult with
        // request code 50.
        pendingRequestCode = requestCode;
        pendingItemIndex = itemPosition;

        String message = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener clickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // Sends the user to the system screen that grants the write settings permission
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: data opens the settings page for this app rather
                                // than the general list.
                                intent.setData(Uri.parse("package:com.ixlerel.dev259507.app716202"));
                                startActivityForResult(intent, 50);
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                };

        DialogInterface.OnCancelListener cancelListener =
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                };

        showPermissionDialog(message, clickListener, cancelListener);
    }

    private boolean canWriteSettings() {
        // Below Android M the privilege is granted at install, so the method always returns true
        // there.
        boolean hasWriteSettingsPermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasWriteSettingsPermission = Settings.System.canWrite(this);
        }

        return hasWriteSettingsPermission;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the settings screen the privilege is checked again, and a still-pending
        // request resumes with the storage permission step. A refusal clears it.
        if (requestCode == 50) {
            boolean haveSettingsPrivilege = canWriteSettings();
            if (haveSettingsPrivilege) {
                if (pendingRequestCode != -1 && pendingItemIndex != -1) {
                    setSoundWithPermission(pendingRequestCode, pendingItemIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPermissionDialog(String message,
                                      final DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener).create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Codes 1 to 3 set the matching sound only when the first result is granted. Any other
        // code goes to the superclass.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(this.pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(this.pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(this.pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending request is cleared after every permission answer, granted or not.
        pendingRequestCode = -1;
        pendingItemIndex = -1;
    }

    private String getSoundTypeName(int ringtoneType) {
        // Maps a RingtoneManager type to its display name; any other type throws
        // IllegalArgumentException.
        int resId;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(resId);
    }

    void showShoutcastInfo(final AudioItem item, final ShoutcastStats stats) {
        // The fetch bookkeeping is cleared at once. The dialog swap is posted to the handler,
        // created with this activity, so it runs on the main thread even when called from a task
        // callback.
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Closes the progress dialog, fills the info fields, starts at the top, and
                    // shows the info dialog.
                    Shoutcastradio_1588409445_0ad5cb8056.this.removeDialog(3);
                    applyShoutcastStats(item, stats);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasChangedHtml(item.uri);
                }
            });
        }
    }

    private void applyShoutcastStats(AudioItem item, ShoutcastStats stats) {
        String shoutcastString;

        // With stats, the song title goes after a blank line below the item title, e.g. "Station",
        // blank line, "Tune". Five status lines follow: online or offline, current and unique
        // listeners, peak, maximum and bitrate. Without stats only the item title is used.
        if (stats != null && stats != ShoutcastStats.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = stats.getSongTitle().length() > 0 ?
                    item.title + separator + separator + stats.getSongTitle() : item.title;

            // Any non-zero status counts as online.
            shoutcastString = getString(stats.status != 0 ?
                    R.string.metadata_status_online :
                    R.string.metadata_status_offline)
                    + separator;

            shoutcastString += getString(R.string.metadata_current_listeners,
                    stats.currentListeners, stats.uniqueListeners)
                    + separator;

            shoutcastString += getString(R.string.metadata_peak_listeners,
                    stats.peakListeners)
                    + separator;

            shoutcastString += getString(R.string.metadata_max_listeners,
                    stats.maxListeners)
                    + separator;

            shoutcastString += getString(R.string.metadata_bitrate,
                    stats.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastString = "";
        }
        trackInfoShoutcast = shoutcastString;
        // Artist, album and year are blanked, so onPrepareDialog hides those sections for streams.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            // Runs each time the progress dialog is shown and starts the matching fetch for
            // trackInfoItem. With no item the dialog closes again with a toast.
            case 3: {
                final AudioItem item = trackInfoItem;

                if (item != null) {
                    // Live streams fetch stream stats only when their uri differs from
                    // lastBadHtml. A matching uri shows the info dialog at once with empty stats.
                    if (item.type.isLiveStream()) {
                        if (hasChangedHtml(item.uri)) {
                            trackInfoItem = item;
                            StreamInfoTask.Listener streamListener = new StreamInfoTask.Listener() {
                                @Override
                                public void onStatsLoaded(ShoutcastStats stats) {
                                    showShoutcastInfo(item, stats);
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(streamListener);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                            return;
                        }

                        showShoutcastInfo(item, ShoutcastStats.empty());
                        return;
                    }

                    trackInfoItem = item;
                    // File metadata arrives through this callback. It closes the progress dialog,
                    // takes the info title or falls back to the item title, resets the scroll, and
                    // shows the info dialog.
                    TrackInfoCallback infoListener = new TrackInfoCallback() {
                        @Override
                        public void onTrackInfo(TrackInfo info) {
                            trackInfoTask = null;
                            trackInfoItem = null;
                            Shoutcastradio_1588409445_0ad5cb8056.this.removeDialog(3);

                            trackInfoTitle = info.title != null && info.title.length() > 0 ? info.title : item.title;
                            trackInfoAlbum = info.album;
                            trackInfoArtist = info.artist;
                            trackInfoYear = info.year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = item.description;
                            trackInfoScrollY = 0;

                            showingTrackInfo = true;
                            showDialog(2);
                        }
                    };

                    // Assets are opened by file descriptor. With a folder "music" and uri "a.mp3",
                    // for example, the asset path is "music/a.mp3".
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(infoListener);
                        trackInfoTask = task;
                        try {
                            String filename = item.uri;
                            String folderName = playlist.folder;

                            if (folderName != null && !"".equals(folderName)) {
                                filename = folderName + "/" + filename;
                            }

                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                        } catch (IOException e) {
                            e.printStackTrace();

                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Shoutcastradio_1588409445_0ad5cb8056.this.removeDialog(3);

                                        Toast.makeText(Shoutcastradio_1588409445_0ad5cb8056.this,
                                                R.string.error_getting_info_for_audio_file,
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {
                        // Any other item is read by its uri through FileInfoTask.
                        FileInfoTask task = new FileInfoTask(infoListener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                } else {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Shoutcastradio_1588409445_0ad5cb8056.this.removeDialog(3);

                                Toast.makeText(Shoutcastradio_1588409445_0ad5cb8056.this,
                                        R.string.external_streams_info_coming_soon,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
            break;

            case 2: {
                // Filled only while the info should show and the view exists.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }

                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    String title = trackInfoTitle;
                    // An empty or null title shows the track_has_no_title text instead.
                    if (title != null && title.length() > 0) {
                        titleView.setText(title);
                    } else {
                        title = getString(R.string.track_has_no_title);
                        titleView.setText(title);
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                // Artist, album, year, stream status and description each follow the same rule:
                // heading, divider and text are all hidden when the text is null or empty, and
                // shown with the text otherwise.
                if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear == null || trackInfoYear.length() == 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        // The saved scroll is reapplied only when a description exists. It is
                        // posted so it runs after the dialog has been laid out.
                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroll.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
            }
            break;
        }
    }

    private boolean hasChangedHtml(String html) {
        boolean changedHtml = false;
        // True only for a non-null value that differs from lastBadHtml. For example, null gives
        // false, and a uri equal to lastBadHtml gives false.
        if (html != null && !html.equals(lastBadHtml)) {
            changedHtml = true;
        }

        return changedHtml;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // The info dialog wraps the inflated audio_track_info view. Both OK and cancel clear
            // showingTrackInfo, so it is not saved as showing.
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                break;
            // An indeterminate progress dialog; onPrepareDialog starts the fetch whenever it is
            // shown.
            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling stops the fetch and removes the dialog instead of
                                // only dismissing it, so the next showDialog with id 3 creates it
                                // again.
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    trackInfoItem = null;
                                    Shoutcastradio_1588409445_0ad5cb8056.this.removeDialog(3);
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
}
