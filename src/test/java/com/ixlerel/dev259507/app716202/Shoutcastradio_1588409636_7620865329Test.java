/*
 * Runs the inherited screen jobs on the 7620 screen and adds two track-info tests. The first stops
 * the server, lets one lookup fail, brings the server back and checks that the second dialog shows
 * no stats. The second writes a saved list with a FILE item and an ASSET item while the screen is
 * stopped, and registers tags for the file. It then restarts the screen and reads each row's track
 * info dialog.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Issue 12: the jobs of screen 7620 ("Radio Eight"), which runs its own track-info helpers ($15..$17). */
public class Shoutcastradio_1588409636_7620865329Test extends RadioScreenJobs {
    public Shoutcastradio_1588409636_7620865329Test() {
        super(Shoutcastradio_1588409636_7620865329.class, "Radio Eight", "Metal Zone", "Punk Radio", "eight 1", "eight 2");
    }

    /** The url of a station whose server did not answer is remembered: no lookup the next time. */
    @Test
    public void aStationWhoseServerDidNotAnswerIsNotAskedAgain() {
        // With no server answering, the first lookup fails; its dialog is closed through the
        // positive button before the server returns.
        ScreenTestSupport.stopServer();
        contextMenu(0, "Track info");
        ((AlertDialog) awaitTrackInfo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTestSupport.server();
        contextMenu(0, "Track info");
        Dialog info = awaitTrackInfo();
        // Equal to the bare title, so no song line was appended from server stats.
        assertEquals("Metal Zone", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    /**
     * A saved list reloaded on restart may hold a file, whose tags are read ($16), and an asset,
     * which the app does not have ($17: the title only).
     */
    @Test
    public void trackInfoOfASavedFileShowsItsTagsAndOfAMissingAssetItsTitle() throws IOException {
        // The screen writes its list when it stops, so it is stopped before this file is written;
        // otherwise its own save would replace the list built below.
        controller.pause().stop();
        host.runServices();
        String file = "http://localhost:8000/files/song.mp3";
        Playlist.PlaylistBuilder saved = new Playlist.PlaylistBuilder();
        saved.name = "Shoutcastradio_1588409636_7620865329/radio_playlist_7";
        saved.items.add(new AudioItem(file, "Saved Song", "A file", AudioItem.TrackType.FILE));
        saved.items.add(new AudioItem("jingle.mp3", "Jingle", "An asset", AudioItem.TrackType.ASSET));
        // The file name follows the pattern the screens read: simple class name plus
        // _playlist.json, in the app's files directory.
        new Playlist.PlaylistLoader(saved.build()).save(app, "Shoutcastradio_1588409636_7620865329_playlist.json");
        // Tags are registered under the exact uri the FILE item holds. No title tag is added, yet
        // the title asserted below is the item's own.
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Some Artist");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Some Album");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        // Restart and resume run the start path, which must load the saved file; the rows then
        // show its two titles, not the screen's stations.
        controller.restart().resume();
        // Exact list equality means the saved items replaced the expanded stations, in saved
        // order.
        host.idleUntil("the saved list is shown", () -> rowTitles().equals(List.of("Saved Song", "Jingle")));

        contextMenu(0, "Track info");
        Dialog info = awaitTrackInfo();
        assertEquals("Saved Song", text(info, R.id.title_text));
        assertEquals("Some Artist", text(info, R.id.artist_text));
        assertEquals("Some Album", text(info, R.id.album_text));
        assertEquals("1999", text(info, R.id.year_text));
        assertEquals("A file", text(info, R.id.description_text));
        ((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal finish, so the next wait cannot return this first dialog while
        // it is still showing.
        shadowOf(Looper.getMainLooper()).idle();

        contextMenu(1, "Track info");
        info = awaitTrackInfo();
        assertEquals("Jingle", text(info, R.id.title_text));
        // The asset has no tags to read, so only the title and description are filled and the
        // artist row is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        assertEquals("An asset", text(info, R.id.description_text));
    }
}
