/*
 * Shows one project statistic as a donut pie chart with a detail panel for the slice that is
 * selected. The Intent's title picks the branch: its labels, its colours and how many of the
 * "data" values are summed into total. onCreate fills the chart and calls setupChart only when
 * that total is non-zero; otherwise the empty view shows instead. Tapping a slice or dragging the
 * chart sets selectedIndex, and updateDetailText reads it. A tap also posts message 1 to handler,
 * and animateRotation then turns the chart until that slice's middle sits at 270 degrees.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ChartDataUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.design.widget.chart.CrmPieRadarCharTouchListener;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Each label array must be as long as the data array that its title sends, since selectedIndex
 * indexes both.
 */
public class ProjectStatisticDetailActivity extends BaseActivity implements  OnChartValueSelectedListener{
    public static final String TITLE = "title";
    private CrmPieChart pieChart;
    private String[] completeLabels = new String[]{"进行中","已完成"};
    private String[] expirLabels = new String[]{"未逾期","逾期任务"};
    private String[] priorityLabels = new String[]{"普通","紧急","非常紧急"};
    private String[] distributionLabels = new String[]{"已分配负责人","未分配负责人"};
    /**
     * Comes from the "data" extra. onCreate indexes it with no null check, so every caller must
     * pass an array long enough for its title.
     */
    private int[] dataValues = null;
    /**
     * Held as a float so that dataValues[i]/total divides in floating point and gives a fraction,
     * not 0 or 1.
     */
    private float total = 0;
    private String title = "";
    private int[]  completeColors,expirColors,priorityColors, distributionColors,costColors;
    /**
     * Starts at 0, so the first slice is the one shown and highlighted on open.
     */
    private int selectedIndex;
    /**
     * Shared by onValueSelected, which sets them, and animateRotation, which steps currentAngle
     * from startAngle toward targetAngle.
     */
    private float currentAngle, startAngle,targetAngle;

    private TextView contentTitleText;
    private TextView recordCountText;
    private TextView recordCountRatioText;
    private TextView recordExpenseText;
    /**
     * Cost labels travel in the Intent's "labels" extra and are read into this field in onCreate.
     */
    private String[] costLabels;

