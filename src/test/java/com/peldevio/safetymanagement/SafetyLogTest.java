/*
 * Drives the safety log tab end to end under Robolectric against the test server. Each test logs
 * in as admin, opens MainActivity, taps one of the four add entries and walks the required-field
 * toasts in order, submitting after each field is typed. It then reads the saved entry back from
 * the server's store for today's date. Photos are small solid PNGs coloured by their file name's
 * hash, handed to the screen as FileProvider content Uris through a faked picker result and
 * compared byte for byte with what the server stored. Picking a date and querying leads to the
 * day's detail screen, where preview and sharing are checked.
 */
package com.peldevio.safetymanagement;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevio.safetymanagement.activities.AddSafetyActiveAct;
import com.peldevio.safetymanagement.activities.AddSafetyCheckAct;
import com.peldevio.safetymanagement.activities.AddSafetyPlanAct;
import com.peldevio.safetymanagement.activities.AddTeamMeetingAct;
import com.peldevio.safetymanagement.activities.MainActivity;
import com.peldevio.safetymanagement.activities.PreviewImageAct;
import com.peldevio.safetymanagement.activities.SafetyLogDetailAct;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.view.chooseImage.ChooseImageFra;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;

import okhttp3.MultipartBody;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14-J20: the safety log tab, its four add screens with photos, one day's log, sharing, the preview. */
public class SafetyLogTest extends AppTest {

    /**
     * Set by openLog, so tap and query, which read views off this screen, need openLog to have run
     * first in the test.
     */
    private MainActivity mMain;

