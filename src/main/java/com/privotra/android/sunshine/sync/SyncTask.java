package com.privotra.android.sunshine.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.privotra.android.sunshine.City;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.util.JsonUtils;
import com.privotra.android.sunshine.util.LogUtils;
import com.privotra.android.sunshine.util.NotificationUtils;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the daily forecast and the current weather of the city from OWM, stores them and
 * notifies the user.
 */
public final class SyncTask {

    private static final String TAG = LogUtils.makeLogTag(SyncTask.class);

    /**
     * System property with the base address of the OWM API; runs and tests point it at a local
     * server.
     */
    public static final String OWM_URL_PROPERTY = "owm.url";
    private static final String OWM_URL_DEFAULT = "https://api.openweathermap.org/data/2.5/";

    /**
     * Runs on a background thread. An error answer or an unreachable server keeps the stored rows.
     */
    public static synchronized void syncWeather(Context context) {
        try {
            String base = System.getProperty(OWM_URL_PROPERTY, OWM_URL_DEFAULT);
            String query = "?q=" + URLEncoder.encode(City.CITY_TO_SEARCH, "UTF-8") + "&units=metric";
            ContentValues[] forecast = JsonUtils.getData(context, fetch(base + "forecast/daily" + query));
            ContentValues now = JsonUtils.getDataNow(context, fetch(base + "weather" + query));
            if (forecast == null || now == null) {
                LogUtils.LOGE(TAG, "OWM answered with an error");
                return;
            }
            ContentResolver resolver = context.getContentResolver();
            resolver.bulkInsert(WeatherEntry.CONTENT_URI, forecast);
            resolver.insert(WeatherEntry.CONTENT_URI_NOW, now);
            NotificationUtils.notifyUserOfNewWeather(context);
        } catch (IOException | JSONException e) {
            LogUtils.LOGE(TAG, "Sync failed: " + e);
        }
    }

    /**
     * @return the answer's body, also for an error status, whose body carries OWM's "cod"
     */
    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null)
                throw new IOException("HTTP " + status + " without a body");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