    /**
     * This overload passes no labels, so a cost title opened here shows none.
     */
    public static void actionStart(Context context, String title, int[] data){
        Intent intent = new Intent(context, ProjectStatisticDetailActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra("data",data);
        context.startActivity(intent);
    }

    /**
     * Use this overload for the cost title, with one label per data value, because that branch
     * reads its labels from this extra.
     */
    public static void actionStart(Context context, String title, int[] data, String[] labels){
        Intent intent = new Intent(context, ProjectStatisticDetailActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra("data",data);
        intent.putExtra("labels", labels);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_statistical_detail_layout);

        completeColors = new int[]{getResources().getColor(R.color.project_statistic_gray), getResources().getColor(R.color.project_statistic_green)};
        expirColors = new int[]{getResources().getColor(R.color.project_statistic_green), getResources().getColor(R.color.project_statistic_orange)};
        priorityColors = new int[]{getResources().getColor(R.color.project_statistic_gray),getResources().getColor(R.color.project_statistic_priority_middle),getResources().getColor(R.color.project_statistic_priority_hight)};
        distributionColors = new int[]{getResources().getColor(R.color.project_statistic_green), getResources().getColor(R.color.project_statistic_gray) };
        costColors = new int[]{getResources().getColor(R.color.color_55B8FF),
                getResources().getColor(R.color.project_statistic_priority_middle),
                getResources().getColor(R.color.color_90A6B2),
                getResources().getColor(R.color.project_statistic_orange),
                getResources().getColor(R.color.project_statistic_green)};
        // The Intent extras are read after initToolbar, and setTitle uses the title that was just
        // read.
        initToolbar();
        title = getIntent().getStringExtra(TITLE);
        dataValues = getIntent().getIntArrayExtra("data");
        costLabels = getIntent().getStringArrayExtra("labels");
        setTitle(title);
        TopIndicatorDivider divider = (TopIndicatorDivider) findViewById(R.id.month_indicator);
        divider.drawArrowFromCenter(true);
        divider.setOffset(Utils.dpToPx(16));
        View emptyView = findViewById(R.id.empty_view);

        contentTitleText = (TextView)findViewById(R.id.content_title);
        recordCountText  = (TextView)findViewById(R.id.record_count);
        recordCountRatioText = (TextView)findViewById(R.id.record_count_ratio);
        recordExpenseText = (TextView)findViewById(R.id.recordExpense);

        setupEmptyView();
        pieChart = (CrmPieChart)findViewById(R.id.pie_chart);
        // Titles are matched against string resources. A title that matches no branch leaves total
        // at 0, so only the empty view shows.
        if(getString(R.string.project_statistic_taskcompldegree).equals(title)){
            // For example, data {3, 9} gives total 12. When both values are 0, setData is never
            // called and the chart stays unset.
            total = dataValues[0] + dataValues[1];
            if(total != 0){
                pieChart.setData(ChartDataUtil.createPieData(dataValues,completeColors,completeLabels));
            }
        }else if(getString(R.string.project_statistic_expir).equals(title)){

            total = dataValues[0] + dataValues[1];
            if(total != 0){
                pieChart.setData(ChartDataUtil.createPieData(dataValues, expirColors,expirLabels));
            }
        }else if(getString(R.string.project_statistic_priority).equals(title)){
            total = dataValues[0] + dataValues[1] + dataValues[2];
            if(total != 0){
                pieChart.setData(ChartDataUtil.createPieData(dataValues, priorityColors,priorityLabels));
            }
        }else if(getString(R.string.project_statistic_distrbut).equals(title)){
            total = dataValues[0] + dataValues[1];
            if(total != 0){
                pieChart.setData(ChartDataUtil.createPieData(dataValues, distributionColors,distributionLabels));
            }
        }else if(getString(R.string.project_proportion_of_cost).equals(title)){
            // The cost branch sums every value, because its slice count depends on the caller and
            // is not fixed.
            for(int index =0 ; index < dataValues.length ;index ++){
                total += dataValues[index];
            }
            if(total != 0){
                pieChart.setData(ChartDataUtil.createPieData(dataValues, costColors,costLabels));
            }
        }
        // setupChart runs only when there is data, so the listeners and the legend are never built
        // for an empty chart.
        emptyView.setVisibility(total != 0?View.GONE:View.VISIBLE);
        if(total != 0){
            setupChart(pieChart);
        }
        // This runs even when total is 0. The ratio then divides by zero, and for a float it comes
        // out as NaN rather than an exception.
        updateDetailText();
    }


    /**
     * Sets the look of the donut, fills a custom legend, and installs a rotation listener that
     * keeps selectedIndex on the slice under the top of the chart.
     */
    private void setupChart(PieChart mChart){
        Description description = new Description();
        description.setText("");
        mChart.setDescription(description);
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setDrawHoleEnabled(true);
        // The call to setRotationAngle(0) further down overrides this one, so the chart starts at
        // 0 degrees.
        mChart.setRotationAngle(270);
        mChart.setDrawSliceText(false);
        mChart.setHoleRadius(45f);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);
        mChart.setTransparentCircleRadius(45f);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setOnChartValueSelectedListener(this);
        mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        Legend legend = mChart.getLegend();
        // The chart's own legend is hidden. Its colours and labels are read only to build a legend
        // from views below the chart.
        legend.setEnabled(false);
        if(getString(R.string.project_proportion_of_cost).equals(title)) {
            fillBottomLegend(legend);
        }else{
            addLegendItems(legend);
        }
        CrmPieRadarCharTouchListener crmPieRadarCharTouchListener = new CrmPieRadarCharTouchListener(pieChart);
        crmPieRadarCharTouchListener.setOnRotationListener(new CrmPieRadarCharTouchListener.OnRotationListener() {
            @Override
            public void onRotation(float angle) {
                // The slice at 270 degrees is the one at the top of the chart. The text is
                // refreshed only when that slice changes, not on every rotation event.
                int top = pieChart.getIndexForAngle(270);
                if (selectedIndex == top) {
                    return;
                } else {
                    selectedIndex = top;
                }
                updateDetailText();
            }

            @Override
            public void onRotationEnd() {
                // Highlighting with the listener enabled calls onValueSelected, which then
                // animates the selected slice so that it is centred at the top.
                pieChart.highlightValue(new Highlight(selectedIndex, 0, -1), true);
            }
        });
        pieChart.resetChartTouchListener(crmPieRadarCharTouchListener);
        // Highlights slice 0 on open, which also starts the first centring animation.
        pieChart.highlightValue(new Highlight(selectedIndex, 0, -1), true);
    }

