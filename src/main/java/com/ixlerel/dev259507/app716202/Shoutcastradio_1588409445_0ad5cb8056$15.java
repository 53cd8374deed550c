package com.ixlerel.dev259507.app716202;

/**
 * Lookup callback bound to one AudioItem. It forwards results to the outer activity.
 */
final class Shoutcastradio_1588409445_0ad5cb8056$15 implements StreamInfoTask.ErrorListener
{
    final Shoutcastradio_1588409445_0ad5cb8056 activity;
    final AudioItem item;

    Shoutcastradio_1588409445_0ad5cb8056$15(Shoutcastradio_1588409445_0ad5cb8056 activity, AudioItem audioItem)
    {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onStatsLoaded(ShoutcastStats stats)
    {
        activity.showShoutcastInfo(item, stats);
    }

    /**
     * @param url
     * @param code
     */
    @Override
    public final void onError(String url, int code)
    {
        // Only statuses -3 and -1 record the URL. Any other status leaves lastBadHtml as it was.
        if (code == -3 || code == -1)
        {
            activity.lastBadHtml = url;
        }
    }
}
