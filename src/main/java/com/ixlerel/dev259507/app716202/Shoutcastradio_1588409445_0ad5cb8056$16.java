/*
 * When track info arrives, this callback removes dialog 3, clears the activity's task field, and
 * fills the activity's track-info fields from the captured item and the result. It then opens
 * dialog 2 to show them.
 */
package com.ixlerel.dev259507.app716202;

final class Shoutcastradio_1588409445_0ad5cb8056$16 implements TrackInfoCallback
{
    final Shoutcastradio_1588409445_0ad5cb8056 activity;
    final AudioItem item;

    Shoutcastradio_1588409445_0ad5cb8056$16(Shoutcastradio_1588409445_0ad5cb8056 activity, AudioItem audioItem)
    {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;

        // A null trackInfo still shows the dialog, with empty artist, year and album rather than
        // nulls.
        if (trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoYear = trackInfo.year;
            activity.trackInfoAlbum = trackInfo.album;
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoYear = "";
            activity.trackInfoAlbum = "";
        }

        // This path never fills the Shoutcast text, and it resets the scroll position to 0 for the
        // new content.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // trackInfoItem is cleared and trackInfoTitle comes from the captured item, so the
        // displayed title does not depend on the activity's item field.
        activity.trackInfoItem = null;
        activity.showDialog(2);
    }
}
