/*
 * Shows one of three project statistics screens, chosen by matching the title extra against string
 * resources: a horizontal bar chart of member tasks, a vertical bar chart of boards, or a line
 * chart of daily task progress. onCreate parses the JSON passed in the intent into boardModels or
 * processModels, builds chart data through ChartDataUtil and wires chart selection to showCounts,
 * which fills the four header text views. In member and daily modes, picking an item in the bottom
 * dialog starts a network reload whose callback re-parses into the same lists and refreshes the
 * chart. The dayProcessMode flag must be set before initSortDialog runs, because it decides both
 * the dialog items and what a pick does.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ChartDataUtil;
import com.pelvara.app.oa.projects.dialog.DatePickerDialog;
import com.pelvara.app.oa.projects.dialog.TaskBottomDialog;
import com.pelvara.app.oa.projects.model.BottomDialogModel;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.CrmXAxisRendererHorizontalBarChart;
import com.pelvara.design.widget.chart.IntegerValueFormatter;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作板项目成员统计的表针显示界面
 */
public class ProjectStatisticBarActivity extends BaseActivity {

    /**
     * Key used by onCreate to read the title; actionStart writes the same literal "title", while
     * "data" and "projectId" are literal keys on both sides.
     */
    public static final String TITLE = "title";

    /**
     * Only the chart that matches the title gets assigned; the other two stay null, and onDestroy
     * checks for that.
     */
    private CrmBarChart boardBarChart;
    private CrmHorizontalBarChart horizontalBarChart;
    private TextView createTaskCountView, completeTaskCountView, taskAllCountView;
    private TextView projectNameView;
    private TextView taskSortView;
    private CrmLineChart lineChart;
    /**
     * Passed to ChartDataUtil.populateLineChart on every refresh, so the same list object is
     * reused across reloads.
     */
    private ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
    /**
     * Built by initSortDialog only in member and daily modes, which are also the only modes that
     * attach the click listener that shows it.
     */
    private TaskBottomDialog taskBottomDialog;
    private DatePickerDialog datePickerDialog;
    private View emptyView;
    /**
     * Sent as a request parameter and used to build the request URL for every reload; it is 0 when
     * the intent carries no id.
     */
    private long projectId;

