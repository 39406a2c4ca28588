/*
 * Drives registration from the login screen's register button, through VerifyActivity's identity
 * check, to RegisterActivity's form and its SelectOneActivity pickers, against the server in
 * mServer, whose store is checked after each submission. openVerify and openRegister set up the
 * path each test starts from, and they keep the login and verify screens in fields so later steps
 * can return to them. Buttons sit behind a click throttle, so tap repeats a click until a visible
 * effect shows it was taken: a field error, a running progress dialog, or a started activity. When
 * a screen started for a result finishes, returnResult hands its result code and intent to the
 * caller through receiveResult.
 */
package com.peldevio.safetymanagement;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevio.safetymanagement.activities.LoginActivity;
import com.peldevio.safetymanagement.activities.RegisterActivity;
import com.peldevio.safetymanagement.activities.SelectOneActivity;
import com.peldevio.safetymanagement.activities.VerifyActivity;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.model.Dept;
import com.peldevio.safetymanagement.model.UserType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4-J6: registration from the login screen's register link. */
public class RegisterTest extends AppTest {

    /**
     * An ID number with no account on the server, so the identity check answers with the
     * not-yet-registered dialog (mode 2), and the number reaches the register form and then the
     * stored account.
     */
    private static final String NEW_ID = "110105199003071028";
    /**
     * Set by openVerify; the login screen that the verify screen hands a found account back to.
     */
    private LoginActivity mLogin;
    /**
     * Also set by openVerify, so a test can search again on the same verify screen after the
     * register screen has closed.
     */
    private VerifyActivity mVerify;

    /** J4 mode 0: a registered ID number hands its account back to the login screen. */
    @Test
    public void registeredIdReturnsAccountToLogin() throws Exception {
        // The password is filled first so the final empty-password assertion shows that returning
        // an account clears it.
        VerifyActivity verify = openVerify();
        ((EditText) mLogin.findViewById(R.id.user_password)).setText("x");
        search(verify, "110101198503122012");
        Screens.waitFor(() -> Screens.dialogTexts().contains("账号：zhangwei"));
        clickDialog(R.id.dialog_ok_button);
        // The verify screen has finished with a result, and this delivers that result to the login
        // screen, which then fills the account field.
        returnResult(mLogin, verify);
        assertEquals("zhangwei", text(mLogin, R.id.user_account));
        assertEquals("", text(mLogin, R.id.user_password));
    }

    /** J4 input checks, the 18-character cap and mode 3 (pending). */
    @Test
    public void identityCheckRejectsBadInputAndShowsPending() throws Exception {
        VerifyActivity verify = openVerify();
        EditText input = verify.findViewById(R.id.search_input);
        // An empty search sets an error on the field instead of sending a request.
        search(verify, "");
        assertEquals("身份证号不能为空", String.valueOf(input.getError()));
        // Nineteen characters are cut back to the first 18, and a toast explains the cap.
        input.setText(NEW_ID + "9");
        assertEquals(NEW_ID, input.getText().toString());
        assertEquals("身份证号最多18位", ShadowToast.getTextOfLatestToast());
        // Same length as NEW_ID but with a different last character, so the format check rejects
        // it on content, not length.
        search(verify, "110105199003071029");
        assertEquals("身份证号格式不正确", String.valueOf(input.getError()));
        search(verify, "440305198706303713");
        Screens.waitFor(() -> Screens.dialogTexts().contains("liuyang 的注册申请正在审核中"));
    }

