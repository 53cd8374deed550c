package com.ixlerel.dev259507.app716202;

/**
 * Listener that passes stats for one AudioItem on to the outer screen and keeps selected error
 * messages.
 */
final class Shoutcastradio_1588409259_00c81ae2a4$15 implements StreamInfoTask.PlaylistListener
{
	final Shoutcastradio_1588409259_00c81ae2a4 outer;
	final AudioItem item;

	Shoutcastradio_1588409259_00c81ae2a4$15(Shoutcastradio_1588409259_00c81ae2a4 paramShoutcastradio_1588409259_00c81ae2a4, AudioItem paramAudioItem)
	{
		this.outer = paramShoutcastradio_1588409259_00c81ae2a4;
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
