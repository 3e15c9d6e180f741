/*
 * Starts the activity while the sample answers are served and waits for the sync's rows. It then
 * prints each posted notification's title and text, saves the drawn window as a PNG, and prints
 * the visible texts of each list row in turn. The list is scrolled row by row because the
 * RecyclerView binds only the rows on screen.
 */
package com.privotra.android.sunshine;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import owm.OwmServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, the host here, with the OWM stand-in serving its sample:
 * prints what the list shows and the posted notification, and saves the window to
 * target/screenshot.png. Not one of the tests: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        OwmServer owm = TestSupport.serveOwm("stubs/owm");
        // setup() drives the activity through create, start and resume, so the sync thread from
        // onCreate is running when this returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview_forecast);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Two more seconds of main-looper time let delayed UI work finish before anything is
        // captured.
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(notifications).getAllNotifications())
            System.out.println("notification: " + posted.extras.getString(Notification.EXTRA_TITLE)
                    + " | " + posted.extras.getString(Notification.EXTRA_TEXT));

        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this call draw real pixels into the bitmap.
        window.draw(new Canvas(screenshot));
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // Idling lets the scroll lay out and bind the row; without it, the holder lookup
            // returns null for rows off screen.
            shadowOf(getMainLooper()).idle();
            System.out.println("row " + position + ":" + texts(list.findViewHolderForAdapterPosition(position).itemView));
        }
        owm.stop();
    }

    /**
     * Collects texts depth-first in child order and drops any view that is not VISIBLE, together
     * with its subtree; each TextView adds a space and then its text.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return " " + ((TextView) view).getText();
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }
}
