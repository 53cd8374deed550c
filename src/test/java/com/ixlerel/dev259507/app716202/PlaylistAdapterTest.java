package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

    @Test
    public void rowsShowItemsAndTheCurrentRowsStateAndReportTheirPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Playlist playlist = new Playlist.PlaylistExpander("id", "name")
                .expand(new String[] {"http://localhost:8000/stream/jazz", "http://localhost:8000/stream/news"},
                        new String[] {"Jazz FM", "News Talk"},
                        new String[] {"Smooth jazz all day", "News around the clock"},
                        new String[] {"stream", "stream"})
                .build();
        playlist.setCurrentIndex(1);
        playlist.playerState = AudioService.PlaybackState.Playing;
        List<String> calls = new ArrayList<>();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(new PlaylistAdapter(activity,
                position -> calls.add("click " + position),
                (menu, position) -> calls.add("menu " + position),
                playlist, R.layout.audio_list_row_shoutcastradio_1588409216_1f2eaf18f5));
        activity.setContentView(recycler);
        shadowOf(Looper.getMainLooper()).idle();

        View first = recycler.getChildAt(0);
        View second = recycler.getChildAt(1);
        assertEquals("Jazz FM", text(first, R.id.row_title));
        assertEquals("Smooth jazz all day", text(first, R.id.row_description));
        assertEquals("", text(first, R.id.row_state));
        assertFalse(first.isActivated());
        assertEquals("News Talk", text(second, R.id.row_title));
        assertEquals("Playing", text(second, R.id.row_state));
        assertTrue(second.isActivated());

        // stopped: the current row stays marked, without a state word
        playlist.playerState = AudioService.PlaybackState.Stopped;
        recycler.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(recycler.getChildAt(1), R.id.row_state));
        assertTrue(recycler.getChildAt(1).isActivated());

        recycler.getChildAt(1).performClick();
        recycler.getChildAt(0).performLongClick();
        assertEquals(List.of("click 1", "menu 0"), calls);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
