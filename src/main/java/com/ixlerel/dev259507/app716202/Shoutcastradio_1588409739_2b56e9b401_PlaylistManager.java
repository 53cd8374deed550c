/*
 * Loads, expands and saves one shared playlist in the background, and reports each outcome through
 * local broadcasts and a status string kept in private SharedPreferences. A load reads a file
 * through Playlist.PlaylistLoader and rejects it when it is older than the allowed age. An expand
 * rebuilds the current playlist from four string-array resources through Playlist.PlaylistExpander
 * and may then save it, and a save writes the current playlist to a file. Each step calls
 * setStatus before it broadcasts, so the STATUS extra matches the stored value that the static
 * readers poll. A successful load or expand replaces the static currentPlaylist and tells
 * AudioService.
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

/**
 * IntentService hands intents to one worker thread, one at a time, so load, expand and save never
 * overlap. ACTION_CANCEL is acted on in onStartCommand on the main thread, so it can reach a job
 * that is already running.
 */
public class Shoutcastradio_1588409739_2b56e9b401_PlaylistManager extends IntentService {
	/**
	 * Shared by the action and broadcast names; getPrefix hands it to other classes.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.";
	// IntentService actions:
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";	// load a playlist file
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";	// expand the current playlist from resources
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";	// save the current playlist
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";	// abort all lookups etc.
	// extras:
	private static final String EXTRA_PREFIX = "com.ixlerel.dev259507.app716202.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	/**
	 * Missing from the intent means one day; 0 or less turns the age check off in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	/**
	 * Read only when FILENAME is not an empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	/**
	 * The four RES_ID extras name string-array resources that are passed together to
	 * PlaylistExpander.expand; each defaults to 0 when absent.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	// broadcasts:
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	/**
	 * Sent when a load ends with no playlist and no cancel, with STATUS and FILENAME.
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	/**
	 * Carries STATUS, plus FILENAME or PLAYLIST_ID when known; cancels are also reported through
	 * it.
	 */
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	// SharedPreferences keys & constants:
	private static final String STATUS_KEY = "STATUS";
	// SharedPreferences file:
	private static final String PREFERENCES_NAME = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager";

