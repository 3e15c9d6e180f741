package com.privotra.android.sunshine.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.privotra.android.sunshine.MainActivity;
import com.privotra.android.sunshine.R;
import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.data.WeatherContract;

/**
 * Utility class for creating notifications using Android's NotificationManager class.
 */
public class NotificationUtils {

    /*
     * This notification ID can be used to access our notification after we've displayed it. This
     * can be handy when we need to cancel the notification, or perhaps update it.
     */
    private static final int WEATHER_NOTIFICATION_ID = 3004;

    /**
     * Set once per process, the first time a notification is built on API 26 or newer.
     */
    private static NotificationChannel notificationChannel;
    /*
     * The columns of data that we are interested in displaying within our notification to let the
     * user know there is new weather data available.
     */
    private static final String[] WEATHER_NOTIFICATION_PROJECTION = {
            "weather_id",
            "max",
            "min",
            "description"
    };

    /*
     * We store the indices of the values in the array of Strings above to more quickly be able to
     * access the data from our query. If the order of the Strings above changes, these indices
     * must be adjusted to match the order of the Strings.
     */
    private static final int INDEX_WEATHER_ID = 0;
    /**
     * These indices follow the order of WEATHER_NOTIFICATION_PROJECTION.
     */
    private static final int INDEX_MAX_TEMP = 1;
    private static final int INDEX_MIN_TEMP = 2;
    private static final int INDEX_DESCRIPTION = 3;

    /*
     * This notification channel id is used to link notification builder with channel object capable
     * to send our messages
     */
    private static final String PRIMARY_CHANNEL = "default";

    /**
     * Constructs and displays a notification for the newly updated weather for today.
     *
     * @param context Context used to query our ContentProvider and use various Utility methods
     */
    public static void notifyUserOfNewWeather(Context context) {
        // This matches the date JsonUtils gives to the first forecast entry, so a row is found
        // only if data was saved on the same local day.
        long normalizedUTC = DateUtils.getNormalizedUtcDateForToday();
        Uri todaysWeatherUri = WeatherContract.WeatherEntry.buildWeatherUriWithDate(normalizedUTC);


        Cursor todayWeatherCursor = context.getContentResolver().query(
                todaysWeatherUri,
                WEATHER_NOTIFICATION_PROJECTION,
                null,
                null,
                null);


        /* Only notify if there is weather data for today */
        assert todayWeatherCursor != null;
        // With no row for today, nothing is shown and the notification time is not saved.
        if (todayWeatherCursor.moveToFirst()) {

            int weatherId = todayWeatherCursor.getInt(INDEX_WEATHER_ID);
            double high = todayWeatherCursor.getDouble(INDEX_MAX_TEMP);
            double low = todayWeatherCursor.getDouble(INDEX_MIN_TEMP);
            String description = todayWeatherCursor.getString(INDEX_DESCRIPTION);

            Resources resources = context.getResources();
            int largeArtResourceId = Utils.getLargeArtResourceIdForWeatherCondition(weatherId);
            Bitmap largeIcon = BitmapFactory.decodeResource(resources, largeArtResourceId);

            String notificationTitle = context.getString(R.string.app_name);

            String notificationText = getNotificationText(context, weatherId, high, low, description);

            int smallArtResourceId = Utils.getSmallArtResourceIdForWeatherCondition(weatherId);

            /*
             * This Builder class can be used to construct the notification.
             * A notification channel is required on Oreo and newer.
             */
            Notification.Builder notificationBuilder;
            // A channel ID is required from API 26 on. The channel must exist before the
            // notification is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationChannel == null) createNotificationChannel(context);
                notificationBuilder = new Notification.Builder(context, PRIMARY_CHANNEL);
            } else {
                notificationBuilder = new Notification.Builder(context);
            }

            // setAutoCancel removes the notification when it is tapped.
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setSmallIcon(smallArtResourceId)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationText)
                    .setAutoCancel(true);


            /*
             * This Intent will be triggered when the user clicks the notification. In our case,
             * we want to launch the MainActivity to see the current forecast.
             */
            Intent intentToMainActivity = new Intent(context, MainActivity.class);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            // The parent stack makes Back from MainActivity follow its declared parents.
            taskStackBuilder.addNextIntentWithParentStack(intentToMainActivity);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras.
            PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(resultPendingIntent);

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            // A fixed ID replaces the previous weather notification instead of adding another.
            notificationManager.notify(WEATHER_NOTIFICATION_ID, notificationBuilder.build());

            // Recorded only when a notification was actually posted.
            Preferences.saveLastNotificationTime(context, System.currentTimeMillis());
        }
        todayWeatherCursor.close();
    }


    private static String getNotificationText(Context context, int weatherId, double high, double low, String description) {
        String notificationFormat = context.getString(R.string.format_notification);
        String textHigh = Utils.formatTemperature(context, high);
        String textLow = Utils.formatTemperature(context, low);

        // Show a single temperature when high and low are the same
        if (textHigh.equals(textLow))
            textLow = "";

        // The argument order (description, high, low) must match the placeholders in
        // format_notification.
        return String.format(notificationFormat, description, textHigh, textLow);
    }


    /**
     * Creates the default notification channel and registers it with the notification manager.
     * Only call this on API 26 or newer.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context) {
        // The channel ID must equal PRIMARY_CHANNEL, which the builder uses.
        notificationChannel = new NotificationChannel(PRIMARY_CHANNEL, context.getString(R.string.noti_channel_default), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setLightColor(Color.GREEN);

        assert context.getSystemService(Context.NOTIFICATION_SERVICE) != null;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
    }

}