    /** Logged in, MainActivity on its first tab (SafetyLogFra). */
    private void openLog() {
        login("aqtgz", "admin");
        // Set before the activity is built, so the flag is already in place when MainActivity is
        // created.
        BaseApplication.hasCheckedUpdate = true;
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a SafetyLogFra entry and brings up the screen it starts. */
    private <T extends Activity> T tap(int id, Class<T> type) throws Exception {
        // Screens.next waits for the started intent, fails if its component is not type, and
        // builds that activity from the intent, so the returned screen carries the extras
        // MainActivity put in.
        mMain.findViewById(id).performClick();
        return Screens.next(type);
    }

    private static void type(Activity act, int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    private static void submitExpecting(Activity act, String toast) throws Exception {
        act.findViewById(R.id.btn_submit).performClick();
        // The wait passes only when the latest toast equals the expected text, so each call proves
        // the form stopped on exactly that message, or succeeded. Otherwise it fails after the 15
        // s limit.
        Screens.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A small solid PNG, as a picked photo, in a colour of its own; in a folder the FileProvider shares. */
    private File image(String name) throws Exception {
        // The file is written under getExternalFilesDir so that content() can turn it into a
        // FileProvider Uri.
        File file = new File(mApp.getExternalFilesDir(null), name);
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Masking the hash with 0xFFFFFF gives a 24-bit RGB value, the same one Screens.shows
        // compares with pixel (0,0). The preview check can then tell this photo from any other
        // photo or from a placeholder.
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, name.hashCode() & 0xFFFFFF);
        ImageIO.write(img, "png", file);
        return file;
    }

    /** The picker answers with content Uris, here the app's own FileProvider's. */
    private Uri content(File file) {
        // The authority must match the provider the app declares for the Uri to resolve to this
        // file.
        return FileProvider.getUriForFile(mApp, "com.peldevio.safetymanagement.fileprovider", file);
    }

    /** Whether the stand-in stored the file's very bytes under ref. */
    private boolean arrived(File file, String ref) throws Exception {
        return Arrays.equals(Files.readAllBytes(file.toPath()), served(ref));
    }

    private static RecyclerView grid(Activity act) throws Exception {
        RecyclerView rv = act.findViewById(R.id.rv);
        // The add cell only exists after the grid's first layout, so callers wait for at least one
        // child.
        Screens.waitFor(() -> rv.getChildCount() > 0);
        return rv;
    }

    /** Taps the add cell and answers the system picker with the given files; returns the picker intent. */
    private Intent pick(Activity act, File... files) throws Exception {
        RecyclerView rv = grid(act);
        // The add cell is the last child, after any photos already chosen.
        rv.getChildAt(rv.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        // Only a GET_CONTENT request counts as the picker. The intent is returned so tests can
        // check EXTRA_ALLOW_MULTIPLE on it.
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        // Empties the queue of started intents, so a later Screens.next or getNextStartedActivity
        // does not pick up this picker request.
        shadowOf(mApp).clearNextStartedActivities();
        Intent data = new Intent();
        // One file is answered through setData, as a single-choice picker does. Two or more go
        // into ClipData, the first as the clip's initial item and the rest appended, which
        // exercises the screen's multi-select path.
        if (files.length == 1) {
            data.setData(content(files[0]));
        } else {
            ClipData clip = ClipData.newRawUri("", content(files[0]));
            for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(content(files[i])));
            data.setClipData(clip);
        }
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, data);
        // Gives the screen 200 ms of looper time to handle the result before the caller reads the
        // grid.
        Screens.run(200);
        return started.intent;
    }

    private Store.SafeLog stored(String kind) {
        // %tF formats the Calendar as yyyy-MM-dd, so only entries saved under today's date are
        // searched. The first entry of the kind is returned.
        for (Store.SafeLog l : mServer.store().safeLogs(String.format("%tF", Calendar.getInstance()))) if (l.kind.equals(kind)) return l;
        throw new AssertionError("no " + kind + " today");
    }

    /** Picks a date in SafetyLogFra's picker, queries and brings up the day's log. */
    private SafetyLogDetailAct query(int year, int month, int day) throws Exception {
        mMain.findViewById(R.id.tv_select_date).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based while the label is one-based, so query(y, 0, 15)
        // waits for the label y-01-15.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView date = mMain.findViewById(R.id.tv_select_date);
        String picked = String.format("%d-%02d-%02d", year, month + 1, day);
        Screens.waitFor(() -> picked.equals(date.getText().toString()));
        // The query is pressed only after the label shows the picked date, so the fragment already
        // holds it.
        mMain.findViewById(R.id.btn_query).performClick();
        return Screens.next(SafetyLogDetailAct.class);
    }

    @Test
    public void addActivityWithPhotoFoundInTodaysLogAndPreviewed() throws Exception {
        openLog();
        AddSafetyActiveAct act = tap(R.id.tv_safety_active, AddSafetyActiveAct.class);
        // Submitting before each field is typed checks the toasts in field order: name, theme,
        // then summary.
        submitExpecting(act, "请输入活动名称");
        type(act, R.id.et_name, "消防演练");
        submitExpecting(act, "请输入活动主题");
        type(act, R.id.et_theme, "人人讲安全");
        submitExpecting(act, "请输入活动小结");
        type(act, R.id.et_summary, "全员参加");
        File fire = image("fire.png");
        pick(act, fire);
        submitExpecting(act, "新增成功");
        assertTrue(act.isFinishing());
        // A safety activity is stored as SafeExercise, with name, theme and summary in title,
        // subject and description.
        Store.SafeLog log = stored("SafeExercise");
        assertEquals(Arrays.asList("消防演练", "人人讲安全", "全员参加"), Arrays.asList(log.title, log.subject, log.description));
        assertEquals(1, log.photos.size());
        assertTrue(arrived(fire, log.photos.get(0)));

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is already zero-based, as query expects.
        SafetyLogDetailAct detail = query(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        String today = String.format("%tF", now);
        assertEquals(today, detail.getIntent().getStringExtra("date"));
        // The detail texts load asynchronously, so the test waits for the theme before it checks
        // the title, which is the date followed by a fixed suffix.
        Screens.waitFor(() -> Screens.texts(detail.getWindow().getDecorView()).contains("人人讲安全"));
        assertTrue(Screens.texts(detail.getWindow().getDecorView()).contains(today + "安全会议"));

        // Photos sit in a nested grid inside the first row of the rv_active list.
        RecyclerView photos = ((RecyclerView) detail.findViewById(R.id.rv_active)).getChildAt(0).findViewById(R.id.rv_photo);
        Screens.waitFor(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).performClick();
        PreviewImageAct preview = Screens.next(PreviewImageAct.class);
        assertEquals(mServer.baseUrl() + "/files/" + log.photos.get(0), preview.getIntent().getStringExtra("url"));
        ImageView iv = preview.findViewById(R.id.iv);
        // Passes only once the decoded bitmap shows fire.png's hash colour, not while a
        // placeholder is shown.
        Screens.waitFor(() -> Screens.shows(iv, "fire.png".hashCode()));
    }

    @Test
    public void addPlanSendsEachFieldUnderItsName() throws Exception {
        openLog();
        AddSafetyPlanAct act = tap(R.id.tv_safety_plan, AddSafetyPlanAct.class);
        submitExpecting(act, "请输入方案名称");
        type(act, R.id.et_name, "雨季方案");
        submitExpecting(act, "请输入方案概述");
        type(act, R.id.et_des, "防汛");
        submitExpecting(act, "请输入工作内容");
        type(act, R.id.et_content, "排水沟清理");
        submitExpecting(act, "新增成功");
        Store.SafeLog log = stored("SafeSolution");
        // et_des must land in description and et_content in content, and not the other way round.
        assertEquals(Arrays.asList("雨季方案", "排水沟清理", "防汛"), Arrays.asList(log.title, log.content, log.description));
    }

    @Test
    public void addCheckKeepsAtMostThreePhotos() throws Exception {
        openLog();
        AddSafetyCheckAct act = tap(R.id.tv_safety_check, AddSafetyCheckAct.class);
        File c2 = image("c2.png");
        Intent first = pick(act, image("c1.png"), c2);
        // Two files are picked at once, so the first request must allow multiple selection.
        assertTrue(first.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        RecyclerView rv = grid(act);
        // The list this returns is expected to change with later picks and deletes, so the size
        // checks below go through this one reference.
        List<String> chosen = ((ChooseImageFra) act.getSupportFragmentManager().findFragmentByTag("ChooseImageFra")).getResult();
        assertEquals(2, chosen.size());
        assertEquals(3, rv.getAdapter().getItemCount()); // two photos and the add cell
        // One place is left: the picker is asked for one, and a larger answer is cut to it.
        File c3 = image("c3.png");
        Intent second = pick(act, c3, image("c4.png"));
        // With a default of true, this passes only if the extra is present and false.
        assertFalse(second.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        assertEquals(3, chosen.size());
        assertEquals(3, rv.getAdapter().getItemCount()); // no add cell
        // Deleting the first photo (c1) leaves c2 and c3, which is why the upload order checked
        // below is c2 then c3.
        rv.getChildAt(0).findViewById(R.id.iv_grid_image_delete).performClick();
        assertEquals(2, chosen.size());
        assertEquals(3, rv.getAdapter().getItemCount()); // the add cell is back

        // Required fields for a check are description, object and location, in that order.
        submitExpecting(act, "请输入描述");
        type(act, R.id.et_des, "脚手架松动");
        submitExpecting(act, "请输入检查对象");
        type(act, R.id.et_object, "脚手架");
        submitExpecting(act, "请输入地点");
        type(act, R.id.et_addr, "3号楼");
        submitExpecting(act, "新增成功");
        Store.SafeLog log = stored("SafeVerify");
        assertEquals(Arrays.asList("脚手架松动", "脚手架", "3号楼"), Arrays.asList(log.description, log.target, log.location));
        assertEquals(2, log.photos.size());
        assertTrue(arrived(c2, log.photos.get(0)) && arrived(c3, log.photos.get(1)));
    }

    @Test
    public void addTeamMeetingThenShareTodaysLog() throws Exception {
        openLog();
        AddTeamMeetingAct act = tap(R.id.tv_team_meeting, AddTeamMeetingAct.class);
        submitExpecting(act, "请输入班组");
        type(act, R.id.et_team, "木工班");
        submitExpecting(act, "请输入地点");
        type(act, R.id.et_addr, "2号楼");
        submitExpecting(act, "请输入描述");
        type(act, R.id.et_des, "班前交底");
        pick(act, image("meet.png"));
        submitExpecting(act, "新增成功");
        Store.SafeLog log = stored("BeforeOrAfterWorkMeeting");
        assertEquals(Arrays.asList("木工班", "2号楼", "班前交底"), Arrays.asList(log.team, log.location, log.description));
        assertEquals(1, log.photos.size());

        Calendar now = Calendar.getInstance();
        SafetyLogDetailAct detail = query(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        detail.findViewById(R.id.iv_share).performClick();
        Intent[] chooser = new Intent[1];
        // The array slot lets the lambda keep the intent it polled, because getNextStartedActivity
        // removes the intent from the queue.
        Screens.waitFor(() -> (chooser[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        assertEquals("分享", chooser[0].getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the real send intent in EXTRA_INTENT, and its EXTRA_TEXT holds the
        // share link for today's date.
        String url = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(mServer.baseUrl() + "/share/safelog?date=" + String.format("%tF", now), url);
        // Fetches the link over HTTP. The \A delimiter makes Scanner return the whole body as one
        // token.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("木工班") && page.contains(log.photos.get(0)));
    }

    @Test
    public void queryNeedsDateAndShowsThatDaysLog() throws Exception {
        openLog();
        // Querying before any date is picked must only toast.
        mMain.findViewById(R.id.btn_query).performClick();
        assertEquals("请选择查询日期", ShadowToast.getTextOfLatestToast());
        // Month 0 is the first month. The expected entries are those the test server keeps for the
        // 15th of it in the current year.
        SafetyLogDetailAct detail = query(Calendar.getInstance().get(Calendar.YEAR), 0, 15);
        Screens.waitFor(() -> Screens.texts(detail.getWindow().getDecorView()).contains("冬季施工安全方案"));
        String texts = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(texts.contains("临时用电") && texts.contains("钢筋加工场"));

        // With the server gone, the query says so and opens no log.
        mServer.stop();
        // The date from the query above is still set, so this tap sends a request, and the request
        // fails to connect.
        mMain.findViewById(R.id.btn_query).performClick();
        Screens.waitFor(() -> "无法连接服务器".equals(ShadowToast.getTextOfLatestToast()));
        // No activity must be started after a failed query.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void multipartHoldsFilledFieldsAndOnePartPerPhotoNamedByFile() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("action", "AddSafeExercise");
        params.put("Title", "t");
        // The empty Subject must be dropped, leaving three parts: action, Title and the photo.
        params.put("Subject", "");
        File photo = image("p1.png");
        MultipartBody body = RequestClient.filesToMultipartBody(params, Arrays.asList(photo.getPath()));
        assertEquals(MultipartBody.FORM, body.type());
        assertEquals(3, body.size());
        StringBuilder heads = new StringBuilder();
        // Each header is followed by a newline, so name="action" plus a newline matches only a
        // plain field, not a file part that carries a filename.
        for (MultipartBody.Part part : body.parts()) heads.append(part.headers().get("Content-Disposition")).append('\n');
        assertTrue(heads.toString(), heads.toString().contains("name=\"action\"\n"));
        assertTrue(heads.toString().contains("name=\"Title\"\n"));
        assertFalse(heads.toString().contains("Subject"));
        // A file part is named by the file's own name.
        assertTrue(heads.toString().contains("name=\"p1.png\"; filename=\"p1.png\""));
        // The photo part is expected at index 2, after the two fields, and is typed image/png.
        assertEquals("image/png", body.part(2).body().contentType().toString());
    }
}
