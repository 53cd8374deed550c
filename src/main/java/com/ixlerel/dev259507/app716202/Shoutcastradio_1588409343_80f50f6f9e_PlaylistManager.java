package com.ixlerel.dev259507.app716202;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the playlist on one worker thread, one intent at a
 * time. Progress goes out as local broadcasts and is also persisted as a PlaylistStatus in
 * SharedPreferences.
 */
public class Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager extends IntentService {

    protected static final String ACTION_LOAD = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.action.LOAD";
    protected static final String ACTION_EXPAND = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.action.EXPAND";
    protected static final String ACTION_SAVE = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.action.SAVE";
    protected static final String ACTION_CANCEL = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.action.CANCEL";

    protected static final String EXTRA_FILENAME = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME";
    protected static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS";
    protected static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    protected static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    protected static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.TITLES_RES_ID";
    protected static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILES_RES_ID";
    protected static final String EXTRA_STATUS = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS";
    protected static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.PLAYLIST_ID";
    protected static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    protected static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    protected static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    protected static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    protected static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    protected static final String ACTION_ERROR = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.broadcast.ERROR";

    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader fileTask;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so the playlist outlives this service instance. Expanding and saving work on
     * whatever was last stored here, so a load must come first in the same process.
     */
    private static Playlist loadedPlaylist;

    public Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager() {
        super("Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String str) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, str);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and the file is
     * fresh enough; otherwise it returns null. A missing file sets NOT_FOUND, other I/O errors set
     * ERROR_LOADING, and so does a failure without an exception.
     */
    private Playlist loadPlaylist(String str, long maxAgeMillis) {
        Playlist playlist = null;
        this.fileTask = new Playlist.PlaylistLoader();
        if (this.fileTask != null) {
            try {
                // The timestamp is taken before loading, so the age is measured from the start of
                // the load.
                long currentTimeMillis = System.currentTimeMillis();
                this.fileTask.load(this, str);
                if (!this.fileTask.isCancelled() && !this.fileTask.isFailed()) {
                    long age = currentTimeMillis - this.fileTask.timestamp;
                    // A file is fresh only if its age lies in 0..maxAge. With maxAge 86400000 (24
                    // h), a file written 25 h ago has age 90000000 and is STALE. A timestamp in
                    // the future gives a negative age, which is also STALE.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = this.fileTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (this.fileTask.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException localException) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException localException) {
                localException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so callers can query it without a running service instance. With
     * no stored value it returns UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager", 0);
        if (sharedPreferences == null || !sharedPreferences.contains("STATUS")) {
            return playlistStatus;
        }
        // A stored name that matches no PlaylistStatus constant makes valueOf throw
        // IllegalArgumentException.
        return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * Matches the ACTION_* and broadcast constants only. The EXTRA_* keys use a shorter prefix
     * without the Shoutcastradio segment.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist playlist) {
        Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager.loadedPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name fails at once with ERROR_SAVING and an error
     * broadcast, and nothing is written.
     */
    private void savePlaylist(Playlist playlist, String str) {
        if (playlist == null || str == null || "".equals(str)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(str, (String) null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        this.fileTask = new Playlist.PlaylistLoader(playlist);
        if (this.fileTask == null) {
            return;
        }
        try {
            this.fileTask.save(this, str);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(str);
        } catch (IOException localException) {
            localException.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(str, (String) null);
        }
    }

    /**
     * The status is kept both in the field, which is read by broadcasts and onDestroy, and in
     * preferences, which is read by readStatus.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        putStatus("STATUS", playlistStatus);
    }

    private void broadcastPlaylistSaved(String str) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, str);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String str, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(str, playlistStatus.name());
                // commit() writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns.
                edit.commit();
            }
        }
    }

    /**
     * The status extra is taken from the current field, so setStatus must be called before this.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Loading is marked cancelled on destroy, but not while the status is SAVING, so a save in
        // progress is allowed to finish.
        if (this.status != PlaylistStatus.SAVING && this.fileTask != null && (this.fileTask.isLoading() || this.fileTask.isSaving())) {
            this.fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String stringExtra = intent.getStringExtra(EXTRA_FILENAME);
                // The 24 h default (86400000 ms) applies only when the extra is absent.
                // createLoadIntent always sets 0.
                long longExtra = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (stringExtra != null && !"".equals(stringExtra)) {
                    Playlist loadPlaylist = loadPlaylist(stringExtra, longExtra);
                    // Cancellation is checked before the result, so a cancel overrides even a
                    // successful load.
                    if (this.cancelled || (this.fileTask != null && this.fileTask.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(stringExtra, (String) null);
                    } else if (loadPlaylist != null) {
                        if (loadPlaylist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            loadedPlaylist = loadPlaylist;
                            loadedIntent.putExtra(EXTRA_FILENAME, stringExtra);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadPlaylist.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // The status extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
                        // apart.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, stringExtra);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(stringExtra, (String) null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding needs the playlist from an earlier load. Without one, the error
                // broadcast has neither a file name nor a playlist id.
                Playlist loadedPlaylist = Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager.loadedPlaylist;
                if (loadedPlaylist != null) {
                    String playlistId = loadedPlaylist.id;
                    // Each of the four ids must name a string-array resource. A missing extra
                    // gives 0, which getStringArray cannot resolve.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name still passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(saveFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expanded;
                    Resources resources;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, loadedPlaylist.id);
                        expanded = null;
                        return;
                    } else if (loadedPlaylist != null) {
                        resources = getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.name);
                            if (this.expander != null) {
                                String[] fileArray = resources.getStringArray(filesResId);
                                String[] titleArray = resources.getStringArray(titlesResId);
                                String[] descriptionArray = resources.getStringArray(descriptionsResId);
                                String[] trackTypeArray = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander playlistExpander = this.expander;
                                // The expander takes the loaded playlist's metadata before the
                                // resource arrays are expanded.
                                playlistExpander.imageUrl = loadedPlaylist.imageUrl;
                                playlistExpander.description = loadedPlaylist.description;
                                playlistExpander.author = loadedPlaylist.author;
                                playlistExpander.category = loadedPlaylist.category;
                                expanded = playlistExpander.expand(fileArray, titleArray, descriptionArray, trackTypeArray).build();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                    } else if (expanded != null) {
                        // EXPANDED is stored and broadcast before any save, so listeners see
                        // EXPANDED first and then SAVING or SAVED.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            // From here on, later SAVE and EXPAND intents work on the expanded
                            // playlist.
                            Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager.loadedPlaylist = expanded;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, saveFileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist may replace this SAVING status at once with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is acted on here on the main thread as soon as it arrives, instead of waiting in
        // the queue behind the running job. The queued CANCEL intent then does nothing in
        // onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.fileTask != null) {
                this.fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf leads to onDestroy once the queue has drained, which also cancels any
            // expander still running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
