/*
 * Models a station list with a current position and the rules for stepping through it, in sequence
 * or shuffled, under a repeat mode. A Playlist is made only through a PlaylistBuilder.
 * PlaylistExpander fills one from resource arrays, fetching .pls or .m3u contents over HTTP and
 * putting their streams in place, and PlaylistLoader writes a playlist as JSON to app-private
 * storage and rebuilds one from it. next() and previous() convert between item indexes and
 * play-order positions through indexAt and positionOf, and the shuffle order is cached until a
 * round ends or the item count changes. readAll is the shared UTF-8 reader for both network and
 * file input.
 */
package com.ixlerel.dev259507.app716202;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A screen's list of stations and the position in it. Built by a PlaylistBuilder (PlaylistExpander
 * from resources or over the network, PlaylistLoader from the saved file).
 */
public class Playlist {

    public enum PlayOrder {SEQUENTIAL, SHUFFLE}

    public enum RepeatMode {OFF, ONE_TRACK, ALL_TRACKS}

    public enum LoadMode {AUTOMATIC}

    /** Why next() is called: by the user, or because the current track came to its end. */
    public enum AdvanceReason {MANUAL, TRACK_ENDED}

    public String id;
    public String name;
    /** Base folder of the asset tracks. */
    public String folder;
    public String ownerClass;
    public LoadMode loadMode;
    public PlayOrder playOrder;
    public RepeatMode repeatMode;
    /**
     * Not taken from the builder and not written by PlaylistLoader, so every newly built Playlist
     * starts Stopped.
     */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    public String description;
    public String author;
    public String imageUrl;
    public String category;

    /**
     * The builder's list is copied into a new ArrayList, so tracks added to the builder after
     * build() do not reach this Playlist.
     */
    private final List<AudioItem> items;
    /**
     * -1 means no current track: next() then starts at the first play-order position and
     * previous() at the last.
     */
    private int currentIndex = -1;
    /** The shuffled play order (indexes into items), made when first needed and at each new round. */
    private int[] shuffleOrder = null;

    private Playlist(PlaylistBuilder builder) {
        // The id falls back to the name and then to the owner class, so a list built with only an
        // owner class can still be matched by isSameAs.
        id = (builder.id != null ? builder.id : (builder.name != null ? builder.name : builder.ownerClass));
        name = builder.name;
        // folder is set from the builder's name, since the builder has no folder field of its own.
        folder = builder.name;
        ownerClass = builder.ownerClass;
        loadMode = builder.loadMode;
        playOrder = builder.playOrder;
        repeatMode = builder.repeatMode;
        description = builder.description;
        author = builder.author;
        imageUrl = builder.imageUrl;
        category = builder.category;
        items = new ArrayList<>(builder.items);
    }

    /** Nothing to prepare: a Playlist is complete once built. */
    public static void init() {
    }

