/*
 * Checks that SetRingtoneService, started with a "file" audio item, an empty folder and the
 * notification type, downloads the file from a RadioServer on port 8000. It then checks that the
 * file is registered as a notification sound, that it becomes the default notification tone and
 * that exactly one RINGTONE_SET broadcast is sent. The service is driven by hand: it is built and
 * started, its worker loopers are idled while the server is up, and then the main looper is idled
 * so the broadcast arrives.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * Common prefix of the service's action and extra names.
     */
    private static final String P = "com.ixlerel.dev259507.app716202.SetRingtoneService.";

    @Test
    public void downloadsTheFileIntoNotificationsRegistersAndSetsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter(P + "RINGTONE_SET");
        filter.addAction(P + "ERROR");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        // A one-item playlist built from a single file entry, from which item 0 is taken.
        AudioItem item = new Playlist.PlaylistExpander("id", "name")
                .expand(new String[] {"http://localhost:8000/files/chime.mp3"}, new String[] {"Chime"},
                        new String[] {""}, new String[] {"file"})
                .build().getItem(0);
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(P + "AUDIO_ITEM", item)
                .putExtra(P + "AUDIO_FOLDER", "")
                .putExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);

        // Started here directly, not through ScreenTestSupport; the finally block frees the port
        // even if the service throws.
        RadioServer server = RadioServer.start(8000);
        try {
            Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
            // The download runs on worker loopers, so the download finishes while the server is
            // still up.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
        } finally {
            server.stop();
        }
        // Idles the main looper afterwards so that local broadcasts sent by the service reach the
        // receiver.
        shadowOf(Looper.getMainLooper()).idle();

        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor row = app.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.Audio.AudioColumns.IS_NOTIFICATION}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The test expects the item title with the URL's ".mp3" extension, placed in the
            // notifications directory and flagged as a notification.
            assertEquals("Chime.mp3", row.getString(0));
            assertEquals(Environment.DIRECTORY_NOTIFICATIONS, row.getString(1));
            assertEquals(1, row.getInt(2));
        }
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertTrue(in.readAllBytes().length > 0);
        }
        // Exactly one RINGTONE_SET broadcast is recorded, and no ERROR broadcast.
        assertEquals(List.of(P + "RINGTONE_SET"), broadcasts);
    }
}
