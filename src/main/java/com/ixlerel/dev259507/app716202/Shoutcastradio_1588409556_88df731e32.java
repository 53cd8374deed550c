/*
 * Runs a radio station list screen: it shows a playlist in a RecyclerView, binds to AudioService
 * to play it, and mirrors the service's state, position and now-playing text through local
 * broadcasts. The playlist is built straight from resource arrays or comes from the
 * PlaylistManager service, whose LOADED, NOT_LOADED and EXPANDED broadcasts install it, sync it
 * into the service and redraw the list. Once the two lists match, the activity and the service
 * share one playlist object, and most UI updates run only while isPlaylistInService holds. onStart
 * binds and registers receivers and onStop undoes both; context-menu actions chain permission
 * prompts, info-fetch tasks and dialogs 2 and 3.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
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
 * The class is its own click listener for the play, pause and stop buttons and the playlist
 * adapter's item-click and context-menu callback, so the adapter reports taps and long presses
 * straight into onItemClick and onCreateItemContextMenu.
 */
public class Shoutcastradio_1588409556_88df731e32
  extends AndromoActivity
  implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
  private static boolean sharedFlag = true;
  /**
   * Static and so shared by every instance; isParentReachable asks it whether the "material"
   * parent screen can be reached.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  /**
   * Background color taken from the toolbar swatch in onToolbarSwatchReady and painted onto the
   * music controls.
   */
  private int controlsColor;
  /**
   * Last text placed in the title view. It is kept even when the view is not found yet, saved as
   * "StatusText", restored in onCreate and compared with the no_track string when playback stops.
   */
  private String statusText;
  /**
   * Set only in playerConnection.onServiceConnected and cleared in onDestroy; every use is
   * null-checked because broadcasts, clicks and menu items can arrive before the bind completes.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioReceiver;
  /**
   * Set and cleared by cacheConnection; the context-menu download actions fall back to intents
   * sent to AudioCacheService whenever audioCacheService is null.
   */
  private boolean audioCacheBound;
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Cancelled and cleared in onStop so a background cache pass does not outlive the visible
   * screen.
   */
  private CacheSyncTask cacheTask;
  /**
   * Inflated when dialog 2 is created; onPrepareDialog fills it from the trackInfo fields and
   * onSaveInstanceState reads its scroll offset.
   */
  private View trackInfoView;
  /**
   * Scroll offset of the track-info text, saved with the instance state and reapplied by a posted
   * scrollTo in onPrepareDialog.
   */
  int trackInfoScrollY;
  /**
   * The trackInfo strings hold what dialog 2 shows; showTrackInfo fills them, onSaveInstanceState
   * stores them and onCreate restores them, so the dialog can be rebuilt after recreation without
   * a new fetch.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched while progress dialog 3 is up. A non-null value at save time
   * is stored as "GettingTrackInfo", and in onCreate it forces a fresh playlist load.
   */
  AudioItem pendingItem;
  /**
   * The running info task; the fetch listeners act only while this is non-null, so clearing it
   * turns a late result into a no-op.
   */
  InfoLoadTask infoTask;
  /**
   * URL of the last failed stream-stats fetch. A live stream whose uri equals it skips the network
   * fetch and shows empty stats; volatile makes a write on one thread visible to reads on others.
   */
  volatile String lastBadHtml;
  /**
   * True when the tracks must go through the playlist manager; it picks load-versus-build in
   * onCreate, the save in onStop and the reload in onRestart.
   */
  private boolean playlistExpandable;
  /**
   * When true, refreshList or onServiceConnected plays track 0 once and then clears it.
   */
  private boolean autoPlayPending;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * The toolbar refresh item. It is non-null only after onCreateOptionsMenu runs with
   * refreshNeeded set, and showRefreshIcon swaps its action view for a spinner.
   */
  private MenuItem refreshItem;
  /**
   * Remembers a spinner request made before the menu existed; onCreateOptionsMenu replays it and
   * hideRefreshIcon clears it.
   */
  private boolean progressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps or removes the refresh item; it is true when the
   * playlist is expandable.
   */
  private boolean refreshNeeded;
  /**
   * True while track-info dialog 2 should be shown. The dialog's OK and cancel handlers clear it,
   * and onPrepareDialog leaves the views alone when it is false.
   */
  boolean showingTrackInfo;
  /**
   * The activity's playlist. onServiceConnected can replace it with the service's own instance, so
   * changes to the current index are then seen by both.
   */
  private Playlist playlist;
  private CacheTask cacheApi;
  private SeekBar seekBar;
  private TextView timeView;
  private TextView titleView;
  /**
   * -1 until onCreate resolves it through AppTitles; share text falls back to the title it names
   * when no track text exists.
   */
  int appTitleId = -1;
  
  /**
   * Builds "Title (album, artist, year)" from the non-empty parts. For example, title "Song" with
   * empty album, artist "Band" and year "1999" gives "Song (Band, 1999)". A shareable uri is then
   * appended after a space, and the whole is formatted into the listening_to string.
   */
  private String buildNowPlayingText(AudioItem item)
  {
    String nowPlayingText = "";
    if (item != null)
    {
      String title = item.title;
      if ((title != null) && (title.length() > 0))
      {
        String album = item.album;
        String artist = item.artist;
        String year = item.year;
        
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // Parentheses are added only when at least one part exists, so a bare title stays "Song"
        // rather than "Song ()".
        if ((hasAlbum) || (hasArtist) || (hasYear))
        {
          title = title + " (";
          // Album leads when present and the artist and year follow it after commas; without an
          // album the artist leads, and a year on its own sits alone inside the parentheses.
          if (hasAlbum)
          {
            title = title + album;
            if (hasArtist) {
              title = title + ", " + artist;
            }
            if (hasYear) {
              title = title + ", " + year;
            }
          }
          else if (hasArtist)
          {
            title = title + artist;
            if (hasYear) {
              title = title + ", " + year;
            }
          }
          else if (hasYear)
          {
            title = title + year;
          }
          title = title + ")";
        }
        nowPlayingText = title;
        // Only items that report a shareable uri get the link appended; a local asset, for
        // example, keeps just its text.
        if (item.hasShareableUri())
        {
          if (nowPlayingText.length() > 0) {
            nowPlayingText = nowPlayingText + " ";
          }
          nowPlayingText = nowPlayingText + item.uri;
        }
      }
      else
      {
        // With no title the raw uri stands in for the text; a null or empty uri leaves it empty,
        // and the empty string is still passed to the format below.
        String uri = item.uri;nowPlayingText = "";
        if ((uri != null) && (uri.length() > 0)) {
          nowPlayingText = item.uri;
        }
      }
    }
    return getString(R.string.listening_to, new Object[] { nowPlayingText });
  }
  
  /**
   * True only when the service is bound, the activity has a playlist and the service's playlist
   * isSameAs it. The receiver, the controls and updateNowPlaying all use this gate so broadcasts
   * about another screen's playlist do not touch this screen.
   */
  private boolean isPlaylistInService()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist()));
  }
  
  /**
   * Looks the title view up once and caches it; onStop and playTrack clear the cache so the next
   * call finds the view again. statusText is stored even when no view exists, so it can still be
   * saved.
   */
  private void setTitleText(String text)
  {
    this.statusText = text;
    if (this.titleView == null) {
      this.titleView = ((TextView)findViewById(R.id.track_title));
    }
    if (this.titleView != null) {
      this.titleView.setText(text);
    }
  }
  
  /**
   * Lazily finds and caches the current-time view; a missing view leaves the text unset without
   * failing.
   */
  private void setTimeText(String text)
  {
    if (this.timeView == null) {
      this.timeView = ((TextView)findViewById(R.id.time_current));
    }
    if (this.timeView != null) {
      this.timeView.setText(text);
    }
  }
  
  /**
   * Stores the pending action, then asks the user to open the system write-settings screen.
   * requestCode is 1, 2 or 3 from the context menu, and trackIndex is the list position.
   */
  private void requestWriteSettingsPermission(int requestCode, int trackIndex)
  {
    this.pendingRequestCode = requestCode;
    this.pendingTrackIndex = trackIndex;
    // showConfirmDialog passes this one listener to both the OK and the Cancel button, so the
    // switch on which tells them apart.
    showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
        // Any other button, or a cancel, clears the pending action.
        case DialogInterface.BUTTON_POSITIVE: 
          // The package URI opens this app's entry in the system write-settings screen; request
          // code 50 is matched in onActivityResult, which retries the action when the grant is
          // present.
          Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
          intent.setData(Uri.parse("package:com.ixlerel.dev259507.app716202"));
          Shoutcastradio_1588409556_88df731e32.this.startActivityForResult(intent, 50);
          return;
        }
        Shoutcastradio_1588409556_88df731e32.this.pendingRequestCode = -1;
        Shoutcastradio_1588409556_88df731e32.this.pendingTrackIndex = -1;
      }
    }, new DialogInterface.OnCancelListener()
    {
      public final void onCancel(DialogInterface dialog)
      {
        Shoutcastradio_1588409556_88df731e32.this.pendingRequestCode = -1;
        Shoutcastradio_1588409556_88df731e32.this.pendingTrackIndex = -1;
      }
    });
  }
  
  /**
   * requestCode 1, 2 or 3 maps to ringtone types 1, 2 and 4, and trackIndex is the list position
   * handed to setTrackAs. When storage permission is missing, the pending fields are kept until
   * onRequestPermissionsResult.
   */
  private void setTrackAsWithPermission(int requestCode, int trackIndex)
  {
    this.pendingRequestCode = requestCode;
    this.pendingTrackIndex = trackIndex;
    // Storage permission is checked after the write-settings grant; without it the action waits
    // and the pending fields survive until onRequestPermissionsResult clears them.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
            case DialogInterface.BUTTON_POSITIVE: 
              // The stored pending request code doubles as the permission request code, so
              // onRequestPermissionsResult can map it back to the ringtone type.
              ActivityCompat.requestPermissions(Shoutcastradio_1588409556_88df731e32.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Shoutcastradio_1588409556_88df731e32.this.pendingRequestCode);
              return;
            }
            Shoutcastradio_1588409556_88df731e32.this.pendingRequestCode = -1;
            Shoutcastradio_1588409556_88df731e32.this.pendingTrackIndex = -1;
          }
        }, new DialogInterface.OnCancelListener()
        {
          public final void onCancel(DialogInterface dialog)
          {
            Shoutcastradio_1588409556_88df731e32.this.pendingRequestCode = -1;
            Shoutcastradio_1588409556_88df731e32.this.pendingTrackIndex = -1;
          }
        });
      }
      else
      {
        // With no rationale to show, the system prompt appears directly; its answer arrives in
        // onRequestPermissionsResult under the same code.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
      }
      return;
    }
    // Permission is already held, so the ringtone action runs at once; any other request code
    // starts nothing but still clears the pending pair below.
    switch (requestCode)
    {
    case 1: 
      setTrackAs(trackIndex, RingtoneManager.TYPE_RINGTONE);
      break;
    case 2: 
      setTrackAs(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
      break;
    case 3: 
      setTrackAs(trackIndex, RingtoneManager.TYPE_ALARM);
    }
    this.pendingRequestCode = -1;
    this.pendingTrackIndex = -1;
  }
  
  /**
   * A maxAgeMillis of 0 forces a reload; other callers pass 24 hours. The file name must match
   * the one used by savePlaylist and expandPlaylist.
   */
  private void loadPlaylistService(long maxAgeMillis)
  {
    // The LOAD action goes to the playlist manager service; it reports back with a PLAYLIST_LOADED
    // or PLAYLIST_NOT_LOADED broadcast, which PlaylistManagerReceiver handles.
    Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409556_88df731e32.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1588409556_88df731e32_PlaylistManager.class);
    
    intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", "Shoutcastradio_1588409556_88df731e32_playlist.json");
    intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }
  
  /**
   * True for any non-null string other than the last failed URL; a null uri returns false, so such
   * a live item takes the empty-stats path.
   */
  private boolean differsFromLastHtml(String html)
  {
    return (html != null) && (!html.equals(this.lastBadHtml));
  }
  
  /**
   * Clears infoTask and pendingItem first so a second callback or a cancel does nothing, then
   * posts the dialog work to the handler so it runs on the thread the handler belongs to.
   */
  void showTrackInfo(final AudioItem item, final ShoutcastStats stats)
  {
    this.infoTask = null;
    this.pendingItem = null;
    if (this.handler != null) {
      this.handler.post(new Runnable()
      {
        public final void run()
        {
          // The progress dialog is removed, not only dismissed, so a later showDialog(3) recreates
          // it and runs a fresh fetch.
          Shoutcastradio_1588409556_88df731e32.this.removeDialog(3);
          
          String shoutcastInfo = "";
          // Null stats or the empty sentinel give a dialog with only the item title and no stats
          // section.
          if ((stats == null) || (stats == ShoutcastStats.empty()))
          {
            Shoutcastradio_1588409556_88df731e32.this.trackInfoTitle = item.title;
          }
          else
          {
            String separator = System.getProperty("line.separator");
            // A non-empty song title is placed after a blank line, for example "Station",
            // separator, separator, "Current Song"; otherwise the item title stands alone.
            Shoutcastradio_1588409556_88df731e32.this.trackInfoTitle = (stats.getSongTitle().length() > 0 ? item.title + separator + separator + stats.getSongTitle() : item.title);
            
            // Five lines: status (status 0 is offline, anything else online), current and
            // unique listeners, peak, maximum and bitrate.
            shoutcastInfo = Shoutcastradio_1588409556_88df731e32.this.getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator + Shoutcastradio_1588409556_88df731e32.this.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners) }) + separator + Shoutcastradio_1588409556_88df731e32.this.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(stats.peakListeners) }) + separator + Shoutcastradio_1588409556_88df731e32.this.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(stats.maxListeners) }) + separator + Shoutcastradio_1588409556_88df731e32.this.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(stats.bitrate) });
          }
          Shoutcastradio_1588409556_88df731e32.this.trackInfoShoutcast = shoutcastInfo;
          // Artist, album and year are emptied, so onPrepareDialog hides those three sections for
          // stream items.
          Shoutcastradio_1588409556_88df731e32.this.trackInfoArtist = "";
          Shoutcastradio_1588409556_88df731e32.this.trackInfoAlbum = "";
          Shoutcastradio_1588409556_88df731e32.this.trackInfoYear = "";
          Shoutcastradio_1588409556_88df731e32.this.trackInfoDescription = item.description;
          // A new info view starts at the top; the saved offset applies only to restoring the same
          // dialog.
          Shoutcastradio_1588409556_88df731e32.this.trackInfoScrollY = 0;
          Shoutcastradio_1588409556_88df731e32.this.showingTrackInfo = true;
          // showDialog(2) leads to onPrepareDialog, which reads the fields set above, so they must
          // be filled before this call.
          Shoutcastradio_1588409556_88df731e32.this.showDialog(2);
          Shoutcastradio_1588409556_88df731e32.this.differsFromLastHtml(item.uri);
        }
      });
    }
  }
  
  /**
   * Applies the order to the activity's playlist and the service's playlist, then persists it
   * under "PLAYLIST_MODE", which getPlaylistMode reads back. A null or empty message shows no
   * toast, as the menu handlers pass null.
   */
  private void setPlaylistMode(Playlist.PlayOrder mode, String toastMessage)
  {
    if (this.playlist != null) {
      this.playlist.playOrder = mode;
    }
    if (this.audioService != null)
    {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null) {
        servicePlaylist.playOrder = mode;
      }
    }
    SharedPreferences prefs = getPrefs();
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        // commit writes synchronously, so a getPlaylistMode call right after reads the new value.
        editor.commit();
      }
    }
    if ((toastMessage != null) && (toastMessage.length() > 0)) {
      showToast(toastMessage);
    }
  }
  
  /**
   * Sets the mode through the service and on the activity's playlist, then persists it as
   * "REPEAT_MODE" for getRepeatMode and for playlists loaded later.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(mode);
    }
    if (this.playlist != null) {
      this.playlist.repeatMode = mode;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((toastMessage != null) && (toastMessage.length() > 0)) {
      showToast(toastMessage);
    }
  }
  
  private void showToast(String msg)
  {
    if ((msg != null) && (msg.length() > 0))
    {
      // One Toast is reused, so quick successive messages replace the text instead of queueing.
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.toast != null)
      {
        this.toast.setText(msg);
        this.toast.show();
      }
    }
  }
  
  /**
   * The same listener serves OK and Cancel, so callers switch on which; dismissing the dialog
   * without a button goes to cancelListener.
   */
  private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
  {
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
  }
  
  private void updateControls(boolean playing)
  {
    // Play and pause are exclusive. Pause shows only while this activity's own playlist is
    // playing; otherwise play shows.
    boolean visible = (playing) && (isPlaylistInService());
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null) {
      if (visible) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null) {
      if (visible) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * Only acts once the time view has been found; the view is made visible because a blink may have
   * left it INVISIBLE.
   */
  private void stopBlinking()
  {
    if ((this.blinkTimer != null) && (this.timeView != null))
    {
      this.blinkTimer.stop();
      this.timeView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Resets the bar to 0 and the time text to "0:00"; the bar is looked up and cached on first use.
   */
  private void resetSeekBar()
  {
    if (this.seekBar == null) {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (this.seekBar != null) {
      this.seekBar.setProgress(0);
    }
    setTimeText("0:00");
  }
  
  // Hands the newly loaded playlist to the service, keeping the service's current track and state.
  private void syncServicePlaylist(Playlist newPlaylist)
  {
    if ((this.audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.init();
        // When the service already holds a playlist equal to this.playlist, the index mapping is
        // skipped and only the player state is copied.
        if (!servicePlaylist.equals(this.playlist))
        {
          // A service playing an unrelated list keeps it: the method returns before setPlaylist,
          // so the new list is not forced on the service.
          if (!servicePlaylist.isSameAs(newPlaylist)) {
            return;
          }
          // The service's current track is located in the new list. Its own index is trusted only
          // when the item there still matches getCurrentItem; otherwise the item is searched by
          // identity and then by uri. For example, the service on index 4 whose item moved to 2
          // maps to 2.
          int serviceIndex = servicePlaylist.getCurrentIndex();
          if ((serviceIndex == -1) || (!AudioItem.areSame(servicePlaylist.getItem(serviceIndex), this.audioService.getCurrentItem())))
          {
            AudioItem serviceItem = this.audioService.getCurrentItem();
            if (serviceItem != null)
            {
              serviceIndex = newPlaylist.indexOf(serviceItem);
              if (serviceIndex == -1) {
                serviceIndex = newPlaylist.indexOfUri(serviceItem.uri);
              }
            }
            else
            {
              serviceIndex = -1;
            }
          }
          // An index of -1, from no current item or no match, is not valid, so the new list keeps
          // its own current index.
          if (newPlaylist.isValidIndex(serviceIndex)) {
            newPlaylist.setCurrentIndex(serviceIndex);
          }
        }
        // Copying the service state lets the rows and controls show paused or playing right after
        // the swap.
        newPlaylist.playerState = this.audioService.getState();
      }
      this.audioService.setPlaylist(newPlaylist);
      // playerType 3 is written each time this activity hands a playlist to the service.
      this.audioService.playerType = 3;
    }
  }
  
  public class AudioCacheServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent) {}
  }
  
  public class AudioServiceReceiver
    extends BroadcastReceiver
  {
    /**
     * Every action is ignored unless the service holds this activity's playlist, so another
     * screen's playback does not change these controls.
     */
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!Shoutcastradio_1588409556_88df731e32.this.isPlaylistInService()) {
        return;
      }
      int position;
      if ("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED".equals(action))
      {
        String stateName = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 0);
        // The state extra must be a PlaybackState constant name; valueOf throws on any other
        // string, including a missing extra.
        switch (AudioService.PlaybackState.valueOf(stateName))
        {
        case Preparing: 
          // Preparing shows the pause control early and resets the bar and time for the new track.
          if (Shoutcastradio_1588409556_88df731e32.this.audioService != null) {
            Shoutcastradio_1588409556_88df731e32.this.setTitleText(Shoutcastradio_1588409556_88df731e32.this.audioService.getNowPlayingText());
          }
          Shoutcastradio_1588409556_88df731e32.this.updateControls(true);
          Shoutcastradio_1588409556_88df731e32.this.stopBlinking();
          if (Shoutcastradio_1588409556_88df731e32.this.seekBar != null) {
            Shoutcastradio_1588409556_88df731e32.this.seekBar.setProgress(0);
          }
          Shoutcastradio_1588409556_88df731e32.this.setTimeText("0:00");
          break;
        case Stopped: 
          Shoutcastradio_1588409556_88df731e32.this.resetSeekBar();
          Shoutcastradio_1588409556_88df731e32.this.updateControls(false);
          Shoutcastradio_1588409556_88df731e32.this.stopBlinking();
          // On stop the title is cleared, except when it already shows the no_track text, which
          // stays.
          if ((Shoutcastradio_1588409556_88df731e32.this.statusText != null) && (!Shoutcastradio_1588409556_88df731e32.this.statusText.equals(Shoutcastradio_1588409556_88df731e32.this.getString(R.string.no_track)))) {
            Shoutcastradio_1588409556_88df731e32.this.setTitleText("");
          }
          break;
        case Playing: 
          Shoutcastradio_1588409556_88df731e32.this.updateNowPlaying();
          Shoutcastradio_1588409556_88df731e32.this.updateControls(true);
          Shoutcastradio_1588409556_88df731e32.this.stopBlinking();
          break;
        case Paused: 
          Shoutcastradio_1588409556_88df731e32.this.updateControls(false);
          // Pausing starts the time blink; Preparing, Playing and Stopped stop it through
          // stopBlinking.
          if (Shoutcastradio_1588409556_88df731e32.this.blinkTimer != null) {
            Shoutcastradio_1588409556_88df731e32.this.blinkTimer.start();
          }
          break;
        default: 
          break;
        }
        // After any state change the whole list redraws so each row's play-state marker matches
        // the service.
        RecyclerView.Adapter adapter = Shoutcastradio_1588409556_88df731e32.this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED".equals(action))
      {
        // The position extra defaults to 0; the bar is updated only when it has been found, and
        // the time text is always updated.
        if (Shoutcastradio_1588409556_88df731e32.this.seekBar != null)
        {
          position = intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);
          Shoutcastradio_1588409556_88df731e32.this.seekBar.setProgress(position);
          Shoutcastradio_1588409556_88df731e32.this.setTimeText(TimeFormat.format(position));
        }
        else
        {
          position = intent.getIntExtra("com.ixlerel.dev259507.app716202.extra.SEEK_POSITION", 0);
          Shoutcastradio_1588409556_88df731e32.this.setTimeText(TimeFormat.format(position));
        }
      }
      else if ("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlaying = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.NOW_PLAYING_TEXT");
        // While the service is stopped, new now-playing text blanks the title unless the title
        // already reads no_track. An empty or missing text shows no_track instead.
        if ((nowPlaying != null) && (nowPlaying.length() != 0))
        {
          if ((Shoutcastradio_1588409556_88df731e32.this.audioService != null) && (Shoutcastradio_1588409556_88df731e32.this.audioService.getState() == AudioService.PlaybackState.Stopped) && (Shoutcastradio_1588409556_88df731e32.this.statusText != null) && (!Shoutcastradio_1588409556_88df731e32.this.statusText.equals(Shoutcastradio_1588409556_88df731e32.this.getString(R.string.no_track)))) {
            nowPlaying = "";
          }
        }
        else {
          nowPlaying = Shoutcastradio_1588409556_88df731e32.this.getString(R.string.no_track);
        }
        Shoutcastradio_1588409556_88df731e32.this.setTitleText(nowPlaying);
      }
      else if ((!"com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED".equals(action)) && ("com.ixlerel.dev259507.app716202.broadcast.ERROR".equals(action)))
      {
        String errorMessage = intent.getStringExtra("com.ixlerel.dev259507.app716202.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          Shoutcastradio_1588409556_88df731e32.this.setTitleText(errorMessage);
        }
      }
    }
  }
  
  public class SetRingtoneReceiver
    extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR".equals(action);
      }
    }
  }
  
  public class PlaylistManagerReceiver
    extends BroadcastReceiver
  {
    /**
     * Outcomes from the playlist manager service: LOADED and EXPANDED install a playlist,
     * NOT_LOADED starts an expansion, and ERROR with ERROR_EXPANDING hides the spinner.
     */
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409556_88df731e32.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Computed before the playlist is replaced, because it compares the service's list with
        // the old this.playlist; the service takes the new list when it has none or was playing
        // the old one.
        boolean serviceTakesPlaylist = (Shoutcastradio_1588409556_88df731e32.this.audioService != null) && ((Shoutcastradio_1588409556_88df731e32.this.audioService.getPlaylist() == null) || (Shoutcastradio_1588409556_88df731e32.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1588409556_88df731e32.this.playlist)));
        
        Playlist.RepeatMode repeatMode = Shoutcastradio_1588409556_88df731e32.this.getRepeatMode();
        Playlist.PlayOrder playOrder = Shoutcastradio_1588409556_88df731e32.this.getPlaylistMode();
        Playlist newPlaylist = Shoutcastradio_1588409556_88df731e32_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null)
        {
          Shoutcastradio_1588409556_88df731e32.this.playlist = newPlaylist;
          // Every loaded playlist takes the saved repeat mode, whatever the previous list used;
          // the play order comes from getPlaylistMode.
          Shoutcastradio_1588409556_88df731e32.this.playlist.repeatMode = repeatMode;
          Shoutcastradio_1588409556_88df731e32.this.playlist.playOrder = playOrder;
          // The order matters: the service sync runs first so refreshList sees the service's list
          // and state when deciding auto-play, and the save then writes the adopted list to the
          // playlist file.
          Shoutcastradio_1588409556_88df731e32.this.syncServicePlaylist(Shoutcastradio_1588409556_88df731e32.this.playlist);
          Shoutcastradio_1588409556_88df731e32.this.refreshList();
          Shoutcastradio_1588409556_88df731e32.this.savePlaylist();
          if (serviceTakesPlaylist)
          {
            Shoutcastradio_1588409556_88df731e32.this.audioService.setPlaylist(Shoutcastradio_1588409556_88df731e32.this.playlist);
            Shoutcastradio_1588409556_88df731e32.this.audioService.playerType = 3;
          }
          // A service left paused on this list shows the blinking time again after the reload.
          Shoutcastradio_1588409556_88df731e32.this.updateNowPlaying();
          if ((Shoutcastradio_1588409556_88df731e32.this.audioService != null) && (Shoutcastradio_1588409556_88df731e32.this.isPlaylistInService())) {
            if (Shoutcastradio_1588409556_88df731e32.this.audioService.getState() == AudioService.PlaybackState.Paused)
            {
              if (Shoutcastradio_1588409556_88df731e32.this.blinkTimer != null) {
                Shoutcastradio_1588409556_88df731e32.this.blinkTimer.start();
              }
            }
          }
        }
      }
      else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409556_88df731e32.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // With no saved file to load, the list is expanded from the resource arrays; the resulting
        // EXPANDED broadcast returns here.
        Shoutcastradio_1588409556_88df731e32.this.expandPlaylist();
      }
      else if ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409556_88df731e32.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        // Same adoption as LOADED, but with no savePlaylist call here, since the expand intent
        // asks the manager to save after expanding.
        boolean serviceTakesPlaylist = (Shoutcastradio_1588409556_88df731e32.this.audioService != null) && ((Shoutcastradio_1588409556_88df731e32.this.audioService.getPlaylist() == null) || (Shoutcastradio_1588409556_88df731e32.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1588409556_88df731e32.this.playlist)));
        
        Playlist.RepeatMode repeatMode = Shoutcastradio_1588409556_88df731e32.this.getRepeatMode();
        Playlist.PlayOrder playOrder = Shoutcastradio_1588409556_88df731e32.this.getPlaylistMode();
        Playlist newPlaylist = Shoutcastradio_1588409556_88df731e32_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null)
        {
          Shoutcastradio_1588409556_88df731e32.this.playlist = newPlaylist;
          Shoutcastradio_1588409556_88df731e32.this.playlist.repeatMode = repeatMode;
          Shoutcastradio_1588409556_88df731e32.this.playlist.playOrder = playOrder;
          Shoutcastradio_1588409556_88df731e32.this.syncServicePlaylist(Shoutcastradio_1588409556_88df731e32.this.playlist);
          Shoutcastradio_1588409556_88df731e32.this.refreshList();
          if (serviceTakesPlaylist)
          {
            Shoutcastradio_1588409556_88df731e32.this.audioService.setPlaylist(Shoutcastradio_1588409556_88df731e32.this.playlist);
            Shoutcastradio_1588409556_88df731e32.this.audioService.playerType = 3;
          }
        }
        // The spinner is hidden even when no playlist arrived, so a failed expansion does not
        // leave it spinning.
        Shoutcastradio_1588409556_88df731e32.this.hideRefreshIcon();
      }
      else if ((!"com.ixlerel.dev259507.app716202.Shoutcastradio_1588409556_88df731e32.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409556_88df731e32.PlaylistManager.broadcast.ERROR".equals(action)))
      {
        String statusName = intent.getStringExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.STATUS");
        if (statusName != null)
        {
          // The status extra must name a PlaylistStatus constant, or valueOf throws; only
          // ERROR_EXPANDING has an effect.
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          switch (status)
          {
          case ERROR_EXPANDING: 
            Shoutcastradio_1588409556_88df731e32.this.hideRefreshIcon();
            break;
          default: 
            break;
          }
        }
      }
    }
  }
  
  /**
   * Creates the adapter on the first call and otherwise swaps in the current playlist, then
   * restores the saved scroll position and performs any pending auto-play once the service is
   * bound.
   */
  private void refreshList()
  {
    if (this.recyclerView == null) {
      return;
    }
    if (this.recyclerView.getAdapter() == null)
    {
      this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1588409556_88df731e32));
    }
    else
    {
      PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(this.playlist);
      }
    }
    restoreScrollPosition();
    if ((this.playlist != null) && (this.audioService != null)) {
      // Auto-play fires only when the service is stopped, or paused on another list. For example,
      // AutoPlayTrack 2 with a stopped service plays track 2 and resets the index to -1; a service
      // already playing this list is not restarted.
      if (this.autoPlayIndex >= 0)
      {
        boolean sameList = this.playlist.isSameAs(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!sameList))) {
          playTrack(this.autoPlayIndex);
        }
        this.autoPlayIndex = -1;
      }
      else if (this.autoPlayPending)
      {
        boolean sameList = this.playlist.isSameAs(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!sameList))) {
          playTrack(0);
        }
      }
      else
      {
        // No auto-play is pending, so nothing else is reset.
        return;
      }
      this.autoPlayPending = false;
    }
  }
  
  /**
   * Play order and repeat mode live in this named preference file, apart from the activity-private
   * preferences that hold the list position.
   */
  private SharedPreferences getPrefs()
  {
    return getSharedPreferences("com.ixlerel.dev259507.app716202.AudioActivity", Context.MODE_PRIVATE);
  }
  
  private Playlist.PlayOrder getPlaylistMode()
  {
    // A saved name wins and must be a PlayOrder constant name. Without one, the playlist's order,
    // then the service's order, then SEQUENTIAL is used.
    String saved = getPrefs().getString("PLAYLIST_MODE", null);
    Playlist.PlayOrder mode = (saved != null ? Playlist.PlayOrder.valueOf(saved) : null);
    if (mode == null) {
      if (this.playlist != null) {
        mode = this.playlist.playOrder;
      } else if (this.audioService != null) {
        mode = this.audioService.getPlayOrder();
      } else {
        mode = Playlist.PlayOrder.SEQUENTIAL;
      }
    }
    return mode;
  }

  private Playlist.RepeatMode getRepeatMode()
  {
    // Defaults to OFF when nothing is saved; a saved name that is not a RepeatMode constant makes
    // valueOf throw.
    return Playlist.RepeatMode.valueOf(getPrefs().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
  }
  
  private void restoreScrollPosition()
  {
    // Reads the activity-private preferences written by saveListState; with nothing saved the list
    // scrolls to row 0.
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null)
    {
      int index = prefs.getInt("listIndex", 0);
      if (this.layoutManager != null) {
        this.layoutManager.scrollToPosition(index);
      }
    }
  }
  
  /**
   * Stores the list position, the playlist's player state and its current index; onPause calls it
   * and the refresh menu item calls it before expanding.
   */
  private void saveListState()
  {
    if (this.layoutManager != null)
    {
      int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
      // findFirstCompletelyVisibleItemPosition returns NO_POSITION when no row fits fully on
      // screen. 0 is stored instead, so the restore scrolls to the top.
      if (index == RecyclerView.NO_POSITION) {
        index = 0;
      }
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null)
      {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null)
        {
          editor.putInt("listIndex", index);
          if (this.playlist != null)
          {
            editor.putString("playerState", this.playlist.playerState.name());
            editor.putInt("currentTrack", this.playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }
  
  private boolean canWriteSettings()
  {
    // Before API 23 there is no per-app write-settings grant, so the check always passes there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return Settings.System.canWrite(this);
    }
    return true;
  }
  
  private boolean hasTelephony()
  {
    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager is treated as having telephony.
    return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }
  
  private static boolean isExternalStorageMounted()
  {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }
  
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private Toast toast = null;
  
  /**
   * With the menu item present the spinner shows at once; otherwise progressWhenReady records the
   * request for onCreateOptionsMenu.
   */
  private void showRefreshIcon()
  {
    boolean makeReady = true;
    if (this.refreshItem != null)
    {
      android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, R.layout.actionbar_indeterminate_progress);
      makeReady = false;
    }
    this.progressWhenReady = makeReady;
  }
  
  /**
   * Removes the spinner and forgets any pending request.
   */
  private void hideRefreshIcon()
  {
    if (this.refreshItem != null) {
      android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, null);
    }
    this.progressWhenReady = false;
  }
  
  /**
   * Refreshes the title, time and controls only while the service holds this list. A playing
   * service also starts the one-second progressUpdater loop.
   */
  private void updateNowPlaying()
  {
    if ((this.audioService != null) && (isPlaylistInService()))
    {
      if (this.audioService.hasTrack())
      {
        // The title is set only when no title view is cached; playTrack clears the cache, so after
        // a tap the service's text is shown.
        if (this.titleView == null) {
          setTitleText(this.audioService.getNowPlayingText());
        }
        int position = this.audioService.getPosition();
        String timeText;
        // -1 from getPosition means the position is unknown and is shown as "0:00".
        if (position != -1) {
          timeText = TimeFormat.format(position);
        } else {
          timeText = "0:00";
        }
        setTimeText(timeText);
        if ((this.audioService.isPlaying()) && (this.timeView != null)) {
          this.timeView.postDelayed(this.progressUpdater, 1000L);
        }
      }
      else
      {
        setTimeText("0:00");
      }
      updateControls(this.audioService.isPlaying());
    }
  }
  
  /**
   * Track index from the "AutoPlayTrack" extra on a fresh start; -1 means nothing is waiting to
   * auto-play.
   */
  private int autoPlayIndex = -1;
  /**
   * The playlist is published through setCurrentPlaylist before the service starts, and the file
   * name matches the one loadPlaylistService reads.
   */
  private void savePlaylist()
  {
    Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409556_88df731e32.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1588409556_88df731e32_PlaylistManager.class);
    
    intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", "Shoutcastradio_1588409556_88df731e32_playlist.json");
    
    Shoutcastradio_1588409556_88df731e32_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }
  
  private ServiceConnection playerConnection = new ServiceConnection()
  {
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      // The binder carries the service in serviceRef; after it is stored, updateNowPlaying and the
      // blink check bring the controls in line with the service.
      Shoutcastradio_1588409556_88df731e32.this.audioService = ((AudioService)((ServiceBinder)service).serviceRef.get());
      Shoutcastradio_1588409556_88df731e32.this.serviceBound = true;
      Shoutcastradio_1588409556_88df731e32.this.updateNowPlaying();
      if ((Shoutcastradio_1588409556_88df731e32.this.audioService != null) && (Shoutcastradio_1588409556_88df731e32.this.isPlaylistInService())) {
        if (Shoutcastradio_1588409556_88df731e32.this.audioService.getState() == AudioService.PlaybackState.Paused)
        {
          if (Shoutcastradio_1588409556_88df731e32.this.blinkTimer != null) {
            Shoutcastradio_1588409556_88df731e32.this.blinkTimer.start();
          }
        }
      }
      if ((Shoutcastradio_1588409556_88df731e32.this.playlist != null) && (Shoutcastradio_1588409556_88df731e32.this.audioService != null))
      {
        Playlist servicePlaylist = Shoutcastradio_1588409556_88df731e32.this.audioService.getPlaylist();
        // An empty service takes this list with auto-play off, so the bind alone starts no
        // playback.
        if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
        {
          Shoutcastradio_1588409556_88df731e32.this.audioService.setPlaylist(Shoutcastradio_1588409556_88df731e32.this.playlist);
          Shoutcastradio_1588409556_88df731e32.this.audioService.playerType = 3;
          Shoutcastradio_1588409556_88df731e32.this.audioService.setAutoPlay(false);
        }
        else if (Shoutcastradio_1588409556_88df731e32.this.playlist.isSameAs(servicePlaylist))
        {
          Shoutcastradio_1588409556_88df731e32.this.playlist = servicePlaylist;
          Shoutcastradio_1588409556_88df731e32.this.audioService.playerType = 3;
          Shoutcastradio_1588409556_88df731e32.this.audioService.setAutoPlay(false);
          PlaylistAdapter adapter = (PlaylistAdapter)Shoutcastradio_1588409556_88df731e32.this.recyclerView.getAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
        // Auto-play from the launch intent runs after the handover above so playTrack finds the
        // service ready; both triggers are then cleared.
        if (Shoutcastradio_1588409556_88df731e32.this.autoPlayIndex >= 0)
        {
          Shoutcastradio_1588409556_88df731e32.this.playTrack(Shoutcastradio_1588409556_88df731e32.this.autoPlayIndex);
          Shoutcastradio_1588409556_88df731e32.this.autoPlayIndex = -1;
          Shoutcastradio_1588409556_88df731e32.this.autoPlayPending = false;
        }
        else if (Shoutcastradio_1588409556_88df731e32.this.autoPlayPending)
        {
          Shoutcastradio_1588409556_88df731e32.this.playTrack(0);
          Shoutcastradio_1588409556_88df731e32.this.autoPlayPending = false;
        }
      }
    }
    
    public final void onServiceDisconnected(ComponentName name)
    {
      // Only the flag is cleared; audioService keeps its reference until onDestroy.
      Shoutcastradio_1588409556_88df731e32.this.serviceBound = false;
    }
  };
  /**
   * serviceBound is true while connected; bindingStarted is true from a bindService call until
   * onStop. Together they keep onStart and playTrack from binding twice and let onStop unbind
   * after either one.
   */
  private boolean serviceBound = false;
  private boolean bindingStarted = false;
  
  /**
   * Starting value only; applyColorTheme replaces it when the toolbar theme supplies a color.
   */
  private int themeColor = -536870913;
  
  private int secondaryThemeColor = -536870913;
  /**
   * These flags gate both the context-menu entries and the handlers for groups 1 to 3.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationSoundEnabled = false;
  private boolean alarmSoundEnabled = false;
  /**
   * On connect the shared "audio_cache.dat" is merged before this activity's own cache file is
   * opened, so that file starts with the merged entries.
   */
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      Shoutcastradio_1588409556_88df731e32.this.audioCacheService = ((AudioCacheService)((ServiceBinder)service).serviceRef.get());
      Shoutcastradio_1588409556_88df731e32.this.audioCacheBound = true;
      Shoutcastradio_1588409556_88df731e32.this.audioCacheService.mergeCache("audio_cache.dat");
      Shoutcastradio_1588409556_88df731e32.this.audioCacheService.openCache("Shoutcastradio_1588409556_88df731e32_cache.dat");
    }
    
    public final void onServiceDisconnected(ComponentName name)
    {
      Shoutcastradio_1588409556_88df731e32.this.audioCacheBound = false;
      Shoutcastradio_1588409556_88df731e32.this.cacheApi = null;
    }
  };
  /**
   * shareEnabled gates the share entry in the context menu; shareIconVisible decides in
   * onCreateOptionsMenu whether the toolbar share item is kept as an always-shown icon.
   */
  private boolean shareEnabled = true;
  private boolean shareIconVisible = true;
  
  /**
   * Each tick flips the time view between visible and invisible; a Paused broadcast starts the
   * blink and stopBlinking ends it with the view visible.
   */
  private BlinkController blinkTimer = new BlinkController(new Runnable()
  {
    public final void run()
    {
      if (Shoutcastradio_1588409556_88df731e32.this.timeView != null)
      {
        if (Shoutcastradio_1588409556_88df731e32.this.blinkState) {
          Shoutcastradio_1588409556_88df731e32.this.timeView.setVisibility(View.VISIBLE);
        } else {
          // INVISIBLE rather than GONE keeps the space the time takes in the layout, so the
          // controls do not shift while it blinks.
          Shoutcastradio_1588409556_88df731e32.this.timeView.setVisibility(View.INVISIBLE);
        }
        // The flag is flipped after each tick so the next tick shows the opposite.
        Shoutcastradio_1588409556_88df731e32.this.blinkState = (!Shoutcastradio_1588409556_88df731e32.this.blinkState);
      }
    }
  });
  private boolean blinkState = false;
  /**
   * Created on the UI thread with the activity; results from info tasks are posted through it
   * before dialogs change.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation captured in onCreate.
   */
  private int lastRotation = -1;
  /**
   * Runs every second while the service plays: it writes the position to the bar and time, then
   * reposts itself on the bar, or on the time view when no bar exists. When playback stops, the
   * loop ends by not reposting.
   */
  private Runnable progressUpdater = new Runnable()
  {
    public final void run()
    {
      if (Shoutcastradio_1588409556_88df731e32.this.audioService != null)
      {
        if (Shoutcastradio_1588409556_88df731e32.this.seekBar != null)
        {
          int position = Shoutcastradio_1588409556_88df731e32.this.audioService.getPosition();
          if (position != -1)
          {
            Shoutcastradio_1588409556_88df731e32.this.seekBar.setProgress(position);
            Shoutcastradio_1588409556_88df731e32.this.setTimeText(TimeFormat.format(position));
          }
          else
          {
            Shoutcastradio_1588409556_88df731e32.this.seekBar.setProgress(position);
            Shoutcastradio_1588409556_88df731e32.this.setTimeText("0:00");
          }
          if (Shoutcastradio_1588409556_88df731e32.this.audioService.isPlaying()) {
            Shoutcastradio_1588409556_88df731e32.this.seekBar.postDelayed(Shoutcastradio_1588409556_88df731e32.this.progressUpdater, 1000L);
          }
        }
        else
        {
          int position = Shoutcastradio_1588409556_88df731e32.this.audioService.getPosition();
          if (position != -1) {
            Shoutcastradio_1588409556_88df731e32.this.setTimeText(TimeFormat.format(position));
          } else {
            Shoutcastradio_1588409556_88df731e32.this.setTimeText("0:00");
          }
          if (Shoutcastradio_1588409556_88df731e32.this.audioService.isPlaying()) {
            Shoutcastradio_1588409556_88df731e32.this.timeView.postDelayed(Shoutcastradio_1588409556_88df731e32.this.progressUpdater, 1000L);
          }
        }
      }
    }
  };
  
  /**
   * Checks in order: external storage mounted, a playlist present, a valid index, not a live
   * stream, and telephony when the type is ringtone. Each failure shows a toast; otherwise
   * SetRingtoneService receives the item, the playlist folder and the type.
   */
  private void setTrackAs(int position, int ringtoneType)
  {
    if (!isExternalStorageMounted())
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
      return;
    }
    if (this.playlist == null)
    {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    AudioItem item = null;
    if (this.playlist.isValidIndex(position)) {
      item = this.playlist.getItem(position);
    }
    if (item != null)
    {
      if (item.type.isLiveStream())
      {
        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
        
        return;
      }
      if ((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
      {
        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        
        return;
      }
      Intent intent = new Intent(this, SetRingtoneService.class);
      intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_ITEM", item);
      intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
      intent.putExtra("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
      startService(intent);
    }
    else
    {
      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Maps the three RingtoneManager types to their labels; any other value throws, so callers pass
   * only TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
   */
  private String getRingtoneTypeName(int ringtoneType)
  {
    int labelId = -1;
    switch (ringtoneType)
    {
    case RingtoneManager.TYPE_RINGTONE: 
      labelId = R.string.ringtone;
      break;
    case RingtoneManager.TYPE_NOTIFICATION: 
      labelId = R.string.notification_sound;
      break;
    case RingtoneManager.TYPE_ALARM: 
      labelId = R.string.alarm_sound;
      break;
    default: 
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return getString(labelId);
  }
  
  private static String getAnalyticsEventName()
  {
    // Evaluates to "radio_event".
    return "Radio".toLowerCase() + "_event";
  }
  
  /**
   * The current index is set on this list first, even when the method then returns because the
   * adapter has no item or the service is not bound yet.
   */
  private void playTrack(int position)
  {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(position);
    }
    PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
    AudioItem item = adapter == null ? null : adapter.getItem(position);
    if ((item == null) || (this.audioService == null)) {
      return;
    }
    // The service gets this list and the play intent carries the index, so the service plays the
    // same track the list shows as current.
    this.audioService.setPlaylist(this.playlist);
    this.audioService.playerType = 3;
    this.audioService.setAutoPlay(false);
    
    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
    intent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", position);
    startService(intent);
    
    // Clearing the cached title view makes updateNowPlaying set the new track's text from the
    // service.
    this.titleView = null;
    // The play intent doubles as the bind intent. bindingStarted stops onStart from binding again
    // while this bind is pending.
    if (!this.serviceBound)
    {
      this.bindingStarted = true;
      bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
    }
    else
    {
      updateNowPlaying();
    }
  }
  
  @Override
  public final void onItemClick(int position)
  {
    // A negative position, such as RecyclerView.NO_POSITION, is ignored.
    if (position < 0) {
      return;
    }
    playTrack(position);
    getAnalyticsEventName();
    getActivityTitleForAnalytics();
  }
  
  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int position)
  {
    // The menu item id carries the list position and the group id carries the action;
    // onContextItemSelected decodes both. An invalid position shows no menu.
    if ((this.playlist == null) || (!this.playlist.isValidIndex(position))) {
      return;
    }
    AudioItem audioItem = this.playlist.getItem(position);
    if (audioItem != null)
    {
      menu.setHeaderTitle(audioItem.title);
      // Group 6 opens track info and is offered only when the playlist returns an item for the
      // row.
      menu.add(6, position, 0, R.string.audio_context_menu_track_info);
    }
    else
    {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
    }
    // The ringtone entry also needs telephony, matching the check setTrackAs makes before starting
    // the service.
    if ((this.ringtoneEnabled) && (hasTelephony())) {
      menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
    }
    if (this.notificationSoundEnabled) {
      menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
    }
    if (this.alarmSoundEnabled) {
      menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
    }
    if (this.shareEnabled) {
      menu.add(4, position, 0, R.string.audio_context_menu_share);
    }
  }
  
  private void expandPlaylist()
  {
    // Built on the application context; the manager service fills the published skeleton playlist
    // from the resource arrays named below.
    Intent intent = new Intent("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409556_88df731e32.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1588409556_88df731e32_PlaylistManager.class);
    
    // The skeleton takes the saved play order; its repeat mode is OFF here, but the EXPANDED
    // handler overwrites it with the saved repeat mode.
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.name = "Shoutcastradio_1588409556_88df731e32/radio_playlist_5";
    expander.loadMode = Playlist.LoadMode.AUTOMATIC;
    expander.playOrder = getPlaylistMode();
    expander.repeatMode = Playlist.RepeatMode.OFF;
    expander.ownerClass = getClass().getName();
    Shoutcastradio_1588409556_88df731e32_PlaylistManager.setCurrentPlaylist(expander.build());
    intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1588409556_88df731e32_track_files);
    intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1588409556_88df731e32_track_titles);
    
    intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1588409556_88df731e32_track_descriptions);
    
    intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1588409556_88df731e32_track_types);
    
    intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.FILENAME", "Shoutcastradio_1588409556_88df731e32_playlist.json");
    
    // The manager is asked to save the expanded list itself, which is why the EXPANDED handler
    // does not call savePlaylist.
    intent.putExtra("com.ixlerel.dev259507.app716202.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    
    // The spinner runs until an EXPANDED broadcast or an ERROR_EXPANDING error hides it.
    showRefreshIcon();
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The manager is taken before any receiver is registered in onStart, which uses it.
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    
    setToolbarTitle(R.string.Shoutcastradio_1588409556_88df731e32_activity_title);
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null)
    {
      // The stub is swapped for the radio controls before the play, pause and stop buttons are
      // looked up below.
      stub.setLayoutResource(R.layout.radio_controls);
      // The inflated controls keep the id from their own layout instead of taking the stub's.
      stub.setInflatedId(View.NO_ID);
      if (stub.inflate() == null) {
        stub.setVisibility(View.GONE);
      }
    }
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }
    if (this.stopButton == null) {
      this.stopButton = ((ImageButton)findViewById(R.id.stop));
    }
    if (this.stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }
    // onCreate assumes the recycler exists; later code calls it without a null check, such as
    // recyclerView.getAdapter in playTrack.
    this.recyclerView = ((RecyclerView)findViewById(R.id.recycler));
    
    this.recyclerView.setHasFixedSize(true);
    
    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    if (this.appTitleId == -1) {
      this.appTitleId = AppTitles.getTitleId(this);
    }
    boolean infoNeedsRefresh = false;
    // Restores the fields onSaveInstanceState wrote; the keys on both sides must match exactly.
    if (savedInstanceState != null)
    {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
      this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // A fetch cut off by recreation triggers a forced reload below so dialog 3 can run again.
      if (this.pendingItem != null) {
        infoNeedsRefresh = true;
      }
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        setTitleText(this.statusText);
      }
      // The spinner request and refresh flag are restored so the menu rebuilt after recreation
      // matches the previous one.
      this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
      
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    Intent intent = getIntent();
    // Auto-play is read only on a fresh start, so recreating the activity does not replay the
    // launch track.
    if (intent != null && savedInstanceState == null)
    {
      this.autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    this.autoPlayPending = false;
    // While the manager is still loading or expanding, no second request is sent; its broadcast
    // will deliver the playlist.
    if (!Shoutcastradio_1588409556_88df731e32_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1588409556_88df731e32_track_types, R.array.Shoutcastradio_1588409556_88df731e32_track_files);
      if (this.playlistExpandable)
      {
        // An expandable list keeps the refresh item in the menu.
        this.refreshNeeded = true;
        // Max age 0 forces a fresh load when the track-info dialog has to be restored. Otherwise a
        // saved playlist up to 24 hours old is accepted.
        loadPlaylistService((this.showingTrackInfo) || (infoNeedsRefresh) ? 0L : DateUtils.DAY_IN_MILLIS);
      }
      else
      {
        // A list that needs no expansion is built straight from the resource arrays and shown at
        // once, with no service round trip.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1588409556_88df731e32/radio_playlist_5";
        expander = expander.fromResources(this, R.array.Shoutcastradio_1588409556_88df731e32_track_files, R.array.Shoutcastradio_1588409556_88df731e32_track_titles, R.array.Shoutcastradio_1588409556_88df731e32_track_descriptions, R.array.Shoutcastradio_1588409556_88df731e32_track_types);
        
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.playOrder = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClass = getClass().getName();
        this.playlist = expander.build();
        refreshList();
      }
    }
    else
    {
      // After recreation the restored flags are kept; they are recomputed only on a fresh start.
      if (savedInstanceState == null)
      {
        this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1588409556_88df731e32_track_types, R.array.Shoutcastradio_1588409556_88df731e32_track_files);
        
        this.refreshNeeded = this.playlistExpandable;
      }
      // The spinner is shown while an expansion started earlier is still running.
      if (Shoutcastradio_1588409556_88df731e32_PlaylistManager.isExpanding(this)) {
        showRefreshIcon();
      }
    }
    // The hardware volume keys change playback volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    
    // The current rotation is stored in lastRotation.
    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      this.lastRotation = display.getRotation();
    }
    // -1 asks applyColorTheme for the toolbar theme's control color.
    applyColorTheme(-1);
  }
  
  /**
   * A color of -1 means use the toolbar theme's control color; any other value is used directly.
   * secondaryThemeColor falls back to themeColor when the theme gives no secondary color.
   */
  private void applyColorTheme(int color)
  {
    if (color == -1)
    {
      int toolbarTheme = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
      // A theme id of 0 means no toolbar theme, and themeColor keeps its previous value.
      if (toolbarTheme != 0) {
        this.themeColor = ThemeAttributes.getTextColor(ThemeAttributes.getThemedContext(this, toolbarTheme));
      }
    }
    else
    {
      this.themeColor = color;
    }
    // The secondary color starts equal to the main one and changes only when a toolbar theme
    // supplies one.
    this.secondaryThemeColor = this.themeColor;
    int toolbarTheme = ThemeAttributes.getThemeResId(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      this.secondaryThemeColor = ThemeAttributes.getSecondaryColor(ThemeAttributes.getThemedContext(this, toolbarTheme), this.themeColor);
    }
    ImageView play = (ImageView)findViewById(R.id.play);
    if (play != null) {
      // SRC_IN keeps each icon's shape and replaces its pixels with the theme color.
      play.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pause = (ImageView)findViewById(R.id.pause);
    if (pause != null) {
      pause.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
    }
    TextView trackTitle = (TextView)findViewById(R.id.track_title);
    if (trackTitle != null) {
      trackTitle.setTextColor(this.themeColor);
    }
    TextView trackTime = (TextView)findViewById(R.id.time_current);
    if (trackTime != null) {
      trackTime.setTextColor(this.themeColor);
    }
    ImageView stop = (ImageView)findViewById(R.id.stop);
    if (stop != null) {
      stop.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
    }
  }
  
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }
  
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  public void onResume()
  {
    super.onResume();
  }
  
  protected void onToolbarSwatchReady(int backgroundColor, int textColor)
  {
    // -1 means no background color was found, and the controls keep their background.
    if (backgroundColor != -1)
    {
      this.controlsColor = backgroundColor;
      LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
      if (musicControls != null) {
        musicControls.setBackgroundColor(this.controlsColor);
      }
    }
    // The swatch's text color becomes the control color; -1 falls back to the toolbar theme's
    // color.
    applyColorTheme(textColor);
  }
  
  protected void onUserLeaveHint() {}
  
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  /**
   * Code 50 is the write-settings screen. The grant is read again through canWriteSettings, and a
   * present grant resumes the pending ringtone action, which may next ask for storage permission;
   * otherwise the action is dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 50) {
      if (canWriteSettings())
      {
        if ((this.pendingRequestCode != -1) && (this.pendingTrackIndex != -1)) {
          setTrackAsWithPermission(this.pendingRequestCode, this.pendingTrackIndex);
        }
      }
      else
      {
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  public void onStart()
  {
    super.onStart();
    // The player type is read from preferences into playerType on each start.
    this.playerType = PodcastPreferences.getPlayerType(this);
    // Binds unless a bind is already live or pending; the START action with PLAYER_TYPE 3 is the
    // bind intent.
    if ((!this.serviceBound) && (!this.bindingStarted))
    {
      this.bindingStarted = true;
      Intent intent = new Intent("com.ixlerel.dev259507.app716202.audio.action.START", null, this, AudioService.class);
      
      intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
    }
    // Each receiver is registered only when null, and onStop unregisters and nulls it, so
    // registrations stay paired across start and stop.
    if (this.audioReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.broadcast.STATE_CHANGED");
      
      filter.addAction("com.ixlerel.dev259507.app716202.broadcast.NOW_PLAYING_TEXT_CHANGED");
      
      filter.addAction("com.ixlerel.dev259507.app716202.broadcast.POSITION_CHANGED");
      
      filter.addAction("com.ixlerel.dev259507.app716202.broadcast.TRACK_CHANGED");
      
      filter.addAction("com.ixlerel.dev259507.app716202.broadcast.ERROR");
      // The filters add the default category, and the receivers get only broadcasts sent through
      // LocalBroadcastManager within this app's process.
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioReceiver = new AudioServiceReceiver();
      if (this.audioReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.audioReceiver, filter);
      }
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.SetRingtoneService.RINGTONE_SET");
      
      filter.addAction("com.ixlerel.dev259507.app716202.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.ringtoneReceiver = new SetRingtoneReceiver();
      if (this.ringtoneReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
      }
    }
    if (this.playlistReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409556_88df731e32.PlaylistManager.broadcast.PLAYLIST_LOADED");
      
      filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409556_88df731e32.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      
      filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409556_88df731e32.PlaylistManager.broadcast.PLAYLIST_SAVED");
      
      filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409556_88df731e32.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      
      filter.addAction("com.ixlerel.dev259507.app716202.Shoutcastradio_1588409556_88df731e32.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.playlistReceiver = new PlaylistManagerReceiver();
      if (this.playlistReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.playlistReceiver, filter);
      }
    }
    // Brings the controls up to date with a service that may already be bound from an earlier
    // start.
    updateNowPlaying();
  }
  
  public void onStop()
  {
    super.onStop();
    // The list is saved on stop unless the manager is already saving or expanding, so two writes
    // do not overlap.
    if ((this.playlistExpandable) && (!Shoutcastradio_1588409556_88df731e32_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (this.cacheTask != null)
    {
      this.cacheTask.cancel(true);
      this.cacheTask = null;
    }
    if (this.serviceBound || this.bindingStarted)
    {
      // Unbinds when a bind is only pending too, since bindService was already called for it.
      unbindService(this.playerConnection);
      this.serviceBound = false;
      this.bindingStarted = false;
    }
    if (this.audioReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
      this.audioReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }
    // Cached views are dropped so they are looked up again after the next start.
    this.titleView = null;
    this.seekBar = null;
    hideRefreshIcon();
  }
  
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    // The share item is forced to an always-visible toolbar icon or removed from the menu
    // entirely.
    if (this.shareIconVisible)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    // The refresh item is kept only when refreshNeeded is set; a spinner requested before the menu
    // existed is shown now.
    if (this.refreshNeeded)
    {
      this.refreshItem = menu.findItem(R.id.refresh);
      if (this.progressWhenReady) {
        showRefreshIcon();
      }
    }
    else
    {
      this.refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(inflater, menu, false);
  }
  
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    // The content ad is loaded again into the same container as in onCreate.
    AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }
  
  public void onClick(View view)
  {
    if (view == null) {
      return;
    }
    int id = view.getId();
    // Play hands this list to the service and starts at the playlist's current index, or 0 when
    // there is no playlist.
    if (id == R.id.play)
    {
      if (this.audioService != null)
      {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.playerType = 3;
        
        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        intent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
        intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
        startService(intent);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
      }
    }
    else if (id == R.id.pause)
    {
      if (this.audioService != null)
      {
        Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
        startService(intent);
      }
    }
    else if (id == R.id.stop)
    {
      if (this.audioService != null)
      {
        Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
        startService(intent);
      }
    }
    else if (id == R.id.prev)
    {
      // When the service holds this list it moves to the previous track itself; otherwise only the
      // local current index moves and the rows redraw.
      if (isPlaylistInService())
      {
        Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
        startService(intent);
      }
      else if (this.playlist != null)
      {
        this.playlist.previous();
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (id == R.id.next)
    {
      if (isPlaylistInService())
      {
        Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
        startService(intent);
      }
      else if (this.playlist != null)
      {
        this.playlist.next(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (id == R.id.indicator_shuffle)
    {
      // Shuffle toggles between SEQUENTIAL and SHUFFLE, based on the saved mode read through
      // getPlaylistMode.
      if (getPlaylistMode() == Playlist.PlayOrder.SEQUENTIAL) {
        setPlaylistMode(Playlist.PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setPlaylistMode(Playlist.PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    }
    else if (id == R.id.indicator_repeat) {
      // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each.
      switch (getRepeatMode())
      {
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
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean eventHandled = false;
    switch (item.getItemId())
    {
    case R.id.refresh: 
      // The list position is saved before expanding so the refreshed list can scroll back to it.
      saveListState();
      expandPlaylist();
      getAnalyticsEventName();
      getActivityTitleForAnalytics();
      eventHandled = true;
      break;
    case R.id.shuffle_mode_on: 
      setPlaylistMode(Playlist.PlayOrder.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off: 
      setPlaylistMode(Playlist.PlayOrder.SEQUENTIAL, null);
      break;
    case R.id.repeat_mode_off: 
      // The repeat menu items act only when a playlist exists; otherwise they fall through to the
      // base class.
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        eventHandled = true;
      }
      break;
    case R.id.repeat_mode_all: 
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        eventHandled = true;
      }
      break;
    case R.id.repeat_mode_single: 
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        eventHandled = true;
      }
      break;
    case R.id.goto_current_track: 
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      eventHandled = true;
      break;
    case R.id.stop: 
      if (this.audioService != null)
      {
        Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
        startService(intent);
      }
      eventHandled = true;
      break;
    case R.id.share: 
      String nowPlaying = "";
      // With a current track in the service, its now-playing text is wrapped in listening_to, and
      // an empty or no_track text is dropped. A shareable uri of the current item is appended
      // after a space.
      if ((this.audioService != null) && (this.audioService.hasTrack()))
      {
        nowPlaying = this.audioService.getNowPlayingText();
        if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
          nowPlaying = getString(R.string.listening_to, new Object[] { nowPlaying });
        } else {
          nowPlaying = "";
        }
        AudioItem currentItem = this.audioService.getCurrentItem();
        if ((currentItem != null) && 
          (currentItem.hasShareableUri()))
        {
          if (nowPlaying.length() > 0) {
            nowPlaying = nowPlaying + " ";
          }
          nowPlaying = nowPlaying + currentItem.uri;
        }
      }
      else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
      {
        nowPlaying = buildNowPlayingText(this.playlist.getCurrentItem());
      }
      // Empty text falls back to "listening to" plus the app title, so the share intent never
      // carries an empty text.
      if (nowPlaying.length() == 0) {
        nowPlaying = getString(R.string.listening_to, new Object[] { AppTitles.getTitle(this, this.appTitleId) });
      }
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
      startActivity(intent);
      eventHandled = true;
    }
    return (eventHandled) || (super.onOptionsItemSelected(item));
  }
  
  public boolean onContextItemSelected(MenuItem item)
  {
    int position = item.getItemId();
    // An item id of -1 does not come from the playlist menu, so it goes to the base class.
    if (position == -1) {
      return super.onContextItemSelected(item);
    }
    int groupId = item.getGroupId();
    // Track info stores the item and shows progress dialog 3, whose onPrepareDialog starts the
    // fetch.
    if (groupId == 6)
    {
      AudioItem audioItem;
      if ((this.playlist != null) && ((audioItem = this.playlist.getItem(position)) != null))
      {
        this.pendingItem = audioItem;
        showDialog(3);
      }
    }
    else
    {
      Intent intent = null;
      switch (groupId)
      {
      case 1: 
        if (this.ringtoneEnabled) {
          // Without the write-settings grant the request goes through
          // requestWriteSettingsPermission, which resumes in onActivityResult.
          if (canWriteSettings()) {
            setTrackAsWithPermission(1, position);
          } else {
            requestWriteSettingsPermission(1, position);
          }
        }
        break;
      case 2: 
        if (this.notificationSoundEnabled) {
          if (canWriteSettings()) {
            setTrackAsWithPermission(2, position);
          } else {
            requestWriteSettingsPermission(2, position);
          }
        }
        break;
      case 3: 
        if (this.alarmSoundEnabled) {
          if (canWriteSettings()) {
            setTrackAsWithPermission(3, position);
          } else {
            requestWriteSettingsPermission(3, position);
          }
        }
        break;
      case 4: 
        // Shares the text built from the long-pressed row, not from the track that is playing.
        if (this.shareEnabled)
        {
          String nowPlaying = null;
          if (this.playlist != null)
          {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null)
            {
              nowPlaying = buildNowPlayingText(audioItem);
              if (nowPlaying.length() == 0) {
                nowPlaying = getString(R.string.listening_to, new Object[] { AppTitles.getTitle(this, this.appTitleId) });
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      case 15: 
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        break;
      case 14: 
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        break;
      case 16: 
        // Pause and stop act only when the service holds this list and the row is its current
        // track.
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist()) && (this.playlist.isCurrentIndex(position))))
        {
          this.audioService.playerType = 3;
          this.audioService.setAutoPlay(false);
          intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(intent);
        }
        break;
      case 17: 
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist()) && (this.playlist.isCurrentIndex(position))))
        {
          this.audioService.playerType = 3;
          this.audioService.setAutoPlay(false);
          intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(intent);
        }
        break;
      case 18: 
        // Resetting a row sets its saved cache position to 0; the current track is stopped first.
        // cacheReset tells whether anything changed, and only then does the list redraw.
        boolean cacheReset = false;
        if ((this.audioService != null) && (this.playlist != null))
        {
          if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position)))
          {
            cacheReset = true;
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            this.audioService.stopPlayback();
            if (this.audioCacheService != null) {
              this.audioCacheService.setPosition(this.playlist.getItemUri(position), 0);
            }
          }
          else
          {
            if (this.audioCacheService != null)
            {
              cacheReset = true;
              this.audioCacheService.setPosition(this.playlist.getItemUri(position), 0);
            }
          }
          if (cacheReset)
          {
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19: 
        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(position);
          if (audioItem != null) {
            // Deletion goes through the bound cache service when connected, or else through a
            // DELETE intent to AudioCacheService.
            if (this.audioCacheService == null)
            {
              intent = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              
              intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", audioItem.uri);
              startService(intent);
            }
            else
            {
              this.audioCacheService.deleteDownload(audioItem.uri);
            }
          }
        }
        break;
      case 13: 
        if ((this.playlist != null) && (this.audioCacheService != null))
        {
          AudioItem audioItem = this.playlist.getItem(position);
          if (audioItem != null) {
            this.audioCacheService.cancelDownload(audioItem.uri);
          }
        }
        break;
      case 12: 
        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(position);
          // Only downloadable items that are not live streams can be queued.
          if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLiveStream()))
          {
            intent = null;
            if (this.audioCacheService == null)
            {
              intent = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              
              intent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", audioItem.uri);
              intent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", false);
              startService(intent);
            }
            else
            {
              this.audioCacheService.startDownload(audioItem.uri);
            }
          }
        }
        break;
      case 11: 
        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(position);
          if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLiveStream()))
          {
            // Download then play: a PendingIntent to play this row is handed to the cache, with a
            // separate load intent so the service can reload the playlist file. Distinct request
            // codes from IdGenerator keep the system from matching the two PendingIntents as one.
            int requestCode = IdGenerator.next();
            Playlist capturedPlaylist = this.playlist;
            String title = audioItem.title;
            intent = new Intent("com.ixlerel.dev259507.app716202.audio.action.PLAY", null, this, AudioService.class);
            
            intent.putExtra("com.ixlerel.dev259507.app716202.extra.TRACK_INDEX", position);
            intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYER_TYPE", 3);
            if (capturedPlaylist != null) {
              intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_ID", capturedPlaylist.id);
            }
            intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1588409556_88df731e32_PlaylistManager.getPrefix());
            if ((title != null) && (!title.isEmpty())) {
              intent.putExtra("com.ixlerel.dev259507.app716202.extra.TITLE", title);
            }
            Intent loadIntent = Shoutcastradio_1588409556_88df731e32_PlaylistManager.loadIntent(this, "Shoutcastradio_1588409556_88df731e32_playlist.json");
            
            PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
            
            intent.putExtra("com.ixlerel.dev259507.app716202.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
            if (pendingIntent != null)
            {
              // A bound cache service downloads directly; otherwise a DOWNLOAD intent carries the
              // uri, autoplay true and the play PendingIntent.
              if (this.audioCacheService != null)
              {
                this.audioCacheService.download(audioItem.uri, false, true, pendingIntent);
              }
              else
              {
                Intent downloadIntent = new Intent("com.ixlerel.dev259507.app716202.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                
                downloadIntent.putExtra("com.ixlerel.dev259507.app716202.extra.FROM_URI", audioItem.uri);
                downloadIntent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY", true);
                downloadIntent.putExtra("com.ixlerel.dev259507.app716202.extra.AUTOPLAY_INTENT", pendingIntent);
                startService(downloadIntent);
              }
              getAnalyticsEventName();
              getActivityTitleForAnalytics();
            }
            else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      default: 
        return super.onContextItemSelected(item);
      }
    }
    return true;
  }
  
  protected Dialog onCreateDialog(int id)
  {
    switch (id)
    {
    // Dialog 2 shows track info; OK or cancel clears showingTrackInfo so it is not rebuilt after
    // recreation.
    case 2: 
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      
      return new android.support.v7.app.AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        public final void onClick(DialogInterface dialog, int which)
        {
          Shoutcastradio_1588409556_88df731e32.this.showingTrackInfo = false;
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        public final void onCancel(DialogInterface dialog)
        {
          Shoutcastradio_1588409556_88df731e32.this.showingTrackInfo = false;
        }
      }).create();
    case 3: 
      // Dialog 3 is the indeterminate wait shown while info is fetched; cancelling it stops the
      // task and removes the dialog so the next request builds it afresh.
      ProgressDialog progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        public final void onCancel(DialogInterface dialog)
        {
          if (Shoutcastradio_1588409556_88df731e32.this.infoTask != null)
          {
            Shoutcastradio_1588409556_88df731e32.this.infoTask.cancel(true);
            Shoutcastradio_1588409556_88df731e32.this.infoTask = null;
            Shoutcastradio_1588409556_88df731e32.this.pendingItem = null;
            Shoutcastradio_1588409556_88df731e32.this.removeDialog(3);
          }
        }
      });
      return progressDialog;
    }
    return super.onCreateDialog(id);
  }
  
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      // Views are filled only while the info is meant to be visible and the view was inflated.
      if ((!this.showingTrackInfo) || (this.trackInfoView == null)) {
        return;
      }
      TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
      if (titleText != null) {
        // An empty title shows track_has_no_title.
        titleText.setText((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : getString(R.string.track_has_no_title));
      }
      View heading = this.trackInfoView.findViewById(R.id.artist_heading);
      View line = this.trackInfoView.findViewById(R.id.artist_line);
      TextView text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
      // Each section's heading, divider and text are shown together when the field is non-empty
      // and hidden together otherwise; artist, album, year, stats and description all follow this
      // pattern.
      if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
      {
        if (heading != null) {
          heading.setVisibility(View.VISIBLE);
        }
        if (line != null) {
          line.setVisibility(View.VISIBLE);
        }
        if (text != null)
        {
          text.setText(this.trackInfoArtist);
          text.setVisibility(View.VISIBLE);
        }
      }
      else
      {
        if (heading != null) {
          heading.setVisibility(View.GONE);
        }
        if (line != null) {
          line.setVisibility(View.GONE);
        }
        if (text != null) {
          text.setVisibility(View.GONE);
        }
      }
      heading = this.trackInfoView.findViewById(R.id.album_heading);
      line = this.trackInfoView.findViewById(R.id.album_line);
      text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
      if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
      {
        if (heading != null) {
          heading.setVisibility(View.VISIBLE);
        }
        if (line != null) {
          line.setVisibility(View.VISIBLE);
        }
        if (text != null)
        {
          text.setText(this.trackInfoAlbum);
          text.setVisibility(View.VISIBLE);
        }
      }
      else
      {
        if (heading != null) {
          heading.setVisibility(View.GONE);
        }
        if (line != null) {
          line.setVisibility(View.GONE);
        }
        if (text != null) {
          text.setVisibility(View.GONE);
        }
      }
      heading = this.trackInfoView.findViewById(R.id.year_heading);
      line = this.trackInfoView.findViewById(R.id.year_line);
      text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
      if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
      {
        if (heading != null) {
          heading.setVisibility(View.VISIBLE);
        }
        if (line != null) {
          line.setVisibility(View.VISIBLE);
        }
        if (text != null)
        {
          text.setText(this.trackInfoYear);
          text.setVisibility(View.VISIBLE);
        }
      }
      else
      {
        if (heading != null) {
          heading.setVisibility(View.GONE);
        }
        if (line != null) {
          line.setVisibility(View.GONE);
        }
        if (text != null) {
          text.setVisibility(View.GONE);
        }
      }
      heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
      line = this.trackInfoView.findViewById(R.id.shoutcast_line);
      text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
      if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
      {
        if (heading != null) {
          heading.setVisibility(View.VISIBLE);
        }
        if (line != null) {
          line.setVisibility(View.VISIBLE);
        }
        if (text != null)
        {
          text.setText(this.trackInfoShoutcast);
          text.setVisibility(View.VISIBLE);
        }
      }
      else
      {
        if (heading != null) {
          heading.setVisibility(View.GONE);
        }
        if (line != null) {
          line.setVisibility(View.GONE);
        }
        if (text != null) {
          text.setVisibility(View.GONE);
        }
      }
      heading = this.trackInfoView.findViewById(R.id.description_heading);
      line = this.trackInfoView.findViewById(R.id.description_line);
      text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
      if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
      {
        if (heading != null) {
          heading.setVisibility(View.VISIBLE);
        }
        if (line != null) {
          line.setVisibility(View.VISIBLE);
        }
        if (text != null)
        {
          text.setText(this.trackInfoDescription);
          text.setVisibility(View.VISIBLE);
          
          final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
          if (scrollView != null) {
            // The scroll is posted so it runs after the text is laid out; scrolling before layout
            // would have no height to move through.
            scrollView.post(new Runnable()
            {
              public final void run()
              {
                scrollView.scrollTo(0, Shoutcastradio_1588409556_88df731e32.this.trackInfoScrollY);
              }
            });
          }
        }
      }
      else
      {
        if (heading != null) {
          heading.setVisibility(View.GONE);
        }
        if (line != null) {
          line.setVisibility(View.GONE);
        }
        if (text != null) {
          text.setVisibility(View.GONE);
        }
      }
    }
    else
    {
      if (id != 3) {
        return;
      }
      final AudioItem audioItem = this.pendingItem;
      if (audioItem != null) {
        if (audioItem.type.isLiveStream())
        {
          // For a live stream the network fetch runs unless its uri failed last time; in that case
          // empty stats are shown at once.
          if (differsFromLastHtml(audioItem.uri))
          {
            this.pendingItem = audioItem;
            
            StreamInfoTask.ErrorListener listener = new StreamInfoTask.ErrorListener()
            {
              public final void onStatsLoaded(ShoutcastStats stats)
              {
                // infoTask is checked first, so a fetch cancelled by the progress dialog, which
                // nulls infoTask, never shows the info dialog.
                if (Shoutcastradio_1588409556_88df731e32.this.infoTask != null)
                {
                  Shoutcastradio_1588409556_88df731e32.this.infoTask = null;
                  Shoutcastradio_1588409556_88df731e32.this.showTrackInfo(audioItem, stats);
                }
              }
              
              public final void onError(String url, int code)
              {
                if (Shoutcastradio_1588409556_88df731e32.this.infoTask != null)
                {
                  Shoutcastradio_1588409556_88df731e32.this.infoTask = null;
                  
                  // The failing URL is recorded so the next request for the same stream skips the
                  // fetch.
                  Shoutcastradio_1588409556_88df731e32.this.lastBadHtml = url;
                  Shoutcastradio_1588409556_88df731e32.this.showTrackInfo(audioItem, null);
                }
              }
            };
            StreamInfoTask task = new StreamInfoTask(listener);
            this.infoTask = task;
            task.execute(new String[] { audioItem.uri });
          }
          else
          {
            showTrackInfo(audioItem, ShoutcastStats.empty());
          }
        }
        else
        {
          this.pendingItem = audioItem;
          
          StreamInfoTask.ErrorListener listener = new StreamInfoTask.ErrorListener()
          {
            public final void onStatsLoaded(ShoutcastStats stats)
            {
              if (Shoutcastradio_1588409556_88df731e32.this.infoTask != null)
              {
                Shoutcastradio_1588409556_88df731e32.this.infoTask = null;
                Shoutcastradio_1588409556_88df731e32.this.showTrackInfo(audioItem, stats);
              }
            }
            
            public final void onError(String url, int code)
            {
              if (Shoutcastradio_1588409556_88df731e32.this.infoTask != null)
              {
                Shoutcastradio_1588409556_88df731e32.this.infoTask = null;
                
                Shoutcastradio_1588409556_88df731e32.this.lastBadHtml = url;
                Shoutcastradio_1588409556_88df731e32.this.showTrackInfo(audioItem, null);
              }
            }
          };
          // Files in the app assets are read through an AssetFileDescriptor; the playlist folder
          // is prefixed when set, so folder "radio" and uri "a.mp3" open "radio/a.mp3".
          if (audioItem.isAsset())
          {
            AssetInfoTask task = new AssetInfoTask(listener);
            this.infoTask = task;
            try
            {
              String filename = audioItem.uri;
              String folder = this.playlist.folder;
              if ((folder != null) && (!"".equals(folder))) {
                filename = folder + "/" + filename;
              }
              task.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
            }
            catch (IOException e)
            {
              e.printStackTrace();
              
              this.infoTask = null;
              this.pendingItem = null;
              if (this.handler != null) {
                this.handler.post(new Runnable()
                {
                  public final void run()
                  {
                    Shoutcastradio_1588409556_88df731e32.this.removeDialog(3);
                    Toast.makeText(Shoutcastradio_1588409556_88df731e32.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
                });
              }
            }
          }
          else
          {
            // Items that are not assets are handed to FileInfoTask by uri.
            FileInfoTask task = new FileInfoTask(listener);
            this.infoTask = task;
            task.execute(new String[] { audioItem.uri });
          }
        }
      } else if (this.handler != null) {
        this.handler.post(new Runnable()
        {
          public final void run()
          {
            Shoutcastradio_1588409556_88df731e32.this.removeDialog(3);
            Toast.makeText(Shoutcastradio_1588409556_88df731e32.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
        });
      }
    }
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    case 1: 
      // grantResults is empty when the request was interrupted.
      // Request codes 1, 2 and 3 map to ringtone types 1, 2 and 4.
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setTrackAs(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
      }
      break;
    case 2: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setTrackAs(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
      }
      break;
    case 3: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setTrackAs(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
      }
      break;
    default: 
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
    // The pending action is cleared for every request code, granted or not, so a stale action
    // cannot run later.
    this.pendingRequestCode = -1;
    this.pendingTrackIndex = -1;
  }
  
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The pending item is saved only while a fetch is in progress, which is what onCreate checks
    // to force a reload.
    if (this.pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", this.pendingItem);
    }
    outState.putString("LastBad7Html", this.lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      // The offset is read from the live scroll view here, since trackInfoScrollY is otherwise
      // updated only when showTrackInfo resets it to 0.
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        this.trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
    
    outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }
  
  private boolean retained;
  
  public Object onRetainCustomNonConfigurationInstance()
  {
    // Marked when the activity hands over a non-configuration instance; onPause clears it again.
    this.retained = true;
    
    return super.onRetainCustomNonConfigurationInstance();
  }
  
  public void onPause()
  {
    super.onPause();
    // Saving on every pause means restoreScrollPosition has a current position whenever the list
    // is rebuilt.
    saveListState();
    this.retained = false;
  }
  
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Shoutcastradio_1588409556_88df731e32_activity_title);
  }
  
  protected String getActivityTypeForAnalytics()
  {
    return "Radio";
  }
  
  public void onDestroy()
  {
    // The info task is cancelled and the pending item dropped; audioService is nulled so later
    // callbacks that null-check it do nothing.
    if (this.infoTask != null)
    {
      this.infoTask.cancel(true);
      this.infoTask = null;
    }
    this.pendingItem = null;
    this.audioService = null;
    super.onDestroy();
  }
  
  /**
   * The pending pair holds a ringtone action, request code 1 to 3 and list position, across the
   * write-settings screen and the permission prompt; -1 means none.
   */
  private int pendingRequestCode = -1;
  private int pendingTrackIndex = -1;
  private PlayerType playerType = PlayerType.STREAM;
  
  protected void onRestart()
  {
    super.onRestart();
    // On return to the screen, an expandable list is refreshed according to the manager's status:
    // EXPANDED expands again and SAVED reloads the file with a 24-hour limit. Other statuses do
    // nothing.
    if (this.playlistExpandable)
    {
      AdHelper.reset();
      PlaylistStatus status = Shoutcastradio_1588409556_88df731e32_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylistService(DateUtils.DAY_IN_MILLIS);
      }
    }
  }
  
  protected boolean isParentReachable()
  {
    return parentChecker.isReachable(this, "material");
  }
  
  public String[] getParentClassNamesArray()
  {
    // The parent screen class names come from a string-array resource.
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  protected boolean isDetailActivity()
  {
    return false;
  }
  
  /**
   * Reconciles cache records with the files on disk and with the player state in the background.
   * The activity field must be assigned before execute, since doInBackground reads the activity's
   * playlist and services through it.
   */
  final class CacheSyncTask
    extends AsyncTask<Object, Object, Object>
  {
    Shoutcastradio_1588409556_88df731e32 activity;
    
    CacheSyncTask() {}
    
    protected final Object doInBackground(Object... params)
    {
      boolean hasChanges = false;
      if ((this.activity.playlist != null) && (this.activity.audioCacheService != null))
      {
        boolean cacheEnabled = CachePreferences.isCacheEnabled();
        boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
        if (this.activity.audioService != null)
        {
          boolean playlistMatch = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
          
          // When the service plays another list, AudioItem.empty() stands in for the current item,
          // so no row is treated as playing.
          AudioItem currentItem = playlistMatch ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
          int tracks = this.activity.playlist.size();
          // The loop checks isCancelled on every step so onStop's cancel ends it early.
          for (int i = 0; (i < tracks) && (!isCancelled()); i++)
          {
            AudioItem audioItem = this.activity.playlist.getItem(i);
            if (audioItem != null)
            {
              String uri = audioItem.uri;
              boolean isCurrent = audioItem.isSameAs(currentItem);
              if (this.activity.audioCacheService.contains(uri))
              {
                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                // A record marked downloaded whose file is missing, or whose cache is disabled,
                // loses its downloaded flag.
                if (cacheItem.downloaded)
                {
                  boolean cachedFileOk = (cacheEnabled) && (this.activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0) && (new File(this.activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());
                  if (!cachedFileOk)
                  {
                    this.activity.audioCacheService.setDownloaded(uri, false);
                    hasChanges = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                {
                  boolean cachedFileOk = (cacheEnabled) && (this.activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0) && (new File(this.activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());
                  if (cachedFileOk) {
                    this.activity.audioCacheService.setDownloaded(uri, true);
                  } else {
                    this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                  }
                  hasChanges = true;
                }
                CacheItem.CacheState cacheState = cacheItem.state;
                // With auto-download on, queued items start downloading, except those not
                // downloadable or live streams.
                if ((autoDownload) && (cacheState == CacheItem.CacheState.QUEUED))
                {
                  if ((audioItem.isDownloadable()) && (!audioItem.type.isLiveStream())) {
                    this.activity.audioCacheService.startDownload(audioItem.uri);
                  }
                }
                else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING)) && ((!playlistMatch) || (!isCurrent)))
                {
                  this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                  hasChanges = true;
                }
              }
              // The current track's record follows the service: STREAMING or PLAYING while
              // playing, PAUSED while paused.
              if ((playlistMatch) && (isCurrent)) {
                if (this.activity.audioService.isPlaying())
                {
                  if (this.activity.audioService.isStreaming()) {
                    this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                  } else {
                    this.activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                  }
                  hasChanges = true;
                }
                else if (this.activity.audioService.isPaused())
                {
                  this.activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                  hasChanges = true;
                }
              }
            }
          }
        }
        else
        {
          // Without a bound player only the file checks run; no playing state is changed.
          int tracks = this.activity.playlist.size();
          for (int i = 0; (i < tracks) && (!isCancelled()); i++)
          {
            AudioItem audioItem = this.activity.playlist.getItem(i);
            if (audioItem != null)
            {
              String uri = audioItem.uri;
              if (this.activity.audioCacheService.contains(uri))
              {
                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                if (cacheItem.downloaded)
                {
                  boolean cachedFileOk = (cacheEnabled) && (this.activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0) && (new File(this.activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());
                  if (cachedFileOk) {
                    continue;
                  }
                  this.activity.audioCacheService.setDownloaded(uri, false);
                  hasChanges = true;
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                {
                  boolean cachedFileOk = (cacheEnabled) && (this.activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0) && (new File(this.activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());
                  if (cachedFileOk) {
                    this.activity.audioCacheService.setDownloaded(uri, true);
                  } else {
                    this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                  }
                  hasChanges = true;
                }
              }
            }
          }
        }
      }
      return Boolean.valueOf(hasChanges);
    }
    
    protected final void onCancelled() {}
    
    protected final void onPostExecute(Object result)
    {
      // Runs on the UI thread; the list redraws only when the pass changed something and was not
      // cancelled.
      Boolean hasChanges = (Boolean)result;
      if ((!isCancelled()) && (hasChanges.booleanValue()) && (this.activity.recyclerView != null))
      {
        RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
