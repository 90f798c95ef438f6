/*
 * String keys and defaults shared by the data layer: keys naming data sets, the default loader,
 * encoding and writer, the refresh settings, a URL parameter template with its placeholders, and
 * keys for view and value lookups. As interface fields, all of them are implicitly public, static
 * and final.
 */
package com.pelrivo.android.saw.library.data;

/**
 * Constants used in this application.
 *
 */
public interface DataConstants {

    // data keys
    public static final String DATAKEY_GENERAL = "data";
    public static final String DATAKEY_NEWS = "news";
    public static final String DATAKEY_ALARM = "alarm";
    public static final String DATAKEY_TRAFFIC = "traffic";
    public static final String DATAKEY_WEATHER = "weather";
    public static final String DATAKEY_WEATHER_RADAR = "weather_radar";
    public static final String DATAKEY_STREAKER = "streaker";
    public static final String DATAKEY_SOCIAL = "socialv2";
    public static final String DATAKEY_SOCIALHEAD = "socialhead";
    public static final String DATAKEY_EVENTS = "events";
    public static final String DATAKEY_FAVOURITE = "favourite";
    public static final String DATAKEY_ACTION = "action";
    /**
     * MainActivityBase registers for this key and DATAKEY_TABCONFIG in onResume and unregisters in
     * onPause.
     */
    public static final String DATAKEY_STREAM = "stream";
    public static final String DATAKEY_PLAYLIST = "playlist";
    public static final String DATAKEY_TEXTS = "texts";
    public static final String DATAKEY_TABCONFIG = "tabconfig";
    public static final String DATAKEY_MUSICNEWS = "musicnews";
    /**
     * Named as a prefix, so it is one part of a longer key rather than a key of its own.
     */
    public static final String DATAKEY_PODCAST_PREFIX = "podcast";
    public static final String DATAKEY_PODCAST_GROUP = "podcast_group";


    public static final String DATAKEY_CONFIG = "config";

    // Default data loader and writer
    public static final String DEFAULT_DATA_LOADER = "http";
    public static final String DEFAULT_DATA_ENCODING = "UTF-8";
    /**
     * Holds a fully qualified class name as text, not a class reference, so renaming that class
     * does not fail compilation here.
     */
    public static final String DEFAULT_DATA_WRITER = "com.pelrivo.android.library.data.writer.impl.DataWriter";

    // default strategy and refresh duration
    public static final long DEFAULT_DATA_UPDATE_REFRESH = 1 * 60;
    /**
     * Integer.MAX_VALUE widened to long, 2147483647.
     */
    public static final long DEFAULT_DATA_UPDATE_TTL = Integer.MAX_VALUE;
    public static final String DEFAULT_DATA_UPDATE_STRATEGY = "schwarz";

    // data source keys
    public static final String DATASOURCEKEY_DB = "db";

    // dynamic parameter replacement
    public static final String PARAM_REPLACE_DYNAMIC = "typ={DATATYP}&subtyp={DATASUBTYP}&ver={ver}";
    public static final String PARAM_REPLACE_DYNAMIC_DATATYP = "{DATATYP}";
    public static final String PARAM_REPLACE_DYNAMIC_DATASUBTYP = "{DATASUBTYP}";
    /**
     * This placeholder does not appear in PARAM_REPLACE_DYNAMIC.
     */
    public static final String PARAM_PARA = "{para}";

    // data view keys
    public static final String DATAVIEWKEY_TABCONFIG = "tabconfig";
    public static final String DATAVIEWKEY_CONFIG_URL_IMAGE = "coverUrl";
    public static final String DATAVIEWKEY_CONFIG_PLAYER_BACKGROUND = "config_playerBackground";
    public static final String DATAVIEWKEY_CONFIG_URL_DATA = "config_dataurl";
    public static final String DATAVIEWKEY_CONFIG_STREAM_META_URL = "config_actualShowInfo";
    public static final String DATAVIEWKEY_CONFIG_PROMO = "config_promo";
    public static final String DATAVIEWKEY_CONFIG_PUSHURL = "config_pushurl";
    public static final String DATAVIEWKEY_CONFIG_SHARE = "config_share";
    public static final String DATAVIEWKEY_CONFIG_UPLOADURL = "config_uploadUrl";
    public static final String DATAVIEWKEY_CONFIG_PLAYLIST_URL = "config_playlistDayUrl";
    public static final String DATAVIEWKEY_ACTION = "action";
    public static final String DATAVIEWKEY_PODCAST_GROUP_SINGLE = "podcast_group_single";
    public static final String DATAVIEWKEY_TEXTS_IMPRINT = "texts_imprint";
    public static final String DATAVIEWKEY_TEXTS_PRIVACY = "texts_privacy";
    public static final String DATAVIEWKEY_TEXTS_UPLOAD_DISCLAIMER = "texts_upload_disclaimer";
    public static final String DATAVIEWKEY_STREAM_PRIVACY_URL = "privacy_url";

    // reporter
    public static final String DATAVIEWKEY_REPORTER_K2_OBJECT = "config_reporter_object";
    public static final String DATAVIEWKEY_REPORTER_MANDATORY = "config_reporter";

    // data value keys
    public static final String DATAVALUEKEY_SUBTYP = "subtyp";

}
