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
    Shoutcastradio_1588409593_f663ad68d5.access$5200(this.activity);
    Shoutcastradio_1588409593_f663ad68d5.access$5400(this.activity);
    this.activity.trackTitle = this.item.title;
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackGenre = "";
    this.activity.trackComment = "";
    this.activity.trackUrl = this.item.url;
    Shoutcastradio_1588409593_f663ad68d5.access$5000(this.activity);
    this.activity.showTrackInfo = true;
    this.activity.showDialog(2);
  }
}
