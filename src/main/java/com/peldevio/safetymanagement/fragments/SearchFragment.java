/*
 * Offers four ways to find a person: by identity number, by name, by QR scan, and through a
 * certificate screen. The identity and name buttons each open an input dialog, and its confirm
 * button calls doSearch. doSearch builds the matching request, asks for at most two rows and
 * chooses the next screen from the reply. One person opens the detail activity, several open the
 * list activity, and none or a failure code shows a not-found alert. Any other code shows an alert
 * whose retry calls doSearch again with the same input. Scanning first checks the camera
 * permission, asking for it under request code 1 and starting the scanner from
 * onRequestPermissionsResult once it is granted.
 */
package com.peldevio.safetymanagement.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.activities.PeopleActivity;
import com.peldevio.safetymanagement.activities.PeopleListActivity;
import com.peldevio.safetymanagement.base.BaseFragment;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.IdentityRequest;
import com.peldevio.safetymanagement.http.request.NameRequest;
import com.peldevio.safetymanagement.model.Person;
import com.peldevio.safetymanagement.qrcode.QRScan;
import com.peldevio.safetymanagement.qrcode.QRScanConfig;
import com.peldevio.safetymanagement.utils.Log;
import com.peldevio.safetymanagement.utils.StrUtils;
import com.peldevio.safetymanagement.utils.Tools;
import com.peldevio.safetymanagement.view.certificatemain.CertificateMainActivity;
import com.peldevio.safetymanagement.widget.ClearableEditText;
import com.peldevio.safetymanagement.widget.SoftKeyboardStateWatcher;
import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SearchFragment extends BaseFragment {

    /**
     * These are the alert kinds passed to showDialog. Kind 1 uses the two-button retry layout, and
     * kinds 2 and 3 use the one-button not-found layout.
     */
    private final int ALERT_NETWORK_ERROR = 1;
    private final int ALERT_ID_ERROR = 2;
    private final int ALERT_NAME_ERROR = 3;

    /**
     * The fragment's root layout, passed to each SoftKeyboardStateWatcher that the input dialogs
     * create.
     */
    private LinearLayout mLlRoot;

    public SearchFragment() {
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void findViewById(View v) {

        mLlRoot = v.findViewById(R.id.ll_root);
        Button identitySearch = v.findViewById(R.id.identity_search);
        Button nameSearch = v.findViewById(R.id.name_search);
        Button scanSearch = v.findViewById(R.id.scan_search);
        Button certSearch = v.findViewById(R.id.cert_search);

        // setCompoundDrawables draws each drawable at its own bounds, so the bounds must be set
        // first. Bounds 0, 13, 74, 87 in standard units make a 74 by 74 box (87 minus 13 is 74)
        // pushed 13 units down, and Tools.stdPx2pxInWidth scales each value to the screen.
        Drawable identitySearchDrawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.self_ic_identitysearch, null);
        identitySearchDrawable.setBounds(0, Tools.stdPx2pxInWidth(getActivity(), 13),
                Tools.stdPx2pxInWidth(getActivity(), 74), Tools.stdPx2pxInWidth(getActivity(), 87));
        identitySearch.setCompoundDrawables(null, identitySearchDrawable, null, null);

        Drawable nameSearchDrawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.self_ic_namesearch, null);
        nameSearchDrawable.setBounds(0, Tools.stdPx2pxInWidth(getActivity(), 13),
                Tools.stdPx2pxInWidth(getActivity(), 74), Tools.stdPx2pxInWidth(getActivity(), 87));
        nameSearch.setCompoundDrawables(null, nameSearchDrawable, null, null);

        Drawable scanSearchDrawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.self_ic_scan, null);
        scanSearchDrawable.setBounds(0, Tools.stdPx2pxInWidth(getActivity(), 13),
                Tools.stdPx2pxInWidth(getActivity(), 74), Tools.stdPx2pxInWidth(getActivity(), 87));
        scanSearch.setCompoundDrawables(null, scanSearchDrawable, null, null);

        Drawable certSearchDrawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.self_ic_certificate_search, null);
        certSearchDrawable.setBounds(0, Tools.stdPx2pxInWidth(getActivity(), 13),
                Tools.stdPx2pxInWidth(getActivity(), 74), Tools.stdPx2pxInWidth(getActivity(), 87));
        certSearch.setCompoundDrawables(null, certSearchDrawable, null, null);

        // throttleFirst keeps only the first click in each 800 ms window, so a quick double tap
        // opens one dialog or screen rather than two. Each subscription goes through
        // bindLifecycle().
        RxView.clicks(identitySearch).throttleFirst(800, TimeUnit.MILLISECONDS).as(bindLifecycle()).subscribe(o -> {
            showIdentifySearchDialog();
        });

        RxView.clicks(nameSearch).throttleFirst(800, TimeUnit.MILLISECONDS).as(bindLifecycle()).subscribe(o -> {
            showNameSearchDialog();
        });

        RxView.clicks(scanSearch).throttleFirst(800, TimeUnit.MILLISECONDS).as(bindLifecycle()).subscribe(o -> {
            checkCameraPermission();
        });

        RxView.clicks(certSearch).throttleFirst(800, TimeUnit.MILLISECONDS).as(bindLifecycle()).subscribe(o -> {
            showCert();
        });
    }

    private void showCert() {
        Intent i = new Intent(getActivity(), CertificateMainActivity.class);
        startActivity(i);
    }

    /**
     * Starts the scanner at once if the camera permission is held. Otherwise it requests the
     * permission with code 1, and onRequestPermissionsResult continues the flow.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                    1);
        } else {
            startScan();
        }
    }

    private void startScan() {
        QRScanConfig config = new QRScanConfig();
        config.withTitle("扫一扫");
        QRScan.of(config).start(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1, the camera request from checkCameraPermission, is handled. If the first
        // result is a grant, the scanner starts; an empty result array or a denial shows the
        // denied hint instead.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    showToast(getString(R.string.per_camera_denied_hint));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Shows the identity-number dialog. Input is capped at 18 characters, and confirm searches
     * only when StrUtils.isIdentityId accepts the text. Otherwise the field shows an error and
     * takes focus again, and the dialog stays open.
     */
    private void showIdentifySearchDialog() {
        final LinearLayout root = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_identity_input, null);
        final AlertDialog searchDialog = new AlertDialog.Builder(getActivity()).create();
        final ClearableEditText etInput = root.findViewById(R.id.dialog_input);

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed part. A 19th character trims the
                // text back to the first 18 and shows a hint. The setText call runs this watcher
                // again, but the shorter text skips the trim, so it stops after one pass. The
                // cursor is then moved to the end.
                String text = etInput.getText().toString();
                Log.d("StrUtils",
                        "S: " + s + " start: " + start + " before: " + before + " count: " + count);
                if (text.length() > 18) {
                    etInput.setText(text.substring(0, 18));
                    showToast(getString(R.string.verify_identity_num_hint));
                }
                etInput.setSelection(etInput.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The window's content is replaced only after show(), because showing an AlertDialog
        // installs its own layout, which would overwrite a view set earlier.
        searchDialog.show();
        searchDialog.getWindow().setContentView(root);
        WindowManager.LayoutParams params = searchDialog.getWindow().getAttributes();
        // Width is 504 standard units scaled by Tools.stdPx2pxInWidth, the same width the name
        // dialog and the alerts use.
        params.width = Tools.stdPx2pxInWidth(getActivity(), 504);
        searchDialog.getWindow().setAttributes(params);
        // An AlertDialog without an editable view of its own carries these flags, which stop the
        // soft keyboard from attaching. Clearing them lets the EditText in the custom layout take
        // input.
        searchDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Gaining focus forces the keyboard open. The focus request below is posted, so it runs on
        // a later main-thread pass after the dialog has been shown.
        etInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        root.post(new Runnable() {
            @Override
            public void run() {
                etInput.requestFocus();
            }
        });

        // When the keyboard closes, focus is cleared from the field. The next tap then gains focus
        // again, and the focus listener reopens the keyboard.
        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(mLlRoot, getActivity());
        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            }

            @Override
            public void onSoftKeyboardClosed() {
                etInput.clearFocus();
            }
        });


        Button btnCancel = root.findViewById(R.id.dialog_cancel_button);
        // The keyboard was forced open with SHOW_FORCED, so each button hides it before
        // dismissing. The root is also removed from its parent container.
        btnCancel.setOnClickListener(v -> {
            imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
            ((ViewGroup) root.getParent()).removeView(root);
            searchDialog.dismiss();
        });

        Button btnSearch = root.findViewById(R.id.dialog_ok_button);
        btnSearch.setOnClickListener(v -> {
            String input = etInput.getText().toString();
            if (StrUtils.isIdentityId(input)) {
                imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
                doSearch("identity", input);
                ((ViewGroup) root.getParent()).removeView(root);
                searchDialog.dismiss();
            } else {
                etInput.setError(getString(R.string.wrong_num_length_hint));
                etInput.requestFocus();
            }
        });
    }

    /**
     * Uses the same dialog setup as the identity dialog but has no length cap or format check.
     * Whatever text is entered, including an empty string, is sent as a name search.
     */
    private void showNameSearchDialog() {
        final LinearLayout root = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_name_input, null);
        final AlertDialog nameDialog = new AlertDialog.Builder(getActivity()).create();
        nameDialog.show();
        nameDialog.getWindow().setContentView(root);
        WindowManager.LayoutParams params = nameDialog.getWindow().getAttributes();
        params.width = Tools.stdPx2pxInWidth(getActivity(), 504);
        nameDialog.getWindow().setAttributes(params);
        nameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final EditText etInput = root.findViewById(R.id.dialog_input);

        etInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        root.post(() -> etInput.requestFocus());

        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(mLlRoot, getActivity());
        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            }

            @Override
            public void onSoftKeyboardClosed() {
                etInput.clearFocus();
            }
        });


        Button btnCancel = root.findViewById(R.id.dialog_cancel_button);
        btnCancel.setOnClickListener(v -> {
            imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
            ((ViewGroup) root.getParent()).removeView(root);
            nameDialog.dismiss();
        });

        Button btnSearch = root.findViewById(R.id.dialog_ok_button);
        btnSearch.setOnClickListener(v -> {
            imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
            doSearch("name", ((EditText) root.findViewById(R.id.dialog_input)).getText().toString());
            ((ViewGroup) root.getParent()).removeView(root);
            nameDialog.dismiss();
        });
    }

    /**
     * type is expected to be "identity" or "name"; any other value leaves the parameter map empty,
     * and the request is still sent. Both branches ask for page 1 with 2 rows, which is enough to
     * tell one match from several.
     */
    public void doSearch(String type, final String requestString) {
        showProgressDialog(getString(R.string.searching));
        Map<String, String> map = new HashMap<>();
        if (type.equals("identity")) {
            IdentityRequest request = new IdentityRequest();
            request.setAction("GetPersonsByIdentifyID");
            request.setIdentifyID(requestString);
            request.setRows(2);
            request.setPage(1);
            map = request.getParams(true, true);
        } else if (type.equals("name")) {
            NameRequest request = new NameRequest();
            request.setAction("GetPersonsByName");
            request.setName(requestString);
            request.setRows(2);
            request.setPage(1);
            map = request.getParams(true, true);
        }

        RequestClient.getRequestObservable(getRequestClient().getApi().searchPerson(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).as(bindLifecycle())
                .subscribe(data -> {
                    dismissProgressDialog();
                    // For example, a success carrying one person opens that person's detail page
                    // directly. Two people go to the selection list along with the query and the
                    // type. An empty or null list is handled like a failure code and shows the
                    // not-found alert for the type.
                    if (data.getCode() == ResultPack.CODE_SUCCESS) {
                        List<Person> list = data.getData();
                        if (list != null && list.size() > 0) {
                            if (list.size() == 1) {
                                openMain(list.get(0).getIdentifyID(), list.get(0).getID());
                            } else {
                                openSelect(list, requestString, type);
                            }
                        } else {
                            switch (type) {
                                case "name":
                                    showDialog(ALERT_NAME_ERROR, type, requestString);
                                    break;
                                case "identity":
                                    showDialog(ALERT_ID_ERROR, type, requestString);
                                    break;
                            }
                        }
                    } else if (data.getCode() == ResultPack.CODE_FAIL) {
                        switch (type) {
                            case "name":
                                showDialog(ALERT_NAME_ERROR, type, requestString);
                                break;
                            case "identity":
                                showDialog(ALERT_ID_ERROR, type, requestString);
                                break;
                        }
                    } else {
                        // Any other code is treated as a network problem and shows the alert that
                        // offers retry.
                        showDialog(ALERT_NETWORK_ERROR, type, requestString);
                    }
                }, throwable -> {
                    // A thrown error shows only a toast with the converted message; unlike a
                    // network code, it gives no retry dialog.
                    dismissProgressDialog();
                    showToast(RequestClient.convertErrorMessage(throwable));
                });
    }

    /**
     * searchText is either the ID number or the name. Retry reuses it together with type.
     * The name not-found message also puts it into the text.
     */
    private void showDialog(int alertType, final String type, final String searchText) {
        int dialogLayout;
        // Network errors use the two-button layout so that both retry and cancel are available,
        // while the not-found alerts have a single OK button.
        if (alertType == ALERT_NETWORK_ERROR) {
            dialogLayout = R.layout.dialog_two_button;
        } else {
            dialogLayout = R.layout.dialog_one_button;
        }


        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        // Touching outside does not close the alert, so a button press is needed. The keyboard is
        // kept hidden, and the transparent window background leaves only the layout's own drawing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView alertText = dialog.findViewById(R.id.dialog_text);
        Button okButton = dialog.findViewById(R.id.dialog_ok_button);

        switch (alertType) {
            case ALERT_NETWORK_ERROR:
                final Button cancelButton = dialog.findViewById(R.id.dialog_cancel_button);
                alertText.setText(getString(R.string.search_network_error));
                okButton.setText(R.string.retry);
                // Retry dismisses first and then calls doSearch with the same type and text. That
                // shows the progress dialog again and may lead to a new alert.
                okButton.setOnClickListener(v -> {
                    dialog.dismiss();
                    doSearch(type, searchText);
                });

                cancelButton.setOnClickListener(v -> dialog.dismiss());
                break;

            case ALERT_ID_ERROR:
                okButton = dialog.findViewById(R.id.dialog_ok_button);
                alertText.setText(R.string.search_wrong_identity);
                okButton.setOnClickListener(v -> dialog.dismiss());
                break;
            case ALERT_NAME_ERROR:
                okButton = dialog.findViewById(R.id.dialog_ok_button);
                // The name not-found resource is used as a format pattern, and searchText fills
                // its placeholder. The identity message is set as plain text with no argument.
                alertText.setText(String.format(getString(R.string.search_not_found), searchText));
                okButton.setOnClickListener(v -> dialog.dismiss());
                break;
        }

        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The width is applied after show(), as in the input dialogs.
        layoutParams.width = Tools.stdPx2pxInWidth(getActivity(), 504);
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * 打开人员详情页面
     *
     * @param identity identity
     * @param id       id
     */
    private void openMain(String identity, String id) {
        // The detail page gets the person's ID under "id" and the identity number under
        // "identity".
        Intent i = new Intent(getActivity(), PeopleActivity.class);
        i.putExtra("id", id);
        i.putExtra("identity", identity);
        startActivity(i);
    }

    /**
     * 打开人员列表页面
     *
     * @param list          搜索查询的人员列表
     * @param searchContent 搜索关键词
     * @param dataType      数据类型
     */
    private void openSelect(List<Person> list, String searchContent, String dataType) {
        // The list is sent as a single Gson JSON string under "search_result", which the list page
        // has to parse back into Person objects.
        final Gson gson = new Gson();
        String listData = gson.toJson(list);
        Intent i = new Intent(getActivity(), PeopleListActivity.class);
        i.putExtra("data_type", dataType);
        i.putExtra("search_result", listData);
        i.putExtra("word", searchContent);
        startActivity(i);
    }

    public static SearchFragment newInstance() {
        SearchFragment fra = new SearchFragment();

        // The arguments Bundle is empty; nothing in this class reads it.
        Bundle args = new Bundle();
        fra.setArguments(args);

        return fra;
    }
}
