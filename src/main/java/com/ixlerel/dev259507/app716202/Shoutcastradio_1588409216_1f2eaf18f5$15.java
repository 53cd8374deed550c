package com.ixlerel.dev259507.app716202;

/**
 * Hands the lookup result for the captured item back to the activity.
 */
final class Shoutcastradio_1588409216_1f2eaf18f5$15 implements StreamInfoTask.PlaylistListener {
    final Shoutcastradio_1588409216_1f2eaf18f5 activity;
    final AudioItem item;

    Shoutcastradio_1588409216_1f2eaf18f5$15(Shoutcastradio_1588409216_1f2eaf18f5 shoutcastradio_1588409216_1f2eaf18f5, AudioItem audioItem) {
        this.activity = shoutcastradio_1588409216_1f2eaf18f5;
        this.item = audioItem;
    }

    @Override
    public final void onStatsLoaded(ShoutcastStats stats) {
        this.activity.showTrackInfo(this.item, stats);
    }

    @Override
    public final void onError(String str, int i) {
        // Only error codes -3 and -1 keep the returned string in lastBadHtml; all other codes are
        // ignored.
        if (i == -3 || i == -1) {
            this.activity.lastBadHtml = str;
        }
    }
}
