package com.ixlerel.dev259507.app716202;

/**
 * Path for showing the info dialog without any track info.
 */
final class Shoutcastradio_1588409259_00c81ae2a4$17 implements Runnable
{
	final Shoutcastradio_1588409259_00c81ae2a4 activity;
	final AudioItem item;

	Shoutcastradio_1588409259_00c81ae2a4$17(Shoutcastradio_1588409259_00c81ae2a4 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Every info field except the item title and description is blanked. Here
		// the pending item is cleared before the fields are set, not after.
		activity.removeDialog(3);
		activity.infoLoadTask = null;
		activity.pendingTrackItem = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoYear = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
