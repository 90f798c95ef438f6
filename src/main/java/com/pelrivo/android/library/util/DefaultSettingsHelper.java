package com.pelrivo.android.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Works for the best together with {@link SettingsHelper} to manage settings of an application.
 */
public class DefaultSettingsHelper {

	public static final String SETTINGS_KEY_INSTALLED_VERSION = DefaultSettingsHelper.class.getSimpleName() + ".INSTALLED_VERSION";

	private static final String TAG = "DefaultSettingsHelper";

	/**
	 * Evaluates the version code from the own apk's manifest against the persisted installed version.<br>
	 * If the actual version is greater than the persisted one, the settings listed for every newer version in the given properties file are written.<br>
	 * Every written setting is reported in the log output.
	 * 
	 * @param context
	 *            Application Context
	 * @param assetFileName
	 *            file name for a file in the asset folder
	 */
	public static void checkDefaultSettings(Context context, String assetFileName) {

		if (assetFileName == null) {

			Log.w(TAG, "called DefaultSettingsHelper with empty settings config file");

		} else {

			try {

				final Properties properties;
				final PackageInfo info;
				final int currentVersion;
				final int installedVersion;
				final String[] versions;

				info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				currentVersion = info.versionCode;
				// The version recorded by the last successful run is stored under
				// SETTINGS_KEY_INSTALLED_VERSION.
				installedVersion = SettingsHelper.getInteger(context, SETTINGS_KEY_INSTALLED_VERSION);

				// Settings are only written when the app's versionCode has risen since the last
				// recorded run.
				if (currentVersion > installedVersion) {

					properties = new Properties();
					properties.load(context.getAssets().open(assetFileName));

					versions = properties.getProperty("versions", "").split(",");

					for (String version : versions) {

						version = version.trim();
						// Every listed version newer than the recorded one is applied in the order
						// listed, so a later entry overwrites an earlier one with the same key.
						if (StringUtils.isNotEmpty(version) && Integer.valueOf(version).intValue() > installedVersion) {

							String value;
							String keyKey;
							String typeKey;
							String valueKey;
							String key;
							String type;
							int settingNum;

							settingNum = 1;
							while (true) {

								// Keys look like "version.12.setting.1.key"; settings are numbered
								// from 1.
								keyKey = "version." + version + ".setting." + settingNum + ".key";
								typeKey = "version." + version + ".setting." + settingNum + ".type";
								valueKey = "version." + version + ".setting." + settingNum + ".value";

								key = properties.getProperty(keyKey, "");
								type = properties.getProperty(typeKey, "");
								value = properties.getProperty(valueKey, "");

								// The first number for which StringUtils.isEmpty holds for both key and value ends
								// this version's settings, so a gap in the numbering hides every
								// later setting.
								if (StringUtils.isEmpty(key) && StringUtils.isEmpty(value)) {

									Log.d(TAG, "no more setting for version " + version + " found => break");
									break;

								}

								if ("boolean".equals(type)) {

									SettingsHelper.set(context, key, Boolean.valueOf(value).booleanValue());

								} else if ("int".equals(type)) {

									SettingsHelper.set(context, key, Integer.valueOf(value).intValue());

								} else {

									// A type other than "boolean" or "int", including a missing
									// one, stores the value as a string.
									SettingsHelper.set(context, key, value);

								}

								Log.i(TAG, "set setting '" + key + "' to value '" + value + "'");

								settingNum++;

							}

						}

					}

					Log.i(TAG, "set installedVersion from '" + installedVersion + "' to '" + currentVersion + "'");
					// The new version is only saved after all settings were written. An
					// IOException skips this step, so the whole run is repeated at the next start.
					SettingsHelper.set(context, SETTINGS_KEY_INSTALLED_VERSION, currentVersion);

				} else {

					Log.i(TAG, "versionCode " + currentVersion + " is not greater than installedVersion " + installedVersion);

				}

			} catch (PackageManager.NameNotFoundException e) {

				Log.i(TAG, "can't determine versionCode");

			} catch (IOException e) {

				Log.i(TAG, "can't determine settings config file '" + assetFileName + "'");

			}
		}

	}

}
