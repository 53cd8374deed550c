package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409556_88df731e32$16 implements TrackInfoCallback {
	final Shoutcastradio_1588409556_88df731e32 outer;
	final AudioItem item;

	Shoutcastradio_1588409556_88df731e32$16(Shoutcastradio_1588409556_88df731e32 activity, AudioItem audioItem) { this.outer = activity; this.item = audioItem; }

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		this.outer.infoTask = null;
		this.outer.trackInfoTitle = this.item.title;
		// A null trackInfo blanks artist, album and year, so values from an earlier item are not
		// shown.
		if (trackInfo != null) {
			this.outer.trackInfoArtist = trackInfo.artist;
			this.outer.trackInfoAlbum = trackInfo.album;
			this.outer.trackInfoYear = trackInfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		// trackInfoShoutcast is always cleared. Title and description always come from the item,
		// whether or not info arrived.
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		this.outer.trackInfoScrollY = 0;
		this.outer.showingTrackInfo = true;
		this.outer.pendingItem = null;
		this.outer.showDialog(2);
	}
}
