package com.ixlerel.dev259507.app716202;

/**
 * Always shows dialog 2 with only the station name and URL filled. This matches the null-trackInfo
 * path of the track-info callback.
 */
final class Shoutcastradio_1588409445_0ad5cb8056$17 implements Runnable
{
    final Shoutcastradio_1588409445_0ad5cb8056 outer;
    final AudioItem item;

    Shoutcastradio_1588409445_0ad5cb8056$17(Shoutcastradio_1588409445_0ad5cb8056 activity, AudioItem audioItem)
    {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Shoutcastradio_1588409445_0ad5cb8056.access$5200(outer);
        Shoutcastradio_1588409445_0ad5cb8056.access$5400(outer);
        outer.infoStationName = item.name;
        // Cleared so values left over from an earlier station are not shown.
        outer.infoArtist = "";
        outer.infoTitle = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
        outer.infoStationUrl = item.url;
        Shoutcastradio_1588409445_0ad5cb8056.access$5000(outer);
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }
}
