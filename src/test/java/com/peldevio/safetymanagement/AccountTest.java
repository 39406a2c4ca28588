/*
 * Runs the account flows of the app end to end on Robolectric against the local test server that
 * AppTest starts: binding a company key, logging in, logging in again on a later start, the main
 * screen's tabs, a rejected token, the personal tab and quitting. Each test starts with a fresh
 * server and cleared app state. Where a test is not about binding or logging in, it prepares them
 * with the bind and login helpers. Each test drives the screens by clicking views, then waits for
 * toasts, dialogs and the next started activity.
 */
package com.peldevio.safetymanagement;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldevio.safetymanagement.activities.ImageActivity;
import com.peldevio.safetymanagement.activities.LoginActivity;
import com.peldevio.safetymanagement.activities.MainActivity;
import com.peldevio.safetymanagement.activities.StartActivity;
import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.fragments.SelfinfoNewFragment;
import com.peldevio.safetymanagement.model.Login;
import com.peldevio.safetymanagement.utils.DBUtils;
import com.peldevio.safetymanagement.view.statistics.StatisticsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1-J3, J7, J9-J11: binding, logging in, the main screen and the Me tab, against the stand-in. */
public class AccountTest extends AppTest {

    /** J2: a new install binds its company with the key dialog. */
    @Test
    public void keyDialogBindsCompany() throws Exception {
        // With no binding saved, starting the app leads to the login screen, which opens the key
        // dialog itself. waitFor keeps checking until that dialog's text appears.
        Robolectric.buildActivity(StartActivity.class).setup();
        LoginActivity screen = Screens.next(LoginActivity.class);
        Screens.waitFor(() -> Screens.dialogTexts().contains("注册码"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.dialog_input);
        View ok = dialog.findViewById(R.id.dialog_ok_button);
        // The first click with an empty field only raises a toast. Later clicks go through
        // clickAgain, because the button ignores a repeat click inside its throttle window.
        ok.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        input.setText("nokey");
        clickAgain(ok);
        Screens.waitFor(() -> "注册码错误".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown key leaves the server address unset, read back as an empty string.
        assertEquals("", BaseInfo.getServerUrl(screen));
        input.setText("demo");
        clickAgain(ok);
        Screens.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // A known key closes the dialog and saves the address the test server reports for that
        // key.
        assertEquals(mServer.companyUrl("demo"), BaseInfo.getServerUrl(screen));
    }

    /** J3: empty fields are marked, a wrong password shows the server's word, the right one opens the main screen. */
    @Test
    public void loginOpensMainScreen() throws Exception {
        bind("demo");
        Robolectric.buildActivity(StartActivity.class).setup();
        LoginActivity screen = Screens.next(LoginActivity.class);
        EditText account = screen.findViewById(R.id.user_account);
        EditText pwd = screen.findViewById(R.id.user_password);
        View button = screen.findViewById(R.id.login_button);
        // Each empty field puts an error on its own input instead of showing a toast, the account
        // field first and then the password field.
        button.performClick();
        assertEquals("请输入账号", String.valueOf(account.getError()));
        account.setText("zhangwei");
        clickAgain(button);
        assertEquals("请输入密码", String.valueOf(pwd.getError()));
        pwd.setText("654321");
        clickAgain(button);
        // The server's message for a wrong password appears as a toast.
        Screens.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        pwd.setText("123456");
        clickAgain(button);
        MainActivity main = Screens.next(MainActivity.class);
        assertEquals("1001", main.getIntent().getStringExtra("id"));
        // After a successful login the saved record has the password remembered and the logged-in
        // flag set, and the token the app holds is one the server issued.
        Login saved = DBUtils.getLoginInfo();
        assertTrue(saved.isRememberPasswd() && saved.isLogedIn());
        assertEquals("123456", saved.getPasswd());
        assertTrue(mServer.store().tokens.containsKey(BaseInfo.getToken()));
    }

    /** J1: the next start logs in by itself with the remembered user. */
    @Test
    public void nextStartLogsInByItself() throws Exception {
        login("aqtgz", "zhangwei");
        // Clearing the in-memory login info mimics a fresh process. Only the saved database record
        // remains, and StartActivity has to log in from it to get a token the server knows.
        BaseInfo.saveLoginInfo(null, null, null, null); // a new process
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = Screens.next(MainActivity.class);
        assertEquals("1001", main.getIntent().getStringExtra("id"));
        assertEquals("zhangwei", BaseInfo.getAccount());
        assertTrue(mServer.store().tokens.containsKey(BaseInfo.getToken()));
    }

    /** The main screen: four tabs, the bottom buttons switch pages, the third tab follows the key. */
    @Test
    public void mainScreenTabsFollowTheKey() throws Exception {
        login("aqtgz", "zhangwei");
        MainActivity main = openMain();
        TextView title = main.findViewById(R.id.main_title);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals("安全日志\n人员管理\n积分管理\n个人中心\n", Screens.texts(main.findViewById(R.id.radio_group)));
        // The fourth tab shows the right-hand title icon and the second tab hides it, so the icon
        // changes with the page.
        main.findViewById(R.id.bottom_button_3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("个人中心", title.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_title_right).getVisibility());
        main.findViewById(R.id.bottom_button_1).performClick();
        assertEquals("人员管理", title.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.iv_title_right).getVisibility());

        // Binding another key and opening the main screen again changes the third tab's label and
        // page, so the tabs depend on the bound key.
        bind("demo");
        main = openMain();
        assertEquals("统计", ((TextView) main.findViewById(R.id.bottom_button_2)).getText().toString());
        main.findViewById(R.id.bottom_button_2).performClick();
        assertEquals("统计", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
        assertTrue(fragment(main, StatisticsFragment.class).isVisible());
    }

    /** J7: when the stand-in no longer knows the token, the next request leads to the login screen, prefilled. */
    @Test
    public void unknownTokenSendsUserToLogin() throws Exception {
        login("demo", "zhangwei");
        MainActivity main = openMain();
        // The server drops every token, so the app's next request is rejected for its token.
        mServer.forgetTokens();
        main.findViewById(R.id.bottom_button_1).performClick();
        // Any request would do; a search by name is a short way to send one.
        main.findViewById(R.id.name_search).performClick(); // a search by name
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.dialog_input)).setText("张伟");
        search.findViewById(R.id.dialog_ok_button).performClick();
        // The rejected token leads to the login screen with the saved account and password filled
        // in. It also closes the main screen and clears only the logged-in flag.
        LoginActivity screen = Screens.next(LoginActivity.class);
        assertEquals("zhangwei", ((EditText) screen.findViewById(R.id.user_account)).getText().toString());
        assertEquals("123456", ((EditText) screen.findViewById(R.id.user_password)).getText().toString());
        assertTrue(main.isFinishing());
        assertFalse(DBUtils.getLoginInfo().isLogedIn());
    }

