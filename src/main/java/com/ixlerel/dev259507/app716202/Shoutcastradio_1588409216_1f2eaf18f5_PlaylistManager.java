/*
 * Loads, saves and expands playlists on an IntentService worker thread, one queued intent at a
 * time, and reports each outcome through local broadcasts. The static currentPlaylist is the
 * shared result: a successful load or expand replaces it, and a save intent writes it out. Every
 * step records a PlaylistStatus both in a field and in private SharedPreferences, so other
 * components can query progress through readStatus and the is... helpers without holding the
 * service. Cancel intents are acted on in onStartCommand on the main thread, setting flags and
 * loader or expander states that the worker checks between steps.
 */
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

public class Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager extends IntentService {
	/**
	 * Returned by getActionPrefix; the action and broadcast constants below spell it out in full
	 * rather than building on it.
	 */
	private static final String ACTION_PREFIX;
	private static final String EXTRA_PREFIX;

	public static final String EXTRA_FILENAME;
	public static final String EXTRA_PLAYLIST_ID;
	public static final String EXTRA_SAVE_AFTER_EXPANDING;
    public static final String EXTRA_FILES_RES_ID;
    public static final String EXTRA_TITLES_RES_ID;
	public static final String EXTRA_DESCRIPTIONS_RES_ID;
    public static final String EXTRA_TRACK_TYPES_RES_ID;
    /**
     * Long extra on load intents giving the longest accepted age of the saved playlist; 0 or less
     * accepts any age, and a missing extra means LONGEST_PLAYLIST_AGE.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS;
	/**
	 * Carries status.name() on error and not-loaded broadcasts so receivers can tell which step
	 * ended the work.
	 */
	public static final String EXTRA_STATUS;

	private static final String ACTION_LOAD;
    private static final String ACTION_SAVE;
	private static final String ACTION_EXPAND;
    private static final String ACTION_CANCEL;

    private static final String BROADCAST_ERROR;
    private static final String BROADCAST_PLAYLIST_LOADED;
    private static final String BROADCAST_PLAYLIST_EXPANDED;
    private static final String BROADCAST_PLAYLIST_SAVED;
    private static final String BROADCAST_PLAYLIST_NOT_LOADED;
    private static final String PREFS_NAME;

    private static final long LONGEST_PLAYLIST_AGE;
    /**
     * Static so it outlives any one service instance; it is replaced on the worker thread by
     * broadcastLoaded and broadcastExpanded and read by the save and expand actions.
     */
    private static Playlist currentPlaylist;
	/**
	 * Set on the main thread by a cancel intent and read on the worker thread, hence volatile;
	 * once true it stays true for this instance, and the load and expand paths check it.
	 */
	private volatile boolean cancelled;

	/**
	 * Last status written by updateStatus; the error and not-loaded broadcasts send its name.
	 */
	private volatile  PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile for the same reason as cancelled: cancel paths on the main thread must see the
	 * loader or expander the worker last created.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so any readable saved playlist
     * is accepted.
     */
    static Intent buildLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager() {
		super("Shoutcastradio_1588409216_1f2eaf18f5_PlaylistManager");
	}

	static {
		ACTION_PREFIX = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.";
		EXTRA_PREFIX = "com.ixlerel.dev259507.app716202.PlaylistManager.";

		EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
		EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
		EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
        EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
        EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
		EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
        EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
        EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
		EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

		ACTION_LOAD = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.action.LOAD";
		ACTION_SAVE = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.action.SAVE";
		ACTION_EXPAND = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.action.EXPAND";
		ACTION_CANCEL = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.action.CANCEL";

		BROADCAST_ERROR = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.ERROR";

		BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.PLAYLIST_LOADED";
        BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.PLAYLIST_SAVED";
		BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

        PREFS_NAME = "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409216_1f2eaf18f5.PlaylistManager";
		currentPlaylist = null;
		// 1000 × 60 × 60 × 24 = 86,400,000 milliseconds.
		LONGEST_PLAYLIST_AGE = 1000L * 60 * 60 * 24; // 24-hours (in milliseconds)
	}

