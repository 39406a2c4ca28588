// Stand-in for MaterialDateTimePicker's com.wdullaer.materialdatetimepicker.Utils (the variant the app uses
// is not served by any registry): calendar helpers for the date range limiter.
package com.wdullaer.materialdatetimepicker;

import java.util.Calendar;

public class Utils {

    /** Moves the calendar, in place, to midnight on the first day of its month, and returns it. */
    public static Calendar trimToFirstDayMidnight(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
