/*
 * Feeds a RecyclerView from two cursors: forecast rows read by position, and a single row of
 * current conditions. Position 0 shows today, built from forecast row 0 plus the current
 * conditions. Position 2 is a map, and every other position shows one later forecast row. The row
 * mapping in onBindViewHolder and in ViewHolderFutureDay.onClick must stay in step with
 * getItemViewType. One Handler times the sun placement, the removal of tapped detail panels and
 * the map load. Creating the today holder also starts a remote config fetch, and its result picks
 * the webcam image URL.
 */
package com.privotra.android.sunshine;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.util.DateUtils;
import com.privotra.android.sunshine.util.GlideApp;
import com.privotra.android.sunshine.util.LogUtils;
import com.privotra.android.sunshine.util.ProjectionsMainActivity;
import com.privotra.android.sunshine.util.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * {@link Adapter} exposes a list of weather forecasts
 * from a {@link Cursor} to a {@link RecyclerView}.
 */
class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = Adapter.class.getSimpleName();
    /**
     * How long a tapped row's extra details panel stays before the handler removes it: 4000 ms.
     */
    private static final long TIME_OF_EXTRA_DETAILS_VIEW = 4 * 1000;

    /**
     * View type ids returned by getItemViewType; onCreateViewHolder and onBindViewHolder switch on
     * them and throw IllegalArgumentException for any other value.
     */
    private static final int VIEW_TYPE_TODAY = 0;
    private static final int VIEW_TYPE_FUTURE_DAY = 1;
    private static final int VIEW_TYPE_MAP = 2;

    private boolean sunEnabled;
    /**
     * Sunrise and sunset of the current conditions row in epoch milliseconds. bindToday fills them
     * from seconds times 1000, and getSunRangePosition and setSunPosition read them later when the
     * delayed message fires.
     */
    private long sunriseMillsUTC;
    private long sunsetMillsUTC;
    /**
     * Hour and minute pattern, from the " HH mm" skeleton, in the order that suits the default
     * locale; used to print sunrise and sunset.
     */
    private String localFormat=DateFormat.getBestDateTimePattern(Locale.getDefault(), " HH mm");
    /**
     * Configured in the constructor and fetched by fetchUrlWebcam.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Signature of the last webcam snapshot Glide delivered; it keys the thumbnail request so the
     * previous image can show while a fresh one loads.
     */
    private ObjectKey signatureSnapshot;
    /**
     * Set by the ViewHolderToday constructor; fetchWebcamSnapshot loads into it once the remote
     * config fetch completes.
     */
    private ImageView imageViewCityWebcam;
    /**
     * Latest today holder created; setSunPosition reaches the sun, horizon and time views through
     * it.
     */
    private ViewHolderToday holderToday;
    /**
     * Message 1 means "place the sun on the horizon"; the details panels and the map load also
     * post delayed runnables here, which come as message 0.
     */
    private Handler handler;

    private final Context context;
    private final ForecastAdapterOnClickHandler mClickHandler;
    /**
     * Forecast rows, row 0 being today; replaced by swapCursor and null until the first swap.
     */
    private Cursor cursorForecast;
    /**
     * Single row of current conditions, null until swapCursorNow. While it is null, bindToday
     * skips the current data and a tap on today opens no details.
     */
    private Cursor cursorNow;

    Adapter(@NonNull Context context, ForecastAdapterOnClickHandler clickHandler) {
        this.context = context;
        mClickHandler = clickHandler;
        // Handler() with no Looper argument binds to the looper of the thread running this
        // constructor, so every delayed task and the sun message run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 1 is acted on here; runnables posted to this handler are run by
                // Handler itself.
                if (msg.what == 1)
                    setSunPosition();
            }
        };
        // Developer mode is switched off here, before any holder exists, so fetchUrlWebcam,
        // reading these settings, uses its 3600 second expiry.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPE_TODAY: {
                int layoutId = R.layout.list_item_today;
                View view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
                view.setFocusable(true);
                // Each call for the today type overwrites holderToday. Through the ViewHolderToday
                // constructor, it also starts a webcam URL fetch.
                viewHolder = this.holderToday = new ViewHolderToday(view);
                break;
            }
            case VIEW_TYPE_FUTURE_DAY: {
                int layoutId = R.layout.list_item;
                View view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
                view.setFocusable(true);
                viewHolder =  new ViewHolderFutureDay(view);
                break;
            }
            case VIEW_TYPE_MAP: {
                int layoutId = R.layout.list_item_map;
                View view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
                view.setFocusable(true);
                // The map holder schedules its image load when it is created, not when it is
                // bound.
                viewHolder =  new ViewHolderMap(view);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid view type, value of " + viewType);
        }
        return viewHolder;
    }

    /**
     * This method binds the weather data in our cursor to the given view holder
     *
     * @param holder   The view holder to bind the weather data to
     * @param position The position of the weather data in the list
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_TODAY: {
                ViewHolderToday viewHolderToday = (ViewHolderToday) holder;
                bindToday(viewHolderToday);
                break;
            }
            case VIEW_TYPE_FUTURE_DAY: {
                // Position 2 is the map, so every position after it is one ahead of its cursor
                // row. Position 1 reads row 1, position 3 reads row 2 and position 5 reads row 4;
                // row 0 belongs to the today item.
                if (position != 1)
                    position--;
                ViewHolderFutureDay viewHolderFutureDay = (ViewHolderFutureDay) holder;
                bindFutureDay(viewHolderFutureDay, position);
                break;
            }
            case VIEW_TYPE_MAP: {
                // Nothing to bind; ViewHolderMap loads its image by itself.
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid view type, value of " + viewType);
            }
        }
    }

    private void bindToday(ViewHolderToday holderT) {
        // With an empty forecast cursor the high and low views keep whatever text they had.
        if (cursorForecast.moveToPosition(0)) {
            double highInCelsius = cursorForecast.getDouble(ProjectionsMainActivity.INDEX_WEATHER_MAX_TEMP);
            String highString = Utils.formatTemperature(context, highInCelsius);
            String highA11y = context.getString(R.string.a11y_high_temp, highString);
            holderT.highTempView.setText(highString);
            holderT.highTempView.setContentDescription(highA11y);

            double lowInCelsius = cursorForecast.getDouble(ProjectionsMainActivity.INDEX_WEATHER_MIN_TEMP);
            String lowString = Utils.formatTemperature(context, lowInCelsius);
            String lowA11y = context.getString(R.string.a11y_low_temp, lowString);
            holderT.lowTempView.setText(lowString);
            holderT.lowTempView.setContentDescription(lowA11y);
        }

        // If cursorNow is missing or empty, the temperature, wind, description, icon and sun views
        // are left untouched.
        if (cursorNow != null)
            if (cursorNow.moveToPosition(0)) {
                double tempNow = cursorNow.getDouble(ProjectionsMainActivity.INDEX_WEATHER_TEMP_N);
                String tempString = Utils.formatTemperature(context, tempNow);
                holderT.textViewNow.setText(tempString);
                String tempA11y = context.getString(R.string.a11y_temp_now, tempString);
                holderT.textViewNow.setContentDescription(tempA11y);

                float windSpeed = cursorNow.getFloat(ProjectionsMainActivity.INDEX_WEATHER_WIND_SPEED_N);
                float windDirection = cursorNow.getFloat(ProjectionsMainActivity.INDEX_WEATHER_WIND_DEGREES_N);
                // Utils.rotate turns the mill image from the normalized wind speed and the wind
                // direction in degrees.
                Utils.rotate(holderT.millView, Utils.normalize(windSpeed), windDirection);

                String description = cursorNow.getString(ProjectionsMainActivity.INDEX_WEATHER_DESCRIPTION_N);
                String descriptionA11y = context.getString(R.string.a11y_forecast, description);
                holderT.descriptionView.setText(description);
                holderT.descriptionView.setContentDescription(descriptionA11y);

                String conditionIcon = cursorNow.getString(ProjectionsMainActivity.INDEX_WEATHER_OWM_ICON_ID_N);
                String url_OWM_icon = Utils.buildIconUrlOWM(conditionIcon);
                GlideApp.with(holderT.iconView).load(url_OWM_icon).into(holderT.iconView);

                // Stored in fields because setSunPosition reads them about one second later from
                // the handler, not during this call.
                sunriseMillsUTC = cursorNow.getLong(ProjectionsMainActivity.INDEX_WEATHER_SUNRISE_N) * 1000L;
                sunsetMillsUTC = cursorNow.getLong(ProjectionsMainActivity.INDEX_WEATHER_SUNSET_N) * 1000L;
                // Only range 1 shows the sun panel. With sunrise at 06:00 and sunset at 18:00, it
                // is shown from 03:00 to 19:00 and hidden otherwise.
                int sunPosition = getSunRangePosition();
                if (sunPosition == 1) {
                    holderT.sunriseLayout.setVisibility(View.VISIBLE);
                    setSunDelayed();
                    String sun_icon_owm = Utils.buildIconUrlOWM("01d");
                    GlideApp.with(holderT.sun).load(sun_icon_owm).into(holderT.sun);
                } else
                    holderT.sunriseLayout.setVisibility(View.GONE);
            }
    }

    private void fetchWebcamSnapshot(String url) {
        // The current time as signature gives each call a new cache key. Together with
        // DiskCacheStrategy.NONE, this makes the main request miss any earlier cached snapshot.
        ObjectKey newSignatureSnapshot = new ObjectKey(System.currentTimeMillis());
        // On the first call there is no earlier signature, so the thumbnail uses the same key as
        // the main request.
        if (signatureSnapshot == null)
            signatureSnapshot = newSignatureSnapshot;

        //Snapshot from URI
        GlideApp.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(newSignatureSnapshot)
                .thumbnail(
                        GlideApp.with(context)
                                .load(url)
                                .fitCenter()
                                .signature(signatureSnapshot)
                )
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide; signatureSnapshot
                        // keeps the older key.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        // Only a successful load moves the thumbnail key forward to this request's
                        // signature.
                        signatureSnapshot = newSignatureSnapshot;
                        return false;
                    }
                })
                .into(imageViewCityWebcam);
    }

    //0 - more than 3h before sunrise; 1 - from 3h before sunrise until 1h after sunset; 2 - later than 1h after sunset
    private int getSunRangePosition() {
        long nowUtc = System.currentTimeMillis();
        // The after-sunset test comes first, so any time past sunset plus one hour gives 2
        // whatever the sunrise test would say. With sunrise at 06:00 and sunset at 18:00, 02:00
        // gives 0, 04:00 gives 1 and 19:30 gives 2.
        return nowUtc > sunsetMillsUTC + DateUtils.HOUR_MILLIS ? 2 :
                nowUtc > sunriseMillsUTC - 3 * DateUtils.HOUR_MILLIS ? 1 : 0;
    }

    private void setSunDelayed() {
        // Dropping any pending sun message means repeated binds lead to a single reposition one
        // second after the last bind.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Runs from the handler about one second after the last bindToday.
     */
    private void setSunPosition() {
        int horizontDim = holderToday.horizont.getWidth();
        // A horizon not yet laid out reports width 0. The method then returns, leaving the sun and
        // times unchanged until a later bind posts another message.
        if (horizontDim == 0)
            return;

        long dayLight = sunsetMillsUTC - sunriseMillsUTC;
        long timeSinceSunrise = System.currentTimeMillis() - sunriseMillsUTC;
        //position of the sun from 0 to 1 relative to horizon width
        float p = (float) timeSinceSunrise / (float) dayLight;

        // Example: sunrise 06:00, sunset 18:00, now 12:00 and a 1000 px horizon give p = 0.5, x =
        // 500 and y = 200.
        float x = p * horizontDim;
        float y = sunArcHeight(p) * horizontDim;

        // Subtracting half the sun's size (integer division) centres the image on the computed
        // point.
        holderToday.sun.setX(x - holderToday.sun.getWidth() / 2);
        holderToday.sun.setY(y - holderToday.sun.getHeight() / 2);

        // Both instants are shifted by the city offset minus the device offset from DateUtils,
        // because SimpleDateFormat below formats in the device's default time zone.
        long citySunrise = sunriseMillsUTC + DateUtils.getCityOffsetMillis() - DateUtils.getDeviceUTCoffset();
        long citySunset = sunsetMillsUTC + DateUtils.getCityOffsetMillis() - DateUtils.getDeviceUTCoffset();

        String readableSunrise = new SimpleDateFormat(localFormat).format(citySunrise);
        String readableSunset = new SimpleDateFormat(localFormat).format(citySunset);
        holderToday.textViewSunrise.setText(readableSunrise);
        holderToday.textViewSunset.setText(readableSunset);
    }

    //height of the sun arc, lowest (0.2 of the view) at the middle, for p from 0 to 1
    private float sunArcHeight(float p) {
        // At p = 0.5 this gives 0.2; at p = 0 or 1 it gives 0.65 squared plus 0.2 = 0.6225. Since
        // y grows downwards, the sun is highest on screen at midday.
        return (float) Math.pow(1.3f * (p - 0.5f), 2) + 0.2f;
    }

    /**
     * Helper method to handle binding a view for a future date
     *
     * @param viewHolderFutureDay The ViewHolder which we will use to display the future day's weather
     * @param position            The position of the weather data in the cursor
     */
    private void bindFutureDay(ViewHolderFutureDay viewHolderFutureDay, int position) {
        // position is already a cursor row, mapped in onBindViewHolder; a row beyond the cursor
        // leaves the holder's views as they were.
        if (cursorForecast.moveToPosition(position)) {
            long normalizedUtcMidnight = cursorForecast.getLong(ProjectionsMainActivity.INDEX_WEATHER_DATE);
            String dateString = DateUtils.getFriendlyDateString(
                    context, normalizedUtcMidnight, false);
            viewHolderFutureDay.dateView.setText(dateString);

            double highInCelsius = cursorForecast.getDouble(ProjectionsMainActivity.INDEX_WEATHER_MAX_TEMP);
            String highString = Utils.formatTemperature(context, highInCelsius);
            String highA11y = context.getString(R.string.a11y_high_temp, highString);
            viewHolderFutureDay.highTempView.setText(highString);
            viewHolderFutureDay.highTempView.setContentDescription(highA11y);

            int weatherId = cursorForecast.getInt(ProjectionsMainActivity.INDEX_WEATHER_CONDITION_ID);
            // The condition id becomes a local drawable resource, unlike the today icon, which
            // Glide loads from a URL.
            int weatherImageId = Utils.getSmallArtResourceIdForWeatherCondition(weatherId);
            viewHolderFutureDay.iconView.setImageResource(weatherImageId);

            double lowInCelsius = cursorForecast.getDouble(ProjectionsMainActivity.INDEX_WEATHER_MIN_TEMP);
            String lowString = Utils.formatTemperature(context, lowInCelsius);
            String lowA11y = context.getString(R.string.a11y_low_temp, lowString);
            viewHolderFutureDay.lowTempView.setText(lowString);
            viewHolderFutureDay.lowTempView.setContentDescription(lowA11y);
        }
    }

    /**
     * Swaps the cursor used by the Adapter for its weather data and
     * calls notifyDataSetChanged to tell the RecyclerView to update.
     *
     * @param newCursor the new cursor to use as the Adapter's data source
     */
    void swapCursor(Cursor newCursor) {
        cursorForecast = newCursor;
        // A null or empty cursor makes getItemCount return 0, which clears the list.
        notifyDataSetChanged();
    }

    void swapCursorNow(Cursor newCursor) {
        cursorNow = newCursor;
        // Only the today item shows current conditions, so just position 0 is rebound.
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        // With no forecast rows the list is empty, so no holders are created and bindToday is
        // never reached with a null cursorForecast. Otherwise the map row comes on top of them.
        return cursorForecast == null || cursorForecast.getCount() == 0 ? 0 : cursorForecast.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 4 forecast rows: 5 items, typed today, future, map, future, future. With a
        // single forecast row there are 2 items and no map.
        return position == 0 ? VIEW_TYPE_TODAY : position == 2 ? VIEW_TYPE_MAP : VIEW_TYPE_FUTURE_DAY;
    }

    /**
     * Fills the extra details panel under v with humidity, pressure and formatted wind from the
     * current conditions row. v must already contain the added panel, so that findViewById reaches
     * its views.
     */
    private void bindTodayExtrasToUI(View v) {
        // Must only run after cursorNow has arrived; the today click handler checks for it.
        cursorNow.moveToPosition(0);

        TextView humidityTextView = v.findViewById(R.id.humidity);
        TextView humidityLabel = v.findViewById(R.id.humidity_label);
        float humidity = cursorNow.getFloat(ProjectionsMainActivity.INDEX_WEATHER_HUMIDITY_N);
        String humidityString = context.getString(R.string.format_humidity, humidity);
        String humidityA11y = context.getString(R.string.a11y_humidity, humidityString);
        humidityTextView.setText(humidityString);
        humidityTextView.setContentDescription(humidityA11y);
        humidityLabel.setContentDescription(humidityA11y);

        float pressure = cursorNow.getFloat(ProjectionsMainActivity.INDEX_WEATHER_PRESSURE_N);
        String pressureString = context.getString(R.string.format_pressure, pressure);
        String pressureA11y = context.getString(R.string.a11y_pressure, pressureString);
        TextView pressureTextView = v.findViewById(R.id.pressure);
        TextView pressureLabel = v.findViewById(R.id.pressure_label);
        pressureTextView.setText(pressureString);
        pressureTextView.setContentDescription(pressureA11y);
        pressureLabel.setContentDescription(pressureA11y);

        float windSpeed = cursorNow.getFloat(ProjectionsMainActivity.INDEX_WEATHER_WIND_SPEED_N);
        float windDirection = cursorNow.getFloat(ProjectionsMainActivity.INDEX_WEATHER_WIND_DEGREES_N);
        String windString = Utils.getFormattedWind(context, windSpeed, windDirection);
        String windA11y = context.getString(R.string.a11y_wind, windString);
        TextView windLabel = v.findViewById(R.id.wind_label);
        TextView windSpeedTextView = v.findViewById(R.id.wind_measurement);
        windSpeedTextView.setText(windString);
        windSpeedTextView.setContentDescription(windA11y);
        windLabel.setContentDescription(windA11y);
    }

    /**
     * Works like bindTodayExtrasToUI, but reads the forecast columns of the row at
     * adapterPosition, which the caller has already mapped to a cursor row.
     */
    private void bindExtrasToUI(View v, int adapterPosition) {
        cursorForecast.moveToPosition(adapterPosition);

        TextView humidityTextView = v.findViewById(R.id.humidity);
        TextView humidityLabel = v.findViewById(R.id.humidity_label);
        float humidity = cursorForecast.getFloat(ProjectionsMainActivity.INDEX_WEATHER_HUMIDITY);
        String humidityString = context.getString(R.string.format_humidity, humidity);
        String humidityA11y = context.getString(R.string.a11y_humidity, humidityString);
        humidityTextView.setText(humidityString);
        humidityTextView.setContentDescription(humidityA11y);
        humidityLabel.setContentDescription(humidityA11y);

        float pressure = cursorForecast.getFloat(ProjectionsMainActivity.INDEX_WEATHER_PRESSURE);
        String pressureString = context.getString(R.string.format_pressure, pressure);
        String pressureA11y = context.getString(R.string.a11y_pressure, pressureString);
        TextView pressureTextView = v.findViewById(R.id.pressure);
        TextView pressureLabel = v.findViewById(R.id.pressure_label);
        pressureTextView.setText(pressureString);
        pressureTextView.setContentDescription(pressureA11y);
        pressureLabel.setContentDescription(pressureA11y);

        float windSpeed = cursorForecast.getFloat(ProjectionsMainActivity.INDEX_WEATHER_WIND_SPEED);
        float windDirection = cursorForecast.getFloat(ProjectionsMainActivity.INDEX_WEATHER_WIND_DEGREES);
        String windString = Utils.getFormattedWind(context, windSpeed, windDirection);
        String windA11y = context.getString(R.string.a11y_wind, windString);
        TextView windLabel = v.findViewById(R.id.wind_label);
        TextView windSpeedTextView = v.findViewById(R.id.wind_measurement);
        windSpeedTextView.setText(windString);
        windSpeedTextView.setContentDescription(windA11y);
        windLabel.setContentDescription(windA11y);
    }

    /**
     * Receives each tap the holders forward, before any details panel is opened.
     */
    interface ForecastAdapterOnClickHandler {
        void onClick(View view);
    }

    /**
     * Holds today's views; its constructor also points imageViewCityWebcam at this row and starts
     * the remote config fetch.
     */
    class ViewHolderToday extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView iconView;
        final ImageView sun;
        final ImageView horizont;
        final ImageView millView;
        final View sunriseLayout;
        final TextView textViewNow;
        final TextView textViewSunrise;
        final TextView textViewSunset;
        final TextView descriptionView;
        final TextView highTempView;
        final TextView lowTempView;

        ViewHolderToday(View view) {
            super(view);
            iconView = view.findViewById(R.id.weather_icon);
            sun = view.findViewById(R.id.icon_sun);
            horizont = view.findViewById(R.id.horizont);
            millView = view.findViewById(R.id.mill);
            sunriseLayout = view.findViewById(R.id.sunriseLayout);
            textViewNow = view.findViewById(R.id.tempNow);
            textViewSunrise = view.findViewById(R.id.sunriseTextView);
            textViewSunset = view.findViewById(R.id.sunsetTextView);
            descriptionView = view.findViewById(R.id.weather_description);
            highTempView = view.findViewById(R.id.high_temperature);
            lowTempView = view.findViewById(R.id.low_temperature);
            // Only the inner constraint layout listens. onClick adds the details panel to its
            // parent, which must be a LinearLayout.
            view.findViewById(R.id.constraintLayoutToday).setOnClickListener(this);
            imageViewCityWebcam = view.findViewById(R.id.imageWebcamCity);
            // Every new today holder triggers another remote config fetch and webcam load.
            fetchUrlWebcam();
        }

        @Override
        public void onClick(View v) {
            mClickHandler.onClick(v);
            final LinearLayout linearLayout = (LinearLayout) v.getParent();
            // A panel that is already open is not added twice, and none opens before the current
            // conditions arrive; such a click is only forwarded.
            if (cursorNow != null && linearLayout.findViewById(R.id.extra_details) == null) {
                // Inflated without a parent, then added at the end of the linear layout, below the
                // existing content.
                final View details = LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.extra_details, null);
                linearLayout.addView(details);
                bindTodayExtrasToUI(linearLayout);
                // The shared handler removes the panel 4 seconds later, after which a new tap can
                // open it again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        linearLayout.removeView(details);
                    }
                }, TIME_OF_EXTRA_DETAILS_VIEW);
            }
        }
    }

    /**
     * Holds one later day's row; the whole item view is clickable and must be a LinearLayout,
     * since onClick adds the details panel to it.
     */
    class ViewHolderFutureDay extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView iconView;
        final TextView dateView;
        final TextView highTempView;
        final TextView lowTempView;

        ViewHolderFutureDay(View view) {
            super(view);
            iconView = view.findViewById(R.id.weather_icon);
            dateView = view.findViewById(R.id.dateView);
            highTempView = view.findViewById(R.id.high_temperature);
            lowTempView = view.findViewById(R.id.low_temperature);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mClickHandler.onClick(v);
            // Searching v for extra_details keeps a second tap within 4 seconds from adding
            // another panel.
            if (v.findViewById(R.id.extra_details) == null) {
                final LinearLayout linearLayout = (LinearLayout) v;
                final View details = LayoutInflater.from(v.getContext()).inflate(R.layout.extra_details, null);
                linearLayout.addView(details);
                // same row mapping as in onBindViewHolder (the map takes position 2)
                int cursorPosition = getAdapterPosition();
                if (cursorPosition != 1)
                    cursorPosition--;
                bindExtrasToUI(v, cursorPosition);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        linearLayout.removeView(details);
                    }
                }, TIME_OF_EXTRA_DETAILS_VIEW);
            }
        }
    }

    /**
     * Loads a static map image one second after the holder is created, sized to the ImageView's
     * width and height in pixels at that moment.
     */
    class ViewHolderMap extends RecyclerView.ViewHolder {
        ViewHolderMap(final View view) {
            super(view);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ImageView map = view.findViewById(R.id.imageViewMap);
                    // The first two values go into center in that order, followed by zoom 12, the
                    // pixel size and the key from string resources.
                    double[] coordinates = Preferences.getLocationCoordinates(context);
                    final String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?center="
                            + Double.toString(coordinates[0]) + "," + Double.toString(coordinates[1])
                            + "&zoom=12&size="
                            + Integer.toString(map.getWidth()) + "x" + Integer.toString(map.getHeight())
                            + "&key=" + context.getString(R.string.google_maps_key);

                    LogUtils.LOGD(TAG, mapUrl);
                    GlideApp.with(view)
                            .load(mapUrl)
                            .listener(
                                    new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                                    boolean isFirstResource) {
                                            // A failed load hides the map image.
                                            map.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                                       DataSource dataSource, boolean isFirstResource) {
                                            // The map becomes clickable only once an image has
                                            // arrived. A tap forwards the map and shows the
                                            // mapShortcut view found in the map's parent.
                                            map.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    mClickHandler.onClick(map);
                                                    ((View) view.getParent()).findViewById(R.id.mapShortcut).setVisibility(View.VISIBLE);
                                                }
                                            });
                                            return false;
                                        }
                                    }
                            )
                            .into(map);
                }
            }, 1000);
        }
    }

    /**
     * Fetches remote config with a 3600 second cache expiry, or 0 in developer mode, then loads
     * the webcam URL it holds.
     */
    private void fetchUrlWebcam() {
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled())
            cacheExpiration = 0;

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            LogUtils.LOGD(TAG, "Fetch Succeeded remote config");
                            // Fetched values take effect only after activateFetched.
                            remoteConfig.activateFetched();
                        } else
                            LogUtils.LOGE(TAG, "Fetch failed remote config");

                        // Reached on failure too, so the key is read from whatever values are
                        // already active and the snapshot is still requested.
                        String url = remoteConfig.getString(City.WEBCAM_REMOTE_CONFIG);
                        fetchWebcamSnapshot(url);
                    }
                });
    }
}
