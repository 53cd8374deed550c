/*
 * Takes down dialog 3 and shows the unable_to_get_track_info message as a long toast; infoLoadTask
 * and the track info fields are left as they were.
 */
package com.ixlerel.dev259507.app716202;

import android.widget.Toast;

final class Shoutcastradio_1588409739_2b56e9b401$18 implements Runnable {

	final Shoutcastradio_1588409739_2b56e9b401 activity;


	Shoutcastradio_1588409739_2b56e9b401$18(Shoutcastradio_1588409739_2b56e9b401 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		return;
	}

}
