/*
 * Checks the Utils helpers: the art chosen for weather condition ids, wind text with a compass
 * direction, whole-degree temperature rounding, and the windmill rotation animation for different
 * wind speeds.
 */
package com.privotra.android.sunshine.util;

import android.content.Context;
import android.widget.ImageView;

import com.privotra.android.sunshine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void conditionIdsMapToTheirArtAtTheRangeEdges() {
        // Each pair is an id and its expected small art, with -1 meaning no art. The ids sit at
        // range edges: 199 falls just below the storm range, 400 falls in the gap between 399 and
        // 500, and 805 lies past 804.
        int[][] idsAndArt = {
                {199, -1}, {200, R.drawable.ic_storm}, {299, R.drawable.ic_storm},
                {300, R.drawable.ic_light_rain}, {399, R.drawable.ic_light_rain}, {400, -1},
                {500, R.drawable.ic_rain}, {599, R.drawable.ic_rain},
                {600, R.drawable.ic_snow}, {699, R.drawable.ic_snow},
                {700, R.drawable.ic_fog}, {799, R.drawable.ic_fog},
                {800, R.drawable.ic_clear}, {801, R.drawable.ic_light_clouds},
                {802, R.drawable.ic_cloudy}, {804, R.drawable.ic_cloudy}, {805, -1}};
        // The message names the id, so a failure shows which pair broke.
        for (int[] idAndArt : idsAndArt)
            assertEquals("id " + idAndArt[0], idAndArt[1], Utils.getSmallArtResourceIdForWeatherCondition(idAndArt[0]));
        assertEquals(R.drawable.art_storm, Utils.getLargeArtResourceIdForWeatherCondition(200));
        assertEquals(R.drawable.art_cloudy, Utils.getLargeArtResourceIdForWeatherCondition(804));
        assertEquals(-1, Utils.getLargeArtResourceIdForWeatherCondition(805));
    }

    @Test
    public void windDirectionChangesAtTheCompassBoundaries() {
        // Directions change at 22.5° steps around each point: 22.4 is still N and 22.5 is NE. At
        // the top, 337.4 is NW, while 337.5 and 360 both wrap back to N.
        assertEquals("3.0 m/s N", Utils.getFormattedWind(context, 3f, 22.4f));
        assertEquals("3.0 m/s NE", Utils.getFormattedWind(context, 3f, 22.5f));
        assertEquals("3.0 m/s NW", Utils.getFormattedWind(context, 3f, 337.4f));
        assertEquals("3.0 m/s N", Utils.getFormattedWind(context, 3f, 337.5f));
        assertEquals("3.0 m/s N", Utils.getFormattedWind(context, 3f, 360f));
    }

    @Test
    public void temperaturesAreRoundedToWholeDegrees() {
        // The value 21.5 rounds up to 22, -0.4 must show as 0 rather than -0, and -2.6 rounds to
        // -3.
        assertEquals("22°C", Utils.formatTemperature(context, 21.5));
        assertEquals("0°C", Utils.formatTemperature(context, -0.4));
        assertEquals("-3°C", Utils.formatTemperature(context, -2.6));
    }

    @Test
    public void millTurnsInWindAndStandsInCalmAir() {
        ImageView mill = new ImageView(context);
        // A normalized speed of 10 gives a 2000 ms turn and 40 gives 1000 ms. Zero removes the
        // animation and leaves the view at the given 45°, checked with a delta of 0.
        Utils.rotate(mill, Utils.normalize(10f), 45f);
        assertNotNull(mill.getAnimation());
        assertEquals(2000, mill.getAnimation().getDuration());
        Utils.rotate(mill, Utils.normalize(40f), 45f);
        assertEquals(1000, mill.getAnimation().getDuration());
        Utils.rotate(mill, Utils.normalize(0f), 45f);
        assertNull(mill.getAnimation());
        assertEquals(45f, mill.getRotation(), 0);
    }
}
