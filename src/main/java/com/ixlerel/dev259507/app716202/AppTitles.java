/*
 * Finds the app's display name: the label's string resource when there is one, otherwise the label
 * the package manager loads.
 */
package com.ixlerel.dev259507.app716202;

import android.content.Context;

/**
 * The app's title, used where a share text has no station title of its own.
 */
public class AppTitles {

    /** The string resource of the app's label, or 0 when the label is not a resource. */
    public static int getTitleId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    public static String getTitle(Context context, int titleId) {
        // getTitleId gives 0 for a label that is plain text, so that case reads the label through
        // the package manager.
        if (titleId != 0) {
            return context.getString(titleId);
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
