/*
 * Plain data for one track, passed between components as a Parcelable. The type decides how the
 * service opens the track and whether the cache may fetch it. uri equality is the only identity
 * used when items are compared.
 */
package com.ixlerel.dev259507.app716202;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One entry of a Playlist: a live stream, a remote file, a file in the APK assets (relative to the
 * playlist's folder) or a playlist file that the PlaylistExpander replaces by its streams.
 */
public class AudioItem implements Parcelable {

    /** The track-type words of the resource arrays: stream, file, asset, playlist. */
    public enum TrackType {
        STREAM, FILE, ASSET, PLAYLIST;

        /** A stream has no end and no length: it is never downloaded, cached or made a ringtone. */
        public boolean isLiveStream() {
            // PLAYLIST is grouped with STREAM because it has no length of its own either.
            return this == STREAM || this == PLAYLIST;
        }

        static TrackType fromWord(String word) {
            // Trimming and US-locale upper-casing accept " stream " and avoid locale-specific case
            // rules. A word not in the enum makes valueOf throw IllegalArgumentException.
            return valueOf(word.trim().toUpperCase(Locale.US));
        }
    }

    public String uri;
    public String title;
    public String description;
    public String artist;
    public String album;
    public String year;
    public TrackType type;

    AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so the two methods must
     * change together.
     */
    protected AudioItem(Parcel in) {
        uri = in.readString();
        title = in.readString();
        description = in.readString();
        artist = in.readString();
        album = in.readString();
        year = in.readString();
        String typeName = in.readString();
        // A null type goes out as a null string and comes back null.
        type = (typeName == null ? null : TrackType.valueOf(typeName));
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
        dest.writeString(type == null ? null : type.name());
    }

    /** A blank item that matches no real one. */
    public static AudioItem empty() {
        // The null uri makes isSameAs false against every item, even another empty one.
        return new AudioItem(null, "", "", null);
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** A remote file that the audio cache may download. */
    public boolean isDownloadable() {
        // Requires FILE and an http or https uri, so assets, streams and local uris are never
        // downloaded.
        return type == TrackType.FILE && hasShareableUri();
    }

    /** The uri is a network address worth showing in shared text. */
    public boolean hasShareableUri() {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    public boolean isSameAs(AudioItem other) {
        return other != null && uri != null && uri.equals(other.uri);
    }

    /**
     * False when either side is null, and two items with null uris are not the same.
     */
    public static boolean areSame(AudioItem a, AudioItem b) {
        return a != null && a.isSameAs(b);
    }
}
