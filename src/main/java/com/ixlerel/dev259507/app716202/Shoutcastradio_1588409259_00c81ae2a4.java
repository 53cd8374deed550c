/*
 * Shows a radio playlist and plays it: the activity builds or loads a Playlist, shows it through
 * PlaylistAdapter, and controls AudioService by sending it action intents while bound to it for
 * live state. Loading, expanding and saving go to this screen's PlaylistManager service, whose
 * replies arrive as local broadcasts at PlaylistManagerReceiver; playback changes arrive at
 * AudioServiceReceiver. Binding and receiver registration happen in onStart and are undone in
 * onStop, so code that reads audioService must cope with null. The playlist field is shared by the
 * rows, the controls, the context menu and the service hand-over, and can be swapped for the
 * service's own instance of the same list.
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
import android.content.res.AssetManager;
import android.graphics.Color;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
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
 * The activity is its own adapter's click and context-menu listener and the click listener for the
 * play, pause and stop buttons. The lifecycle order matters. onCreate finds the views and either
 * builds the playlist or asks for it. onStart binds AudioService and registers the receivers.
 * onStop saves the list, unbinds and unregisters.
 */
public class Shoutcastradio_1588409259_00c81ae2a4 extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {
    /**
     * Filled from the binder in onServiceConnected and set to null in onDestroy; nearly every use
     * tests it for null first.
     */
    private AudioService audioService;

    /**
     * serviceBound turns true once connected; serviceBindRequested turns true as soon as
     * bindService is called. onStart binds only when both are false, playTrackAt binds whenever
     * serviceBound is false, and onStop unbinds when either is true and then resets both.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The reference taken out of the binder can still yield null, so every step below
            // checks audioService again instead of relying on serviceBound.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

            // updateProgress returns at once unless the service already plays a playlist that
            // matches ours.
            updateProgress();

            if (audioService != null) {
                // A track that was paused before this connection gets its blinking time text back,
                // because Paused broadcasts sent while the activity was stopped had no registered
                // receiver.
                if (isPlayingCurrent()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }

            // There are three cases here. If the service holds no playlist, or an empty one, it
            // gets ours. If it already plays the same playlist, we adopt the service's instance so
            // the list shows its current index and state. If it plays a different playlist, it is
            // left alone.
            if (playlist != null && audioService != null) {
                final Playlist pl = audioService.getPlaylist();
                if (pl == null || pl.size() == 0) {
                    audioService.setPlaylist(playlist);
                    // playerType is set to 3 and auto-play is turned off at each hand-over; the
                    // start intents in onClick and onStart send the same 3 as the PLAYER_TYPE
                    // extra.
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSameAs(pl)) {
                        // From here on the activity and the service share one Playlist object, so
                        // index changes made by the service show up in the rows.
                        playlist = pl;

                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        // recyclerView is set in onCreate, which runs before any bind; the adapter
                        // can still be null if refreshList has not run yet.
                        PlaylistAdapter adp =
                            (PlaylistAdapter)recyclerView.getAdapter();
                        if (adp != null) {
                            adp.setPlaylist(playlist);
                        }
                    }
                }

                // An explicit track from the start intent wins over a pending start. Both flags
                // are cleared so a later rebind does not restart playback. The early return keeps
                // startPending from also starting track 0.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    startPending = false;
                    return;
                }

                if (startPending) {
                    playTrackAt(0);
                    startPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only serviceBound is cleared. audioService keeps its last value and
            // serviceBindRequested stays set, so onStart does not bind again until onStop has
            // reset both.
            serviceBound = false;
        }
    };

    private AudioCacheService cacheService;
    private boolean cacheBound = false;
    private CacheTask cacheApi;

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // File names are set right after binding, before anything else uses the cache service.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            cacheService.mergeCache("audio_cache.dat");
            cacheService.openCache("Shoutcastradio_1588409259_00c81ae2a4_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // cacheApi is dropped with the connection, while cacheService keeps its last value.
            cacheBound = false;
            cacheApi = null;
        }
    };

    /**
     * The text last passed to setTrackTitle. It is saved as "StatusText" and reapplied in
     * onCreate, and the Stopped handling compares it with the no_track string.
     */
    private String statusText;
    /**
     * -1 until onCreate asks AppTitles for it; both share paths use it for their fallback text.
     */
    int appTitleId = -1;

    /**
     * Each receiver is created and registered in onStart, then unregistered and set back to null
     * in onStop, so a null field means it is not registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * All three receivers are registered with this instance, and SetRingtoneService replies
     * through LocalBroadcastManager as well.
     */
    private LocalBroadcastManager localBroadcast;

    /**
     * -1 in both fields means no sound request is waiting for a permission.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;

    /**
     * One Toast is created lazily and reused by showToast, so a new message reuses the same toast
     * instead of stacking another one behind it.
     */
    private Toast toast = null;
    /**
     * Color.WHITE - 0x20000000 = 0xDFFFFFFF, which is white with alpha 0xDF. It is used until
     * applyTheme runs.
     */
    private int textColor = Color.WHITE - 0x20000000;
    /**
     * Starts equal to textColor; applyTheme recomputes it from the toolbar theme's secondary
     * colour.
     */
    private int highlightColor = Color.WHITE - 0x20000000;
    /**
     * Set by onToolbarSwatchReady when a background colour is found, and painted onto the controls
     * bar.
     */
    private int toolbarColor;

    /**
     * The context menu offers ringtone, notification and alarm entries only when these are true,
     * and onContextItemSelected checks them again before acting. With the values set here, only
     * the track-info and share entries appear.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share action stays in the menu as an
     * always-visible icon.
     */
    private boolean showShare = true;

    private CacheSyncTask cacheSyncTask;
    
    protected LinearLayoutManager layoutManager;
    /**
     * Looked up in onCreate; playTrackAt, onClick and AudioServiceReceiver use it without a null
     * check, so the layout must contain R.id.recycler.
     */
    protected RecyclerView recyclerView;

    /**
     * True from the moment showTrackInfo shows dialog 2 until the dialog's OK button or cancel
     * clears it.
     */
    boolean showingTrackInfo;
    /**
     * Inflated by onCreateDialog(2) and filled by onPrepareDialog(2); onSaveInstanceState reads
     * its scroll position.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the description, saved only while the dialog is open and reapplied by a
     * posted scroll in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The texts shown in dialog 2; a null or empty one hides its heading, divider and text view.
     * showTrackInfo fills them and empties artist, album and year.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is saved as "GettingTrackInfo", and
     * onPrepareDialog(3) starts a lookup for it; clearing it makes a late result show nothing.
     */
    AudioItem pendingTrackItem;
    /**
     * The running lookup task. The progress dialog's cancel and onDestroy cancel it, and
     * showTrackInfo and the error paths clear it.
     */
    InfoLoadTask infoLoadTask;
    /**
     * Restored from "LastBad7Html" and compared by hasChanged; volatile, so a write on one thread
     * is seen on another.
     */
    volatile String lastBadHtml;

    private static boolean sFirstRun = true;
    /**
     * Shared by all instances; isParentReachable asks it with the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Decided from the track type and file arrays. When true, the list goes through the manager's
     * load and expand actions, the refresh item is kept, onStop saves the list, and onRestart
     * reloads or expands it. When false, the list is built in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * Read by onServiceConnected and refreshList, which start track 0 when it is set, and cleared
     * by both once they have looked at it.
     */
    private boolean startPending;

    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;

    /**
     * The refresh menu item, kept only when refreshNeeded is set; it is null until
     * onCreateOptionsMenu runs, or when the list cannot be refreshed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a refresh animation that was asked for before the menu existed; it is saved and
     * restored with the instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Set for expandable playlists; onCreateOptionsMenu keeps the refresh item only when it is
     * true.
     */
    private boolean refreshNeeded;

