/*
 * Checks the statistics tab of MainActivity against the seeded records for two accounts.
 * statisticsTab selects the tab, finds the StatisticsFragment's view and keeps it in mRoot, which
 * every other helper reads, so it has to run first. values writes the chart's first data set as
 * its label followed by month:value pairs, so a whole series can be compared in one string. The
 * tests cover the summary figures, the x-axis month labels, switching series without a new
 * request, and the no-data hint.
 */
package com.peldevio.safetymanagement;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.peldevio.safetymanagement.activities.MainActivity;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.view.statistics.StatisticsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** J42: the statistics tab (any key but aqtgz). */
public class StatisticsTest extends AppTest {

    /**
     * Root view of the StatisticsFragment, set by statisticsTab; it stays null until the fragment
     * has a view.
     */
    private View mRoot;

    /** Opens the third tab of MainActivity for the logged-in user and waits for its first load to end. */
    private void statisticsTab(Callable<Boolean> loaded) throws Exception {
        BaseApplication.hasCheckedUpdate = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.radio_group)).check(R.id.bottom_button_2);
        // The fragment list is searched on each poll because the fragment and its view may appear
        // only after the tab change is processed; loaded is called only once mRoot is set.
        Screens.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof StatisticsFragment && f.getView() != null) mRoot = f.getView();
            }
            return mRoot != null && loaded.call();
        });
    }

    private boolean figuresShown() {
        // A non-empty total-people text is taken as the sign that the figures have loaded.
        return ((TextView) mRoot.findViewById(R.id.tv_total_people)).length() > 0;
    }

    private ILineDataSet series() {
        return ((LineChart) mRoot.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
    }

    private String values() {
        List<String> ys = new ArrayList<>();
        // x is cast to int so each entry reads as its month index from 0 to 11, for example 2:4.0
        // for March.
        for (Entry e : series().getValues()) ys.add((int) e.getX() + ":" + e.getY());
        return series().getLabel() + " " + ys;
    }

    private void check(int index) {
        RadioGroup group = mRoot.findViewById(R.id.radio_group);
        group.check(group.getChildAt(index).getId());
    }

    @Test
    public void figuresAndPersonTimesChartFromTheSeed() throws Exception {
        login("demo", "admin");
        statisticsTab(this::figuresShown);
        // Dept 1 and below: 8 persons, 7 trained; this year 9 person-times of 6 persons in 13 hours.
        assertEquals("8\n87.5%\n6.5\n6\n13\n9\n5.5\n75.0%\n83.3%\n培训人次\n培训学时\n", Screens.texts(mRoot));
        // The monthly person-times 4, 3 and 2 at indexes 2 to 4 add up to the year's 9.
        assertEquals("培训人次 [0:0.0, 1:0.0, 2:4.0, 3:3.0, 4:2.0, 5:0.0, 6:0.0, 7:0.0, 8:0.0, 9:0.0, 10:0.0, 11:0.0]",
                values());
        ValueFormatter labels = ((LineChart) mRoot.findViewById(R.id.chart)).getXAxis().getValueFormatter();
        // Fractions fall to the month below, so 2.9 still reads 3月, while values outside 0 to 11,
        // such as 12 and -1, give an empty label.
        assertEquals("1月|3月|3月|12月||", labels.getFormattedValue(0f) + "|" + labels.getFormattedValue(2f) + "|"
                + labels.getFormattedValue(2.9f) + "|" + labels.getFormattedValue(11f) + "|"
                + labels.getFormattedValue(12f) + "|" + labels.getFormattedValue(-1f));
    }

    @Test
    public void radioSwitchRedrawsTheKeptSeriesWithoutARequest() throws Exception {
        login("demo", "zhangwei");
        statisticsTab(this::figuresShown);
        // Dept 3 (钢筋班组): 张伟 and 李娜.
        assertEquals("培训人次 [0:0.0, 1:0.0, 2:2.0, 3:1.0, 4:1.0, 5:0.0, 6:0.0, 7:0.0, 8:0.0, 9:0.0, 10:0.0, 11:0.0]",
                values());
        // The server is stopped first, so the switch below can only use data already held; any
        // request would fail.
        mServer.stop();
        check(1);
        // For this department the hours are 8, 2 and 3 in March to May.
        assertEquals("培训学时 [0:0.0, 1:0.0, 2:8.0, 3:2.0, 4:3.0, 5:0.0, 6:0.0, 7:0.0, 8:0.0, 9:0.0, 10:0.0, 11:0.0]",
                values());
        check(0);
        assertEquals("培训人次", series().getLabel());
        assertEquals(2f, series().getValues().get(2).getY(), 0f);
        Screens.run(300);
        // No toast appeared after 300 ms, so no failed request was made.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bothAnswersEmptyShowTheNoDataHint() throws Exception {
        login("demo", "admin");
        mServer.store().persons.clear();
        // With no persons in the store, the tab counts as loaded once any toast appears.
        statisticsTab(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        // No percentage is shown, and the chart's series has no entries.
        assertFalse(Screens.texts(mRoot).contains("%"));
        assertEquals(0, series().getValues().size());
    }
}
