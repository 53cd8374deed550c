package com.ixlerel.dev259507.app716202;

/**
 * Listener that passes stats for one AudioItem on to the outer screen and keeps selected error
 * messages.
 */
final class Shoutcastradio_1588409259_00c81ae2a4$15 implements StreamInfoTask.ErrorListener
{
	final Shoutcastradio_1588409259_00c81ae2a4 activity;
	final AudioItem item;

	Shoutcastradio_1588409259_00c81ae2a4$15(Shoutcastradio_1588409259_00c81ae2a4 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStatsLoaded(ShoutcastStats stats)
	{
		activity.showTrackInfo(item, stats);
	}

	@Override
	public final void onError(String url, int code)
	{
		// Only codes -3 and -1 store the message in lastBadHtml; any other code is ignored and
		// leaves the previous value.
		if ((code == -3) || (code == -1))
			activity.lastBadHtml = url;
	}
}
