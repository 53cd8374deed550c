/*
 * Listener for a stream info lookup that is tied to one activity and one audio item. Loaded stats
 * go to the activity's track info display. For error codes -3 or -1 the failing url is kept in
 * lastBadHtml, and any other code is ignored.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409636_7620865329$15 implements StreamInfoTask.ErrorListener {
    final Shoutcastradio_1588409636_7620865329 activity;
    final AudioItem item;

    Shoutcastradio_1588409636_7620865329$15(final Shoutcastradio_1588409636_7620865329 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onStatsLoaded(final ShoutcastStats stats) {
        activity.showTrackInfo(item, stats);
    }

    @Override
    public final void onError(final String url, final int code) {
        if (code == -3 || code == -1) {
            activity.lastBadHtml = url;
        }
    }
}
