/*
 * Hands out process-wide unique int request codes from an atomic counter that starts from the
 * clock.
 */
package com.ixlerel.dev259507.app716202;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents: each call gives a new one, so an older PendingIntent with
 * other extras is never reused. The start is taken from the clock, so codes of an earlier run of
 * the process are unlikely to come again.
 */
public class IdGenerator {

    /**
     * The modulo keeps the seed below 1,000,000,000, so more than a billion increments fit before
     * the int overflows.
     */
    private static final AtomicInteger lastId
            = new AtomicInteger((int) (System.currentTimeMillis() % 1000000000L));

    public static int next() {
        return lastId.incrementAndGet();
    }
}
