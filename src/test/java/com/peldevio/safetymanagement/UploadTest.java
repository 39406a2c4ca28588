/*
 * Robolectric tests for reporting a violation and adding a certificate from a person's file, and
 * for the upload progress body, image compression, form checks, the full-size photo view and
 * camera capture. Form screens are reached either through PeopleActivity's add button (openAdd) or
 * built directly from an intent carrying id and data_type. Photos are real JPEG files written with
 * ImageIO and passed back through shadow activity results. The outcome is checked in
 * mServer.store(), in the served picture bytes and in the text the person screen shows afterwards.
 */
package com.peldevio.safetymanagement;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.peldevio.safetymanagement.activities.ImageActivity;
import com.peldevio.safetymanagement.activities.PeopleActivity;
import com.peldevio.safetymanagement.activities.UploadProblemActivity;
import com.peldevio.safetymanagement.activities.UploadZJActivity;
import com.peldevio.safetymanagement.http.ProcessRequestBody;
import com.peldevio.safetymanagement.http.RxProcessedRequest;
import com.peldevio.safetymanagement.model.Login;
import com.peldevio.safetymanagement.utils.ImageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import io.reactivex.observers.TestObserver;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27, J28: reporting a violation and uploading a certificate from the person file; J20 type 1. */
public class UploadTest extends AppTest {

    /** Opens person 1001's file on the given tab and taps the add button. */
    private <T extends Activity> T openAdd(int tab, Class<T> type, PeopleActivity[] people) throws Exception {
        // The people array is an out parameter: the caller gets the person screen back, so it can
        // later check that the new entry shows in that screen's tab.
        Intent intent = new Intent(mApp, PeopleActivity.class).putExtra("id", "1001").putExtra("identity", "110101198503122012");
        people[0] = Robolectric.buildActivity(PeopleActivity.class, intent).setup().get();
        ((ViewPager) people[0].findViewById(R.id.viewpager)).setCurrentItem(tab);
        View add = people[0].findViewById(R.id.ly_add_button);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        T screen = Screens.next(type);
        // The form receives the tab index plus one as data_type. Tab 2 gives 3 for a violation and
        // tab 3 gives 4 for a certificate, the values the direct-intent tests pass.
        assertEquals(tab + 1, screen.getIntent().getIntExtra("data_type", 0));
        return screen;
    }

