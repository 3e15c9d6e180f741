/*
 * Serves two SQLite tables through content URIs. A UriMatcher turns each URI into a code, and
 * query picks the table and the filter from that code. Writes come only through bulkInsert for the
 * forecast and insert for the current weather, and both replace their table's rows in one
 * transaction; delete and update always throw. The database opens lazily through DbHelper, which
 * creates both tables on first use.
 */
package com.privotra.android.sunshine.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import static com.privotra.android.sunshine.data.WeatherContract.CONTENT_AUTHORITY;

/**
 * Serves the forecast and the current weather from SQLite. A sync's rows replace the old ones.
 */
public class WeatherProvider extends ContentProvider {

    private static final String TABLE_WEATHER = "weather";
    private static final String TABLE_WEATHER_NOW = "weather_now";

    private static final int CODE_WEATHER = 100;
    private static final int CODE_WEATHER_WITH_DATE = 101;
    private static final int CODE_WEATHER_NOW = 200;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CONTENT_AUTHORITY, WeatherContract.PATH_WEATHER, CODE_WEATHER);
        // The # wildcard matches only a numeric segment, such as the date that
        // buildWeatherUriWithDate appends.
        MATCHER.addURI(CONTENT_AUTHORITY, WeatherContract.PATH_WEATHER + "/#", CODE_WEATHER_WITH_DATE);
        MATCHER.addURI(CONTENT_AUTHORITY, WeatherContract.PATH_WEATHER_NOW, CODE_WEATHER_NOW);
    }

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Creating the helper opens nothing; the database file is created or opened on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CODE_WEATHER:
                return db.query(TABLE_WEATHER, projection, selection, selectionArgs, null, null,
                        sortOrder == null ? "date" : sortOrder);
            case CODE_WEATHER_WITH_DATE:
                // The caller's selection is ignored and the last segment is bound as the date, so
                // .../weather/86400000 reads the row whose date is 86400000.
                return db.query(TABLE_WEATHER, projection, "date = ?",
                        new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            case CODE_WEATHER_NOW:
                return db.query(TABLE_WEATHER_NOW, projection, selection, selectionArgs, null,
                        null, sortOrder);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Replaces the whole forecast with the given days.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (MATCHER.match(uri) != CODE_WEATHER)
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        replace(TABLE_WEATHER, values);
        // Each row goes through insertOrThrow, so the method either stores every row and returns
        // their count or throws.
        return values.length;
    }

    /**
     * Replaces the current weather.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CODE_WEATHER_NOW)
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        replace(TABLE_WEATHER_NOW, values);
        return uri;
    }

    /**
     * Deleting first and then inserting makes the given rows the table's whole content; with no
     * rows, the table ends up empty.
     */
    private void replace(String table, ContentValues... rows) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            for (ContentValues row : rows)
                db.insertOrThrow(table, null, row);
            // If an insert throws, this line is skipped and endTransaction rolls the transaction
            // back, which leaves the previous rows in place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Rows are only replaced by a sync");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Rows are only replaced by a sync");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "weather.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // date is the only NOT NULL column besides the key, because the forecast is ordered
            // and looked up by it; every other value may be absent.
            db.execSQL("CREATE TABLE " + TABLE_WEATHER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " date INTEGER NOT NULL, max REAL, min REAL,"
                    + " weather_id INTEGER, description TEXT, wind REAL, degrees REAL,"
                    + " humidity INTEGER, pressure REAL)");
            db.execSQL("CREATE TABLE " + TABLE_WEATHER_NOW + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " weather_id INTEGER, description TEXT, icon TEXT, temp REAL, pressure REAL,"
                    + " humidity REAL, speed REAL, deg REAL, date INTEGER, sunrise INTEGER,"
                    + " sunset INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
