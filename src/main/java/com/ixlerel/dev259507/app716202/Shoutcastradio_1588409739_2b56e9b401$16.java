/*
 * Runs when the tag lookup for one AudioItem returns, turning its result into the activity's track
 * info state. Title and description always come from the item, while artist, album and year come
 * from the TrackInfo.
 */
package com.ixlerel.dev259507.app716202;

/**
 * Callback for one AudioItem. It swaps dialog 3 for dialog 2 after filling the activity's track
 * info fields.
 */
final class Shoutcastradio_1588409739_2b56e9b401$16 implements TrackInfoCallback {

	final Shoutcastradio_1588409739_2b56e9b401 activity;
	final AudioItem item;


	Shoutcastradio_1588409739_2b56e9b401$16(Shoutcastradio_1588409739_2b56e9b401 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.infoLoadTask = null;
		activity.trackInfoTitle = item.title;
		// A null TrackInfo still opens the dialog, with those three fields blank; the Shoutcast
		// field is blanked in both cases.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;			
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";			
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.gettingTrackInfo = null;
		activity.showDialog(2);
		return;
	}

}
