package com.ixlerel.dev259507.app716202;

/**
 * Lookup callback bound to one AudioItem. It forwards results to the outer activity.
 */
final class Shoutcastradio_1588409445_0ad5cb8056$15 implements ShoutcastInfoTask.LookupListener
{
    final Shoutcastradio_1588409445_0ad5cb8056 outer;
    final AudioItem item;

    Shoutcastradio_1588409445_0ad5cb8056$15(Shoutcastradio_1588409445_0ad5cb8056 activity, AudioItem audioItem)
    {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onLookupResult(LookupResult result)
    {
        Shoutcastradio_1588409445_0ad5cb8056.access$3100(outer, item, result);
    }

    /**
     * @param url
     * @param result
     */
    @Override
    public final void onLookupStatus(String url, int result)
    {
        // Only statuses -3 and -1 record the URL. Any other status leaves failedUrl as it was.
        if (result == -3 || result == -1)
        {
            outer.failedUrl = url;
        }
    }
}
