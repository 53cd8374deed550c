package com.ixlerel.dev259507.app716202;

/**
 * Listener that passes stats for one AudioItem on to the outer screen and keeps selected error
 * messages.
 */
final class Shoutcastradio_1588409343_80f50f6f9e$15 implements StreamInfoTask.PlaylistListener
{
	final Shoutcastradio_1588409343_80f50f6f9e outer;
	final AudioItem item;

	Shoutcastradio_1588409343_80f50f6f9e$15(Shoutcastradio_1588409343_80f50f6f9e paramShoutcastradio_1588409343_80f50f6f9e, AudioItem paramAudioItem)
	{
		this.outer = paramShoutcastradio_1588409343_80f50f6f9e;
		item = paramAudioItem;
	}

	@Override
	public final void onStatsLoaded(ShoutcastStats paramShoutcastStats)
	{
		outer.showTrackInfo(item, paramShoutcastStats);
	}

	@Override
	public final void onError(String paramString, int paramInt)
	{
		// Only codes -3 and -1 store the message in lastBadHtml; any other code is ignored and
		// leaves the previous value.
		if ((paramInt == -3) || (paramInt == -1))
			outer.lastBadHtml = paramString;
	}
}
