package com.ixlerel.dev259507.app716202;

/**
 * Shows dialog 2 for the item with only its title and description. The other track info fields are
 * blanked.
 */
final class Shoutcastradio_1588409739_2b56e9b401$17 implements Runnable {

	final Shoutcastradio_1588409739_2b56e9b401 owner;
	final AudioItem item;


	Shoutcastradio_1588409739_2b56e9b401$17(Shoutcastradio_1588409739_2b56e9b401 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);

		owner.infoLoadTask = null;
		// Unlike Shoutcastradio_1588409739_2b56e9b401$16, this clears gettingTrackInfo before
		// showingTrackInfo is set.
		owner.gettingTrackInfo = null;
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
		return;
	}

}
