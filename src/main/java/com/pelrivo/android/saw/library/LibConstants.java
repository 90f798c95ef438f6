package com.pelrivo.android.saw.library;

/**
 * This interface may hold various constants used within the scope of
 * this library
 * 
 */
public interface LibConstants {
	/**
	 * Delay of the Splash Screen (ms)
	 */
	int SPLASHSCREEN_DELAY = 3000;

	/**
	 * Refresh rate while receiving streaming data (ms)
	 */
	int STREAM_INFO_REFRESH = 5000;

	/**
	 * Data resources config file name
	 */
	String DATA_CONFIG_FILE = "data_config.properties";
	
	/**
	 * Settings and Preferences config file name
	 */
	String SETTINGS_CONFIG_FILE = "settings_config.properties";

}
