/*
 * Listens for stream stats about one item: loaded stats go to the activity's showTrackInfo with
 * that item. An error with code -3 or -1 stores the failing URL in the activity's lastBadHtml, and
 * other codes are ignored.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409216_1f2eaf18f5$15 implements StreamInfoTask.ErrorListener {
    final Shoutcastradio_1588409216_1f2eaf18f5 activity;
    final AudioItem item;

    Shoutcastradio_1588409216_1f2eaf18f5$15(Shoutcastradio_1588409216_1f2eaf18f5 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStatsLoaded(ShoutcastStats stats) {
        this.activity.showTrackInfo(this.item, stats);
    }

    @Override
    public final void onError(String url, int code) {
        if (code == -3 || code == -1) {
            this.activity.lastBadHtml = url;
        }
    }
}
