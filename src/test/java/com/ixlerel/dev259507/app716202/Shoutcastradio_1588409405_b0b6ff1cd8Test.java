/*
 * Runs the inherited RadioScreenJobs tests on the b0b6 screen, passing its class and expected
 * strings upward.
 */
package com.ixlerel.dev259507.app716202;

/** Issue 9: the jobs of screen b0b6 ("Radio Four"). */
public class Shoutcastradio_1588409405_b0b6ff1cd8Test extends RadioScreenJobs {
    public Shoutcastradio_1588409405_b0b6ff1cd8Test() {
        super(Shoutcastradio_1588409405_b0b6ff1cd8.class, "Radio Four", "Classic Radio", "Opera Live", "four 1", "four 2");
    }
}
