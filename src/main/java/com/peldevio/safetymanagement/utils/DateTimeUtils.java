/*
 * Formats a Date as year-month-day text.
 */
package com.peldevio.safetymanagement.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateTimeUtils {

    /**
     * @return 形如 2019-05-08 的日期
     */
    public static String getYearMonthDayDate(Date date) {
        // A new SimpleDateFormat is built on each call, so no instance of this non-thread-safe
        // class is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
