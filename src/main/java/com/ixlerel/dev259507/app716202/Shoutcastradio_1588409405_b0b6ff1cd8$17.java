/*
 * Sets the activity's track-info fields from the item alone and swaps dialog 3 for dialog 2. It
 * clears infoTask and pendingAudioItem before filling the fields. The result matches $16's
 * null-result case, in a Runnable instead of a callback.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409405_b0b6ff1cd8$17 implements Runnable
{
    final Shoutcastradio_1588409405_b0b6ff1cd8 activity;
    final AudioItem item;
    
    Shoutcastradio_1588409405_b0b6ff1cd8$17(final Shoutcastradio_1588409405_b0b6ff1cd8 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * Fallback that opens dialog 2 with only the item's own title and description and every lookup
     * field empty.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.infoTask = null;
        this.activity.pendingAudioItem = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
