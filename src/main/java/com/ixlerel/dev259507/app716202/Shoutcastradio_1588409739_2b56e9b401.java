/*
 * Runs a radio screen: a list of audio tracks built from resource arrays, a bar of play, pause and
 * stop controls, and long-press actions for track info, sharing, downloads and setting a track as
 * a ringtone, notification or alarm sound. The activity binds to AudioService in onStart and
 * unbinds in onStop, and audioService stays null until onServiceConnected runs, so most controls
 * do nothing before then. An expandable playlist arrives later from the playlist manager service
 * through PlaylistManagerReceiver, which passes it to the player with syncServicePlaylist; a plain
 * one is built in onCreate. Playback changes come back as local broadcasts to
 * AudioServiceReceiver, which updates the title, time, seek bar and buttons only while the service
 * holds this screen's playlist. A sound request that needs a permission waits in pendingType and
 * pendingItem until the permission or settings result arrives.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
 * Serves as its own click listener for the control bar and as the adapter's row-click and
 * context-menu listener, so taps and long presses on rows all come back to methods of this class.
 */
public class Shoutcastradio_1588409739_2b56e9b401 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean sEnabled = true;
    /**
     * Shared by every instance of this screen; isParentReachable asks it whether a parent screen
     * can be reached.
     */
    private static final AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Set in onCreate. All three receivers are registered with it in onStart and unregistered in
     * onStop, so they only hear broadcasts sent inside this app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Resolved once through AppTitles in onCreate; the share fallbacks use it to name the app when
     * no track text is available.
     */
    int appTitleId = -1;

    /**
     * The request kind (RINGTONE, NOTIFICATION or ALARM) waiting on a permission, with pendingItem
     * holding its list position. -1 in either means nothing is pending. Every path that ends a
     * request (grant, denial, cancel, negative button) resets both together.
     */
    private int pendingType = -1;
    private int pendingItem = -1;

    /**
     * Reloaded from PodcastPreferences at each onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Holds the background from the last toolbar swatch that was not -1.
     */
    private int controlsBackgroundColor;

    /**
     * Builds the analytics event name by lowering "Radio" and appending "_event", which gives
     * "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event"; //$NON-NLS-1$
    }

    /**
     * Builds the text for sharing one item. A titled item becomes its title followed by the
     * non-empty parts of artist, album and year in parentheses, comma-separated in that order,
     * then a space and the URI when the item has a shareable URI. An untitled item uses only its
     * URI. Example: title "Song", artist "A", no album, year "1999", not shareable gives "Song (A,
     * 1999)". The result is always passed through the listening_to format, including for a null
     * item, where the argument is empty.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = ""; //$NON-NLS-1$
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one detail is present; a bare title
                // stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    // title (artist, album, year) with only the parts that are set
                    String details = title + " ("; //$NON-NLS-1$
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album; //$NON-NLS-1$
                        }
                        if (hasYear) {
                            details = details + ", " + year; //$NON-NLS-1$
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year; //$NON-NLS-1$
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")"; //$NON-NLS-1$
                }
                // The title is non-empty in this branch, so the space before the URI is always
                // added.
                text = item.hasShareableUri() ? (title.length() > 0 ? title + " " : title) + item.uri : title; //$NON-NLS-1$
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Parks type and position as the pending request, then either asks for external storage write
     * permission or, if it is already held, sets the sound at once. The type itself (1, 2 or 3) is
     * the request code passed to requestPermissions, which is how onRequestPermissionsResult knows
     * which sound kind to set.
     */
    private void saveWithPermission(int type, int position) {
        pendingType = type;
        pendingItem = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the platform says a rationale is due, the app's own dialog comes first: OK
            // launches the system request, while the other button or a cancel drops the pending
            // request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1588409739_2b56e9b401.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingType);
                                        break;

                                    default:
                                        pendingType = -1;
                                        pendingItem = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingType = -1;
                                pendingItem = -1;
                            }
                        });
            } else {
                // No rationale needed, so the system prompt is shown directly with the type as its
                // request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // Permission already held: the local constant maps to the matching RingtoneManager
            // type, and the pending fields are cleared because no result will arrive. Any other
            // type value sets nothing.
            switch (type) {
                case RINGTONE:
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION:
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM:
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingType = -1;
            pendingItem = -1;
        }
    }

    /**
     * Starts the playlist manager service with the LOAD action, the JSON file name and the largest
     * age in milliseconds a saved playlist may have to be accepted. PlaylistManagerReceiver adopts
     * the playlist on PLAYLIST_LOADED and starts a full expansion on PLAYLIST_NOT_LOADED.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1588409739_2b56e9b401_playlist.json");
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * True when the resource track arrays need expansion by the playlist manager. It decides
     * whether the playlist is loaded from a saved file in onCreate, saved in onStop and re-synced
     * in onRestart, and it is kept across recreation through the saved state.
     */
    private boolean playlistIsExpandable;
    /**
     * Asks updateAdapter or onServiceConnected to play track 0. onCreate sets it false, and both
     * consumers clear it after use.
     */
    private boolean startFromBeginning;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item, held only while needRefreshAction is set; showRefresh swaps a spinner
     * into it.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request that arrived before the menu existed, so onCreateOptionsMenu can
     * show it later. It is saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * This screen's playlist. After onServiceConnected it can be the very object the service
     * holds, so changes to its index or modes are then seen by the player too.
     */
    private Playlist playlist;
    private CacheTask cacheTask;
    /**
     * Cancelled and cleared in onStop so a sync does not keep running after the screen is hidden.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Taken from the binder in onServiceConnected and cleared in onDestroy; null until the bind
     * completes.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Set from cacheConnection. Several actions send intents to AudioCacheService instead of
     * calling it directly when this is null.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;

    /**
     * Receives the result of a live-stream stats lookup. It clears the pending lookup, then on the
     * main thread through handler fills the track-info fields and opens the info dialog. Stats
     * other than the empty placeholder add lines for status, current and unique listeners, peak,
     * maximum and bitrate; otherwise only the title is shown. A null result records the URI in
     * lastBadHtml, so the next info request for that stream skips the lookup.
     */
    void showTrackInfoDialog(final AudioItem item, final ShoutcastStats stats) {
        infoLoadTask = null;
        gettingTrackInfo = null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The progress dialog is removed rather than dismissed, so it is built fresh
                    // the next time it is shown.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    StringBuilder sb = new StringBuilder();
                    // ShoutcastStats.empty() is compared by reference, so only that exact object
                    // counts as having no stats.
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
                        // A non-empty song title from the stream goes under the track title,
                        // separated by a blank line.
                        if (stats.getSongTitle().length() > 0) {
                            // The stream's song title is shown under the title, separated by a
                            // blank line.
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + stats.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A status of zero reads as offline; any other value reads as online.
                        sb.append(getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        sb.append(lineSeparator);
                        sb.append(getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners));
                        sb.append(lineSeparator);
                        sb.append(getString(R.string.metadata_peak_listeners, stats.peakListeners));
                        sb.append(lineSeparator);
                        sb.append(getString(R.string.metadata_max_listeners, stats.maxListeners));
                        sb.append(lineSeparator);
                        sb.append(getString(R.string.metadata_bitrate, stats.bitrate));
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = sb.toString();
                    // Artist, album and year are cleared so values from an earlier file track do
                    // not appear in this dialog.
                    trackInfoArtist = ""; //$NON-NLS-1$
                    trackInfoAlbum = ""; //$NON-NLS-1$
                    trackInfoYear = ""; //$NON-NLS-1$
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    // Only a null result marks the URI; the empty placeholder, which a marked URI
                    // itself produces, does not mark it again.
                    if (stats == null && isNewHtml(item.uri)) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Writes the order into the local playlist and into the service's playlist, which can be two
     * objects, then persists it under PLAYLIST_MODE so getPlayOrder returns it later. The message
     * is shown only when it is non-empty; the options menu passes null to stay silent.
     */
    private void setPlayOrder(Playlist.PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.playOrder = mode;
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.playOrder = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name()); //$NON-NLS-1$
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlayOrder for the repeat mode, except the service receives the mode
     * through setRepeatMode rather than a field on its playlist. The value is persisted under
     * REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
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
                editor.putString("REPEAT_MODE", mode.name()); //$NON-NLS-1$
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; a cancel by
     * back press or outside touch goes to cancelListener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Shows pause and hides play only when playing is true and the service holds this screen's
     * playlist; in every other case play shows and pause hides. The buttons are looked up on first
     * use and cached.
     */
    private void updatePlayButtons(boolean playing) {
        boolean active = playing && isCurrentPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (active) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (active) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the name is non-empty and a file exists at the
     * path the service gives for that name.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * A URI counts as new unless it equals lastBadHtml, the last stream whose stats lookup
     * returned null. A null URI is never new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Parks the request, then explains the need and, on OK, opens the system screen for changing
     * system settings for this package under REQUEST_WRITE_SETTINGS. onActivityResult resumes the
     * request through saveWithPermission once canWriteSettings holds.
     */
    private void requestSettingsPermission(int type, int position) {
        pendingType = type;
        pendingItem = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev259507.app716202")); //$NON-NLS-1$
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;

                            default:
                                pendingType = -1;
                                pendingItem = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingItem = -1;
                    }
                });
    }

    /**
     * Created while the activity is built on the main thread, so runnables posted to it can touch
     * views and dialogs when a lookup callback arrives.
     */
    private final Handler handler = new Handler();

    /**
     * One Toast is reused so a quick series of messages replaces the text on screen instead of
     * queueing several toasts.
     */
    private Toast toast = null;

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); //$NON-NLS-1$
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Tint for the control bar's icons and text; starts at 0xdfffffff and is replaced by
     * applyToolbarColor.
     */
    private int color = 0xdfffffff;
    /**
     * Secondary tint derived from color by applyToolbarColor.
     */
    private int altColor = color;

    /**
     * Chooses the tint, derives altColor from the toolbar theme, and applies the tint to the play,
     * pause and stop icons and to the title and time text. With -1 and no toolbar theme, color
     * keeps its previous value and altColor copies it.
     */
    private void applyToolbarColor(int baseColor) {
        // -1 means: take the color from the toolbar theme
        if (baseColor == -1) {
            int theme = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                baseColor = ThemeAttributes.getTextColor(ThemeAttributes.getThemedContext(this, theme));
                color = baseColor;
            }
        } else {
            color = baseColor;
        }
        altColor = color;
        int theme = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            altColor = ThemeAttributes.getSecondaryColor(ThemeAttributes.getThemedContext(this, theme), color);
        }
        ImageView imgBtn = (ImageView) findViewById(R.id.play);
        if (imgBtn != null) {
            imgBtn.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        imgBtn = (ImageView) findViewById(R.id.pause);
        if (imgBtn != null) {
            imgBtn.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(color);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(color);
        }
        imgBtn = (ImageView) findViewById(R.id.stop);
        if (imgBtn != null) {
            imgBtn.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position holds an
     * item, the item is not a live stream and, for a ringtone, the device has a phone radio; each
     * failure shows a long toast and stops. On success the item, the playlist folder and the
     * RingtoneManager type go to SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts
     * SetRingtoneReceiver listens for.
     */
    private void setAsSound(int position, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem track = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (track != null) {
                    if (track.type.isLiveStream()) {
                        // getSoundName throws for any type other than the three RingtoneManager
                        // constants, so type must be one of them.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                    ringtoneIntent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_ITEM", track);
                    ringtoneIntent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    ringtoneIntent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(ringtoneIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private TextView timeCurrentView;
    /**
     * The last text given to setTrackTitle. It is saved across recreation and compared against
     * no_track when playback stops.
     */
    private String statusText;
    private boolean blinkVisible = false;

    // blinks the elapsed time while playback is paused
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            // Each tick flips the time view between visible and invisible; stopBlinking makes it
            // visible again.
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    private SeekBar seekBar;

    /**
     * Refreshes the seek bar and elapsed time once, then reposts itself 1000 ms later while the
     * service still reports playing, so the loop ends by itself when playback stops. A position of
     * -1 means none is known and shows 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setTimeText(TimeFormat.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    // Without a seek bar only the time text is updated, and the repost goes
                    // through the time view.
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setTimeText(TimeFormat.format(pos));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Looks the time view up on first use and caches it; the blink and progress code use that
     * cached view.
     */
    private void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Does nothing until the time view has been found, since there is no view to make visible
     * again.
     */
    private void stopBlinking() {
        if (blinker != null && timeCurrentView != null) {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Puts the seek bar back to 0 and the time to 0:00, looking the seek bar up first if needed.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Marks the position current in the local playlist, gives the playlist to the service and
     * sends it a play action with the track index. If the service is not bound yet it also binds,
     * and onServiceConnected refreshes the views; otherwise they refresh at once. Nothing is sent
     * when the adapter has no item at that position or the service is null.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem clip = adapter != null ? adapter.getItem(position) : null;
        if (clip != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // Player type 3 is set everywhere this screen hands a playlist to the service and is
            // also sent as the PLAYER_TYPE extra.
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", position);
            startService(playIntent);
            // Clearing the cached title view makes updateNowPlaying write the title again, since
            // it only does so while this field is null.
            trackTitleView = null;
            if (!serviceBound) {
                // Marking the bind as requested stops onStart from binding a second time before
                // the connection arrives.
                bindRequested = true;
                bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
                return;
            }
            updateNowPlaying();
        }
    }

    private TextView trackTitleView;

    /**
     * Records the text in statusText even when the title view cannot be found, so it is still
     * saved and compared later.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Only the three RingtoneManager types used on this screen are accepted; any other value
     * throws IllegalArgumentException.
     */
    private String getSoundName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + type); //$NON-NLS-1$
    }

    /**
     * Builds a playlist with this screen's name, play order and repeat OFF without calling
     * fromResources, and puts it in the playlist manager's current-playlist slot. It then starts
     * the manager with the EXPAND action, the resource array ids for files, titles, descriptions
     * and types, the JSON file name and a request to save afterwards, and shows the spinner.
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides the spinner again.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1588409739_2b56e9b401/radio_playlist_8"; //$NON-NLS-1$
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.playOrder = getPlayOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClass = getClass().getName();
        Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1588409739_2b56e9b401_track_files);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1588409739_2b56e9b401_track_titles);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1588409739_2b56e9b401_track_descriptions);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1588409739_2b56e9b401_track_types);
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1588409739_2b56e9b401_playlist.json");
        intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefresh();
    }

    /**
     * Saves the scroll position and player state on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveState();
        retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates the adapter the first time, otherwise gives it the current playlist, then restores
     * the saved scroll position. With both a playlist and the service present, a pending
     * autoPlayTrack or startFromBeginning starts playback only when the service is stopped, or
     * paused on another playlist; a playing service is left alone. With neither request pending it
     * returns early.
     */
    private void updateAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1588409739_2b56e9b401));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // This reads as isStopped() || (isPaused() && !samePlaylist). It plays when the
                // service is stopped, or when it is paused on a different playlist.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                // Cleared even when nothing was played, so the launch intent's track auto-plays at
                // most once.
                autoPlayTrack = -1;
            } else if (startFromBeginning) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            } else {
                return;
            }
            startFromBeginning = false;
        }
    }

    /**
     * The shared preference file that holds PLAYLIST_MODE and REPEAT_MODE. The scroll position and
     * player state go to the activity's own preferences through getPreferences instead.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences(
                "com.ixlerel.dev259507.app716202.AudioActivity", Context.MODE_PRIVATE); //$NON-NLS-1$
    }

    /**
     * A stored order wins; without one, the local playlist's order, then the service's, then
     * SEQUENTIAL. A stored string that is not a PlayOrder constant makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.PlayOrder getPlayOrder() {
        String saved = getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.PlayOrder mode = (saved != null ? Playlist.PlayOrder.valueOf(saved) : null);
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.playOrder;
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = Playlist.PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * OFF is the default when nothing is stored.
     */
    private Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }

    /**
     * Scrolls to the row saved by saveState, or to row 0 when nothing is stored.
     */
    private void restoreScrollPosition() {
        SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0); //$NON-NLS-1$
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, with NO_POSITION stored as 0, plus the playlist's player
     * state and current index. Nothing is written before the layout manager exists.
     */
    private void saveState() {
        if (layoutManager != null) {
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == RecyclerView.NO_POSITION) {
                pos = 0;
            }
            SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos); //$NON-NLS-1$
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name()); //$NON-NLS-1$
                        editor.putInt("currentTrack", playlist.getCurrentIndex()); //$NON-NLS-1$
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Activity request code for the write-settings screen. RINGTONE, NOTIFICATION and ALARM serve
     * as context-menu group ids, permission request codes and pendingType values at once, so they
     * must stay distinct from the other group ids (4, 6 and 11 to 19) that onContextItemSelected
     * uses.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    private static final int RINGTONE = 1;
    private static final int NOTIFICATION = 2;
    private static final int ALARM = 3;
    /**
     * Each gates both the matching context-menu entry and its handler in onContextItemSelected.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;
    /**
     * serviceBound holds from onServiceConnected until a disconnect or onStop. bindRequested marks
     * a bind already issued, so onStart and playTrack do not bind twice and onStop still unbinds
     * before the connection has arrived.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * On connect, the service is taken from the binder, the now-playing views refresh and blinking
     * resumes if the service is paused on this playlist. Then the playlists are reconciled: if the
     * service holds a non-empty playlist that isSameAs this one, the activity adopts the service's
     * object so both share state; if it holds none or an empty one, it receives this playlist. A
     * pending autoPlayTrack is then played and takes precedence over startFromBeginning.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updateNowPlaying();
            if (audioService != null && isCurrentPlaylistActive()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    startFromBeginning = false;
                    return;
                }
                if (startFromBeginning) {
                    playTrack(0);
                    startFromBeginning = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * On connect, calls mergeCache with audio_cache.dat and then openCache with this screen's own
     * cache file, in that order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.mergeCache("audio_cache.dat"); //$NON-NLS-1$
            audioCacheService.openCache("Shoutcastradio_1588409739_2b56e9b401_cache.dat"); //$NON-NLS-1$
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The task reference is dropped because the service it works with is gone.
            cacheBound = false;
            cacheTask = null;
        }
    };

    private ImageButton stopButton;

    /**
     * Inflates the radio controls into their stub, wires the buttons and the list, and restores
     * the dialog, title and menu state. It reads AutoPlayTrack only on a fresh launch, then
     * obtains the playlist: unless the manager is already loading or expanding, an expandable
     * playlist is loaded from its saved file and a plain one is built from the resource arrays.
     * While the manager is busy only the flags are set, and its broadcast supplies the playlist
     * later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1588409739_2b56e9b401_activity_title);

        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated root's own id instead of giving it the stub's id.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appTitleId == -1) {
            appTitleId = AppTitles.getTitleId(this);
        }

        boolean showTrackInfo = false;
        if (savedInstanceState != null) {
            // showTrackInfo is a local copy used only to choose the load age below; a lookup that
            // was still running when the activity was saved also counts.
            showTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            showingTrackInfo = showTrackInfo;
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_HTML);
            gettingTrackInfo = savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (gettingTrackInfo != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistIsExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        Intent startedIntent = getIntent();
        if (startedIntent != null && savedInstanceState == null) {
            // Read only on a fresh start, so a recreated activity does not auto-play again; -1
            // means no track was requested.
            autoPlayTrack = startedIntent.getIntExtra("AutoPlayTrack", -1); //$NON-NLS-1$
            startedIntent.getBooleanExtra("fromNotification", false); //$NON-NLS-1$
        }
        startFromBeginning = false;

        // The manager's status is checked first so that a second load or expansion is not started
        // while one is already in progress.
        if (!Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1588409739_2b56e9b401_track_types, R.array.Shoutcastradio_1588409739_2b56e9b401_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // A saved playlist up to 24 hours old is accepted. While track info is being shown
                // or restored, 0 is passed instead.
                long maxAge = !showingTrackInfo && !showTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L;
                startPlaylistLoad(maxAge);
            } else {
                // Non-expandable playlist: it is built here from the four resource arrays and
                // shown at once, without the manager.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1588409739_2b56e9b401/radio_playlist_8"; //$NON-NLS-1$
                expander = expander.fromResources(this,
                        R.array.Shoutcastradio_1588409739_2b56e9b401_track_files, R.array.Shoutcastradio_1588409739_2b56e9b401_track_titles,
                        R.array.Shoutcastradio_1588409739_2b56e9b401_track_descriptions, R.array.Shoutcastradio_1588409739_2b56e9b401_track_types);
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.playOrder = getPlayOrder();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClass = getClass().getName();
                playlist = expander.build();
                updateAdapter();
            }
        } else {
            // On a fresh start the flags are computed here; a recreated activity already restored
            // them from the bundle.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1588409739_2b56e9b401_track_types, R.array.Shoutcastradio_1588409739_2b56e9b401_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            // Shows the spinner for an expansion already running; the PLAYLIST_EXPANDED broadcast
            // hides it.
            if (Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.isExpanding(this)) {
                showRefresh();
            }
        }

        // Hardware volume keys control the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 applies the toolbar theme's text color before any swatch arrives;
        // onToolbarSwatchReady may replace it.
        applyToolbarColor(-1);
    }

    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (canSetRingtone && hasTelephony()) {
                menu.add(RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotification) {
                menu.add(NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarm) {
                menu.add(ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (canShare) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingItem != -1) {
                    saveWithPermission(pendingType, pendingItem);
                }
            } else {
                pendingType = -1;
                pendingItem = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
                startService(playIntent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (isCurrentPlaylistActive()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.next) {
            if (isCurrentPlaylistActive()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.indicator_shuffle) {
            // The toggle reads the stored order, so any order other than SEQUENTIAL switches back
            // to SEQUENTIAL.
            if (getPlayOrder() == Playlist.PlayOrder.SEQUENTIAL) {
                setPlayOrder(Playlist.PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setPlayOrder(Playlist.PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
            Playlist.RepeatMode current = getRepeatMode();
            switch (current) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Row positions are never -1, so such an item did not come from this menu.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem track = playlist.getItem(itemId);
                if (track != null) {
                    gettingTrackInfo = track;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }
        // Write-settings access is checked before storage permission; without it,
        // requestSettingsPermission parks the request and onActivityResult resumes it.
        switch (groupId) {
            case RINGTONE:
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        saveWithPermission(RINGTONE, itemId);
                    } else {
                        requestSettingsPermission(RINGTONE, itemId);
                    }
                }
                break;
            case NOTIFICATION:
                if (canSetNotification) {
                    if (canWriteSettings()) {
                        saveWithPermission(NOTIFICATION, itemId);
                    } else {
                        requestSettingsPermission(NOTIFICATION, itemId);
                    }
                }
                break;
            case ALARM:
                if (canSetAlarm) {
                    if (canWriteSettings()) {
                        saveWithPermission(ALARM, itemId);
                    } else {
                        requestSettingsPermission(ALARM, itemId);
                    }
                }
                break;
            case 4:
                if (canShare) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(itemId);
                        if (track != null) {
                            String text = getNowPlayingText(track);
                            // When the built text is empty, the share names the app instead of a
                            // track.
                            String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, AppTitles.getTitle(this, appTitleId)) : text;
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain"); //$NON-NLS-1$
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);
                    // Download-and-play applies only to downloadable, non-live tracks. A PLAY
                    // intent for AudioService carries the track index, player type, playlist id,
                    // manager prefix, optional title and a pending intent that reloads the saved
                    // playlist. It is wrapped in a PendingIntent with a fresh request code from
                    // IdGenerator and passed to the download as its autoplay intent; distinct
                    // request codes keep one track's PendingIntent from replacing another's.
                    if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = track.title;
                        Intent playIntent = new Intent("com.ixlerel.dev259507.app716202.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1588409739_2b56e9b401_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // With the cache service bound the download is requested directly;
                            // otherwise the same request goes as a DOWNLOAD intent through
                            // startService.
                            if (audioCacheService != null) {
                                audioCacheService.download(track.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);
                    // Plain download of a downloadable, non-live track, with AUTOPLAY false when
                    // sent as an intent.
                    if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", track.uri);
                            downloadIntent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.startDownload(track.uri);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it the tap does nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }
                break;
            case 14:
            // Both groups play the row and log the event.
            case 15:
                playTrack(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause and stop act only when the row is the current track of the playlist the
                // service holds.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                // Resets the row's saved play position to 0. If the row is the service's current
                // track, playback is stopped first; otherwise only the cache position is reset,
                // which needs the bound cache service. The list redraws only when something
                // changed.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getItemUri(itemId), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getItemUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Deletes the row's cached copy, directly or through a DELETE intent when the
                // cache service is not bound.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", track.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteDownload(track.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        Playlist.PlayOrder mode;
        Playlist.RepeatMode rmode;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                ret = true;
                break;
            case R.id.refresh:
                // Saves the scroll state first, then runs expansion again from the resource
                // arrays.
                saveState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                ret = true;
                break;
            case R.id.shuffle_mode_off:
                mode = Playlist.PlayOrder.SEQUENTIAL;
                setPlayOrder(mode, null);
                break;
            case R.id.shuffle_mode_on:
                mode = Playlist.PlayOrder.SHUFFLE;
                setPlayOrder(mode, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    rmode = Playlist.RepeatMode.OFF;
                    setRepeatMode(rmode, null);
                    ret = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    rmode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(rmode, null);
                    ret = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    rmode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(rmode, null);
                    ret = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                ret = true;
                break;
            // Prefers the service's now-playing text, skipping the no_track placeholder, followed
            // by the current item's shareable URI. Without a service track it uses the local
            // current item; if both yield nothing, it names the app.
            case R.id.share:
                String shareText = ""; //$NON-NLS-1$
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (shareText.length() > 0) {
                            shareText += " "; //$NON-NLS-1$
                        }
                        shareText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = getNowPlayingText(playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppTitles.getTitle(this, appTitleId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain"); //$NON-NLS-1$
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                ret = true;
                break;
        }
        return ret || super.onOptionsItemSelected(item);
    }

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Contents of the track-info dialog. They are written just before showDialog and saved in
     * onSaveInstanceState so the dialog can be filled again after recreation; a null or empty
     * value hides its section.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being looked up, set while the progress dialog is up. It is saved to
     * the bundle and restored in onCreate.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running lookup; cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    InfoLoadTask infoLoadTask;
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo"; //$NON-NLS-1$
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo"; //$NON-NLS-1$
    private static final String KEY_LAST_BAD_HTML = "LastBad7Html"; //$NON-NLS-1$
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle"; //$NON-NLS-1$
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum"; //$NON-NLS-1$
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist"; //$NON-NLS-1$
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear"; //$NON-NLS-1$
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast"; //$NON-NLS-1$
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription"; //$NON-NLS-1$
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY"; //$NON-NLS-1$
    private static final String KEY_STATUS_TEXT = "StatusText"; //$NON-NLS-1$
    private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady"; //$NON-NLS-1$
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction"; //$NON-NLS-1$
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable"; //$NON-NLS-1$
    /**
     * The last stream URI whose stats lookup returned null; saved across recreation.
     */
    volatile String lastBadHtml;
    /**
     * True while the info dialog should show current data; OK or cancel clears it.
     */
    boolean showingTrackInfo;
    /**
     * The info dialog's inflated content, kept so onPrepareDialog and onSaveInstanceState can
     * reach its views.
     */
    private View trackInfoView;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoLoadTask != null) {
                            infoLoadTask.cancel(true);
                            infoLoadTask = null;
                            gettingTrackInfo = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled unless showingTrackInfo was set by the code that asked for the
            // dialog.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }
            TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (text != null) {
                text.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
            }

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.GONE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }
                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            }

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            } else {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.GONE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.GONE);
                }
                if (albumText != null) {
                    albumText.setVisibility(View.GONE);
                }
            }

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            } else {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.GONE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.GONE);
                }
                if (yearText != null) {
                    yearText.setVisibility(View.GONE);
                }
            }

            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            } else {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.GONE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.GONE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setVisibility(View.GONE);
                }
            }

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after layout; trackInfoScrollY is 0 for new
                    // data and the saved offset after recreation.
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.GONE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.GONE);
                }
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem currentTrack = gettingTrackInfo;
            if (currentTrack != null) {
                if (currentTrack.type.isLiveStream()) {
                    // A stream whose last lookup returned null goes straight to the dialog with
                    // empty stats instead of being looked up again.
                    if (isNewHtml(currentTrack.uri)) {
                        gettingTrackInfo = currentTrack;
                        StreamInfoTask.Listener callback = new StreamInfoTask.Listener() {

                            @Override
                            public void onStatsLoaded(final ShoutcastStats stats) {
                                showTrackInfoDialog(currentTrack, stats);
                            }
                        };
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        infoLoadTask = streamTask;
                        streamTask.execute(currentTrack.uri);
                        return;
                    }
                    showTrackInfoDialog(currentTrack, ShoutcastStats.empty());
                    return;
                }
                gettingTrackInfo = currentTrack;
                // The task and the pending track are cleared on every result; only a non-null
                // result opens the info dialog.
                TrackInfoCallback callback = new TrackInfoCallback() {

                    @Override
                    public void onTrackInfo(final TrackInfo data) {
                        infoLoadTask = null;
                        gettingTrackInfo = null;
                        if (data != null) {
                            if (handler != null) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        // A blank title in the metadata falls back to the
                                        // playlist's title.
                                        trackInfoTitle = TextUtils.isEmpty(data.title) ?
                                                currentTrack.title : data.title;
                                        trackInfoAlbum = data.album;
                                        trackInfoArtist = data.artist;
                                        trackInfoYear = data.year;
                                        trackInfoShoutcast = ""; //$NON-NLS-1$
                                        trackInfoDescription = currentTrack.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    }
                };
                if (currentTrack.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(callback);
                    infoLoadTask = assetTask;
                    try {
                        String assetFileName = currentTrack.uri;
                        String foldername = playlist.folder;
                        // Asset names are relative to the playlist folder when it has one: folder
                        // "radio" and uri "a.mp3" open "radio/a.mp3".
                        assetFileName = foldername != null && !"".equals(foldername) ? //$NON-NLS-1$
                                foldername + "/" + assetFileName : assetFileName; //$NON-NLS-1$
                        AssetFileDescriptor afd = getAssets().openFd(assetFileName);
                        assetTask.execute(afd);
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoLoadTask = null;
                        gettingTrackInfo = null;
                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    trackInfoTitle = currentTrack.title;
                                    trackInfoAlbum = ""; //$NON-NLS-1$
                                    trackInfoArtist = ""; //$NON-NLS-1$
                                    trackInfoYear = ""; //$NON-NLS-1$
                                    trackInfoShoutcast = ""; //$NON-NLS-1$
                                    trackInfoDescription = currentTrack.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                    return;
                }
                FileInfoTask fileTask = new FileInfoTask(callback);
                infoLoadTask = fileTask;
                fileTask.execute(currentTrack.uri);
                return;
            }
            // With no pending track there is nothing to look up, so the progress dialog is
            // removed; the removal is posted to run after the current show.
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingItem = -1;
    }

    /**
     * Puts an indeterminate progress layout in place of the refresh item; if the menu is not built
     * yet, progressWhenReady keeps the request for onCreateOptionsMenu.
     */
    private void showRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clears the spinner and any request still waiting for the menu.
     */
    private void hideRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
        }
        progressWhenReady = false;
    }

    private boolean showShareItem = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareItem) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefresh();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        playbackMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.ixlerel.dev259507.app716202.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev259507.app716202.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistIsExpandable && !Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefresh();
    }

    @Override
    public void onDestroy() {
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (gettingTrackInfo != null) {
            savedInstanceState.putParcelable(KEY_GETTING_TRACK_INFO, gettingTrackInfo);
        }
        savedInstanceState.putString(KEY_LAST_BAD_HTML, lastBadHtml);
        savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                savedInstanceState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_READY, progressWhenReady);
        savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
        savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyToolbarColor(textColor);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1588409739_2b56e9b401_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio"; //$NON-NLS-1$
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * An empty body, so the superclass version does not run.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Acts only while the service holds this screen's playlist. It sets the title only if the
     * title view is not cached yet, shows the current position, schedules progressRunnable while
     * playing and updates the play and pause buttons.
     */
    private void updateNowPlaying() {
        if (audioService != null && isCurrentPlaylistActive()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                setTimeText(pos != -1 ? TimeFormat.format(pos) : "0:00");
                // setTimeText just above has looked the time view up, so the progress loop can be
                // posted on it here.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    private boolean isCurrentPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Below API level M, writing system settings needs no runtime grant, so the check passes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means no
        // phone radio.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Track index from the launch intent's AutoPlayTrack extra, -1 for none. It is used up by
     * updateAdapter or onServiceConnected, whichever first finds both a playlist and the service.
     */
    private int autoPlayTrack = -1;

    /**
     * Hands a newly loaded or expanded playlist to the service while keeping the track it plays.
     * When the service's list is another object that isSameAs the new list, its current index is
     * kept if it still points at the playing item; otherwise the playing item is searched in the
     * new list, first as an item, then by URI. Example: service index 3 holding the playing item
     * keeps 3; if the playing item sits at 5 in the new list, 5 is used. A service list that is
     * not the same playlist makes the method return untouched.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.init();
                // If the service already holds the old local list, index matching is skipped and
                // only the player state is copied.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            index = newPlaylist.indexOf(currentTrack);
                            if (index == -1) {
                                // try by uri next
                                index = newPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's current playback state before it replaces the
                // service's list.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Receives SetRingtoneService outcomes; both actions are accepted and ignored here.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // nothing to do
            } else if ("com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR".equals(action)) {
                // nothing to do
            }
        }
    }

    /**
     * The playlist is not carried in the intent; it is placed in the manager's current-playlist
     * slot first, then the manager is asked to save it under the JSON file name.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1588409739_2b56e9b401_playlist.json");
        Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Ignores every broadcast while the service holds another playlist. STATE_CHANGED drives the
     * buttons, blinking and progress for each playback state and redraws the list;
     * POSITION_CHANGED moves the seek bar and time; NOW_PLAYING_TEXT_CHANGED updates the title;
     * ERROR shows its message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isCurrentPlaylistActive()) {
                return;
            }

            if ("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED".equals(action)) {
                String data = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(data)) {
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        resetProgress();
                        updatePlayButtons(false);
                        stopBlinking();
                        // On stop the title is blanked unless it already shows no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        updateNowPlaying();
                        updatePlayButtons(true);
                        stopBlinking();
                        break;
                    }
                    // While paused the time blinks and the play button shows.
                    case Paused: {
                        updatePlayButtons(false);
                        startBlinking();
                        break;
                    }
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormat.format(position));
                } else {
                    int position = intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormat.format(position));
                }
            } else if ("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String data = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.NOW_PLAYING_TEXT");
                if (data == null || data.length() == 0) {
                    data = getString(R.string.no_track);
                } else {
                    // While stopped, incoming text is replaced by an empty title unless the title
                    // already shows no_track, matching the Stopped branch.
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        data = "";
                    }
                }

                setTrackTitle(data);
            } else if ("com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.ixlerel.dev259507.app716202.broadcast.ERROR".equals(action)) {
                String data = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.ERROR_MESSAGE");
                if (data != null) {
                    setTrackTitle(data);
                }
            }
        }
    }

    private int lastRotation = -1;

    /**
     * Handles the manager's results. LOADED and EXPANDED adopt the manager's current playlist with
     * this screen's stored repeat mode and order, sync it into the service and refresh the list;
     * LOADED also saves it back and refreshes the now-playing views. NOT_LOADED starts an
     * expansion, and an ERROR_EXPANDING status hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // the service gets the new playlist only if it has none or is in phase with the current one
                boolean matchesCurrentPlayer = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));
                // matchesCurrentPlayer was taken against the old list, before the assignment below
                // replaces it. The stored modes override any modes in the loaded list.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayOrder playOrder = getPlayOrder();
                Playlist loadedPlaylist = Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playOrder = playOrder;
                    syncServicePlaylist(playlist);
                    updateAdapter();
                    savePlaylist();
                    if (matchesCurrentPlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlaying();
                    // Blinking resumes when the service is paused on the adopted playlist.
                    if (audioService != null && isCurrentPlaylistActive()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean matchesCurrentPlayer = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlayOrder playOrder = getPlayOrder();
                Playlist loadedPlaylist = Shoutcastradio_1588409739_2b56e9b401_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.playOrder = playOrder;
                    syncServicePlaylist(playlist);
                    updateAdapter();
                    if (matchesCurrentPlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner hides even when the manager had no playlist to hand over.
                hideRefresh();
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do
            } else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409739_2b56e9b401.PlaylistManager.broadcast.ERROR".equals(action)) {
                String data = intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS");
                if (data != null) {
                    // Only ERROR_EXPANDING has an effect; other statuses are ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(data);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // brings the cache state of every playlist item in line with the cache files and the player
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute, since doInBackground reads the playlist and both services
         * through it.
         */
        Shoutcastradio_1588409739_2b56e9b401 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean storageAvailable = CachePreferences.isCacheEnabled();
                boolean downloadAllowed = CachePreferences.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem current = isActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameAs(current);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // The state read here is the one fetched before the updates above.
                                CacheItem.CacheState state = cacheItem.state;
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLiveStream()) {
                                        activity.audioCacheService.startDownload(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isActive || !isCurrent)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            if (isActive && isCurrent) {
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        // A player that is neither playing nor paused leaves the
                                        // current row's state as it is.
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    // Without the player only the downloaded flag and the
                                    // DOWNLOADED state are checked against the file on disk.
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Redraws the list only for a run that was not cancelled and changed something.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
