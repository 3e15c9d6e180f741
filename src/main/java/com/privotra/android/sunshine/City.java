/*
 * Fixed values for a single city: its name, country, ids, coordinates, time zone, photo folder
 * names, the photos_animals codes and the remote config key for its webcam.
 */
package com.privotra.android.sunshine;

public class City {
    public static final String CITY = "Erzurum";
    public static final int FIRST_PHOTO_NO = 2;
    static final int STROKE_PHOTOS_CITY = 2;
    public static final int LOCATION_ID = 315368;

    public static String COUNTRY = "Turkey";
    /**
     * Built once at class initialisation from COUNTRY, which is not final, giving "Erzurum,
     * Turkey".
     */
    public static final String CITY_TO_SEARCH = City.CITY + ", " + COUNTRY;
    public static final String[] LAT_LON = {"44.31", "23.8"};

    public static final String TIME_ZONE = "Asia/Istanbul";

    public static final String FOLDER_PHOTOS = "Photos";
    public static final String FOLDER_COMMONS = "COMMONS";
    static final String PHOTOS_TYPE = ".png";
    public static final String LETTER_C = "c";

    public static final String[] photos_animals =
            {"bb", "leo", "pf", "fd", "gw", "go", "gf", "ho", "bw"};

    /**
     * Gives the key Turkey_Erzurum_webcam_0, which Adapter.fetchUrlWebcam reads from remote
     * config.
     */
    static final String WEBCAM_REMOTE_CONFIG = COUNTRY + "_" + CITY + "_webcam_0";
}
