/*
 * Runs playlist load, expand and save requests on an IntentService worker thread and reports each
 * outcome as a local broadcast. Each step records a PlaylistStatus both in the status field and in
 * private SharedPreferences, so the static getStatus and isBusy helpers can read progress from any
 * component without binding. Playlists pass between requests through the static currentPlaylist: a
 * successful load or expand stores it, and expand and save read it, so a load, an expand or
 * setCurrentPlaylist must come first. Cancel intents are caught in onStartCommand on the main
 * thread, which flags the loader and expander that the worker checks.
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

import com.ixlerel.dev259507.app716202.Playlist.PlaylistExpander;
import com.ixlerel.dev259507.app716202.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1588409636_7620865329_PlaylistManager extends IntentService {
	/**
	 * Last status set by this instance; broadcastError and broadcastNotLoaded copy its name into
	 * the status extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the worker thread but read from onStartCommand and onDestroy on the main thread,
     * hence volatile; each loadPlaylist and savePlaylist call replaces it.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Static, so it outlives a service instance and is shared through getCurrentPlaylist; load and
     * expand results replace it just before their broadcast is sent.
     */
    private static Playlist currentPlaylist;
    /**
     * Assigned in onCreate, which runs before any onHandleIntent call, so every broadcast helper
     * can rely on it.
     */
    private LocalBroadcastManager broadcaster; // local broadcaster
    
	// @formatter:off
    public static final String ACTION_EXPAND = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.action.SAVE";
    public static final String BROADCAST_ACTION_ERROR = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_ACTION_LOADED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_NOT_LOADED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_SAVED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ACTION_EXPANDED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_CANCEL = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.action.CANCEL";
    public final static String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public final static String EXTRA_FILENAME = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME";   
    public final static String EXTRA_FILES_RES_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public final static String EXTRA_PLAYLIST_ID = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.PLAYLIST_ID";
    private final static String EXTRA_STATUS = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS";
    private static final String STATUS = "STATUS";
    /**
     * Names the preferences file holding the single STATUS entry that getStatus reads.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager";
	// @formatter:on

	public Shoutcastradio_1588409636_7620865329_PlaylistManager() {
		super(Shoutcastradio_1588409636_7620865329_PlaylistManager.class.getSimpleName());
	}

    /**
     * Max age 0 disables the staleness check in loadPlaylist, so a file loaded through this intent
     * is accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1588409636_7620865329_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Matches the start of every ACTION_ and BROADCAST_ACTION_ constant above, but not the EXTRA_
     * keys, which use a shorter prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409636_7620865329.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

	/**
	 * Reads the persisted value, not the instance field, so it works while the service isn't
	 * running; with no stored entry the result is UNKNOWN. The stored string must be a
	 * PlaylistStatus name, since valueOf throws IllegalArgumentException otherwise.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) 
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

    /**
     * EXPANDING counts as busy here and in isBusySaving; an expand request can end in a save.
     */
    static boolean isBusyLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isBusySaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while an
	 * earlier request is still inside onHandleIntent instead of waiting behind it. The cancel
	 * intent is still handed to super and later reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				// Setting the state directly is what stops a load; loadPlaylist and onHandleIntent
				// see it through isCancelled.
				if (loader != null) { loader.state = PlaylistLoader.LoaderState.CANCELLED; }
				if (expander != null) { expander.cancel(); }
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * While the status is SAVING the loader is left alone, so a file write isn't cut short; a load
	 * is cancelled, and the expander is cancelled whether pending or running.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
		if (loader != null && (loader.isLoading() || loader.isSaving())) {
			loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}	
	
	/**
	 * Runs on the single worker thread, one intent at a time in arrival order, so requests never
	 * overlap; each branch sets a status before its work so isBusy callers see it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra, the default max age is one day.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// A missing or empty filename fails before any loader is made; when it is null,
				// the error broadcast carries no filename extra.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself; a loader
				// cancel leaves the status at LOADING until the check below.
				Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
				// A cancel can arrive through the flag or through either worker, so all three are
				// checked; this overrides any status loadPlaylist set.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Broadcast that the playlist has loaded
				if (loadedPlaylist != null) {
					broadcastLoaded(filename, loadedPlaylist);
				} else {
					// Broadcast didn't successfully load the playlist
					broadcastNotLoaded(filename);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds now; savePlaylist reports a null playlist
				// or filename as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local so the whole branch works on one playlist even if
				// currentPlaylist is replaced.
				Playlist playlist = currentPlaylist;
                String playlistId = null;
				Playlist expandedPlaylist = null;
				if (playlist != null) {
                    playlistId = playlist.id;
					// 0 is the value when an extra is absent; each of the four ids must name a
					// string-array resource for getStringArray to succeed.
					int trackFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int trackTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int trackDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename blocks saving here, while a missing one passes and is then
					// rejected by savePlaylist with ERROR_SAVING.
					boolean savePlaylistAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that arrived before this request started ends it here, before any
					// expander is built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
					        // Stored in the field before any work, so a cancel from onStartCommand
					        // reaches this expander.
					        expander = new PlaylistExpander(playlist.id, playlist.name);
					        if (expander != null)
					        {
					        	String[] files = res.getStringArray(trackFilesResId);
					        	String[] titles = res.getStringArray(trackTitlesResId);
					        	String[] descriptions = res.getStringArray(trackDescriptionsResId);
					        	String[] trackTypes = res.getStringArray(trackTypesResId);
		                        // Metadata is copied from the source playlist; expand supplies the
		                        // tracks from the four arrays.
		                        expander.description = playlist.description;
		                        expander.author = playlist.author;
		                        expander.imageUrl = playlist.imageUrl;
	                            expander.category = playlist.category;
					        	expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
					        }
						}
					}
					// A cancelled expand returns without notifying AudioService or saving,
					// whatever expandedPlaylist holds.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
						return;
					}
					if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the broadcast; broadcastExpanded also makes
                        // the expanded playlist current, and the save below is passed it directly.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastExpanded(expandedPlaylist);
						if (savePlaylistAfterExpanding) {
							savePlaylist(expandedPlaylist, saveFilename);
						}
					}
					return;
				} else {
					// With no current playlist, playlistId is still null, so the error broadcast
					// carries only the status extra.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
					return;
				}
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	/**
	 * Returns null on cancel, loader error, staleness, a missing file or an IO failure, with the
	 * status set to match. For example, with maxAge 86,400,000 and a file stamped 25 h ago, age
	 * is 90,000,000, so the result is STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		loader = new PlaylistLoader();
		Playlist loadedPlaylist = null;
		if (loader == null) return null;
		try {
			// Time is taken before loading, so the load's own duration isn't counted in the age.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			// A cancel leaves the status for onHandleIntent to set; only a failure is marked here.
			if (loader.isCancelled() || loader.isFailed()) {
				if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
			long age = now - loader.timestamp;
			// A timestamp in the future gives a negative age and also counts as stale; a maxAge of
			// 0 or less skips the check entirely.
			if (maxAge > 0 && (age < 0 || age > maxAge)) {
				setStatus(PlaylistStatus.STALE);
				return loadedPlaylist;
			}
			loadedPlaylist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);

			AudioService.onPlaylistLoaded(loadedPlaylist);

		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return loadedPlaylist;
	}

	/**
	 * Called from the save branch and after an expand; results go out as broadcasts, not a return
	 * value.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
			return;
		}
		// Set again because the expand path arrives here with status EXPANDED; onDestroy relies on
		// SAVING to let the write finish.
		setStatus(PlaylistStatus.SAVING);
		// Replaces any load loader in the field, so a cancel now targets this save.
		loader = new PlaylistLoader(playlist);
		if (loader == null) return;
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
		}
	}

	/**
	 * Each change is persisted at once, so a receiver of the following broadcast gets a matching
	 * getStatus result.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}
	
	private void saveStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				// commit writes synchronously, unlike apply, so the value is stored before the
				// broadcast that follows.
				editor.commit();
			}
		}
	}

	/**
	 * Used for every failure and cancel; the status extra tells them apart, and filename or
	 * playlist id is added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ACTION_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(localIntent);
	}
    
    private void broadcastSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ACTION_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(localIntent);
    }

    /**
     * Receivers get only the id and read the playlist through getCurrentPlaylist, which is set
     * just before sending.
     */
    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent localIntent = new Intent();
            localIntent.setAction(BROADCAST_ACTION_EXPANDED);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(localIntent);
        }
    }

    // The playlist isn't put in the broadcast; it is stored as the current playlist instead.
	private void broadcastLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent localIntent = new Intent();
			localIntent.setAction(BROADCAST_ACTION_LOADED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			localIntent.putExtra(EXTRA_FILENAME, filename);
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(localIntent);
		}
	}

	/**
	 * Sent for a null load result that wasn't cancelled; the status extra holds the reason, such
	 * as STALE, NOT_FOUND or ERROR_LOADING.
	 */
	private void broadcastNotLoaded(String filename) {		
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ACTION_NOT_LOADED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		localIntent.putExtra(EXTRA_STATUS, status.name());
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(localIntent);
	}

}
