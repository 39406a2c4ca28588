// Stand-in for MaterialDateTimePicker's date.DatePickerDialog (the variant the app uses is not served by any
// registry): a DialogFragment showing the framework's date picker dialog; its OK button reports the date
// through OnDateSetListener.
package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {
    private OnDateSetListener mCallBack;
    private int mYear;
    private int mMonth;
    private int mDay;

    /** Starts on today's date. */
    public static DatePickerDialog newInstance(OnDateSetListener callBack) {
        Calendar now = Calendar.getInstance();
        return newInstance(callBack, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    /** monthOfYear is 0-based, as Calendar.MONTH. */
    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mCallBack = callBack;
        dialog.setDate(year, monthOfYear, dayOfMonth);
        return dialog;
    }

    private void setDate(int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
    }

    /** Shows the picker again, starting on the calendar's date. */
    public void showWithTime(FragmentManager manager, String tag, Calendar calendar) {
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
            setDate(year, month, dayOfMonth);
            if (mCallBack != null) {
                mCallBack.onDateSet(this, year, month, dayOfMonth);
            }
        }, mYear, mMonth, mDay);
    }

    public interface OnDateSetListener {
        /** monthOfYear is 0-based, as Calendar.MONTH. */
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }
}
