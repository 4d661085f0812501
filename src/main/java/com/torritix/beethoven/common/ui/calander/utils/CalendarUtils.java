/*
 * Converts calendar dates to Monday-based week numbers counted from the epoch, so two dates can be
 * compared by week. getWeeksAgo subtracts the two week numbers. weekIndex turns a date into a
 * whole epoch day, and weekIndexOfDay groups those days into weeks.
 */
package com.torritix.beethoven.common.ui.calander.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 日历计算，周一为一周的第一天
 */
public class CalendarUtils {

    /**
     * Milliseconds in one day. It divides UTC millis into whole epoch days.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * 第二个日期所在的周与第一个日期所在的周相差几周：同一周为 0，下一周为 1，上一周为 -1。月份从 0 开始。
     */
    public static int getWeeksAgo(int year1, int month1, int day1, int year2, int month2, int day2) {
        return weekIndex(year2, month2, day2) - weekIndex(year1, month1, day1);
    }

    /**
     * 自 1970-01-01 那一周起的周序号（1970-01-01 是周四，所以加 3 天使周一对齐）
     */
    private static long weekIndexOfDay(long epochDay) {
        // Epoch day 3 maps to week 0 and epoch day 4, the next Monday, maps to week 1. floorDiv
        // keeps days before the epoch in the right week, so day -3 maps to 0 and day -4 maps to
        // -1.
        return Math.floorDiv(epochDay + 3, 7);
    }

    private static int weekIndex(int year, int month, int day) {
        // In UTC the day length is fixed, so the division below is exact.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the time fields, so the millis fall at midnight.
        calendar.clear();
        calendar.set(year, month, day);
        return (int) weekIndexOfDay(Math.floorDiv(calendar.getTimeInMillis(), DAY_MILLIS));
    }
}
