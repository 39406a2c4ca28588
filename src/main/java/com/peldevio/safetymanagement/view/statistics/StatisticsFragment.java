/*
 * Shows training statistics: nine text figures and a line chart that can switch between two
 * series. Layout views are bound once and the chart is set up with one empty data set; a
 * pull-to-refresh asks StatisticsPresenter for data, and the presenter calls back into fillData
 * and pullComplete. fillData keeps the chart data in mChartData so that switching the radio button
 * redraws the chart from memory without a new request. setChartData refills data set 0 in place
 * and widens the x axis so the end labels fit.
 */
package com.peldevio.safetymanagement.view.statistics;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BasePullFragment;
import com.peldevio.safetymanagement.base.PullEntity;
import com.peldevio.safetymanagement.model.result.StatisticsChartData;
import com.peldevio.safetymanagement.model.result.StatisticsData;
import com.peldevio.safetymanagement.widget.PullToRefreshNestedScrollView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StatisticsFragment extends BasePullFragment{
    /*view*/
    private PullToRefreshNestedScrollView mPnsvRoot;

    private TextView mTvTotalPeople;
    private TextView mTvTrainRate;
    private TextView mTvAvaTrainHour;
    private TextView mTvAnnualTrainPeople;
    private TextView mTvAnnualTrainTime;
    private TextView mTvAnnualTrainTimes;
    private TextView mTvAnnualTrainTimePrePerson;
    private TextView mTvAnnualTrainRate;
    private TextView mTvAnnualTrainPassRate;

    private RadioGroup mRgChartTitle;
    private LineChart mChart;

    /*数据*/
    private StatisticsChartData mChartData;

    private StatisticsPresenter mPresenter;

    private static final int CHART_DATA_POINT_SIZE = 1; //图表数据型的点的大小

    /**
     * Padding per label, as a fraction of one x step, added on both sides of the x axis;
     * setChartData scales it by label count and value width.
     */
    private static final float CHART_INIT_FIRST_LAST_GAP = 0.0225f;  //图表初始时,0位置和最后一个位置的初始时的间距

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
        // The presenter keeps this fragment as its view and calls fillData, showToast and
        // pullComplete on it when both requests finish.
        mPresenter = new StatisticsPresenter(this,getRequestClient());
        return rootView;
    }

    @Override
    public void findViewById(View rootView) {
        mPnsvRoot = rootView.findViewById(R.id.pnsv_root);
        mTvTotalPeople = mPnsvRoot.findViewById(R.id.tv_total_people);
        mTvTrainRate = mPnsvRoot.findViewById(R.id.tv_train_rate);
        mTvAvaTrainHour = mPnsvRoot.findViewById(R.id.tv_ava_train_hour);
        mTvAnnualTrainPeople = mPnsvRoot.findViewById(R.id.tv_annual_train_people);
        mTvAnnualTrainTime = mPnsvRoot.findViewById(R.id.tv_annual_train_time);
        mTvAnnualTrainTimes = mPnsvRoot.findViewById(R.id.tv_annual_train_times);
        mTvAnnualTrainTimePrePerson = mPnsvRoot.findViewById(R.id.tv_annual_train_time_pre_person);
        mTvAnnualTrainRate = mPnsvRoot.findViewById(R.id.tv_annual_train_rate);
        mTvAnnualTrainPassRate = mPnsvRoot.findViewById(R.id.tv_annual_train_pass_rate);
        mRgChartTitle = mPnsvRoot.findViewById(R.id.radio_group);
        mChart = mPnsvRoot.findViewById(R.id.chart);

        // The default is checked before the listener is attached, so this first check does not run
        // onRadioCheckChange.
        mRgChartTitle.check(R.id.rb_times);
        mRgChartTitle.setOnCheckedChangeListener((group, checkedId) -> onRadioCheckChange(group,checkedId));

        // initChart has to run after the check above, because addNewDataSetToChart takes the
        // legend title from the checked radio button.
        initChart();
    }
    @Override
    public PullEntity initPullToRefresh(View view) {
        return new PullEntity(mPnsvRoot,true);
    }
    @Override
    public void pullFromStart() {
        // Each pull from the top runs the presenter's combined request for the figures and the
        // chart again.
        mPresenter.getData(3);
    }
    @Override
    public void pullFromBottom() {
    }
    @Override
    public void onClick(View v) {
    }
    public void pullComplete(PullToRefreshBase.Mode mode) {
        //  隐藏刷新view
        mPnsvRoot.onRefreshComplete();
        // A null mode keeps the current pull mode, and the presenter always passes null.
        if (mode!=null) {
            mPnsvRoot.setMode(mode);
        }
    }



    /**
     * The chart starts with one empty data set so setChartData can always take data set 0 and
     * refill it.
     */
    private void initChart(){
        // no description text
        mChart.setBackgroundResource(R.color.white);
        mChart.getDescription().setEnabled(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        mChart.setDrawGridBackground(false);

        // enable dragging
        mChart.setDragEnabled(true);
        // Only dragging is allowed; the zoom is fixed at the range set in setChartData.
        mChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // Starting minimum only; setChartData replaces both x limits on every load.
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis leftAxis = mChart.getAxisLeft();
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        leftAxis.setGridColor(ContextCompat.getColor(getContext(),R.color.statistics_chart_grid_line));
        leftAxis.enableGridDashedLine(10f,0f,0.0f);

        // 数据源为空时的占位字符
        mChart.setNoDataText("暂无数据");
        mChart.setNoDataTextColor(ContextCompat.getColor(getContext(),R.color.text_color_gray));

        // 添加新的数据源到图表
        addNewDataSetToChart();
    }

    /**
     * Creates the single data set that setChartData fills later. It starts with no entries, so the
     * no-data text shows until data arrives.
     */
    private void addNewDataSetToChart(){
        ArrayList<Entry> values = new ArrayList<>();

        int checkId = mRgChartTitle.getCheckedRadioButtonId();
        // If no button is checked, the id is -1, findViewById returns null and the title stays
        // empty.
        RadioButton checkedButton = mRgChartTitle.findViewById(checkId);
        String title = "";
        if (checkedButton!=null){
            title = checkedButton.getText().toString();
        }
        LineDataSet dataSet = new LineDataSet(values, title);
        dataSet.setDrawIcons(false);

        dataSet.enableDashedLine(10f, 0f, 0f);
        int dataColor = ContextCompat.getColor(getContext(),R.color.statistics_chart_line_data);
        dataSet.setColor(dataColor);
        dataSet.setCircleColor(dataColor);
        dataSet.setLineWidth(1.5f);
        dataSet.setCircleRadius(2.5f);
        dataSet.setDrawCircleHole(false);
        dataSet.setValueTextSize(9f);
        dataSet.enableDashedHighlightLine(10f, 5f, 0f);
        dataSet.setDrawFilled(false);

        // Value labels on the points show one decimal digit.
        dataSet.setValueFormatter(new DefaultValueFormatter(1));

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        LineData data = new LineData(dataSets);
        // The chart holds this LineData from now on; setChartData reads data set index 0 from it.
        mChart.setData(data);

        Legend legend = mChart.getLegend();
        legend.setTextSize(11f);
        legend.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color_black));
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
    }

    private void postSetChartDataSet(){
        // Redraws the chart, growing the points up from the x axis over 800 ms.
        mChart.animateY(800, Easing.EaseInCubic);
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the fragment is destroyed: it clears its view reference
        // and the model's request client.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Either argument may be null, and then only the other part is updated; the presenter passes
     * null for a request that returned no data.
     */
    public void fillData(StatisticsData statisticsData,StatisticsChartData chartData){
        if(statisticsData!=null){
            setStatisticsData(statisticsData);
        }
        if(chartData!=null){
            // Kept so that onRadioCheckChange can redraw with the other series without a new
            // request.
            mChartData = chartData;
            setChartData();
        }
    }

    private void setStatisticsData(StatisticsData statisticsData){
        mTvTotalPeople.setText(statisticsData.getTotalPeople());
        mTvTrainRate.setText(statisticsData.getTrainRate());
        mTvAvaTrainHour.setText(statisticsData.getAvaTrainHour());
        mTvAnnualTrainPeople.setText(statisticsData.getAnnualTrainPeople());
        mTvAnnualTrainTime.setText(statisticsData.getAnnualTrainTime());
        mTvAnnualTrainTimes.setText(statisticsData.getAnnualTrainTimes());
        mTvAnnualTrainTimePrePerson.setText(statisticsData.getAnnualTrainTimePrePerson());
        mTvAnnualTrainRate.setText(statisticsData.getAnnualTrainRate());
        mTvAnnualTrainPassRate.setText(statisticsData.getAnnualTrainPassRate());
    }

    private void setChartData(){
        // Before the first successful load there is nothing to draw, so the empty data set stays
        // and the no-data text shows.
        if(mChartData==null){
            return;
        }
        int checkedId = mRgChartTitle.getCheckedRadioButtonId();
        RadioButton button = mRgChartTitle.findViewById(checkedId);
        String title = "";
        if(button!=null){
            title = button.getText().toString();
        }

        LinkedHashMap<String,Float> dataMap ;
        // Any button other than rb_times selects the period series.
        if(checkedId==R.id.rb_times){  //统计人次
            dataMap = mChartData.getPersonData();

        }
        else{//统计时长
            dataMap = mChartData.getPeriodData();
        }
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        // The maps are LinkedHashMaps, so points keep the server's order; each x is the label's
        // index (0, 1, 2, …), which XValueFormatter turns back into the key.
        for(Map.Entry<String,Float> entry : dataMap.entrySet()){
            entries.add(new Entry(labels.size(),entry.getValue().floatValue()));
            labels.add(entry.getKey());
        }
        XAxis xAxis = mChart.getXAxis();
        // A new formatter is set on every load, so labels always match the current series.
        xAxis.setValueFormatter(new XValueFormatter(labels));

        if(labels.size()>0){
            // Only the first and last points count, as their labels sit at the edges. Example: 5
            // labels, first y 12.0, last y 305.4 → maxY 305, 3 digits, avgCenter (1+3+1)/2 = 2.5,
            // gap 0.0225·4·2.5 = 0.225, so x runs from -0.225 to 4.225. The int cast cuts off
            // decimals, and a minus sign counts as a digit.
            int leftY = (int)entries.get(0).getY();
            int rightY = (int)entries.get(entries.size()-1).getY();
            int maxY = Math.max(leftY,rightY);
            int maxYLength = String.valueOf(maxY).length();
            // 按首尾两点中较大值的位数加宽两侧留白,避免数值标签被裁剪
            float avgCenter = (1+maxYLength + 1)/2f;
            float gap = CHART_INIT_FIRST_LAST_GAP*(labels.size()-1)*avgCenter;
            float xAxisMin = -1f*gap;
            float xAxisMax = labels.size()-1f + gap;
            xAxis.setAxisMinimum(xAxisMin);
            xAxis.setAxisMaximum(xAxisMax);
        }
        else{
            // With no points the axis becomes a narrow band around 0, so the chart still has a
            // valid range.
            xAxis.setAxisMinimum(-CHART_INIT_FIRST_LAST_GAP);
            xAxis.setAxisMaximum(CHART_INIT_FIRST_LAST_GAP);

        }

        LineData lineData = mChart.getData();
        // The data set from addNewDataSetToChart is reused: its label and entries are replaced
        // rather than a new LineData being built.
        LineDataSet set = (LineDataSet) lineData.getDataSetByIndex(0);
        set.setLabel(title);
        set.setValues(entries);
        // The refresh goes from the inner object outward: the set recomputes its min and max, then
        // the LineData, then the chart's axes. Skipping a step leaves old bounds in place.
        set.notifyDataSetChanged();
        lineData.notifyDataChanged();
        mChart.notifyDataSetChanged();
        postSetChartDataSet();
    }

    /**
     * 切换图表类型时刷新图表
     * @param group
     * @param checkId
     */
    private void onRadioCheckChange(RadioGroup group,int checkId){
        // Before the first load, switching the radio button does nothing to the chart.
        if(mChartData!=null){
            setChartData();
        }
    }

    public static StatisticsFragment newInstance() {
        // The argument bundle is empty; the fragment reads no arguments.
        Bundle args = new Bundle();
        StatisticsFragment fragment = new StatisticsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
