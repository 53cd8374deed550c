package com.ixlerel.dev259507.app716202;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Skeleton so the playlist model compiles; the full service replaces it.
 */
public class AudioService extends Service {

    public enum PlaybackState {Preparing, Playing, Paused, Stopped}

    private static volatile Playlist lastPlaylist = null;

    static void onPlaylistLoaded(Playlist playlist) {
        lastPlaylist = playlist;
    }

    static void onPlaylistExpanded(Playlist playlist) {
        lastPlaylist = playlist;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