    /** J4 mode 2 → J5 with both J6 pickers → stored as pending; the same ID number then answers mode 3. */
    @Test
    public void registrationWithPickersIsStoredPending() throws Exception {
        RegisterActivity register = openRegister();
        // By the time the register screen is open, the four user types and seven departments are
        // in the local database, which the pickers read from.
        assertEquals(4, BaseApplication.liteDataBase.queryAll(UserType.class).size());
        assertEquals(7, BaseApplication.liteDataBase.queryAll(Dept.class).size());
        EditText identity = register.findViewById(R.id.identity_input);
        assertEquals(NEW_ID, identity.getText().toString());
        // The ID number passed from the verify screen is shown but cannot be focused for editing.
        assertFalse(identity.isFocusable());

        SelectOneActivity types = openPicker(register, R.id.ll_user_type);
        assertTrue(Screens.texts(types.getWindow().getDecorView()).contains("选择人员类别"));
        ListView list = types.findViewById(R.id.select_listview);
        // The second row of the type list; the account stored below has type 2.
        list.performItemClick(null, 1, 1);
        returnResult(register, types);
        assertEquals("安全员", text(register, R.id.type_text));

        SelectOneActivity depts = openPicker(register, R.id.ll_dept_type);
        ListView tree = depts.findViewById(R.id.select_listview);
        // In the department tree a tap on row 0 expands the first root, and a long press on row 2
        // selects that department and closes the picker; the account is stored with dept 5.
        tree.performItemClick(null, 0, 0);
        tree.getOnItemLongClickListener().onItemLongClick(tree, null, 2, 2);
        returnResult(register, depts);
        assertEquals("第二项目部", text(register, R.id.dept_text));

        fill(register, "周明", "GJX-301", "13800000011", "zhouming", "abc123", "abc123");
        tap(register.findViewById(R.id.register_button), RegisterTest::busy);
        Screens.waitFor(() -> Screens.dialogTexts().contains("注册申请已提交，请等待管理员审核"));
        Store.Account a = mServer.store().account("zhouming");
        // All stored fields are joined into one string, so a single assertion compares them and
        // shows every value when it fails; the status is pending until an administrator acts.
        assertEquals(NEW_ID + "/2/5/GJX-301/13800000011/abc123/pending",
                a.identity + "/" + a.type + "/" + a.dept + "/" + a.boxNo + "/" + a.tel + "/" + a.pwd + "/" + a.status);
        clickDialog(R.id.dialog_ok_button);
        // Only the OK button on the success dialog closes the register screen.
        assertTrue(register.isFinishing());

        VerifyActivity verify = mVerify;
        // The same ID number now answers with mode 3 under the new account name.
        search(verify, NEW_ID);
        Screens.waitFor(() -> Screens.dialogTexts().contains("zhouming 的注册申请正在审核中"));
    }

