/*
 * Listener for one AudioItem that passes loaded stream stats to the activity's track-info display
 * and, for certain error codes, stores the failing URL in the activity's lastBadHtml.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409556_88df731e32$15 implements StreamInfoTask.ErrorListener {
	final Shoutcastradio_1588409556_88df731e32 activity;
	final AudioItem item;

	Shoutcastradio_1588409556_88df731e32$15(Shoutcastradio_1588409556_88df731e32 activity, AudioItem audioItem) { this.activity = activity; this.item = audioItem; }

	@Override
	public final void onStatsLoaded(ShoutcastStats stats) {
		this.activity.showTrackInfo(this.item, stats);
	}

	@Override
	public final void onError(String url, int code) {
		// Only codes -3 and -1 keep the URL in lastBadHtml; every other code is ignored.
		switch (code) {
			case -3:
			case -1:
				activity.lastBadHtml = url;
		}
	}
}
