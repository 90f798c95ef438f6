package com.pelrivo.android.library.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class DateAndTimeHelper {

	private static final String TAG = "DateAndTimeHelper";

	/**
	 * @param date <code>Date</code> für den String mit dem Muster <code>yyyy-MM-dd HH:mm:ss</code> für <code>GMT +0</code> erzeugt wird 
	 * @return der String mit dem Muster <code>yyyy-MM-dd HH:mm:ss</code>
	 */
	public static String formatGMT0Date(Date date) {
		DateFormat calendar;

		// A new formatter is built on every call because SimpleDateFormat is not thread-safe.
		calendar = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

		return calendar.format(date);
	}

	/**
	 * Formatiert den Timestamp für die Zeitzone <code>GMT+0</code>.
	 * @param timeStamp der umzuformatierende Zeitstempel als <code>String</code>
	 * @param timePattern das Pattern, mit dem der Timestamp umgewandelt werden soll
	 * @param timeStampIncludesMilliSeconds State, if the TimeStamp already includes MilliSeconds (true), otherwise (false)
	 * @return der umgewandelte String
	 */
	public static String formatGMT0Timestamp(String timeStamp, String timePattern, boolean timeStampIncludesMilliSeconds) {
		return formatTimestamp(timeStamp, timePattern, "GMT", timeStampIncludesMilliSeconds);
	}

	/**
	 * @param date <code>Date</code> für den String mit dem Muster <code>yyyy-MM-dd HH:mm:ss</code> für <code>Europe/Berlin</code> erzeugt wird 
	 * @return der String mit dem Muster <code>yyyy-MM-dd HH:mm:ss</code>
	 */
	public static String formatKonsoleDate(Date date) {
		DateFormat calendar;

		calendar = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		calendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));

		return calendar.format(date);
	}

	/**
	 * 
	 * @param timeStamp der umzuformatierende Zeitstempel als <code>String</code>
	 * @param timePattern das Pattern, mit dem der Timestamp umgewandelt werden soll
	 * @param timeStampIncludesMilliSeconds State, if the TimeStamp already includes MilliSeconds (true), otherwise (false)
	 * @return der umgewandelte String
	 */
	public static String formatKonsoleTimestamp(String timeStamp, String timePattern, boolean timeStampIncludesMilliSeconds) {
		return formatTimestamp(timeStamp, timePattern, "Europe/Berlin", timeStampIncludesMilliSeconds);
	}

	public static String formatTimestamp(String timeStamp, String timePattern, String timeZone, boolean timeStampIncludesMilliSeconds) {
		long millis = 0;
		String result;

		// When StringUtils.isEmpty(timeStamp) holds, the result is an empty string and nothing is parsed.
		if (StringUtils.isEmpty(timeStamp)) {

			result = "";

		} else {

			try {

				if (timeStampIncludesMilliSeconds) {

					millis = Long.valueOf(timeStamp);

				} else {

					// Seconds become milliseconds by appending digits, e.g. "1700000000" becomes
					// 1700000000000.
					millis = Long.valueOf(timeStamp + "000");

				}

			} catch (NumberFormatException nfe) {
				// On a NumberFormatException millis stays 0, so the epoch instant is formatted in
				// the given zone.
				Log.w(TAG, "gut date with wrong timestamp: " + timeStamp + " => fallback to 0");
			}

			DateFormat df;

			df = new SimpleDateFormat(timePattern);
			df.setTimeZone(TimeZone.getTimeZone(timeZone));

			result = df.format(millis);

		}

		return result;
	}

	/**
	 * Parst einen {@link String} im Format <code>yyyy-MM-dd HH:mm:ss</code> mit der lokalen Zeitzone in ein {@link Date}
	 * @param time Datum im Format <code>yyyy-MM-dd HH:mm:ss</code>, das mit dem lokalen <code>Timezone</code> geparst werden soll
	 * @return Datum des Zeitpunkts im lokalen <code>Timezone</code>
	 */
	public static Date parseDateWithCurrentLocale(String time) {
		ParseException pe;
		DateFormat calendar;
		Date result;

		pe = null;

		// No zone is set, so parsing uses the device default zone. The result is null when parsing
		// fails.
		calendar = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		result = null;
		try {
			result = calendar.parse(time);
		} catch (ParseException e) {
			pe = e;
			Log.e(TAG, "can't parse '" + time + "' with 'yyyy-MM-dd HH:mm:ss'", pe);
		}
		return result;
	}

	/**
	 * Parst einen {@link String} im Format <code>yyyy-MM-dd HH:mm:ss</code> mit der <code>Timezone GMT+0</code> in ein {@link Date}
	 * @param time Datum im Format <code>yyyy-MM-dd HH:mm:ss</code>, das mit der <code>Timezone GMT+0</code> geparst werden soll
	 * @return Datum des Zeitpunkts im <code>Timezone GMT+0</code>
	 * @see {@link #formatGMT0Date(Date)}
	 */
	public static Date parseGMT0Date(String time) {
		ParseException pe;
		DateFormat calendar;
		Date result;

		pe = null;

		// Parses in GMT, so it matches the output of formatGMT0Date.
		calendar = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

		result = null;
		try {
			result = calendar.parse(time);
		} catch (ParseException e) {
			pe = e;
			Log.e(TAG, "can't parse '" + time + "' with 'yyyy-MM-dd HH:mm:ss'", pe);
		}
		return result;
	}
}
