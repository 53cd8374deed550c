/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be fetched; it
 * sets no track-info fields and opens no dialog.
 */
package com.ixlerel.dev259507.app716202;

import android.widget.Toast;

final class Shoutcastradio_1588409445_0ad5cb8056$18 implements Runnable
{
    final Shoutcastradio_1588409445_0ad5cb8056 activity;

    Shoutcastradio_1588409445_0ad5cb8056$18(Shoutcastradio_1588409445_0ad5cb8056 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