    /** J5 opened without an ID number: the one typed into its field is sent. */
    @Test
    public void typedIdentityIsSent() throws Exception {
        // Called only for its setup, with the company bound and the picker data loaded; a second
        // RegisterActivity is then built with reg_type 2 and no ID number, so the field must be
        // typed.
        openRegister();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(mApp, RegisterActivity.class).putExtra("reg_type", 2)).setup().get();
        ((EditText) register.findViewById(R.id.identity_input)).setText(NEW_ID);
        SelectOneActivity types = openPicker(register, R.id.ll_user_type);
        ((ListView) types.findViewById(R.id.select_listview)).performItemClick(null, 0, 0);
        returnResult(register, types);
        fill(register, "周明", "GJX-301", "13800000011", "zhouming", "abc123", "abc123");
        tap(register.findViewById(R.id.register_button), RegisterTest::busy);
        Screens.waitFor(() -> Screens.dialogTexts().contains("注册申请已提交"));
        // The number typed into the field, not an intent extra, reaches the server.
        assertEquals(NEW_ID, mServer.store().account("zhouming").identity);
    }

    /** J5: the field checks in the code's order, the account character filter, a refused apply, no server. */
    @Test
    public void formChecksInOrderAndRefusedApply() throws Exception {
        RegisterActivity register = openRegister();
        EditText account = register.findViewById(R.id.account_input);
        // The account filter drops the hyphen and shows a toast, so only letters and digits
        // remain; the field is cleared afterwards so the empty-account check can still be reached.
        account.setText("ad-min");
        assertEquals("admin", account.getText().toString());
        assertEquals("不能输入特殊字符", ShadowToast.getTextOfLatestToast());
        account.setText("");

        // Each submitError call shows the first check that fails, in this order: name, type,
        // toolbox number, phone, account, password, repeat, and whether the two passwords match.
        // Each fill then fixes only the field just reported.
        assertEquals("请输入姓名", submitError(register, R.id.name_input));
        fill(register, "周明", null, null, null, null, null);
        assertEquals("请选择人员类别", submitError(register, R.id.type_text));
        SelectOneActivity types = openPicker(register, R.id.ll_user_type);
        ((ListView) types.findViewById(R.id.select_listview)).performItemClick(null, 0, 0);
        returnResult(register, types);
        // Picking a type clears the type field's error.
        assertNull(((TextView) register.findViewById(R.id.type_text)).getError());
        assertEquals("请输入工具箱编号", submitError(register, R.id.et_tool_num));
        fill(register, null, "GJX-301", null, null, null, null);
        assertEquals("请输入电话", submitError(register, R.id.tel_input));
        fill(register, null, null, "13800000011", null, null, null);
        assertEquals("请输入账号", submitError(register, R.id.account_input));
        fill(register, null, null, null, "admin", null, null);
        assertEquals("请输入密码", submitError(register, R.id.pwd_input));
        fill(register, null, null, null, null, "abc123", null);
        assertEquals("请再次输入确认密码", submitError(register, R.id.pwd_re_input));
        fill(register, null, null, null, null, null, "abc124");
        assertEquals("两次输入的密码不一致", submitError(register, R.id.pwd_re_input));

        fill(register, null, null, null, null, null, "abc123");
        // The account admin already exists, so the server refuses the application: the screen
        // stays open and the store still holds three accounts.
        tap(register.findViewById(R.id.register_button), RegisterTest::busy);
        Screens.waitFor(() -> Screens.dialogTexts().contains("申请失败：账号已存在"));
        clickDialog(R.id.dialog_ok_button);
        assertFalse(register.isFinishing());
        assertEquals(3, mServer.store().accounts.size());

        // With the server stopped, the request fails with both a network dialog and a
        // could-not-connect toast.
        mServer.stop();
        tap(register.findViewById(R.id.register_button), RegisterTest::busy);
        Screens.waitFor(() -> Screens.dialogTexts().contains("网络连接失败"));
        assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
    }

    /** J6 tree: roots and children in sortOrder, tap expands and collapses, a leaf tap asks for a long press. */
    @Test
    public void deptTreeExpandsCollapsesInSortOrder() throws Exception {
        // A new root with sortOrder 0, together with a changed sortOrder on a stored department,
        // shows that rows follow sortOrder and not the order in the store.
        Store.Dept late = new Store.Dept();
        late.id = "8";
        late.name = "劳务分包单位";
        late.parentid = "-1";
        late.sortOrder = 0;
        mServer.store().depts.add(late);
        mServer.store().depts.get(1).sortOrder = 3;
        RegisterActivity register = openRegister();
        SelectOneActivity picker = openPicker(register, R.id.ll_dept_type);
        ListView tree = picker.findViewById(R.id.select_listview);
        assertEquals("劳务分包单位,安全示范集团,监理单位", rows(tree));
        // Tapping a root inserts its children right after it, also in sortOrder; tapping row 3
        // then expands a child one level deeper.
        tree.performItemClick(null, 1, 1);
        assertEquals("劳务分包单位,安全示范集团,第二项目部,第一项目部,监理单位", rows(tree));
        tree.performItemClick(null, 3, 3);
        assertEquals("劳务分包单位,安全示范集团,第二项目部,第一项目部,钢筋班组,木工班组,监理单位", rows(tree));
        // Row 4 is a leaf: a tap only shows a toast asking for a long press and selects nothing.
        tree.performItemClick(null, 4, 4);
        assertEquals("请长按选择部门", ShadowToast.getTextOfLatestToast());
        // Collapsing the root removes its whole subtree, including the child expanded below it,
        // and the picker stays open because nothing was selected.
        tree.performItemClick(null, 1, 1);
        assertEquals("劳务分包单位,安全示范集团,监理单位", rows(tree));
        assertFalse(picker.isFinishing());
    }

    /** The login screen (company bound) and its register link. */
    private VerifyActivity openVerify() throws Exception {
        // The company is bound before the login screen is built.
        bind("aqtgz");
        mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        mLogin.findViewById(R.id.register_button).performClick();
        VerifyActivity verify = Screens.next(VerifyActivity.class);
        mVerify = verify;
        return verify;
    }

    /** A new ID number through the identity check (mode 2) to the register screen. */
    private RegisterActivity openRegister() throws Exception {
        VerifyActivity verify = openVerify();
        search(verify, NEW_ID);
        Screens.waitFor(() -> Screens.dialogTexts().contains("尚未注册"));
        clickDialog(R.id.dialog_ok_button);
        RegisterActivity register = Screens.next(RegisterActivity.class);
        // Mode 2 reaches RegisterActivity as reg_type 2; 0 is the default if the extra is missing.
        assertEquals(2, register.getIntent().getIntExtra("reg_type", 0));
        return register;
    }

    /** Taps a button behind an 800 ms click throttle until the tap is taken, as its effect shows. */
    private static void tap(View button, Callable<Boolean> taken) throws Exception {
        // The click is inside the check, so every retry clicks again until taken returns true; a
        // tap the throttle drops leaves no effect and is simply repeated.
        Screens.waitFor(() -> {
            button.performClick();
            return taken.call();
        });
    }

    /** The progress dialog a request shows while it runs. */
    private static boolean busy() {
        // A progress dialog that is showing means a request was sent and is still running.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** Types the ID number and taps search. */
    private static void search(VerifyActivity verify, String id) throws Exception {
        EditText input = verify.findViewById(R.id.search_input);
        input.setText(id);
        // Clearing the error first means the check below only sees an error set by this tap; the
        // tap counts as taken if it either set an error or started a request.
        input.setError(null);
        tap(verify.findViewById(R.id.search_confirm_button), () -> input.getError() != null || busy());
    }

    private SelectOneActivity openPicker(RegisterActivity register, int row) throws Exception {
        // peekNextStartedActivity leaves the intent in the queue, so Screens.next can still take
        // the picker it started.
        tap(register.findViewById(row), () -> shadowOf(mApp).peekNextStartedActivity() != null);
        return Screens.next(SelectOneActivity.class);
    }

    /** Hands the result of a finished screen to the screen that started it for a result. */
    private static void returnResult(Activity caller, Activity done) {
        assertTrue(done.isFinishing());
        ShadowActivity shadow = shadowOf(done);
        // receiveResult is given the finished screen's own intent so Robolectric can match it to
        // the startActivityForResult call, along with the result code and data recorded when that
        // screen finished.
        shadowOf(caller).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Taps register and returns the error the field shows. */
    private static String submitError(RegisterActivity register, int field) throws Exception {
        // Clearing the field's error first makes only an error from this tap count; String.valueOf
        // turns the CharSequence error into text for comparison.
        TextView view = register.findViewById(field);
        view.setError(null);
        tap(register.findViewById(R.id.register_button), () -> view.getError() != null);
        return String.valueOf(view.getError());
    }

    /** Sets the given fields; null leaves a field as it is. */
    private static void fill(RegisterActivity r, String name, String box, String tel, String account,
                             String pwd, String rePwd) {
        // The two arrays are parallel: index i pairs a field id with its value.
        int[] ids = {R.id.name_input, R.id.et_tool_num, R.id.tel_input, R.id.account_input, R.id.pwd_input,
                R.id.pwd_re_input};
        String[] values = {name, box, tel, account, pwd, rePwd};
        for (int i = 0; i < ids.length; i++) {
            if (values[i] != null) {
                ((EditText) r.findViewById(ids[i])).setText(values[i]);
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The department names the tree shows, in row order. */
    private static String rows(ListView tree) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            // getView with a null convertView builds every row from the adapter, so rows that are
            // not on screen are read as well.
            View row = tree.getAdapter().getView(i, null, tree);
            sb.append(i > 0 ? "," : "").append(text(row));
        }
        return sb.toString();
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tv_node_tree_name)).getText().toString();
    }
}
