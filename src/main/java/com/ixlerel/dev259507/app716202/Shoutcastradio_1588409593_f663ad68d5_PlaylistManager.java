/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a local broadcast. Every step records a PlaylistStatus
 * both in the status field and in private SharedPreferences, so static helpers such as isLoading
 * can read progress from any component without a service instance. The static lastPlaylist is
 * shared between jobs: a successful load or expand stores it, and EXPAND and SAVE act on it, so
 * one of those (or setLastPlaylist) must come first. Cancel requests are handled in onStartCommand
 * on the main thread, which sets flags that the worker checks.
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

public class Shoutcastradio_1588409593_f663ad68d5_PlaylistManager extends IntentService {


    private static final String ACTION_LOAD = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409593_f663ad68d5.PlaylistManager.action.LOAD";
    private static final String ACTION_CANCEL = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409593_f663ad68d5.PlaylistManager.action.CANCEL";

    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker thread. Nothing in this class sets it back to false, so it stays true for the
     * rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load and each save, so cancel and onDestroy always act on the most recent
     * one.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * In-memory copy of the last persisted status; the STATUS extra of NOT_LOADED and ERROR
     * broadcasts is read from here.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives this service instance, which stops once its queue is empty; the next
     * instance in the same process still sees it.
     */
    private static Playlist lastPlaylist;


