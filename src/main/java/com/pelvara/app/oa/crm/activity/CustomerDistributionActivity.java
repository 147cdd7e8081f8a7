/*
 * Shows how customers are spread over regions as a horizontal bar chart, filtered by a set of
 * chosen departments or people, and lets the user drill from country to province to city before
 * opening a customer list. loadData sends selectedContactIds and regionFilter to
 * CustomerApiController, stores the reversed result in models, and refreshChart draws one bar per
 * model, with the bar index equal to the list index. Selecting a bar sets selectedModel, and
 * tapping the top layout uses it to go one level deeper or open the list screen. The breadcrumb
 * views step back up a level, and a failed load rolls regionFilter back to the last level that
 * loaded.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.model.CustomerDistributionModel;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmXAxisRendererHorizontalBarChart;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CustomerDistributionActivity extends RootActivity {

    /**
     * Builds a plain launch intent with no extras; the screen always starts at country level with
     * the saved contact filter.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, CustomerDistributionActivity.class);
    }

    /**
     * All bound views are null until ButterKnife.bind runs in onCreate, so nothing below may touch
     * them earlier.
     */
    @BindView(R.id.chart_bar)
    CrmHorizontalBarChart mBarChart;
    @BindView(R.id.condition_department)
    IconCompoundText mDepartmentBtn;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.tv_country)
    TextView mTvCountry;
    @BindView(R.id.tv_province)
    TextView mTvProvince;
    @BindView(R.id.tv_city)
    TextView mTvCity;
    @BindView(R.id.tv_region_name)
    TextView mTvRegionName;
    @BindView(R.id.tv_customer_count)
    TextView mTvCustomerCount;
    @BindView(R.id.layout_top)
    View layoutTop;
    @BindView(R.id.layout_chart)
    View layoutChart;
    /**
     * Per-user preferences file named "crm_statistic_" plus the user id, so each account keeps its
     * own saved contact filter; assigned in initViews before any click can write to it.
     */
    private SharedPreferences preferences;

    /**
     * Contact filter shared by the API request, both list-screen intents and the picker's
     * preselection; it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<Long> selectedContactIds = new ArrayList<>();
    /**
     * Region rows in reversed API order; a model's position here is its bar's x value, and both
     * the axis formatter and the selection listener index into this list.
     */
    private ArrayList<CustomerDistributionModel> models = new ArrayList<>();
    /**
     * Null until a bar is highlighted and reset to null on every successful load, which is what
     * lets refreshChart pick a default bar.
     */
    private CustomerDistributionModel selectedModel;
    private ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
    private ContactScopeController contactScopeController;
    /**
     * Empty province means country level, a province with an empty city means province level, and
     * both set means city level; district is only filled just before opening the list screen.
     */
    private PoiData regionFilter = new PoiData();
    /**
     * Region level of the data currently on screen; updated only after a successful load and used
     * by restoreLoadedRegion to undo a failed drill-down.
     */
    private String loadedProvince = "";
    private String loadedCity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_distribution);
        // Binding has to happen before initViews, which configures the bound views.
        ButterKnife.bind(this);
        initViews();
        // First request runs at country level, using whatever contact filter initViews restored.
        loadData();
    }

    private void initViews() {
        initToolbar();
        setTitle("客户分布");
        //部门筛选区
        Drawable drawabled = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        // setCompoundDrawables draws a drawable at its bounds, so they must be set here or the
        // arrow would not show at the intended 6x4 dp.
        drawabled.setBounds(0, 0, Utils.dpToPx(6), Utils.dpToPx(4));
        mDepartmentBtn.setCompoundDrawablePadding(Utils.dpToPx(5));
        mDepartmentBtn.setCompoundDrawables(null, null, drawabled, null);
        mTvCountry.setOnClickListener(clickListener);
        mTvProvince.setOnClickListener(clickListener);
        mDepartmentBtn.setOnClickListener(clickListener);
        layoutTop.setOnClickListener(clickListener);

        //读取用户上次选择的联系人
        String uid = Account.getInstance().getUserId();
        preferences = getApplicationContext().getSharedPreferences("crm_statistic_" + uid, MODE_PRIVATE);
        String selectedContactStr = preferences.getString("customerDistributionDepContacts", "");
        if (!TextUtils.isEmpty(selectedContactStr)) {
            //获取选择的联系人的id列表
            List<String> contactNames = Arrays.asList(selectedContactStr.split("、"));
            selectedContactIds.addAll(Contact.toLongIds(contactNames));
            //根据id列表获取联系人列表
            ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsByIds(selectedContactIds);
            // joinContactNames also colours the button, orange when contacts exist.
            mDepartmentBtn.setText(joinContactNames(contacts));
        }
        // The chart and its selection listener must exist before the first load result arrives.
        setupBarChart();
        initEmptyView();
    }

    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.layout_top:
                    // Nothing is highlighted yet, so there is no region to drill into.
                    if (selectedModel == null) {
                        return;
                    }
                    // The "未标记" row opens the list directly with that label and never becomes a
                    // region level.
                    if (TextUtils.equals(selectedModel.name, "未标记")) {
                        startActivity(CustomerDistributionListActivity.getIntent(CustomerDistributionActivity.this,
                                regionFilter, selectedContactIds, "未标记"));
                    } else {
                        // At country level the tapped name becomes the province, its breadcrumb
                        // appears and the country crumb turns dark and bold as a way back.
                        if (TextUtils.isEmpty(regionFilter.province)) {//国家
                            regionFilter.province = selectedModel.name;
                            mTvProvince.setText(">  " + selectedModel.name);
                            mTvProvince.setVisibility(View.VISIBLE);
                            mTvCountry.setTextColor(getResources().getColor(R.color.color_333333));
                            mTvCountry.getPaint().setFakeBoldText(true);
                            loadData();
                        } else if (TextUtils.isEmpty(regionFilter.city)) {//省
                            regionFilter.city = selectedModel.name;
                            mTvCity.setText(">  " + selectedModel.name);
                            mTvCity.setVisibility(View.VISIBLE);
                            mTvProvince.setTextColor(getResources().getColor(R.color.color_333333));
                            mTvProvince.getPaint().setFakeBoldText(true);
                            loadData();
                        } else {//市
                            regionFilter.district = selectedModel.name;
                            startActivity(CustomerDistributionListActivity.getIntent(CustomerDistributionActivity.this,
                                    regionFilter, selectedContactIds, regionFilter.district));
                        }
                    }
                    break;
                case R.id.condition_department: //部门选择
                    // The controller and its listener are created once; every later tap only calls
                    // loadScope again.
                    if (contactScopeController == null) {
                        contactScopeController = new ContactScopeController(CustomerDistributionActivity.this);
                        contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                            @Override
                            public void onScopeReady(List<Long> visible, List<Long> invisible) {
                                ContactBookParam param = ContactBookParam
                                        .buildMultiSelectParam("选择部门或人员", selectedContactIds, new ContactBookParam.ISelect() {
                                            @Override
                                            public boolean onSelect(List<Long> selectedIds, int selectType) {
                                                // Refilling the same list keeps every holder of
                                                // selectedContactIds, including the param built
                                                // above, pointing at the current filter.
                                                selectedContactIds.clear();
                                                selectedContactIds.addAll(selectedIds);
                                                ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsByIds(selectedIds);
                                                mDepartmentBtn.setText(joinContactNames(contacts));
                                                // Saved ids are read back on the next launch by
                                                // splitting on '、' in initViews.
                                                preferences.edit().putString("customerDistributionDepContacts", StringUtils.joinLongs(selectedIds)).apply();
                                                // A new contact filter restarts at country level, so
                                                // all three region fields are cleared and both
                                                // deeper crumbs hidden before reloading.
                                                regionFilter.province = "";
                                                regionFilter.city = "";
                                                regionFilter.district = "";
                                                mTvProvince.setVisibility(View.GONE);
                                                mTvCity.setVisibility(View.GONE);
                                                loadData();
                                                return true;
                                            }
                                        });
                                //封装部门联系人选择器所需的数据
                                ArrayList<ContactSection> allSections = new ArrayList<>();
                                ArrayList<ContactSection> temp = new ArrayList<>();
                                // Visible contacts are grouped into one collapsed section titled
                                // "部门" placed first; invisible contacts follow in the sections
                                // groupIntoSections builds.
                                if (!visible.isEmpty()) {
                                    ContactSection section = new ContactSection();
                                    section.collapsed = true;
                                    section.title = "部门";
                                    section.contacts = ContactDoc.getInstance().getContactsByIds(visible);
                                    temp.add(section);
                                }
                                ArrayList<ContactSection> invisibleSections = new ArrayList<>();
                                ContactDoc.groupIntoSections(ContactDoc.getInstance().getContactsByIds(invisible), invisibleSections);
                                allSections.addAll(temp);
                                allSections.addAll(invisibleSections);
                                param.sourceSections = allSections;
                                // Limits the picker to the sections assembled here.
                                param.bGlobalSearch = false;
                                ContactBookActivity.runActivity(CustomerDistributionActivity.this, param);
                            }
                        });
                    }
                    contactScopeController.loadScope();
                    break;
                case R.id.tv_country:
                    // Already at country level, so there is nothing to step back from.
                    if (TextUtils.isEmpty(regionFilter.province)) {
                        return;
                    }
                    // Going back to country clears every level and greys the country crumb again.
                    regionFilter.province = "";
                    regionFilter.city = "";
                    regionFilter.district = "";
                    mTvCountry.setTextColor(getResources().getColor(R.color.color_cccccc));
                    mTvCountry.getPaint().setFakeBoldText(false);
                    mTvProvince.setVisibility(View.GONE);
                    mTvCity.setVisibility(View.GONE);
                    loadData();
                    break;
                case R.id.tv_province:
                    // Only acts at city level; at province or country level city is empty and the
                    // tap is ignored.
                    if (TextUtils.isEmpty(regionFilter.city)) {
                        return;
                    }
                    regionFilter.city = "";
                    regionFilter.district = "";
                    mTvProvince.setTextColor(getResources().getColor(R.color.color_cccccc));
                    mTvProvince.getPaint().setFakeBoldText(false);
                    mTvCity.setVisibility(View.GONE);
                    loadData();
                    break;
            }
        }
    };

    private void setupBarChart() {
        mBarChart.drawRoundCorner(true);
        mBarChart.setRoundCornerRadius(5, 5);
        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawValueAboveBar(false);
        Description description = new Description();
        description.setText("");
        mBarChart.setDescription(description);
        // Values are never drawn anyway, since set1.setDrawValues(false) in refreshChart turns
        // them off.
        mBarChart.setMaxVisibleValueCount(60);
        mBarChart.setPinchZoom(false);
        mBarChart.setDrawGridBackground(false);

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setYOffset(6f);
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        // The left axis is hidden but kept at minimum 0 so every bar starts from zero.
        mBarChart.getAxisLeft().setEnabled(false);
        mBarChart.getAxisLeft().setAxisMinValue(0f);

        mBarChart.getAxisRight().setEnabled(false);
        mBarChart.getLegend().setEnabled(false);

        mBarChart.setTouchEnabled(true);
        mBarChart.setDragEnabled(true);
        // Scaling is off; instead refreshChart grows the chart's height so each bar keeps a fixed
        // row.
        mBarChart.setScaleEnabled(false);
        mBarChart.setPinchZoom(false);
        mBarChart.setHighlightEnabled(true);

        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Bars are created with x equal to their list index, so the highlight's x maps
                // straight back to models; x = 2 selects models.get(2).
                int index = (int) h.getX();
                selectedModel = models.get(index);
                mTvRegionName.setText(selectedModel.name);
                mTvCustomerCount.setText(String.valueOf(selectedModel.count));
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    private void initEmptyView() {
        ImageView emptyImageView = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        emptyImageView.setImageResource(R.drawable.crm_empty_customer_distribution);
        TextView tvEmptyTitle = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
        tvEmptyTitle.setText("还没有客户分布数据哦~");
        TextView tvEmptyHint = (TextView) mEmptyView.findViewById(R.id.tv_empty_hint);
        tvEmptyHint.setVisibility(View.GONE);
    }

    private void refreshChart() {
        ArrayList<BarEntry> yVals = new ArrayList<>();
        int size = models.size();
        ViewGroup.LayoutParams params = mBarChart.getLayoutParams();
        // Height is 40 dp per region plus 20 dp; five regions give 5 × 40 + 20 = 220 dp.
        params.height = Utils.dpToPx(40) * models.size() + Utils.dpToPx(20);
        mBarChart.setLayoutParams(params);
        for (int i = 0; i < size; i++) {
            CustomerDistributionModel model = models.get(i);
            // x is the list index and y the customer count for that region.
            yVals.add(new BarEntry(i, model.count));
        }
        // A fresh renderer is installed on every refresh; it shows every label, unchanged and
        // unwrapped.
        mBarChart.setXAxisRenderer(new CrmXAxisRendererHorizontalBarChart(mBarChart.getViewPortHandler(),
                mBarChart.getXAxis(), mBarChart.getTransformer(YAxis.AxisDependency.LEFT), mBarChart) {
            @Override
            public boolean isLabelVisible(int barIndex) {
                return true;
            }

            @Override
            public String formatLabel(String s) {
                return s;
            }

            @Override
            public boolean isLabelWrapEnabled() {
                return false;
            }
        });

        // The formatter reads models when labels are drawn, so it follows the current list;
        // indexes outside it get an empty label.
        mBarChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String text = "";
                int index = (int) value;
                int size = models.size();
                if (index >= 0 && index < size) {
                    CustomerDistributionModel model = models.get(index);
                    // Names over four characters are cut to four plus "..."; a six-character name
                    // shows as its first four characters followed by "...".
                    text = model.name.length() <= 4 ? model.name : model.name.substring(0, 4) + "...";
                }
                return text;
            }
        });
        BarDataSet set1 = new BarDataSet(yVals, "客户分布");
        set1.setDrawValues(false);
        set1.setColor(Color.parseColor("#FEBF6B"));
        set1.setHighLightColor(Color.parseColor("#FF960A"));
        // Clearing first keeps exactly one data set in the chart after repeated loads.
        barDataSets.clear();
        barDataSets.add(set1);
        BarData data = new BarData(barDataSets);
        data.setValueTextSize(10f);
        // Each bar fills half of its one-unit slot, leaving a gap between rows.
        data.setBarWidth(0.5f);
        mBarChart.setData(data);
        mBarChart.invalidate();
        // After a load selectedModel is null, so the last bar is highlighted with callback true;
        // the listener then picks models.get(size - 1), which after the reversal is the first row
        // the API returned.
        if (selectedModel == null && size > 0) {
            mBarChart.highlightValue(new Highlight(size - 1, 0, -1), true);
        } else if (size == 0) {
            selectedModel = null;
            mTvRegionName.setText("");
            mTvCustomerCount.setText("");
        }
        // Animation runs on every refresh, including drill-downs.
        mBarChart.animateY(1000);
    }

    private void loadData() {
        // Every request shows the loader; both callbacks dismiss it.
        showLoading();
        CustomerApiController.getRegionStatistics(this, selectedContactIds, regionFilter, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                dismissLoading();
                // The callback carries the region list as its first argument.
                List<CustomerDistributionModel> models = (List<CustomerDistributionModel>) args[0];
                CustomerDistributionActivity.this.models.clear();
                CustomerDistributionActivity.this.models.addAll(models);
                // Reversing makes the default highlight at the last index land on the API's first
                // row.
                Collections.reverse(CustomerDistributionActivity.this.models);
                selectedModel = null;
                // The level is recorded only on success, so restoreLoadedRegion can always fall
                // back to the last level that actually loaded.
                loadedProvince = regionFilter.province;
                loadedCity = regionFilter.city;
                // An empty result swaps the chart for the empty view and leaves the chart's old
                // data unchanged.
                if (CustomerDistributionActivity.this.models.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    layoutChart.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    layoutChart.setVisibility(View.VISIBLE);
                    refreshChart();
                }
            }

            @Override
            public void onError(String err) {
                dismissLoading();
                // On error the previous models, chart and selection stay as they were, and the
                // region level goes back to the one they were loaded for.
                restoreLoadedRegion();
                Toast.makeText(CustomerDistributionActivity.this, err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the breadcrumb from loadedProvince and loadedCity; for example, if a drill from
     * country into a province fails, province goes back to empty, its crumb hides and the country
     * crumb turns grey and normal weight again. District is left as it is.
     */
    private void restoreLoadedRegion() {
        regionFilter.province = loadedProvince;
        regionFilter.city = loadedCity;
        boolean atCountry = TextUtils.isEmpty(loadedProvince);
        // City level needs a province as well, so an empty province always counts as country
        // level.
        boolean atCity = !atCountry && !TextUtils.isEmpty(loadedCity);
        mTvProvince.setText(">  " + loadedProvince);
        mTvProvince.setVisibility(atCountry ? View.GONE : View.VISIBLE);
        mTvCity.setText(">  " + loadedCity);
        mTvCity.setVisibility(atCity ? View.VISIBLE : View.GONE);
        mTvCountry.setTextColor(getResources().getColor(atCountry ? R.color.color_cccccc : R.color.color_333333));
        mTvCountry.getPaint().setFakeBoldText(!atCountry);
        mTvProvince.setTextColor(getResources().getColor(atCity ? R.color.color_333333 : R.color.color_cccccc));
        mTvProvince.getPaint().setFakeBoldText(atCity);
    }

    /**
     * Builds the button label and, as a side effect, sets its colour: dark for the placeholder,
     * orange when contacts are listed.
     */
    private String joinContactNames(List<Contact> contacts) {
        if (contacts.isEmpty()) {
            mDepartmentBtn.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        }
        mDepartmentBtn.setTextColor(getResources().getColor(R.color.crm_color_orange));
        StringBuilder sb = new StringBuilder();
        // Each full name is followed by '、', so the last separator has to be dropped below.
        for (Contact contact : contacts) {
            sb.append(contact.getFullName()).append('、');
        }
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
            sb.deleteCharAt(sb.length() - 1);
        }
        // Labels longer than eight characters are cut to eight plus "..."; three three-character
        // names join to eleven characters and show as the first eight followed by "...".
        return sb.length() > 8 ? sb.subSequence(0, 8).toString() + "..." : sb.toString();
    }

}
