/*
 * IntentService hands each intent to onHandleIntent on a worker thread, one at a time. The method
 * opens the source stream and derives the target folder, file name and MIME type, then fills the
 * MediaStore columns. From Android 10 on it lets MediaStore create the file; on older versions it
 * writes the file itself and registers its path. Every failure ends in the single catch and
 * becomes the ERROR broadcast, whether it is an exception from opening or copying or a null insert
 * result.
 */
package com.ixlerel.dev259507.app716202;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets an item as the ringtone, notification sound or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager type). The item (an asset under AUDIO_FOLDER, else a file downloaded from its
 * uri) is copied into the public Ringtones, Notifications or Alarms folder and registered with
 * MediaStore (from Android 10 on MediaStore creates the file there), then set with RingtoneManager.
 * Broadcasts RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Extras and broadcast actions all begin with this prefix; the activity spells out the same
     * full strings when it starts the service and when it filters the replies.
     */
    private static final String PREFIX = "com.ixlerel.dev259507.app716202.SetRingtoneService.";

    public SetRingtoneService() {
        super(SetRingtoneService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without the extra, the item becomes the ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // try-with-resources closes the source whichever later step fails; an empty or null folder
        // opens the asset by its bare uri.
        try (InputStream in = item.isAsset()
                ? getAssets().open(folder == null || folder.length() == 0 ? item.uri : folder + "/" + item.uri)
                : new URL(item.uri).openStream()) {
            String directory = getDirectory(type);
            String name = getFileName(item);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(name));
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
            // Exactly one flag is true for the three RingtoneManager types; any other type sets
            // none, while getDirectory still picks Ringtones.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            ContentResolver resolver = getContentResolver();
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    throw new IOException("MediaStore did not register " + name);
                }
                copy(in, resolver.openOutputStream(uri));
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                // If the folder cannot be created, FileOutputStream throws and the catch reports
                // ERROR.
                dir.mkdirs();
                File file = new File(dir, name);
                copy(in, new FileOutputStream(file));
                String path = file.getAbsolutePath();
                values.put(MediaStore.MediaColumns.DATA, path);
                // A copy set before is registered again under the same path.
                Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
                resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
                uri = resolver.insert(table, values);
                if (uri == null) {
                    throw new IOException("MediaStore did not register " + path);
                }
            }
            // This writes a system setting, which is why the activity asks for the write-settings
            // permission before it starts this service.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            broadcastManager.sendBroadcast(new Intent(PREFIX + "RINGTONE_SET"));
        } catch (Exception e) {
            broadcastManager.sendBroadcast(new Intent(PREFIX + "ERROR"));
        }
    }

    private static String getDirectory(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }

    /** The item's title (else the last part of its uri) as a file name, with the uri's extension. */
    private static String getFileName(AudioItem item) {
        // Example: uri ".../music/track.mp3" with title "My Song!" gives last "track.mp3" and dot
        // 5, so the name is "My Song!.mp3", which the replacement turns into "My Song_.mp3". A dot
        // at index 0 adds no extension.
        String last = item.uri.substring(item.uri.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        String name = item.title != null && item.title.length() > 0
                ? item.title + (dot > 0 ? last.substring(dot) : "") : last;
        return name.replaceAll("[^A-Za-z0-9 ._-]", "_");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Only the output is closed here, when the loop ends or throws; the caller still owns the
        // input. Chunks of up to 8192 bytes are written until read returns -1.
        try (OutputStream output = out) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        }
    }
}
