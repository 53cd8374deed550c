/*
 * Opens the track info dialog for one AudioItem using only the item's title and description, with
 * artist, album, year and Shoutcast blank and the scroll position reset. The fields end up as the
 * tag callback leaves them when given a null TrackInfo.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409739_2b56e9b401$17 implements Runnable {

	final Shoutcastradio_1588409739_2b56e9b401 activity;
	final AudioItem item;


	Shoutcastradio_1588409739_2b56e9b401$17(Shoutcastradio_1588409739_2b56e9b401 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);

		activity.infoLoadTask = null;
		// Unlike the tag callback, this clears gettingTrackInfo before showingTrackInfo is set.
		activity.gettingTrackInfo = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		return;
	}

}
