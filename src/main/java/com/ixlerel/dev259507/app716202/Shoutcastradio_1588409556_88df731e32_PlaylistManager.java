/*
 * Runs playlist load, expand and save requests as a background IntentService, handling queued
 * intents one at a time, and reports each outcome through local broadcasts. onHandleIntent
 * dispatches on the action. LOAD reads a cached playlist file and checks its age, EXPAND builds a
 * new playlist from the current one plus four string-array resources, and SAVE writes the current
 * playlist to a file. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so the static getStatus helpers can read it from any context. A CANCEL intent
 * is acted on in onStartCommand, which flags the running loader or expander and stops the service.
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

public class Shoutcastradio_1588409556_88df731e32_PlaylistManager extends IntentService
{
    /**
     * Shared by every instance and the static accessors. LOAD and EXPAND replace it on success,
     * EXPAND reads it as its source, and SAVE writes it out.
     */
    private static Playlist currentPlaylist;
    /**
     * The expander and loader are created on the worker thread in onHandleIntent but read and
     * cancelled from onStartCommand and onDestroy on the main thread, so both fields are volatile.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * In-memory copy of the last status passed to setStatus. broadcastError and the not-loaded
     * broadcast send its name, so the failure status must be set before those broadcasts go out.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL intent and never cleared. Once it is set, every later LOAD with a file
     * name in this instance ends as CANCELLED_LOADING, and every later EXPAND with a source
     * playlist ends as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1588409556_88df731e32_PlaylistManager()
    {
        super("Shoutcastradio_1588409556_88df731e32_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service. The max age of 0 makes loadPlaylist accept
     * the cached file however old it is.
     */
    static Intent loadIntent(Context context, String fileName)
    {
        Intent intent = new Intent("com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager.action.LOAD", null, context, Shoutcastradio_1588409556_88df731e32_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Load the playlist from a file
     * @param fileName playlist filename
     * @param maxAgeMillis maximum age of playlist in local cache in milliseconds, 0 or less for no limit
     * @return the loaded playlist, or null if it is stale or could not be loaded
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis)
    {
        Playlist playlist = null;
        // Kept in the field rather than a local, so onStartCommand and onDestroy can mark it
        // cancelled while load runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // startTime is taken before the load, so the time spent reading the file does not
                // count toward the playlist's age.
                long startTime = System.currentTimeMillis();
                loader.load(this, fileName);
                // A cancelled load sets no status here and returns null, a failed one sets
                // ERROR_LOADING. The caller checks for cancellation next, and otherwise reports
                // the null result.
                if ((!loader.isCancelled()) && (!loader.isFailed()))
                {
                    // Example: with loader.timestamp 4,000 and startTime 10,000 the age is 6,000
                    // ms, which is STALE and returns null for maxAgeMillis 5,000 but FRESH for 0.
                    // A timestamp later than startTime gives a negative age, which is stale unless
                    // there is no limit.
                    long age = startTime - loader.timestamp;
                    if ((maxAgeMillis <= 0L) || ((age >= 0L) && (age <= maxAgeMillis)))
                    {
                        // Only a fresh playlist is built from the loader and handed to
                        // AudioService.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                        return playlist;
                    }
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                if (loader.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
                return playlist;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
        }
        return playlist;
    }

    /**
     * Get status of PlaylistManager operations
     * @param context application/activity/service context
     * @return status of PlaylistManager operation, such as LOADING or SAVING
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        // Falls back to UNKNOWN when no status has been stored yet. Because it reads the value
        // setStatus persisted, it needs no reference to a running service.
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        // The preference file name must match the one in saveStatus.
        SharedPreferences preferences = context.getSharedPreferences("com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager", Context.MODE_PRIVATE);
        if ((preferences != null) && (preferences.contains("STATUS")))
            playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playlistStatus;
    }

    public static String getPrefix()
    {
        // Matches the start of every action and broadcast name used here. The extra keys use a
        // shorter prefix without the middle segment.
        return "com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        // Sets the source that the next EXPAND or SAVE intent will use.
        Shoutcastradio_1588409556_88df731e32_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName)
    {
        // A null playlist, or a null or empty file name, skips saving and goes straight to
        // ERROR_SAVING and an ERROR broadcast.
        if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
        {
            setStatus(PlaylistStatus.SAVING);
            // The new loader wraps the playlist being saved and replaces any earlier loader in the
            // field, so cancel requests now reach this save.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
                return;
            try
            {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                // On success the method returns here. An IOException falls through to the
                // ERROR_SAVING path below.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Set the status of PlaylistManager operations. The status is also stored
     * in SharedPreferences so that it can be read through getStatus.
     * @param newStatus playlist status (e.g., SAVING, FRESH)
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    private void broadcastSaved(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value)
    {
        SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes before returning, so a getStatus call made after setStatus returns
                // already reads the new value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver learns the reason from the current status. fileName and playlistId are
        // added only when they are known.
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
            intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Get currently set playlist
     * @return current playlist or null if not set
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        // The status stays persisted after the service stops, so these checks report the last
        // recorded step, not whether work is still running.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus playlistStatus = getStatus(context);
        return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus playlistStatus = getStatus(context);
        return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Created before any intent is handled, because every broadcast here goes through this
        // manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While the status is SAVING the loader is left alone, so destroying the service does not
        // mark a save in progress as cancelled. Otherwise a loader that is loading or saving is
        // set to CANCELLED.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null)
                if ((loader.isLoading()) || (loader.isSaving()))
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Only a pending or running expansion is cancelled.
        if (expander != null)
            if ((expander.isPending()) || (expander.isRunning()))
                expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (("com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager.action.LOAD").equals(action))
            {
                // LOADING is recorded first, so isLoadingOrExpanding reports it while the file is
                // read.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME");
                // With no extra the default is 24 hours.
                long maxAge = intent.getLongExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if ((fileName != null) && (!"".equals(fileName)))
                {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Cancellation is checked before the result, so a request stopped by CANCEL or
                    // onDestroy is reported as CANCELLED_LOADING even if loadPlaylist returned a
                    // playlist.
                    if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }

                    if (playlist != null)
                    {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before the broadcast, so receivers that call
                        // getCurrentPlaylist get the new playlist.
                        Shoutcastradio_1588409556_88df731e32_PlaylistManager.currentPlaylist = playlist;
                        loadedIntent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", fileName);
                        loadedIntent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                    else
                    {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
                        // when the loader was cancelled.
                        notLoadedIntent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", fileName);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                    return;
                }
                // A null or empty FILENAME extra ends as ERROR_LOADING without any load being
                // attempted.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }

            if (("com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager.action.EXPAND").equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // The source is whatever LOAD, an earlier EXPAND or setCurrentPlaylist left in
                // currentPlaylist. With none, the request ends as ERROR_EXPANDING with neither a
                // file name nor a playlist id.
                Playlist sourcePlaylist = Shoutcastradio_1588409556_88df731e32_PlaylistManager.currentPlaylist;
                if (sourcePlaylist != null){
                    String playlistId = sourcePlaylist.id;
                    int filesResId = intent.getIntExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFileName = intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME");
                    // Only an empty-string file name turns saving off. Otherwise the
                    // SAVE_AFTER_EXPANDING extra decides.
                    boolean hasFileName = !"".equals(saveFileName);
                    boolean saveAfterExpanding = false;
                    if (hasFileName)
                        saveAfterExpanding = intent.getBooleanExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;
                    // A CANCEL handled before this point ends the request before any resources are
                    // read.
                    if (cancelled){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        expandedPlaylist = null;
                        return;
                    }
                    else if (sourcePlaylist != null){
                        Resources resources = getResources();
                        if (resources != null)
                        {

                            // The expander is given the source's id and name and then its
                            // category, description, author and image URL. Its tracks come from
                            // the four resource arrays.
                            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                            if (expander != null)
                            {
                                String[] expandedFiles = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.category = sourcePlaylist.category;
                                expander.description = sourcePlaylist.description;
                                expander.author = sourcePlaylist.author;
                                expander.imageUrl = sourcePlaylist.imageUrl;
                                // While expand runs, the expander sits in the field so that
                                // onStartCommand can cancel it.
                                expandedPlaylist = expander.expand(expandedFiles, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel made during expand is detected here and reported with the source
                    // playlist id.
                    if ((expander != null) && (expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist, not the source one.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // From here on a later SAVE or EXPAND works on the expanded playlist.
                            Shoutcastradio_1588409556_88df731e32_PlaylistManager.currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs on this worker thread after the EXPANDED broadcast and
                        // moves the status on to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, saveFileName);
                    } else {
                        // expandedPlaylist is still null when getResources returns null or the
                        // built playlist is null, and that case is reported as ERROR_EXPANDING.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            if (("com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager.action.SAVE").equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // SAVE writes whatever currentPlaylist holds. A null playlist or file name becomes
                // ERROR_SAVING inside savePlaylist.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME"));
            } else if (("com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager.action.CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread while onHandleIntent may be busy on the worker
        // thread, so CANCEL takes effect at once instead of waiting its turn in the queue.
        if ((intent != null) && (("com.ixlerel.dev259507.app716202." + "Shoutcastradio_1588409556_88df731e32" + ".PlaylistManager.action.CANCEL").equals(intent.getAction())))
        {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // stopSelf leads to onDestroy, which also cancels a pending or running expansion.
            stopSelf();
        }
        // The superclass still queues the CANCEL intent, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
