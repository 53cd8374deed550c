package com.ixlerel.dev259507.app716202;

/**
 * Callback for one AudioItem. It swaps dialog 3 for dialog 2 after filling the owner's track info
 * fields.
 */
final class Shoutcastradio_1588409739_2b56e9b401$16 implements TrackInfoCallback {

	final Shoutcastradio_1588409739_2b56e9b401 owner;
	final AudioItem item;


	Shoutcastradio_1588409739_2b56e9b401$16(Shoutcastradio_1588409739_2b56e9b401 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.infoLoadTask = null;
		owner.trackInfoTitle = item.title;
		// With no track info, artist, album and year become empty strings rather than keeping old
		// values.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;			
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";			
		}
		// Cleared in both cases, so no earlier Shoutcast text carries over.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.gettingTrackInfo = null;
		owner.showDialog(2);
		return;
	}

}
