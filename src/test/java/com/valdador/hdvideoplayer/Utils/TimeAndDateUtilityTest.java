/*
 * Checks TimeAndDateUtility's clock text for a millisecond count given as a string, and its byte
 * sizes in decimal or binary units.
 */
package com.valdador.hdvideoplayer.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeAndDateUtilityTest {

    @Test
    public void timesShowHoursOnlyWhenThereAreAny() {
        assertEquals("02:05", TimeAndDateUtility.parseTimeFromMilliseconds("125000"));
        // 3725000 ms is 1 hour, 2 minutes and 5 seconds, and the hour gets no leading zero.
        assertEquals("1:02:05", TimeAndDateUtility.parseTimeFromMilliseconds("3725000"));
    }

    @Test
    public void sizesInPowersOfAThousandOrOf1024() {
        assertEquals("1.5 MB", TimeAndDateUtility.humanReadableByteCount(1500000, true));
        // 1500000 / 1048576 is about 1.43, so one decimal gives 1.4 MiB.
        assertEquals("1.4 MiB", TimeAndDateUtility.humanReadableByteCount(1500000, false));
        // 1000 is below 1024, so the count stays in bytes.
        assertEquals("1000 B", TimeAndDateUtility.humanReadableByteCount(1000, false));
        assertEquals("1.0 kB", TimeAndDateUtility.humanReadableByteCount(1000, true));
    }
}
