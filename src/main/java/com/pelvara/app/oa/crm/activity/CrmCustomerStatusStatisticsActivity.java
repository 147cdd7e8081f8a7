/*
 * Shows how many customers fall into each customer status, as a horizontal bar chart, a rotating
 * ring chart or a funnel, filtered by a chosen scope of departments or people. onCreate restores
 * the scope and the last chart mode from per-user SharedPreferences, or takes the scope from a
 * deep-link extra, configures all three charts and then calls reloadStatistics. That call fetches
 * the statuses into statusList and draws only the active mode. selectedIndex and selectedStatus
 * are shared by all three charts, so a selection survives a mode switch. Tapping a summary row
 * opens the customers of the selected status, and an OnMyCustomerChangedEvent triggers a refetch.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.db.SyncVersionManager;
import com.pelvara.app.oa.crm.event.OnCustomerStatusStatisticsEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.model.CustomerStatusModel;
import com.pelvara.app.oa.crm.model.FunnelModel;
import com.pelvara.app.oa.crm.model.SearchCustomerCondition;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.design.widget.chart.CrmPieRadarCharTouchListener;
import com.pelvara.design.widget.chart.CrmXAxisRendererHorizontalBarChart;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * crm客户状态统计
 */
public class CrmCustomerStatusStatisticsActivity extends RootActivity {
    public static final String TITLE = "title";
    public static final String REQUEST_STATUSES = "statuses";

    /**
     * Static overload, separate from the instance getIntent(); it puts the status list under
     * REQUEST_STATUSES and the toolbar title under TITLE, which onCreate reads on a normal,
     * non-deep-link launch.
     */
    public static Intent getIntent(Context context, ArrayList<CustomerStatusModel> statusList, String title) {
        Intent intent = new Intent(context, CrmCustomerStatusStatisticsActivity.class);
        intent.putParcelableArrayListExtra(REQUEST_STATUSES, statusList);
        intent.putExtra(TITLE, title);
        return intent;
    }

    /**
     * Stays null until some chart reports a selection; while it is null, each chart highlights a
     * default entry. For bars and funnel that is the first status; for the ring it is the last
     * slice.
     */
    private CustomerStatusModel selectedStatus;
    @BindView(R.id.condition_department)
    IconCompoundText mDepartmentBtn;
    @BindView(R.id.chart_type)
    IconCompoundText mChartType;
    @BindView(R.id.status_indicator)
    TopIndicatorDivider mIndicator;
    @BindView(R.id.pie_chart)
    CrmPieChart mPieChart;
    @BindView(R.id.chart_bar)
    CrmHorizontalBarChart mBarChart;
    @BindView(R.id.tv_status_name)
    TextView mTvStatusName;
    @BindView(R.id.tv_status_count)
    TextView mTvStatusCount;

    @BindView(R.id.tv_status_name2)
    TextView mTvStatusName2;
    @BindView(R.id.tv_status_count2)
    TextView mTvStatusCount2;
    @BindView(R.id.tv_status_percent)
    TextView mTvStatusPercent;

    @BindView(R.id.tv_status_name3)
    TextView mTvStatusName3;
    @BindView(R.id.tv_status_count3)
    TextView mTvStatusCount3;

    @BindView(R.id.layout_chart_bar)
    View mLayoutBar;
    @BindView(R.id.layout_chart_pie)
    View mLayoutPie;
    @BindView(R.id.layout_chart_funnel)
    View mLayoutFunnel;
    @BindView(R.id.layout_funnel)
    FunnelView mFunnelView;
    private OneLinkagePopupWindow chartTypePopup;

