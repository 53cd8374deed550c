/*
 * Shows the track info dialog with only the item's title and description, leaving artist, album,
 * year and shoutcast empty. It also dismisses dialog 3, clears infoTask and pendingItem, and
 * resets the scroll position before calling showDialog(2).
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409636_7620865329$17 implements Runnable {
    final Shoutcastradio_1588409636_7620865329 activity;
    final AudioItem item;

    Shoutcastradio_1588409636_7620865329$17(final Shoutcastradio_1588409636_7620865329 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
