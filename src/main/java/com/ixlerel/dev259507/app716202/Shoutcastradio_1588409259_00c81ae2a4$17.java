package com.ixlerel.dev259507.app716202;

/**
 * Path for showing the info dialog without any track info.
 */
final class Shoutcastradio_1588409259_00c81ae2a4$17 implements Runnable
{
	final Shoutcastradio_1588409259_00c81ae2a4 outer;
	final AudioItem item;

	Shoutcastradio_1588409259_00c81ae2a4$17(Shoutcastradio_1588409259_00c81ae2a4 paramShoutcastradio_1588409259_00c81ae2a4, AudioItem paramAudioItem)
	{
		this.outer = paramShoutcastradio_1588409259_00c81ae2a4;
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