	/**
	 * The field is set before persisting, so a broadcast sent right after carries the new status.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus("STATUS", status);
	}


	/**
	 * Returns UNKNOWN when nothing is stored; a stored string that is not a PlaylistStatus name
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return PlaylistStatus.EXPANDING == status;
    }

    /**
     * Each helper rereads the preferences, so it reflects the service's latest committed status.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }

	private void persistStatus(final String name, final PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null) {
			final SharedPreferences.Editor edit = prefs.edit();
			if(edit != null) {
				edit.putString(name, value.name());
				// commit() writes synchronously, so readStatus in another component sees the value
				// as soon as updateStatus returns.
				edit.commit();
			}
		}
	}

	private void broadcastSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

	/**
	 * A null filename or playlist id is left out of the intent rather than sent as an empty extra.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist){
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, as every broadcast method relies on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While the service status is SAVING the loader is left alone, so a save in progress is
		// not cut short; otherwise a loader still loading or saving is marked CANCELLED.
		if(status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if(expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here, on the main thread, because onHandleIntent would only see it
		// after the current intent finishes; super still queues the intent, where it is ignored.
		if(intent != null ){
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

    @Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing max-age extra falls back to 24 hours, unlike buildLoadIntent, which
                // sends 0.
                final long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, LONGEST_PLAYLIST_AGE);
                if(filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);
                    // A cancel seen after loading wins over the result: the status becomes
                    // CANCELLED_LOADING and an error broadcast is sent instead of a loaded or
                    // not-loaded one.
                    if(cancelled ||
							(loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())
					) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
                    // A null playlist means stale, missing or unreadable; the not-loaded broadcast
                    // carries the status loadPlaylist set, such as STALE or NOT_FOUND.
                    if(playlist != null) {
                        broadcastLoaded(filename, playlist);
                    } else {
						broadcastNotLoaded(filename);
					}
                } else {
                    // A null or empty filename fails before any file is touched.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if(ACTION_SAVE.equals(action)) {
                updateStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds; a null playlist or an empty filename ends
                // in ERROR_SAVING through savePlaylist.
                savePlaylist(currentPlaylist, filename);

            } else if(ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                // Expanding needs a loaded current playlist; without one the status is
                // ERROR_EXPANDING and the error broadcast carries no ids.
                Playlist oldPlaylist = currentPlaylist;
                if(oldPlaylist != null) {
                    Playlist newPlaylist = null;
                    Resources res;
                    String oldPlaylistId = oldPlaylist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the extra set and a filename that is not empty;
                    // a null filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);

                    // A cancel that came before expansion starts skips building anything.
                    if(cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                        return;
                    } else if((res = getResources()) != null) {
                        // The expander takes id and name, then description, author, category and
                        // imageUrl, from the old playlist, so the expanded one keeps them.
                        expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
                        if(expander != null) {
                            String[] files = null, titles = null, descriptions = null, trackTypes = null;

                            files = res.getStringArray(filesResId);
                            titles = res.getStringArray(titlesResId);
                            descriptions = res.getStringArray(descriptionsResId);
                            trackTypes = res.getStringArray(trackTypesResId);

                            expander.description = oldPlaylist.description;
                            expander.author = oldPlaylist.author;
                            expander.category = oldPlaylist.category;
                            expander.imageUrl = oldPlaylist.imageUrl;

                            // The four resource string arrays go to expand, and build turns the
                            // result into the new Playlist.
                            newPlaylist = expander
                                    .expand(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }

                    // a cancel that arrives during the expansion wins over its result
                    if((expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else {
                        if( newPlaylist != null ) {
                            updateStatus(PlaylistStatus.EXPANDED);

                            // AudioService is given the expanded playlist before broadcastExpanded
                            // makes it currentPlaylist.
                            AudioService.onPlaylistExpanded(newPlaylist);

                            broadcastExpanded(newPlaylist);

                            // Saving replaces EXPANDED with SAVING and then SAVED or ERROR_SAVING,
                            // sending its own broadcast after the expanded one.
                            if(saveAfterExpanding) {
                                savePlaylist(newPlaylist, filename);
                            }

                        } else {
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, oldPlaylistId);
                        }
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

			} else if(ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}

	private void broadcastNotLoaded(final String filename) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Returns null when cancelled, failed, stale, missing or unreadable. A cancel after open leaves
	 * the status at LOADING; a failed read sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
		Playlist newPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			// FileNotFoundException is caught before IOException, its superclass, so a missing
			// file gives NOT_FOUND rather than ERROR_LOADING.
			try {
				// The time is taken before reading, so time spent loading does not add to the age.
				final long now = System.currentTimeMillis();
                loader.load(this, filename);

				if(loader.isCancelled() || loader.isFailed()) {
					if(loader.isFailed()) {
						updateStatus(PlaylistStatus.ERROR_LOADING);
					}
					return newPlaylist;
				}

				final long age = (now - loader.timestamp) ;
				// Example: with the default max age of 86,400,000 ms and a playlist saved 25 hours
				// ago, age is 90,000,000 ms, so the status is STALE and null is returned; a
				// timestamp in the future gives a negative age and is also STALE.
				if(maxAgeInMilliseconds > 0 && (age < 0 || age > maxAgeInMilliseconds)) {
					updateStatus(PlaylistStatus.STALE);
				} else {
                    newPlaylist = loader.getPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
                    // AudioService gets the playlist before broadcastLoaded makes it
                    // currentPlaylist.
                    AudioService.onPlaylistLoaded(newPlaylist);
				}
            } catch (FileNotFoundException fnfe) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
                updateStatus(PlaylistStatus.ERROR_LOADING);
                e.printStackTrace();
            }
		}
		return newPlaylist;
	}

	private void savePlaylist(Playlist playlistToSave, String filename) {
		if(playlistToSave == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

        updateStatus(PlaylistStatus.SAVING);
        // The new loader goes in the shared field, so onDestroy and a cancel intent can see it
        // while it saves.
        loader = new Playlist.PlaylistLoader(playlistToSave);
        if (loader != null) {
            try {
                loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returning here keeps a successful save from falling through to the error status
				// below.
				return;
            } catch (IOException e) {
				e.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

    private void broadcastExpanded(final Playlist newPlaylist) {
        if(newPlaylist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is updated before sending, so receivers that call getCurrentPlaylist
            // get the expanded playlist; the broadcast carries only its id.
            currentPlaylist = newPlaylist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastLoaded(String filename, Playlist newPlaylist) {
        if(newPlaylist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // As in broadcastExpanded, currentPlaylist is set first; this broadcast carries the
            // filename and the playlist id.
            currentPlaylist = newPlaylist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }
}
