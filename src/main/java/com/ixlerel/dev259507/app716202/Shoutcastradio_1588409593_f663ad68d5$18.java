/*
 * Runnable that removes the activity's dialog 3 and shows a long toast saying the track info could
 * not be retrieved.
 */
package com.ixlerel.dev259507.app716202;

import android.widget.Toast;

final class Shoutcastradio_1588409593_f663ad68d5$18
  implements Runnable
{
  final Shoutcastradio_1588409593_f663ad68d5 activity;

  Shoutcastradio_1588409593_f663ad68d5$18(Shoutcastradio_1588409593_f663ad68d5 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
