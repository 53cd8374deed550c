/*
 * Receives track info for one AudioItem and copies it into the activity's track fields, then shows
 * the activity's dialog 2. The title and uri always come from the item, while artist, album and
 * genre come from trackInfo or are blank when it is null.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409593_f663ad68d5$16
  implements TrackInfoCallback
{
  final Shoutcastradio_1588409593_f663ad68d5 activity;
  final AudioItem item;

  Shoutcastradio_1588409593_f663ad68d5$16(Shoutcastradio_1588409593_f663ad68d5 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed and the pending task is cleared before the new values are set.
    this.activity.removeDialog(3);
    this.activity.infoLoadTask = null;
    this.activity.trackTitle = this.item.title;
    if (trackInfo != null)
    {
      this.activity.trackArtist = trackInfo.artist;
      this.activity.trackAlbum = trackInfo.album;
      this.activity.trackGenre = trackInfo.genre;
    }
    else
    {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackGenre = "";
    }
    this.activity.trackShoutcast = "";
    this.activity.trackUrl = this.item.uri;
    // The scroll position resets to the top for the new track.
    this.activity.trackInfoScrollY = 0;
    this.activity.showTrackInfo = true;
    this.activity.gettingTrackInfo = null;
    this.activity.showDialog(2);
  }
}
