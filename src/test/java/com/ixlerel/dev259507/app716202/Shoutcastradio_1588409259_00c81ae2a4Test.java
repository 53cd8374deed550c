package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Screen 00c8 opened from its launcher entry, with AudioService bound and the stand-in radio
 * server running. It is the 80f5 screen with its own values; only its calls on its own
 * PlaylistManager differ, so only the jobs that rest on them are tested here.
 */
@RunWith(RobolectricTestRunner.class)
public class Shoutcastradio_1588409259_00c81ae2a4Test {
    private ScreenTestSupport host;
    private AudioService service;
    private ActivityController<Shoutcastradio_1588409259_00c81ae2a4> controller;
    private Shoutcastradio_1588409259_00c81ae2a4 screen;

    @AfterClass
    public static void stopServer() {
        ScreenTestSupport.stopServer();
    }

    @Before
    public void openFromLauncher() {
        host = new ScreenTestSupport();
        service = host.service(AudioService.class);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Shoutcastradio_1588409259_00c81ae2a4.class.getName());
        controller = Robolectric.buildActivity(Shoutcastradio_1588409259_00c81ae2a4.class, launcher).setup();
        screen = controller.get();
        host.idleUntil("the stations are listed", () -> rows().getChildCount() == 4);
    }

    @After
    public void close() {
        controller.close();
    }

    @Test
    public void opensWithTitleControlsAndTheExpandedStations() {
        assertEquals("Radio Two", screen.getSupportActionBar().getTitle());
        assertTrue(screen.findViewById(R.id.music_controls) instanceof LinearLayout);
        assertEquals("Rock Nation", rowText(0, R.id.row_title));
        assertEquals("Today's hits", rowText(1, R.id.row_description));
        assertEquals("two 1", rowText(2, R.id.row_title));
        assertEquals("two 2", rowText(3, R.id.row_title));
        assertSame(service.getPlaylist(), Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void thePlaylistIsSavedOnStopAndLoadedOnTheNextStart() {
        Playlist before = service.getPlaylist();
        controller.pause().stop();
        host.runServices();
        assertSame(PlaylistStatus.SAVED, Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.getStatus(screen));
        assertTrue(new File(screen.getFilesDir(), "Shoutcastradio_1588409259_00c81ae2a4_playlist.json").isFile());
        controller.restart().resume();
        host.runServices();
        Playlist loaded = Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager.getCurrentPlaylist();
        assertNotSame(before, loaded);
        assertSame(loaded, service.getPlaylist());
        assertEquals(4, rows().getAdapter().getItemCount());
    }

    private RecyclerView rows() {
        return screen.findViewById(R.id.recycler);
    }

    private String rowText(int row, int id) {
        return ((TextView) rows().getChildAt(row).findViewById(id)).getText().toString();
    }
}
