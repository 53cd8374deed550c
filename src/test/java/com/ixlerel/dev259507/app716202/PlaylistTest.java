/*
 * Tests the Playlist rules that screens and managers rely on: how next and previous move through
 * the list under each play order and repeat mode, and how an empty list behaves. It also covers
 * which resource lists count as expandable, and that the saved JSON file and an item's Parcel form
 * keep every field. Lists are built with PlaylistExpander, either from a screen's resource arrays
 * or from literal arrays, then checked directly.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens and the managers rest on: moving through a list, expandability, the saved file. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The 0ad5 screen's three entries, as built from its resource arrays. */
    private Playlist threeTracks(Playlist.PlayOrder order, Playlist.RepeatMode repeat) {
        // Draws from the 0ad5 screen's resource arrays without fetching anything, so the list has
        // the three entries those arrays hold.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app).fromResources(app,
                R.array.Shoutcastradio_1588409445_0ad5cb8056_track_files, R.array.Shoutcastradio_1588409445_0ad5cb8056_track_titles,
                R.array.Shoutcastradio_1588409445_0ad5cb8056_track_descriptions, R.array.Shoutcastradio_1588409445_0ad5cb8056_track_types);
        expander.name = "Shoutcastradio_1588409445_0ad5cb8056/radio_playlist_4";
        expander.playOrder = order;
        expander.repeatMode = repeat;
        return expander.build();
    }

    @Test
    public void sequentialNextAndPreviousWrapAround() {
        Playlist playlist = threeTracks(Playlist.PlayOrder.SEQUENTIAL, Playlist.RepeatMode.OFF);
        // A new list has no current track, index -1, and the first next() selects index 0.
        assertEquals(-1, playlist.getCurrentIndex());
        playlist.next(Playlist.AdvanceReason.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.setCurrentIndex(2);
        // A manual next from the last index, 2, wraps to 0 and reports that it moved; previous
        // from 0 wraps back to 2.
        assertTrue(playlist.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(2, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void aTrackThatEndsFollowsTheRepeatMode() {
        Playlist playlist = threeTracks(Playlist.PlayOrder.SEQUENTIAL, Playlist.RepeatMode.OFF);
        playlist.setCurrentIndex(1);
        assertTrue(playlist.next(Playlist.AdvanceReason.TRACK_ENDED));
        assertEquals(2, playlist.getCurrentIndex());
        // With repeat OFF, an ended last track does not move and next() returns false, which is
        // how the end of playback is signalled.
        assertFalse(playlist.next(Playlist.AdvanceReason.TRACK_ENDED));
        assertEquals(2, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertTrue(playlist.next(Playlist.AdvanceReason.TRACK_ENDED));
        assertEquals(0, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // ONE_TRACK replays the same index when a track ends, but a manual next still advances,
        // here from 0 to 1.
        assertTrue(playlist.next(Playlist.AdvanceReason.TRACK_ENDED));
        assertEquals(0, playlist.getCurrentIndex());
        playlist.next(Playlist.AdvanceReason.MANUAL);
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceARoundAndPreviousRetracesIt() {
        Playlist playlist = threeTracks(Playlist.PlayOrder.SHUFFLE, Playlist.RepeatMode.OFF);
        int[] round = new int[3];
        Set<Integer> played = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Three ended tracks in shuffle must land on three different indices, so one round
            // plays each entry once; a fourth advance with repeat OFF returns false.
            assertTrue(playlist.next(Playlist.AdvanceReason.TRACK_ENDED));
            round[i] = playlist.getCurrentIndex();
            played.add(round[i]);
        }
        assertEquals(3, played.size());
        assertFalse(playlist.next(Playlist.AdvanceReason.TRACK_ENDED));
        // previous() walks back through the shuffled order actually played, not through list
        // positions, so it lands on round[1] and then on round[0].
        playlist.previous();
        assertEquals(round[1], playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(round[0], playlist.getCurrentIndex());
    }

    @Test
    public void emptyListDoesNotMove() {
        // An expander given no entries builds an empty list, on which neither direction moves and
        // no current item exists.
        Playlist playlist = new Playlist.PlaylistExpander(app).build();
        assertFalse(playlist.next(Playlist.AdvanceReason.MANUAL));
        playlist.previous();
        assertEquals(-1, playlist.getCurrentIndex());
        assertEquals(null, playlist.getCurrentItem());
    }

    @Test
    public void onlyAListWithAPlaylistFileIsExpandable() {
        // The first screen's arrays hold no playlist file entry and are not expandable, while the
        // second screen's arrays are.
        assertFalse(Playlist.isExpandable(app, R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_types,
                R.array.Shoutcastradio_1588409216_1f2eaf18f5_track_files));
        assertTrue(Playlist.isExpandable(app, R.array.Shoutcastradio_1588409739_2b56e9b401_track_types,
                R.array.Shoutcastradio_1588409739_2b56e9b401_track_files));
    }

    @Test
    public void theSavedFileKeepsEveryField() throws Exception {
        // Sets every playlist and item field to a distinct value so that any field dropped or
        // swapped in the save and load round trip shows up in the joined string.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("the id", "Shoutcastradio_1588409445_0ad5cb8056/radio_playlist_4")
                .expand(new String[] {"http://localhost:8000/files/song"}, new String[] {"Song"}, new String[] {"A song"}, new String[] {"file"});
        expander.ownerClass = "Owner";
        expander.playOrder = Playlist.PlayOrder.SHUFFLE;
        expander.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        expander.description = "d";
        expander.author = "a";
        expander.imageUrl = "i";
        expander.category = "c";
        Playlist saved = expander.build();
        saved.getItem(0).artist = "Artist";
        saved.getItem(0).album = "Album";
        saved.getItem(0).year = "1999";
        new Playlist.PlaylistLoader(saved).save(app, "round.json");

        Playlist.PlaylistLoader file = new Playlist.PlaylistLoader();
        file.load(app, "round.json");
        // The loaded file records when it was written; the check allows up to 60 s of drift from
        // now.
        assertTrue(Math.abs(System.currentTimeMillis() - file.timestamp) < 60000);
        Playlist loaded = file.getPlaylist(app);
        // The name given to the expander comes back as folder.
        assertEquals("the id|Shoutcastradio_1588409445_0ad5cb8056/radio_playlist_4|Owner|SHUFFLE|ALL_TRACKS|d|a|i|c",
                String.join("|", loaded.id, loaded.folder, loaded.ownerClass, loaded.playOrder.name(), loaded.repeatMode.name(),
                        loaded.description, loaded.author, loaded.imageUrl, loaded.category));
        assertItem(loaded.getItem(0));
    }

    @Test
    public void anItemSurvivesAParcel() {
        AudioItem item = new Playlist.PlaylistExpander("id", "name")
                .expand(new String[] {"http://localhost:8000/files/song"}, new String[] {"Song"}, new String[] {"A song"}, new String[] {"file"})
                .build().getItem(0);
        item.artist = "Artist";
        item.album = "Album";
        item.year = "1999";
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first byte that was written.
        parcel.setDataPosition(0);
        assertItem(AudioItem.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    private static void assertItem(AudioItem item) {
        assertEquals("http://localhost:8000/files/song|Song|A song|Artist|Album|1999|FILE",
                String.join("|", item.uri, item.title, item.description, item.artist, item.album, item.year, item.type.name()));
        // An item of type FILE is downloadable and is not a live stream, unlike the fetched
        // stations in the manager tests.
        assertTrue(item.isDownloadable());
        assertFalse(item.type.isLiveStream());
    }
}
