/*
 * Drives the score tab under Robolectric against the test server's store. scoreTab logs in,
 * switches MainActivity's bottom bar to the score fragment and waits for its first load; the other
 * helpers search, open rows, pick dates and read texts. The lists are PullToRefreshRecyclerViews
 * with a head at position 0, so count() subtracts one and reads -1 while refreshing, which the
 * waits use to tell that a reload has ended. Screens are chained through Screens.next: the person
 * list leads to details, details lead to history or the add form, and the add form leads to the
 * rule picker, whose result is handed back by hand.
 */
package com.peldevio.safetymanagement;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.peldevio.safetymanagement.activities.MainActivity;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.view.addscore.AddScoreActivity;
import com.peldevio.safetymanagement.view.listselect.ListSelectActivity;
import com.peldevio.safetymanagement.view.scoredetail.ScoreDetailActivity;
import com.peldevio.safetymanagement.view.scorehistory.ScoreHistoryActivity;
import com.peldevio.safetymanagement.view.scoremanager.ScoreManagerFragment;
import com.peldevio.safetymanagement.view.scoremanager.ScorePerson;
import com.peldevio.safetymanagement.widget.PullToRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38-J41: the score tab (key aqtgz): find a person, the details, the history, add a score. */
public class ScoreTest extends AppTest {

    /**
     * Read when the class loads. Expected dates below are built from this year, the year before
     * and two years back.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Set inside scoreTab's wait. search() and the last test read the fragment's view through it,
     * so scoreTab must run first.
     */
    private ScoreManagerFragment mTab;

