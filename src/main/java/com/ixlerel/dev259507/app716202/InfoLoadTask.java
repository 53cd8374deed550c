package com.ixlerel.dev259507.app716202;

import android.os.AsyncTask;

/**
 * A running track-info lookup (stream stats, or the tags of an asset or file); cancel(true) drops
 * its result.
 */
abstract class InfoLoadTask<P, R> extends AsyncTask<P, Void, R> {
}
