package com.ixlerel.dev259507.app716202;

import android.widget.Toast;

final class Shoutcastradio_1588409343_80f50f6f9e$18 implements Runnable
{
	final Shoutcastradio_1588409343_80f50f6f9e outer;

	Shoutcastradio_1588409343_80f50f6f9e$18(Shoutcastradio_1588409343_80f50f6f9e paramShoutcastradio_1588409343_80f50f6f9e)
	{
		this.outer = paramShoutcastradio_1588409343_80f50f6f9e;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// Dialog 3 is removed first; the 1 passed as duration is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
