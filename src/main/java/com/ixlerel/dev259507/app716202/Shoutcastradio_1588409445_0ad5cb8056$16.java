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
        Shoutcastradio_1588409445_0ad5cb8056.access$5200(outer);
        outer.infoStationName = item.name;

        // A null trackInfo still shows the dialog, with empty artist, title and album rather than
        // nulls.
        if (trackInfo != null)
        {
            outer.infoArtist = trackInfo.artist;
            outer.infoTitle = trackInfo.title;
            outer.infoAlbum = trackInfo.album;
        }
        else
        {
            outer.infoArtist = "";
            outer.infoTitle = "";
            outer.infoAlbum = "";
        }

        // The comment is cleared on every call, whatever the track info.
        outer.infoComment = "";
        outer.infoStationUrl = item.url;
        Shoutcastradio_1588409445_0ad5cb8056.access$5000(outer);
        outer.trackInfoShown = true;
        Shoutcastradio_1588409445_0ad5cb8056.access$5400(outer);
        outer.showDialog(2);
    }
}
