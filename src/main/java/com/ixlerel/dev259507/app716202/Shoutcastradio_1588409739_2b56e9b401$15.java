package com.ixlerel.dev259507.app716202;

/**
 * Listener for one AudioItem. It passes stats on to the owner.
 */
final class Shoutcastradio_1588409739_2b56e9b401$15 implements StreamInfoTask.PlaylistListener {

	final Shoutcastradio_1588409739_2b56e9b401 owner;
	final AudioItem item;


	Shoutcastradio_1588409739_2b56e9b401$15(Shoutcastradio_1588409739_2b56e9b401 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onStatsLoaded(ShoutcastStats stats) {
		owner.showTrackInfoDialog(item, stats);
		return;
	}

	@Override
	public final void onError(final String jsonResult, int errorCode) {
        // Only codes -3 and -1 keep the raw result in lastBadHtml. All other codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
            owner.lastBadHtml = jsonResult;
        }
	}

}
