/*
 * Covers a training record screen and the screens it opens: a scanned QR code leads to it, its
 * rows open the content and grade lists, and it offers CSV downloads and a shareable QR image. The
 * @Before method grants storage read permission and logs in as demo/admin before each test.
 * recordScreen fetches the record through the app's own RequestClient with a blocking call and
 * builds CommonFragmentActivity from it, and listScreen opens a list from one of the record
 * screen's rows. Store records are changed in place before a screen is built, so the next request
 * returns the changed values.
 */
package com.peldevio.safetymanagement;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldevio.safetymanagement.activities.CommonFragmentActivity;
import com.peldevio.safetymanagement.base.BasePullFragment;
import com.peldevio.safetymanagement.enums.CommonFragmentActivityType;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.request.IdRequest;
import com.peldevio.safetymanagement.qrcode.QRScan;
import com.peldevio.safetymanagement.qrcode.QRScanActivity;
import com.peldevio.safetymanagement.qrcode.QRScanConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32-J37: a training record opened from its QR code, its content, grades, downloads and QR share. */
public class TrainRecordTest extends AppTest {

    @Before
    public void logIn() {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        login("demo", "admin");
    }

    private Store.Training training(String id) {
        // Throws instead of returning null, so an unknown id fails the test at once and names that
        // id.
        for (Store.Training t : mServer.store().trainings) if (t.id.equals(id)) return t;
        throw new AssertionError(id);
    }

    /** The record screen with the extras ScanResultPresenter gives it after GetRecordByID. */
    private CommonFragmentActivity recordScreen(String id, String qrText) {
        IdRequest request = new IdRequest();
        request.setAction("GetRecordByID");
        request.setId(id);
        Intent intent = new Intent(mApp, CommonFragmentActivity.class);
        intent.putExtra("title", mApp.getString(R.string.train_record));
        // The type is passed as an ordinal, so it depends on the order of
        // CommonFragmentActivityType's constants.
        intent.putExtra("type", CommonFragmentActivityType.TrainRecord.ordinal());
        // blockingFirst waits for the API's first answer, so the record is already in the intent
        // when the activity is built.
        intent.putExtra("trainRecord", RequestClient.getInstance(mApp).getApi()
                .getPersonTrainRecord(request.getParams(true, true)).blockingFirst().getResult());
        intent.putExtra("qrText", qrText);
        intent.putExtra("trainRecordId", id);
        return Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
    }