    public Shoutcastradio_1588409593_f663ad68d5_PlaylistManager() {
        super("Shoutcastradio_1588409593_f663ad68d5_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs before any onHandleIntent, so every broadcast helper can
        // rely on it being set.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME");
                // With no extra the limit is 24 h. createLoadIntent passes 0, which turns the age
                // check off.
                final long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // A null or empty filename skips loading and reports ERROR_LOADING with no
                // filename extra.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any of the three cancel signals wins over a returned playlist. The expander
                    // check also sees an expander left over from an earlier EXPAND on this
                    // instance.
                    if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // loadPlaylist has already set the reason (STALE, NOT_FOUND or
                        // ERROR_LOADING), which this broadcast carries in its STATUS extra.
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409593_f663ad68d5.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist from a previous load, expand or setLastPlaylist;
                // without one the job ends at once with ERROR_EXPANDING.
                final Playlist sourcePlaylist = getLastPlaylist();
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = sourcePlaylist.id;
                Playlist expandedPlaylist = null;
                // All four extras must name string-array resources, because getStringArray throws
                // Resources.NotFoundException for an id that does not exist, such as the default
                // 0.
                final int expandedTitlesResourceId = intent.getIntExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int expandedFilesResourceId = intent.getIntExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILES_RES_ID", 0);
                final int expandedDescriptionsResourceId = intent.getIntExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int expandedTypesResourceId = intent.getIntExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String saveFilename = intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME");
                // A missing filename extra (null) passes the empty-string test, so with the flag
                // set the save still runs, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpand = !"".equals(saveFilename) && intent.getBooleanExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (sourcePlaylist != null) {
                    final Resources resources = this.getResources();
                    if (resources != null) {
                        // Kept in a field so that onStartCommand and onDestroy can cancel it while
                        // expand() is running.
                        expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                        if (expander != null) {
                            final String[] sourceTitles = resources.getStringArray(expandedTitlesResourceId);
                            final String[] sourceFiles = resources.getStringArray(expandedFilesResourceId);
                            final String[] sourceDescriptions = resources.getStringArray(expandedDescriptionsResourceId);
                            final String[] sourceTrackTypes = resources.getStringArray(expandedTypesResourceId);
                            expander.description = sourcePlaylist.description;
                            expander.category = sourcePlaylist.category;
                            expander.author = sourcePlaylist.author;
                            expander.imageUrl = sourcePlaylist.imageUrl;
                            // expand takes files before titles, which is not the order in which
                            // the arrays are read above.
                            expandedPlaylist = expander.expand(sourceFiles, sourceTitles, sourceDescriptions, sourceTrackTypes).build();
                        }
                    }
                }
                // A cancel during expand() wins over a built playlist, which is then dropped.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService and receivers both get the expanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    // The broadcast also makes the expanded playlist the new lastPlaylist.
                    broadcastPlaylistExpanded(expandedPlaylist);
                    if (saveAfterExpand) {
                        // Status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING,
                        // so the persisted status reflects the save, not the expansion.
                        savePlaylist(expandedPlaylist, saveFilename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409593_f663ad68d5.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever lastPlaylist holds at the time this intent is handled.
                savePlaylist(getLastPlaylist(), intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME"));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Replaces loader, so a later cancel or onDestroy acts on this save. Save errors never carry a
     * playlist id.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader ==null) return;
            try {
                // Only IOException is caught; the status stays SAVING if save ends any other way.
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Besides broadcasting, this stores the playlist as lastPlaylist. Receivers get only its id
     * and reach the playlist object through getLastPlaylist.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409593_f663ad68d5.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            lastPlaylist = playlist;
            intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", filename);
            intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409593_f663ad68d5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            lastPlaylist = playlist;
            intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409593_f663ad68d5.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The STATUS extra tells receivers why nothing was loaded.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409593_f663ad68d5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS", status.name());
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Filename and playlist id extras are added only when they are non-null, so receivers must
     * handle either one being absent. The STATUS extra names the stage that failed or was
     * cancelled.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409593_f663ad68d5.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The field is set before the preferences write, so a broadcast sent afterwards carries the
     * new name even if persisting fails.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        persistStatus("STATUS", newStatus);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        String prefsName = getStatusPrefsName();
        SharedPreferences preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the static readers see the new status as soon as
                // setStatus returns on the worker thread.
                editor.commit();
            }
        }
    }

    private volatile Playlist.PlaylistExpander expander;

    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING, so a save in progress is not marked
        // cancelled. Otherwise a loader that is still loading or saving has its state set to
        // CANCELLED directly.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isLoading() || loader.isSaving()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is missing or hits an I/O error.
     * Each case sets its own status except cancel.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // fetch the playlist and return it
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before load(), so age measures from the start of the call.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long age = now - loader.timestamp;
                    // With the 24 h default (86,400,000 ms), a timestamp 25 h old gives age
                    // 90,000,000 and is STALE. A timestamp in the future gives a negative age and
                    // is STALE too. maxAgeMillisecs of 0 or less skips the check.
                    if (maxAgeMillisecs > 0L && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.isFailed()) {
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
     * Reads the persisted status rather than a field, so it works without a service instance.
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        // this must always reflect what was written to the persistent storage
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        // this must always reflect what was written to the persistent storage
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as saving as well, even when no save follows the expansion.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        String prefsName = getStatusPrefsName();
        SharedPreferences preferences = contextWrapper.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (preferences != null) {
            String statusKey = "STATUS";
            if (preferences.contains(statusKey)) {
                // The stored value must be a PlaylistStatus name; Enum.valueOf throws
                // IllegalArgumentException otherwise.
                status = PlaylistStatus.valueOf(preferences.getString(statusKey, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Common prefix of this class's action and broadcast names, such as its action.LOAD and
     * broadcast.ERROR strings.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409593_f663ad68d5.PlaylistManager.";
    }

    /**
     * The writer (persistStatus) and every static reader must use this same preferences name.
     */
    private static String getStatusPrefsName() {
        return "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409593_f663ad68d5.PlaylistManager";
    }


    /**
     * Puts 0 as the max age, so loads started this way never end in STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1588409593_f663ad68d5_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Lets another component supply the playlist that EXPAND and SAVE will use.
     */
    static void setLastPlaylist(Playlist lastPlaylist) {
        Shoutcastradio_1588409593_f663ad68d5_PlaylistManager.lastPlaylist = lastPlaylist;
    }

    static Playlist getLastPlaylist() {
        return Shoutcastradio_1588409593_f663ad68d5_PlaylistManager.lastPlaylist;
    }
}