    /**
     * Statuses in the order the server returned them; selectedIndex always indexes this list, and
     * each chart maps its own entry positions back to it.
     */
    private ArrayList<CustomerStatusModel> statusList = new ArrayList<>();
    /**
     * Reused holder; showBarChart clears it before adding, so the bar data never has more than one
     * data set.
     */
    private ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
    /**
     * Per-user preferences file named with the account id; it holds the chart mode and the saved
     * scope ids under "csDepContacts".
     */
    private SharedPreferences prefs;
    /**
     * Department or person ids that make up the current scope; they filter the request and
     * preselect entries in the contact picker.
     */
    private ArrayList<Long> selectedDeptIds = new ArrayList<>();

    /**
     * Position in statusList of the current selection, written by all three chart listeners.
     */
    private int selectedIndex;
    /**
     * Lets the first bar selection go untracked, normally the programmatic highlight made by
     * showBarChart; every later bar selection sends M10271.
     */
    private boolean highlightTouched = false;
    /**
     * Created on the first tap of the scope button and reused afterwards, so its listener is
     * attached only once.
     */
    private ContactScopeController scopeController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_customer_status_statistics);
        initToolbar();
        ButterKnife.bind(this);

        // Registration is needed for onEvent to receive OnMyCustomerChangedEvent; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        String uid = Account.getInstance().getUserId();
        // Keyed by user id, so each account on the device keeps its own chart mode and scope.
        prefs = getApplicationContext().getSharedPreferences("crm_statistic_" + uid, Context.MODE_PRIVATE);

        String title;
        //判断是深度链接跳转过来的
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            // Deep links carry no title, so the name comes from SyncVersionManager, falling back
            // to the literal default.
            title = SyncVersionManager.getInstance().getVersionOrDefault("customer_status_name", "客户状态");

            // The deep-link scope comes from the intent and is not written to prefs, so it lasts
            // only for this screen.
            readIntentScope();
        } else {
            title = getIntent().getStringExtra(TITLE);

            // The saved scope is split on "、", so what the picker stores through
            // StringUtils.joinLongs has to use that same separator for ids to round-trip.
            String departmentJson = prefs.getString("csDepContacts", "");
            if (!TextUtils.isEmpty(departmentJson)) {
                List<String> temp = Arrays.asList(departmentJson.split("、"));
                selectedDeptIds.addAll(Contact.toLongIds(temp));

                List<Contact> contactList = ContactDoc.getInstance().getContactsByIds(selectedDeptIds);
                mDepartmentBtn.setText(formatDepartmentNames(contactList));
            }

        }
        setTitle(title);

        mChartType.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        mDepartmentBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);

        mIndicator.drawArrowFromCenter(true);
        mIndicator.setOffset(Utils.dpToPx(16.0F));

        // Defaults to the bar chart when nothing is saved; it must be read before showChartMode
        // and the popup setup, which both depend on it.
        chartMode = prefs.getInt("customer_status_statistics_mode", MODE_BAR);
        List<String> list = new ArrayList<>();
        list.add("柱状图");
        list.add("环状图");
        list.add("漏斗视图");
        // Preselected popup entry; it has to match one of the list strings above, or nothing is
        // marked as current.
        String dist = "柱状图";
        if (chartMode == MODE_PIE) {
            dist = "环状图";
        } else if (chartMode == MODE_FUNNEL) {
            dist = "漏斗视图";
        }
        chartTypePopup = new OneLinkagePopupWindow(this, list, dist, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int index, String text) {
                // Popup positions 0, 1 and 2 follow the list order. Choosing the current mode
                // redraws nothing, and a switch redraws from the statusList already loaded,
                // without a refetch.
                chartTypePopup.dismiss();
                //切换模式
                if (index == 0 && chartMode != MODE_BAR) {
                    chartMode = MODE_BAR;
                    showChartMode();
                    showBarChart();
                } else if (index == 1 && chartMode != MODE_PIE) {
                    chartMode = MODE_PIE;
                    PelvaraAgent.trackEvent("M10551");
                    showChartMode();
                    showPieChart();
                } else if (index == 2 && chartMode != MODE_FUNNEL) {
                    chartMode = MODE_FUNNEL;
                    showChartMode();
                    showFunnelChart();
                }

                // The mode is saved on every pick, including a repeat pick of the current one, so
                // the next launch opens in it.
                if (prefs != null) {
                    prefs.edit().putInt("customer_status_statistics_mode", chartMode).apply();
                }
            }
        });
        // Undoes what the chart_type click does: it restores the down arrow and hides the dimming
        // cover.
        chartTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mChartType.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
                findView(R.id.cover_layout).setVisibility(View.GONE);
            }
        });

        //点击监听
        this.mDepartmentBtn.setOnClickListener(clickListener);
        this.mChartType.setOnClickListener(clickListener);
        this.findViewById(R.id.layout_top).setOnClickListener(clickListener);
        this.findViewById(R.id.layout_top2).setOnClickListener(clickListener);
        this.findViewById(R.id.layout_top3).setOnClickListener(clickListener);

        // The charts are configured before reloadStatistics so they are ready when the
        // asynchronous result arrives.
        showChartMode();
        setupBarChart();
        setupPieChart();
        setupFunnelListener();

        //加载
        reloadStatistics();
    }

    private void readIntentScope() {
        // The deep-link scope lists its ids separated by commas, unlike the "、" used by the saved
        // preference.
        String Scop = getIntent().getStringExtra("scope");
        if (!TextUtils.isEmpty(Scop)) {
            List<String> temp = Arrays.asList(Scop.split(","));
            selectedDeptIds.addAll(Contact.toLongIds(temp));

            List<Contact> contactList = ContactDoc.getInstance().getContactsByIds(selectedDeptIds);
            mDepartmentBtn.setText(formatDepartmentNames(contactList));
        }
    }

    /**
     * Shows exactly one of the three chart layouts and labels the chart-type button to match.
     */
    private void showChartMode() {
        if (chartMode == MODE_BAR) {
            mLayoutBar.setVisibility(View.VISIBLE);
            mLayoutPie.setVisibility(View.GONE);
            mLayoutFunnel.setVisibility(View.GONE);
            mChartType.setText("柱状图");
        } else if (chartMode == MODE_PIE) {
            mLayoutPie.setVisibility(View.VISIBLE);
            mLayoutBar.setVisibility(View.GONE);
            mLayoutFunnel.setVisibility(View.GONE);
            mChartType.setText("环形图");
        } else {
            mLayoutFunnel.setVisibility(View.VISIBLE);
            // In funnel mode the funnel view stays hidden until statuses are loaded; the funnel
            // branch of onSuccess makes it visible again.
            mFunnelView.setVisibility(statusList.size() > 0 ? View.VISIBLE : View.GONE);
            mLayoutPie.setVisibility(View.GONE);
            mLayoutBar.setVisibility(View.GONE);
            mChartType.setText("漏斗视图");
        }
    }

    private void setupBarChart() {
        mBarChart.drawRoundCorner(true);//绘制圆角柱状图
        mBarChart.setRoundCornerRadius(5f, 5f);

        //阴影
        mBarChart.setDrawBarShadow(false);
        //数值是否绘制在柱子上方
        mBarChart.setDrawValueAboveBar(false);

        //描述(右下角)
        Description description = new Description();
        description.setText("");
        mBarChart.setDescription(description);
        //最大可见数
        mBarChart.setMaxVisibleValueCount(60);
        mBarChart.setPinchZoom(false);
        //是否显示背景
        mBarChart.setDrawGridBackground(false);

        XAxis xl = mBarChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setYOffset(6f);
        //字体颜色
        xl.setTextColor(Color.parseColor("#999999"));
        //字体大小
        xl.setTextSize(10f);
        //是否绘制X轴线，粗线
        xl.setDrawAxisLine(false);
        //是否绘制X轴边框坐标线
        xl.setDrawGridLines(false);

        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setEnabled(false);
        // Both Y axes are hidden, but the zero minimum still anchors bar lengths at zero.
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = mBarChart.getAxisRight();
        rightAxis.setEnabled(false);

        mBarChart.getLegend().setEnabled(false);

        //触摸
        mBarChart.setTouchEnabled(true);
        //是否可拖拽
        mBarChart.setDragEnabled(true);
        //是否可缩放
        mBarChart.setScaleEnabled(false);
        //是否可双指张合缩放
        mBarChart.setPinchZoom(false);
        //是否高亮
        mBarChart.setHighlightEnabled(true);

        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if(highlightTouched){
                    PelvaraAgent.trackEvent("M10271");
                }
                // Bar x positions run in reverse of statusList. With 5 statuses, a tap on x = 4
                // gives index 5 - 1 - 4 = 0, the first status.
                selectedIndex = statusList.size() - 1 - (int) h.getX();
                selectedStatus = statusList.get(selectedIndex);
                mTvStatusName.setText(selectedStatus.name);
                mTvStatusCount.setText(Integer.toString(selectedStatus.count));
                highlightTouched = true;
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    private void setupPieChart() {
        //描述(右下角)
        Description description = new Description();
        description.setText("");
        mPieChart.setDescription(description);

        mPieChart.setUsePercentValues(true);
        mPieChart.setDragDecelerationFrictionCoef(0.95f);

        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setRotationAngle(270);

        mPieChart.setTransparentCircleRadius(0);
        mPieChart.setHoleColor(Color.WHITE);

        // enable rotation of the chart by touch
        mPieChart.setHighlightEnabled(true);
        mPieChart.setRotationAngle(0);
        mPieChart.setRotationEnabled(true);

        mPieChart.getLegend().setEnabled(false);

        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                // Cancels any rotation still in progress so two animations never step the ring at
                // once.
                rotationHandler.removeMessages(1);
                // 设置选中状态
                selectedIndex = (int) highlight.getX();
                selectedStatus = statusList.get(selectedIndex);
                showPieSelectionDetail();
                // 自动旋转到选中项
                float[] radians = mPieChart.getAbsoluteAngles();
                float[] percents = mPieChart.getDrawAngles();
                // 当前角度
                currentAngle = startAngle = mPieChart.getRotationAngle();
                // 目标角度
                targetAngle = 270 - radians[selectedIndex] + percents[selectedIndex] / 2;
                // Brings the target into 0 to 360 so animatePieRotation compares it with an angle
                // in the same range.
                targetAngle = com.github.mikephil.charting.utils.Utils.getNormalizedAngle(targetAngle);

                // Starts the 20 ms stepping loop that rotationHandler and animatePieRotation keep
                // running.
                rotationHandler.sendEmptyMessageDelayed(1, 20);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        CrmPieRadarCharTouchListener touchListener = new CrmPieRadarCharTouchListener(mPieChart);
        touchListener.setOnRotationListener(new CrmPieRadarCharTouchListener.OnRotationListener() {
            @Override
            public void onRotation(float velocity) {
                // While the user drags, the slice under 270 degrees becomes the selection. A
                // negative index means no slice is there, and an unchanged index skips redrawing
                // the detail.
                int index = mPieChart.getIndexForAngle(270);
                if (selectedIndex == index || index < 0) {
                    return;
                }

                selectedIndex = index;
                selectedStatus = statusList.get(selectedIndex);
                showPieSelectionDetail();
            }

            @Override
            public void onRotationEnd() {
                // Highlighting with the listener enabled runs onValueSelected, which centres the
                // slice left under the marker.
                mPieChart.highlightValue(new Highlight(selectedIndex, 0, -1), true);
            }
        });
        mPieChart.resetChartTouchListener(touchListener);
    }

    /**
     * Fills the ring's detail row with the selected status name, count and share, coloured like
     * its slice.
     */
    private void showPieSelectionDetail() {
        mTvStatusName2.setText(selectedStatus.name);
        mTvStatusCount2.setText(String.valueOf(selectedStatus.count));
        // PieDataSet.getColor cycles through its colour list, so indexes past the end reuse
        // colours.
        int selectedColor = mPieChart.getData().getDataSet().getColor(selectedIndex);
        float y;
        // With a total of zero the share is set to that zero sum, which avoids dividing by zero;
        // otherwise a count of 25 out of 100 gives 25, formatted by PercentFormatter.
        if (mPieChart.getData().getYValueSum() == 0) {
            y = mPieChart.getData().getYValueSum();
        } else {
            y = mPieChart.getPercentOfTotal(selectedStatus.count);
        }
        mTvStatusCount2.setTextColor(selectedColor);
        mTvStatusPercent.setTextColor(selectedColor);
        String yvalue = "占比" + new PercentFormatter().getFormattedValue(y, null);
        mTvStatusPercent.setText(yvalue);
    }

    /**
     * Rotation animation state: startAngle fixes the step direction, and currentAngle is the angle
     * drawn at the current step.
     */
    private float targetAngle, startAngle, currentAngle;
    /**
     * Created with the activity on the main thread, so its messages run on the UI thread where the
     * chart may be changed; message 1 alone means "next rotation step".
     */
    private Handler rotationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                animatePieRotation();
            }
        }
    };

    private void animatePieRotation() {
        // Steps 24 degrees every 20 ms, upward when the target exceeds the start angle and
        // downward otherwise, which is not always the shorter way round. From 10 to 100 it draws
        // 10, 34 and 58, then snaps to 100 once 100 - 82 = 18 is under 24. The 360 bound also ends
        // the loop, and currentAngle is reset to zero at the end.
        if (Math.abs(targetAngle - currentAngle) < 24 || Math.abs(currentAngle) > 360) {
            mPieChart.setRotationAngle(targetAngle);
            currentAngle = 0;
            mPieChart.invalidate();
        } else {
            mPieChart.setRotationAngle(currentAngle);
            if (targetAngle > startAngle) {
                currentAngle += 24;
            } else {
                currentAngle -= 24;
            }
            mPieChart.invalidate();
            rotationHandler.sendEmptyMessageDelayed(1, 20);
        }
    }

    /**
     * Funnel taps report an index into the list built by showFunnelChart, which keeps statusList
     * order, so it can index statusList directly.
     */
    private void setupFunnelListener(){
        mFunnelView.setOnSelectListener(new FunnelView.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                selectedIndex = index;
                selectedStatus = statusList.get(index);
                mTvStatusName3.setText(selectedStatus.name);
                // Funnel colours repeat by taking the index modulo the colour count.
                mTvStatusCount3.setTextColor(mFunnelView.mStatusColors.get(index % mFunnelView.mStatusColors.size()));
                mTvStatusCount3.setText(String.valueOf(selectedStatus.count));
            }
        });
    }

    /**
     * Besides building the label, it recolours the scope button: gray with the prompt when the
     * list is empty, orange when names are shown. Names are joined with "、", the trailing
     * separator is dropped and the text is cut to 8 characters plus "...". For example, "Sales"
     * and "Ops" give "Sales、Ops", 9 characters, shown as "Sales、Op...".
     */
    private String formatDepartmentNames(List<Contact> contactList) {
        if (contactList.isEmpty()) {
            mDepartmentBtn.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        } else {
            mDepartmentBtn.setTextColor(getResources().getColor(R.color.crm_color_orange));
            StringBuilder sb = new StringBuilder();

            for (Contact target : contactList) {
                sb.append(target.getFullName());
                sb.append('、');
            }
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
                sb.deleteCharAt(sb.length() - 1);
            }
            if (sb.length() > 8) {
                return sb.subSequence(0, 8).toString() + "...";
            }
            return sb.toString();
        }

    }

    /**
     * Statuses are added in reverse, so [A, B, C] becomes x0 = C, x1 = B and x2 = A; the label
     * formatter and the highlight below apply the same size - 1 - i mapping.
     */
    private void showBarChart() {
        ArrayList<BarEntry> values = new ArrayList<>();

        int size = statusList.size();
        for (int i = 0; i < size; i++) {
            CustomerStatusModel statusModel = statusList.get(size - 1 - i);
            BarEntry entry = new BarEntry(i, statusModel.count);
            values.add(entry);
        }
        // The renderer override shows every label on one line without further formatting, because
        // the value formatter below has already shortened the names.
        mBarChart.setXAxisRenderer(new CrmXAxisRendererHorizontalBarChart(mBarChart.getViewPortHandler(),
                mBarChart.getXAxis(), mBarChart.getTransformer(YAxis.AxisDependency.LEFT), mBarChart) {
            @Override
            public String formatLabel(String text) {
                return text;
            }

            @Override
            public boolean isLabelWrapEnabled() {
                return false;
            }

            @Override
            public boolean isLabelVisible(int index) {
                return true;
            }
        });
        mBarChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                int size = statusList.size();
                // Values outside the data, such as axis positions between or beyond the bars, get
                // an empty label.
                if (index < 0 || index >= size) {
                    return "";
                } else {
                    CustomerStatusModel statusModel = statusList.get(size - 1 - index);
                    return statusModel.name.length() <= 4 ? statusModel.name : statusModel.name.substring(0, 4) + "...";
                }
            }
        });
        BarDataSet set = new BarDataSet(values, "客户状态");

        set.setDrawValues(false);
        //正常状态不选中的条形图的颜色
        set.setColor(Color.parseColor("#40A276"));
        //选中的条形图的颜色
        set.setHighLightColor(Color.parseColor("#51C893"));

        // Clearing first keeps a reload from stacking an old data set under the new one.
        barDataSets.clear();
        barDataSets.add(set);

        BarData data = new BarData(barDataSets);
        //柱状上的字体显示
        data.setValueTextSize(10f);
        //柱状的宽度大小
        data.setBarWidth(0.5f);

        mBarChart.setData(data);

        mBarChart.invalidate();

        // Highlighting with the listener enabled fills the detail row. With no selection, x = size
        // - 1 maps to the first status; otherwise the stored index is reversed back to an x
        // position.
        if (selectedStatus == null) {
            mBarChart.highlightValue(new Highlight(size - 1, 0, -1), true);
        } else {
            mBarChart.highlightValue(new Highlight(size - 1 - selectedIndex, 0, -1), true);
        }

        mBarChart.animateY(1000);
    }

    /**
     * Slices keep statusList order, so a slice index equals a selectedIndex with no conversion.
     */
    private void showPieChart() {
        ArrayList<PieEntry> yVals = new ArrayList<>();
        int size = statusList.size();
        for (int i = 0; i < size; i++) {
            CustomerStatusModel statusModel = statusList.get(i);
            String name = statusModel.name.length() <= 4 ? statusModel.name : statusModel.name.substring(0, 4) + "...";
            PieEntry entry = new PieEntry(statusModel.count, name);
            yVals.add(entry);
        }

        PieDataSet dataSet = new PieDataSet(yVals, null);

        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);

        // add a lot of colors

        List<Integer> colorList = new ArrayList<>();

        // Twenty-two fixed colours; more slices than that reuse them in a cycle.
        colorList.add(Color.parseColor("#71b8ba"));
        colorList.add(Color.parseColor("#5f93a8"));
        colorList.add(Color.parseColor("#f78065"));
        colorList.add(Color.parseColor("#ffd06d"));
        colorList.add(Color.parseColor("#9cd471"));
        colorList.add(Color.parseColor("#4faeb0"));
        colorList.add(Color.parseColor("#386771"));
        colorList.add(Color.parseColor("#a5d97d"));
        colorList.add(Color.parseColor("#f47463"));
        colorList.add(Color.parseColor("#fac34d"));
        colorList.add(Color.parseColor("#a4cc86"));
        colorList.add(Color.parseColor("#5d8b9e"));

        colorList.add(Color.parseColor("#a4cc86"));
        colorList.add(Color.parseColor("#fac34d"));
        colorList.add(Color.parseColor("#f47463"));
        colorList.add(Color.parseColor("#a5d97d"));
        colorList.add(Color.parseColor("#386771"));
        colorList.add(Color.parseColor("#4faeb0"));
        colorList.add(Color.parseColor("#9cd471"));
        colorList.add(Color.parseColor("#ffd06d"));
        colorList.add(Color.parseColor("#f78065"));
        colorList.add(Color.parseColor("#5f93a8"));

        dataSet.setColors(colorList);
        dataSet.setHighlightEnabled(true);

        PieData data = new PieData(dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueFormatter(new PercentFormatter());

        mPieChart.setData(data);
        // With no selection the last slice is highlighted. Otherwise the stored slice is
        // highlighted and the ring turned at once to the angle used by the tap handler, without
        // animation or normalizing.
        if (selectedStatus == null) {
            mPieChart.highlightValue(new Highlight(size - 1, 0, -1), true);
        } else {
            mPieChart.highlightValue(new Highlight(selectedIndex, 0, -1), true);
            float[] radians = mPieChart.getAbsoluteAngles();
            float[] percents = mPieChart.getDrawAngles();
            // 目标角度
            float rotationAngle = 270 - radians[selectedIndex] + percents[selectedIndex] / 2;
            mPieChart.setRotationAngle(rotationAngle);
        }

        mPieChart.animateY(1000);
    }

    /**
     * Names over 8 characters are shortened; the funnel keeps statusList order, so its indexes
     * match selectedIndex.
     */
    private void showFunnelChart(){
        List<FunnelModel> funnelModelList = new ArrayList<>();
        int size = this.statusList.size();
        for (int i = 0; i < size; i++) {
            FunnelModel model = new FunnelModel();
            String temp = this.statusList.get(i).name;
            if(temp.length() > 8) {
                temp = temp.substring(0, 8) + "...";
            }
            model.name = temp;
            model.count = this.statusList.get(i).count;

            funnelModelList.add(model);
        }

        mFunnelView.setFunnelList(funnelModelList, true);
        // Restores the shared selection; with none yet, the first funnel entry is highlighted.
        if(selectedStatus != null) {
            mFunnelView.highLightTouch(selectedIndex);
        } else {
            mFunnelView.highLightTouch(0);
        }
    }

    private void reloadStatistics() {
        showLoading();
        SearchCustomerCondition condition = new SearchCustomerCondition();

        // The request filter is the scope shown: the ids saved by the picker ("csDepContacts") or
        // those of the deep link.
        if (!selectedDeptIds.isEmpty()) {
            // The ids are resolved to Contact objects because the request condition takes
            // contacts; with an empty scope no filter is set.
            List<Contact> contacts = ContactDoc.getInstance().getContactsByIds(selectedDeptIds);

            condition.setContacts(contacts);
        }

        CustomerApiController.getCustomerStatusStatistics(this, condition,
                new CustomerApiController.CustomerApiCallback() {
                    @Override
                    public void onSuccess(Object... objs) {
                        // The callback passes the list as its first argument, so a different
                        // payload would fail this cast.
                        List<CustomerStatusModel> list = (List<CustomerStatusModel>) objs[0];
                        statusList.clear();
                        statusList.addAll(list);

                        // Only the active chart is rebuilt; the others are rebuilt from statusList
                        // when the user switches to them.
                        if (chartMode == MODE_BAR) {
                            showBarChart();
                        } else if (chartMode == MODE_PIE) {
                            showPieChart();
                        } else if(chartMode == MODE_FUNNEL) {
                            mFunnelView.setVisibility(View.VISIBLE);
                            showFunnelChart();
                        }
                        // Listeners receive the same list object that was just copied into
                        // statusList.
                        EventBus.getDefault().post(new OnCustomerStatusStatisticsEvent(list));
                        dismissLoading();
                    }

                    @Override
                    public void onError(String msg) {
                        // On failure statusList and the charts keep their previous content; only
                        // the message is shown and loading is hidden.
                        Toast.makeText(CrmCustomerStatusStatisticsActivity.this, msg, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                    }
                });
    }

    /**
     * These values are saved in prefs as the chart mode, so changing them would misread a mode
     * saved earlier.
     */
    private static final int MODE_BAR = 1;
    private static final int MODE_PIE = 2;
    private static final int MODE_FUNNEL = 3;

    private int chartMode;

    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.condition_department:
                    // loadScope runs on every tap, and onScopeReady receives the department and
                    // person ids the user may choose from.
                    if (scopeController == null) {
                        scopeController = new ContactScopeController(CrmCustomerStatusStatisticsActivity.this);
                        scopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                            @Override
                            public void onScopeReady(List<Long> dpts, List<Long> persons) {
                                // The picker opens with the current scope preselected. Confirming
                                // replaces the ids, relabels the button, saves them for the next
                                // launch and refetches; returning true accepts the choice.
                                ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员", selectedDeptIds, new ContactBookParam.ISelect() {
                                    @Override
                                    public boolean onSelect(List<Long> contactIds, int sourceIndex) {
                                        selectedDeptIds.clear();
                                        selectedDeptIds.addAll(contactIds);
                                        List<Contact> contactList = ContactDoc.getInstance().getContactsByIds(contactIds);
                                        mDepartmentBtn.setText(formatDepartmentNames(contactList));

                                        prefs.edit().putString("csDepContacts", StringUtils.joinLongs(contactIds)).apply();
                                        reloadStatistics();
                                        return true;
                                    }
                                });

                                ArrayList<ContactSection> sectionList = new ArrayList<>();
                                List<ContactSection> sections = new ArrayList<>();
                                // Allowed departments come first as a collapsed section; the
                                // allowed people follow, grouped by ContactDoc.groupIntoSections.
                                if (!dpts.isEmpty()) {
                                    ContactSection section = new ContactSection();
                                    section.collapsed = true;
                                    section.title = "部门";

                                    section.contacts = ContactDoc.getInstance().getContactsByIds(dpts);
                                    sections.add(section);
                                }

                                ArrayList<ContactSection> convert = new ArrayList<>();
                                ContactDoc.groupIntoSections(ContactDoc.getInstance().
                                        getContactsByIds(persons), convert);

                                sectionList.addAll(sections);
                                sectionList.addAll(convert);

                                param.sourceSections = sectionList;
                                // Global search is off, so the picker only offers the sections
                                // built here.
                                param.bGlobalSearch = false;
                                ContactBookActivity.runActivity(CrmCustomerStatusStatisticsActivity.this, param);
                            }
                        });
                    }
                    scopeController.loadScope();
                    break;
                case R.id.chart_type:
                    // Shows the up arrow and the dimming cover while the popup is open; the
                    // popup's dismiss listener reverts both.
                    mChartType.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                    findView(R.id.cover_layout).setVisibility(View.VISIBLE);
                    chartTypePopup.showAsDropDown(findView(R.id.top_divider));
                    break;
                case R.id.layout_top:
                case R.id.layout_top3:
                case R.id.layout_top2:
                    // All three detail rows open the customer list for the selected status, and
                    // the tap does nothing until something is selected.
                    if (selectedStatus != null) {
                        PelvaraAgent.trackEvent("M10272");
                        startActivity(StatusCustomerListActivity.buildIntent(CrmCustomerStatusStatisticsActivity.this, selectedStatus));
                    }
                    break;
            }
        }
    };

    /**
     * Called by EventBus by method name; any change to the user's customers reloads the counts for
     * the current scope.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        reloadStatistics();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before destruction so EventBus no longer delivers events to this finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
