/*
 * Runnable that opens dialog 2 for one item with only its title and description, leaving the
 * artist, album, year and Shoutcast fields empty. It first removes dialog 3 and clears
 * trackInfoTask and trackInfoItem, so the result matches the $16 callback's null path.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409216_1f2eaf18f5$17 implements Runnable {
    final Shoutcastradio_1588409216_1f2eaf18f5 activity;
    final AudioItem item;

    Shoutcastradio_1588409216_1f2eaf18f5$17(Shoutcastradio_1588409216_1f2eaf18f5 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoItem = null;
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
