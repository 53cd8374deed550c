package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409259_00c81ae2a4$16 implements TrackInfoCallback
{
	final Shoutcastradio_1588409259_00c81ae2a4 activity;
	final AudioItem item;

	Shoutcastradio_1588409259_00c81ae2a4$16(Shoutcastradio_1588409259_00c81ae2a4 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		activity.infoLoadTask = null;
		activity.trackInfoTitle = item.title;
		// A null result still opens the info dialog, with artist, year and album blanked so
		// nothing from an earlier item is shown.
		if (trackInfo != null)
		{
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoYear = trackInfo.year;
			activity.trackInfoAlbum = trackInfo.album;
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoYear = "";
			activity.trackInfoAlbum = "";
		}
		// The comment field is cleared in both branches, whatever the track info holds.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackItem = null;
		activity.showDialog(2);
	}
}
