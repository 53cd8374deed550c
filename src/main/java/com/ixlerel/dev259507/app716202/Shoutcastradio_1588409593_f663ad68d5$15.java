/*
 * Handles a StreamInfoTask's results for one AudioItem on behalf of the activity. Loaded stats
 * open the activity's track info dialog for that item, and certain error codes record the failing
 * url in the activity.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409593_f663ad68d5$15
  implements StreamInfoTask.ErrorListener
{
  final Shoutcastradio_1588409593_f663ad68d5 activity;
  final AudioItem item;

  Shoutcastradio_1588409593_f663ad68d5$15(Shoutcastradio_1588409593_f663ad68d5 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onStatsLoaded(ShoutcastStats stats)
  {
    this.activity.showTrackInfoDialog(this.item, stats);
  }

  @Override
  public final void onError(String url, int code)
  {
    // Only codes -3 and -1 store the url. Any other code is ignored.
    if ((code == -3) || (code == -1))
      this.activity.lastBadHtml = url;
  }
}
