/*
 * Robolectric tests for the update offer, the update download and the notice list and detail
 * screens, all run against the test server in mServer. Each test logs in and builds MainActivity.
 * It then changes fields of mServer.store(), such as the release number, the package file and the
 * notices, or stops the server. It then checks dialogs, toasts, started intents and visible text
 * through Robolectric shadows. Results from the network arrive later, so the tests wait on
 * conditions with Screens.waitFor before asserting.
 */
package com.peldevio.safetymanagement;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.peldevio.safetymanagement.activities.MainActivity;
import com.peldevio.safetymanagement.activities.NotifyDetailAct;
import com.peldevio.safetymanagement.activities.NotifyListAct;
import com.peldevio.safetymanagement.widget.PullToRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 update check and download, J12 notice list, J13 notice detail. */
public class UpdateNoticeTest extends AppTest {

    /**
     * The login runs before the activity is built. setup() then drives MainActivity through
     * create, start and resume, so its first network work starts here.
     */
    private MainActivity openMain() {
        login("aqtgz", "zhangwei");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Works only on the most recently shown dialog. If no dialog is shown, or the id is not in it,
     * the call fails with a NullPointerException.
     */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Switches to the Me tab and taps its "check update" row. */
    private static void manualCheck(MainActivity main) throws Exception {
        main.findViewById(R.id.bottom_button_3).performClick();
        // The update row is looked up only after the Me tab has switched in, so the click is never
        // made on a view that does not exist yet.
        Screens.waitFor(() -> main.findViewById(R.id.ly_update) != null);
        main.findViewById(R.id.ly_update).performClick();
    }

    private static String toast() {
        // String.valueOf turns a missing toast (null) into the text "null", so callers can compare
        // with equals without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingMainOffersNewerReleaseAndInstallsDownloadedApk() throws Exception {
        // Granting storage up front lets the OK tap go straight to the download. Without it, the
        // app first asks for permission with request code 2, as
        // checkAndDownloadFailuresAreReported shows.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = openMain();
        // No manual check is made here: the offer appears on its own once MainActivity has opened.
        Screens.waitFor(() -> Screens.dialogTexts().contains("发现新版本"));
        String dialog = Screens.dialogTexts();
        // The message must name the app and contain both version strings, v2.3.2 and 2.3.3.
        assertTrue(dialog, dialog.contains("SafetyManagement") && dialog.contains("v2.3.2") && dialog.contains("2.3.3"));
        click(R.id.dialog_ok_button);

        // A lambda can only capture effectively final locals, so a one-slot array holds the
        // intent. getNextStartedActivity consumes what it returns, so the intent that ended the
        // wait must be kept here.
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> (started[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        Intent install = started[0];
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed to the installer as a content URI under this FileProvider
        // authority, not as a file URI.
        assertEquals("com.peldevio.safetymanagement.fileprovider", install.getData().getAuthority());
        File apk = new File(Environment.getExternalStorageDirectory(), "SafetyManagement-2.3.3.apk");
        // The saved file must match, byte for byte, what the server serves for that package path.
        assertArrayEquals(served("apk/SafetyManagement-2.3.3.apk"), Files.readAllBytes(apk.toPath()));
        // After the installer is started, the main screen is finishing.
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlyAHigherReleaseNumberCountsAsNewer() throws Exception {
        // "18" is not higher than the app's own release number, so the manual check must report
        // that the app is up to date.
        mServer.store().release.releaseVersion = "18";
        MainActivity main = openMain();
        manualCheck(main);
        Screens.waitFor(() -> Screens.dialogTexts().contains("SafetyManagement已是最新版本"));
        Screens.run(500);
        // Every dialog shown so far is checked, not just the latest, so no new-version offer can
        // have been shown and then covered.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(Screens.texts(d.getWindow().getDecorView()).contains("发现新版本"));
        }
        click(R.id.dialog_ok_button);

        // A release number that is no positive integer is a failed check.
        mServer.store().release.releaseVersion = "2.3.3";
        Screens.run(900);
        main.findViewById(R.id.ly_update).performClick();
        Screens.waitFor(() -> Screens.dialogTexts().contains("检查更新失败"));
    }

    /**
     * Three failures are checked in turn on one MainActivity: storage refused, package missing,
     * server unreachable.
     */
    @Test
    public void checkAndDownloadFailuresAreReported() throws Exception {
        MainActivity main = openMain();
        // Storage refused: nothing is downloaded.
        Screens.waitFor(() -> Screens.dialogTexts().contains("发现新版本"));
        click(R.id.dialog_ok_button);
        // Robolectric only records the permission request. The test answers it itself by calling
        // onRequestPermissionsResult with the recorded code and permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        String[] asked = request.requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        main.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未获得存储权限，请在设置中开启", toast());

        // The package is gone from the server: the download fails with a dialog, no installer.
        mServer.store().release.file = "missing.apk";
        manualCheck(main);
        Screens.waitFor(() -> Screens.dialogTexts().contains("发现新版本"));
        click(R.id.dialog_ok_button);
        // The permissions recorded by the first request are reused to report a grant this time.
        main.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.waitFor(() -> Screens.dialogTexts().contains("更新包下载失败"));
        // All started activities are drained, and none of them may be an ACTION_VIEW installer
        // launch.
        for (Intent i; (i = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
        }
        assertFalse(main.isFinishing());

        // The server is unreachable: the manual check says so.
        click(R.id.dialog_ok_button);
        mServer.stop();
        Screens.run(900);
        main.findViewById(R.id.ly_update).performClick();
        Screens.waitFor(() -> Screens.dialogTexts().contains("检查更新失败"));
    }

    @Test
    public void noticeListFromMeTabReloadsAndOpensDetails() throws Exception {
        // As in onlyAHigherReleaseNumberCountsAsNewer, "18" is not newer, so no update offer opens
        // over the screens under test.
        mServer.store().release.releaseVersion = "18";
        MainActivity main = openMain();
        View icon = main.findViewById(R.id.iv_title_right);
        // The title's right icon is hidden on the first tab and only appears after switching to
        // the Me tab.
        assertEquals(View.GONE, icon.getVisibility());
        main.findViewById(R.id.bottom_button_3).performClick();
        Screens.waitFor(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        NotifyListAct list = Screens.next(NotifyListAct.class);
        PullToRefreshRecyclerView rv = list.findViewById(R.id.rv);
        RecyclerView recycler = rv.getView();
        // The adapter count and the laid-out child count are both awaited, because Screens.texts
        // reads the views that are laid out, not the adapter.
        Screens.waitFor(() -> recycler.getAdapter().getItemCount() == 3 && recycler.getChildCount() == 3);
        String rows = Screens.texts(recycler);
        assertTrue(rows, rows.startsWith("消息标题：关于开展安全生产月活动的通知\n发布时间："));
        assertTrue(rows, rows.indexOf("汛期施工安全提示") < rows.indexOf("年度安全培训计划"));

        // Pull-down reloads the whole list.
        Store.Notice n = new Store.Notice();
        // The new notice has a far-future issue time, and after the reload it is expected as the
        // first row. The other rows keep the order checked above.
        n.id = "6004";
        n.title = "节前安全检查";
        n.issueTime = "2999-01-01 08:00";
        n.validTime = "2999-01-01";
        synchronized (mServer.store()) {
            mServer.store().notices.add(n);
        }
        pullDown(rv);
        Screens.waitFor(() -> recycler.getAdapter().getItemCount() == 4 && !rv.isRefreshing());
        Screens.waitFor(() -> Screens.texts(recycler).startsWith("消息标题：节前安全检查\n发布时间：2999-01-01"));

        // After the reload, position 1 holds the former first row, the notice checked in the
        // detail below.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        NotifyDetailAct detail = Screens.next(NotifyDetailAct.class);
        Screens.waitFor(() -> Screens.texts(detail.getWindow().getDecorView()).contains("已发布"));
        String shown = Screens.texts(detail.getWindow().getDecorView());
        // Only the month and day of the dates are checked, together with the issuer, the "重要" mark
        // on its own line and the body text.
        assertTrue(shown, shown.contains("关于开展安全生产月活动的通知") && shown.contains("集团安全部")
                && shown.contains("-05-28 10:00") && shown.contains("-06-30") && shown.contains("\n重要\n")
                && shown.contains("请按集团方案组织开展隐患排查与应急演练"));
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        NotifyDetailAct second = Screens.next(NotifyDetailAct.class);
        Screens.waitFor(() -> Screens.texts(second.getWindow().getDecorView()).contains("不重要"));

        // With the server gone, a pull keeps the rows and says why.
        mServer.stop();
        // The rows from the last good reload stay in place (4), and the failure is shown as a
        // toast.
        pullDown(rv);
        Screens.waitFor(() -> !rv.isRefreshing() && "无法连接服务器".equals(toast()));
        assertEquals(4, recycler.getAdapter().getItemCount());
    }

    /** A finger dragging the list down by 400 px and letting go. */
    private static void pullDown(View view) {
        // Event times are offset from one base, t + y milliseconds, so the gesture reads as one
        // continuous drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Ten move events, at y = 140, 180 … 500, carry the finger from the down point at 100 to
        // 500. That is the 400 px of travel.
        for (int y = 140; y <= 500; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
    }
}
