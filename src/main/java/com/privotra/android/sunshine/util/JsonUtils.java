/*
 * Turns OpenWeatherMap JSON responses into ContentValues rows. getData makes one row per entry of
 * a daily forecast list and, as a side effect, saves the city coordinates through Preferences;
 * getDataNow makes a single row from a current-weather response. Both read the "cod" field first
 * and continue only when it is 200. Both catch JSONException, log it and return null, so callers
 * must expect null rather than an exception. The key constants are shared by both parsers, while
 * the row keys are string literals that match the column names in the projection arrays used to
 * read the rows back.
 */
package com.privotra.android.sunshine.util;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.privotra.android.sunshine.data.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Utility functions
 */
public final class JsonUtils {



    private static final String TAG = LogUtils.makeLogTag(JsonUtils.class);

    /* Location information */
    private static final String OWM_COORD = "coord";
    private static final String OWM_LATITUDE = "lat";
    private static final String OWM_LONGITUDE = "lon";

    /* City information */
    private static final String OWM_CITY = "city";

    /* List of days */
    private static final String OWM_LIST = "list";


    private static final String OWM_HUMIDITY = "humidity";
    private static final String OWM_PRESSURE = "pressure";
    /**
     * "speed" is read at the top level of each daily entry, but from inside the "wind" object in
     * the current-weather response.
     */
    private static final String OWM_WINDSPEED = "speed";
    /**
     * "deg" is likewise a top-level field in a daily entry and a field of the "wind" object in the
     * current response.
     */
    private static final String OWM_WIND_DIRECTION = "deg";

    /* Weather array: condition ID, description and icon */
    private static final String OWM_WEATHER = "weather";
    private static final String OWM_DESCRIPTION = "description";
    private static final String OWM_WEATHER_ID = "id";
    private static final String OWM_ICON = "icon";

    /* Temperature object holding min/max */
    private static final String OWM_TEMPERATURE = "temp";

    /**
     * These keys are looked up inside the "temp" object of a daily entry.
     */
    private static final String OWM_MAX = "max";
    private static final String OWM_MIN = "min";

    private static final String OWM_WIND = "wind";


    /**
     * Parses the daily forecast JSON; dates are assigned as consecutive normalized UTC days starting today.
     *
     * @param forecastJsonStr
     * @return Array of ContentValues parsed from the OpenWeatherMap JSON data.
     * @throws JSONException
     */
    public static ContentValues[] getData(Context context, String forecastJsonStr)
            throws JSONException {

        try {
            JSONObject forecastJson = new JSONObject(forecastJsonStr);

            // Check for an error code such as {"cod":"404","message":"Error: Not found city"}
            if (forecastJson.has(OWM_MESSAGE_CODE)) {
                // org.json's getInt also accepts a numeric string, so both "cod":200 and
                // "cod":"404" are read as integers.
                int errorCode = forecastJson.getInt(OWM_MESSAGE_CODE);
                switch (errorCode) {
                    case HttpURLConnection.HTTP_OK:
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        // A 404 and any other non-200 code both return null. Only 200 falls
                        // through to parsing.
                        return null;
                    default:
                        // Server probably down
                        return null;
                }
            }

            JSONArray jsonWeatherArray = forecastJson.getJSONArray(OWM_LIST);
            JSONObject cityJson = forecastJson.getJSONObject(OWM_CITY);

            JSONObject cityCoord = cityJson.getJSONObject(OWM_COORD);
            double cityLatitude = cityCoord.getDouble(OWM_LATITUDE);
            double cityLongitude = cityCoord.getDouble(OWM_LONGITUDE);
            // The coordinates are saved before any day is parsed. If a later entry fails, the
            // method returns null, but the new location is already stored.
            Preferences.setLocationDetails(context, cityLatitude, cityLongitude);

            ContentValues[] weatherContentValues = new ContentValues[jsonWeatherArray.length()];


            // Today is computed once, before the loop, so the rows get consecutive days even if
            // the loop runs past midnight.
            long normalizedUtcStartDay = DateUtils.getNormalizedUtcDateForToday();

            /* OWM returns the daily forecast starting with today */
            for (int i = 0; i < jsonWeatherArray.length(); i++) {

                JSONObject dayForecast = jsonWeatherArray.getJSONObject(i);

                // The row date is not read from the JSON; it is based on the entry's position. For
                // example, if today is day 19000 since the epoch, i = 2 gives (19000 + 2) *
                // 86,400,000 ms, the UTC midnight of day 19002.
                long dateTimeMillis =
                        normalizedUtcStartDay + DateUtils.DAY_IN_MILLIS * i;


                double pressure = dayForecast.getDouble(OWM_PRESSURE);
                int humidity = dayForecast.getInt(OWM_HUMIDITY);
                double windSpeed = dayForecast.getDouble(OWM_WINDSPEED);
                double windDirection = dayForecast.getDouble(OWM_WIND_DIRECTION);

                // The description is in the "weather" array
                JSONObject weatherObject = dayForecast.getJSONArray(OWM_WEATHER).getJSONObject(0);
                int weatherId = weatherObject.getInt(OWM_WEATHER_ID);
                String description = weatherObject.getString(OWM_DESCRIPTION);

                JSONObject temperatureObject = dayForecast.getJSONObject(OWM_TEMPERATURE);
                double high = temperatureObject.getDouble(OWM_MAX);
                double low = temperatureObject.getDouble(OWM_MIN);

                ContentValues weatherValues = new ContentValues();
                weatherValues.put("date", dateTimeMillis);
                weatherValues.put("humidity", humidity);
                weatherValues.put("pressure", pressure);
                weatherValues.put("wind", windSpeed);
                weatherValues.put("degrees", windDirection);

                weatherValues.put("max", high);
                weatherValues.put("min", low);
                weatherValues.put("weather_id", weatherId);
                weatherValues.put("description", description);

                weatherContentValues[i] = weatherValues;
            }
            return weatherContentValues;

        } catch (JSONException e) {
            // Any parse error drops the partly filled array, and null is returned in its place.
            Log.e(TAG, e.getMessage(), e);
            e.printStackTrace();
            // If there is an error we are going to return null, and somebody else should deal with it
            return null;
        }
    }


