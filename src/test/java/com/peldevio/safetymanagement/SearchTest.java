/*
 * Drives the search tab of MainActivity and the person screens it leads to, checking each against
 * the records held by the server in mServer. Most tests start from searchTab, which logs in and
 * selects the tab. They then use search to open a button's input dialog, type a word and confirm
 * it, and read the result from the next started activity or from the latest dialog's texts. The
 * person screen is built directly by people, and its pager tabs are reached through tab, whose
 * fragment view feeds rows, count and openRow. List positions add the header view count, because
 * the pull-to-refresh list puts header views before the data rows.
 */
package com.peldevio.safetymanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldevio.safetymanagement.activities.DetailActivity;
import com.peldevio.safetymanagement.activities.ImageActivity;
import com.peldevio.safetymanagement.activities.MainActivity;
import com.peldevio.safetymanagement.activities.PeopleActivity;
import com.peldevio.safetymanagement.activities.PeopleListActivity;
import com.peldevio.safetymanagement.adapter.MainFragmentPagerAdapter;
import com.peldevio.safetymanagement.base.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J21, J23-J26 and J20 (network image): finding a person and their file. */
public class SearchTest extends AppTest {

    /** MainActivity of a logged-in zhangwei, on its second tab (SearchFragment). */
    static MainActivity searchTab(AppTest test) throws Exception {
        test.login("aqtgz", "zhangwei");
        BaseApplication.hasCheckedUpdate = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.radio_group)).check(R.id.bottom_button_1);
        // Lets 200 ms of scheduled work run so the tab switch is processed before any search
        // button is pressed.
        Screens.run(200);
        return main;
    }

    /** Opens the search dialog of the button, types the word and presses the dialog's OK. */
    private static AlertDialog search(MainActivity main, int button, String word) throws Exception {
        main.findViewById(button).performClick();
        // isShowing is checked as well as non-null because a test may search twice on the same
        // MainActivity, and the latest dialog could still be the earlier, dismissed one.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText(word);
        dialog.findViewById(R.id.dialog_ok_button).performClick();
        // The dialog is returned even when OK was refused, so a caller can read the input's error
        // and see that the dialog stays open.
        return dialog;
    }

    private static PeopleActivity people(String id, String identity) {
        // identity may be null; the record-tab test passes null and still expects getIdentity to
        // hold the number once the record has loaded.
        Intent i = new Intent().putExtra("id", id).putExtra("identity", identity);
        return Robolectric.buildActivity(PeopleActivity.class, i).setup().get();
    }

    private static String texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    @Test
    public void idSearchChecksNumberThenOpensPersonOrSaysNotFound() throws Exception {
        MainActivity main = searchTab(this);
        AlertDialog dialog = search(main, R.id.identity_search, "110101198503122013");
        EditText input = dialog.findViewById(R.id.dialog_input);
        // The number has 18 characters but its last digit is 3 where the check code needs 2, so
        // the input shows its format error and the dialog stays open.
        assertEquals("身份证号格式不正确", String.valueOf(input.getError()));
        assertTrue(dialog.isShowing());

        // Twenty typed digits leave the first 18 in the field, so the field caps its length at 18;
        // those 18 characters form the valid number held by person 1001.
        input.setText("11010119850312201299");
        assertEquals("110101198503122012", input.getText().toString());
        dialog.findViewById(R.id.dialog_ok_button).performClick();
        PeopleActivity people = Screens.next(PeopleActivity.class);
        assertEquals("1001", people.getIntent().getStringExtra("id"));
        assertEquals("110101198503122012", people.getIdentity());

        Screens.run(900);
        // A valid number that no person holds brings a not-found dialog instead of a person
        // screen.
        search(main, R.id.identity_search, "110101199003070011");
        Screens.waitFor(() -> Screens.dialogTexts().contains("未查询到该身份证号对应的人员"));
    }

    @Test
    public void nameSearchListsSeveralAndOpensTheTappedOne() throws Exception {
        MainActivity main = searchTab(this);
        search(main, R.id.name_search, "张伟");
        PeopleListActivity list = Screens.next(PeopleListActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.select_listview)).getRefreshableView();
        // Two persons share the name, and each row adds the person's department in brackets so the
        // rows can be told apart.
        Screens.waitFor(() -> count(rows) == 2);
        Screens.waitFor(() -> texts(list).contains("张伟（钢筋班组）\n张伟（第二项目部）"));
        // Position headers + 1 is the second data row, the one for person 1008; the list screen
        // finishes once a person is picked.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
        PeopleActivity people = Screens.next(PeopleActivity.class);
        assertEquals("1008", people.getIntent().getStringExtra("id"));
        assertTrue(list.isFinishing());

        Screens.run(900);
        search(main, R.id.name_search, "无此人");
        Screens.waitFor(() -> Screens.dialogTexts().contains("未查询到姓名为无此人的人员"));
    }

    @Test
    public void failedSearchOffersRetry() throws Exception {
        MainActivity main = searchTab(this);
        // The port and a copy of the tokens are taken before stopping, so the restarted server
        // listens where the app already points and still accepts its logged-in session.
        int port = mServer.port();
        Map<String, String> tokens = new HashMap<>(mServer.store().tokens);
        mServer.stop();
        search(main, R.id.identity_search, "110101198503122012");
        // With nothing listening on the port, the search fails with a network-failure dialog
        // rather than an error on the input.
        Screens.waitFor(() -> Screens.dialogTexts().contains("网络连接失败"));
        mServer = new StandInServer(port).start();
        mServer.store().tokens.putAll(tokens);
        // The failure dialog's OK repeats the same search against the restarted server, which now
        // finds person 1001.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
        assertEquals("1001", Screens.next(PeopleActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void personListPagesUntilTheTotal() throws Exception {
        MainActivity main = searchTab(this);
        Store store = mServer.store();
        synchronized (store) {
            // Adds 25 persons named 测试0 to 测试24 in dept 3; each identity is 14 fixed digits plus
            // 1000 + n, so n = 0 gives 110101199001011000, 18 characters in all.
            for (int n = 0; n < 25; n++) {
                Store.Person p = new Store.Person();
                p.id = String.valueOf(7000 + n);
                p.identifyId = "11010119900101" + (1000 + n);
                p.name = "测试" + n;
                p.dept = "3";
                store.persons.add(p);
            }
        }
        search(main, R.id.name_search, "测试");
        PeopleListActivity list = Screens.next(PeopleListActivity.class);
        PullToRefreshListView pull = list.findViewById(R.id.select_listview);
        ListView rows = pull.getRefreshableView();
        // The first page holds 20 of the 25 matches, and BOTH mode keeps pull-from-bottom open
        // while more remain.
        Screens.waitFor(() -> !pull.isRefreshing() && count(rows) == 20);
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
        list.pullFromBottom();
        // Loading the last 5 rows reaches the total of 25, after which only pulling from the start
        // stays possible.
        Screens.waitFor(() -> pull.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(25, count(rows));
    }

    @Test
    public void recordTabShowsTheFileAndItsFaceFullScreen() throws Exception {
        login("aqtgz", "zhangwei");
        // No identity extra is given; getIdentity below must still return the number once the
        // record has loaded.
        PeopleActivity people = people("1001", null);
        // GH1001 is waited for as the sign that the record has loaded, before the other texts are
        // read.
        Screens.waitFor(() -> texts(people).contains("GH1001"));
        String shown = texts(people);
        assertTrue(shown, shown.contains("张伟") && shown.contains("钢筋班组") && shown.contains("AQM1001"));
        assertEquals("110101198503122012", people.getIdentity());
        // The add button stays hidden on the record tab, unlike on the violation and certificate
        // tabs.
        assertEquals(View.GONE, people.findViewById(R.id.ly_add_button).getVisibility());

        people.findViewById(R.id.iv_photo).performClick();
        ImageActivity image = Screens.next(ImageActivity.class);
        // The photo link is the served file path joined to the server's base URL, and the delete
        // button is hidden in the viewer.
        assertEquals(mServer.baseUrl() + "/files/seed/face1001.png", image.getIntent().getStringExtra("link"));
        assertEquals(View.GONE, image.findViewById(R.id.ly_delete_button).getVisibility());
        ImageView photo = image.findViewById(R.id.photo_view);
        // The shown bitmap is matched by Screens.shows against the hash code of the served file
        // path.
        Screens.waitFor(() -> Screens.shows(photo, "seed/face1001.png".hashCode()));
    }

    @Test
    public void trainTabListsOwnOrAllDepartmentsAndOpensDetail() throws Exception {
        login("aqtgz", "zhangwei");
        PeopleActivity people = people("1001", "110101198503122012");
        // Index 1 is the training tab. It opens on the person's own department, where nothing is
        // found, so the empty hint shows first.
        View tab = tab(people, 1);
        Screens.waitFor(() -> Screens.texts(tab).contains("没有查询到相关记录"));
        // Switching to all departments reloads the list and brings in the drill record.
        tab.findViewById(R.id.rb_all_dept).performClick();
        Screens.waitFor(() -> Screens.texts(tab).contains("消防应急演练"));
        assertEquals(View.GONE, people.findViewById(R.id.ly_add_button).getVisibility());
        DetailActivity detail = openRow(tab, 0);
        String shown = texts(detail);
        assertTrue(shown, shown.contains("培训详情") && shown.contains("高处作业专项培训"));
    }

    @Test
    public void violationAndCertificateTabsOpenTheirDetails() throws Exception {
        login("aqtgz", "zhangwei");
        PeopleActivity people = people("1001", "110101198503122012");
        View problems = tab(people, 2);
        // Index 2 is the violation tab. The add button's visibility is polled because it changes
        // only after the tab switch.
        Screens.waitFor(() -> people.findViewById(R.id.ly_add_button).getVisibility() == View.VISIBLE);
        Screens.waitFor(() -> count(rows(problems)) == 2);
        DetailActivity detail = openRow(problems, 0);
        String shown = texts(detail);
        assertTrue(shown, shown.contains("违章详情") && shown.contains("严重违章"));
        detail.findViewById(R.id.image_show).performClick();
        // The violation's picture opens the image viewer on a link under the server's base URL.
        assertTrue(Screens.next(ImageActivity.class).getIntent().getStringExtra("link").startsWith(mServer.baseUrl()));

        View certificates = tab(people, 3);
        Screens.waitFor(() -> count(rows(certificates)) == 1);
        assertEquals(View.VISIBLE, people.findViewById(R.id.ly_add_button).getVisibility());
        detail = openRow(certificates, 0);
        assertTrue(texts(detail).contains("证件详情"));
    }

    /** Records the server sends without a department or a picture list. */
    @Test
    public void recordsWithoutDeptOrPicturesShowAndOpen() throws Exception {
        // The nulls are set on the store before login, so the first load already returns them.
        mServer.store().violations.get(1).deptName = null;
        mServer.store().violations.get(1).pics = null;
        mServer.store().certificates.get(0).pics = null;
        login("aqtgz", "zhangwei");
        PeopleActivity people = people("1001", "110101198503122012");
        View problems = tab(people, 2);
        Screens.waitFor(() -> count(rows(problems)) == 2);
        // the first row's view, recycled for the second as scrolling does, shows no department
        ListView list = rows(problems);
        int first = list.getHeaderViewsCount();
        // The view made for the first row is passed back as convertView for the second row, so the
        // adapter has to clear the department text rather than keep the first row's value.
        View row = list.getAdapter().getView(first + 1, list.getAdapter().getView(first, null, list), list);
        assertEquals("", ((TextView) row.findViewById(R.id.detail_item_text)).getText().toString());
        // The row without pictures still opens its detail.
        assertTrue(texts(openRow(problems, 1)).contains("未正确佩戴安全帽"));

        View certificates = tab(people, 3);
        Screens.waitFor(() -> count(rows(certificates)) == 1);
        // The certificate without a picture list opens as well.
        assertTrue(texts(openRow(certificates, 0)).contains("特种作业操作证（焊工）"));
    }

    /** Taps the tab's title and returns its fragment's view. */
    private static View tab(PeopleActivity people, int index) throws Exception {
        // The indicator's first child is the strip of titles, one child per tab in pager order.
        ViewGroup titles = (ViewGroup) ((ViewGroup) people.findViewById(R.id.viewpager_indicator)).getChildAt(0);
        titles.getChildAt(index).performClick();
        // The short run lets the pager switch and the fragment create its view before getView is
        // read.
        Screens.run(100);
        ViewPager pager = people.findViewById(R.id.viewpager);
        return ((MainFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static ListView rows(View tab) {
        return ((PullToRefreshListView) tab.findViewById(R.id.info_listview)).getRefreshableView();
    }

    /** Data rows of a list, its header and footer views left out. */
    static int count(ListView rows) {
        // For example, an adapter count of 22 with one header and one footer gives 20 data rows.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /** Taps the row of the tab's list and brings up the detail screen it opens. */
    private static DetailActivity openRow(View tab, int row) throws Exception {
        ListView rows = rows(tab);
        // row counts data rows from 0, so it is shifted past the header views to reach the adapter
        // position.
        rows.performItemClick(null, rows.getHeaderViewsCount() + row, 0);
        return Screens.next(DetailActivity.class);
    }
}
