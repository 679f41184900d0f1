/*
 * Offers two static helpers: reading a string from the default SharedPreferences, and resetting a
 * Calendar to the start of its day.
 */
package com.lormevio.accounting.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class Utility {
    /** A string from the app's default SharedPreferences; null when absent. */
    public static String getSpString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * Keeps the date and time zone and zeroes the clock: 2026-03-10 14:25:07.300 becomes
     * 2026-03-10 00:00:00.000. HOUR_OF_DAY is used instead of HOUR so afternoon times are cleared
     * too.
     */
    public static void clearTimeFields(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
