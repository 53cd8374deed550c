package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409556_88df731e32$17 implements Runnable {
	final Shoutcastradio_1588409556_88df731e32 outer;
	final AudioItem item;

	Shoutcastradio_1588409556_88df731e32$17(Shoutcastradio_1588409556_88df731e32 activity, AudioItem audioItem) { this.outer = activity; this.item = audioItem; }

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		this.outer.infoTask = null;
		this.outer.pendingItem = null;
		this.outer.trackInfoTitle = this.item.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		this.outer.trackInfoScrollY = 0;
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
