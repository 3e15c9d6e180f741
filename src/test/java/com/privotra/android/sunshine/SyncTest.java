/*
 * Tests the sync end to end against a local server that serves the sample answers. Started from
 * the activity, the sync fills the list, posts one notification and saves the city's coordinates.
 * Run directly, it stores seven days and the current weather, which can be read through the
 * projection indices and a per-date URI. An error answer after a good sync keeps the rows and
 * posts nothing. Each test starts its own server, and stopOwm stops it afterwards.
 */
package com.privotra.android.sunshine;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.sync.SyncTask;
import com.privotra.android.sunshine.util.DateUtils;
import com.privotra.android.sunshine.util.ProjectionsMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import owm.OwmServer;

import static com.privotra.android.sunshine.TestSupport.idleUntil;
import static com.privotra.android.sunshine.TestSupport.serveOwm;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test sets this before it syncs; stopOwm stops whichever server the test last started.
     */
    private OwmServer owm;

    @After
    public void stopOwm() {
        owm.stop();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void syncFromTheStartFillsTheListAndNotifies() throws Exception {
        owm = serveOwm("stubs/owm");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview_forecast);
        // Waits for the background sync; the eight items are the seven days plus the map row.
        idleUntil(() -> list.getAdapter().getItemCount() == 8);

        TextView high = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.high_temperature);
        assertEquals("-4°C", high.getText().toString());
        assertEquals(1, posted().size());
        assertEquals("Erzurum Weather", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The text joins the day's description with its rounded temperatures; for example, a high
        // of -4.1 rounds to -4.
        assertEquals("light snow - -4°C -14°C", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        // Exact equality holds because the coordinates are stored as raw bits.
        assertArrayEquals(new double[]{39.9086, 41.2769}, Preferences.getLocationCoordinates(context), 0);
    }

    @Test
    public void storedRowsComeBackInProjectionOrderAndByDate() throws Exception {
        owm = serveOwm("stubs/owm");
        // Called on the test thread, so the rows are already stored when it returns.
        SyncTask.syncWeather(context);

        long today = DateUtils.getNormalizedUtcDateForToday();
        try (Cursor all = context.getContentResolver().query(WeatherEntry.CONTENT_URI,
                ProjectionsMainActivity.MAIN_FORECAST_PROJECTION, null, null, null)) {
            assertEquals(7, all.getCount());
            // Position 1 is tomorrow because the provider orders by date by default.
            all.moveToPosition(1);
            assertEquals(today + DateUtils.DAY_IN_MILLIS, all.getLong(ProjectionsMainActivity.INDEX_WEATHER_DATE));
            assertEquals(-11.0, all.getDouble(ProjectionsMainActivity.INDEX_WEATHER_MIN_TEMP), 0);
            assertEquals(801, all.getInt(ProjectionsMainActivity.INDEX_WEATHER_CONDITION_ID));
            assertEquals(230, all.getDouble(ProjectionsMainActivity.INDEX_WEATHER_WIND_DEGREES), 0);
            assertEquals(1025, all.getDouble(ProjectionsMainActivity.INDEX_WEATHER_PRESSURE), 0);
        }
        try (Cursor now = context.getContentResolver().query(WeatherEntry.CONTENT_URI_NOW,
                ProjectionsMainActivity.MAIN_FORECAST_PROJECTION_NOW, null, null, null)) {
            assertTrue(now.moveToFirst());
            // The _N indices belong to the current-weather projection, not to the forecast
            // projection.
            assertEquals("13d", now.getString(ProjectionsMainActivity.INDEX_WEATHER_OWM_ICON_ID_N));
            assertEquals(2.6, now.getDouble(ProjectionsMainActivity.INDEX_WEATHER_WIND_SPEED_N), 1e-6);
            // This value is in epoch seconds, unlike the forecast's dates, which are in
            // milliseconds.
            assertEquals(1797603120L, now.getLong(ProjectionsMainActivity.INDEX_WEATHER_SUNSET_N));
        }
        // The date URI matches the /# pattern and selects the one row whose date equals today.
        try (Cursor day = context.getContentResolver().query(WeatherEntry.buildWeatherUriWithDate(today),
                ProjectionsMainActivity.MAIN_FORECAST_PROJECTION, null, null, null)) {
            assertEquals(1, day.getCount());
            day.moveToFirst();
            assertEquals(-4.1, day.getDouble(ProjectionsMainActivity.INDEX_WEATHER_MAX_TEMP), 0);
        }
    }

    @Test
    public void anErrorAnswerKeepsTheStoredRows() throws Exception {
        owm = serveOwm("stubs/owm");
        SyncTask.syncWeather(context);
        owm.stop();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        owm = serveOwm("target/no-answers");
        // This sync gets an error answer and returns before it touches the provider or sends a
        // notification.
        SyncTask.syncWeather(context);

        try (Cursor all = context.getContentResolver().query(WeatherEntry.CONTENT_URI,
                ProjectionsMainActivity.MAIN_FORECAST_PROJECTION, null, null, null)) {
            assertEquals(7, all.getCount());
        }
        assertEquals(0, posted().size());
    }
}
