package com.ixlerel.dev259507.app716202;

/**
 * Always shows dialog 2 with only the item's title and description filled. This matches the
 * null-trackInfo path of the track-info callback.
 */
final class Shoutcastradio_1588409445_0ad5cb8056$17 implements Runnable
{
    final Shoutcastradio_1588409445_0ad5cb8056 activity;
    final AudioItem item;

    Shoutcastradio_1588409445_0ad5cb8056$17(Shoutcastradio_1588409445_0ad5cb8056 activity, AudioItem audioItem)
    {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.title;
        // Cleared so values left over from an earlier station are not shown.
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
