/*
 * Keeps the city's coordinates and the time of the last notification in the private "weather"
 * preferences file. Doubles are stored as their raw long bits, since preferences hold no doubles,
 * and they come back bit for bit. An absent key reads as 0 bits, which is 0.0.
 */
package com.privotra.android.sunshine.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The city's coordinates from the last sync and the time of the last notification.
 */
public final class Preferences {

    private static final String PREF_COORD_LAT = "coord_lat";
    private static final String PREF_COORD_LONG = "coord_long";
    private static final String PREF_LAST_NOTIFICATION = "last_notification";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("weather", Context.MODE_PRIVATE);
    }

    /**
     * apply() commits to memory at once and writes to disk in the background, so a read right
     * after this call already sees the new values.
     */
    public static void setLocationDetails(Context context, double lat, double lon) {
        preferences(context).edit()
                .putLong(PREF_COORD_LAT, Double.doubleToRawLongBits(lat))
                .putLong(PREF_COORD_LONG, Double.doubleToRawLongBits(lon))
                .apply();
    }

    /**
     * @return {latitude, longitude}, both 0 before the first sync
     */
    public static double[] getLocationCoordinates(Context context) {
        SharedPreferences preferences = preferences(context);
        return new double[]{
                Double.longBitsToDouble(preferences.getLong(PREF_COORD_LAT, 0)),
                Double.longBitsToDouble(preferences.getLong(PREF_COORD_LONG, 0))};
    }

    public static void saveLastNotificationTime(Context context, long timeOfNotification) {
        preferences(context).edit().putLong(PREF_LAST_NOTIFICATION, timeOfNotification).apply();
    }
}