    /**
     * Fills the detail panel from selectedIndex with the matching label, colour, count and share.
     * Each title keeps its own colour rule: some use a muted colour for one index (0 for
     * completion and priority, 1 for distribution).
     */
    private void updateDetailText() {
        if (getString(R.string.project_statistic_taskcompldegree).equals(title)){
            contentTitleText.setText(completeLabels[selectedIndex]);
            recordCountText.setTextColor(selectedIndex == 0 ? getResources().getColor(R.color.not_enadble) : completeColors[selectedIndex]);
            recordCountRatioText.setTextColor(selectedIndex == 0 ? getResources().getColor(R.color.not_enadble) : completeColors[selectedIndex]);
        }else if(getString(R.string.project_statistic_expir).equals(title)){
            contentTitleText.setText(expirLabels[selectedIndex]);
            recordCountText.setTextColor(expirColors[selectedIndex]);
            recordCountRatioText.setTextColor(expirColors[selectedIndex]);
        }else if(getString(R.string.project_statistic_priority).equals(title)){
            contentTitleText.setText(priorityLabels[selectedIndex]);
            recordCountText.setTextColor(selectedIndex == 0 ? getResources().getColor(R.color.not_enadble) : priorityColors[selectedIndex]);
            recordCountRatioText.setTextColor(selectedIndex == 0 ? getResources().getColor(R.color.not_enadble) : priorityColors[selectedIndex]);
        }else if(getString(R.string.project_proportion_of_cost).equals(title)){
            // Only the cost layout shifts these labels, and the cast inside setLabelMargins needs
            // a RelativeLayout parent.
            setLabelMargins(contentTitleText);
            setLabelMargins(recordCountText);
            if((null != costLabels) && (costLabels.length > 0)){
                contentTitleText.setText(costLabels[selectedIndex]);
            }
            // This return also skips the shared count and percentage code at the end, which the
            // cost branch replaces with its own text.
            if((null == dataValues) || (dataValues.length == 0)){
                return;
            }
            // The index is wrapped with % 5 because costColors has five entries and the number of
            // cost slices is not fixed.
            recordCountText.setTextColor(costColors[selectedIndex%5]);
            recordCountRatioText.setVisibility(View.GONE);
            recordExpenseText.setVisibility(View.VISIBLE);
            recordExpenseText.setTextColor(costColors[selectedIndex % 5]);
            DecimalFormat df = new DecimalFormat("######0.00");
            recordCountText.setText(StringUtils.formatMoney(new BigDecimal(String.valueOf(dataValues[selectedIndex])), false));
            // Gives the value's share of the total with two decimals. For example, 250 out of 1000
            // gives 250/1000*100 = 25.0, shown as "25.00%".
            recordExpenseText.setText("预算消耗比"+ df.format(dataValues[selectedIndex]/total*100)+"%");
            return;
        }else if(getString(R.string.project_statistic_distrbut).equals(title)){
            contentTitleText.setText(distributionLabels[selectedIndex]);
            recordCountText.setTextColor(selectedIndex == 1 ? getResources().getColor(R.color.not_enadble) : distributionColors[selectedIndex]);
            recordCountRatioText.setTextColor(selectedIndex == 1 ? getResources().getColor(R.color.not_enadble) : distributionColors[selectedIndex]);
        }
        // Reached by every title except cost. The count is shown as a plain integer.
        recordCountText.setText(""+dataValues[selectedIndex]);

        // For example, 3 out of 12 gives 3/12*100 = 25.0, which PercentFormatter then formats as a
        // percentage.
        recordCountRatioText.setText("占比"+new PercentFormatter().getFormattedValue(dataValues[selectedIndex]/total*100, null));
    }