    /** J10, J11, J9: the Me tab shows the user, dials customer service and logs out after asking. */
    @Test
    public void meTabShowsUserDialsAndLogsOut() throws Exception {
        Login user = login("aqtgz", "zhangwei");
        MainActivity main = openMain();
        main.findViewById(R.id.bottom_button_3).performClick();
        View me = fragment(main, SelfinfoNewFragment.class).getView();
        assertEquals("张伟\n所在单位：钢筋班组\n人员类型：作业人员\n检查更新\nv2.3.2\n联系客服\n退出登录\n", Screens.texts(me));
        // Tapping the head image opens ImageActivity with the user's face link, which points into
        // the server's /files/ path.
        me.findViewById(R.id.iv_head).performClick();
        Intent face = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), face.getComponent().getClassName());
        assertEquals(user.getFace(), face.getStringExtra("link"));
        assertTrue(user.getFace().startsWith(mServer.baseUrl() + "/files/"));

        // Customer service opens the dialer with the number filled in; ACTION_DIAL does not place
        // the call.
        me.findViewById(R.id.ly_customer_service).performClick();
        Intent dial = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // Logging out asks first. Confirming clears the remembered password as well as the
        // logged-in flag, unlike quitting with Back.
        me.findViewById(R.id.btn_exit).performClick();
        assertTrue(Screens.dialogTexts().contains("确定要退出登录吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
        Screens.next(LoginActivity.class);
        assertTrue(main.isFinishing());
        Login saved = DBUtils.getLoginInfo();
        assertFalse(saved.isLogedIn() || saved.isRememberPasswd());
        assertEquals("", saved.getPasswd());
    }

    /** J9: Back on the main screen asks first; quitting keeps the remembered login. */
    @Test
    public void backAsksBeforeQuitting() throws Exception {
        login("demo", "zhangwei");
        MainActivity main = openMain();
        // Cancel keeps the screen open; only the ok button finishes it. The saved login stays
        // remembered, so the next start can log in by itself.
        main.onBackPressed();
        assertTrue(Screens.dialogTexts().contains("确定要退出应用吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_button).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
        assertTrue(main.isFinishing());
        Login saved = DBUtils.getLoginInfo();
        assertFalse(saved.isLogedIn());
        assertTrue(saved.isRememberPasswd());
    }

    /** The main screen as the login opens it; the update offer it shows at start is declined. */
    private MainActivity openMain() throws Exception {
        // The user's id goes in the same extra the login screen passes. The main screen offers an
        // update at start, and declining it leaves later dialogs as the latest ones.
        Intent intent = new Intent(mApp, MainActivity.class).putExtra("id", BaseInfo.getUserInfo().getId());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.waitFor(() -> Screens.dialogTexts().contains("发现新版本"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_button).performClick();
        return main;
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Returns the first attached fragment of the given type and fails the test if none is
        // attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks a button again after its 800 ms throttle. */
    private static void clickAgain(View button) throws Exception {
        // Lets 900 ms pass, 100 ms more than the throttle, so the next click is not dropped.
        Screens.run(900);
        button.performClick();
    }
}
