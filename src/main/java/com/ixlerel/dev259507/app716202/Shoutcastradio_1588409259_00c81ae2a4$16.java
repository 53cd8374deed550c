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
	public final void onTrackInfoLoaded(TrackInfo paramTrackInfo)
	{
		outer.removeDialog(3);
		outer.cancelTrackInfoRequest();
		outer.infoItemTitle = item.title;
		// A null result still opens the info dialog, with artist, title and album blanked so
		// nothing from an earlier item is shown.
		if (paramTrackInfo != null)
		{
			outer.infoArtist = paramTrackInfo.artist;
			outer.infoTitle = paramTrackInfo.title;
			outer.infoAlbum = paramTrackInfo.album;
		}
		else
		{
			outer.infoArtist = "";
			outer.infoTitle = "";
			outer.infoAlbum = "";
		}
		// The comment field is cleared in both branches, whatever the track info holds.
		outer.infoComment = "";
		outer.infoItemDescription = item.description;
		outer.updateTrackInfo();
		outer.infoDialogRequested = true;
		outer.prepareTrackInfoDialog();
		outer.showDialog(2);
	}
}
