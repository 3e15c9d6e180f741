package com.privotra.android.sunshine.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.privotra.android.sunshine.City;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Utilities for dealing with dates in Sunshine.
 */
public final class DateUtils {

    @SuppressWarnings("unused")
    private static final String TAG = "DateUtils";

    /**
     * 3,600,000 ms.
     */
    public static final long HOUR_MILLIS = TimeUnit.SECONDS.toMillis(60 * 60);
    /**
     * 86,400,000 ms. Every day is treated as exactly 24 hours, so daylight-saving days are not
     * made shorter or longer.
     */
    public static final long DAY_IN_MILLIS = TimeUnit.SECONDS.toMillis(3600 * 24);
    /**
     *
     * @return today's local date, expressed as midnight UTC of that date in milliseconds since the epoch
     */
    public static long getNormalizedUtcDateForToday() {
        // Takes the current instant in UTC. The local offset is added next so that whole days are
        // counted on the local calendar.
        long utcNowMillis = System.currentTimeMillis();

        TimeZone currentTimeZone = TimeZone.getDefault();
        // The offset is looked up at the current instant, so it includes daylight saving if it is
        // in effect now.
        long gmtOffsetMillis = currentTimeZone.getOffset(utcNowMillis );
        long timeSinceEpochLocalTimeMillis = utcNowMillis + gmtOffsetMillis;
        // At 22:00 UTC with a +3 h offset, the local time is 01:00, so this count is one day
        // higher than the UTC day count. toDays truncates toward zero.
        long daysSinceEpochLocal = TimeUnit.MILLISECONDS.toDays(timeSinceEpochLocalTimeMillis);
        /*
         * Normalize this day to the beginning of the day in UTC milliseconds.
         */
        long normalizedUtcMidnightMillis = TimeUnit.DAYS.toMillis(daysSinceEpochLocal);
        // This is UTC midnight of the local date, not the instant of local midnight. JsonUtils
        // uses it as the "date" key for today.
        return normalizedUtcMidnightMillis;
    }

    /**
     * @param utcDate in milliseconds
     * @return the number of days elapsed since January 1, 1970.
     */
    private static long elapsedDaysSinceEpoch(long utcDate) {
        return TimeUnit.MILLISECONDS.toDays(utcDate);
    }

    /**
     * @param normalizedUtcDate a normalized UTC date (UTC midnight)
     * @return the date, expressed in local time since January 1, 1970
     */
    public static long getLocalMidnightFromNormalizedUtcDate(long normalizedUtcDate) {
        TimeZone timeZone = TimeZone.getDefault();

        // The offset is taken at the UTC-midnight instant, not at local midnight, so it can differ
        // by the daylight-saving hour across a transition.
        long gmtOffset = timeZone.getOffset(normalizedUtcDate);
        // With a +3 h offset, UTC 00:00 becomes 21:00 UTC of the previous day, which is 00:00
        // local.
        long localMidnight = normalizedUtcDate - gmtOffset;
        return localMidnight;
    }