    public static ContentValues getDataNow(Context context, String forecastJsonStr) throws JSONException {
        // Create a new ContentValues to be inserted into the database
        ContentValues values = new ContentValues();

        // A JSON error, like an error code, returns null.
        try {
            JSONObject jsonObject = new JSONObject(forecastJsonStr);

            // Check for an error code such as {"cod":"404","message":"Error: Not found city"}
            if (jsonObject.has(OWM_MESSAGE_CODE)) {
                int errorCode = jsonObject.getInt(OWM_MESSAGE_CODE);
                switch (errorCode) {
                    case HttpURLConnection.HTTP_OK:
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        return null;
                    default:
                        // Server probably down
                        return null;
                }
            }

            // Unlike the daily list, the current response keeps its condition in a top-level
            // "weather" array, and only its first element is read.
            JSONArray jsonWeatherArray = jsonObject.getJSONArray(OWM_WEATHER);
            JSONObject jsonWeather = jsonWeatherArray.getJSONObject(0);
            values.put("weather_id",
                    jsonWeather.getInt(OWM_WEATHER_ID));

            String conditionIcon = jsonWeather.getString(OWM_ICON);
            values.put(
                    "icon",
                    conditionIcon);

            String conditionDescription = jsonWeather.getString(OWM_DESCRIPTION);
            values.put("description", conditionDescription);

            JSONObject jsonMain = jsonObject.getJSONObject(OWM_MAIN);
            // Here "temp" is a single number inside "main", whereas in a daily entry it is an
            // object holding max and min.
            values.put("temp", jsonMain.getDouble(OWM_TEMPERATURE));
            values.put("pressure", jsonMain.getDouble(OWM_PRESSURE));
            values.put("humidity", jsonMain.getDouble(OWM_HUMIDITY));
            // "dt" is in seconds
            values.put("date", jsonObject.getLong(OWM_DATE_NOW) * 1000L);

            JSONObject jsonWind = jsonObject.getJSONObject(OWM_WIND);
            values.put("speed", jsonWind.getDouble(OWM_WINDSPEED));

            JSONObject jsonSys = jsonObject.getJSONObject(OWM_SYS);
            // Sunrise and sunset are stored as they arrive, in seconds, while "date" above is
            // scaled to milliseconds.
            values.put("sunrise", jsonSys.getLong(OWM_SUNRISE));
            values.put("sunset", jsonSys.getLong(OWM_SUNSET));


            values.put("deg", jsonWind.getDouble(OWM_WIND_DIRECTION));


        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.LOGE(TAG, e.getMessage());
            return null;
        }
        // The row is returned only if every field was found. A missing key jumps to the catch
        // block and gives null.
        return values;

    }

    /**
     * The response status field, checked before either parser reads any data. These constants are
     * static, so declaring them after the methods that use them is legal.
     */
    private static final String OWM_MESSAGE_CODE = "cod";
    private static final String OWM_MAIN = "main";

    /* Sunrise and sunset information */
    private static final String OWM_SYS = "sys";
    private static final String OWM_SUNRISE = "sunrise";
    private static final String OWM_SUNSET = "sunset";

    /* The date/time of the current weather report */
    private static final String OWM_DATE_NOW = "dt";

}
