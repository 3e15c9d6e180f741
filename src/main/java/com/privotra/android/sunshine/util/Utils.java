package com.privotra.android.sunshine.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.privotra.android.sunshine.R;

/**
 * Formatting and weather art for the list and the notification. Values are metric, as the sync
 * asks OWM for them.
 */
public final class Utils {

    private static final String TAG = LogUtils.makeLogTag(Utils.class);

    /**
     * Wind speed, in m/s, at and above which the mill turns at its fastest.
     */
    private static final float MAX_WIND_SPEED = 20f;
    /**
     * Time of one turn of the mill at the fastest wind, in milliseconds.
     */
    private static final long FASTEST_TURN_MILLIS = 1000;

    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public static String formatTemperature(Context context, double temperature) {
        return context.getString(R.string.format_temperature, Math.round(temperature));
    }

    /**
     * @param windSpeed in m/s
     * @param degrees   direction the wind comes from, 0 being north
     * @return the speed and the compass direction, such as "4.1 m/s NE"
     */
    public static String getFormattedWind(Context context, float windSpeed, float degrees) {
        int sector = (int) Math.floor(((degrees % 360 + 360) % 360 + 22.5) / 45) % COMPASS.length;
        return context.getString(R.string.format_wind, windSpeed, COMPASS[sector]);
    }

    /**
     * @return the wind speed as a share of MAX_WIND_SPEED, from 0 (calm) to 1
     */
    public static float normalize(float windSpeed) {
        return Math.max(0f, Math.min(1f, windSpeed / MAX_WIND_SPEED));
    }

    /**
     * Turns the mill endlessly about its centre, starting from the wind's direction; the stronger
     * the wind, the shorter a turn. In calm air it stands still, pointing to the wind's direction.
     */
    public static void rotate(ImageView mill, float normalizedSpeed, float direction) {
        mill.clearAnimation();
        if (normalizedSpeed <= 0) {
            mill.setRotation(direction);
            return;
        }
        mill.setRotation(0);
        RotateAnimation turn = new RotateAnimation(direction, direction + 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration((long) (FASTEST_TURN_MILLIS / normalizedSpeed));
        turn.setInterpolator(new LinearInterpolator());
        turn.setRepeatCount(Animation.INFINITE);
        mill.startAnimation(turn);
    }

    public static String buildIconUrlOWM(String icon) {
        return "https://openweathermap.org/img/wn/" + icon + "@2x.png";
    }

    /**
     * Small and large art of each condition, in the order that conditionOf gives.
     */
    private static final int[][] ART = {
            {R.drawable.ic_storm, R.drawable.art_storm},
            {R.drawable.ic_light_rain, R.drawable.art_light_rain},
            {R.drawable.ic_rain, R.drawable.art_rain},
            {R.drawable.ic_snow, R.drawable.art_snow},
            {R.drawable.ic_fog, R.drawable.art_fog},
            {R.drawable.ic_clear, R.drawable.art_clear},
            {R.drawable.ic_light_clouds, R.drawable.art_light_clouds},
            {R.drawable.ic_cloudy, R.drawable.art_cloudy},
    };

    /**
     * @return the row of ART for an OWM condition id: 2xx storm, 3xx drizzle, 5xx rain, 6xx snow,
     * 7xx fog, 800 clear, 801 light clouds, 802 to 804 clouds; -1 for any other id
     */
    private static int conditionOf(int weatherId) {
        if (weatherId >= 200 && weatherId < 300) return 0;
        if (weatherId >= 300 && weatherId < 400) return 1;
        if (weatherId >= 500 && weatherId < 600) return 2;
        if (weatherId >= 600 && weatherId < 700) return 3;
        if (weatherId >= 700 && weatherId < 800) return 4;
        if (weatherId == 800) return 5;
        if (weatherId == 801) return 6;
        if (weatherId >= 802 && weatherId <= 804) return 7;
        LogUtils.LOGE(TAG, "Unknown weather id: " + weatherId);
        return -1;
    }

    /**
     * @return the small art for an OWM condition id, or -1 for an id that OWM does not give
     */
    public static int getSmallArtResourceIdForWeatherCondition(int weatherId) {
        int condition = conditionOf(weatherId);
        return condition < 0 ? -1 : ART[condition][0];
    }

    /**
     * @return the large art for an OWM condition id, or -1 for an id that OWM does not give
     */
    public static int getLargeArtResourceIdForWeatherCondition(int weatherId) {
        int condition = conditionOf(weatherId);
        return condition < 0 ? -1 : ART[condition][1];
    }
}
