package com.ixlerel.dev259507.app716202;

/**
 * Listener for one AudioItem. It passes stats on to the activity.
 */
final class Shoutcastradio_1588409739_2b56e9b401$15 implements StreamInfoTask.ErrorListener {

	final Shoutcastradio_1588409739_2b56e9b401 activity;
	final AudioItem item;


	Shoutcastradio_1588409739_2b56e9b401$15(Shoutcastradio_1588409739_2b56e9b401 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStatsLoaded(ShoutcastStats stats) {
		activity.showTrackInfoDialog(item, stats);
		return;
	}

	@Override
	public final void onError(final String url, int code) {
        // Only codes -3 and -1 keep the url in lastBadHtml. All other codes are ignored.
        if (code == -3 || code == -1) {
            activity.lastBadHtml = url;
        }
	}

}
