/*
 * Runs every test of the 80f5 class against Shoutcastradio_1588409259_00c81ae2a4, with that
 * screen's playlist getter and status reader, its title and its four station titles in row order.
 */
package com.ixlerel.dev259507.app716202;

/** Issue 14: the jobs of screen 00c8 ("Radio Two"), written from 80f5, with its own PlaylistManager's API. */
public class Shoutcastradio_1588409259_00c81ae2a4Test extends Shoutcastradio_1588409343_80f50f6f9eTest {
    public Shoutcastradio_1588409259_00c81ae2a4Test() {
        super(Shoutcastradio_1588409259_00c81ae2a4.class, Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager::getCurrentPlaylist,
                Shoutcastradio_1588409259_00c81ae2a4_PlaylistManager::getStatus, "Radio Two", "Rock Nation", "Pop Hits", "two 1", "two 2");
    }
}
