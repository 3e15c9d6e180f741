package com.privotra.android.sunshine.util;

public final class ProjectionsMainActivity {

    /**
     * Column order here defines the INDEX_WEATHER_* values below.
     */
    public static final String[] MAIN_FORECAST_PROJECTION = {
            "date",
            "max",
            "min",
            "weather_id",
            "description",
            "wind",
            "degrees",
            "humidity",
            "pressure"
    };

    /**
     * Column order here defines the *_N indices.
     */
    public static final String[] MAIN_FORECAST_PROJECTION_NOW = {
            "weather_id",
            "description",
            "icon",
            "temp",
            "pressure",
            "humidity",
            "speed",
            "deg",
            "date",
            "sunrise",
            "sunset",
    };

    /**
     * We store the indices of the values in the array of Strings above to more quickly be able to
     * access the data from our query. If the order of the Strings above changes, these indices
     * must be adjusted to match the order of the Strings.
     */
    public static final int INDEX_WEATHER_DATE = 0;
    public static final int INDEX_WEATHER_MAX_TEMP = 1;
    public static final int INDEX_WEATHER_MIN_TEMP = 2;
    public static final int INDEX_WEATHER_CONDITION_ID = 3;
    public static final int INDEX_WEATHER_DESCRIPTION = 4;

    /**
     * Humidity and pressure are at 7 and 8. Wind and degrees are at 5 and 6 further below.
     */
    public static final int INDEX_WEATHER_HUMIDITY = 7;
    public static final int INDEX_WEATHER_PRESSURE = 8;

    /**
     * The *_N indices refer to MAIN_FORECAST_PROJECTION_NOW.
     */
    public static final int INDEX_WEATHER_CONDITION_ID_N = 0;
    public static final int INDEX_WEATHER_DESCRIPTION_N = 1;
    public static final int INDEX_WEATHER_OWM_ICON_ID_N = 2;
    public static final int INDEX_WEATHER_TEMP_N = 3;
    public static final int INDEX_WEATHER_PRESSURE_N = 4;
    public static final int INDEX_WEATHER_HUMIDITY_N = 5;
    public static final int INDEX_WEATHER_WIND_SPEED_N = 6;
    public static final int INDEX_WEATHER_WIND_DEGREES_N = 7;
    /**
     * Index 8 is the "date" column.
     */
    public static final int INDEX_WEATHER_DATE_N = 8;
    public static final int INDEX_WEATHER_SUNRISE_N = 9;
    public static final int INDEX_WEATHER_SUNSET_N = 10;
    /**
     * Index 5 is "wind" and index 6 is "degrees" in MAIN_FORECAST_PROJECTION.
     */
    public static final int INDEX_WEATHER_WIND_SPEED = 5;
    public static final int INDEX_WEATHER_WIND_DEGREES = 6;
}
