/*
 * Checks the friendly names DateUtils gives to dates when the device's zone is west of UTC, and
 * restores the default zone after each test.
 */
package com.privotra.android.sunshine.util;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The zone is captured at construction so restoreZone can put it back and New York does not
     * carry over into other tests in the same JVM.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void daysWestOfUtcAreNamedForTheirOwnDate() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        long today = DateUtils.getNormalizedUtcDateForToday();
        assertEquals("Tomorrow", DateUtils.getFriendlyDateString(context, today + DateUtils.DAY_IN_MILLIS, false));
        // Dividing the normalized millis by DAY_IN_MILLIS gives an epoch-day count. Adding 2 gives
        // the day after tomorrow, whose weekday name in the default locale is expected.
        String weekday = LocalDate.ofEpochDay(today / DateUtils.DAY_IN_MILLIS + 2).getDayOfWeek()
                .getDisplayName(TextStyle.FULL, Locale.getDefault());
        assertEquals(weekday, DateUtils.getFriendlyDateString(context, today + 2 * DateUtils.DAY_IN_MILLIS, false));
    }
}
