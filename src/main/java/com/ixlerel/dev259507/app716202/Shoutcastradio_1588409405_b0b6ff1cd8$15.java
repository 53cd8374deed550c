package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409405_b0b6ff1cd8$15 implements StreamInfoTask.ErrorListener
{
    final Shoutcastradio_1588409405_b0b6ff1cd8 activity;
    final AudioItem item;
    
    Shoutcastradio_1588409405_b0b6ff1cd8$15(final Shoutcastradio_1588409405_b0b6ff1cd8 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStatsLoaded(final ShoutcastStats stats) {
        this.activity.showTrackInfo(this.item, stats);
    }
    
    /**
     * The URL is kept only for codes -3 and -1. Any other code leaves the last stored value in
     * place.
     */
    @Override
    public final void onError(final String url, final int code) {
        if (code == -3 || code == -1) {
            this.activity.lastBadHtml = url;
        }
    }
}
