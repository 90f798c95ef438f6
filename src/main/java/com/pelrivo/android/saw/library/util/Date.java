/*
 * Static helpers that turn Unix timestamps in seconds, Joda LocalDate values and Calendar
 * instances into German display strings, and that answer day, today and night questions. Each
 * timestamp formatter multiplies by 1000 into a Calendar in the device time zone and formats with
 * a SimpleDateFormat in Locale.GERMANY, and any exception there is logged and answered with an
 * empty string. Day-relative labels come from compareDateWithToday, which counts calendar days
 * from today, and isToday builds on it too.
 */
package com.pelrivo.android.saw.library.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class Date
{
    /**
     * compare a day with today
     */
    public static int compareDateWithToday(Calendar aDate) {
        // Counts whole calendar days from today to aDate, ignoring the time of day, so tomorrow
        // gives 1, yesterday -1 and the same date 0.
        return Days.daysBetween(LocalDate.now(), LocalDate.fromCalendarFields(aDate)).getDays();
    }

    /**
     * compare a time with now
     */
    private static int compareTimeWithNow(Calendar aDate) {
        Calendar today = Calendar.getInstance();
        // Uses the 12-hour HOUR field, so 14:00 and 02:00 both read 2. When the hour difference is
        // below 1, the minute difference replaces it: 10:45 against a current 10:20 gives 0 hours
        // and then 25.
        int result = aDate.get(Calendar.HOUR) - today.get(Calendar.HOUR);
        if (result < 1)
        {
            result = aDate.get(Calendar.MINUTE) - today.get(Calendar.MINUTE);
        }
        return result;
    }

    public static String getFormatedDateForBreakingNewsFromTimeStamp(Long aTimeStamp)
    {

        try
        {
            Calendar c = Calendar.getInstance();
            // The timestamp is in seconds. A null Long fails on unboxing here, and the catch turns
            // that into an empty string.
            c.setTimeInMillis(aTimeStamp * 1000L);
            java.util.Date date = c.getTime();
            // Gives the day, the full German month name, a four-digit year and a 24-hour time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMM yyyy HH:mm", Locale.GERMANY);
            return sdf.format(date);
        }
        catch (Exception e)
        {



            Log.e("Date", "getFormatedDateForTrafficFromTimeStamp :", e);

        }

        return "";
    }

    public static String getFormatedDateForTrafficFromTimeStamp(Long aTimeStamp)
    {

        try
        {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(aTimeStamp * 1000L);
            java.util.Date date = c.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
            // The German " Uhr" suffix is appended after formatting, behind a numeric date and a
            // 24-hour time.
            return sdf.format(date)+" Uhr";
        }
        catch (Exception e)
        {



            Log.e("Date", "getFormatedDateForTrafficFromTimeStamp :", e);

        }

        return "";
    }

    public static String getFormatedDateFromTimeStamp_dd_MMMM_yyyy(Long aTimeStamp)
    {

        try
        {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(aTimeStamp * 1000L);
            java.util.Date date = c.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMM yyyy", Locale.GERMANY);
            return sdf.format(date);
        }
        catch (Exception e)
        {



            Log.e("Date", "getFormatedDateForTrafficFromTimeStamp :", e);

        }

        return "";
    }

    public static String getFormatedTimeForPlayList(String aTimeStamp) {

        // Integer.MAX_VALUE matches neither case, so this overload always returns aTimeStamp
        // unchanged.
        return getFormatedTimeForPlayList(aTimeStamp, Integer.MAX_VALUE);

    }

    public static String getFormatedTimeForPlayList(String aTimeStamp, int type) {

        // Types 0 and 1 replace the time with fixed German labels. Any other value passes
        // aTimeStamp through untouched, including null.
        switch (type)
        {
            case 0:
            return "Gleich";

            case 1:
                try {
                    return "Jetzt";
                } catch (Exception e) {
                    Log.e("Date", "an error :", e);
                }

                return "";

            default:
                return aTimeStamp;
        }
    }

    public static String getFormatedTimeFromTimeStamp(String aTimeStamp) {

        try {
            Calendar c = Calendar.getInstance();
            // The string is parsed as seconds. A non-numeric or null value throws inside the try
            // and yields an empty string.
            Long time = Long.valueOf(aTimeStamp) * 1000L;
            c.setTimeInMillis(time);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMANY);
            java.util.Date date = c.getTime();
            // Only dates 0, 1 and 2 days ahead get a day word. Past dates and dates three or more
            // days ahead fall to the default and show only the HH:mm time, with no date.
            switch (Date.compareDateWithToday(c)) {
                case 0:
                    return "Heute";

                case 1:
                    return "Morgen";

                case 2:
                    return "Übermorgen";

                default:
                    SimpleDateFormat pretty = sdf;
                    return pretty.format(date);

            }
        } catch (Exception e) {
            Log.e("Date", "an error :", e);
        }

        return "";
    }

    public static String getFormattedDateFromTimeStamp(Long aTimeStamp, String aDateFormat)
    {
        try
        {
            Calendar c = Calendar.getInstance();

            aTimeStamp *= 1000L;
            c.setTimeInMillis(aTimeStamp);
            java.util.Date date = c.getTime();


            // An invalid pattern throws IllegalArgumentException here, and the catch turns that
            // into an empty string.
            SimpleDateFormat pretty = new SimpleDateFormat(aDateFormat, Locale.GERMANY);
            return pretty.format(date);
        }
        catch (Exception e)
        {
            Log.e("Date", "an error :", e);
        }

        return "";
    }

    /**
     * "Heute" is returned when aDate equals LocalDate.now(), and "Gestern" when it equals LocalDate.now().minusDays(1). Any
     * other date gives the German weekday name.
     */
    public static String getFormattedDayForPlaylistDaySwitcher(LocalDate aDate)
    {
        if (aDate.equals(LocalDate.now()))
        {
            return "Heute";
        }
        else if (aDate.equals(LocalDate.now().minusDays(1)))
        {
            return "Gestern";
        }

        // Joda formats the full German weekday name, so a Monday gives "Montag".
        return aDate.toString("EEEE", Locale.GERMANY);
    }

    public static String getFormattedTimeForPlaylistDaySwitcher(LocalDate aDate)
    {
            return aDate.toString("dd. MMMM yyyy", Locale.GERMANY);
    }



    public static String getNowWithFormat(String aFormat)
    {
        Calendar c = Calendar.getInstance();
        // Unlike the other formatters, this one uses the device's default locale, so month and
        // weekday names follow the system language.
        SimpleDateFormat df = new SimpleDateFormat(aFormat, Locale.getDefault());
        return df.format(c.getTime());
    }

    /**
     * The loop runs once per second of input and rolls over after 59, so 60 gives "01:00" and
     * 125 gives "02:05". Zero or a negative value gives "00:00".
     */
    public static String getTime(int seconds)
    {
        int hours = 0;
        int minutes = 0;
        for (int i = 0; i < seconds; i++)
        {
            if (minutes < 59)
            {
                minutes++;
            }
            else
            {
                hours++;
                minutes = 0;
            }
        }

        String zeit = "";
        try
        {
            // Only values below 10 are zero-padded, so 6000 seconds gives 100 and prints as
            // "100:00".
            if (hours < 10)
            {
                zeit += "0" + hours;
            }
            else
            {
                zeit += hours;
            }
            zeit += ":";
            if (minutes < 10)
            {
                zeit += "0" + minutes;
            }
            else
            {
                zeit += minutes;
            }
        }
        catch (Exception e)
        {
            Log.e("Date", "getTime :", e);
            return "";
        }
        return zeit;
    }

    public static boolean isNight()
    {
        Calendar c = Calendar.getInstance();
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);

        // True from 23:00 through 04:59 local time, since HOUR_OF_DAY runs 0 to 23 and hours 5 to
        // 22 count as day.
        return hourOfDay < 5 || hourOfDay > 22;
    }

    public static boolean isSameDay(Calendar date1, Calendar date2) {

        // Either argument being null gives false. Era, year and day-of-year are each read in their
        // own Calendar's time zone.
        return date1 != null && date2 != null && date1.get(Calendar.ERA) == date2.get(Calendar.ERA) &&
                date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
                date1.get(Calendar.DAY_OF_YEAR) ==  date2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Compares the full calendar date, so the same date in another year does not count as today.
     */
    public static boolean isToday(Calendar date) {

        return compareDateWithToday(date) == 0;
    }
}