    /**
     * Returns "Today May 8", etc
     *
     * @param context      Context to use for resource localization
     * @param dateInMillis The date in milliseconds
     * @param showFullDate Used to show a fuller date when appropriate
     * @return A user-friendly representation of the date such as "Today May 8" or "Wednesday May 7"
     */
    public static String getFriendlyDateString(@SuppressWarnings("UnusedParameters") Context context, long dateInMillis, boolean showFullDate) {

        // The input is shifted to its local-midnight instant before its days are counted and it
        // is formatted, so the local date is named also west of UTC.
        long normalizedUtcMidnightMillis = DateUtils.getLocalMidnightFromNormalizedUtcDate(dateInMillis);

        long daysFromEpochToProvidedDate = elapsedDaysSinceEpoch(normalizedUtcMidnightMillis);
        // Today's normalized date is shifted the same way, so both are counted alike.
        long daysFromEpochToToday = elapsedDaysSinceEpoch(getLocalMidnightFromNormalizedUtcDate(getNormalizedUtcDateForToday()));

        String dateData;
        // Today, or any date when showFullDate is set, gets the long weekday-month-day form.
        if (daysFromEpochToProvidedDate == daysFromEpochToToday || showFullDate) {
            // getBestDateTimePattern reorders the skeleton's fields to suit the default locale.
            String bestDatePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), " EEEE MMMM d ");
            SimpleDateFormat sdf = new SimpleDateFormat(bestDatePattern);
            dateData = sdf.format(normalizedUtcMidnightMillis);
            // For near dates, replace the weekday name with a relative name
            if (daysFromEpochToProvidedDate - daysFromEpochToToday < 2)
                dateData =
                        dateData.replace(
                                new SimpleDateFormat("EEEE").format(normalizedUtcMidnightMillis),
                                getDayName(normalizedUtcMidnightMillis) // returns Today, Tomorrow, ...
                        );
        } else if (daysFromEpochToProvidedDate < daysFromEpochToToday + 7) {
            // This covers the next six days, and also any earlier day other than today.
            dateData = getDayName(normalizedUtcMidnightMillis);
        } else {
            // Seven or more days ahead.
            dateData = getShortDate(normalizedUtcMidnightMillis);
        }
        return dateData;
    }

    private static String getShortDate(long localMidnight) {
        String bestDatePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEE MMM d");
        SimpleDateFormat sdf = new SimpleDateFormat(bestDatePattern);
        return sdf.format(localMidnight);
    }

    /**
     * @param dateInMillis local midnight of the day in millis since Unix Epoch
     * @return a relative day name such as 'today' or 'tomorrow', otherwise the weekday name such as 'Sunday', 'Monday'...
     */
    private static String getDayName(long dateInMillis) {
        long todayInMillis = getLocalMidnightFromNormalizedUtcDate(getNormalizedUtcDateForToday());
        // toDays truncates, so any gap under 24 h, in either direction, counts as 0.
        long daysAfterToday = TimeUnit.MILLISECONDS.toDays(dateInMillis - todayInMillis);

        String dayName;
        switch ((int) daysAfterToday) {
            case 0:
                // getRelativeTimeSpanString returns a CharSequence, and it is cast to String here.
                dayName = (String) android.text.format.DateUtils.getRelativeTimeSpanString(dateInMillis, todayInMillis, DAY_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE);
                break;
            case 1:
                dayName = (String) android.text.format.DateUtils.getRelativeTimeSpanString(dateInMillis, todayInMillis, DAY_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE);
                break;
            default:
                // Otherwise, return the name of the day of the week.
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
                dayName = dayFormat.format(dateInMillis);
                break;
        }
        return dayName;
    }

    /**
     * Given a date, returns the start of that (UTC) day in milliseconds.
     */
    public static long normalizeDate(long startDate) {
        // normalize the start date to the beginning of the (UTC) day
        long daysSinceEpoch = elapsedDaysSinceEpoch(startDate);
        // Example: 90,000,000 ms is day 1, which gives 86,400,000.
        return daysSinceEpoch * DateUtils.DAY_IN_MILLIS;
    }

    /**
     * This is the default zone's offset at this moment, including daylight saving.
     */
    public static long getDeviceUTCoffset() {
        long utcNowMillis = System.currentTimeMillis();
        TimeZone currentTimeZone = TimeZone.getDefault();
        return currentTimeZone.getOffset(utcNowMillis);
    }


    static String getTestString() {
        return (new Random().nextBoolean()) ? "ca-app-pub-0000000000000001/0000000001" : "ca-app-pub-0000000000000002/0000000002";
    }

    static String getIntTestString() {
        return (new Random().nextBoolean()) ? "ca-app-pub-0000000000000001/0000000003" : "ca-app-pub-0000000000000002/0000000004";
    }

    public static long getLocalMidnight_Dan() {
        // Calendar.getInstance uses the default zone, so clearing the time fields gives the true
        // epoch instant of local midnight.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();

    }

    public static long getCityOffsetMillis() {
        // Offset of a fixed zone, taken at the current instant so it includes daylight saving.
        TimeZone time_zone = TimeZone.getTimeZone(City.TIME_ZONE);

        LogUtils.LOGD(TAG, "time_zone ID  " + time_zone.getID());
        // An unknown zone ID falls back to GMT
        if (time_zone.getID().equals("GMT"))
            throw new RuntimeException("\n\neroare! Probabil TIME_ZONE nu e ok \nvezi https://blog.example/java-timezone-ids/ \n");

        return time_zone.getOffset(System.currentTimeMillis());
    }



}