    /**
     * Builds the share text. For example, title "Song", artist "A" and year "Y" give "Song (A,
     * Y)", followed by " " and the uri if it can be shared. Without a title, the bare uri is used.
     * The result is always wrapped in the listening_to string.
     */
    private String buildListeningText(AudioItem item) {
        String listeningText = "";
        String name;
        String artist;
        String album;
        String year;
        if (item != null) {
            name = item.title;
            if (name != null && name.length() > 0) {
                artist = item.artist;
                album = item.album;
                year = item.year;
                StringBuilder builder = new StringBuilder();
                builder.append(name);
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Only the parts present are joined by ", ": title "Song" with album "B" and year
                // "Y" but no artist gives "Song (B, Y)", and a year alone gives "Song (Y)".
                if (haveArtist || haveAlbum || haveYear) {
                    builder.append(" (");

                    // Generate the output here
                    if (haveArtist) {
                        builder.append(artist);
                        if (haveAlbum) {
                            builder.append(", ");
                            builder.append(album);
                        }
                        if (haveYear) {
                            builder.append(", ");
                            builder.append(year);
                        }
                    } else {
                        if (haveAlbum) {
                            builder.append(album);
                            if (haveYear) {
                                builder.append(", ");
                                builder.append(year);
                            }
                        } else {
                            if (haveYear) {
                                builder.append(year);
                            }
                        }
                    }
                    builder.append(")");
                }
                // builder already holds the non-empty title here, so the separating space is
                // always added.
                if (item.hasShareableUri()) {
                    if (builder.length() > 0) {
                        builder.append(" ");
                    }
                    builder.append(item.uri);
                }
                listeningText = builder.toString();
            } else {
                // With neither a title nor a uri, listeningText stays "" and the listening_to
                // string is formatted with that.
                artist = item.uri;
                if (artist != null && artist.length() > 0) {
                    listeningText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, listeningText);
    }

    /**
     * Called once writing settings is allowed. It stores the request, then either asks for storage
     * access (showing an explanation first when the system says one is due) or, when access is
     * already granted, sets the sound right away.
     */
    private void handleSoundRequest(int type, int index) {
        pendingType = type;
        pendingIndex = index;

        // pendingType and pendingIndex are stored first, so the request can resume after the
        // asynchronous permission dialog returns.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener onClickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            switch (button) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The sound type (1, 2 or 3) is used as the permission request
                                    // code. onRequestPermissionsResult maps it back to ringtone,
                                    // notification or alarm.
                                    ActivityCompat.requestPermissions(
                                            Shoutcastradio_1588409259_00c81ae2a4.this,
                                        new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingType);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    // Any button other than OK abandons the request.
                                    pendingType = -1;
                                    pendingIndex = -1;
                                    break;
                            }
                        }
                    };
                String permissionText =
                    getString(R.string.file_save_permission_request);
                showPermissionDialog(
                    permissionText, onClickListener,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingType = -1;
                            pendingIndex = -1;
                        }
                    });
            } else {
                // type equals pendingType here, so the request code is the sound type, as in the
                // dialog path.
                ActivityCompat.requestPermissions(
                    this,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
            }
        } else {
            // Types outside 1 to 3 fall through without setting anything. The pending values are
            // still cleared.
            switch (type) {
                case 1:
                    setSoundOrError(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setSoundOrError(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setSoundOrError(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingType = -1;
            pendingIndex = -1;
        }
    }

    /**
     * This method is called when the playlist manager needs to load a playlist
     * @param maxAgeMillis the maximum age of the playlist to load, in milliseconds
     */
    private void loadPlaylist(long maxAgeMillis) {
        // The action is scoped to this screen's manager, and the intent names that class
        // explicitly. The outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
        // PlaylistManagerReceiver, which expands the list on the latter.
        Intent intent = new Intent(
            "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.action.LOAD",
            null, this,
            Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.class);
        // savePlaylist, expandPlaylist and the download path's load intent use the same file name,
        // so all of them read and write one file.
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1588409259_00c81ae2a4_playlist.json");
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Can be called from a lookup task's callback. The work is posted to handler, which belongs to
     * the thread that created the activity, so the dialogs and fields are touched on that thread.
     */
    void showTrackInfo(
        final AudioItem item, final ShoutcastStats lookup) {
        // Clearing both first makes the progress dialog's cancel listener do nothing from now on.
        // It also keeps a later rotation from restarting the lookup, because pendingTrackItem is
        // what gets saved.
        infoLoadTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed rather than dismissed, so onCreateDialog
                    // builds a fresh one with a fresh cancel listener next time.
                    removeDialog(3);
                    String info = "";
                    // This is a reference comparison, so only the very object returned by empty()
                    // counts as "no data". The dialog then shows only the item's own title and
                    // description.
                    if (lookup != null && lookup != ShoutcastStats.empty()) {
                        String lineSep = System.getProperty("line.separator");

                        trackInfoTitle = item.title;
                        if (lookup.getSongTitle().length() > 0) {
                            // Two separators leave a blank line: item title "Radio X" with song
                            // "Artist - Song" gives "Radio X", an empty line, then "Artist -
                            // Song".
                            trackInfoTitle =
                                item.title + lineSep + lineSep + lookup.getSongTitle();
                        }

                        StringBuilder builder = new StringBuilder();
                        // A non-zero lookup status is shown as online; zero is shown as offline.
                        builder.append(
                            getString((lookup.status != 0)
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline));
                        builder.append(lineSep);

                        // The current-listeners string takes two arguments, the current count and
                        // the unique count.
                        builder.append(
                            getString(
                                R.string.metadata_current_listeners,
                                lookup.currentListeners, lookup.uniqueListeners));
                        builder.append(lineSep);

                        builder.append(
                            getString(R.string.metadata_peak_listeners,
                            lookup.peakListeners));
                        builder.append(lineSep);

                        builder.append(
                        getString(R.string.metadata_max_listeners, lookup.maxListeners));
                        builder.append(lineSep);

                        builder.append(
                            getString(R.string.metadata_bitrate, lookup.bitrate));
                        info = builder.toString();
                    } else {
                        trackInfoTitle = item.title;
                    }
                    // Artist, album and year are emptied so that values from an earlier lookup
                    // never reappear; onPrepareDialog then hides their sections.
                    trackInfoShoutcast = info;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    // showingTrackInfo is saved in the instance state, so the info dialog and its
                    // fields come back after rotation.
                    showingTrackInfo = true;
                    // The first showDialog(2) builds the dialog in onCreateDialog; every call runs
                    // onPrepareDialog(2), which copies the fields above into it.
                    showDialog(2);

                    hasChanged(item.uri);
                }
            };
            handler.post(runner);
        }
    }

    private void setPlayOrder(Playlist.PlayOrder order, String msg) {
        // The order is set on both our playlist and the service's, and commit writes it to
        // preferences synchronously.
        if (playlist != null) {
            playlist.playOrder = order;
        }
        // The service's playlist can be a different object from ours, so both get the new order.
        Playlist pl = audioService != null ? audioService.getPlaylist() : null;
        if (pl != null) {
            pl.playOrder = order;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        // Only a non-empty message is toasted; the options menu passes null and so changes the
        // order silently.
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Repeat mode reaches the service through its setter and our playlist through its field; the
     * stored value is what onClick reads next time to pick the following mode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the button id; back or a touch
     * outside the dialog goes to the cancel listener instead.
     */
    private void showPermissionDialog(
        String msg, DialogInterface.OnClickListener clicked,
        DialogInterface.OnCancelListener canceled) {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok, clicked)
            .setNegativeButton(android.R.string.cancel, clicked)
            .setOnCancelListener(canceled)
            .create()
            .show();
    }

    private void updatePlayButtons(boolean showPause) {
        // A request to show pause is honoured only when the service plays our list; otherwise the
        // play button shows. When both buttons exist, exactly one of them is visible afterwards.
        boolean playing = showPause && isPlayingCurrent();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks whether the cached file with the given name exists on disk.
     */
    private boolean hasCachedFile(String fileName) {
        // This is false for an unbound cache service or an empty or null name.
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    private boolean hasChanged(String uri) {
        // This is true for any non-null uri other than lastBadHtml. A null uri counts as
        // unchanged.
        boolean result = uri != null && !uri.equals(lastBadHtml);

        return result;
    }

    /**
     * Writing system sounds needs the write-settings permission first. The user is sent to that
     * settings screen, and request code 50 brings control back to onActivityResult.
     */
    private void requestWriteSettings(int type, int index) {
        pendingType = type;
        pendingIndex = index;

        // Both the cancel button and dismissing the dialog drop the stored request; only OK leads
        // on to the settings screen.
        DialogInterface.OnClickListener onClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    switch (button) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent settingsIntent = new Intent(
                                Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package uri opens the write-settings page for this app rather
                            // than the general list.
                            settingsIntent.setData(
                                Uri.parse("package:com.ixlerel.dev259507.app716202"));
                            startActivityForResult(
                                settingsIntent,
                                50);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingType = -1;
                            pendingIndex = -1;
                            break;
                    }
                }
            };
        String permissionText =
            getString(R.string.write_settings_permission_request);
        showPermissionDialog(
            permissionText, onClickListener,
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingType = -1;
                    pendingIndex = -1;
                }
            });
    }

    /**
     * Hands the loaded playlist to the audio service, keeping the
     * current track if the service already plays the same playlist.
     */
    private void syncServicePlaylist(Playlist loaded) {
        // Installs a freshly loaded playlist in the service while keeping the track that is
        // sounding. Nothing happens when either the service or the loaded list is null.
        if (audioService != null && loaded != null) {
            final Playlist pl = audioService.getPlaylist();
            if (pl != null) {
                Playlist.init();
                // If the service's playlist is a different instance and not the same playlist as
                // the loaded one, the service is playing something else and keeps it.
                if (!pl.equals(playlist)) {
                    if (!pl.isSameAs(loaded)) {
                        return;
                    }
                    // Example: the service's index is -1 while it plays item B, and B sits at
                    // position 4 of the loaded list, so currentIndex becomes 4. If B is found
                    // neither as an item nor by its uri, currentIndex becomes -1.
                    int currentIndex = pl.getCurrentIndex();
                    // The stored index is only trusted when it still points at the item the
                    // service is playing. Otherwise the item is looked up in the loaded list,
                    // first as an item and then by its uri, and the result is -1 if both fail.
                    if (currentIndex == -1 ||
                        !AudioItem.areSame(
                            pl.getItem(currentIndex),
                            audioService.getCurrentItem())) {

                        final AudioItem ai = audioService.getCurrentItem();
                        int newIndex = -1;
                        if (ai != null) {
                            newIndex = loaded.indexOf(ai);
                            if (newIndex == -1) {
                                newIndex = loaded.indexOfUri(ai.uri);
                            }
                        }
                        currentIndex = newIndex;
                    }
                    // An index of -1 or one past the new list's end leaves the loaded list's own
                    // current index untouched.
                    if (loaded.isValidIndex(currentIndex)) {
                        loaded.setCurrentIndex(currentIndex);
                    }
                }

                // This copies the live playback state so the list rows draw the track as playing
                // or paused.
                loaded.playerState = audioService.getState();
            }
            // The early return is the only way out, so when both are non-null and the service's
            // list is absent, ours, or the same playlist, the service ends up holding the loaded
            // instance.
            audioService.setPlaylist(loaded);
            audioService.playerType = 3;
        }
    }

    /**
     * Empty or null messages are ignored; the shared toast is created once with empty text and
     * LENGTH_SHORT.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    private void applyTheme(int color) {
        // -1 means "no explicit colour" and derives the text colour from the toolbar theme's title
        // colour. Because Color.WHITE also equals -1, a white request takes this path too.
        if (color == -1) {
            int toolbarTheme = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                Context toolbarContext =
                    ThemeAttributes.getThemedContext(this, toolbarTheme);
                textColor = ThemeAttributes.getTextColor(toolbarContext);
            }
        }
        else {
            textColor = color;
        }

        // Without a toolbar theme, highlightColor simply equals textColor.
        highlightColor = textColor;
        int toolbarTheme = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            Context toolbarContext =
                ThemeAttributes.getThemedContext(this, toolbarTheme);
            highlightColor = ThemeAttributes.getSecondaryColor(toolbarContext, textColor);
        }

        // SRC_IN paints each icon in the text colour while keeping its own alpha, so the play,
        // pause and stop icons match the title and time text.
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(textColor,
                PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(textColor,
                PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
        imageView = (ImageView)findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(textColor,
                PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The checks run in this order: external storage mounted, a playlist present, a valid index,
     * not a live stream, and a phone for ringtones. Each failure shows a long toast and stops.
     */
    private void setSoundOrError(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getSoundName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!canUseRingtone() &&
                            type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The service does the actual work. Its outcome comes back as a RINGTONE_SET
                    // or ERROR local broadcast.
                    Intent intent = new Intent(
                            this, SetRingtoneService.class);
                    // The extra keys are SetRingtoneService's prefix plus AUDIO_ITEM, AUDIO_FOLDER
                    // and RINGTONE_TYPE; the folder lets the service open asset items by their
                    // path.
                    intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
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
                            getSoundName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setTimeText(String text) {
        // The time view is looked up once and cached; onStop does not clear it, unlike the title
        // view and the seek bar.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void playTrackAt(int index) {
        
        // The index is set on our playlist before it is handed to the service, so the service
        // starts from that track as well as from TRACK_INDEX.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // recyclerView is set in onCreate and must exist here. The adapter item is fetched only to
        // confirm that the index refers to a real row.
        PlaylistAdapter rowAdapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item =
            rowAdapter != null
                ? rowAdapter.getItem(index) : null;

        if (item != null) {
            if (audioService != null) {
                // Our instance is handed over before the start intent, with auto-play off, so the
                // service plays from the list the rows show.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                // send start intent
                Intent intent =
                    new Intent(
                        audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra(
                    "com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", index);
                startService(intent);

                // Clearing the cached title view makes the next updateProgress call fetch the
                // now-playing text from the service again. That call only refreshes the title when
                // this view is null.
                trackTitleView = null;
                // When no binding exists yet, one is requested so that onServiceConnected can
                // update the controls once the service is up.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    // The start intent also serves as the bind intent; it names the service's own
                    // class, so the bind reaches the same service.
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updateProgress();
                }
            }
        }
    }

    private void setTrackTitle(String text) {
        // statusText is stored even when the view is missing, so the text is still saved and
        // restored.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private String getSoundName(int type) {
        int stringId = 0;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            default:
                // Callers pass only the three RingtoneManager types. Anything else is a
                // programming error.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(stringId);
    }

    /**
     * Create an analytics event name for this activity
     * @return  Event name string
     */
    private static String getEventName() {
        // This yields "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * This method is called to start the playlist manager
     * to expand the playlist
     */
    private void expandPlaylist() {
        // The base playlist is handed to the manager through a static slot before the service
        // starts. The resource arrays and file name tell the manager what to expand and where to
        // save.
        Intent intent = new Intent(
            "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.action.EXPAND",
            null, this.getApplicationContext(),
            Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1588409259_00c81ae2a4/radio_playlist_1";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.playOrder = getPlayOrder();
        // Repeat is fixed to OFF here, but the PLAYLIST_EXPANDED handler overwrites it with the
        // stored repeat mode and play order.
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClass = this.getClass().getName();
        Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.setCurrentPlaylist(
            expander.build());
        intent.putExtra(
            "com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILES_RES_ID",
            R.array.Shoutcastradio_1588409259_00c81ae2a4_track_files);
        intent.putExtra(
            "com.ixlerel.dev259507.app716202.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Shoutcastradio_1588409259_00c81ae2a4_track_titles);
        intent.putExtra(
            "com.ixlerel.dev259507.app716202.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Shoutcastradio_1588409259_00c81ae2a4_track_descriptions);
        intent.putExtra(
            "com.ixlerel.dev259507.app716202.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Shoutcastradio_1588409259_00c81ae2a4_track_types);
        intent.putExtra(
            "com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1588409259_00c81ae2a4_playlist.json");
        intent.putExtra(
            "com.ixlerel.dev259507.app716202.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The animation is stopped by the EXPANDED or ERROR_EXPANDING broadcast, or in onStop.
        startRefreshAnimation();
    }

    private void refreshList() {

        // The adapter is created on the first call and only handed the new playlist after that, so
        // the view keeps its adapter.
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            // create recycler view adapter
            PlaylistAdapter adp =
                new PlaylistAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1588409259_00c81ae2a4);
            recyclerView.setAdapter(adp);
        } else {
            PlaylistAdapter adp =
                ((PlaylistAdapter)recyclerView.getAdapter());
            if (adp != null) {
                adp.setPlaylist(playlist);
            }
        }

        // Scrolls to the "listIndex" row that saveListState stored, or to the top when nothing is
        // stored.
        restoreScrollPosition();

        // Returning here leaves autoPlayTrack and startPending untouched, so onServiceConnected
        // can still act on them once the service is bound.
        if (playlist == null || audioService == null) {
            return;
        }

        // Auto-play only starts when the service is stopped, or paused on another playlist. A
        // station that is already playing is not interrupted.
        if (autoPlayTrack >= 0) {
            final Playlist pl = audioService.getPlaylist();
            if (audioService.isStopped() ||
                (audioService.isPaused() &&
                 !playlist.isSameAs(pl))) {
                playTrackAt(autoPlayTrack);
            }
            // The request is used up whether or not it started playback.
            autoPlayTrack = -1;
        } else if (startPending) {
            final Playlist pl = audioService.getPlaylist();
            if (audioService.isStopped() ||
                (audioService.isPaused() &&
                !playlist.isSameAs(pl))) {
                playTrackAt(0);
            }
        }
        startPending = false;
    }

    private SharedPreferences getPrefs() {
        // Modes are stored under a file named after AudioActivity, not this class, so any code
        // using that name reads the same values.
        SharedPreferences prefs = getSharedPreferences(
            "com.ixlerel.dev259507.app716202.AudioActivity",
            Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Order of choice: the stored name, then our playlist's order, then the service's, then
     * SEQUENTIAL. valueOf throws if the stored name is not a PlayOrder constant. Example: with
     * nothing stored, no playlist yet and the service bound, the service's order is used.
     */
    private Playlist.PlayOrder getPlayOrder() {
        String saved = getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.PlayOrder order = (saved != null ? Playlist.PlayOrder.valueOf(saved) : null);
        if (order == null) {
            if (playlist != null) {
                order = playlist.playOrder;
            }
            else if (audioService != null) {
                order = audioService.getPlayOrder();
            }
            else {
                order = Playlist.PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    private Playlist.RepeatMode getRepeatMode() {
        // OFF when nothing is stored; a stored name that is not a RepeatMode constant makes
        // valueOf throw.
        return Playlist.RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }

    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            // "listIndex" is written only by saveListState, which runs in onPause and before a
            // refresh.
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * -1 means no row is fully visible, and it is stored as 0. This file is private to the
     * activity, unlike getPrefs, which holds the play and repeat modes.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int pos =
                layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == RecyclerView.NO_POSITION) {
                pos = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos);
                    if (playlist != null) {
                        editor.putString(
                            "playerState", playlist.playerState.name());
                        editor.putInt(
                            "currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * This is the gate for all progress and broadcast handling: the service must be playing a
     * playlist that matches ours.
     */
    private boolean isPlayingCurrent() {
        return audioService != null && playlist != null &&
            playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        boolean canWrite = true;
        // Before Android M there is no runtime write-settings grant to check, so writing counts as
        // allowed.
        if (Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    private boolean canUseRingtone() {
        boolean canUse = true;
        TelephonyManager tm =
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Devices without a phone radio report PHONE_TYPE_NONE and cannot take a ringtone. A
        // missing TelephonyManager is treated as usable.
        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            canUse = false;
        }
        return canUse;
    }

    /**
     * Only MEDIA_MOUNTED counts; storage mounted read-only reports a different state and is
     * treated as missing.
     */
    private static boolean isExternalStorageMounted() {
        boolean canRead = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            canRead = true;
        }

        return canRead;
    }

    /**
     * Begin the animation for refreshing the playlist
     */
    private void startRefreshAnimation() {
        boolean startWhenReady = true;
        // If the menu item does not exist yet, the request is remembered, and onCreateOptionsMenu
        // starts the animation once the item is there.
        if (refreshItem != null) {
            // The item's action view becomes the indeterminate progress layout;
            // stopRefreshAnimation passes null to restore the plain item.
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
            startWhenReady = false;
        }
        startProgressWhenReady = startWhenReady;
    }

    /**
     * Stop the animation for refreshing the playlist
     */
    private void stopRefreshAnimation() {
        // Clearing the flag also keeps a later onCreateOptionsMenu from starting the animation
        // again.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
        }
        startProgressWhenReady = false;
    }

    /**
     * This method is called to update the progress text and seek bar
     */
    private void updateProgress() {
        // This does nothing unless the service plays our playlist, so another playlist's position
        // is never shown here.
        if (audioService != null && isPlayingCurrent()) {
            if (audioService.hasTrack()) {
                // Only an empty title slot is filled, so a title already set by a broadcast is
                // kept.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // A position of -1 means none is known and is shown as "0:00".
                String text = "0:00";
                int position = audioService.getPosition();
                if (position != -1) {
                    text = TimeFormat.format(position);
                }

                setTimeText(text);

                // Progress updates re-arm once a second only while playing, so they stop on their
                // own after pause or stop.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            final boolean isPlaying = audioService.isPlaying();
            // The buttons follow the live playing state even when no track is loaded.
            updatePlayButtons(isPlaying);
        }
    }

    /**
     * Call this method to save the current playlist
     * to a file.
     */
    private void savePlaylist() {
        // As in expandPlaylist, the list goes to the manager through its static slot before the
        // service starts. Only onStop and the PLAYLIST_LOADED handler call this.
        Intent intent = new Intent(
            "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.action.SAVE",
            null, this,
            Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1588409259_00c81ae2a4_playlist.json");
        Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.setCurrentPlaylist(
            playlist);
        startService(intent);
    }

    /**
     * Plays the track that was clicked in the list.
     */
    @Override
    public final void onItemClick(int index) {
        // A negative index is ignored. RecyclerView reports -1 when a row has no position.
        if (index < 0) {
            return;
        }
        playTrackAt(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Fills the context menu of a track in the list.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        // Only the menu group id and item id are set here; onContextItemSelected reads them back.
        // The ringtone entry also needs a phone radio.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem track = playlist.getItem(index);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                // Group 6 starts the track-info flow.
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && canUseRingtone()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Shoutcastradio_1588409259_00c81ae2a4_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The candidate parent activities come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 50:
                // resultCode is not consulted; the permission is checked again. When granted,
                // handleSoundRequest may still need to ask for storage access next.
                if (canWriteSettings()) {
                    if (pendingType != -1 &&
                            pendingIndex != -1) {
                        handleSoundRequest(pendingType, pendingIndex);
                    }
                } else {
                    pendingType = -1;
                    pendingIndex = -1;
                }
                break;
        }
        // super runs for every request code, including 50.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * This method handles clicks of the playlist control buttons.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Play hands our list over and starts at its current index. Unlike playTrackAt, it
                // neither checks the row nor binds the service, so it does nothing until the
                // service is bound.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;

                // send start intent
                Intent intent =
                    new Intent(
                            audioService.getPlayAction(),
                            null, this, audioService.getClass());
                // If there is no playlist, the play request starts at index 0.
                intent.putExtra(
                        "com.ixlerel.dev259507.app716202.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra(
                        "com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
                startService(intent);

                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent =
                    new Intent(
                            audioService.getPauseAction(),
                            null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent =
                    new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            String msg;
            // When the service plays our list, it moves to the previous track itself. Otherwise
            // only our list's cursor moves and the rows are redrawn.
            if (isPlayingCurrent()) {
                Intent intent =
                    new Intent(
                            audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    // Moving the cursor changes which row is current, so all rows are rebound to
                    // move the highlight.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    msg = getString(R.string.error_no_playlist);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrent()) {
                Intent intent =
                    new Intent(
                            audioService.getNextAction(),
                            null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String msg = getString(R.string.error_no_playlist);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Any order other than SEQUENTIAL counts as on, so the toggle always lands on one of
            // the two orders.
            if (getPlayOrder() == Playlist.PlayOrder.SEQUENTIAL) {
                setPlayOrder(
                    Playlist.PlayOrder.SHUFFLE,
                    getString(R.string.audio_shuffle_is_on));
            } else {
                setPlayOrder(
                    Playlist.PlayOrder.SEQUENTIAL,
                    getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // The mode read from preferences, not the playlist's field, decides the next one: OFF
            // to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
            switch (getRepeatMode()) {
                case OFF:
                    setRepeatMode(
                        Playlist.RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(
                        Playlist.RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(
                        Playlist.RepeatMode.OFF,
                        getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * This method is called when a user selects an
     * item in the context menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row index that onCreateItemContextMenu placed there, and the group id
        // selects the action.
        final int index = item.getItemId();
        // An item id of -1 carries no track index, so it is handed to the framework.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch(item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    // Sounds need the write-settings grant first. Without it, requestWriteSettings
                    // asks for it and onActivityResult resumes into handleSoundRequest, which may
                    // then ask for storage access.
                    if (canWriteSettings()) {
                        handleSoundRequest(1, index);
                    } else {
                        requestWriteSettings(
                            1, index);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        handleSoundRequest(2, index);
                    } else {
                        requestWriteSettings(
                            2, index);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        handleSoundRequest(3, index);
                    } else {
                        requestWriteSettings(
                            3, index);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    AudioItem track = null;
                    int msgId;
                    String msg;
                    if (playlist != null) {
                        track = playlist.getItem(index);
                        if (track != null) {
                            msg = buildListeningText(track);
                            // If the built text is empty, the app title is used instead.
                            if (msg.length() == 0) {
                                String title = AppTitles.getTitle(this, appTitleId);
                                msg = getString(R.string.listening_to, title);
                            }
                            // The text is sent as a plain-text ACTION_SEND for any app that
                            // accepts it.
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            msgId = R.string.error_could_not_get_selected_item;
                            Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        msgId = R.string.error_no_playlist;
                        Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 11:
                // download the track and play it when done
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() &&
                        !track.type.isLiveStream()) {
                        // Each PendingIntent gets its own request code. PendingIntent.getService
                        // hands back an existing token when the request code and intent match,
                        // with extras not compared. With flag 0, a second download would then
                        // reuse the first one's TRACK_INDEX.
                        int requestCode = IdGenerator.next();
                        Playlist pl = playlist;
                        String title = track.title;
                        Intent playIntent = new Intent(
                            "com.ixlerel.dev259507.app716202.audio.action.PLAY",
                            null, this, AudioService.class);
                        playIntent.putExtra(
                            "com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", index);
                        playIntent.putExtra(
                            "com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
                        if (pl != null) {
                            playIntent.putExtra(
                                "com.ixlerel.dev259507.app716202.extra.PLAYLIST_ID", pl.id);
                        }
                        playIntent.putExtra(
                            "com.ixlerel.dev259507.app716202.extra.PLAYLIST_MANAGER_PREFIX",
                            Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra(
                                "com.ixlerel.dev259507.app716202.extra.TITLE", title);
                        }
                        // The service receives a way to reload this playlist's JSON file, so it
                        // can resolve PLAYLIST_ID even when the activity is gone once the download
                        // ends.
                        Intent loadIntent =
                            Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.createLoadIntent(
                                this, "Shoutcastradio_1588409259_00c81ae2a4_playlist.json");
                        playIntent.putExtra(
                            "com.ixlerel.dev259507.app716202.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        // The same token goes to the cache service on both paths below, either as
                        // a call argument or as the AUTOPLAY_INTENT extra.
                        PendingIntent autoplayIntent =
                            PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // A bound cache service is called directly. Otherwise a DOWNLOAD
                            // intent starts the service with the same autoplay token.
                            if (cacheService != null) {
                                cacheService.download(track.uri, false, true, autoplayIntent);
                            } else {
                                Intent intentCache = new Intent(
                                    "com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                                intentCache.putExtra(
                                    "com.ixlerel.dev259507.app716202.extra.FROM_URI",
                                    track.uri);
                                intentCache.putExtra(
                                    "com.ixlerel.dev259507.app716202.extra.AUTOPLAY", true);
                                intentCache.putExtra(
                                    "com.ixlerel.dev259507.app716202.extra.AUTOPLAY_INTENT",
                                    autoplayIntent);
                                startService(intentCache);
                            }
                            getEventName();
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
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        if (track.isDownloadable() &&
                            !track.type.isLiveStream()) {
                            Intent intentCache = null;
                            // This downloads without playing. Live streams and items that are not
                            // downloadable are ignored.
                            if (cacheService == null) {
                                intentCache = new Intent(
                                    "com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                                intentCache.putExtra(
                                        "com.ixlerel.dev259507.app716202.extra.FROM_URI",
                                    track.uri);
                                intentCache.putExtra(
                                        "com.ixlerel.dev259507.app716202.extra.AUTOPLAY", false);
                                startService(intentCache);
                            } else {
                                cacheService.startDownload(track.uri);
                            }
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound service. When it isn't bound, this does nothing.
                if (playlist != null && cacheService != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        cacheService.cancelDownload(track.uri);
                    }
                }
                break;
            // Deleting works with or without the bound service: directly when it is bound, through
            // a DELETE intent otherwise.
            case 19:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        if (cacheService == null) {
                            Intent intentCache = new Intent(
                                "com.ixlerel.dev259507.app716202.AudioCache.action.DELETE",
                                null, this.getApplicationContext(),
                                AudioCacheService.class);
                            intentCache.putExtra(
                                "com.ixlerel.dev259507.app716202.extra.FROM_URI",
                                track.uri);
                            startService(intentCache);
                        } else {
                            cacheService.deleteDownload(track.uri);
                        }
                    }
                }
                break;
            case 16:
                // Pause and stop only apply when the chosen row is the current track of the
                // playlist the service is playing.
                if (!(audioService != null && playlist != null &&
                        playlist.isSameAs(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(index))) {
                    break;
                }
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intent =
                    new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
                break;
            case 17:
                // Same guard as for pause: only the current row of the list the service is playing
                // can be stopped.
                if (!(audioService != null && playlist != null &&
                        playlist.isSameAs(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(index))) {
                    break;
                }
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intentStop =
                    new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intentStop);
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean haveChange = false;
                    // This rewinds the track to its start. For the sounding track the player is
                    // also released. For any other track only the stored position is reset, and
                    // that needs the cache service.
                    if (playlist.isSameAs(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getItemUri(index), 0);
                        }
                        haveChange = true;
                    }
                    else {
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getItemUri(index), 0);
                            haveChange = true;
                        }
                    }
                    // The rows are redrawn so that the reset position shows.
                    if (haveChange) {
                        RecyclerView.Adapter adp = recyclerView.getAdapter();
                        if (adp != null) {
                            adp.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 14:
            case 15:
                // Both play entries start the chosen row through playTrackAt.
                playTrackAt(index);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 6:
                if (playlist != null) {
                    final AudioItem ai = playlist.getItem(index);
                    if (ai != null) {
                        // The item is stored first because onPrepareDialog(3) reads
                        // pendingTrackItem to start the lookup.
                        pendingTrackItem = ai;
                        showDialog(3);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group returns true, even when its feature flag made it do nothing.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken first, because onStart registers every receiver through it.
        localBroadcast = LocalBroadcastManager.getInstance(this);

        // Initialize views
        setToolbarTitle(R.string.Shoutcastradio_1588409259_00c81ae2a4_activity_title);
        // Inflate the radio controls into the stub
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // The stub is inflated before the play, pause and stop lookups below, so buttons that live
        // in the inflated layout can be found.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID leaves the inflated root with the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // RecyclerView is required here: setHasFixedSize is called without a null check.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Get app title style
        if (appTitleId == -1) {
            appTitleId = AppTitles.getTitleId(this);
        }

        // restore any saved instance state
        boolean haveTrackInfo = false;
        // The keys here mirror the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem =
                savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a lookup was in progress; it sets the max age to 0 in the
            // load below.
            if (pendingTrackItem != null) {
                haveTrackInfo = true;
            }
            trackInfoTitle =
                savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =
                savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =
                savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Get any extras
        Intent startIntent = getIntent();
        // Extras are read only on a fresh start, so a rotation does not repeat the auto-play
        // request.
        if (startIntent != null && savedInstanceState == null) {
            // -1 means no track was requested to auto-play.
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }

        startPending = false;

        // Start loading the playlist
        // Don't load playlist if it's expanding
        if (!Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.isLoading(
            this)) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Shoutcastradio_1588409259_00c81ae2a4_track_types,
                R.array.Shoutcastradio_1588409259_00c81ae2a4_track_files);
            if (playlistExpandable) {

                // The refresh item is needed because this list can be expanded again.
                refreshNeeded = true;
                // 60 * 60 * 24 * 1000 = 86,400,000 ms, so a saved playlist up to one day old is
                // accepted. When track info is showing or pending, the max age passed is 0
                // instead.
                long duration = 60 * 60 * 24 * 1000;
                if (showingTrackInfo || haveTrackInfo) {
                    duration = 0;
                }
                loadPlaylist(duration);
            }
            else {
                // A playlist that cannot be expanded is built from the resource arrays right here,
                // with no service round trip.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1588409259_00c81ae2a4/radio_playlist_1";
                expander = expander.fromResources(this,
                        R.array.Shoutcastradio_1588409259_00c81ae2a4_track_files,
                        R.array.Shoutcastradio_1588409259_00c81ae2a4_track_titles,
                        R.array.Shoutcastradio_1588409259_00c81ae2a4_track_descriptions,
                        R.array.Shoutcastradio_1588409259_00c81ae2a4_track_types);
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.playOrder = getPlayOrder();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClass = this.getClass().getName();
                playlist = expander.build();

                // audioService is normally still null here, so refreshList only fills the rows and
                // leaves any auto-play request for onServiceConnected.
                refreshList();
            }
        }
        else {
            // After a configuration change these flags come from the saved state instead.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1588409259_00c81ae2a4_track_types,
                    R.array.Shoutcastradio_1588409259_00c81ae2a4_track_files);
                refreshNeeded = playlistExpandable;
            }

            // An expansion that is already under way gets its animation back.
            if (Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // let's use multimedia volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Request advertisement for this view
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);

        // Ads are loaded into contentAdLayout here and again in onDelayedAdLoad.
        AdHelper.loadContentAd(this, layout);

        // get the display rotation
        Display display =
            ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Color.WHITE is 0xFFFFFFFF, which is -1 as an int. It therefore matches applyTheme's -1
        // marker, and the text colour is taken from the toolbar theme, not forced to white.
        applyTheme(Color.WHITE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Runs once per id until removeDialog. Dialog 3 is removed after each use, so its cancel
        // listener starts fresh, while dialog 2 is kept and refilled in onPrepareDialog.
        Dialog dialog;
        switch(id) {
            case 2:
                // No parent is passed; the dialog hosts the view itself.
                trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            // Closing or cancelling clears the flag so the dialog is not brought
                            // back after rotation.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface di) {
                            showingTrackInfo = false;
                        }
                    })
                .create();
                break;

            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        // Cancelling stops the lookup and clears pendingTrackItem, so a result
                        // that still arrives is dropped. The dialog is removed so it is rebuilt
                        // next time.
                        if (infoLoadTask != null) {
                            infoLoadTask.cancel(true);
                            infoLoadTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progress;
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu is built in full from radio_list_options_menu and then trimmed: share and
        // refresh are removed when they are not wanted.
        inflater.inflate(
            R.menu.radio_list_options_menu, menu);

        if (showShare) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                // Set an icon in the ActionBar
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item only exists for expandable playlists. Any animation asked for before
        // the menu was built is started now.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            // With refreshItem null, startRefreshAnimation only records the request and
            // stopRefreshAnimation only clears it.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Add ads to layout
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);

        AdHelper.loadContentAd(this, layout);
    }

    @Override
    public void onDestroy() {
        // The running lookup is cancelled so its callbacks do not reach a destroyed activity.
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingTrackItem = null;
        // Cleared so that no later callback acts on the service after the activity is gone.
        audioService = null;
        super.onDestroy();
    }

    /**
     * This method is called whenever a user
     * selects an item in the options menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled decides whether the base class also sees the item; the cases that set it to
        // false pass the item on.
        boolean handled = true;
        switch(item.getItemId()) {
            case R.id.goto_current_track:
            {
                if (handled) {
                    String msg = getString(R.string.no_current_track);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.refresh:
            {
                // The scroll position is saved first, so refreshList can restore it once the
                // expanded list arrives.
                saveListState();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();
            }
            break;
            case R.id.share:
            {
                String msg = "";
                // The service's now-playing text is preferred unless it is the "no track"
                // placeholder. A shareable uri is appended after a space.
                if (audioService != null &&
                    audioService.hasTrack()) {

                    final String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                        !title.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, title);
                    }

                    final AudioItem current = audioService.getCurrentItem();
                    if (current != null && current.hasShareableUri()) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += current.uri;
                    }
                } else {
                    // Without a service track, the text is built from our list's current item,
                    // provided the list has a current index.
                    if (playlist != null &&
                        playlist.getCurrentIndex() != -1) {
                        final AudioItem track = playlist.getCurrentItem();
                        msg = buildListeningText(track);
                    }
                }
                // If nothing could be built, the share text falls back to the app title.
                if (msg.length() == 0) {
                    String newTitle = AppTitles.getTitle(this, appTitleId);
                    msg = getString(R.string.listening_to, newTitle);
                }
                // The share intent is sent even when only the fallback text could be built.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(intent);
            }
            break;
            case R.id.stop:
            {
                // Stop from the menu sends the same action as the stop button.
                if (audioService != null) {
                    Intent stopIntent =
                        new Intent(
                                audioService.getStopAction(),
                                null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            break;
            case R.id.repeat_mode_off:
            {
                // Without a playlist, the repeat choices are passed on to the base class.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
            }
            break;
            case R.id.repeat_mode_all:
            {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
            }
            break;

            case R.id.repeat_mode_single:
            {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
            }
            break;
            case R.id.shuffle_mode_off:
            {
                setPlayOrder(Playlist.PlayOrder.SEQUENTIAL, null);
                handled = false;
            }
            break;
            case R.id.shuffle_mode_on:
            {
                setPlayOrder(Playlist.PlayOrder.SHUFFLE, null);
                handled = false;
            }
            break;
            default:
            {
                handled = false;
            }
        }
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The visible row is saved at every pause, so refreshList can scroll back to it.
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The dialog is filled only while showingTrackInfo holds and the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView =
                    (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title falls back to track_has_no_title.
                    textView.setText(trackInfoTitle != null &&
                            trackInfoTitle.length() > 0
                        ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each optional section follows the same rule: heading, divider and text are shown
                // together for a non-empty value and all hidden otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Scrolling is posted so it runs after the restored text has been laid
                        // out. Otherwise the saved offset would be clamped to an empty view.
                        final ScrollView scrollView =
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            Runnable runner = new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            };
                            scrollView.post(runner);
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // This runs every time dialog 3 is shown, including when it is re-shown after a
            // configuration change. pendingTrackItem survives that change through the saved
            // instance state, so the lookup restarts.
            AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // If the stream's uri equals lastBadHtml, the network lookup is skipped and
                    // the dialog opens with the empty result, showing only title and description.
                    if (hasChanged(item.uri)) {
                        pendingTrackItem = item;
                        StreamInfoTask.ErrorListener listener = new StreamInfoTask.ErrorListener() {
                            public void onStatsLoaded(ShoutcastStats result) {
                                AudioItem itm = pendingTrackItem;
                                if (itm != null) {
                                    showTrackInfo(itm, result);
                                }
                            }
                            public void onPartialResult(AudioItem track, ShoutcastStats result) {}
                            public void onStarted() {}
                            public void onCancelled() {}
                            // On error, the task and the item are cleared first; then the progress
                            // dialog is removed on the handler's thread and a short toast is
                            // shown.
                            public void onError(String url, int code) {
                                infoLoadTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    Runnable runner = new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            Toast.makeText(
                                                    Shoutcastradio_1588409259_00c81ae2a4.this,
                                                    R.string.track_does_not_have_information,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    };
                                    handler.post(runner);
                                }
                            }
                        };
                        // Live streams are queried by their uri. The result reaches showTrackInfo
                        // through the listener, which reads pendingTrackItem rather than the track
                        // argument. Once a cancel has cleared pendingTrackItem, a late result
                        // therefore shows nothing.
                        StreamInfoTask shoutcastTask = new StreamInfoTask(listener);
                        this.infoLoadTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{item.uri});
                    } else {
                        // The empty instance makes showTrackInfo show only the item's own title
                        // and description.
                        ShoutcastStats result = ShoutcastStats.empty();
                        showTrackInfo(item, result);
                    }
                } else {
                    pendingTrackItem = item;
                    // Same listener as for streams: on success it shows the info through
                    // pendingTrackItem, and on error it clears the state, removes the progress
                    // dialog and shows a toast.
                    StreamInfoTask.ErrorListener listener = new StreamInfoTask.ErrorListener() {
                        public void onStatsLoaded(ShoutcastStats result) {
                            AudioItem itm = pendingTrackItem;
                            if (itm != null) {
                                showTrackInfo(itm, result);
                            }
                        }
                        public void onPartialResult(AudioItem track, ShoutcastStats result) {}
                        public void onStarted() {}
                        public void onCancelled() {}
                        public void onError(String url, int code) {
                            infoLoadTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                Runnable runner = new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        Toast.makeText(
                                                Shoutcastradio_1588409259_00c81ae2a4.this,
                                                R.string.track_does_not_have_information,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                };
                                handler.post(runner);
                            }
                        }
                    };
                    if (item.isAsset()) {
                        AssetFileDescriptor afd = null;
                        String path = null;
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        // The task is recorded before the asset is opened, so a cancel can reach
                        // it.
                        infoLoadTask = assetTask;
                        try {
                            // Asset tracks are opened relative to the playlist folder. For
                            // example, folder "radio" and uri "a.mp3" give "radio/a.mp3". With no
                            // folder, the uri is used as is.
                            String relativePath = item.uri;
                            String rootFolder = playlist.folder;
                            if (rootFolder != null && !"".equals(rootFolder)) {
                                path = rootFolder + "/" + relativePath;
                            } else {
                                path = relativePath;
                            }
                            AssetManager assets = getAssets();
                            // openFd throws an IOException for an asset that is stored compressed,
                            // which leads into the catch below.
                            afd = assets.openFd(path);

                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch(IOException e) {
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                Runnable runner = new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        Toast.makeText(
                                            Shoutcastradio_1588409259_00c81ae2a4.this,
                                            R.string.track_does_not_have_information,
                                            Toast.LENGTH_SHORT).show();
                                    }
                                };
                                handler.post(runner);
                            }
                            return;
                        }
                    }
                    else {
                        // Tracks that are neither live streams nor assets have their tags read
                        // from the uri by a separate task type.
                        FileInfoTask metadataTask = new FileInfoTask(listener);
                        this.infoLoadTask = metadataTask;
                        metadataTask.execute(new String[]{item.uri});
                    }
                }
            } else {
                // With no pending item, the progress dialog is removed and an error toast is
                // shown.
                if (handler != null) {
                    Runnable runner = new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                            Toast.makeText(
                                    Shoutcastradio_1588409259_00c81ae2a4.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    };
                    handler.post(runner);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request codes 1 to 3 are the sound types that handleSoundRequest used. Only a granted
        // first result sets the sound, at the index stored beforehand.
        switch(requestCode) {
            case 1:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundOrError(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundOrError(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case 3:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundOrError(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
            }
            break;
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
        // The pending request is cleared whatever the outcome, so a later result for the same code
        // cannot act on a stale index.
        pendingType = -1;
        pendingIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            // The manager's stored status picks the action; any status other than EXPANDED or
            // SAVED leaves the list as it is.
            PlaylistStatus status = Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.getStatus(this);
            // An expanded playlist is expanded again on return. A saved one is reloaded from its
            // file.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else {
                if (status == PlaylistStatus.SAVED) {
                    // 1000 * 60 * 60 * 24 = 86,400,000 ms, a one-day limit on a saved playlist's
                    // age.
                    long maxAgeMillis = 1000 * 60 * 60 * 24;
                    loadPlaylist(maxAgeMillis);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // This is set while the instance is kept across a configuration change and cleared again
        // in onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The pending item is saved only when it is set, so restoring without a lookup gives null.
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The live scroll offset is read only while the dialog is open. Otherwise the key is left
        // out and restores as 0.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // The dialog texts are saved even while the dialog is closed, so onCreate always gets them
        // back.
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is read from preferences again on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // bind to service and register receiver
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent startIntent =
                new Intent("com.ixlerel.dev259507.app716202.audio.action.START",
                    null, this, AudioService.class);
            startIntent.putExtra(
                "com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only once per start. onStop unregisters it and sets it back
        // to null.
        if (audioServiceReceiver == null) {
            // One receiver covers the five AudioService broadcasts, and it acts on them only while
            // the service plays our list.
            IntentFilter filter =
                new IntentFilter("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcast.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            // SetRingtoneService reports through these two actions.
            IntentFilter filter =
                new IntentFilter("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                this.localBroadcast.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            // These five actions are the manager's replies for this screen.
            IntentFilter filter =
                new IntentFilter(
                    "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                "com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                this.localBroadcast.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes the controls now in case the service is already bound.
        updateProgress();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is saved only when it is built by expansion and the manager is not already
        // saving or expanding, so two writes of the same file never overlap.
        if (playlistExpandable &&
            !Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            // Cancelling makes the task's loops stop at the next track check and skips its redraw.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Both flags are reset so the next onStart binds again.
        if (serviceBound || serviceBindRequested) {
            // Unbinding also runs when the bind was requested but has not connected yet.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null) {
            this.localBroadcast.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            this.localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            this.localBroadcast.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // These cached views are looked up again after a restart. A null title view also makes
        // updateProgress reload the now-playing text.
        trackTitleView = null;
        seekBar = null;
        // The animation stops whenever the screen stops; it starts again only through onCreate's
        // isExpanding check or a new expansion.
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(
        int backgroundColor, int titleTextColor) {
        // -1 means no toolbar colour was found. A white title colour also equals -1 and falls back
        // to the theme.
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyTheme(titleTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int lastRotation = -1;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private SeekBar seekBar;
    /**
     * The visibility the blinker applies on its next run; it flips on every run.
     */
    private boolean blinkVisible = false;

    /**
     * Created on the thread that constructs the activity; the lookup callbacks post their UI work
     * here.
     */
    private final Handler handler = new Handler();

    /**
     * The list the rows show. It is replaced by built, loaded or expanded lists, and by the
     * service's own instance when both hold the same playlist.
     */
    private Playlist playlist;
    /**
     * The row to play once that is possible, taken from the AutoPlayTrack extra; -1 means none.
     * onServiceConnected or refreshList uses it up.
     */
    private int autoPlayTrack = -1;
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Blinks the current time text
     */
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                if (blinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * This runnable is called periodically by the activity to update the
     * progress in the seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                // display time in seek bar
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    // update again in a second
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormat.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    // update again in a second
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Receiver for broadcasts from the audio cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {}
    }

    /**
     * This broadcast receiver listens for changes in the audio playback and
     * updates the UI appropriately.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about a playlist other than ours are ignored, so the controls keep
            // showing our own list's state.
            if (!isPlayingCurrent()) {
                return;
            }
            // STATE_CHANGED carries the new state by name. Each state sets the buttons, blinker,
            // seek bar and time text, and all rows are redrawn after the switch.
            if ("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED".equals(action)) {
                String stateName =
                    intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.STATE");
                intent.getIntExtra(
                    "com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant.
                // Enum.valueOf throws for a null or unknown name.
                AudioService.PlaybackState state =
                    AudioService.PlaybackState.valueOf(stateName);
                switch(state) {
                    case Preparing:
                        // Preparing refreshes the title from the service and resets the progress
                        // to zero.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        if (blinker != null && timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Paused:
                        updatePlayButtons(false);
                        // While paused, the time text blinks. The Playing, Preparing and Stopped
                        // states stop the blinker and leave the text visible.
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    case Playing:
                        // Playing restarts the once-a-second progress updates through
                        // updateProgress.
                        updateProgress();
                        updatePlayButtons(true);
                        if (blinker != null && timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            // The seek bar is looked up lazily, because onStop clears it.
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayButtons(false);
                        if (blinker != null && timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // When stopped, the title is blanked unless it already shows the "no
                        // track" text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The rows are redrawn so the current row shows the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED".equals(action)) {
                // The new position comes with the broadcast and defaults to 0 when the extra is
                // missing.
                if (seekBar != null) {
                    int position =
                        intent.getIntExtra(
                            "com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormat.format(position));
                } else {
                    int position =
                        intent.getIntExtra(
                            "com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormat.format(position));
                }
            } else if ("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                    action)) {
                String text =
                    intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.NOW_PLAYING_TEXT");
                // Empty now-playing text is replaced by the "no track" text. While stopped, any
                // other title is blanked instead of shown.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null &&
                            audioService.getState() ==
                        AudioService.PlaybackState.Stopped) {
                        if (statusText != null &&
                            !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }

                setTrackTitle(text);
            } else if ("com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev259507.app716202.broadcast.ERROR".equals(action)) {
                String text =
                    intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.ERROR_MESSAGE");
                // An error message replaces the title; a missing message leaves the title as it
                // is.
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }

    /**
     * Receives the results of the SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * This handles messages from the PlaylistManager
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {

                // Does the service play this playlist (or none at all)?
                boolean wasPlaying =
                    (audioService != null &&
                     (audioService.getPlaylist() == null ||
                      audioService.getPlaylist().isSameAs(playlist)));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.PlayOrder playOrder = getPlayOrder();

                // The manager leaves the loaded list in its static slot; a null one changes
                // nothing.
                final Playlist loaded =
                    Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    // A loaded playlist takes the saved repeat mode and the current play order,
                    // whatever the file held.
                    playlist.repeatMode = repeatMode;
                    playlist.playOrder = playOrder;

                    // The service is offered the new list before refreshList runs, because
                    // refreshList's auto-play check compares our list with the service's.
                    syncServicePlaylist(playlist);
                    refreshList();

                    // save the playlist to file
                    savePlaylist();

                    if (wasPlaying) {
                        // If the service played this list or none, it now gets our instance,
                        // whatever syncServicePlaylist decided.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updateProgress();

                    // As in onServiceConnected, a paused session gets its blinking time text back.
                    if (audioService != null &&
                        isPlayingCurrent()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // If no saved playlist could be loaded, it is rebuilt by expanding from resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {

                // Does the service play this playlist (or none at all)?
                boolean wasPlaying = (audioService != null &&
                        (audioService.getPlaylist() == null ||
                            audioService.getPlaylist().isSameAs(playlist)));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.PlayOrder playOrder = getPlayOrder();

                final Playlist loaded =
                    Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.getCurrentPlaylist();

                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.playOrder = playOrder;

                    syncServicePlaylist(playlist);
                    refreshList();

                    // No save happens here, because expandPlaylist already asks the manager to
                    // save after expanding.
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // stop refresh animation
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409259_00c81ae2a4.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusName =
                    intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The STATUS extra must name a PlaylistStatus constant. Only an expansion
                    // error ends the refresh animation.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch(status) {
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

    /**
     * Runs off the main thread and brings cache entries into line with the files on disk and with
     * what the service is playing. The activity field must be set before execute. The loops check
     * isCancelled on every track so that a cancel in onStop ends them early.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Must be set before execute; doInBackground reaches the activity's playlist,
         * cacheService, audioService and hasCachedFile through it.
         */
        Shoutcastradio_1588409259_00c81ae2a4 activity;

        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean didChange = false;
            if (activity.playlist == null ||
                activity.cacheService == null) {

                if (activity.playlist != null) {
                    AudioCacheService service = activity.cacheService;
                }
            } else {

                boolean playingTrack = false;
                AudioItem ai = null;
                // Both preferences are read once per run.
                boolean autoCacheDownloads =
                    CachePreferences.isCacheEnabled();
                boolean autoDownloadEnabled =
                    CachePreferences.isAutoDownloadEnabled();
                // With a bound AudioService the loop also marks the playing track; without it,
                // only the downloaded marks are reconciled.
                if (activity.audioService != null) {
                    playingTrack =
                        activity.playlist.isSameAs(
                                activity.audioService.getPlaylist());
                    // When the service plays another playlist, the current item is an empty item.
                    // trackIsCurrent only counts together with playingTrack anyway.
                    ai = playingTrack
                        ? activity.audioService.getCurrentItem()
                        : AudioItem.empty();

                    final int trackCount = activity.playlist.size();

                    for (int index = 0;
                        index < trackCount && !isCancelled();
                        ++index) {

                        // get the track item to use
                        final AudioItem track =
                            activity.playlist.getItem(index);

                        if (track != null) {
                            final String trackUri = track.uri;
                            // trackIsCurrent compares the track with the service's current item,
                            // or with an empty item when the service plays another list.
                            final boolean trackIsCurrent =
                                track.isSameAs(ai);
                            // Only tracks the cache already knows about are reconciled.
                            if (activity.cacheService.contains(trackUri)) {
                                final CacheItem ci =
                                    activity.cacheService.getItem(trackUri);

                                if (ci.downloaded) {
                                    final boolean fileExists =
                                        activity.hasCachedFile(ci.fileName);
                                    // An entry marked cached keeps that mark only while caching is
                                    // enabled and its file still exists.
                                    if (!(autoCacheDownloads && fileExists)) {
                                        activity.cacheService.setDownloaded(trackUri, false);
                                        didChange = true;
                                    }
                                } else {
                                    // A finished download becomes cached if allowed and present on
                                    // disk. Otherwise it goes back to NONE.
                                    if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                        final boolean fileExists =
                                            activity.hasCachedFile(ci.fileName);
                                        if (autoCacheDownloads && fileExists) {
                                            activity.cacheService.setDownloaded(trackUri, true);
                                        } else {
                                            activity.cacheService.setState(
                                                trackUri, CacheItem.CacheState.NONE);
                                        }
                                        didChange = true;
                                    }
                                }

                                // get the cache state
                                CacheItem.CacheState state = ci.state;

                                // Queued tracks start downloading only when auto-download is on.
                                // Live streams and items that are not downloadable stay queued.
                                if (autoDownloadEnabled &&
                                    state == CacheItem.CacheState.QUEUED) {
                                    // start download for queued tracks
                                    if (track.isDownloadable() &&
                                        !track.type.isLiveStream()) {
                                        activity.cacheService.startDownload(track.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING ||
                                    state == CacheItem.CacheState.STREAMING) {
                                    if (playingTrack && trackIsCurrent) {
                                        // Don't change the cached state of
                                        // the current audio item
                                    } else {
                                        activity.cacheService.setState(
                                            trackUri, CacheItem.CacheState.STOPPED);
                                        didChange = true;
                                    }
                                }
                            }

                            // mark the current track as playing or paused
                            if (playingTrack && trackIsCurrent) {
                                // The sounding track is marked STREAMING, PLAYING or PAUSED from
                                // the service's live state. A stopped service leaves its mark as
                                // it is.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(
                                            trackUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(
                                            trackUri, CacheItem.CacheState.PLAYING);
                                    }
                                    didChange = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(
                                        trackUri, CacheItem.CacheState.PAUSED);
                                    didChange = true;
                                }
                            }
                        }
                    }
                } else {

                    // Without the audio service, only the downloaded flag is reconciled, by the
                    // same rules as above.
                    final int trackCount = activity.playlist.size();

                    for (int index = 0;
                        index < trackCount && !isCancelled();
                        ++index) {

                        // get the track item to use
                        final AudioItem track =
                            activity.playlist.getItem(index);

                        if (track != null) {
                            final String trackUri = track.uri;
                            if (activity.cacheService.contains(trackUri)) {
                                final CacheItem ci =
                                    activity.cacheService.getItem(trackUri);

                                if (ci.downloaded) {
                                    final boolean fileExists =
                                        activity.hasCachedFile(ci.fileName);
                                    if (autoCacheDownloads && fileExists) {
                                        // keep the cached flag
                                    } else {
                                        activity.cacheService.setDownloaded(trackUri, false);
                                        didChange = true;
                                    }
                                } else {
                                    if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                        final boolean fileExists =
                                            activity.hasCachedFile(ci.fileName);
                                        if (autoCacheDownloads && fileExists) {
                                            activity.cacheService.setDownloaded(trackUri, true);
                                        } else {
                                            activity.cacheService.setState(
                                                trackUri, CacheItem.CacheState.NONE);
                                        }
                                        didChange = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // didChange decides whether onPostExecute redraws the rows.
            return Boolean.valueOf(didChange);
        }

        @Override
        protected final void onCancelled() {
        }
        /**
         * onPostExecute runs on the main thread, so the adapter can be notified here.
         */
        @Override
        protected final void onPostExecute(Boolean didChange) {
            // The list is only redrawn when something changed and the task was not cancelled.
            if (!isCancelled()) {
                if (didChange && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
