package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409259_00c81ae2a4$16 implements TrackInfoCallback
{
	final Shoutcastradio_1588409259_00c81ae2a4 outer;
	final AudioItem item;

	Shoutcastradio_1588409259_00c81ae2a4$16(Shoutcastradio_1588409259_00c81ae2a4 paramShoutcastradio_1588409259_00c81ae2a4, AudioItem paramAudioItem)
	{
		this.outer = paramShoutcastradio_1588409259_00c81ae2a4;
		item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo paramTrackInfo)
	{
		outer.removeDialog(3);
		outer.infoLoadTask = null;
		outer.trackInfoTitle = item.title;
		// A null result still opens the info dialog, with artist, year and album blanked so
		// nothing from an earlier item is shown.
		if (paramTrackInfo != null)
		{
			outer.trackInfoArtist = paramTrackInfo.artist;
			outer.trackInfoYear = paramTrackInfo.year;
			outer.trackInfoAlbum = paramTrackInfo.album;
		}
		else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoYear = "";
			outer.trackInfoAlbum = "";
		}
		// The comment field is cleared in both branches, whatever the track info holds.
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.pendingTrackItem = null;
		outer.showDialog(2);
	}
}
