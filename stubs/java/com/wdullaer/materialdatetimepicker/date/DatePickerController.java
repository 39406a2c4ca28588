// Stand-in for MaterialDateTimePicker's date.DatePickerController (the variant the app uses is not served by
// any registry): what a date range limiter asks of its picker.
package com.wdullaer.materialdatetimepicker.date;

import java.util.TimeZone;

public interface DatePickerController {
    TimeZone getTimeZone();
}
