package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Screen 7620 ("Radio Eight"): its jobs, from RadioScreenJobs, and its track-info helpers for files and assets. */
@RunWith(RobolectricTestRunner.class)
public class Screen7620Test extends RadioScreenJobs<Shoutcastradio_1588409636_7620865329> {

    @Override
    Class<Shoutcastradio_1588409636_7620865329> screen() {
        return Shoutcastradio_1588409636_7620865329.class;
    }

    @Override
    Class<? extends AndromoActivity> otherScreen() {
        return Shoutcastradio_1588409556_88df731e32.class;
    }

    @Override
    String title() {
        return "Radio Eight";
    }

    @Override
    String[] stations() {
        return new String[] {"Metal Zone", "Punk Radio", "eight 1", "eight 2"};
    }

    @Override
    String[] streams() {
        return new String[] {"http://localhost:8000/stream/metal", "http://localhost:8000/stream/punk"};
    }

    @Override
    String firstDescription() {
        return "Heavy metal";
    }

    @Override
    String playlistFile() {
        return "Shoutcastradio_1588409636_7620865329_playlist.json";
    }

    /** A saved list may hold a file (its tags are read: $16) and an asset (none in the app: $17). */
    @Test
    public void trackInfoOfASavedFileShowsItsTagsAndOfAMissingAssetItsTitle() throws IOException {
        String file = "http://localhost:8000/files/song.mp3";
        Playlist.PlaylistBuilder saved = new Playlist.PlaylistBuilder();
        saved.name = "Shoutcastradio_1588409636_7620865329/radio_playlist_7";
        saved.items.add(new AudioItem(file, "Saved Song", "A file", AudioItem.TrackType.FILE));
        saved.items.add(new AudioItem("jingle.mp3", "Jingle", "An asset", AudioItem.TrackType.ASSET));
        new Playlist.PlaylistLoader(saved.build()).save(app, playlistFile());
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Some Artist");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Some Album");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        open(2);

        chooseFromContextMenu(0, "Track info", "Share");
        Dialog info = trackInfoDialog();
        assertEquals("Saved Song", dialogText(info, R.id.title_text));
        assertEquals("Some Artist", dialogText(info, R.id.artist_text));
        assertEquals("Some Album", dialogText(info, R.id.album_text));
        assertEquals("1999", dialogText(info, R.id.year_text));
        assertEquals("A file", dialogText(info, R.id.description_text));
        ((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        chooseFromContextMenu(1, "Track info", "Share");
        info = trackInfoDialog();
        assertEquals("Jingle", dialogText(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        assertEquals("An asset", dialogText(info, R.id.description_text));
    }
}
