package com.ixlerel.dev259507.app716202;

import android.widget.Toast;

/**
 * Failure path: removes dialog 3 and shows a toast, leaving all info fields untouched.
 */
final class Shoutcastradio_1588409445_0ad5cb8056$18 implements Runnable
{
    final Shoutcastradio_1588409445_0ad5cb8056 outer;

    Shoutcastradio_1588409445_0ad5cb8056$18(Shoutcastradio_1588409445_0ad5cb8056 activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
