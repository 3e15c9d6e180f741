/*
 * Checks what the list shows after the activity starts, using rows that a sync against the sample
 * answers stored before each test. Every test calls start, which builds the activity, waits until
 * its background sync has logged, and then runs the main-thread work that the sync posted, so the
 * adapter holds freshly queried cursors. The tests read rows by adapter position, click them, and
 * advance the main looper's clock to reach timed behaviour.
 */
package com.privotra.android.sunshine;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.sync.SyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import owm.OwmServer;

import static com.privotra.android.sunshine.TestSupport.idleUntil;
import static com.privotra.android.sunshine.TestSupport.serveOwm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The list from the app's start, over the sample forecast stored by a sync; the sync at the start
 * gets an error answer, which keeps those rows. The device is in the city's zone, east of UTC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is made, before storeSample changes the default, so that stopOwm
     * can restore it.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private OwmServer owm;
    private RecyclerView list;

    @Before
    public void storeSample() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone(City.TIME_ZONE));
        owm = serveOwm("stubs/owm");
        SyncTask.syncWeather(context);
        owm.stop();
        // This server answers the activity's own start-up sync with an error, so that sync logs
        // and keeps the sample rows.
        owm = serveOwm("target/no-answers");
    }

    @After
    public void stopOwm() {
        owm.stop();
        TimeZone.setDefault(deviceZone);
    }

    private void start() throws InterruptedException {
        list = Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.recyclerview_forecast);
        // SyncTask logs only on a failure or an error answer, which this setup arranges, so the
        // first entry marks the end of the background sync.
        idleUntil(() -> ShadowLog.getLogsForTag("SyncTask").size() > 0);
        // Runs the re-query that the sync thread posted with runOnUiThread.
        shadowOf(getMainLooper()).idle();
    }

    private View row(int position) {
        // Only bound rows have a holder; the tall window in the class's config keeps all eight
        // rows laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTodayTheMapAndTheFutureDaysInOrder() throws Exception {
        start();
        // Seven stored days plus the map row at position 2, so each day after tomorrow sits one
        // position below its index in the cursor.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("-4°C", text(row(0), R.id.high_temperature));
        assertEquals("-14°C", text(row(0), R.id.low_temperature));
        assertEquals("-5°C", text(row(0), R.id.tempNow));
        assertEquals("light snow", text(row(0), R.id.weather_description));
        assertEquals("Tomorrow", text(row(1), R.id.dateView));
        assertEquals("-2°C", text(row(1), R.id.high_temperature));
        assertNotNull(row(2).findViewById(R.id.imageViewMap));
        assertEquals("-1°C", text(row(3), R.id.high_temperature));
        assertEquals("-9°C", text(row(3), R.id.low_temperature));
        assertEquals("-3°C", text(row(5), R.id.high_temperature));
        assertEquals("-1°C", text(row(7), R.id.high_temperature));
    }

    @Test
    public void detailsPanelsShowTheirDayOnceAndGoAfterFourSeconds() throws Exception {
        start();
        View today = row(0).findViewById(R.id.constraintLayoutToday);
        today.performClick();
        // A second click on the same row must not add a second panel: the row keeps two children,
        // its content and one panel.
        today.performClick();
        ViewGroup todayRow = (ViewGroup) row(0);
        assertEquals(2, todayRow.getChildCount());
        assertEquals("86 %", text(todayRow, R.id.humidity));
        assertEquals("1023 hPa", text(todayRow, R.id.pressure));
        assertEquals("2.6 m/s SW", text(todayRow, R.id.wind_measurement));

        row(3).performClick();
        assertEquals("70 %", text(row(3), R.id.humidity));
        assertEquals("1027 hPa", text(row(3), R.id.pressure));
        assertEquals("1.8 m/s E", text(row(3), R.id.wind_measurement));

        // Four seconds of main-looper time let the panels' delayed removal run.
        shadowOf(getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertNull(todayRow.findViewById(R.id.extra_details));
        assertNull(row(3).findViewById(R.id.extra_details));

        ((Adapter) list.getAdapter()).swapCursorNow(null);
        shadowOf(getMainLooper()).idle();
        row(0).findViewById(R.id.constraintLayoutToday).performClick();
        assertNull(row(0).findViewById(R.id.extra_details));
    }

    @Test
    public void mapAsksForTheStoredCoordinatesAndHidesWhenItFails() throws Exception {
        long sunrise = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        // A sunrise two hours ago and a sunset seven hours ahead put the city in daylight.
        storeNow(sunrise, sunrise + TimeUnit.HOURS.toMillis(9));
        start();
        View map = row(2).findViewById(R.id.imageViewMap);
        // as when the current weather of a sync lands after the first layout, in daylight
        list.getAdapter().notifyItemChanged(0);
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        idleUntil(() -> map.getVisibility() == View.GONE);
        // The logged request must carry the stored coordinates, latitude first, and the map view's
        // size in pixels.
        assertTrue(ShadowLog.getLogsForTag("Adapter").stream().anyMatch(log -> log.msg.contains(
                "center=39.9086,41.2769&zoom=12&size=" + map.getWidth() + "x" + map.getHeight())));
    }

    private void storeNow(long sunrise, long sunset) {
        // insert replaces the whole current-weather row, so any column not put here, such as
        // weather_id or description, is absent. The times are divided by 1000 so they are stored
        // as seconds.
        ContentValues now = new ContentValues();
        now.put("temp", 1.2);
        now.put("speed", 0.0);
        now.put("deg", 90.0);
        now.put("icon", "01d");
        now.put("sunrise", sunrise / 1000);
        now.put("sunset", sunset / 1000);
        context.getContentResolver().insert(WeatherEntry.CONTENT_URI_NOW, now);
    }

    @Test
    public void sunWidgetShowsTheCityTimesInDaylightAndHidesAtNight() throws Exception {
        long sunrise = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        long sunset = sunrise + TimeUnit.HOURS.toMillis(9);
        storeNow(sunrise, sunset);
        start();
        View today = row(0);
        assertEquals(View.VISIBLE, today.findViewById(R.id.sunriseLayout).getVisibility());
        // A speed of 0 normalizes to 0, so Utils.rotate leaves the mill standing at the wind
        // direction of 90 degrees.
        assertEquals(90f, today.findViewById(R.id.mill).getRotation(), 0);
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        DateTimeFormatter cityTime = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.of(City.TIME_ZONE));
        // Dividing by 1000 and multiplying back drops the milliseconds that were lost when the
        // time was stored in seconds.
        assertEquals(cityTime.format(Instant.ofEpochMilli(sunrise / 1000 * 1000)), text(today, R.id.sunriseTextView).trim());
        assertEquals(cityTime.format(Instant.ofEpochMilli(sunset / 1000 * 1000)), text(today, R.id.sunsetTextView).trim());
        View sun = today.findViewById(R.id.icon_sun);
        float middle = sun.getX() + sun.getWidth() / 2f;
        // Two hours into a nine-hour day puts the sun's centre at 2/9 of the horizon's width,
        // within one pixel.
        assertEquals(2f / 9 * today.findViewById(R.id.horizont).getWidth(), middle, 1);

        // Shifted back twelve hours, sunrise was fourteen hours ago and sunset three hours ago, so
        // the new activity sees night.
        storeNow(sunrise - TimeUnit.HOURS.toMillis(12), sunset - TimeUnit.HOURS.toMillis(12));
        start();
        assertEquals(View.GONE, row(0).findViewById(R.id.sunriseLayout).getVisibility());
    }
}
