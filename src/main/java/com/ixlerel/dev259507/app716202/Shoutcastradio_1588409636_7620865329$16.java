/*
 * Turns a finished track info lookup into activity state and opens dialog 2. Dialog 3 is dismissed
 * and infoTask cleared first, then the title and description always come from the item. Artist,
 * album and year come from the result, or are empty when the result is null.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409636_7620865329$16 implements TrackInfoCallback {
    final Shoutcastradio_1588409636_7620865329 activity;
    final AudioItem item;

    Shoutcastradio_1588409636_7620865329$16(final Shoutcastradio_1588409636_7620865329 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    /**
     * Dialog 3 is removed and the finished lookup cleared before the new values are filled in and
     * dialog 2 is shown.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.trackInfoTitle = item.title;
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always emptied here, since a track lookup supplies none.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Reset so the new dialog starts scrolled to the top, not where a previous one was left.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
