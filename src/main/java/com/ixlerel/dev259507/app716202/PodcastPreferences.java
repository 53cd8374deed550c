/*
 * One static lookup with no state of its own: each call reads the default shared preferences
 * again.
 */
package com.ixlerel.dev259507.app716202;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's playback settings, kept in the app's default shared preferences.
 */
public class PodcastPreferences {

    private static final String KEY_PLAYER_TYPE = "player_type";

    /** The PlayerType name stored under player_type; STREAM when none is stored. */
    public static PlayerType getPlayerType(Context context) {
        // valueOf throws IllegalArgumentException if the stored string names no PlayerType
        // constant.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
