/*
 * Keeps one cache record per track key (state, downloaded flag, path, file name, position) in an
 * access-ordered LinkedHashMap. Any write to an unknown key creates its record, and growth past
 * maxEntries evicts from the least recently used end. State writes are reported to statusListener
 * and evicted downloads to deleteListener, both inside the map's lock on the caller's thread.
 * write and read share one binary layout, which the loader, saver and updater services use to
 * persist the map.
 */
package com.ixlerel.dev259507.app716202;

import android.net.Uri;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache in memory: track source uri (the key) to CacheItem, least recently used first.
 * Past maxEntries the least recently used entry is dropped and its downloaded file deleted. Used
 * from the main thread and from the loader, saver and updater threads, so every access locks.
 */
public class AudioCacheMap {

    /**
     * Told after the map deleted an entry's file; deleted is false when the file could not be removed.
     */
    public interface DeleteListener {
        void onDeleted(String key, String path, boolean deleted);
    }

    /** Stands for "no map"; compared by identity. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    CacheTask.CacheStatusListener statusListener;
    DeleteListener deleteListener;

    private final int maxEntries;
    /**
     * The true access-order flag makes get and put move a key to the end. Reads such as getState
     * and getItem therefore also count as use, and the iterator starts at the least recently used
     * key.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

    public AudioCacheMap(int maxEntries, DeleteListener deleteListener) {
        this.maxEntries = maxEntries;
        this.deleteListener = deleteListener;
    }

    /** The entry for key, made (and the map trimmed to maxEntries) when missing. */
    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        // Only a newly added key can push the map over its limit, so trim runs just here and never
        // on updates to existing keys.
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
            trim();
        }
        return item;
    }

    /**
     * Example with maxEntries 2 holding a then b: adding c gives a, b, c, and a is removed (its
     * file deleted if downloaded). With maxEntries 0, as for EMPTY, every entry, the new one
     * included, is removed at once.
     */
    private void trim() {
        Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
        while (items.size() > maxEntries && it.hasNext()) {
            Map.Entry<String, CacheItem> eldest = it.next();
            it.remove();
            CacheItem item = eldest.getValue();
            // Only entries marked downloaded with a non-empty path have a file to delete. Other
            // entries are dropped without a callback.
            if (item.downloaded && item.path.length() > 0) {
                File file = new File(item.path);
                // A file already gone counts as deleted; false is reported only when delete failed
                // and the file is still there.
                boolean deleted = file.delete() || !file.exists();
                if (deleteListener != null) {
                    deleteListener.onDeleted(eldest.getKey(), item.path, deleted);
                }
            }
        }
    }

    /**
     * Runs with this map's lock held, on whichever thread made the change.
     */
    private void notifyState(String key, CacheItem.CacheState state) {
        if (statusListener != null) {
            statusListener.onStatusChanged(key, state);
        }
    }

    public synchronized void setState(String key, CacheItem.CacheState state) {
        // Creating the entry here can evict another, so a state write may also trigger a delete
        // callback.
        entry(key).state = state;
        notifyState(key, state);
    }

    public synchronized CacheItem.CacheState getState(String key) {
        CacheItem item = items.get(key);
        // An unknown key reads as NONE without adding an entry; a hit still moves the key to most
        // recently used.
        return item == null ? CacheItem.CacheState.NONE : item.state;
    }

    public synchronized void setPosition(String key, int position) {
        entry(key).position = position;
    }

    public synchronized void setPositionAndState(String key, int position, CacheItem.CacheState state) {
        CacheItem item = entry(key);
        item.position = position;
        item.state = state;
        notifyState(key, state);
    }

    public synchronized void setDownloaded(String key, boolean downloaded) {
        entry(key).downloaded = downloaded;
    }

    public synchronized boolean isDownloaded(String key) {
        CacheItem item = items.get(key);
        return item != null && item.downloaded;
    }

    public synchronized String getPath(String key) {
        CacheItem item = items.get(key);
        // "" covers both a missing entry and one whose path was never set.
        return item == null ? "" : item.path;
    }

    public synchronized void setPath(String key, String path) {
        CacheItem item = entry(key);
        item.path = path;
        // fileName is always derived from path here and in read, so the two stay in step.
        item.fileName = new File(path).getName();
    }

    public synchronized String getFileName(String key) {
        CacheItem item = items.get(key);
        return item == null ? "" : item.fileName;
    }

    /**
     * A path in the cache folder for key's file: the key's hash, then the last segment of its uri.
     */
    public String createPath(String key) {
        String segment = Uri.parse(key).getLastPathSegment();
        // Example: a key ending in /show/ep1.mp3 gives the hash's hex digits then "_ep1.mp3". A
        // uri without path segments gives only the hex. A negative hash prints as eight hex
        // digits, never a minus sign.
        String name = Integer.toHexString(key.hashCode()) + (segment == null ? "" : "_" + segment);
        return new File(getCacheDir(), name).getAbsolutePath();
    }

    /** The cache folder, the app's folder for cached files on external storage. */
    public String getCacheDir() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.ixlerel.dev259507.app716202/cache/audio").getAbsolutePath();
    }

    /** A copy of key's entry, or an empty one. */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // The caller gets a copy, so changing it outside the lock cannot touch the stored entry.
        return item == null ? CacheItem.empty() : copy(item);
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    /** Copies other's entries into this map; they replace entries of the same key. */
    public void merge(AudioCacheMap other) {
        // The other map is copied under its own lock, and that lock is released before this one is
        // taken. The two locks are never held together, so two merges in opposite directions
        // cannot deadlock.
        LinkedHashMap<String, CacheItem> copies = new LinkedHashMap<>();
        synchronized (other) {
            for (Map.Entry<String, CacheItem> e : other.items.entrySet()) {
                copies.put(e.getKey(), copy(e.getValue()));
            }
        }
        synchronized (this) {
            // putAll counts each merged key as used and puts it last. trim may then evict this
            // map's older entries, deleting their files.
            items.putAll(copies);
            trim();
        }
    }

    private static CacheItem copy(CacheItem item) {
        CacheItem c = new CacheItem();
        c.state = item.state;
        c.downloaded = item.downloaded;
        c.fileName = item.fileName;
        c.path = item.path;
        c.position = item.position;
        return c;
    }

    /** Writes the entries, least recently used first (the cache file's format; read reads it). */
    synchronized void write(OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        // The record count comes first so read knows how many records follow. fileName is not
        // stored; read derives it from the path again.
        data.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            data.writeUTF(e.getKey());
            data.writeUTF(item.state.name());
            data.writeBoolean(item.downloaded);
            data.writeUTF(item.path);
            data.writeInt(item.position);
        }
        // flush only passes the bytes on; closing the stream is left to the caller.
        data.flush();
    }

    /** Adds the entries written by write, without telling the listeners. */
    synchronized void read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        for (int n = data.readInt(); n > 0; n--) {
            // An existing key is overwritten field by field and moved to most recently used.
            CacheItem item = entry(data.readUTF());
            // A state name the enum lacks makes valueOf throw IllegalArgumentException. A stream
            // that ends early throws EOFException, an IOException.
            item.state = CacheItem.CacheState.valueOf(data.readUTF());
            item.downloaded = data.readBoolean();
            item.path = data.readUTF();
            item.fileName = new File(item.path).getName();
            item.position = data.readInt();
        }
    }
}
