/*
 * Lists the weather stored by the content provider at once, then runs a sync on a background
 * thread and lists the provider's rows again when the sync ends. The activity holds two cursors,
 * the daily forecast and the current weather, and hands both to the adapter. Each re-query swaps
 * the new cursors in before closing the old ones, and onDestroy closes the last pair. The adapter
 * must exist before the first query, since the rows are shown through it.
 */
package com.privotra.android.sunshine;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.sync.SyncTask;
import com.privotra.android.sunshine.util.ProjectionsMainActivity;

/**
 * The app's start: lists the stored forecast, then syncs it and lists the new rows.
 */
public class MainActivity extends Activity implements Adapter.ForecastAdapterOnClickHandler {

    private Adapter adapter;
    /**
     * The daily forecast and current weather cursors; the activity owns both and closes each one
     * when it is replaced or when the activity is destroyed.
     */
    private Cursor forecast;
    private Cursor now;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RecyclerView recyclerView = findViewById(R.id.recyclerview_forecast);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter(this, this);
        recyclerView.setAdapter(adapter);

        // The stored rows appear before the network call, so the list is filled even if the sync
        // fails.
        showStoredWeather();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SyncTask.syncWeather(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The sync can outlast the activity; re-querying after that would open
                        // cursors that nothing ever closes.
                        if (!isDestroyed())
                            showStoredWeather();
                    }
                });
            }
        }).start();
    }

    private void showStoredWeather() {
        // The old cursors are closed only after the adapter holds the new ones, so the adapter
        // never reads a closed cursor.
        Cursor oldForecast = forecast;
        Cursor oldNow = now;
        forecast = getContentResolver().query(WeatherEntry.CONTENT_URI,
                ProjectionsMainActivity.MAIN_FORECAST_PROJECTION, null, null, null);
        now = getContentResolver().query(WeatherEntry.CONTENT_URI_NOW,
                ProjectionsMainActivity.MAIN_FORECAST_PROJECTION_NOW, null, null, null);
        adapter.swapCursor(forecast);
        adapter.swapCursorNow(now);
        if (oldForecast != null) oldForecast.close();
        if (oldNow != null) oldNow.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        forecast.close();
        now.close();
    }

    /**
     * The rows open their own details panel; the activity has nothing more to do.
     */
    @Override
    public void onClick(View view) {
    }
}
