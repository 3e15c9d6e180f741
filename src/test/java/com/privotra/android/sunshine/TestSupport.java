package com.privotra.android.sunshine;

import android.os.Looper;

import com.privotra.android.sunshine.sync.SyncTask;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import owm.OwmServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

final class TestSupport {

    /**
     * Serves the answers in folder (stubs/owm holds the sample) and points the sync at them; a
     * folder without them gives OWM's error answer.
     */
    static OwmServer serveOwm(String folder) throws IOException {
        OwmServer server = new OwmServer(new File(folder));
        System.setProperty(SyncTask.OWM_URL_PROPERTY, server.url());
        return server;
    }

    /**
     * Runs the main looper until condition holds, while other threads do their work.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
