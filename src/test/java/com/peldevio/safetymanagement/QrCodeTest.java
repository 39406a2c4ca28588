/*
 * Checks the QR code feature at two levels: QrCodeParser turning raw text into a type, an info
 * kind and a value, and QRScanActivity acting on a scanned code. A scan is simulated by encoding
 * the text into a QR bitmap with QRCodeEncoder and passing it to the ZXingView's onPreviewFrame,
 * after camera() has declared a camera present. What a scan leads to is read from three places:
 * the activities the application was asked to start, the latest dialog, and the latest toast.
 * Tests that scan from a bare scanner log in first, and the search-tab test opens the scanner the
 * way a user would.
 */
package com.peldevio.safetymanagement;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.peldevio.safetymanagement.activities.CommonFragmentActivity;
import com.peldevio.safetymanagement.activities.PeopleActivity;
import com.peldevio.safetymanagement.activities.PeopleListActivity;
import com.peldevio.safetymanagement.enums.CommonFragmentActivityType;
import com.peldevio.safetymanagement.qrcode.QRScanActivity;
import com.peldevio.safetymanagement.qrcode.QrCodeParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: QR codes, from the parser's formats to the screens a scan opens. */
public class QrCodeTest extends AppTest {

    /**
     * Scanner tests call this before building QRScanActivity, because the last test shows that a
     * scanner built without the camera feature shows a toast and finishes.
     */
    private void camera() {
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /** Shows a code to the scanner's camera. */
    private static void scan(QRScanActivity scanner, String text) {
        ((ZXingView) scanner.findViewById(R.id.zxingview))
                .onPreviewFrame(QRCodeEncoder.syncEncodeQRCode(text, 300, Color.BLACK, Color.WHITE, null));
    }

    /**
     * Each call builds a new scanner through setup(), so every scan in a test can start from a
     * screen that has not handled a code yet.
     */
    private QRScanActivity scanner() {
        return Robolectric.buildActivity(QRScanActivity.class).setup().get();
    }

    /** The next screen the app starts, not brought up. */
    private Intent started() throws Exception {
        // The one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals; getNextStartedActivity removes the entry it returns,
        // so the intent must be kept from the check that found it.
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The input text is each assertion's message, so a failing case names the code that broke it;
     * all three results are checked, so a correct type with a wrong value still fails.
     */
    private static void assertCode(String text, int type, int info, String value) {
        QrCodeParser parser = new QrCodeParser(text);
        assertEquals(text, type, parser.getCodeType());
        assertEquals(text, info, parser.getCodeInfo());
        assertEquals(text, value, parser.getInfo());
    }

    @Test
    public void parserReadsThreeFormatsFirstMatchWins() {
        // An 18-character ID number for the old format; the case that drops its first character
        // (17 characters) must give TYPE_NONE.
        String id = "110101198503122012";
        // URL cases: S=S01 with T01 gives a person id and T02 a record id, and any other T gives
        // INFO_OTHER. S02, or no S at all, gives INFO_NONE with a null value even though the type
        // stays TYPE_HTTP.
        assertCode("http://q.cn/c?S=S01&T=T01&ID=1001", QrCodeParser.TYPE_HTTP, QrCodeParser.INFO_PERSON_ID, "1001");
        assertCode("https://q.cn/c?S=S01&T=T02&ID=2001&N=张伟", QrCodeParser.TYPE_HTTP, QrCodeParser.INFO_RECORD_ID, "2001");
        assertCode("http://q.cn/c?S=S01&T=T09&ID=7", QrCodeParser.TYPE_HTTP, QrCodeParser.INFO_OTHER, "7");
        assertCode("http://q.cn/c?S=S02&T=T01&ID=7", QrCodeParser.TYPE_HTTP, QrCodeParser.INFO_NONE, null);
        assertCode("http://q.cn/c?T=T01&ID=7", QrCodeParser.TYPE_HTTP, QrCodeParser.INFO_NONE, null);
        // a URL wins over the old format in its path
        assertCode("http://q.cn/x_" + id + "_y?S=S02", QrCodeParser.TYPE_HTTP, QrCodeParser.INFO_NONE, null);
        // The JSON ID may be a number or a string and reads back as the same text "1001".
        assertCode("{\"t\":\"Person\",\"ID\":1001}", QrCodeParser.TYPE_JSON, QrCodeParser.INFO_PERSON_ID, "1001");
        assertCode("{\"t\":\"Record\",\"ID\":\"2001\"}", QrCodeParser.TYPE_JSON, QrCodeParser.INFO_RECORD_ID, "2001");
        // JSON wins over the old format in its fields
        assertCode("{\"t\":\"Dept\",\"ID\":\"3\",\"n\":\"x_" + id + "_y\"}", QrCodeParser.TYPE_JSON, QrCodeParser.INFO_NONE, null);
        // An ID that is not all digits rejects the whole code, type included, rather than only its
        // info.
        assertCode("{\"t\":\"Person\",\"ID\":\"10a\"}", QrCodeParser.TYPE_NONE, QrCodeParser.INFO_NONE, null);
        assertCode("x_" + id + "_y", QrCodeParser.TYPE_OLD, QrCodeParser.INFO_PERSON_IDENTIFY, id);
        assertCode("x_" + id.substring(1) + "_y", QrCodeParser.TYPE_NONE, QrCodeParser.INFO_NONE, null);
        // A URL with no query parameters is not taken as a code at all.
        assertCode("http://q.cn/c", QrCodeParser.TYPE_NONE, QrCodeParser.INFO_NONE, null);
    }

    /**
     * Opens the scanner from the search tab's scan button. After a person code, the scanner hands
     * over to PeopleActivity and finishes; that activity has looked up the person's identity
     * number from id 1003.
     */
    @Test
    public void personCodeScannedFromSearchTabOpensThePerson() throws Exception {
        camera();
        SearchTest.searchTab(this).findViewById(R.id.scan_search).performClick();
        QRScanActivity scanner = Screens.next(QRScanActivity.class);
        scan(scanner, "http://q.cn/c?S=S01&T=T01&ID=1003");
        PeopleActivity people = Screens.next(PeopleActivity.class);
        assertEquals("1003", people.getIntent().getStringExtra("id"));
        assertEquals("420102198804234519", people.getIdentity());
        assertTrue(scanner.isFinishing());
    }

    /**
     * Three codes, each scanned on a new scanner: an old-format identity opens the people list
     * searched by identity, a record JSON opens the train-record screen with both the raw text and
     * the id, and a URL without the S and T codes goes to ACTION_VIEW with the URL unchanged.
     */
    @Test
    public void identityRecordAndUrlCodesOpenTheirScreens() throws Exception {
        camera();
        login("aqtgz", "zhangwei");
        scan(scanner(), "x_420102198804234519_1");
        Intent list = started();
        assertEquals(PeopleListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("identity", list.getStringExtra("data_type"));
        assertEquals("420102198804234519", list.getStringExtra("word"));

        String record = "{\"t\":\"Record\",\"ID\":2001}";
        scan(scanner(), record);
        Intent train = started();
        assertEquals(CommonFragmentActivity.class.getName(), train.getComponent().getClassName());
        assertEquals(CommonFragmentActivityType.TrainRecord.ordinal(), train.getIntExtra("type", -1));
        assertEquals(record, train.getStringExtra("qrText"));
        assertEquals("2001", train.getStringExtra("trainRecordId"));

        scan(scanner(), "https://q.cn/notice?id=6001");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://q.cn/notice?id=6001", browser.getDataString());
    }

    /**
     * The same scanner is reused after the first dialog is closed with its OK button, so closing
     * that dialog lets scanning go on. A well-formed person code with no matching person (9999)
     * gives a dialog that offers a new query instead of opening a screen.
     */
    @Test
    public void wrongCodesOfferRescanOrRequeryAndCameraErrorCloses() throws Exception {
        camera();
        login("aqtgz", "zhangwei");
        QRScanActivity scanner = scanner();
        scan(scanner, "hello");
        Screens.waitFor(() -> Screens.dialogTexts().contains("无法识别的二维码"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok_button).performClick();
        scan(scanner, "{\"t\":\"Person\",\"ID\":9999}");
        Screens.waitFor(() -> Screens.dialogTexts().contains("未找到该人员档案"));
        assertTrue(Screens.dialogTexts().contains("重新查询"));
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // With the camera feature now off, a newly built scanner shows a toast and is already
        // finishing once setup returns.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        QRScanActivity noCamera = scanner();
        assertEquals("打开相机失败", ShadowToast.getTextOfLatestToast());
        assertTrue(noCamera.isFinishing());
    }
}
