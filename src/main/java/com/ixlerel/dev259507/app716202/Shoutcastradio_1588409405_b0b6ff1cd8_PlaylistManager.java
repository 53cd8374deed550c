/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeping the latest playlist in a static field that other classes read and replace through the
 * static accessors. Each step records its progress with setStatus, which updates the volatile
 * status field and commits the status name to SharedPreferences, so the static is/readStatus
 * helpers can check progress from any ContextWrapper. Outcomes go out as LocalBroadcastManager
 * broadcasts carrying filename, playlist id or status extras. EXPAND works on currentPlaylist, so
 * a load or setCurrentPlaylist must come first. CANCEL intents are handled in onStartCommand on
 * the main thread, which marks the loader and expander as cancelled.
 */
package com.ixlerel.dev259507.app716202;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager extends IntentService
{
    /**
     * Serves as the SharedPreferences file name and, with a trailing dot, as the prefix of every
     * action and broadcast name here; the extra keys use a different prefix.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager";

    /**
     * Static, so it outlives each service instance and can be read or replaced through
     * getCurrentPlaylist and setCurrentPlaylist; a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread in onHandleIntent assigns these, while onStartCommand and
     * onDestroy read them to cancel.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * broadcastError copies this field into its STATUS extra, so it must already hold the outcome
     * being reported.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Only a CANCEL intent sets this, always to true, and nothing resets it, so it stays true for
     * the rest of this service instance.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Creates an IntentService.  Invoked by the system when the service is first created.
     */
    public Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager()
    {
        super(Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.class.getSimpleName());
    }

    /**
     * Reads the stored value rather than the field, so it reports the last committed status, which
     * may come from an earlier run. With no STATUS key it returns UNKNOWN. Otherwise valueOf maps
     * the stored name back to a constant and throws IllegalArgumentException for a name that is
     * not one.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }

        return status;
    }

    public static String getActionPrefix()
    {
        return PREFS_NAME + ".";
    }

    /**
     * The status checks below each re-read SharedPreferences through readStatus; no service
     * instance has to be running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist newPlaylist)
    {
        currentPlaylist = newPlaylist;
    }

    /**
     * The MAX_AGE_MILLISECS of 0 makes loadPlaylist skip the age test. An intent without this
     * extra would fall back to the one-day default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String fileName)
    {
        Intent intentLoad = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.action.LOAD",
                null, context, Shoutcastradio_1588409405_b0b6ff1cd8_PlaylistManager.class);

        intentLoad.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", fileName);

        // Load regardless of age
        intentLoad.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intentLoad;
    }

    /**
     * Load an internal playlist file.
     *
     * @param fileName Name of the playlist file to load.
     *
     * @param maxAgeMillis Maximum age in milliseconds.  If the file is older, null is returned.
     *
     * @return The playlist persisted in a file with the given name, if it could be loaded, otherwise null.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis)
    {
        // Returns a playlist only when the loader neither failed nor was cancelled and the file is
        // young enough. For a cancelled loader it sets no status, which leaves LOADING in place.
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // The time is taken before load(), so time spent loading does not count toward the
                // file's age.
                long now = System.currentTimeMillis();

                loader.load(this, fileName);

                if (!loader.isCancelled() && !loader.isFailed())
                {
                    long age = now - loader.timestamp;

                    // Example: with maxAgeMillis at one day (86,400,000) and a timestamp two days
                    // old, age is 172,800,000, so the result is STALE and null. A negative age,
                    // meaning a timestamp in the future, is also STALE unless maxAgeMillis <= 0.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis))
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService gets the playlist before onHandleIntent stores it in
                        // currentPlaylist and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName)
    {
        // A null playlist, or a null or empty fileName, skips the save and falls through to
        // ERROR_SAVING. Success returns early, so the lines after this block run only on failure.
        if (playlist != null && fileName != null && !"".equals(fileName))
        {
            setStatus(PlaylistStatus.SAVING);

            // Replacing the shared loader means a CANCEL arriving during the save acts on this
            // save loader.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null)
            {
                try
                {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(fileName);

                    return;
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The caller must call setStatus first. Every caller here does, so the STATUS extra names the
     * failure. A null filename or playlistId leaves that extra out.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS", status.name());

        if (filename != null)
        {
            intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null)
        {
            intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The field is updated before the synchronous commit, so a readStatus call returns the new
     * value as soon as this method returns.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        putStatus("STATUS", status);
    }

    private void putStatus(String key, PlaylistStatus status)
    {
        android.content.SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * While status is SAVING, a running loader is not marked cancelled here. Outside SAVING, a
     * loader that is loading or saving gets CANCELLED written straight into its state. An expander
     * is cancelled only if it is still pending or running.
     */
    @Override
    public void onDestroy()
    {
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null)
            {
                if (loader.isLoading() || loader.isSaving())
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
            {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process. Only one Intent is
     * processed at a time, but the processing happens on a worker thread that runs
     * independently from other application logic. So, if this code takes a long time, it will
     * hold up other requests to the same IntentService, but it will not hold up anything else.
     *
     * @param intent The value passed to {@link android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            // Intents whose action matches no branch, CANCEL included, are ignored here.
            final String action = intent.getAction();

            if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.action.LOAD".equals(action))
            {
                final String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                final long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                // LOADING is set before the filename check, so even a rejected request overwrites
                // the previous status.
                setStatus(PlaylistStatus.LOADING);

                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is tested before success, so a playlist loaded just before a
                    // CANCEL is discarded and reported as CANCELLED_LOADING. The expander test
                    // looks at whatever an earlier EXPAND in this instance left, because the field
                    // is never cleared.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent intentPlaylistLoaded = new Intent();
                            intentPlaylistLoaded.setAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);

                            // The playlist is stored before the broadcast, so receivers that call
                            // getCurrentPlaylist see the new one.
                            setCurrentPlaylist(playlist);

                            intentPlaylistLoaded.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", filename);
                            intentPlaylistLoaded.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                            broadcastManager.sendBroadcast(intentPlaylistLoaded);
                        }
                    }
                    else
                    {
                        Intent intentPlaylistNotLoaded = new Intent();
                        intentPlaylistNotLoaded.setAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);

                        // Here the status can be STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
                        // if the loader was cancelled.
                        intentPlaylistNotLoaded.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS", status.name());
                        intentPlaylistNotLoaded.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", filename);

                        broadcastManager.sendBroadcast(intentPlaylistNotLoaded);
                    }
                }
                else
                {
                    // A missing or empty filename sets ERROR_LOADING. The error broadcast then
                    // leaves out FILENAME if it was null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.action.EXPAND".equals(action))
            {
                Playlist playlist = null;
                setStatus(PlaylistStatus.EXPANDING);

                // The playlist is read once into a local, so a setCurrentPlaylist call from
                // elsewhere during the expansion does not change the source.
                Playlist sourcePlaylist = currentPlaylist;

                int resIdFiles = 0;
                int resIdTitles = 0;
                int resIdDescriptions = 0;
                int resIdTrackTypes = 0;

                boolean saveAfterExpanding;
                String targetFilename = null;

                if (sourcePlaylist != null)
                {
                    String playlistId = sourcePlaylist.id;

                    // Each resource id defaults to 0 when its extra is missing.
                    resIdFiles = intent.getIntExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILES_RES_ID", 0);
                    resIdTitles = intent.getIntExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TITLES_RES_ID", 0);
                    resIdDescriptions = intent.getIntExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    resIdTrackTypes = intent.getIntExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    targetFilename = intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME");

                    // Only an empty filename forces false. A null filename still reads the flag,
                    // and if it is true, savePlaylist then rejects the null name and sets
                    // ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(targetFilename) ?
                                          intent.getBooleanExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) :
                                          false
                                         );

                    // A CANCEL that arrived before expansion stops here, before any resources are
                    // read, and returns without saving.
                    if (cancelled)
                    {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    }
                    else if (sourcePlaylist != null)
                    {
                        Resources resources = getResources();

                        if (resources != null)
                        {
                            // The new expander takes the source's id and name, then copies its
                            // author, image URL, description and category. expand(...).build()
                            // produces a separate playlist, and the source is left as it is.
                            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);

                            if (expander != null)
                            {
                                String[] files = resources.getStringArray(resIdFiles);
                                String[] titles = resources.getStringArray(resIdTitles);
                                String[] descriptions = resources.getStringArray(resIdDescriptions);
                                String[] trackTypes = resources.getStringArray(resIdTrackTypes);

                                expander.author = sourcePlaylist.author;
                                expander.imageUrl = sourcePlaylist.imageUrl;
                                expander.description = sourcePlaylist.description;
                                expander.category = sourcePlaylist.category;

                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // An expander cancelled during expand() discards the result even if build()
                    // returned a playlist.
                    if (expander != null && expander.isCancelled())
                    {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is passed the expanded playlist, not the source one.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null)
                        {
                            Intent intentPlaylistExpanded = new Intent();
                            intentPlaylistExpanded.setAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;

                            intentPlaylistExpanded.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                            broadcastManager.sendBroadcast(intentPlaylistExpanded);
                        }

                        // The save runs after the EXPANDED broadcast, so status then moves on to
                        // SAVING and then SAVED or ERROR_SAVING, with its own broadcast.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(playlist, targetFilename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.action.SAVE".equals(action))
            {
                // SAVE writes whatever currentPlaylist holds at this moment; if it is null,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread, so it can cancel work still running on the worker thread.
        // The intent is still passed to super, which queues it for onHandleIntent.
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409405_b0b6ff1cd8.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;

                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
