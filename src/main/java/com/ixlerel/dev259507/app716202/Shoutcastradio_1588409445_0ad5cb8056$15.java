package com.ixlerel.dev259507.app716202;

/**
 * Lookup callback bound to one AudioItem. It forwards results to the outer activity.
 */
final class Shoutcastradio_1588409445_0ad5cb8056$15 implements StreamInfoTask.PlaylistListener
{
    final Shoutcastradio_1588409445_0ad5cb8056 outer;
    final AudioItem item;

    Shoutcastradio_1588409445_0ad5cb8056$15(Shoutcastradio_1588409445_0ad5cb8056 activity, AudioItem audioItem)
    {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onStatsLoaded(ShoutcastStats result)
    {
        outer.showShoutcastInfo(item, result);
    }

    /**
     * @param url
     * @param result
     */
    @Override
    public final void onError(String url, int result)
    {
        // Only statuses -3 and -1 record the URL. Any other status leaves lastBadHtml as it was.
        if (result == -3 || result == -1)
        {
            outer.lastBadHtml = url;
        }
    }
}
