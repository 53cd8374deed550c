/*
 * Fallback that shows dialog 2 for one AudioItem with only its title and description, clearing
 * artist, album, year and the shoutcast field and dropping the pending lookup.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409556_88df731e32$17 implements Runnable {
	final Shoutcastradio_1588409556_88df731e32 activity;
	final AudioItem item;

	Shoutcastradio_1588409556_88df731e32$17(Shoutcastradio_1588409556_88df731e32 activity, AudioItem audioItem) { this.activity = activity; this.item = audioItem; }

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.infoTask = null;
		this.activity.pendingItem = null;
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		this.activity.trackInfoScrollY = 0;
		// Set before showDialog so the activity treats track info as on screen when dialog 2 is
		// built.
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
