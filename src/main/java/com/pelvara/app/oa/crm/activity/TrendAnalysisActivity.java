/*
 * Charts one customer's score history as a single line on a 0 to 100 scale and shows the selected
 * point's score, date and a label chosen by whether the score reaches 60. onCreate reads the
 * customer from the intent, configures the chart and the score font, then requests the history.
 * Only a successful request fills scores and calls populateChart, which builds the line and
 * highlights the newest point. Entry x values are list indexes, so the selection listener maps a
 * highlight straight back into scores. On failure the error is toasted and the chart stays blank.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CustomerInsightScoreModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.widget.chart.TrendAnalysisMarkerView;

import java.util.ArrayList;
import java.util.List;

public class TrendAnalysisActivity extends RootActivity {

    @BindView(R.id.chart_line)
    LineChart mLineChart;
    @BindView(R.id.tv_mark)
    TextView mTvMark;
    @BindView(R.id.tv_date)
    TextView mTvDate;
    @BindView(R.id.tv_single_index)
    TextView mTvSingleIndex;
    private CustomerModel customerModel;
    /**
     * Receives the single data set built in populateChart and is wrapped by LineData.
     */
    private List<ILineDataSet> dataSets = new ArrayList<>();
    /**
     * Filled only by a successful load; the score at index i is plotted at x = i.
     */
    private List<CustomerInsightScoreModel> scores = new ArrayList<>();

    /**
     * Extra key shared by buildIntent and onCreate.
     */
    public static String CUSTOMER_MODEL = "customer_model";

    public static Intent buildIntent(Context context, CustomerModel customerModel) {
        Intent intent = new Intent(context, TrendAnalysisActivity.class);
        intent.putExtra(CUSTOMER_MODEL, customerModel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend_analysis);
        ButterKnife.bind(this);

        customerModel = (CustomerModel) getIntent().getSerializableExtra(CUSTOMER_MODEL);
        initViews();
        applyMarkFont();
        loadScores();
    }

    private void initViews() {
        initToolbar();
        setTitle("走势分析");
        mLineChart.setDrawBorders(false);
        // An empty no-data text keeps the chart blank instead of showing a message while the
        // request runs or after it fails.
        mLineChart.setNoDataText("");
        mLineChart.setDrawGridBackground(true);
        mLineChart.setGridBackgroundColor(Color.TRANSPARENT);
        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(true);
        // Dragging stays on so the highlight can be moved along the line, while zooming is off.
        mLineChart.setScaleEnabled(false);
        mLineChart.setPinchZoom(false);
        mLineChart.getLegend().setEnabled(false);
        mLineChart.getAxisRight().setEnabled(false);
        Description description = new Description();
        description.setText("");
        mLineChart.setDescription(description);
        mLineChart.setMinOffset(0f);
        mLineChart.setMarker(new TrendAnalysisMarkerView(this, R.layout.view_trend_analysis_marker));
        mLineChart.animateX(2000);
        mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Entries use their list index as x, so h.getX() cast to int indexes scores; the
                // score is truncated, e.g. 59.9 becomes 59 and gets the below-60 label.
                int score = (int) scores.get((int) h.getX()).score;
                int position = (int) h.getX();
                String date = scores.get(position).date;
                mTvMark.setText(String.valueOf(score));
                mTvDate.setText(date);
                // The threshold is inclusive, so a score of exactly 60 takes the first label.
                if (score >= 60) {
                    mTvSingleIndex.setText("较高");
                } else {
                    mTvSingleIndex.setText("较低");
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(false);
        leftAxis.enableGridDashedLine(15f, 30f, 0f);
        // Alpha 51 of 255 makes the dashed grid lines white at 20% opacity.
        leftAxis.setGridColor(Color.argb(51, 255, 255, 255));
        leftAxis.setGridLineWidth(1f);
        // A fixed 0 to 100 range with 11 forced labels puts a grid line every 10 units: (100 - 0)
        // / (11 - 1) = 10; the labels are hidden but still position the lines.
        leftAxis.setAxisMinValue(0f);
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setLabelCount(11, true);
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);// remove labels
    }

    private void applyMarkFont() {
        // The custom font is applied only to the large score text.
        Typeface tf = Typeface.createFromAsset(getAssets(), "crm/fonts/DINCondensedC.otf");
        mTvMark.setTypeface(tf);
    }

    private void populateChart() {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < scores.size(); i++) {
            entries.add(new Entry(i, scores.get(i).score));
        }
        LineDataSet dataSet = new LineDataSet(entries, "推荐分数");
        // The set is added to the list before styling; the styling still shows because LineData
        // receives the same object.
        dataSets.add(dataSet);

        dataSet.setLineWidth(3f);
        dataSet.setCircleRadius(0f);
        dataSet.setColor(Color.rgb(254, 205, 192));
        dataSet.setHighLightColor(Color.WHITE);
        dataSet.setHighlightLineWidth(4f);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setDrawHorizontalHighlightIndicator(false);

        LineData lineData = new LineData(dataSets);
        mLineChart.setData(lineData);
        // With at least one score, the newest point is highlighted: x = size - 1, data set 0,
        // stack index -1. Passing true runs the selection listener, so the text views show the
        // latest score at once; 12 scores highlight x = 11.
        if (scores.size() > 0) {
            Highlight highlight = new Highlight(scores.size() - 1, 0, -1);
            mLineChart.highlightValue(highlight, true);
        }
    }

    private void loadScores() {
        showLoading();
        // Needs the customer extra to be present, since its id is read here; the callback expects
        // the score list as objects[0].
        TourcApiController.getCustomerScoreHistory(this, customerModel.getId(), new CrmApiCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissLoading();
                List<CustomerInsightScoreModel> modelList = (List<CustomerInsightScoreModel>) objects[0];
                // Results are appended to scores, so index positions line up with the entries
                // populateChart builds.
                scores.addAll(modelList);
                populateChart();
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                Toast.makeText(TrendAnalysisActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