    /** A list screen (TrainContent or GradeList) of the record, opened from the record screen's row. */
    private CommonFragmentActivity listScreen(String id, int row) throws Exception {
        // An empty qrText is enough here, because only the row click matters.
        recordScreen(id, "").findViewById(row).performClick();
        return Screens.next(CommonFragmentActivity.class);
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.info_listview)).getRefreshableView();
    }

    /** Texts of the list's data rows (headers left out). */
    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = lv.getAdapter();
        // Runs from the first data row to the last one before the footers, giving each row a new
        // view. Every text is followed by '|', so splitting on '|' gives one part per row: a|b|c|
        // splits into 3.
        for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            sb.append(Screens.texts(adapter.getView(i, null, lv))).append('|');
        }
        return sb.toString();
    }

    private static Intent nextIntent(Activity a) throws Exception {
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda hand back the intent it polled;
        // getNextStartedActivity removes each intent it returns, so it is read only once.
        Screens.waitFor(() -> (started[0] = shadowOf(a.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedRecordCodeOpensTheRecord() throws Exception {
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Two code forms: a link whose ID parameter names the record, and JSON with t set to
        // Record plus an ID; each is paired with the record id it must open.
        String[][] codes = {{"https://aq.example.cn/qr?S=S01&T=T02&ID=2001", "2001"}, {"{\"t\":\"Record\",\"ID\":\"2002\"}", "2002"}};
        for (String[] code : codes) {
            Activity search = Robolectric.buildActivity(Activity.class).setup().get();
            QRScan.of(new QRScanConfig().withTitle("扫一扫")).start(search);
            QRScanActivity scanner = Screens.next(QRScanActivity.class);
            ((ZXingView) scanner.findViewById(R.id.zxingview))
                    .onPreviewFrame(QRCodeEncoder.syncEncodeQRCode(code[0], 300, Color.BLACK, Color.WHITE, null));
            CommonFragmentActivity record = Screens.next(CommonFragmentActivity.class);
            assertTrue(scanner.isFinishing());
            Store.Training t = training(code[1]);
            String shown = Screens.texts(record.getWindow().getDecorView());
            assertTrue(shown, shown.contains("培训记录") && shown.contains(t.name) && shown.contains(t.place));
            // The date text is the start time, a line break, a dash and then the end time.
            assertEquals(t.startTime + "\n—" + t.endTime, ((TextView) record.findViewById(R.id.tv_record_date)).getText().toString());
        }
    }

    @Test
    public void contentListsBothEncodingsAndHintsWhenNoneReadable() throws Exception {
        // type 1: '|'-separated titles after a heading; type 2: CRLF lines "title:body"
        CommonFragmentActivity a = listScreen("2001", R.id.cv_content);
        // Polls until the adapter is set and at least one data row has text.
        Screens.waitFor(() -> list(a).getAdapter() != null && rows(list(a)).length() > 0);
        assertEquals("安全生产法律法规\n|施工现场安全管理制度\n|高处作业安全要求\n|消防安全知识\n|", rows(list(a)));
        // While content is shown, pulling is disabled altogether.
        assertEquals(PullToRefreshBase.Mode.DISABLED, ((PullToRefreshListView) a.findViewById(R.id.info_listview)).getMode());
        CommonFragmentActivity b = listScreen("2002", R.id.cv_content);
        Screens.waitFor(() -> list(b).getAdapter() != null && rows(list(b)).length() > 0);
        // Each CRLF line becomes a row of its title, a line break, a full-width indent and the
        // body.
        assertEquals("培训目的\n　　提高高处作业安全意识\n|培训内容\n　　安全带与安全网的正确使用\n|考核方式\n　　闭卷考试\n|", rows(list(b)));
        // an encoding the app does not know, and empty content: the empty hint, pulling stays on
        training("2003").contentType = 3;
        training("2004").content = "";
        for (String id : new String[]{"2003", "2004"}) {
            CommonFragmentActivity c = listScreen(id, R.id.cv_content);
            Screens.waitFor(() -> Screens.texts(list(c)).contains("没有查询到相关记录"));
            assertEquals("", rows(list(c)));
            // Unlike the lists with content, the empty list keeps pull-from-start enabled.
            assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ((PullToRefreshListView) c.findViewById(R.id.info_listview)).getMode());
        }
    }

    @Test
    public void gradeListShowsPassOrFailAndLoadsTheNextPage() throws Exception {
        // Adds 21 grades for trainee 1008 on training 2001, with ids 390 to 3920 and the answer A
        // equal to the right answer; the 25 rows reached after paging include 4 rows not added
        // here.
        for (int i = 0; i < 21; i++) {
            Store.Grade g = new Store.Grade();
            g.id = "39" + i;
            g.trainId = "2001";
            g.personId = "1008";
            g.answer = g.rightAnswer = "A";
            mServer.store().grades.add(g);
        }
        CommonFragmentActivity a = listScreen("2001", R.id.cv_grade);
        Screens.waitFor(() -> list(a).getAdapter() != null && rows(list(a)).split("\\|").length == 20);
        String[] rows = rows(list(a)).split("\\|");
        // The check also excludes 不合格 because that fail text contains 合格.
        assertTrue(rows[0], rows[0].contains("合格") && !rows[0].contains("不合格"));
        assertTrue(rows[2], rows[2].contains("不合格"));
        TextView fail = (TextView) list(a).getAdapter().getView(list(a).getHeaderViewsCount() + 2, null, list(a))
                .findViewById(R.id.detail_item_isPass);
        // A failing row's pass text is drawn in the red colour resource.
        assertEquals(mApp.getResources().getColor(R.color.red), fail.getCurrentTextColor());
        PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.info_listview);
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
        ((BasePullFragment) a.getSupportFragmentManager().findFragmentById(R.id.fm)).pullFromBottom();
        Screens.waitFor(() -> rows(list(a)).split("\\|").length == 25);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
    }

    @Test
    public void gradeRowOpensDetailAndDownloadsTheAnswerSheet() throws Exception {
        CommonFragmentActivity list = listScreen("2001", R.id.cv_grade);
        Screens.waitFor(() -> list(list).getAdapter() != null && rows(list(list)).length() > 0);
        ListView lv = list(list);
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        CommonFragmentActivity detail = Screens.next(CommonFragmentActivity.class);
        String shown = Screens.texts(detail.getWindow().getDecorView());
        // The first grade row's detail carries 92.50 and two five-letter answers that differ only
        // in their last letter.
        assertTrue(shown, shown.contains("92.50") && shown.contains("ABDCA") && shown.contains("ABDCB"));
        detail.findViewById(R.id.btn_download).performClick();
        Intent view = nextIntent(detail);
        // The answer sheet is written to Grade_3001.csv in a folder of external storage and then
        // offered through an ACTION_VIEW intent.
        File saved = new File(Environment.getExternalStorageDirectory(), "Peldevio/Grade_3001.csv");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("5,A,B"));
        // a trainee without a test (grade below 0)
        CommonFragmentActivity none = listScreen("2004", R.id.cv_grade);
        Screens.waitFor(() -> list(none).getAdapter() != null && rows(list(none)).length() > 0);
        list(none).performItemClick(null, list(none).getHeaderViewsCount(), 0);
        shown = Screens.texts(Screens.next(CommonFragmentActivity.class).getWindow().getDecorView());
        // This detail shows 未考试 in place of a result.
        assertTrue(shown, shown.contains("未考试"));
    }

    @Test
    public void recordDownloadStaysInsideItsFolder() throws Exception {
        // The record CSV lands in this folder, and its file name comes from the record's name, as
        // the 2003 case below shows.
        File folder = new File(Environment.getExternalStorageDirectory(), "Examplesoft");
        CommonFragmentActivity a = recordScreen("2001", "");
        a.findViewById(R.id.btn_download).performClick();
        Intent view = nextIntent(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(new String(Files.readAllBytes(new File(folder, "新员工三级安全教育.csv").toPath()),
                StandardCharsets.UTF_8).contains("第一项目部会议室"));
        // a served name that leads out of the folder is refused and nothing is written
        training("2003").name = "../电气";
        CommonFragmentActivity b = recordScreen("2003", "");
        b.findViewById(R.id.btn_download).performClick();
        // The refusal shows the data-parse-error toast.
        Screens.waitFor(() -> toast().equals("数据解析错误"));
        Screens.run(500);
        // After 500 ms more, no file exists above the folder and no activity has been started.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "电气.csv").exists());
        assertEquals(null, shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void qrShareImageDecodesToTheScannedTextAndIsShared() throws Exception {
        String qrText = "{\"t\":\"Record\",\"ID\":\"2002\"}";
        CommonFragmentActivity record = recordScreen("2002", qrText);
        record.findViewById(R.id.ly_add_button).performClick();
        CommonFragmentActivity share = Screens.next(CommonFragmentActivity.class);
        File[] images = new File(Environment.getExternalStorageDirectory(), "Peldevio").listFiles((d, n) -> n.startsWith("QR_"));
        assertEquals(1, images.length);
        Bitmap image = BitmapFactory.decodeFile(images[0].getPath());
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        // The saved image's pixels are read into an ARGB array and decoded with ZXing, which must
        // return the scanned text exactly.
        assertEquals(qrText, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText());
        share.findViewById(R.id.btn_share).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = nextIntent(share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(training("2002").name, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("培训记录二维码", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(images[0].getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString().replace("file://", ""));

        // A record screen that came without its record still shares the code.
        CommonFragmentActivity bare = recordScreen("9999", qrText);
        bare.findViewById(R.id.ly_add_button).performClick();
        assertEquals(qrText, Screens.next(CommonFragmentActivity.class).getIntent().getStringExtra("qrText"));
    }
}
