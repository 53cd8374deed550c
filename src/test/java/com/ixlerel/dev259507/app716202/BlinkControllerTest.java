/*
 * Checks that a BlinkController fed a counting callback fires on a half-second beat. The test also
 * checks that a repeated start() does not add a second beat and that stop() ends the ticking,
 * using Robolectric's paused main looper as the clock.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlinkControllerTest {

    @Test
    public void ticksEveryHalfSecondOnceHoweverOftenStartedUntilStopped() {
        AtomicInteger ticks = new AtomicInteger();
        BlinkController blink = new BlinkController(ticks::incrementAndGet);
        blink.start();
        blink.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Idling 1000 ms gives one tick at start and one at each of 500 and 1000 ms, so three; a
        // second running schedule from the repeated start() would have doubled that.
        assertEquals(3, ticks.get());
        blink.stop();
        // A further second of idling after stop() must leave the count at three, so no tick is
        // still queued on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, ticks.get());
    }
}