    /**
     * The data string must match the mode picked by title: a member task array, board data for
     * parsingData, or an object holding taskProcessStat, begin and end for the daily mode.
     */
    public static void  actionStart(Context context, String title, String data, long id){
        Intent intent = new Intent(context, ProjectStatisticBarActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("data", data);
        intent.putExtra("projectId", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_statistical_bar_layout);
        initToolbar();
        String title = getIntent().getStringExtra(TITLE);
        String json = getIntent().getStringExtra("data");
        projectId = getIntent().getLongExtra("projectId",0);
        setTitle(title);
        // One indicator is shared by the bar chart and the line chart, and it is made visible only
        // in those two modes.
        TopIndicatorDivider indicator = (TopIndicatorDivider) findViewById(R.id.month_indicator);
        indicator.drawArrowFromCenter(true);
        TextView createTaskTextView = (TextView) findViewById(R.id.createTask);
        createTaskCountView = (TextView) findViewById(R.id.createTaskCount);
        TextView completeTaskTextView = (TextView) findViewById(R.id.completeTask);
        completeTaskCountView = (TextView) findViewById(R.id.completeTaskCount);
        createTaskCountView = (TextView) findViewById(R.id.createTaskCount);
        taskAllCountView = (TextView) findViewById(R.id.taskAllCount);
        projectNameView = (TextView) findViewById(R.id.projectName);
        taskSortView = (TextView) findViewById(R.id.taskSort);
        emptyView = findViewById(R.id.empty_view);

        // A title that matches none of the three resources leaves every chart hidden and creates
        // no dialog.
        if(getString(R.string.project_statistic_member).equals(title)) {
            findViewById(R.id.taskAllLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            // Only fills the empty view's image and text; whether it shows is decided later from
            // the parsed data.
            showEmptyState();
            taskSortView.setVisibility(View.VISIBLE);
            taskSortView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // taskBottomDialog is assigned by initSortDialog further down this branch, and
                    // a click can only arrive after onCreate returns.
                    taskBottomDialog.show();
                }
            });
            createTaskTextView.setText("进行中");
            completeTaskTextView.setText("已完成");
            horizontalBarChart = (CrmHorizontalBarChart) findViewById(R.id.horizontalBarChart);
            setHorizontalBarChartStyle(horizontalBarChart);
            // Fills boardModels in place; the axis formatter and selection listeners read this
            // same list.
            ProjectStatisticModel.parsingMemberTaskData(boardModels, json);

            // A null result is treated as no data, which shows the empty view and hides the sort
            // selector.
            BarData mHorizontalBarData = ChartDataUtil.createBarData(boardModels, "");

            if (mHorizontalBarData != null) {
                horizontalBarChart.setData(mHorizontalBarData);
                horizontalBarChart.setHighlightEnabled(true);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                taskSortView.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams params = horizontalBarChart.getLayoutParams();
            //每个成员的柱状条占35dp高度
            params.height = Utils.dpToPx(35) * boardModels.size();
            horizontalBarChart.setLayoutParams(params);
            horizontalBarChart.setVisibility(View.VISIBLE);
            horizontalBarChart.drawRoundCorner(true);
            horizontalBarChart.setRoundCornerRadius(5f, 5f);
            // Shows the counts of the last parsed member; with an empty list showBoardItem returns
            // early, so the index −1 is never read.
            showBoardItem(boardModels.size() - 1);
            // dayProcessMode is still false at this point, so the dialog gets the three sort
            // options and preselects state 1.
            initSortDialog();
        } else if(getString(R.string.project_statistic_board).equals(title)) {
            showEmptyState();
            ProjectStatisticModel.parsingData(boardModels, json);
            boardBarChart = (CrmBarChart) findViewById(R.id.barChart);
            boardBarChart.setIndicator(indicator);
            indicator.setVisibility(View.VISIBLE);
            boardBarChart.setVisibility(View.VISIBLE);
            boardBarChart.drawRoundCorner(true);
            boardBarChart.setRoundCornerRadius(5f, 5f);

            BarData data = ChartDataUtil.createBarData(boardModels, "");

            if (data != null) {
                boardBarChart.setData(data);
                // Styling runs only after setData, because setBoardBarChartStyle ends by
                // highlighting entry 0 and invalidating the chart.
                setBoardBarChartStyle(boardBarChart);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Runs after the highlight callback fired by the style, which wrote an empty total, so
            // the header ends up with the first board's total as well.
            if(boardModels.size() > 0) {
                showCounts(boardModels.get(0).todo + "", boardModels.get(0).done + "", boardModels.get(0).total + "", boardModels.get(0).taskBoardName);
            }
        } else if(getString(R.string.project_statistic_dayprocess).equals(title)) {
            showEmptyState();
            // Must be set before initSortDialog, which then offers the date ranges and preselects
            // 30, matching the "最近30天" text set just below.
            dayProcessMode = true;
            indicator.setOffset(Utils.dpToPx(16f));
            taskSortView.setVisibility(View.VISIBLE);
            taskSortView.setText("最近30天");
            taskSortView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    taskBottomDialog.show();
                }
            });
            createTaskTextView.setText("新建任务");
            completeTaskTextView.setText("完成任务");
            lineChart = (CrmLineChart) findViewById(R.id.lineChart);
            lineChart.setVisibility(View.VISIBLE);
            lineChart.setIndicator(indicator);
            indicator.setVisibility(View.VISIBLE);
            ChartDataUtil.setupLineChartStyle(this, lineChart, true);
            lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // The highlight's x value is used as an index into processModels; out-of-range
                    // values are ignored, and the total is passed as an empty string in this mode.
                    int position = (int) h.getX();
                    if (position >= 0 && position < processModels.size()) {
                        showCounts(processModels.get(position).created + "", processModels.get(position).completed + "", "", DateUtils.formatWithPattern(processModels.get(position).date, "yyyy年MM月dd日"));
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });

            // The data from the intent has the same shape as the processStatistic object returned
            // by the network, so both go through applyProcessStatistic.
            JSONObject datJson = JSONUtils.parseJSONObject(json);
            applyProcessStatistic(datJson);
            initSortDialog();
            // The picker is needed only when the dialog's custom item (state −1) is chosen.
            initDatePicker();
            if(processModels.size() > 0) {
                showCounts(processModels.get(0).created + "", processModels.get(0).completed + "", "", DateUtils.formatWithPattern(processModels.get(0).date, "yyyy年MM月dd日"));
            }
        }

    }

    /**
     * Only checks that the list is not empty; the caller must pass an index below its size.
     */
    private void showBoardItem(int position) {
        if(boardModels.size() > 0) {
            showCounts(boardModels.get(position).todo + "", boardModels.get(position).done + "", boardModels.get(position).total + "", boardModels.get(position).taskBoardName);
        }
    }

    /**
     * In member mode the states 1–3 are sent as the sort parameter; in daily mode 1, 7, 30 and 90
     * become areaType, and −1 opens the date picker. count is the state the dialog marks as
     * selected when it opens.
     */
    private void initSortDialog() {
        int count = (dayProcessMode ? 30 : 1);
        List<BottomDialogModel> dialogModels = new ArrayList<>();
        if(!dayProcessMode) {
            dialogModels.add(BottomDialogModel.newInstance(0, "按任务总量排序", 1));
            dialogModels.add(BottomDialogModel.newInstance(0, "按待办量排序", 2));
            dialogModels.add(BottomDialogModel.newInstance(0, "按完成量排序", 3));
        } else {
            dialogModels.add(BottomDialogModel.newInstance(0, "昨天", 1));
            dialogModels.add(BottomDialogModel.newInstance(0, "最近7天", 7));
            dialogModels.add(BottomDialogModel.newInstance(0, "最近30天", 30));
            dialogModels.add(BottomDialogModel.newInstance(0, "最近90天", 90));
            dialogModels.add(BottomDialogModel.newInstance(0, "自定义时间", -1));
        }
        taskBottomDialog = new TaskBottomDialog(this, new TaskBottomDialog.OnPopItemClickListener() {
            @Override
            public void onItemPicked(BottomDialogModel itemData) {
                // For the custom item the label reads "自定义时间" until the date picker replaces it
                // with the chosen range.
                taskSortView.setText(itemData.title);
                if(!dayProcessMode) {
                    loadMemberTasks(itemData.state);
                } else {
                    if(itemData.state == -1) {
                        datePickerDialog.show();
                    } else {
                        loadProcessStatistic(itemData.state,0,0);
                    }
                }
            }
        });
        // Width is 5/6 of the display, so a 1080px-wide screen gives 900px; the height is 250dp
        // for the five date items and 150dp for the three sort items.
        taskBottomDialog.setItems(dialogModels)
                .setDialogGravity(Gravity.CENTER)
                .setWindowAnimation(0)
                .setTitleVisible(false)
                .setSelectedState(count)
                .setCustomWidth(getWindowManager().getDefaultDisplay().getWidth() * 5 / 6)
                .setCustomHeight(dayProcessMode ? Utils.dpToPx(250F) : Utils.dpToPx(150F));
    }

    /**
     * Configures the board bar chart after its data is set: a left axis with integer labels from
     * 0, no x labels (the selected board's name goes to the header instead), custom legend views,
     * and a listener that shows the counts of the tapped board.
     */
    public void setBoardBarChartStyle(CrmBarChart chart) {
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setEnabled(true);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(true);
        yAxis.setAxisMinValue(0f);
        yAxis.setGridLineWidth(1);
        yAxis.setGridColor(Color.parseColor("#f8f8f8"));
        yAxis.setXOffset(10);
        yAxis.setTextColor(Color.parseColor("#9B9B9B"));
        chart.configureChartYAxisLabels(YAxis.AxisDependency.LEFT);
        yAxis.setValueFormatter(new IntegerValueFormatter());
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(getResources().getColor(R.color.task_home_bg_color));
        xAxis.setDrawLabels(false);
        xAxis.setYOffset(40);
        xAxis.setXOffset(40);


        // The built-in legend is hidden, but its colors and labels are still read by
        // addLegendItems to build views in the bottom bar.
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        addLegendItems(legend);
        chart.setMaxVisibleValueCount(60);
        chart.setAutoScaleMinMaxEnabled(true);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);

        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);
        chart.setNoDataText("");
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.animateY(1000);
        chart.setExtraBottomOffset(60f);
        chart.getAxisLeft().setEnabled(true);
        chart.getAxisRight().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setHighlightEnabled(true);

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                int position = (int) h.getX();
                // Unlike the horizontal chart's listener, this one clears the total by passing an
                // empty string.
                if (position >= 0 && position < boardModels.size()) {
                    showCounts(boardModels.get(position).todo + "", boardModels.get(position).done + "", "", boardModels.get(position).taskBoardName);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        chart.invalidate();
        // Highlight(0, 0, −1) selects x 0 in data set 0 with no stack index; passing true makes
        // the listener above fire, so the header shows the first board right away.
        chart.highlightValue(new Highlight(0, 0, -1), true);
        chart.animateY(1000);
    }

    /**
     * Styles the member chart: every axis except the category axis is hidden, each label is drawn
     * unwrapped and visible, and the label text comes from the formatter below, which maps a bar's
     * x value to a member name.
     */
    public void setHorizontalBarChartStyle(CrmHorizontalBarChart chart) {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);

        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);
        chart.setMaxVisibleValueCount(60);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        XAxis xl = chart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTextColor(Color.parseColor("#999999"));
        xl.setTextSize(12);
        xl.setDrawAxisLine(false);
        xl.setDrawGridLines(false);
        // Fixes the value axis at 0 so bar lengths start from the edge even though the axis itself
        // is not drawn.
        chart.getAxisLeft().setAxisMinValue(0);
        chart.getAxisLeft().setStartAtZero(true);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setHighlightEnabled(true);
        chart.setExtraBottomOffset(20);
        chart.setExtraLeftOffset(0);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                int position = (int) h.getX();
                if (position >= 0 && position < boardModels.size()) {
                    showCounts(boardModels.get(position).todo + "", boardModels.get(position).done + "", boardModels.get(position).total + "", boardModels.get(position).taskBoardName);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        chart.setXAxisRenderer(new CrmXAxisRendererHorizontalBarChart(
                chart.getViewPortHandler(),
                chart.getXAxis(),
                chart.getTransformer(YAxis.AxisDependency.LEFT),
                chart) {

            // Returns the label unchanged; the truncation happens in the value formatter, not
            // here.
            @Override
            public String formatLabel(String label) {
                return label;
            }

            @Override
            public boolean isLabelVisible(int position) {
                return true;
            }

            @Override
            public boolean isLabelWrapEnabled() {
                return false;
            }
        });

        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String leftLabelName = "";
                // The axis value is cast to an index into boardModels, so value 2.0 yields the
                // third member's name.
                int position = (int) value;
                int count = boardModels.size();
                //考虑到有可能在刷新时数据的下标越界
                if (position >= 0 && position < count) {
                    ProjectStatisticModel model = boardModels.get(position);
                    //仅仅能够显示四个字，后面的用...表示
                    if (model.taskBoardName.length() <= 4) {
                        leftLabelName = model.taskBoardName;
                    } else {
                        // A six-character name keeps its first four characters plus "...".
                        leftLabelName = model.taskBoardName.substring(0, 4) + "...";
                    }
                }
                return leftLabelName;
            }
        });
        chart.animateY(1000);
    }

    /**
     * Fills in the empty view's content for every mode; its visibility is set separately where the
     * data is checked.
     */
    protected void showEmptyState() {
        ImageView imageView = (ImageView) findViewById(R.id.empty_image);
        imageView.setImageResource(R.drawable.empty_no_content);
        TextView tvTitle = (TextView) findViewById(R.id.tv_empty_title);
        tvTitle.setText("暂无数据");
        TextView tvHint = (TextView) findViewById(R.id.tv_empty_hint);
        tvHint.setVisibility(View.GONE);
    }

    /**
     * The last view receives a board or member name, or a formatted date in daily mode; an empty
     * string clears a field.
     */
    private void showCounts(String createTaskCount, String completeTaskCount, String taskAllCount, String projectName) {
        createTaskCountView.setText(createTaskCount);
        completeTaskCountView.setText(completeTaskCount);
        taskAllCountView.setText(taskAllCount);
        projectNameView.setText(projectName);
    }

    /**
     * Reloads member tasks sorted by the picked state, re-parses the memberTasks array into
     * boardModels and resets the chart. The highlight is cleared before setData so a stale
     * selection index is not kept; when data is null nothing changes.
     */
    private void loadMemberTasks(int sort) {
        Map<String,String> params = new HashMap<>();
        params.put("projectId",projectId + "");
        params.put("sort",sort + "");
        PelvaraRestClient.get(this, ProjectNetHelper.getMemberTaskUrl(projectId), params, new PelvaraRestClient.IHttpResult(){

            @Override
            public void onResult(String errCode, JSONObject data, JSONArray jsonArray, String errMsg) {
                if(data != null) {
                    JSONArray memberTask = JSONUtils.getJSONArray(data, "memberTasks");
                    ProjectStatisticModel.parsingMemberTaskData(boardModels, String.valueOf(memberTask));
                    BarData mHorizontalBarData = ChartDataUtil.createBarData(boardModels, "");
                    if(mHorizontalBarData != null) {
                        mHorizontalBarData.setHighlightEnabled(true);
                    }
                    horizontalBarChart.highlightValue(null);
                    horizontalBarChart.setData(mHorizontalBarData);
                }
            }
        });
    }

    //dayProcess表针统计需要进行的操作
    private boolean dayProcessMode = false;
    /**
     * Filled by setInitData from the begin and end times; its indexes line up with the line
     * chart's x values read by the selection listener.
     */
    List<ProjectStatisticModel> processModels = new ArrayList<>();

    /**
     * Called with a preset range (begin and end 0) or with areaType −1 and explicit bounds from
     * the date picker; the returned processStatistic object updates the line chart through
     * applyProcessStatistic.
     */
    private void loadProcessStatistic(int areaType, long begin, long end) {
        Map<String,String> params = new HashMap<>();
        params.put("projectId",projectId+"");
        params.put("areaType",areaType + "");
        params.put("begin",String.valueOf(begin));
        params.put("end",String.valueOf(end));
        PelvaraRestClient.get(this, ProjectNetHelper.getProcessTaskUrl(projectId),params, new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String errCode, JSONObject data, JSONArray jsonArray, String errMsg) {
                if(data != null){
                    JSONObject processStatistic = JSONUtils.getJSONObject(data, "processStatistic");
                    applyProcessStatistic(processStatistic);
                }
            }
        });

    }

    /**
     * Turns a processStatistic object into chart data: it parses the daily records, decides the
     * empty view from those raw records, then lets setInitData build processModels for the
     * begin–end range before populating the line chart.
     */
    private void applyProcessStatistic(JSONObject processStatistic) {
        ArrayList<ProjectStatisticModel> datas = new ArrayList<>();
        // an object keyed by date, as the project home reads it
        String taskProcessStat = JSONUtils.getString(processStatistic, "taskProcessStat");
        ProjectStatisticModel.parsingProcessData(datas, taskProcessStat);
        long startTime = JSONUtils.getLong(processStatistic,"begin");
        long endTime = JSONUtils.getLong(processStatistic, "end");
        //当数据为空时，显示emptyView
        emptyView.setVisibility(CollectionUtils.isNullOrEmptyList(datas) ? View.VISIBLE : View.GONE);
        // The range selector stays visible even when there is no data, so another range can still
        // be picked.
        taskSortView.setVisibility(View.VISIBLE);
        //按起止时间整理出图表使用的数据
        ProjectStatisticModel.setInitData(startTime, endTime, datas, processModels);
        ChartDataUtil.populateLineChart(this, lineChart, lineDataSets, processModels);
    }

    /**
     * The selected string is split on "-", and its first two parts are parsed as begin and end; a
     * parse failure is only printed and no reload is made.
     */
    private void initDatePicker() {
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateChangedListener() {
            @Override
            public void onDateChanged(String selectDates) {
                // An empty selection leaves the current label in place.
                if(!"".equals(selectDates)) {
                    taskSortView.setText(selectDates);
                }
                String[] dates = selectDates.split("-");
                try {
                    loadProcessStatistic(-1, StringUtils.parseDateDash(dates[0]), StringUtils.parseDateDash(dates[1]));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, true);
        // The dialog takes 7/8 of the display width, so a 1080px screen gives 945px.
        datePickerDialog.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 7 / 8);
    }

    /**
     * Adds two equal-weight items to the bottom bar, each an 8dp round CardView dot followed by
     * its label. Colors are read in reverse (colors[1] with labels[0]), so the legend needs at
     * least two entries.
     */
    private void addLegendItems(Legend l) {
        int[] colors = l.getColors();
        String[] labels = l.getLabels();

        for (int i = 0; i < 2; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER);
            ll.setLayoutParams(params);
            LinearLayout.LayoutParams paramsShape = new LinearLayout.LayoutParams(
                    Utils.dpToPx(8f), Utils.dpToPx(8f));
            paramsShape.setMargins(0, 0, Utils.dpToPx(8), 0);
            CardView colorShape = new CardView(this);
            colorShape.setRadius(12.5f);
            colorShape.setCardElevation(0f);
            colorShape.setLayoutParams(paramsShape);
            colorShape.setCardBackgroundColor(colors[1 - i]);
            ll.addView(colorShape);

            TextView label = new TextView(this);
            label.setText(labels[i] + " ");
            ll.addView(label);
            LinearLayout mBottomLayout = (LinearLayout) findViewById(R.id.bottom_bar);
            mBottomLayout.addView(ll);
        }
    }


    //设置会用到的List数组
    private List<ProjectStatisticModel> boardModels = new ArrayList<>();

    /**
     * Clears whichever charts were created; any exception during teardown is printed rather than
     * rethrown.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            if (boardBarChart != null) {
                boardBarChart.destroyDrawingCache();
                boardBarChart.clear();
            }
            if (horizontalBarChart != null) {
                horizontalBarChart.destroyDrawingCache();
                horizontalBarChart.clear();
            }
            if (lineChart != null) {
                lineChart.destroyDrawingCache();
                lineChart.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
