package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409556_88df731e32$15 implements StreamInfoTask.PlaylistListener {
	final Shoutcastradio_1588409556_88df731e32 outer;
	final AudioItem item;

	Shoutcastradio_1588409556_88df731e32$15(Shoutcastradio_1588409556_88df731e32 activity, AudioItem audioItem) { this.outer = activity; this.item = audioItem; }

	@Override
	public final void onStatsLoaded(ShoutcastStats result) {
		this.outer.showTrackInfo(this.item, result);
	}

	@Override
	public final void onError(String text, int code) {
		// Only codes -3 and -1 keep the text in lastBadHtml; every other code is ignored.
		switch (code) {
			case -3:
			case -1:
				outer.lastBadHtml = text;
		}
	}
}
