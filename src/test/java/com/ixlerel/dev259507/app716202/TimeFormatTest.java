/*
 * Checks TimeFormat.format on milliseconds: whole seconds only, m:ss below one hour, h:mm:ss from
 * 3,600,000 on.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatTest {

    @Test
    public void minutesAndSecondsThenHoursFromOneHour() {
        // 999 ms is under one second and shows 0:00; 3,599,000 ms is 59:59, and 3,605,000 ms adds
        // the hour.
        assertEquals("0:00", TimeFormat.format(999));
        assertEquals("59:59", TimeFormat.format(3599000));
        assertEquals("1:00:05", TimeFormat.format(3605000));
    }
}
