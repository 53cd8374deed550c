package com.ixlerel.dev259507.app716202;

import android.widget.Toast;

final class Shoutcastradio_1588409556_88df731e32$18 implements Runnable {
	final Shoutcastradio_1588409556_88df731e32 outer;

	Shoutcastradio_1588409556_88df731e32$18(Shoutcastradio_1588409556_88df731e32 activity) { this.outer = activity; }

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		// Dismisses dialog 3. A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
