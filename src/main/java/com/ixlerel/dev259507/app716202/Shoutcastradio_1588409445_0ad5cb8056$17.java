package com.ixlerel.dev259507.app716202;

/**
 * Always shows dialog 2 with only the item's title and description filled. This matches the
 * null-trackInfo path of the track-info callback.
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
        outer.trackInfoTask = null;
        outer.trackInfoItem = null;
        outer.trackInfoTitle = item.title;
        // Cleared so values left over from an earlier station are not shown.
        outer.trackInfoArtist = "";
        outer.trackInfoYear = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
