/*
 * Shows a safety-log screen with four entry labels, a date field and a query button, and each
 * label opens its matching add activity. Picking a date in the material date picker stores it in a
 * lazily created Calendar and writes it into the date label, so that Calendar also marks whether a
 * date has been chosen. Query will not run until then; otherwise it sends a GetSafeRecord request
 * off the main thread and shows a progress dialog until the reply arrives. A successful reply
 * opens the detail activity with the queried date string and the returned data as extras.
 */
package com.peldevio.safetymanagement.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.activities.AddSafetyActiveAct;
import com.peldevio.safetymanagement.activities.AddSafetyCheckAct;
import com.peldevio.safetymanagement.activities.AddSafetyPlanAct;
import com.peldevio.safetymanagement.activities.AddTeamMeetingAct;
import com.peldevio.safetymanagement.activities.SafetyLogDetailAct;
import com.peldevio.safetymanagement.base.BaseFragment;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.SafetyLogDetailRequest;
import com.peldevio.safetymanagement.utils.DateTimeUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

public class SafetyLogFra extends BaseFragment {

    /**
     * Created on the first tap of the date field and reused on every later tap.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Stays null until the user picks a date, and the query button checks it to tell whether a
     * date was chosen.
     */
    private Calendar calendar;
    private TextView tvDate;
    /**
     * Creates the Calendar on the first pick, so it is never null afterwards. Calendar.set takes a
     * zero-based month, and the picker's month is passed through unchanged.
     */
    private DatePickerDialog.OnDateSetListener onDateSelectListener = (datePickerDialog, year, month, dayOfMonth) -> {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.set(year, month, dayOfMonth);
        tvDate.setText(DateTimeUtils.getYearMonthDayDate(calendar.getTime()));
    };

    /**
     * The arguments Bundle is empty; nothing in this class reads it.
     */
    public static SafetyLogFra newInstance() {
        Bundle args = new Bundle();
        SafetyLogFra fra = new SafetyLogFra();
        fra.setArguments(args);
        return fra;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fra_safety_log, null, false);
    }

    @Override
    public void findViewById(View view) {
        // Every clickable view here routes to onClick and is told apart by its id.
        view.findViewById(R.id.tv_safety_active).setOnClickListener(this);
        view.findViewById(R.id.tv_safety_plan).setOnClickListener(this);
        view.findViewById(R.id.tv_safety_check).setOnClickListener(this);
        view.findViewById(R.id.tv_team_meeting).setOnClickListener(this);
        view.findViewById(R.id.btn_query).setOnClickListener(this);
        tvDate = view.findViewById(R.id.tv_select_date);
        tvDate.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_safety_active:
                startActivity(new Intent(getActivity(), AddSafetyActiveAct.class));
                break;
            case R.id.tv_safety_plan:
                startActivity(new Intent(getActivity(), AddSafetyPlanAct.class));
                break;
            case R.id.tv_safety_check:
                startActivity(new Intent(getActivity(), AddSafetyCheckAct.class));
                break;
            case R.id.tv_team_meeting:
                startActivity(new Intent(getActivity(), AddTeamMeetingAct.class));
                break;
            case R.id.btn_query:
                // Querying before any date is picked only shows a toast asking for a date, and no
                // request is sent.
                if (calendar == null) {
                    showToast("请选择查询日期");
                    return;
                }
                getSafetyLogDetail();
                break;
            case R.id.tv_select_date:
                // The dialog is built once around onDateSelectListener, and later taps show the
                // same instance again.
                if (datePickerDialog == null) {
                    datePickerDialog = DatePickerDialog.newInstance(onDateSelectListener);
                    datePickerDialog.show(getActivity().getFragmentManager(), "datePickerDialog");
                } else {
                    datePickerDialog.show(getActivity().getFragmentManager(), "datePickerDialog");
                }
                break;
        }
    }

    private void getSafetyLogDetail() {
        showProgressDialog("正在查询...");
        // The date is formatted once and used for both the request and the detail page's "date"
        // extra, so the two always match.
        final String date = DateTimeUtils.getYearMonthDayDate(calendar.getTime());
        SafetyLogDetailRequest request = new SafetyLogDetailRequest(date);
        request.setAction("GetSafeRecord");
        // The request runs on the io scheduler, its result is delivered on the main thread, and
        // the subscription goes through bindLifecycle().
        RequestClient.getRequestObservable(getRequestClient().getApi().getSafetyLogDetail(request.getParams(false, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).as(bindLifecycle())
                .subscribe(data -> {
                    dismissProgressDialog();
                    // A failure code shows the server's result text. Any other non-success code
                    // shows a message converted from the throwable the result carries.
                    if (data.getCode() != ResultPack.CODE_SUCCESS) {
                        showToast(data.getCode() == ResultPack.CODE_FAIL ? data.getResultInfo() : RequestClient.convertErrorMessage(data.getThrowable()));
                        return;
                    }
                    Intent intent = new Intent(getActivity(), SafetyLogDetailAct.class);
                    intent.putExtra("date", date);
                    intent.putExtra("data", data.getData());
                    startActivity(intent);
                }, throwable -> {
                    dismissProgressDialog();
                    showToast("查询失败");
                });
    }
}
