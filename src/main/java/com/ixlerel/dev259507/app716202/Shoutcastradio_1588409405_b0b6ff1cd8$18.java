/*
 * Handles a failed track lookup. Unlike $16 and $17, it sets no track-info fields and does not
 * open dialog 2.
 */
package com.ixlerel.dev259507.app716202;

import android.widget.Toast;

final class Shoutcastradio_1588409405_b0b6ff1cd8$18 implements Runnable
{
    final Shoutcastradio_1588409405_b0b6ff1cd8 activity;
    
    Shoutcastradio_1588409405_b0b6ff1cd8$18(final Shoutcastradio_1588409405_b0b6ff1cd8 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Closes dialog 3 and shows a toast.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