    private void setLabelMargins(TextView label) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)label.getLayoutParams();
        // Margins are 10dp on the left and 20dp on the top, with none on the right or bottom.
        params.setMargins(Utils.dpToPx(10),Utils.dpToPx(20),0,0);
        label.setLayoutParams(params);
    }

    /**
     * Fills the shared empty layout with an image and a "no data" title, and hides the hint line.
     */
    protected void setupEmptyView() {
        ImageView iv = (ImageView) findViewById(R.id.empty_image);
        iv.setImageResource(R.drawable.empty_no_content);
        TextView titleTv = (TextView)findViewById(R.id.tv_empty_title);
        titleTv.setText("暂无数据");
        TextView hintTv = (TextView)findViewById(R.id.tv_empty_hint);
        hintTv.setVisibility(View.GONE);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Cancels any rotation step still queued, so a new selection restarts the animation from
        // the current angle.
        handler.removeMessages(1);
        selectedIndex = (int) h.getX();
        updateDetailText();
        float[] angles = pieChart.getAbsoluteAngles();
        float[] partAngles = pieChart.getDrawAngles();
        currentAngle = startAngle = pieChart.getRotationAngle();
        // Absolute angles are the end angles of the slices in order, and draw angles are their
        // sizes, so end minus half the size is the slice's middle. For example, with slices of 90
        // and 270 degrees, choosing index 1 gives 270 - 360 + 135 = 45.
        targetAngle = 270 - angles[selectedIndex] + partAngles[selectedIndex] / 2;
        // Keeps the target within 0 to 360, so the distance checks in animateRotation compare
        // angles in the same range.
        targetAngle = com.github.mikephil.charting.utils.Utils.getNormalizedAngle(targetAngle);
        handler.sendEmptyMessageDelayed(1, 20);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Created on the thread that builds the activity. Message 1 is the only message it handles,
     * and each one runs a single animation step.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                animateRotation();
            }
        }
    };

    // Steps the chart rotation toward the target angle until it is close enough to snap.
    private void animateRotation(){
        float speed = 24;
        // Snaps once within one step of the target. For example, going from 0 to 100 sets 0, 24,
        // 48 and 72, and then snaps because 100 - 96 < 24. The 360 bound also stops the animation
        // if the target is never reached.
        if (Math.abs(targetAngle - currentAngle) < speed || Math.abs(currentAngle) > 360) {
            pieChart.setRotationAngle(targetAngle);
            // Resets currentAngle to 0 after the snap. onValueSelected sets it from the chart's
            // rotation before the next animation.
            currentAngle = 0;
            pieChart.invalidate();
            return;
        }
        pieChart.setRotationAngle(currentAngle);
        // The direction is fixed when the animation starts, by comparing the target with
        // startAngle, not with the angle reached so far.
        if (targetAngle > startAngle) {
            currentAngle += speed;
        } else {
            currentAngle -= speed;
        }
        pieChart.invalidate();
        // Steps repeat about every 20 ms, or 24 degrees per step, until the snap condition holds.
        handler.sendEmptyMessageDelayed(1, 20);
    }

    /**
     * Adds one equally weighted row to bottom_bar for each data value, made of an 8dp round swatch
     * followed by the label. The colours and labels are read in the chart's data order.
     */
    private void addLegendItems(Legend legend){
        legend.setWordWrapEnabled(true);
        int[] colors = legend.getColors();
        String[] labels = legend.getLabels();
        for(int i = 0; i < dataValues.length; i ++){
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            contentParams.weight=1;
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER);

            ll.setLayoutParams(contentParams);
            LinearLayout.LayoutParams cvParams = new LinearLayout.LayoutParams(Utils.dpToPx(8), Utils.dpToPx(8));
            cvParams.setMargins(0,0,Utils.dpToPx(8),0);
            CardView cv =new CardView(this);
            cv.setRadius(12.5f);
            cv.setCardElevation(0);
            cv.setLayoutParams(cvParams);
            cv.setCardBackgroundColor(colors[i]);
            ll.addView(cv);
            TextView tv = new TextView(this);
            tv.setText(labels[i] + " ");
            ll.addView(tv);
            LinearLayout bottombar = (LinearLayout)findViewById(R.id.bottom_bar);
           bottombar.addView(ll);
        }
    }

    /**
     * Fills a fixed grid of up to three rows, each with a left and a right slot. Slot i gets the
     * colour i % 5 and label i.
     */
    private void fillBottomLegend(Legend legend){
        legend.setWordWrapEnabled(true);
        int[] colors = legend.getColors();
        String[] labels = legend.getLabels();
        for(int i =0 ; i < dataValues.length ; i++){
            ((LinearLayout)findViewById(R.id.llRoot)).setVisibility(View.VISIBLE);
            LinearLayout one = (LinearLayout)findViewById(R.id.bottomBar1);
            LinearLayout two = (LinearLayout)findViewById(R.id.bottomBar2);
            LinearLayout there = (LinearLayout)findViewById(R.id.bottomBar3);
            // Each row and right slot is shown only when there are enough values for it. For
            // example, 3 values show row 1 in full and only the left slot of row 2.
            one.setVisibility(dataValues.length >= 1 ? View.VISIBLE : View.GONE);
            two.setVisibility(dataValues.length >= 3 ? View.VISIBLE : View.GONE);
            there.setVisibility(dataValues.length >= 5 ? View.VISIBLE : View.GONE);
            (findViewById(R.id.ll1Right)).setVisibility(dataValues.length >= 2 ? View.VISIBLE : View.GONE);
            (findViewById(R.id.ll2Right)).setVisibility(dataValues.length >= 4 ? View.VISIBLE : View.GONE);
            (findViewById(R.id.ll3Right)).setVisibility(dataValues.length >= 6 ? View.VISIBLE : View.GONE);
            if(i == 0){
                setLegendItem((CardView)findViewById(R.id.cv1Left),(TextView)findViewById(R.id.tvLable1Left),colors[i%5],labels[i]);
            }else if(i == 1){
                setLegendItem((CardView)findViewById(R.id.cv1Right),(TextView)findViewById(R.id.tvLable1Right),colors[i%5],labels[i]);
            }else if(i == 2){
                setLegendItem((CardView)findViewById(R.id.cv2Left),(TextView)findViewById(R.id.tvLable2Left),colors[i%5],labels[i]);
            }else if(i == 3){
                setLegendItem((CardView)findViewById(R.id.cv2Right),(TextView)findViewById(R.id.tvLable2Right),colors[i%5],labels[i]);
            }else if(i == 4){
                setLegendItem((CardView)findViewById(R.id.cv3Left),(TextView)findViewById(R.id.tvLable3Left),colors[i%5],labels[i]);
            }
            // The loop stops after the fifth entry, so only indexes 0 to 4 fill a slot.
            if(i >= 5){
                break;
            }
        }
    }

    /**
     * Sets one legend slot: the swatch colour and its label text.
     */
    private void setLegendItem(CardView cardView,TextView textView,int color ,String text){
        cardView.setCardBackgroundColor(color);
        textView.setText(text);
    }

    @Override
    protected void onDestroy() {
        // Clears the chart before the activity is destroyed. Any exception thrown here, including
        // one from super.onDestroy, is only printed.
        try{
            pieChart.destroyDrawingCache();
            pieChart.clear();
            super.onDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
