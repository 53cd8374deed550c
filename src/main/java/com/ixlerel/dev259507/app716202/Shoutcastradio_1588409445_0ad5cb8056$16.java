package com.ixlerel.dev259507.app716202;

/**
 * Track-info callback for one AudioItem. It fills the outer info fields, then shows dialog 2.
 */
final class Shoutcastradio_1588409445_0ad5cb8056$16 implements TrackInfoCallback
{
    final Shoutcastradio_1588409445_0ad5cb8056 outer;
    final AudioItem item;

    Shoutcastradio_1588409445_0ad5cb8056$16(Shoutcastradio_1588409445_0ad5cb8056 activity, AudioItem audioItem)
    {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;

        // A null trackInfo still shows the dialog, with empty artist, year and album rather than
        // nulls.
        if (trackInfo != null)
        {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoYear = trackInfo.year;
            outer.trackInfoAlbum = trackInfo.album;
        }
        else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoYear = "";
            outer.trackInfoAlbum = "";
        }

        // The comment is cleared on every call, whatever the track info.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.trackInfoItem = null;
        outer.showDialog(2);
    }
}
