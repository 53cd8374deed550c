/*
 * An IntentService runs LOAD, EXPAND and SAVE requests one at a time on its worker thread, while
 * CANCEL is caught in onStartCommand on the main thread so that it can act on work already
 * running. Each step records a PlaylistStatus both in a field and in SharedPreferences, which lets
 * other components call the static isLoading, isSaving and isExpanding helpers. Results go out as
 * local broadcasts. The static currentPlaylist links requests: LOAD replaces it, EXPAND reads and
 * replaces it, and SAVE writes it, so EXPAND and SAVE first need a LOAD or a setCurrentPlaylist
 * call.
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

public class Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager extends IntentService {
    /**
     * The prefix ends with a dot so that action and broadcast names can be appended to it
     * directly; the preferences file name below is this prefix with the final dot removed.
     */
    private static final String ACTIONS_PREFIX = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.";
    private static final String EXTRAS_PREFIX = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.";
    /**
     * Persisted task statuses.
     */
    private static final String PREFS_NAME = ACTIONS_PREFIX.substring(0,
        ACTIONS_PREFIX.length() - 1);
    /**
     * This single key holds the status name string, and both getStatus and storeStatus use it.
     */
    private static final String SHARED_PREFS_PLAYLIST_MGR_STATUS_KEY = "STATUS";

    /**
     * Actions.
     */
    public static final String ACTION_LOAD = ACTIONS_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTIONS_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTIONS_PREFIX + "action.CANCEL";
    public static final String ACTION_SAVE = ACTIONS_PREFIX + "action.SAVE";

    /**
     * Extras.
     */
    public static final String EXTRA_FILENAME = EXTRAS_PREFIX + "FILENAME";
    /**
     * These four extras name string arrays that EXPAND reads in parallel; an extra that is not set
     * reads as 0.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRAS_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRAS_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRAS_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRAS_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * This flag is ignored when EXTRA_FILENAME is the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRAS_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = EXTRAS_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRAS_PREFIX + "STATUS";
    /**
     * A value of 0 or less accepts a stored playlist of any age.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRAS_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * The broadcasts are sent through LocalBroadcastManager, so only receivers in the same process
     * get them.
     */
    static final String BROADCAST_PLAYLIST_EXPANDED =
        ACTIONS_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED =
        ACTIONS_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_LOADED =
        ACTIONS_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
        ACTIONS_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_ERROR =
        ACTIONS_PREFIX + "broadcast.ERROR";

    /**
     * Both fields are volatile because the worker thread assigns them in onHandleIntent, and the
     * main thread cancels them in onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Is set to <code>true</code> when {@link #ACTION_CANCEL} is received.
     */
    private volatile boolean cancelled;

    /**
     * This is the in-memory copy of the last status set; broadcastError reads it for EXTRA_STATUS,
     * and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * It is assigned in onCreate, and every broadcast helper uses it.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Because the field is static, it outlives each service instance, and it is the only way a
     * playlist passes from one request to the next.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.class.getSimpleName());
    }

    /**
     * This sets a max age of 0, so the load accepts a file of any age, while a LOAD intent without
     * the extra uses one day.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, on an IO error, when the loader is cancelled or has
     * failed, or when the playlist is stale. In the cancelled case the status is not changed here
     * and stays LOADING; a failed read sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                // The time is taken before the read. With a max age of 86,400,000 and a stored
                // timestamp 90,000,000 ms before now, age exceeds the limit and the result is
                // STALE; a timestamp in the future gives a negative age and is also stale.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled loader that has not failed matches neither branch, so the status is
                // left unchanged.
                if (!(loader.isCancelled() || loader.isFailed())) {
                    final long age = now - loader.timestamp;
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist here, before onHandleIntent sends the
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // Stale playlist.
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException ie) {
                ie.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Read the persisted status.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            if (prefs.contains(SHARED_PREFS_PLAYLIST_MGR_STATUS_KEY)) {
                // If the stored string matches no constant, valueOf throws
                // IllegalArgumentException.
                status = PlaylistStatus.valueOf(
                    prefs.getString(SHARED_PREFS_PLAYLIST_MGR_STATUS_KEY,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTIONS_PREFIX;
    }

    /**
     * Other code can install a playlist here, so EXPAND or SAVE can run without a LOAD.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // This error broadcast carries the filename, which may be null or empty.
        if (null == playlist || null == filename || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader field is replaced with a saving loader so that a cancel or onDestroy reaches
        // this save.
        loader = new Playlist.PlaylistLoader(playlist);
        if (null == loader) {
            return;
        }
        try {
            loader.save(this, filename);
            // SAVED is set only when save returns without an IOException.
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (final IOException ie) {
            ie.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Set and persist a status.
     */
    private void setStatus(final PlaylistStatus status) {
        // The field is set before the status is persisted, so a later broadcastError reports this
        // status.
        this.status = status;
        storeStatus(SHARED_PREFS_PLAYLIST_MGR_STATUS_KEY, status);
    }

    static boolean isExpanding(final ContextWrapper context) {
        return PlaylistStatus.EXPANDING == getStatus(context);
    }

    private void broadcastSaved(final String filename) {
        final Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(i);
    }

    private void storeStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call right after it sees the new
                // value.
                editor.commit();
            }
        }
    }

    private void broadcastError(final String filename, final String playlistId) {
        final Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so every caller sets the error status before calling
        // this.
        i.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(i);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        // EXPANDING counts as both loading and saving, so isLoading and isSaving are both true
        // while an expansion runs.
        return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }

    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Destruct loading task.
        // Don't destruct if saving as we allow that one to complete.
        if (PlaylistStatus.SAVING != status) {
            // The loader is cancelled by setting its state; a loader that is neither loading nor
            // saving is left alone.
            if (null != loader && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // Destruct expansion task.
        if (null != expander && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handle intent-s sent to the PlaylistManager service.
     *
     * @param intent Intent that triggered the service.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        // Return if null intent was provided.
        if (null == intent) {
            // A null intent sets no status and sends no broadcast.
            return;
        }

        final String action = intent.getAction();

        // Action LOAD
        // -----------
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before the filename is checked, so isLoading reports true for
            // the whole request.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                DateUtils.DAY_IN_MILLIS);
            // A missing EXTRA_MAX_AGE_MILLISECS means one day; createLoadIntent passes 0 instead.
            if (null == filename || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                // By the time this returns, loadPlaylist has already set FRESH, STALE, NOT_FOUND
                // or ERROR_LOADING, unless the loader was cancelled.
                final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                // A cancel from any source wins, even if a playlist was read; currentPlaylist is
                // then left unchanged.
                if (cancelled || (null != loader && loader.isCancelled()) || (null != expander && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (null == loadedPlaylist) {
                    // The status sent here is NOT_FOUND, STALE or ERROR_LOADING, or LOADING when
                    // the loader was cancelled without being caught above.
                    final Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_STATUS, status.name());
                    i.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(i);
                } else {
                    if (null != loadedPlaylist) {
                        final Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced only after a load that succeeded and was not
                        // cancelled.
                        currentPlaylist = loadedPlaylist;
                        i.putExtra(EXTRA_FILENAME, filename);
                        // Only the id is broadcast; receivers can get the playlist itself through
                        // getCurrentPlaylist, which is set just above.
                        i.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        broadcaster.sendBroadcast(i);
                    }
                }
            }

            // Action EXPAND
            // -------------
        } else if (ACTION_EXPAND.equals(action)) {

            // EXPANDING is set even when there is no current playlist; in that case it becomes
            // ERROR_EXPANDING at the end.
            setStatus(PlaylistStatus.EXPANDING);

            // Initialization.
            Playlist inputPlaylist = currentPlaylist;
            String playlistId = null;
            Playlist expandedPlaylist = null;

            if (null != inputPlaylist) {
                playlistId = inputPlaylist.id;

                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test, so savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // Check whether we have been cancelled since this task was
                // started.
                if (cancelled) {
                    // The method returns here, so the expander is never built and no save happens.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (null != inputPlaylist) {
                    final Resources res = getResources();
                    if (null != res) {
                        // Expand the playlist from the resource arrays.
                        expander = new Playlist.PlaylistExpander(
                            inputPlaylist.id,
                            inputPlaylist.name);
                        if (null != expander) {
                            // A resource id of 0 from a missing extra makes getStringArray throw
                            // Resources.NotFoundException.
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] types = res.getStringArray(trackTypesResId);
                            // The constructor takes only the id and name, so the remaining
                            // metadata is copied over from the input playlist.
                            expander.description = inputPlaylist.description;
                            expander.author = inputPlaylist.author;
                            expander.category = inputPlaylist.category;
                            expander.imageUrl = inputPlaylist.imageUrl;
                            expandedPlaylist = expander.expand(files, titles, descriptions, types).build();
                        }
                    }
                }

                // Check whether we have been cancelled since this task was
                // started.
                // We need to check again here as there can be a long gap
                // between the first cancellation check above and the
                // one here.
                if (null != expander && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    // expandedPlaylist stays null only when getResources returned null, which
                    // leads to ERROR_EXPANDING.
                    if (null != expandedPlaylist) {
                        // Expansion is complete.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist, before currentPlaylist is
                        // replaced by it.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (null != expandedPlaylist) {
                            final Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(i);
                        }

                        // The save runs after the EXPANDED broadcast, so the status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        // Error expanding playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }

            } else {
                // We don't have a current playlist to expand.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }

            // Action SAVE
            // -----------
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again; if currentPlaylist is null, the status becomes
            // ERROR_SAVING instead.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            // Action CANCEL
            // -------------
        } else if (ACTION_CANCEL.equals(action)) {
            // Handled in onStartCommand.
        }
    }

    /**
     * This runs on the main thread before the intent is queued, so CANCEL can reach a loader or
     * expander that is busy on the worker thread.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (null != intent) {
            final String action = intent.getAction();

            // Action CANCEL
            // -------------
            if (ACTION_CANCEL.equals(action)) {
                // Nothing in this class clears the flag, so any EXPAND that this instance handles
                // afterwards ends as CANCELLED_EXPANDING.
                cancelled = true;

                if (null != loader) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                // stopSelf ends the service, so onDestroy runs and cancels the loader and expander
                // again if they are still active.
                stopSelf();
            }
        }
        // CANCEL is still passed to super and queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