    /** A small real JPEG, as a gallery would hold it. */
    private File jpeg(String name) throws Exception {
        // Two flat colour halves give the encoder real content, so the file decodes as an ordinary
        // 64×48 JPEG.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, x < 32 ? 0xCC2222 : 0x2222CC);
        // The file lives in the app's external cache dir and is handed to the app by its file URI.
        File f = new File(mApp.getExternalCacheDir(), name);
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** Taps a view (its taps are throttled to one per 800 ms) until the tap has taken effect. */
    private static void tap(View view, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Each poll clicks again and then asks done. Clicks inside the throttle window have no
        // effect, so done must only become true once the tap's result is visible.
        Screens.waitFor(() -> {
            view.performClick();
            return done.call();
        });
    }

    /** Taps the photo slot, chooses the gallery and answers the system picker with the file. */
    private void pickPhoto(Activity screen, int slot, File file) throws Exception {
        // With storage already granted, choosing the gallery starts the picker without a
        // permission request first.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // The latest dialog is kept before tapping, and a new latest dialog, the source chooser,
        // shows the tap took effect.
        tap(screen.findViewById(slot), () -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker's answer is a RESULT_OK intent whose data is the file's URI, delivered to the
        // screen's onActivityResult through the shadow.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static boolean readableJpeg(byte[] bytes) throws Exception {
        // ImageIO.read returns null when no reader recognises the bytes, so an undecodable picture
        // fails the check instead of throwing.
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        return img != null && img.getWidth() > 0;
    }

    @Test
    public void reportViolationAppearsInTab() throws Exception {
        // The returned Login supplies the expected checker name and department for the stored
        // record.
        Login login = login("aqtgz", "admin");
        PeopleActivity[] people = new PeopleActivity[1];
        UploadProblemActivity up = openAdd(2, UploadProblemActivity.class, people);
        // The checker's name is already filled in when the form opens.
        assertTrue(Screens.texts(up.getWindow().getDecorView()).contains(login.getName()));
        pickPhoto(up, R.id.pro_image_show, jpeg("v.jpg"));
        Screens.waitFor(() -> up.findViewById(R.id.pro_delete_button).getVisibility() == View.VISIBLE);
        ((EditText) up.findViewById(R.id.describe_input)).setText("脚手架未挂安全网");
        // Choosing ll_type_big is stored as regulationType 2, as asserted below.
        up.findViewById(R.id.ll_type_big).performClick();
        up.findViewById(R.id.ok_button).performClick();
        Screens.waitFor(up::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // The newest violation is the last one in the store's list.
        Store.Violation v = mServer.store().violations.get(mServer.store().violations.size() - 1);
        assertEquals("1001", v.personId);
        assertEquals(2, v.regulationType);
        assertEquals(login.getName(), v.checkuser);
        assertEquals(login.getDept().getName(), v.deptName);
        assertEquals(1, v.pics.size());
        // The stored picture path is fetched back from the server, and it must still decode as a
        // JPEG.
        assertTrue(readableJpeg(served(v.pics.get(0))));
        // EventBus AddedProblem refreshed the violations tab
        Screens.waitFor(() -> Screens.texts(people[0].getWindow().getDecorView()).contains("脚手架未挂安全网"));
    }

    @Test
    public void uploadCertificateAppearsInTab() throws Exception {
        login("aqtgz", "admin");
        PeopleActivity[] people = new PeopleActivity[1];
        UploadZJActivity up = openAdd(3, UploadZJActivity.class, people);
        ((EditText) up.findViewById(R.id.name_input)).setText("焊工证");
        ((EditText) up.findViewById(R.id.num_input)).setText("HG-778899");
        up.findViewById(R.id.fzdate).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (2021, 4, 6) is 6 May. It is stored as "2021-05-06",
        // as asserted below.
        date.updateDate(2021, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) up.findViewById(R.id.indate_input)).setText("6");
        ((EditText) up.findViewById(R.id.fzdept_input)).setText("市应急管理局");
        pickPhoto(up, R.id.zj_image_show, jpeg("c.jpg"));
        Screens.waitFor(() -> up.findViewById(R.id.zj_delete_button).getVisibility() == View.VISIBLE);
        up.findViewById(R.id.ok_button).performClick();
        Screens.waitFor(up::isFinishing);

        Store.Certificate c = mServer.store().certificates.get(mServer.store().certificates.size() - 1);
        assertEquals("HG-778899", c.number);
        assertEquals("2021-05-06", c.date);
        assertEquals("6", c.indate);
        assertEquals("市应急管理局", c.oragn);
        assertTrue(readableJpeg(served(c.pics.get(0))));
        Screens.waitFor(() -> Screens.texts(people[0].getWindow().getDecorView()).contains("HG-778899"));
    }

    @Test
    public void progressCountsBytesAndNeverReachesFull() throws Exception {
        byte[] data = new byte[200000];
        RequestBody raw = RequestBody.create(MediaType.parse("image/jpeg"), data);
        List<long[]> calls = new ArrayList<>();
        Buffer sink = new Buffer();
        // The listener records every (current, total) pair that ProcessRequestBody reports while
        // the 200000 bytes are written.
        new ProcessRequestBody(raw, (current, total) -> calls.add(new long[]{current, total})).writeTo(sink);
        assertEquals(data.length, sink.size());
        // Current must strictly grow on every call, and the last call must report all bytes out of
        // the full total.
        for (int i = 1; i < calls.size(); i++) assertTrue(calls.get(i)[0] > calls.get(i - 1)[0]);
        assertEquals(data.length, calls.get(calls.size() - 1)[0]);
        assertEquals(data.length, calls.get(calls.size() - 1)[1]);

        // the upload's stream: the real bytes (1.0) show as 0.99, and the simulated 0.01 after it does not go back
        RxProcessedRequest request = new RxProcessedRequest();
        TestObserver<Double> progress = request.progressObservable().test();
        request.processRequestBody(raw).writeTo(new Buffer());
        // Polls every 10 ms for up to 5 s until two values arrive, since the second progress value
        // may come after writeTo has returned.
        progress.awaitCount(2, io.reactivex.observers.BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 5000);
        // The request is disposed before asserting, so no more values are added while they are
        // read.
        request.dispose();
        assertEquals(0.99, progress.values().get(0), 1e-9);
        assertEquals(0.99, progress.values().get(1), 1e-9);
    }

    @Test
    public void compressionKeepsReadableJpeg() throws Exception {
        BufferedImage big = new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB);
        big.setRGB(10, 10, 0xFFFFFF);
        File src = new File(mApp.getExternalCacheDir(), "big.jpg");
        ImageIO.write(big, "jpg", src);
        // compressImage gets the file path and returns the path of the compressed copy.
        File out = new File(ImageUtils.compressImage(mApp, src.getPath()));
        BufferedImage img = ImageIO.read(out);
        // The width is cut to 1280, keeping the aspect ratio: 2000 × 1280 / 3000 = 853.3, hence
        // 853 with a tolerance of 1.
        assertEquals(1280, img.getWidth());
        assertEquals(853, img.getHeight(), 1);
    }

    @Test
    public void problemChecksPhotoViewAndRetryDialog() throws Exception {
        login("aqtgz", "admin");
        // Person 9999 is not in the store, and data_type 3 is the violation form as openAdd would
        // send it.
        Intent intent = new Intent(mApp, UploadProblemActivity.class).putExtra("id", "9999").putExtra("data_type", 3);
        UploadProblemActivity up = Robolectric.buildActivity(UploadProblemActivity.class, intent).setup().get();
        EditText des = up.findViewById(R.id.describe_input);
        // With an empty description, the first OK tap sets an error on the description field and
        // shows no toast.
        up.findViewById(R.id.ok_button).performClick();
        assertEquals("请输入违章描述", des.getError().toString());
        des.setText("未系安全带");
        View ok = up.findViewById(R.id.ok_button);
        // The checks run in order: once the description is filled, the type is asked for, then the
        // photo. tap repeats the OK tap past the throttle each time.
        tap(ok, () -> "请输入违章类型".equals(ShadowToast.getTextOfLatestToast()));
        up.findViewById(R.id.ll_type_normal).performClick();
        tap(ok, () -> "请选择违章照片".equals(ShadowToast.getTextOfLatestToast()));

        // J20 type 1: the picked photo in full view, deleted from there
        File photo = jpeg("p.jpg");
        pickPhoto(up, R.id.pro_image_show, photo);
        View delete = up.findViewById(R.id.pro_delete_button);
        Screens.waitFor(() -> delete.getVisibility() == View.VISIBLE);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Tapping the shown photo starts ImageActivity for a result, with data_type 1 and the
        // picked file's path as link.
        tap(up.findViewById(R.id.pro_image_show), () -> (started[0] = shadowOf(up).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult view = started[0];
        assertEquals(1, view.intent.getIntExtra("data_type", 0));
        assertEquals(photo.getPath(), view.intent.getStringExtra("link"));
        // Robolectric does not launch the started activity, so the test builds ImageActivity from
        // that intent and later hands its result back by hand.
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, view.intent).setup().get();
        image.findViewById(R.id.ly_delete_button).performClick();
        assertTrue(image.isFinishing());
        shadowOf(up).receiveResult(view.intent, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
        // The delete result from the full view removed the photo, so the form's delete button is
        // hidden again.
        assertEquals(View.GONE, delete.getVisibility());

        // the stand-in refuses an unknown person: retry dialog with its message
        pickPhoto(up, R.id.pro_image_show, photo);
        Screens.waitFor(() -> delete.getVisibility() == View.VISIBLE);
        // OK is tapped until any dialog is shown, and the server's refusal is then awaited in its
        // text.
        tap(ok, () -> !Screens.dialogTexts().isEmpty());
        Screens.waitFor(() -> Screens.dialogTexts().contains("上传失败：未找到该人员"));
        assertTrue(Screens.dialogTexts().contains("重试"));
        // Nothing is stored for the unknown person.
        assertTrue(mServer.store().violations.stream().noneMatch(v -> "9999".equals(v.personId)));
    }

    @Test
    public void certificateValidityDigitsAndCameraPhoto() throws Exception {
        login("aqtgz", "admin");
        Intent intent = new Intent(mApp, UploadZJActivity.class).putExtra("id", "1002").putExtra("data_type", 4);
        UploadZJActivity up = Robolectric.buildActivity(UploadZJActivity.class, intent).setup().get();
        up.findViewById(R.id.ok_button).performClick();
        assertEquals("请输入证件名称", ((EditText) up.findViewById(R.id.name_input)).getError().toString());
        EditText indate = up.findViewById(R.id.indate_input);
        // The field keeps only digits: "5年" becomes "5", and a toast explains why.
        indate.setText("5年");
        assertEquals("5", indate.getText().toString());
        assertEquals("有效期只能输入数字", ShadowToast.getTextOfLatestToast());

        // the camera writes its picture into the MediaStore entry it was handed
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // This is the first tap on a freshly built screen, so a single click is enough.
        up.findViewById(R.id.zj_image_show).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(up).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app hands the camera a MediaStore URI to write into.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Registering a JPEG stream for that URI on the shadow content resolver makes the app read
        // it back as the captured picture.
        shadowOf(up.getContentResolver()).registerInputStream(out, new java.io.FileInputStream(jpeg("cam.jpg")));
        // Camera results sent with EXTRA_OUTPUT carry no data intent, so null is passed.
        shadowOf(up).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The clock is advanced 1 s so the app can finish processing the picture before the
        // checks.
        Screens.run(1000);
        assertEquals(View.VISIBLE, up.findViewById(R.id.zj_delete_button).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast() == null || !ShadowToast.getTextOfLatestToast().contains("图片无效"));
    }
}
