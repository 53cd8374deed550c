package com.ixlerel.dev259507.app716202;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screen 88df ("Radio Six"): its jobs, from RadioScreenJobs. */
@RunWith(RobolectricTestRunner.class)
public class Screen88dfTest extends RadioScreenJobs<Shoutcastradio_1588409556_88df731e32> {

    @Override
    Class<Shoutcastradio_1588409556_88df731e32> screen() {
        return Shoutcastradio_1588409556_88df731e32.class;
    }

    @Override
    Class<? extends AndromoActivity> otherScreen() {
        return Shoutcastradio_1588409636_7620865329.class;
    }

    @Override
    String title() {
        return "Radio Six";
    }

    @Override
    String[] stations() {
        return new String[] {"Country Road", "Gospel Hour", "six 1", "six 2"};
    }

    @Override
    String[] streams() {
        return new String[] {"http://localhost:8000/stream/country", "http://localhost:8000/stream/gospel"};
    }

    @Override
    String firstDescription() {
        return "Country music";
    }

    @Override
    String playlistFile() {
        return "Shoutcastradio_1588409556_88df731e32_playlist.json";
    }
}
