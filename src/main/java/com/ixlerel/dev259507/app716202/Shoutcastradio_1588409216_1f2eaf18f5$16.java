/*
 * Receives track info for one item and shows it in dialog 2, after removing dialog 3 and clearing
 * the pending trackInfoTask. The title and description come from the item. Artist, album and year
 * come from trackInfo, or are empty strings when it is null, so a failed lookup still opens the
 * dialog. The Shoutcast field is cleared and the scroll position reset to 0 each time.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409216_1f2eaf18f5$16 implements TrackInfoCallback {
    final Shoutcastradio_1588409216_1f2eaf18f5 activity;
    final AudioItem item;

    Shoutcastradio_1588409216_1f2eaf18f5$16(Shoutcastradio_1588409216_1f2eaf18f5 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoItem = null;
        this.activity.showDialog(2);
    }
}