	/**
	 * Static, so the playlist outlives this service instance. Only a successful load or expand
	 * replaces it, and expand and save read it.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Replaced by every load and every save, so after a save it holds the saving loader.
	 * onStartCommand and onDestroy reach the job that is running through these two references.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander playlistExpander = null;
	/**
	 * These fields are written on the main thread (onStartCommand, onDestroy) and read on the
	 * worker thread, hence volatile. Once set, cancelled stays true for the life of this instance.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Mirrors the value persisted by setStatus. The static readers only ever see the persisted
	 * copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set in onCreate; every broadcast needs it.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Shoutcastradio_1588409739_2b56e9b401_PlaylistManager() {
		super("Shoutcastradio_1588409739_2b56e9b401_PlaylistManager");
	}

	// creates the Intent that starts an asynchronous load by this service
	static Intent createLoadIntent(Context context, String filename) {
		// An explicit component plus the action, so onHandleIntent can dispatch on getAction.
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns the staleness check off, so a load from this intent accepts the
		// file however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	// called by onHandleIntent (synchronous)
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Returns null when the file is stale, cancelled, failed, missing or unreadable, and
		// leaves the reason in status. Only a fresh playlist is passed to AudioService.
		Playlist playlist = null;
		// Stored in the field before load runs, so a cancel from onStartCommand can mark this
		// loader while it reads.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			PlaylistStatus newStatus;
			try {
				// The time is taken before the load, so a slow read does not count towards the
				// file's age.
				long currentTime = System.currentTimeMillis();
				// load can throw, which is handled below, or it can end cancelled or failed
				// without throwing.
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					long playlistAge = currentTime - loader.timestamp;
					// A negative age (timestamp in the future) is also stale. With maxAgeMillis
					// 86400000 (one day), a file written 90000000 ms earlier gives STALE.
					if (maxAgeMillis > 0L && (playlistAge < 0L || playlistAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					// Reached only for a loader that is neither cancelled nor failed and, when an
					// age limit applies, is within it.
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService gets the playlist before onHandleIntent publishes it as
					// currentPlaylist and broadcasts it.
					AudioService.onPlaylistLoaded(playlist);
				} else if (loader.isFailed()) {
					// A cancelled loader leaves the status at LOADING here; onHandleIntent then
					// sets CANCELLED_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			} catch (FileNotFoundException e) {
				newStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
			}
			// Reached only through the two catch blocks.
			setStatus(newStatus);
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. Any component with a ContextWrapper can
	 * poll it without binding to the service.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(STATUS_KEY)) {
			// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
			// name.
			status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Presets the playlist that expand and save work on, with no status change or broadcast.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Reached from ACTION_SAVE and from an expand that has saveAfterExpanding set.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null filename gives an error broadcast with no FILENAME extra.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// A new loader wraps the playlist and becomes the field loader. A cancel during the save
		// marks it, but onDestroy leaves it alone while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// commit() writes synchronously, so readStatus in another component sees the new value
		// before the next step runs.
		saveStatus(STATUS_KEY, newStatus);
	}

	/**
	 * Only a successful save sends it; a failed save sends BROADCAST_ERROR instead.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Stores the enum name, so readStatus can restore it with valueOf.
	 */
	private void saveStatus(String key, PlaylistStatus newStatus) {
		final SharedPreferences sharedPreferences;
		SharedPreferences.Editor editor;
		sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status current at call time, so every caller runs setStatus before
		// broadcastError.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Null until a load, an expand or setCurrentPlaylist sets it.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * This helper and the two below read the stored status again on every call, so they are as
	 * current as the last commit.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus thisStatus = readStatus(contextWrapper);
		return (thisStatus == PlaylistStatus.LOADING || thisStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus thisStatus = readStatus(contextWrapper);
		return (thisStatus == PlaylistStatus.SAVING || thisStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before onHandleIntent sends any broadcast, which it does because onCreate comes
		// first.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the loader is left alone. Otherwise a loader that is still
		// loading or saving is marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// An expander that is pending or running is cancelled however the status stands.
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {	// the result is reported by broadcast
				// LOADING is stored before the filename is checked, so an empty filename still
				// goes from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 24 h default applies only when the extra is absent;
				// createLoadIntent always sets 0.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);	// sync call
					// Cancellation is checked before the result, so a cancel that lands after the
					// load finished still reports CANCELLED_LOADING, not LOADED.
					if (cancelled || (loader != null && loader.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so receivers calling
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Status here is STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS,  status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					// A null or empty filename never reaches loadPlaylist.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {	// the result is reported by broadcast
				Playlist sourcePlaylist = null, playlist = null;
				String filename = null;
				boolean saveAfterExpanding = false;
				// Stored first, so isExpanding and isLoadingOrExpanding report it while the
				// resources are read.
				setStatus(PlaylistStatus.EXPANDING);

				// Expand works on currentPlaylist. With none set it reports ERROR_EXPANDING with
				// no playlist id.
				sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null) {

					// Kept aside so that error broadcasts can name the source playlist.
					String playlistId = sourcePlaylist.id;
					// Each resource id defaults to 0 when absent; 0 is never a valid resource id,
					// and getStringArray throws for it.
					int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename turns saving off here. A null one passes, and
					// savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = (!"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);

					// The flag is checked only once here; a cancel that lands during the expand is
					// seen below through playlistExpander.isCancelled.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Takes the source id and name, plus the description, author, category
							// and image URL copied below. It goes into the field before expand
							// runs, so onStartCommand can cancel it.
							playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResourceId);
								String[] titles = resources.getStringArray(titlesResourceId);
								String[] descriptions = resources.getStringArray(descriptionsResourceId);
								String[] trackTypes = resources.getStringArray(trackTypesResourceId);
								playlistExpander.description = sourcePlaylist.description;
								playlistExpander.author = sourcePlaylist.author;
								playlistExpander.category = sourcePlaylist.category;
								playlistExpander.imageUrl = sourcePlaylist.imageUrl;
								// Runs on the worker thread and blocks until it finishes; build
								// gives the new Playlist.
								playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();	// sync call
							}
						}
					}
					// A cancel during the expand wins over a playlist that was built anyway.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the result, not the playlist that was expanded.
						// currentPlaylist is swapped below.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// The save runs after the EXPANDED broadcast, so receivers see EXPANDED
						// first and then SAVED or ERROR.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						// Reached when getResources gave null or the expand built no playlist.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Without a currentPlaylist nothing is read from the intent.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here and again inside savePlaylist once the inputs have been
				// checked.
				setStatus(PlaylistStatus.SAVING);
				// A null currentPlaylist or a missing filename ends in ERROR_SAVING plus an error
				// broadcast.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Marking the loader CANCELLED and cancelling the expander reach the job running
				// on the worker thread. The cancel intent is still queued by super and ignored in
				// onHandleIntent.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf with no start id stops the service even while intents are still queued;
				// onDestroy then cancels whatever is still running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
