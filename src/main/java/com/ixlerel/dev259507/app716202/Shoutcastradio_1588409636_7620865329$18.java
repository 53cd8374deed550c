/*
 * Dismisses dialog 3 and shows a long toast saying that track info could not be obtained; no
 * activity fields are changed.
 */
package com.ixlerel.dev259507.app716202;

import android.widget.Toast;

final class Shoutcastradio_1588409636_7620865329$18 implements Runnable {
    final Shoutcastradio_1588409636_7620865329 activity;

    Shoutcastradio_1588409636_7620865329$18(final Shoutcastradio_1588409636_7620865329 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
