/*
 * Callback for a finished track lookup: it closes dialog 3, clears the activity's infoTask and
 * pendingAudioItem, fills the track-info fields and opens dialog 2. Title and description always
 * come from the item, and artist, album and year come from the lookup result.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409405_b0b6ff1cd8$16 implements TrackInfoCallback
{
    final Shoutcastradio_1588409405_b0b6ff1cd8 activity;
    final AudioItem item;
    
    Shoutcastradio_1588409405_b0b6ff1cd8$16(final Shoutcastradio_1588409405_b0b6ff1cd8 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.infoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        // A null result still opens dialog 2, with artist, album and year set to empty strings.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingAudioItem = null;
        this.activity.showDialog(2);
    }
}
