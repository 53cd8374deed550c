package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Screen f663 opened from its launcher entry, with AudioService bound and the stand-in radio
 * server running. Only what its code does differently from its sibling 2b56 is tested here: its
 * own PlaylistManager (load, expand, save) and its own track-info fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class Shoutcastradio_1588409593_f663ad68d5Test {
    private static final String REGGAE = "http://localhost:8000/stream/reggae";
    private static final String PLAYLIST_FILE = "Shoutcastradio_1588409593_f663ad68d5_playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();
    private ScreenTestSupport host;
    private ActivityController<Shoutcastradio_1588409593_f663ad68d5> controller;
    private Shoutcastradio_1588409593_f663ad68d5 screen;

    @AfterClass
    public static void stopServer() {
        ScreenTestSupport.stopServer();
    }

    @Before
    public void openFromLauncher() {
        host = new ScreenTestSupport();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Intent entry = null;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(Shoutcastradio_1588409593_f663ad68d5.class.getName())) {
                entry = new Intent(launcher).setClassName(app, info.activityInfo.name);
            }
        }
        assertNotNull("launcher entry", entry);
        assertFalse(playlistFile().exists());
        controller = Robolectric.buildActivity(Shoutcastradio_1588409593_f663ad68d5.class, entry).setup();
        screen = controller.get();
        host.idleUntil("the stations are listed", () -> rows().getChildCount() == 4);
    }

    @After
    public void close() {
        controller.close();
    }

    @Test
    public void opensWithTitleControlsAndTheExpandedStations() {
        assertEquals("Radio Seven", screen.getSupportActionBar().getTitle());
        assertTrue(screen.findViewById(R.id.music_controls) instanceof LinearLayout);
        assertEquals("Reggae Vibes", rowText(0, R.id.row_title));
        assertEquals("Salsa and latin", rowText(1, R.id.row_description));
        assertEquals("seven 1", rowText(2, R.id.row_title));
        assertEquals("seven 2", rowText(3, R.id.row_title));
        assertTrue(playlistFile().exists());
        assertSame(PlaylistStatus.SAVED, Shoutcastradio_1588409593_f663ad68d5_PlaylistManager.readStatus(screen));
    }

    @Test
    public void trackInfoShowsTheLiveStatsAndTheStationUrl() throws IOException {
        ScreenTestSupport.server().setSongTitle("Singer - Riddim");
        try (InputStream listener = new URL(REGGAE).openStream()) {
            listener.read();
            choose(longPress(0), "Track info");
            Dialog info = awaitTrackInfo();
            assertEquals("Reggae Vibes\n\nSinger - Riddim", dialogText(info, R.id.title_text));
            assertTrue(dialogText(info, R.id.shoutcast_text).contains("Listeners: 1 (1 unique)"));
            assertEquals(REGGAE, dialogText(info, R.id.description_text));
        }
    }

    @Test
    public void refreshShowsProgressWhileItsManagerExpandsThenReplacesTheList() {
        AudioItem before = ((PlaylistAdapter) rows().getAdapter()).getItem(3);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertNotNull("progress while expanding", MenuItemCompat.getActionView(refreshItem()));
        host.idleUntil("expanded again", () -> MenuItemCompat.getActionView(refreshItem()) == null);
        AudioItem after = ((PlaylistAdapter) rows().getAdapter()).getItem(3);
        assertNotSame(before, after);
        assertEquals(before.uri, after.uri);
    }

    @Test
    public void recreatingBringsBackTrackInfoAndThePlaylistIsSavedAndLoaded() {
        ScreenTestSupport.stopServer();
        choose(longPress(1), "Track info");
        Dialog before = awaitTrackInfo();
        controller.recreate();
        screen = controller.get();
        host.runServices();
        Dialog info = ShadowDialog.getLatestDialog();
        assertFalse(before.isShowing());
        assertTrue(info != before && info.isShowing());
        assertEquals("Latin Beat", dialogText(info, R.id.title_text));
        assertEquals("http://localhost:8000/stream/latin", dialogText(info, R.id.description_text));

        assertTrue(playlistFile().delete());
        AudioItem shown = ((PlaylistAdapter) rows().getAdapter()).getItem(0);
        controller.pause().stop();
        host.runServices();
        assertTrue("saved on stop", playlistFile().exists());
        controller.restart().resume();
        host.idleUntil("loaded on start", () -> ((PlaylistAdapter) rows().getAdapter()).getItem(0) != shown);
        assertEquals(shown.uri, ((PlaylistAdapter) rows().getAdapter()).getItem(0).uri);
        assertNull(MenuItemCompat.getActionView(refreshItem()));
    }

    private File playlistFile() {
        return new File(app.getFilesDir(), PLAYLIST_FILE);
    }

    private MenuItem refreshItem() {
        return shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
    }

    private RecyclerView rows() {
        return screen.findViewById(R.id.recycler);
    }

    private String rowText(int row, int id) {
        return ((TextView) rows().getChildAt(row).findViewById(id)).getText().toString();
    }

    private AlertDialog longPress(int row) {
        rows().getChildAt(row).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(AlertDialog menu, String item) {
        ListAdapter adapter = menu.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(item)) {
                menu.getListView().performItemClick(null, i, i);
            }
        }
    }

    private Dialog awaitTrackInfo() {
        host.idleUntil("the track info dialog", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
