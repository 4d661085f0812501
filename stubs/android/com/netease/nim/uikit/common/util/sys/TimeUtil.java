/* Stand-in for the NIM UIKit's TimeUtil: the date/time formatting and parsing the app uses. */
package com.netease.nim.uikit.common.util.sys;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String getDateTimeString(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * A message time as chat lists show it: "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" this
     * year, "yyyy年M月d日 HH:mm" before. abbreviate drops the time of day on days before today.
     */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(milliseconds);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        String clock = getDateTimeString(milliseconds, "HH:mm");
        String day;
        if (sameDay(time, now)) {
            return clock;
        } else if (sameDay(time, yesterday)) {
            day = "昨天";
        } else if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            day = getDateTimeString(milliseconds, "M月d日");
        } else {
            day = getDateTimeString(milliseconds, "yyyy年M月d日");
        }
        return abbreviate ? day : day + " " + clock;
    }

    /**
     * Parses a "yyyy-MM-dd" date (the form getFormatDatetime gives); null when it does not parse.
     */
    public static Date getDateFromFormatString(String formatDate) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(formatDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd" of a date whose month is 0-based (as Calendar and DatePicker give it).
     */
    public static String getFormatDatetime(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
