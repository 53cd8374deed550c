/*
 * Runs playlist work on a background worker: it loads a playlist file, expands the loaded playlist
 * from string-array resources, and saves it, reporting each outcome by local broadcast. Intents
 * are handled one at a time in onHandleIntent. Each step records a PlaylistStatus both in a
 * volatile field and in SharedPreferences under "STATUS", so other components can check progress
 * through the static readStatus helpers. The current playlist lives in the static loadedPlaylist,
 * which EXPAND and SAVE read, so a LOAD or setLoadedPlaylist must come first. A CANCEL intent is
 * acted on in onStartCommand on the main thread, where it marks the running loader and expander
 * cancelled.
 */
package com.ixlerel.dev259507.app716202;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager extends IntentService {

    /**
     * Actions accepted by onHandleIntent; CANCEL does its work in onStartCommand instead.
     */
    protected static final String ACTION_LOAD = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.action.LOAD";
    protected static final String ACTION_EXPAND = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.action.EXPAND";
    protected static final String ACTION_SAVE = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.action.SAVE";
    protected static final String ACTION_CANCEL = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.action.CANCEL";

    /**
     * Extra keys; the four RES_ID extras carry string-array resource ids that EXPAND reads.
     */
    protected static final String EXTRA_FILENAME = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME";
    protected static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS";
    protected static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    protected static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    protected static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.TITLES_RES_ID";
    protected static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILES_RES_ID";
    protected static final String EXTRA_STATUS = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS";
    protected static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.PLAYLIST_ID";
    protected static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers in this app's process get
     * them, and each carries CATEGORY_DEFAULT.
     */
    protected static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    protected static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    protected static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    protected static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    protected static final String ACTION_ERROR = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.broadcast.ERROR";

    /**
     * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * A new loader is made for each load and save; onStartCommand and onDestroy reach into it to
     * mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * In-memory copy of the last status; broadcastError and the NOT_LOADED broadcast send its
     * name, so setStatus must run before those broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives this service instance, which IntentService stops once its queue is
     * empty; it lasts as long as the process.
     */
    private static Playlist loadedPlaylist;

    /**
     * The name given to super names the worker thread.
     */
    public Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager() {
        super("Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager");
    }

    /**
     * Max age 0 makes loadPlaylist skip the freshness test, so a file of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and the file is
     * fresh enough; otherwise it returns null. A missing file sets NOT_FOUND, other I/O errors set
     * ERROR_LOADING, and so does a failure without an exception.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The time is taken before the file is read, so the age is measured from the start
                // of the load, not its end.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (!this.loader.isCancelled() && !this.loader.isFailed()) {
                    long age = currentTimeMillis - this.loader.timestamp;
                    // A file is fresh only if its age lies in 0..maxAge. With maxAge 86400000 (24
                    // h), a file written 25 h ago has age 90000000 and is STALE. A timestamp in
                    // the future gives a negative age, which is also STALE.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = this.loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent stores it and
                        // broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // The playlist stays null, so onHandleIntent sends PLAYLIST_NOT_LOADED
                        // with status STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (this.loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status that putStatus persisted, so callers outside the service can check it; a
     * file or key that was never written gives UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences == null || !sharedPreferences.contains("STATUS")) {
            return playlistStatus;
        }
        return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * Returns the common start of every ACTION_ constant; the EXTRA_ keys use a different prefix
     * and don't match it.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager.";
    }

    /**
     * Gives EXPAND and SAVE a source playlist without running a LOAD.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager.loadedPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename reports ERROR_SAVING before any file work.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before writing, so isSavingOrExpanding returns true while the loader
        // writes the file.
        setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, filename);
            // SAVED is stored before the broadcast, so a receiver calling readStatus already sees
            // it.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates both copies: the field feeds this service's broadcasts and the preference feeds
     * readStatus.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        putStatus("STATUS", playlistStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409343_80f50f6f9e.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                // commit writes synchronously, so the status is on disk before any broadcast that
                // follows.
                edit.commit();
            }
        }
    }

    /**
     * The status name is always sent; the filename and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Null until a LOAD, an EXPAND or setLoadedPlaylist has stored a playlist.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is left alone, so a save in progress is not marked
        // cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
                // LOADING is set first, so isLoadingOrExpanding returns true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 24 h default applies only when the extra is absent.
                // createLoadIntent always sets 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A null or empty filename skips the load and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the result, so a playlist that finished
                    // loading is still discarded once a cancel has arrived.
                    if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so receivers that call
                            // getLoadedPlaylist get this playlist.
                            loadedPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // The status name tells receivers why nothing loaded, for example STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works on the playlist from the last LOAD, EXPAND or setLoadedPlaylist
                // call; with none stored it reports ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist sourcePlaylist = Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager.loadedPlaylist;
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.id;
                    // All four ids must name string arrays; a missing extra gives 0, which is no
                    // valid resource id, and getStringArray then throws.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, so with the flag set savePlaylist runs
                    // and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(saveFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expanded;
                    Resources resources;
                    // A cancel that arrived before expansion reports CANCELLED_EXPANDING and
                    // returns without reading resources.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        expanded = null;
                        return;
                    } else if (sourcePlaylist != null) {
                        resources = getResources();
                        if (resources != null) {
                            // A new expander is built for each request from the source playlist's
                            // id and name.
                            this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                            if (this.expander != null) {
                                String[] fileArray = resources.getStringArray(filesResId);
                                String[] titleArray = resources.getStringArray(titlesResId);
                                String[] descriptionArray = resources.getStringArray(descriptionsResId);
                                String[] trackTypeArray = resources.getStringArray(trackTypesResId);
                                // The expander takes the loaded playlist's metadata before the
                                // resource arrays are expanded.
                                this.expander.imageUrl = sourcePlaylist.imageUrl;
                                this.expander.description = sourcePlaylist.description;
                                this.expander.author = sourcePlaylist.author;
                                this.expander.category = sourcePlaylist.category;
                                expanded = this.expander.expand(fileArray, titleArray, descriptionArray, trackTypeArray).build();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }
                    // A cancel during expansion wins over any result the expander produced.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing loadedPlaylist makes a later SAVE or EXPAND use the
                            // expanded playlist.
                            Shoutcastradio_1588409343_80f50f6f9e_PlaylistManager.loadedPlaylist = expanded;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs in the same worker call after the EXPANDED broadcast, so
                        // status goes on to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, saveFileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever loadedPlaylist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so it can mark work that is
        // running on the worker thread as cancelled, then asks the service to stop.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        // Super queues every intent for onHandleIntent, CANCEL included.
        return super.onStartCommand(intent, flags, startId);
    }
}
