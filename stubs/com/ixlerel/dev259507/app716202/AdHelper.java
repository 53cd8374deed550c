/*
 * Both static methods return at once and change nothing.
 */
package com.ixlerel.dev259507.app716202;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not part of this app: no ads are loaded, and the ad
 * layout stays empty.
 */
public class AdHelper {

    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
    }

    public static void reset() {
    }
}
