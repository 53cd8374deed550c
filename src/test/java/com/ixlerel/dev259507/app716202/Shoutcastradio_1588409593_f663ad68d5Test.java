/*
 * Reuses every 2b56 test for the f663 screen, giving it f663's own status reader and expecting the
 * station's uri as the track info's last line.
 */
package com.ixlerel.dev259507.app716202;

/**
 * Issue 15: the jobs of screen f663 ("Radio Seven"), written from 2b56, with its own
 * PlaylistManager's API; its track info's last line shows the station's URL.
 */
public class Shoutcastradio_1588409593_f663ad68d5Test extends Shoutcastradio_1588409739_2b56e9b401Test {
    public Shoutcastradio_1588409593_f663ad68d5Test() {
        super(Shoutcastradio_1588409593_f663ad68d5.class, Shoutcastradio_1588409593_f663ad68d5_PlaylistManager::readStatus,
                item -> item.uri, "Radio Seven", "Reggae Vibes", "Latin Beat", "seven 1", "seven 2");
    }
}
