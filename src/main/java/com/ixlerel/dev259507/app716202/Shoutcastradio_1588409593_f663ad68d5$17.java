/*
 * Runnable that shows the activity's dialog 2 for one AudioItem with only its title and uri filled
 * in, blanking the artist, album, genre and shoutcast fields. It also removes dialog 3 and drops
 * the pending info task, matching the null-info path of the track info callback.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409593_f663ad68d5$17
  implements Runnable
{
  final Shoutcastradio_1588409593_f663ad68d5 activity;
  final AudioItem item;

  Shoutcastradio_1588409593_f663ad68d5$17(Shoutcastradio_1588409593_f663ad68d5 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.infoLoadTask = null;
    this.activity.gettingTrackInfo = null;
    this.activity.trackTitle = this.item.title;
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackGenre = "";
    this.activity.trackShoutcast = "";
    this.activity.trackUrl = this.item.uri;
    this.activity.trackInfoScrollY = 0;
    this.activity.showTrackInfo = true;
    this.activity.showDialog(2);
  }
}
