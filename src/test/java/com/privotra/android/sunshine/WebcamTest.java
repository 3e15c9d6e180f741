/*
 * Checks that the first row of the forecast list shows a webcam snapshot only once remote config
 * names where to fetch it. The test serves the sample weather answers plus a loopback HTTP server
 * that returns a bundled PNG for /snapshot.png. It starts the main activity with no config source
 * set, waits until the failed fetch is logged, and checks that the row shows a temperature but no
 * image. It then writes a properties file pointing at the snapshot server, starts the activity
 * again and waits for the image.
 */
package com.privotra.android.sunshine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import owm.OwmServer;

import static com.privotra.android.sunshine.TestSupport.idleUntil;
import static com.privotra.android.sunshine.TestSupport.serveOwm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WebcamTest {

    private OwmServer owm;
    private HttpServer webcam;

    @After
    public void stopServers() {
        owm.stop();
        webcam.stop(0);
        // Clearing the source lets later tests in the same process run without one.
        System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY);
    }

    private View startToday() throws InterruptedException {
        RecyclerView list = Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.recyclerview_forecast);
        // The row appears only after loading on other threads finishes, so the main looper is run
        // until position 0 has a view holder.
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * In one test, since fetched parameters stay cached for the process: first no source, then one.
     */
    @Test
    public void todayRowLoadsTheSnapshotThatRemoteConfigNames() throws Exception {
        owm = serveOwm("stubs/owm");
        byte[] snapshot = Files.readAllBytes(new File("src/main/res/drawable/art_clear.png").toPath());
        // Port 0 makes the system pick a free port; the URL written below reads it back from
        // getAddress().
        webcam = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        webcam.createContext("/snapshot.png", exchange -> {
            exchange.sendResponseHeaders(200, snapshot.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(snapshot);
            }
        });
        webcam.start();

        View today = startToday();
        // Waiting for this log makes the null check below meaningful; without it, the image could
        // still be missing only because the fetch had not yet finished.
        idleUntil(() -> ShadowLog.getLogsForTag("Adapter").stream()
                .anyMatch(log -> log.msg.equals("Fetch failed remote config")));
        assertEquals("-5°C", ((TextView) today.findViewById(R.id.tempNow)).getText().toString());
        assertNull(((ImageView) today.findViewById(R.id.imageWebcamCity)).getDrawable());

        File parameters = new File("target/remote-config.properties");
        // The written line maps City.WEBCAM_REMOTE_CONFIG to the snapshot URL on the port actually
        // bound.
        Files.write(parameters.toPath(), (City.WEBCAM_REMOTE_CONFIG + "=http://127.0.0.1:"
                + webcam.getAddress().getPort() + "/snapshot.png\n").getBytes("UTF-8"));
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, parameters.getPath());
        // The failed fetch stored nothing, so the fetch made for this second activity reads the
        // new source whatever the cache expiration is.
        ImageView webcamView = startToday().findViewById(R.id.imageWebcamCity);
        idleUntil(() -> webcamView.getDrawable() != null);
    }
}
