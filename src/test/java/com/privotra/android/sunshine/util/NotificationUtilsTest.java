/*
 * Inserts forecast rows through the content resolver and checks what notifyUserOfNewWeather posts.
 * It reads the posted notifications from Robolectric's shadow of the NotificationManager.
 */
package com.privotra.android.sunshine.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;

import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private List<Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /**
     * Inserts one row with the given date, high and low, always with condition 741 and the
     * description fog.
     */
    private void storeDay(long date, double high, double low) {
        ContentValues day = new ContentValues();
        day.put("date", date);
        day.put("max", high);
        day.put("min", low);
        day.put("weather_id", 741);
        day.put("description", "fog");
        context.getContentResolver().bulkInsert(WeatherEntry.CONTENT_URI, new ContentValues[]{day});
    }

    @Test
    public void nothingIsPostedWithoutARowForToday() {
        // The only stored row is for tomorrow, so no notification is expected.
        storeDay(DateUtils.getNormalizedUtcDateForToday() + DateUtils.DAY_IN_MILLIS, 3, 1);
        NotificationUtils.notifyUserOfNewWeather(context);
        assertEquals(0, posted().size());
    }

    @Test
    public void oneTemperatureIsShownWhenHighAndLowReadTheSame() {
        storeDay(DateUtils.getNormalizedUtcDateForToday(), 2.2, 1.8);
        NotificationUtils.notifyUserOfNewWeather(context);
        // The high 2.2 and low 1.8 both round to 2, so the text shows a single temperature; the
        // expected string ends with a trailing space.
        assertEquals("fog - 2°C ", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
