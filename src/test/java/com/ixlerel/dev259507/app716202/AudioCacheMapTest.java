/*
 * Unit tests of AudioCacheMap, run under Robolectric. The first checks that setters create
 * entries, that only state changes reach the status listener, and that getItem returns a snapshot.
 * The second fills a map of size two to show least-recently-used eviction, which deletes the
 * evicted entry's downloaded file. The third checks that merge lets the other map's entries
 * replace matching keys and keeps the rest.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache map's rules: states, positions, copies, eviction, merge. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {

    @Test
    public void stateChangesAreToldAndItemsAreCopies() {
        List<String> told = new ArrayList<>();
        AudioCacheMap map = new AudioCacheMap(10, null);
        map.statusListener = (key, state) -> told.add(key + " " + state);
        // An unknown key reads as a NONE item, yet reading it does not create an entry.
        assertEquals(CacheItem.CacheState.NONE, map.getItem("a").state);
        assertFalse(map.contains("a"));

        map.setState("a", CacheItem.CacheState.QUEUED); // a setter makes the entry
        map.setPosition("a", 1500); // not a state change
        map.setPositionAndState("a", 3000, CacheItem.CacheState.PAUSED);
        // item is taken before the PLAYING change. The asserts below show it keeps PAUSED and
        // 3000, so getItem hands back a copy rather than the stored entry.
        CacheItem item = map.getItem("a");
        map.setState("a", CacheItem.CacheState.PLAYING);

        assertEquals(CacheItem.CacheState.PAUSED, item.state);
        assertEquals(3000, item.position);
        assertEquals(CacheItem.CacheState.PLAYING, map.getState("a"));
        // Three state changes give three listener calls; setPosition alone made none, while
        // setPositionAndState made one.
        assertEquals(Arrays.asList("a QUEUED", "a PAUSED", "a PLAYING"), told);
    }

    @Test
    public void pastItsSizeTheLeastRecentlyUsedEntryGoesWithItsFile() throws IOException {
        List<String> deleted = new ArrayList<>();
        // The delete listener records each evicted key together with the listener's third
        // argument.
        AudioCacheMap map = new AudioCacheMap(2, (key, path, done) -> deleted.add(key + " " + done));
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        for (String key : new String[] {"a", "b"}) {
            File file = new File(dir, key + ".mp3");
            assertTrue(file.createNewFile());
            map.setPath(key, file.getPath());
            // Each key gets a real file and a downloaded flag, so eviction has a file to remove.
            map.setDownloaded(key, true);
        }

        map.getState("a"); // used again: b is now the least recently used
        // A third key in a map of size 2 evicts the entry used longest ago, here b, and its file
        // goes with it.
        map.setState("c", CacheItem.CacheState.QUEUED);
        assertFalse(map.contains("b"));
        assertFalse(new File(dir, "b.mp3").exists());
        assertTrue(new File(dir, "a.mp3").exists());

        map.getState("a");
        map.setState("d", CacheItem.CacheState.QUEUED); // c goes, it has no file to delete
        assertFalse(map.contains("c"));
        assertTrue(map.contains("a") && map.contains("d"));
        // Only b reached the listener, because c was evicted with no file.
        assertEquals(Collections.singletonList("b true"), deleted);
    }

    @Test
    public void mergeTakesTheOtherMapsEntries() {
        AudioCacheMap loaded = new AudioCacheMap(10, null);
        loaded.setState("a", CacheItem.CacheState.DOWNLOADED);
        loaded.setState("b", CacheItem.CacheState.DOWNLOADED);
        AudioCacheMap current = new AudioCacheMap(10, null);
        current.setState("a", CacheItem.CacheState.QUEUED);

        loaded.merge(current);
        assertEquals(CacheItem.CacheState.QUEUED, loaded.getState("a"));
        assertEquals(CacheItem.CacheState.DOWNLOADED, loaded.getState("b"));
    }
}