    /**
     * True when some entry of the arrays is a playlist file that must be fetched and expanded (by
     * the screen's PlaylistManager) before the list can be shown.
     */
    public static boolean isExpandable(Context context, int trackTypesRes, int trackFilesRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(trackTypesRes);
        String[] files = resources.getStringArray(trackFilesRes);
        // The loop is bounded by the shorter of the two arrays, so any entries beyond it are
        // ignored.
        for (int i = 0; i < files.length && i < types.length; i++) {
            if (AudioItem.TrackType.fromWord(types[i]) == AudioItem.TrackType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // There is no range check: any int is stored, and getCurrentItem then gives null for an
        // index outside the list.
        currentIndex = index;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // The first item for which AudioItem.isSameAs holds wins, even when later items also
            // match.
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // The null check skips items without a uri, and a null argument matches nothing.
            if (items.get(i).uri != null && items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /** Same list (same id), whatever the instance. */
    public boolean isSameAs(Playlist other) {
        // Lists with a null id are never the same, not even as one instance compared with itself.
        return other != null && id != null && id.equals(other.id);
    }

    /**
     * Moves to the next track of the play order. At the end of the order a manual advance, or
     * repeat ALL_TRACKS, starts a new round; a track that ends with repeat OFF stays put and
     * false is returned; with ONE_TRACK a track that ends is played again.
     */
    public boolean next(AdvanceReason reason) {
        int count = items.size();
        // An empty list cannot advance, and currentIndex is left as it was.
        if (count == 0) {
            return false;
        }
        if (currentIndex == -1) {
            // The first call picks the first play-order position, which under SHUFFLE builds the
            // shuffle order.
            currentIndex = indexAt(0);
            return true;
        }
        // With ONE_TRACK the index stays put and true tells the caller to replay it, while a
        // MANUAL advance still moves on.
        if (reason == AdvanceReason.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        // Example with 3 items in SEQUENTIAL order at index 2: position 3 is past the end, so
        // MANUAL or ALL_TRACKS wraps to index 0, while TRACK_ENDED with OFF returns false and
        // keeps index 2.
        int position = positionOf(currentIndex) + 1;
        if (position >= count) {
            if (reason == AdvanceReason.TRACK_ENDED && repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            // Dropping the cached order makes the next shuffled() call shuffle again, so each
            // round under SHUFFLE has a new order.
            shuffleOrder = null;
            position = 0;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /** Moves to the previous track of the play order, from the first to the last. */
    public void previous() {
        int count = items.size();
        if (count == 0) {
            return;
        }
        // A current index of -1 counts as just past the end, so previous() lands on the last
        // position, and from position 0 it wraps to count - 1. The shuffle order is kept here.
        int position = (currentIndex == -1 ? count : positionOf(currentIndex)) - 1;
        currentIndex = indexAt(position < 0 ? count - 1 : position);
    }

    private int[] shuffled() {
        // A cached order is reused while its length still equals the item count, and any other
        // count forces a fresh shuffle.
        if (shuffleOrder == null || shuffleOrder.length != items.size()) {
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                order.add(i);
            }
            // Collections.shuffle uses its default source of randomness, so the order differs from
            // call to call.
            Collections.shuffle(order);
            shuffleOrder = new int[order.size()];
            for (int i = 0; i < shuffleOrder.length; i++) {
                shuffleOrder[i] = order.get(i);
            }
        }
        return shuffleOrder;
    }

    private int indexAt(int position) {
        // Under SEQUENTIAL the position and the index are the same number.
        return playOrder == PlayOrder.SHUFFLE ? shuffled()[position] : position;
    }

    private int positionOf(int index) {
        if (playOrder == PlayOrder.SHUFFLE) {
            int[] order = shuffled();
            for (int position = 0; position < order.length; position++) {
                if (order[position] == index) {
                    return position;
                }
            }
            // An index missing from the shuffle order, such as one stored out of range by
            // setCurrentIndex, gives -1, so next() continues from position 0.
            return -1;
        }
        return index;
    }

    /** The fields and tracks of a Playlist to be built. */
    public static class PlaylistBuilder {
        public String id;
        public String name;
        public String ownerClass;
        /**
         * These defaults apply when the fields are not set: AUTOMATIC loading, sequential order
         * and no repeat.
         */
        public LoadMode loadMode = LoadMode.AUTOMATIC;
        public PlayOrder playOrder = PlayOrder.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String description;
        public String author;
        public String imageUrl;
        public String category;
        /**
         * Package-visible so that the subclass and PlaylistLoader add tracks directly, and the
         * Playlist constructor copies it.
         */
        final List<AudioItem> items = new ArrayList<>();

        public Playlist build() {
            return new Playlist(this);
        }
    }

    /**
     * Builds a playlist from the four resource arrays of a screen (files, titles, descriptions,
     * track types). expand() fetches every playlist-file entry (.pls or .m3u) over HTTP and puts
     * its streams in its place; it runs on the caller's thread and can be cancelled from another.
     */
    public static class PlaylistExpander extends PlaylistBuilder {
        private enum State {PENDING, RUNNING, DONE, FAILED}

        /**
         * volatile because expand() runs on one thread while cancel() and the is-methods may be
         * called from another.
         */
        private volatile State state = State.PENDING;
        private volatile boolean cancelled = false;

        /** The arrays are read through the Context given to fromResources. */
        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Adds the entries as they are, without the network. */
        public PlaylistExpander fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources resources = context.getResources();
            String[] files = resources.getStringArray(filesRes);
            String[] titles = resources.getStringArray(titlesRes);
            String[] descriptions = resources.getStringArray(descriptionsRes);
            String[] types = resources.getStringArray(typesRes);
            // titles, descriptions and types must be at least as long as files, because entries
            // pair up by index. state is left unchanged, so isPending() is still true afterwards.
            for (int i = 0; i < files.length; i++) {
                items.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.TrackType.fromWord(types[i])));
            }
            return this;
        }

        /** Adds the entries, each playlist file replaced by its streams. A failed fetch makes build() give null. */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            // RUNNING is set before any fetch, so isRunning() reports true while the loop waits on
            // the network.
            state = State.RUNNING;
            try {
                // Cancel is checked only between entries, so a fetch that is under way runs to its
                // end, and build() then gives null.
                for (int i = 0; i < files.length && !cancelled; i++) {
                    AudioItem.TrackType type = AudioItem.TrackType.fromWord(types[i]);
                    if (type == AudioItem.TrackType.PLAYLIST) {
                        // The playlist-file entry itself is not added: its streams take its place,
                        // named by the file's own titles or else by the entry's title and sharing
                        // its description.
                        addStreams(fetch(files[i]), files[i], titles[i], descriptions[i]);
                    } else {
                        items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
                    }
                }
                state = State.DONE;
            } catch (IOException e) {
                e.printStackTrace();
                state = State.FAILED;
            }
            return this;
        }

        private static String fetch(String url) throws IOException {
            // Allows 30 s to connect and 60 s per read, and a non-2xx response throws before any
            // body is read.
            HttpURLConnection connection = HttpDownloader.openConnection(url, null, null, 30000, 60000);
            try {
                return readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }

        /** .pls: FileN= and TitleN= lines; .m3u: one url a line, titled by the #EXTINF line before it. */
        private void addStreams(String text, String playlistUrl, String title, String description) {
            // Splits on LF or CRLF, so files with either line ending are parsed the same way.
            String[] lines = text.split("\r?\n");
            // The format is chosen by the url's extension alone, so anything not ending in .pls is
            // read as .m3u.
            if (playlistUrl.toLowerCase(Locale.US).endsWith(".pls")) {
                List<String> urls = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (String line : lines) {
                    line = line.trim();
                    int equals = line.indexOf('=');
                    if (equals < 0) {
                        continue;
                    }
                    // Keys are lower-cased, so File1 and file1 both match, and a File2 line puts
                    // its value at index 1 of urls.
                    String key = line.substring(0, equals).toLowerCase(Locale.US);
                    String value = line.substring(equals + 1).trim();
                    if (key.startsWith("file")) {
                        // The text after the "file" or "title" prefix is the entry number, and
                        // keys such as NumberOfEntries match neither prefix.
                        putAt(urls, key.substring(4), value);
                    } else if (key.startsWith("title")) {
                        putAt(names, key.substring(5), value);
                    }
                }
                for (int i = 0; i < urls.size(); i++) {
                    // Numbers missing from the file leave null gaps that are skipped, and a title
                    // with no matching file is never used.
                    if (urls.get(i) != null) {
                        String name = (i < names.size() ? names.get(i) : null);
                        items.add(new AudioItem(urls.get(i), name != null ? name : title, description, AudioItem.TrackType.STREAM));
                    }
                }
            } else {
                String name = null;
                for (String line : lines) {
                    line = line.trim();
                    // Only #EXTINF lines give a name, while blank lines and other # lines, such as
                    // #EXTM3U, are skipped.
                    if (line.startsWith("#EXTINF:")) {
                        int comma = line.indexOf(',');
                        // The name is the text after the first comma, and a line without a comma
                        // clears it.
                        name = (comma >= 0 ? line.substring(comma + 1).trim() : null);
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        items.add(new AudioItem(line, name != null ? name : title, description, AudioItem.TrackType.STREAM));
                        // A name applies to one url only, so a later url without its own #EXTINF
                        // gets the entry's title.
                        name = null;
                    }
                }
            }
        }

        /** Puts value at the 1-based position number of a .pls key. */
        private static void putAt(List<String> list, String number, String value) {
            int index;
            try {
                // Numbers are 1-based, so "3" gives index 2, and a non-number, 0 or a negative
                // number is dropped.
                index = Integer.parseInt(number) - 1;
            } catch (NumberFormatException e) {
                return;
            }
            if (index < 0) {
                return;
            }
            // Padding with nulls up to the index lets entries arrive in any order, and a repeated
            // number overwrites the earlier value.
            while (list.size() <= index) {
                list.add(null);
            }
            list.set(index, value);
        }

        /** Null when the expansion failed or was cancelled. */
        @Override
        public Playlist build() {
            // A cancel at any time, even after expand() has finished, makes build() give null.
            return (state == State.FAILED || cancelled) ? null : super.build();
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }
    }

    /**
     * Saves a playlist as a JSON file in app-private storage, and reads it back: load() reads the
     * file and its timestamp (when it was saved), getPlaylist() makes the Playlist from it.
     */
    public static class PlaylistLoader {
        /**
         * A loader goes from PENDING to LOADING or SAVING and then to DONE or FAILED, while
         * CANCELLED is final.
         */
        public enum LoaderState {PENDING, LOADING, SAVING, DONE, FAILED, CANCELLED}

        /** Set to CANCELLED from another thread to stop the loader between its steps. */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the loaded file was saved, in epoch milliseconds. */
        public long timestamp;

        private final Playlist playlist;
        /**
         * Set only by a load() that parsed the file, and getPlaylist() needs it.
         */
        private JSONObject json = null;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Throws FileNotFoundException when there is no such file; bad content leaves the loader failed. */
        public void load(Context context, String filename) throws IOException {
            // A cancelled loader neither reads nor writes.
            if (!moveTo(LoaderState.LOADING)) {
                return;
            }
            String text;
            InputStream in = context.openFileInput(filename);
            try {
                text = readAll(in);
            } finally {
                in.close();
            }
            try {
                JSONObject object = new JSONObject(text);
                // A missing or non-numeric timestamp is also a JSONException, so json is set only
                // for a file that carries a timestamp.
                timestamp = object.getLong("timestamp");
                json = object;
                // If the loader was cancelled in the meantime, moveTo keeps CANCELLED, even though
                // json is already set.
                moveTo(LoaderState.DONE);
            } catch (JSONException e) {
                e.printStackTrace();
                moveTo(LoaderState.FAILED);
            }
        }

        public Playlist getPlaylist(Context context) throws IOException {
            if (json == null) {
                throw new IOException("no playlist loaded");
            }
            try {
                PlaylistBuilder builder = new PlaylistBuilder();
                // optString with a null fallback keeps absent fields null, while the three enum
                // fields must be present.
                builder.id = json.optString("id", null);
                builder.name = json.optString("name", null);
                builder.ownerClass = json.optString("ownerClass", null);
                // getString throws on a missing key and valueOf on an unknown constant name, and
                // both come out as an IOException below.
                builder.loadMode = LoadMode.valueOf(json.getString("loadMode"));
                builder.playOrder = PlayOrder.valueOf(json.getString("playOrder"));
                builder.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                builder.description = json.optString("description", null);
                builder.author = json.optString("author", null);
                builder.imageUrl = json.optString("imageUrl", null);
                builder.category = json.optString("category", null);
                JSONArray tracks = json.getJSONArray("items");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    AudioItem item = new AudioItem(track.optString("uri", null), track.optString("title", null),
                            track.optString("description", null), null);
                    item.artist = track.optString("artist", null);
                    item.album = track.optString("album", null);
                    item.year = track.optString("year", null);
                    String type = track.optString("type", null);
                    // A stored type must be an exact TrackType name, and any other name throws
                    // IllegalArgumentException.
                    item.type = (type == null ? null : AudioItem.TrackType.valueOf(type));
                    builder.items.add(item);
                }
                return builder.build();
            } catch (JSONException | IllegalArgumentException e) {
                throw new IOException("bad playlist file", e);
            }
        }

        /** Writes the playlist given to the constructor, stamped with the current time. */
        public void save(Context context, String filename) throws IOException {
            if (!moveTo(LoaderState.SAVING)) {
                return;
            }
            String text;
            try {
                JSONObject object = new JSONObject();
                // The save time is written first, so that load() can read it back into timestamp.
                object.put("timestamp", System.currentTimeMillis());
                // JSONObject.put with a null value leaves the key out, and getPlaylist's optString
                // with a null fallback then reads it back as null.
                object.put("id", playlist.id);
                object.put("name", playlist.name);
                object.put("ownerClass", playlist.ownerClass);
                // save() needs the playlist given to the constructor and its three enum fields
                // set, because their names are written.
                object.put("loadMode", playlist.loadMode.name());
                object.put("playOrder", playlist.playOrder.name());
                object.put("repeatMode", playlist.repeatMode.name());
                object.put("description", playlist.description);
                object.put("author", playlist.author);
                object.put("imageUrl", playlist.imageUrl);
                object.put("category", playlist.category);
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    JSONObject track = new JSONObject();
                    track.put("uri", item.uri);
                    track.put("title", item.title);
                    track.put("description", item.description);
                    track.put("artist", item.artist);
                    track.put("album", item.album);
                    track.put("year", item.year);
                    // A null type is left out, matching getPlaylist, which reads an absent type as
                    // null.
                    track.put("type", item.type == null ? null : item.type.name());
                    tracks.put(track);
                }
                object.put("items", tracks);
                // The whole text is built before the file is opened, so a JSONException leaves any
                // existing file as it was.
                text = object.toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            // MODE_PRIVATE replaces any earlier file of that name in the app's private files
            // folder.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            moveTo(LoaderState.DONE);
        }

        /** A cancelled loader stays cancelled. */
        private synchronized boolean moveTo(LoaderState next) {
            // Synchronized, so two moveTo calls check and set the state one after the other.
            if (state == LoaderState.CANCELLED) {
                return false;
            }
            state = next;
            return true;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean isFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isLoading() {
            return state == LoaderState.LOADING;
        }

        public boolean isSaving() {
            return state == LoaderState.SAVING;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Reads to the end of the stream in 4096-byte chunks and decodes all the bytes at once, so
        // no UTF-8 character is split across chunks.
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }
}
