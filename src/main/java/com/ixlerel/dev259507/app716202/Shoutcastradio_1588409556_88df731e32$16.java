/*
 * Callback for one AudioItem that fills the activity's track-info fields from a lookup result,
 * clears the pending lookup, and swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409556_88df731e32$16 implements TrackInfoCallback {
	final Shoutcastradio_1588409556_88df731e32 activity;
	final AudioItem item;

	Shoutcastradio_1588409556_88df731e32$16(Shoutcastradio_1588409556_88df731e32 activity, AudioItem audioItem) { this.activity = activity; this.item = audioItem; }

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		this.activity.infoTask = null;
		this.activity.trackInfoTitle = this.item.title;
		// A null TrackInfo still opens dialog 2; artist, album and year are set blank so no values
		// from a previous item remain.
		if (trackInfo != null) {
			this.activity.trackInfoArtist = trackInfo.artist;
			this.activity.trackInfoAlbum = trackInfo.album;
			this.activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		// Resets the stored scroll position so each new track-info display starts at 0.
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.pendingItem = null;
		this.activity.showDialog(2);
	}
}
