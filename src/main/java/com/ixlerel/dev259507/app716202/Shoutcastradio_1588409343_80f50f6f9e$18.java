/*
 * Runnable that, when run, dismisses the activity's dialog 3 and then shows a long toast with the
 * unable-to-get-track-info string resource.
 */
package com.ixlerel.dev259507.app716202;

import android.widget.Toast;

final class Shoutcastradio_1588409343_80f50f6f9e$18 implements Runnable
{
	final Shoutcastradio_1588409343_80f50f6f9e activity;

	Shoutcastradio_1588409343_80f50f6f9e$18(Shoutcastradio_1588409343_80f50f6f9e activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
