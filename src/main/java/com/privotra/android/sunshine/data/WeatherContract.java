package com.privotra.android.sunshine.data;

import android.net.Uri;

/**
 * The content URIs of the weather data. Column names are those of JsonUtils and
 * ProjectionsMainActivity.
 */
public final class WeatherContract {

    public static final String CONTENT_AUTHORITY = "com.privotra.android.sunshine";
    static final String PATH_WEATHER = "weather";
    static final String PATH_WEATHER_NOW = "weather_now";

    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final class WeatherEntry {

        /**
         * The daily forecast, one row a day, by date.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_WEATHER).build();
        /**
         * The current weather, one row.
         */
        public static final Uri CONTENT_URI_NOW = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_WEATHER_NOW).build();

        /**
         * @param normalizedUtcDate a day as DateUtils.getNormalizedUtcDateForToday gives it
         * @return the URI of that day's forecast row
         */
        public static Uri buildWeatherUriWithDate(long normalizedUtcDate) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(normalizedUtcDate)).build();
        }
    }
}
