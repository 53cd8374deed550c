/*
 * Runs the inherited RadioScreenJobs tests on the 0ad5 screen, handing its class and expected
 * strings to the superclass.
 */
package com.ixlerel.dev259507.app716202;

/** Issue 10: the jobs of screen 0ad5 ("Radio Five"). */
public class Shoutcastradio_1588409445_0ad5cb8056Test extends RadioScreenJobs {
    public Shoutcastradio_1588409445_0ad5cb8056Test() {
        super(Shoutcastradio_1588409445_0ad5cb8056.class, "Radio Five", "Dance Floor", "Chill Out", "five 1", "five 2");
    }
}
