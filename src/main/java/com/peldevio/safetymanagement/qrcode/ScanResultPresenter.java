/*
 * Takes a scan outcome from QRScanActivity and decides what to show. Scanned text is classified by
 * QrCodeParser, then routed to a person, identity or training-record lookup, to a viewer intent
 * for other URLs, or to a rescan dialog. Each lookup shows a progress dialog, runs on the io
 * scheduler, delivers on the main thread bound to the activity lifecycle, and on success opens a
 * result screen through openResultActivity. Failures lead to a dialog whose buttons retry, rescan,
 * copy or finish. onDestroy clears the activity and client references, so later calls would find
 * them null.
 */
package com.peldevio.safetymanagement.qrcode;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.activities.CommonFragmentActivity;
import com.peldevio.safetymanagement.activities.PeopleActivity;
import com.peldevio.safetymanagement.activities.PeopleListActivity;
import com.peldevio.safetymanagement.enums.CommonFragmentActivityType;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.request.IdRequest;
import com.peldevio.safetymanagement.http.request.IdentityRequest;
import com.peldevio.safetymanagement.model.Person;
import com.peldevio.safetymanagement.model.Record;
import com.peldevio.safetymanagement.model.TrainRecord;
import com.peldevio.safetymanagement.utils.Tools;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ScanResultPresenter {
    /**
     * These codes choose which dialog showErrorDialog builds and what its retry button repeats.
     * They are separate from QrCodeParser's constants.
     */
    private static final int TYPE_SCAN = 1;
    private static final int TYPE_PERSON_ID = 2;
    private static final int TYPE_IDENTITY = 3;
    private static final int TYPE_RECORD_ID = 4;
    private static final int TYPE_URL = 5;
    private QRScanActivity mRootView;
    private RequestClient mRequestClient;
    /**
     * Raw text of the last successful scan. doRecordId forwards it to the training-record screen,
     * and the rescan button clears it.
     */
    private String mQrResultText;

    public ScanResultPresenter(QRScanActivity rootView, RequestClient requestClient) {
        mRootView = rootView;
        mRequestClient = requestClient;
    }

    protected void onDestroy() {
        mRootView = null;
        mRequestClient = null;
        mQrResultText = null;
    }

    /**
     * Only a success goes on to parsing. Every other code shows a toast naming the cause and
     * closes the scanner, with RESULT_UNKNOWN falling to the generic message.
     */
    protected void onResult(QRScanResult result) {
        if (result.getResultCode() == QRScanResult.RESULT_SUCCESS) {
            mQrResultText = result.getResult();
            handleResult(mQrResultText);
        } else {
            if (result.getResultCode() == QRScanResult.RESULT_PERMISSION_REFUSED) {
                mRootView.showToast("获取相机权限失败");
            } else if (result.getResultCode() == QRScanResult.RESULT_CAMERA_ERROR) {
                mRootView.showToast("打开相机失败");
            } else {
                mRootView.showToast("扫描错误");
            }
            mRootView.finish();
        }
    }

    /**
     * An HTTP code whose info is neither a person nor a record, including one with missing
     * parameters, opens as a URL rather than showing the error dialog. JSON and old-format codes
     * with INFO_NONE get the rescan dialog. INFO_PERSON_IDENTIFY is produced only by the old
     * format.
     */
    private void handleResult(String text) {
        QrCodeParser parser = new QrCodeParser(text);
        if (parser.getCodeType() == QrCodeParser.TYPE_HTTP) {
            if (parser.getCodeInfo() == QrCodeParser.INFO_PERSON_ID) {
                doPersonId(parser.getInfo());
            } else if (parser.getCodeInfo() == QrCodeParser.INFO_RECORD_ID) {
                doRecordId(parser.getInfo());
            } else {
                doUrl(parser.getCodeStr());
            }
        } else if (parser.getCodeType() != QrCodeParser.TYPE_NONE) {
            if (parser.getCodeInfo() == QrCodeParser.INFO_PERSON_ID) {
                doPersonId(parser.getInfo());
            } else if (parser.getCodeInfo() == QrCodeParser.INFO_PERSON_IDENTIFY) {
                doIdentity(parser.getInfo());
            } else if (parser.getCodeInfo() == QrCodeParser.INFO_RECORD_ID) {
                doRecordId(parser.getInfo());
            } else {
                showErrorDialog(TYPE_SCAN, null, null);
            }
        } else {
            showErrorDialog(TYPE_SCAN, null, null);
        }
    }

    private void doIdentity(final String identity) {
        mRootView.showProgressDialog(mRootView.getString(R.string.searching));
        IdentityRequest request = new IdentityRequest();
        request.setAction("GetPersonsByIdentifyID");
        request.setIdentifyID(identity);
        // Asking for two rows is enough to tell a single match, which opens directly, from more
        // than one, which opens a selection list.
        request.setRows(2);
        request.setPage(1);
        RequestClient.getRequestObservable(mRequestClient.getApi().searchPerson(request.getParams(true, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(mRootView.bindLifecycle())
                .subscribe(pack -> {
                    // The pack code has three outcomes. Success opens a screen, or shows an error
                    // if the data is empty. CODE_FAIL shows the server's own message. Any other
                    // code shows a toast from the pack's throwable plus the generic failure text.
                    // Every branch dismisses the progress dialog before showing the next UI.
                    if (pack.getCode() == ResultPack.CODE_SUCCESS) {
                        mRootView.dismissProgressDialog();
                        List<Person> data = pack.getData();
                        if (data != null && data.size() > 0) {
                            if (data.size() == 1) {
                                openMain(data.get(0).getIdentifyID(), data.get(0).getID());
                            } else {
                                openSelect(data, identity);
                            }
                        } else {
                            showErrorDialog(TYPE_IDENTITY, mRootView.getString(R.string.search_fail), identity);
                        }
                    } else if (pack.getCode() == ResultPack.CODE_FAIL) {
                        mRootView.dismissProgressDialog();
                        showErrorDialog(TYPE_IDENTITY, pack.getResultInfo(), identity);
                    } else {
                        mRootView.dismissProgressDialog();
                        mRootView.showToast(RequestClient.convertErrorMessage(pack.getThrowable()));
                        showErrorDialog(TYPE_IDENTITY, mRootView.getString(R.string.search_fail), identity);
                    }
                }, e -> {
                    mRootView.dismissProgressDialog();
                    mRootView.showToast(RequestClient.convertErrorMessage(e));
                    showErrorDialog(TYPE_IDENTITY, mRootView.getString(R.string.search_fail), identity);
                });
    }

    /**
     * Opens the person screen with the identity number from the returned Record, but with the
     * scanned id rather than any id held in the record.
     */
    private void doPersonId(final String id) {
        mRootView.showProgressDialog(mRootView.getString(R.string.searching));
        IdRequest request = new IdRequest();
        request.setAction("GetPerson");
        request.setId(id);
        RequestClient.getRequestObservable(mRequestClient.getApi().getPersonRecord(request.getParams(true, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(mRootView.bindLifecycle())
                .subscribe(pack -> {
                    if (pack.getCode() == ResultPack.CODE_SUCCESS) {
                        mRootView.dismissProgressDialog();
                        Record data = pack.getData();
                        if (data != null) {
                            openMain(data.getIdentityId(), id);
                        } else {
                            showErrorDialog(TYPE_PERSON_ID, mRootView.getString(R.string.search_fail), id);
                        }
                    } else if (pack.getCode() == ResultPack.CODE_FAIL) {
                        mRootView.dismissProgressDialog();
                        showErrorDialog(TYPE_PERSON_ID, pack.getResultInfo(), id);
                    } else {
                        mRootView.dismissProgressDialog();
                        mRootView.showToast(RequestClient.convertErrorMessage(pack.getThrowable()));
                        showErrorDialog(TYPE_PERSON_ID, mRootView.getString(R.string.search_fail), id);
                    }
                }, e -> {
                    mRootView.dismissProgressDialog();
                    mRootView.showToast(RequestClient.convertErrorMessage(e));
                    showErrorDialog(TYPE_PERSON_ID, mRootView.getString(R.string.search_fail), id);
                });
    }

    private void doRecordId(final String id) {
        mRootView.showProgressDialog(mRootView.getString(R.string.searching));
        IdRequest request = new IdRequest();
        request.setAction("GetRecordByID");
        request.setId(id);
        RequestClient.getRequestObservable(mRequestClient.getApi().getPersonTrainRecord(request.getParams(true, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(mRootView.bindLifecycle())
                .subscribe(pack -> {
                    if (pack.getCode() == ResultPack.CODE_SUCCESS) {
                        mRootView.dismissProgressDialog();

                        TrainRecord data = pack.getData();
                        if(data != null) {
                            // mQrResultText is not cleared on retry, so a retried lookup still
                            // forwards the original scan text.
                            openTrainRecord(data, mQrResultText, id);
                        }else {
                            showErrorDialog(TYPE_RECORD_ID, mRootView.getString(R.string.search_fail), id);
                        }
                    } else if (pack.getCode() == ResultPack.CODE_FAIL) {
                        mRootView.dismissProgressDialog();
                        showErrorDialog(TYPE_RECORD_ID, pack.getResultInfo(), id);
                    } else {
                        mRootView.dismissProgressDialog();
                        mRootView.showToast(RequestClient.convertErrorMessage(pack.getThrowable()));
                        showErrorDialog(TYPE_RECORD_ID, mRootView.getString(R.string.search_fail), id);
                    }
                }, e -> {
                    mRootView.dismissProgressDialog();
                    mRootView.showToast(RequestClient.convertErrorMessage(e));
                    showErrorDialog(TYPE_RECORD_ID, mRootView.getString(R.string.search_fail), id);
                });

    }

    /**
     * Nothing is fetched. The URL goes to any app handling ACTION_VIEW, and on success the scanner
     * stays open. If starting the activity throws, for example because no app handles it, the
     * dialog offers to copy the URL instead.
     */
    private void doUrl(final String url) {
        Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mRootView.startActivity(intent);
        } catch (Exception e) {
            showErrorDialog(TYPE_URL, mRootView.getString(R.string.search_url_open_fail), url);
        }
    }

    /**
     * value is what the buttons act on: the id or identity number for lookups, the URL for
     * TYPE_URL, and null for TYPE_SCAN. msg is ignored for TYPE_SCAN, which uses fixed text.
     */
    private void showErrorDialog(int type, String msg, String value) {
        final Dialog dialog = new Dialog(mRootView, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_button);
        // Neither touching outside nor back can close the dialog. Every button either retries,
        // rescans or finishes, so the user is never left on an idle scanner.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A transparent window background leaves only what the dialog_two_button layout draws.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView text = dialog.findViewById(R.id.dialog_text);
        Button okButton = dialog.findViewById(R.id.dialog_ok_button);
        Button cancelButton = dialog.findViewById(R.id.dialog_cancel_button);
        if (type == TYPE_SCAN) {
            text.setText(mRootView.getString(R.string.search_wrong_qr));
            okButton.setText(R.string.search_rescan);
            cancelButton.setText(R.string.cancel);
            okButton.setOnClickListener(v -> {
                dialog.dismiss();
                // Clearing the old text before restarting keeps a stale scan from being forwarded
                // with a later record lookup.
                mQrResultText = null;
                mRootView.restartScan();
            });
            cancelButton.setOnClickListener(v -> {
                dialog.dismiss();
                mRootView.finish();
            });
        } else if (type == TYPE_IDENTITY || type == TYPE_PERSON_ID || type == TYPE_RECORD_ID) {
            text.setText(msg);
            okButton.setText(R.string.search_requery);
            cancelButton.setText(R.string.cancel);
            okButton.setOnClickListener(v -> {
                dialog.dismiss();
                // Retry calls the same lookup again. It shows its own progress dialog and, on
                // another failure, a new copy of this dialog, so the user can retry any number of
                // times.
                if (type == TYPE_PERSON_ID) {
                    doPersonId(value);
                } else if (type == TYPE_RECORD_ID) {
                    doRecordId(value);
                } else {
                    doIdentity(value);
                }
            });
            cancelButton.setOnClickListener(v -> {
                dialog.dismiss();
                mRootView.finish();
            });
        } else if (type == TYPE_URL) {
            text.setText(msg);
            okButton.setText(R.string.search_copy);
            cancelButton.setText(R.string.cancel);
            okButton.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) mRootView.getSystemService(Context.CLIPBOARD_SERVICE);
                // A null label with the plain-text MIME type. After copying, the scanner closes.
                ClipDescription clipDescription = new ClipDescription(null, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
                ClipData clipData = new ClipData(clipDescription, new ClipData.Item(value));
                clipboard.setPrimaryClip(clipData);
                mRootView.showToast(mRootView.getString(R.string.search_url_copied));
                dialog.dismiss();
                mRootView.finish();
            });
            cancelButton.setOnClickListener(v -> {
                dialog.dismiss();
                mRootView.finish();
            });
        }
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is set on the window's attributes after show(). The 504 is passed through
        // Tools.stdPx2pxInWidth before use.
        lp.width = Tools.stdPx2pxInWidth(mRootView, 504);
        window.setAttributes(lp);
    }

    /**
     * The extra keys "id" and "identity" are the contract with the receiving screen, so renaming
     * them here alone would break it.
     */
    private void openMain(String identity, String personId) {
        Intent intent = new Intent(mRootView, PeopleActivity.class);
        intent.putExtra("id", personId);
        intent.putExtra("identity", identity);
        mRootView.openResultActivity(intent);
    }

    private void openSelect(List<Person> persons, String identity) {
        // The whole match list travels as one JSON string extra. "word" carries the scanned
        // identity number, and "data_type" says what kind of search produced the list.
        String searchResult = new Gson().toJson(persons);
        Intent intent = new Intent(mRootView, PeopleListActivity.class);
        intent.putExtra("data_type", "identity");
        intent.putExtra("search_result", searchResult);
        intent.putExtra("word", identity);
        mRootView.openResultActivity(intent);
    }

    private void openTrainRecord(TrainRecord record, String qrText, String id) {
        Intent intent = new Intent(mRootView, CommonFragmentActivity.class);
        intent.putExtra("title", mRootView.getString(R.string.train_record));
        // The activity type is sent as an enum ordinal, so reordering CommonFragmentActivityType
        // changes the value the receiver gets.
        intent.putExtra("type", CommonFragmentActivityType.TrainRecord.ordinal());
        intent.putExtra("trainRecord", record);
        intent.putExtra("qrText", qrText);
        intent.putExtra("trainRecordId", id);
        mRootView.openResultActivity(intent);
    }

}
