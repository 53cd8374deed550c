package com.ixlerel.dev259507.app716202;

/**
 * Path for showing the info dialog without any track info.
 */
final class Shoutcastradio_1588409343_80f50f6f9e$17 implements Runnable
{
	final Shoutcastradio_1588409343_80f50f6f9e outer;
	final AudioItem item;

	Shoutcastradio_1588409343_80f50f6f9e$17(Shoutcastradio_1588409343_80f50f6f9e paramShoutcastradio_1588409343_80f50f6f9e, AudioItem paramAudioItem)
	{
		this.outer = paramShoutcastradio_1588409343_80f50f6f9e;
		item = paramAudioItem;
	}

	@Override
	public final void run()
	{
		// Every info field except the item title and description is blanked. Here
		// the pending item is cleared before the fields are set, not after.
		outer.removeDialog(3);
		outer.infoLoadTask = null;
		outer.pendingTrackItem = null;
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoYear = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