    /** The score tab of a logged-in admin, after its first load (name search, empty word). */
    private ScoreManagerFragment scoreTab() throws Exception {
        login("aqtgz", "admin");
        BaseApplication.hasCheckedUpdate = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.radio_group)).check(R.id.bottom_button_2);
        // The fragment is looked up inside the wait because switching tabs adds it later. The wait
        // ends only when the view exists and the first load brought at least one person.
        Screens.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ScoreManagerFragment) mTab = (ScoreManagerFragment) f;
            }
            return mTab != null && mTab.getView() != null && count(list(mTab.getView())) > 0;
        });
        return mTab;
    }

    private static PullToRefreshRecyclerView list(View root) {
        return root.findViewById(R.id.prv_list);
    }

    private static int count(PullToRefreshRecyclerView list) {
        // One is subtracted for the head row, so a head plus 9 persons gives 9 and an empty list
        // gives 0. A refresh in progress gives -1, so count >= 0 means a reload has finished.
        return list.isRefreshing() ? -1 : list.getRefreshableView().getAdapter().getItemCount() - 1;
    }

    /** The laid-out row at an adapter position (0 is the head). */
    private static View row(RecyclerView rv, int pos) throws Exception {
        // Scrolling makes the RecyclerView lay out the row. findViewHolderForAdapterPosition
        // returns null for rows that are not laid out, hence the wait.
        rv.scrollToPosition(pos);
        Screens.waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static View row(PullToRefreshRecyclerView list, int pos) throws Exception {
        return row(list.getRefreshableView(), pos);
    }

    /** Types the word and presses the search button; waits for the reload. */
    private void search(String word) throws Exception {
        ((EditText) mTab.getView().findViewById(R.id.et_search)).setText(word);
        mTab.getView().findViewById(R.id.iv_search).performClick();
        // The click starts a refresh, and the wait ends once the list is no longer refreshing.
        Screens.waitFor(() -> count(list(mTab.getView())) >= 0);
    }

    /** Searches a name and opens the person's details from the first row. */
    private ScoreDetailActivity detail(String name) throws Exception {
        scoreTab();
        search(name);
        // Position 1 is the first person, after the head.
        row(list(mTab.getView()), 1).performClick();
        ScoreDetailActivity detail = Screens.next(ScoreDetailActivity.class);
        // The head shows the score once the first page is in.
        RecyclerView rv = list(root(detail)).getRefreshableView();
        // Waits for a finished list and for a head whose score card text ends with the points
        // suffix, which shows the score has loaded.
        Screens.waitFor(() -> count(list(root(detail))) >= 0 && rv.findViewHolderForAdapterPosition(0) != null
                && Screens.texts(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_score)).endsWith("分\n"));
        return detail;
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Picks a date in the picker the head button opens and presses OK. */
    private static void pickDate(View button, int year, int month, int day) throws Exception {
        button.performClick();
        // Both checks are needed, since the latest dialog may still be an earlier picker that has
        // been dismissed.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void searchByNameOrUnitListsPersonsAndOpensOnlyBoundOnes() throws Exception {
        scoreTab();
        PullToRefreshRecyclerView list = list(mTab.getView());
        // An empty search word lists nine persons.
        assertEquals(9, count(list));
        String noUnit = Screens.texts(row(list, 5));
        assertTrue(noUnit, noUnit.contains("陈静\n暂无所属单位\n无"));
        // A person without a unit, like one without a role, only gets a toast. The null check
        // below confirms that neither tap started a screen.
        row(list, 5).performClick();
        assertEquals("该人员暂无所属单位", toast());
        String noRole = Screens.texts(row(list, 8));
        assertTrue(noRole, noRole.contains("张伟\n第二项目部\n无"));
        row(list, 8).performClick();
        assertEquals("该人员暂未绑定受训角色", toast());
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // By name, 赵敏 shows with her first unit; by unit, with the unit that matches the word.
        search("赵敏");
        assertEquals(1, count(list));
        assertTrue(Screens.texts(row(list, 1)).contains("赵敏\n木工班组\n100分"));
        mTab.getView().findViewById(R.id.ll_search_type).performClick();
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        // Row 1 of the search type popup switches to unit search, which also changes the hint.
        row((RecyclerView) popup.getContentView().findViewById(R.id.rv_root), 1).performClick();
        assertFalse(popup.isShowing());
        assertEquals("单位搜索\n[输入单位名称搜索]\n", Screens.texts(mTab.getView().findViewById(R.id.ll_search_type))
                + Screens.texts(mTab.getView().findViewById(R.id.et_search)));
        search("电工");
        // A unit search lists each person under the unit that matches the word, with that unit's
        // score.
        assertEquals(2, count(list));
        assertTrue(Screens.texts(row(list, 1)).contains("刘洋\n电工班组\n100分"));
        assertTrue(Screens.texts(row(list, 2)).contains("赵敏\n电工班组\n90分"));
        row(list, 2).performClick();
        // The person handed to details carries the matched unit's id and role, and still both of
        // its units.
        ScorePerson person = (ScorePerson) Screens.next(ScoreDetailActivity.class).getIntent().getSerializableExtra("data");
        assertEquals("6", person.getDeptId());
        assertEquals("作业人员", person.getRoleName());
        assertEquals(2, person.getDeptList().size());
    }

    @Test
    public void pagingStopsOnceAllRowsAreIn() throws Exception {
        Store store = mServer.store();
        // Adds 21 persons sharing a name prefix, so the search fills one page of 20 and leaves one
        // row for the next page.
        for (int i = 0; i < 21; i++) {
            Store.Person p = new Store.Person();
            p.id = String.valueOf(1100 + i);
            p.name = "测试员" + i;
            store.persons.add(p);
        }
        scoreTab();
        search("测试员");
        PullToRefreshRecyclerView list = list(mTab.getView());
        assertEquals(20, count(list));
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        // After the short second page, the mode drops to PULL_FROM_START, so no more pages are
        // asked for.
        mTab.pullFromBottom();
        Screens.waitFor(() -> count(list) == 21);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        // Adapter position 21 holds the 21st person, 测试员20, since positions start after the head.
        assertTrue(Screens.texts(row(list, 21)).contains("测试员20\n暂无所属单位"));
    }

    @Test
    public void detailShowsHeadAndTheRecordsOfThePickedDates() throws Exception {
        ScoreDetailActivity detail = detail("张伟");
        PullToRefreshRecyclerView list = list(root(detail));
        String head = Screens.texts(row(list, 0));
        Calendar first = Calendar.getInstance();
        // By default the head spans the first of this month through today.
        first.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        for (String s : new String[]{"张伟", "110101198503122012", "钢筋班组", "班组长", "103分",
                day.format(first.getTime()), day.format(new Date())}) {
            assertTrue(head, head.contains(s));
        }
        pickDate(row(list, 0).findViewById(R.id.ll_search_start), YEAR, 0, 1);
        // The start date's reload is awaited before the end date is picked, so the second pick
        // starts from a finished list.
        Screens.waitFor(() -> count(list) >= 0);
        pickDate(row(list, 0).findViewById(R.id.ll_search_end), YEAR, 11, 31);
        Screens.waitFor(() -> count(list) == 2);
        assertTrue(Screens.texts(row(list, 0)).contains(YEAR + "-01-01\n" + YEAR + "-12-31"));
        // The range shows one kept rule worth +5 and one broken rule worth -2, newest first.
        assertTrue(Screens.texts(row(list, 1)).contains("主动排查并上报隐患\n遵守次数：\n1次\n5分\n" + YEAR + "-05-03"));
        assertTrue(Screens.texts(row(list, 2)).contains("未正确佩戴安全帽\n违反次数：\n1次\n-2分\n" + YEAR + "-04-10"));
    }

    @Test
    public void detailSwitchesUnitThroughTheBottomDialog() throws Exception {
        ScoreDetailActivity detail = detail("赵敏");
        PullToRefreshRecyclerView list = list(root(detail));
        row(list, 0).findViewById(R.id.cv_dept).performClick();
        Screens.waitFor(() -> Screens.dialogTexts().contains("选择单位"));
        assertTrue(Screens.dialogTexts().contains("木工班组\n电工班组"));
        ListView units = ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
        // Position 1 picks the second unit listed.
        units.performItemClick(null, 1, 1);
        Screens.waitFor(() -> count(list) >= 0 && Screens.texts(row(list, 0)).contains("90分"));
        String head = Screens.texts(row(list, 0));
        assertTrue(head, head.contains("电工班组") && head.contains("作业人员") && !head.contains("班组长"));
        // Choosing a unit closes the dialog.
        assertEquals("", Screens.dialogTexts());
    }

    @Test
    public void historyListsPostsOfThePickedRange() throws Exception {
        ScoreDetailActivity detail = detail("张伟");
        detail.findViewById(R.id.ly_right_text).performClick();
        ScoreHistoryActivity history = Screens.next(ScoreHistoryActivity.class);
        // 1001 is the id of the person opened, the same id the score entry carries below.
        assertEquals("1001", history.getIntent().getStringExtra("person_id"));
        PullToRefreshRecyclerView list = list(root(history));
        Screens.waitFor(() -> count(list) == 1);
        // A post that is still open shows its start date followed by " - " and no end date.
        assertTrue(Screens.texts(row(list, 1)).contains("钢筋班组\n班组长\n" + (YEAR - 1) + "-01-01 - \n103分"));
        // Moving the start back two years brings in an earlier, closed post as a second row.
        pickDate(row(list, 0).findViewById(R.id.ll_search_start), YEAR - 2, 0, 1);
        Screens.waitFor(() -> count(list) == 2);
        assertTrue(Screens.texts(row(list, 2)).contains("电工班组\n作业人员\n" + (YEAR - 2) + "-03-01 - "
                + (YEAR - 2) + "-12-31\n96分"));
    }

    @Test
    public void addScorePicksRuleChecksCountAndRefreshesLists() throws Exception {
        ScoreDetailActivity detail = detail("张伟");
        PullToRefreshRecyclerView detailList = list(root(detail));
        row(detailList, 0).findViewById(R.id.tv_score_add).performClick();
        AddScoreActivity add = Screens.next(AddScoreActivity.class);
        add.findViewById(R.id.btn_submit).performClick();
        // Submitting before a rule is chosen only toasts.
        assertEquals("请选择考核标准", toast());

        add.findViewById(R.id.cv_classify).performClick();
        ListSelectActivity select = Screens.next(ListSelectActivity.class);
        PullToRefreshRecyclerView rules = list(root(select));
        Screens.waitFor(() -> !rules.isRefreshing() && rules.getRefreshableView().getAdapter().getItemCount() == 2);
        assertTrue(Screens.texts(root(select)).contains("安全防护\n班组管理"));
        // Row 0 is a category. Tapping it expands the list from 2 to 4 items, and row 1 is then
        // its first rule.
        row(rules, 0).performClick();
        Screens.waitFor(() -> rules.getRefreshableView().getAdapter().getItemCount() == 4);
        row(rules, 1).performClick();
        assertTrue(select.isFinishing());
        // Robolectric does not pass the finished screen's result back on its own, so its result
        // code and intent are delivered to the add screen here.
        shadowOf(add).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // Standard 10 and this year's -2 already recorded for the rule.
        Screens.waitFor(() -> Screens.texts(root(add)).contains("8分"));
        String form = Screens.texts(root(add));
        assertTrue(form, form.contains("安全防护\n") && form.contains("未正确佩戴安全帽\n") && form.contains("10分\n")
                && form.contains("扣分，违反3次，扣2分。\n") && form.contains("违反次数\n"));

        ((EditText) add.findViewById(R.id.et_input)).setText("0");
        // Gives the form 900 ms of looper time after the count is typed, before submitting.
        Screens.run(900);
        add.findViewById(R.id.btn_submit).performClick();
        // A count of 0 is rejected.
        assertEquals("请输入正确的违反次数", toast());
        ((EditText) add.findViewById(R.id.et_input)).setText("2");
        Screens.run(900);
        add.findViewById(R.id.btn_submit).performClick();
        Screens.waitFor(add::isFinishing);
        assertTrue(ShadowToast.showedToast("新增积分成功"));
        Store.ScoreEntry entry = mServer.store().scoreEntries.get(mServer.store().scoreEntries.size() - 1);
        // Two violations at -2 each make times 2 and score -4, for person 1001, unit 3 and rule
        // 701.
        assertEquals("1001/3/701/2/-4", entry.personId + "/" + entry.deptId + "/" + entry.ruleId + "/" + entry.times
                + "/" + entry.score);
        // The head showed 103 for this unit, and 103 - 4 gives 99.
        assertEquals(99, mServer.store().score("1001", "3"));

        // The AddScore event reloads the details and the person list with the stand-in's new score.
        Screens.waitFor(() -> count(detailList) >= 1 && Screens.texts(row(detailList, 0)).contains("99分"));
        assertTrue(Screens.texts(row(detailList, 1)).contains("未正确佩戴安全帽\n违反次数：\n2次\n-4分"));
        PullToRefreshRecyclerView persons = list(mTab.getView());
        // The tab still holds the last name search, which lists two persons of that name. The
        // first of them now shows the new 99.
        Screens.waitFor(() -> count(persons) == 2);
        assertTrue(Screens.texts(row(persons, 1)).contains("张伟\n钢筋班组\n99分"));
    }
}
