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
		// prepareTrackInfoDialog runs before the fields are set, not after.
		outer.removeDialog(3);
		outer.cancelTrackInfoRequest();
		outer.prepareTrackInfoDialog();
		outer.infoItemTitle = item.title;
		outer.infoArtist = "";
		outer.infoTitle = "";
		outer.infoAlbum = "";
		outer.infoComment = "";
		outer.infoItemDescription = item.description;
		outer.updateTrackInfo();
		outer.infoDialogRequested = true;
		outer.showDialog(2);
	}
}
