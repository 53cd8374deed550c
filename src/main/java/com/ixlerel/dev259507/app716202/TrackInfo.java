/*
 * Holds the five text tags the track-info dialog shows, read from a MediaMetadataRetriever. Each
 * field starts as "" and tag() maps an absent tag to "" as well, so a missing tag reads as ""
 * rather than null.
 */
package com.ixlerel.dev259507.app716202;

import android.media.MediaMetadataRetriever;

/**
 * Tags of a file or asset for the track-info dialog; a missing tag is "".
 */
final class TrackInfo {
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String genre = "";

    TrackInfo() {
    }

    /** Reads the tags from a retriever whose data source is set. */
    TrackInfo(MediaMetadataRetriever retriever) {
        title = tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
        artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        genre = tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE);
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        // extractMetadata returns null when the source has no value for the key.
        String value = retriever.extractMetadata(key);
        return value != null ? value : "";
    }
}
