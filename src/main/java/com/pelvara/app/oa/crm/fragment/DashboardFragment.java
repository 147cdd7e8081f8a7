/*
 * Builds a CRM workbench screen from a layout model. The screen has two fixed cards, a sales brief
 * and a performance gauge, followed by up to six optional cards: funnel, trend chart, sales rank,
 * executive rank, customer creation rank and customer stock. refreshData drives one load method
 * per card. Each load method sends the member ids kept in per-user SharedPreferences as the
 * request scope and renders the response into view fields that were bound when the card was
 * inflated. A card's root field is null while the card is absent, and load and reset methods
 * return early on that null. Pickers report back through EventBus events keyed by request code,
 * and layout events remove, add or reorder cards in place.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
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
import com.pelvara.app.oa.crm.activity.CrmContractStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmDictsActivity;
import com.pelvara.app.oa.crm.activity.CrmPlatformApiController;
import com.pelvara.app.oa.crm.activity.CrmRankActivity;
import com.pelvara.app.oa.crm.activity.CustomerCountStatisticActivity;
import com.pelvara.app.oa.crm.activity.DashboardSalesParamsActivity;
import com.pelvara.app.oa.crm.activity.PlatformSalesInfoListActivity;
import com.pelvara.app.oa.crm.activity.SaleProgressActivity;
import com.pelvara.app.oa.crm.adapter.CrmCcRankAdapter;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.event.CrmPlatformLayoutChangedEvent;
import com.pelvara.app.oa.crm.event.CrmPlatformScopeChangeEvent;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnFragmentAttachEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContractStatisticModel;
import com.pelvara.app.oa.crm.model.CrmPlatformItem;
import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;
import com.pelvara.app.oa.crm.model.DashBoardData;
import com.pelvara.app.oa.crm.model.DashBoardExecutiveRankModel;
import com.pelvara.app.oa.crm.model.DashInsightModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FunnelData;
import com.pelvara.app.oa.crm.model.FunnelModel;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.DashBoard;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseLazyFragment;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmXAxisRenderer;
import com.pelvara.design.widget.chart.LongValueFormatter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// CRM 工作台
public class DashboardFragment extends BaseLazyFragment {

    /**
     * These request codes are handed to CrmDictsActivity and matched again in
     * onEvent(OnSelectDictEvent) to route a returned selection to its card. The screens are opened
     * with plain startActivity, not startActivityForResult, so each code only needs to differ from
     * the other three.
     */
    private static final int REQUEST_CODE_SALES   = 4143;
    private static final int REQUEST_CODE_CON_ANA = 4147;
    private static final int REQUEST_CODE_FUNNEL  = 4148;
    private static final int REQUEST_CODE_TREND   = 4149;

    /**
     * Cached so that a second createView call returns the same hierarchy, with its cards and
     * state, instead of inflating, binding and reading preferences again.
     */
    private View rootView;
    @BindView(R.id.iv_setting)
    View viewSetting;
    @BindView(R.id.layout_parent)
    LinearLayout layoutParent;

    /**
     * Holds the ordered item list (id plus hidden flag) that decides which optional cards exist
     * and in what order. It stays null until updateLayout or a CrmPlatformLayoutChangedEvent
     * supplies it, and loadData defers loading while it is null.
     */
    private CrmPlatformLayoutApi.CrmPlatformLayoutModel layoutModel;

    /**
     * Set in onAttach. It is used for inflation and starting activities, cast to Activity to read
     * the screen width, and tested against RootActivity before showing or hiding the loading
     * indicator.
     */
    private Context context;

    // 工作台的视图
    private View dashboardView;
    /**
     * Widgets of the performance gauge card. They are reassigned each time createDashboardView
     * runs and written by updateDashboard, updateInsights and resetDashboard.
     */
    TextView aimsText, contractText, backText, dashboardDateText, aimsStatusText;
    TextView aimsIconView;
    DashBoard dashBoard;
    LinearLayout suggestLayout;       // 建议列表的布局,循环添加建议项
    RelativeLayout dashboardSelectLayout;
    // 销售漏斗的视图
    private View funnelView_container;
    // 销售趋势的视图
    private View trendView;
    // 销售榜的视图
    private View salesView;
    // 执行力排行的视图
    private View executiveView;

    /**
     * Root of the customer-creation card, or null when the layout hides it. loadCustomerStats and
     * refreshAll check this before touching the card's widgets.
     */
    private View customerView;

    /**
     * Root of the customer-stock card, or null when hidden. loadCustomerRank and refreshAll check
     * it before use.
     */
    private View stockView;

    // 控件引用
    TextView
            funnelNoDataText, funnelName, funnelCount, funnelPercentage, funnelDateText,
            funnelStageAmount,
            trendContractMoney, trendBackMoney, trendDateText, trendNoDataText,
            executiveDateText, executiveRankText, executiveTotalCount, normalRecordCount,
            outdoorRecordCount, reportRecordCount, taskRecordCount, scheduleRecordCount,
            projectRecordCount, approvalRecordCount,
            executiveName1, executiveName2, executiveName3,
            executiveDept1, executiveDept2, executiveDept3,
            salesDateText, customerDateText, customerEmptyText, stockEmptyText;
    /**
     * Like the fields above, these widget references are assigned by the card-creation method that
     * owns them. Removing a card nulls only its root field, so these fields keep pointing at the
     * detached views until that card is created again.
     */
    SimpleDraweeView executiveImage1, executiveImage2, executiveImage3;
    FunnelView funnelView;
    TextView funnelWinCount, funnelLostCount;
    RelativeLayout funnelTimeLayout;
    View funnelTopLayout;
    RelativeLayout trendSelectLayout, executivePowerLayout, trendInfoLayout, customerTimeLayout;
    CrmBarChart contractChart;
    TextView trendChargeButton, trendSignButton;
    LinearLayout trendChartLayout;
    LinearLayout executiveInfoLayout1, executiveInfoLayout2, executiveInfoLayout3;
    TextView customerInputButton, customerLineButton;
    TextView salesRankBackground;
    LinearLayout salesParamsLayout;
    TextView salesBackButton, salesMarkButton;
    LinearLayout salesShowAllLayout, executiveShowAllLayout, customerShowAllLayout, stockShowAllLayout;
    LinearLayout customerAllLayout, stockAllLayout;
    View salesDataLayout;
    TextView salesEmptyText;
    RecyclerView customerRecycler;
    /**
     * Each adapter is built around one of the rank lists below and shares that list instance. The
     * update methods therefore clear and refill the list in place and then notify the adapter,
     * instead of replacing the list.
     */
    CrmCcRankAdapter customerAdapter;
    RecyclerView salesRecycler;
    CrmCcRankAdapter salesAdapter;
    RecyclerView stockRecycler;
    CrmCcRankAdapter stockAdapter;
    RelativeLayout executiveImgParent1, executiveImgParent2, executiveImgParent3;
    View salesInfoView;
    TextView salesTimeText;
    View salesTimeLayout;
    View createCustomerLayout, createContactLayout, outsideCountLayout, approvalCountLayout, createContractLayout, createOpportunityLayout;
    TextView createCustomerCount, createContactCount, outsideCount, approvalCount, createContractCount, createOpportunityCount;

    /**
     * Per-user preferences file named "crm_platform_" plus the user id, assigned in
     * initPreferences. It stores selected_contacts, sales_time, contract_result_type and
     * contract_amount_selected_time. Every method that reads or writes those keys depends on
     * initPreferences having run.
     */
    private SharedPreferences prefs;

    /**
     * Members whose data every card requests. Their ids become the "scope" array or id list in
     * each request. When the list is empty, refreshData resets every card instead of sending
     * requests.
     */
    private List<Contact> selectedContacts = new ArrayList<>();

    // 当前选中的时间跨度
    private String salesTimeKey;
    /**
     * Passed to both sales rating calls and used for the label. The value 1 shows "按负责人", and any
     * other value shows "按签约人". It changes only through the DashboardSalesParamsActivity callback.
     */
    private int salesScope = 1;

    // 当前年份、月份
    private int currentMonth, currentYear;
    // 当前用来显示 合同统计的图表数据
    private List<ContractStatisticModel> trendChartData = new ArrayList<>();
    // 合同金额图表选中的时间
    private long contractAmountTime;
    private List<StatisticRankItem> customerRankItems = new ArrayList<>();
    private List<StatisticRankItem> stockRankItems = new ArrayList<>();
    private List<StatisticRankItem> salesRankItems = new ArrayList<>();

    // 当前 选中的业绩指标时间
    private int performanceTimeType;

    /**
     * Month shown by the executive ranking. It starts at currentYear and currentMonth, is sent as
     * strings to getExecutiveRank, and has one subtracted from the month before the show-all link
     * calls getMonthStartMillis.
     */
    private int executiveYear, executiveMonth;
    /**
     * Last ranking response. showExecutive indexes its items by position, and refreshAll sets it
     * to null so that showExecutive falls back to zeros.
     */
    private DashBoardExecutiveRankModel executiveRankModel;

    /**
     * salesScopeMode selects the rating. 1 requests the paid (回款) rating and 0 the contract
     * rating. The two sales toggle buttons set it.
     */
    private int salesYear, salesMonth, salesScopeMode = 1;

    /**
     * customerType 0 ranks created customers and 1 ranks created contacts, switched by the two
     * customer toggle buttons.
     */
    private int customerYear, customerMonth, customerType = 0;

    // 当前选中的销售漏斗时间类型
    private int funnelTimeType;
    // 当前销售漏斗正在展示的页
    private FunnelModel selectedFunnel;
    // 当前销售漏斗数据
    private List<FunnelModel> funnelItems;
    /**
     * Last funnel response. The win and lost click handlers search its items, so they act on the
     * most recently loaded period.
     */
    private FunnelData funnelData;
    /**
     * Sent to getContractAmountCurve. 1 is set by the 回款 button and 2 by the 合同 button.
     */
    private int trendMode = 1;

    // 合同走势时间筛选类型
    private int trendGroupType;

    /**
     * Last curve response. The chart's selection listener indexes it by bar x position, so it is
     * assigned before updateTrendChart builds the bars from the same list.
     */
    private List<ContractStatisticModel> trendList;
    /**
     * Created lazily on the first sales load and reused for every later load, so repeated toggles
     * do not allocate new callbacks.
     */
    private CrmApiCallback salesCallback;

    private CrmApiCallback customerCallback;

    /**
     * A single listener serves the buttons of all cards and dispatches on view id. Each card
     * registers it on its own widgets when it is created. Ids of cards that are not present never
     * arrive here.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.iv_setting:
                    CrmPageUtils.openPlatformSetting(context);
                    break;

                case R.id.layout_trend_chart:
                    // 合同统计
                    Intent contractStatIntent = CrmContractStatisticsActivity.buildIntent(context, 1, true);
                    context.startActivity(contractStatIntent);
                    break;
                case R.id.layout_select_dashboard:
                    // 业绩指标时间选择
                    showPerformanceDialog();
                    break;
                case R.id.layout_select_funnel_time:
                    // 销售漏斗时间筛选
                    showFunnelDialog();
                    break;
                case R.id.funnel_top_layout:
                    // 漏斗顶部
                    if (selectedFunnel != null) {
                        context.startActivity(SaleProgressActivity.buildIntent(context,
                                Contact.extractIds(selectedContacts),
                                timeKeyOf(funnelTimeType), selectedFunnel));
                    }
                    break;
                case R.id.layout_select_trend:
                    // 销售趋势筛选
                    showTrendDialog();
                    break;
                case R.id.layout_select_customer_time:
                    // 客户创建选择
                    showCustomerDatePicker();

                    break;
                case R.id.simpleDrawee_executive_info1:
                    // 执行力排行的成员
                    showExecutive(0);

                    break;
                case R.id.simpleDrawee_executive_info2:
                    showExecutive(1);

                    break;
                case R.id.simpleDrawee_executive_info3:
                    showExecutive(2);

                    break;

                case R.id.textview_funnel_wincount:
                    // 成功
                    if (funnelData != null) {
                        // 查找
                        FunnelModel success = findFunnelModel(funnelData.getItems(), "SUCCESS");
                        if (success != null) {
                            context.startActivity(SaleProgressActivity.buildIntent(context,
                                    Contact.extractIds(selectedContacts),
                                    timeKeyOf(funnelTimeType), success));
                        }
                    }
                    break;
                case R.id.textview_funnel_lostcount:
                    // 失败
                    if (funnelData != null) {
                        // 查找
                        FunnelModel fail = findFunnelModel(funnelData.getItems(), "FAIL");
                        if (fail != null) {
                            context.startActivity(SaleProgressActivity.buildIntent(context,
                                    Contact.extractIds(selectedContacts),
                                    timeKeyOf(funnelTimeType), fail));
                        }
                    }
                    break;
                case R.id.layout_select_executivepower:
                    // 执行力排行选择日期
                    showExecutiveDatePicker();
                    break;

                case R.id.lineraLayout_executivepower_showall:
                    // 执行力排行全部显示
                    Long start = TimeUtils.getMonthStartMillis(executiveYear, executiveMonth - 1);
                    context.startActivity(CrmRankActivity.buildIntent(context, start, 1, 2, true));

                    break;
                case R.id.lineraLayout_customer_showall:
                    // 客户创建全部显示
                    Long startTime = TimeUtils.getMonthStartMillis(customerYear, customerMonth - 1);
                    // Folds customerType into the list screen's ranking flag: customers give 0,
                    // and any other type gives 1.
                    int rankingType = (customerType == 0) ? 0 : 1;
                    context.startActivity(CrmRankActivity.buildIntent(context, startTime, 1, 1, true, rankingType));

                    break;
                case R.id.lineraLayout_sales_showall:
                    // 销售榜
                    Long startTimes = TimeUtils.getMonthStartMillis(salesYear, salesMonth - 1);
                    // The list screen's last argument follows the selected toggle: the paid view
                    // passes 1 and the contract view passes 0, with ranking kind 3 in both cases.
                    if (salesScopeMode == 1) {
                        context.startActivity(CrmRankActivity.buildIntent(context, startTimes, 1, 3, true, 1));
                    } else {
                        context.startActivity(CrmRankActivity.buildIntent(context, startTimes, 1, 3, true, 0));
                    }
                    break;
                case R.id.linearLayout_stock_showall:
                    // 客户存量
                    context.startActivity(CustomerCountStatisticActivity.buildIntent(context, true));
                    break;
                case R.id.dashboard_sales_chooseback:
                    // 筛选回款
                    salesBackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allred));
                    salesBackButton.setTextColor(getResources().getColor(R.color.color_FEFEFE));
                    salesMarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allgray));
                    salesMarkButton.setTextColor(getResources().getColor(R.color.color_666666));
                    salesScopeMode = 1;
                    loadSalesStats();
                    break;
                case R.id.dashboard_sales_choosemark:
                    // 筛选合同
                    salesBackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allgray));
                    salesBackButton.setTextColor(getResources().getColor(R.color.color_666666));
                    salesMarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allred));
                    salesMarkButton.setTextColor(getResources().getColor(R.color.color_FEFEFE));
                    salesScopeMode = 0;
                    loadSalesStats();
                    break;
                case R.id.dashboard_customer_inputcustomer:
                    // 客户
                    customerInputButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allblue));
                    customerInputButton.setTextColor(getResources().getColor(R.color.color_white));
                    customerLineButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allgray));
                    customerLineButton.setTextColor(getResources().getColor(R.color.color_666666));
                    customerType = 0;
                    loadCustomerStats();
                    break;
                case R.id.dashboard_customer_inputline:
                    // 联系人
                    customerInputButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allgray));
                    customerInputButton.setTextColor(getResources().getColor(R.color.color_666666));
                    customerLineButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allblue));
                    customerLineButton.setTextColor(getResources().getColor(R.color.color_white));
                    customerType = 1;
                    loadCustomerStats();
                    break;
                case R.id.dashboard_trend_inputcharge:
                    // 回款
                    trendChargeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allred));
                    trendChargeButton.setTextColor(getResources().getColor(R.color.color_white));
                    trendSignButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allgray));
                    trendSignButton.setTextColor(getResources().getColor(R.color.color_666666));
                    trendMode = 1;
                    loadTrend(trendGroupType);
                    break;
                case R.id.dashboard_trend_inputsign:
                    // 合同
                    trendChargeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allgray));
                    trendChargeButton.setTextColor(getResources().getColor(R.color.color_666666));
                    trendSignButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allred));
                    trendSignButton.setTextColor(getResources().getColor(R.color.color_white));
                    trendMode = 2;
                    loadTrend(trendGroupType);
                    break;
                case R.id.layout_select_dashoboardsales_time:
                    openSalesParams();
                    break;

                case R.id.layout_select_sales_time:
                    // 工作平台销售时间
                    showSalesTimeDialog();

                    break;
                case R.id.layout_create_customer_count:
                    // 新建客户
                    context.startActivity(PlatformSalesInfoListActivity.buildIntent(
                            context, "录入客户", selectedContacts, 0, salesTimeKey));
                    break;
                case R.id.layout_create_contact_count:
                    // 新建联系人
                    context.startActivity(PlatformSalesInfoListActivity.buildIntent(
                            context, "录入联系人", selectedContacts, 1, salesTimeKey));
                    break;
                case R.id.layout_outside_count:
                    // 外勤拜访
                    context.startActivity(PlatformSalesInfoListActivity.buildIntent(
                            context, "外勤拜访", selectedContacts, 2, salesTimeKey));
                    break;
                case R.id.layout_approval_count:
                    // 成交记录
                    context.startActivity(PlatformSalesInfoListActivity.buildIntent(
                            context, "成交记录", selectedContacts, 3, salesTimeKey));
                    break;
                case R.id.layout_create_contract_count:
                    // 录入合同
                    context.startActivity(PlatformSalesInfoListActivity.buildIntent(
                            context, "录入合同", selectedContacts, 4, salesTimeKey));
                    break;
                case R.id.layout_create_opportunity:
                    // 录入商机
                    context.startActivity(PlatformSalesInfoListActivity.buildIntent(
                            context, "录入商机", selectedContacts, 5, salesTimeKey));
                    break;
            }
        }
    };

    // 销售漏斗回调
    private FunnelView.OnSelectListener onSelectListener = new FunnelView.OnSelectListener() {
        @Override
        public void onSelect(int index) {
            // The index comes from the funnel view, which holds only the DEFAULT stages plus a
            // blank one, so it is matched against the DEFAULT stages of funnelItems in order. The
            // blank stage matches none and leaves no stage selected.
            selectedFunnel = null;
            // Because the && short-circuits, non-DEFAULT items never advance the counter. Example:
            // for items [DEFAULT A, SUCCESS, DEFAULT B] and index 1, A compares 0 with 1 and moves
            // the counter to 1, SUCCESS is skipped, and B compares 1 with 1 and is selected.
            int stage = 0;
            for (FunnelModel item : funnelItems) {
                if (TextUtils.equals(item.type, "DEFAULT") && stage++ == index) {
                    selectedFunnel = item;
                    break;
                }
            }
            if (selectedFunnel != null) {
                funnelName.setText(selectedFunnel.name);
                funnelPercentage.setText("(赢率" + selectedFunnel.percentage + "%)");
                funnelCount.setText(String.valueOf(selectedFunnel.count));
                funnelStageAmount.setText(formatMoney(StringUtils.toDouble(selectedFunnel.stageAmount)));
            } else {
                funnelName.setText("暂无数据");
                funnelPercentage.setText("暂无数据");
                funnelCount.setText("-");
                funnelStageAmount.setText("-");
            }
        }
    };

    /**
     * Same scaling to 万, 亿 or 万亿 as formatMoneyWithUnit, but with no trailing unit and no size
     * spans.
     */
    private SpannableString formatMoney(double money) {
        return formatMoneyWithUnit(money, false, "");
    }

    /**
     * Shared by all six count requests. args[0] echoes the requested type and args[1] is the
     * count. The early return covers responses that arrive after the brief card's widgets were
     * never created.
     */
    private CrmApiCallback platformCallback = new CrmApiCallback() {
        @Override
        public void onSuccess(Object... args) {
            hideLoading();
            if (createCustomerCount == null) {
                return;
            }
            // The type string routes the count to its tile. A type that matches none of the six
            // branches is ignored.
            String type = (String) args[0];
            int count = (int) args[1];
            if (TextUtils.equals(type, "CUSTOMER")) {
                createCustomerCount.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "CONTACT")) {
                createContactCount.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "OUTDOOR")) {
                outsideCount.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "DEAL")) {
                approvalCount.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "CONTRACT")) {
                createContractCount.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "OPPORTUNITY")) {
                createOpportunityCount.setText(String.valueOf(count));
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            hideLoading();
        }
    };

    /**
     * The ids 0 to 7 here differ from the timeKeyOf ids (0 here is last week, 0 there is last
     * month). For that reason the brief stores a string key, and this method translates the key
     * back to an id to preselect it. An unknown key leaves the DictItem with its default id. The
     * answer returns through onEvent with REQUEST_CODE_SALES.
     */
    private void showSalesTimeDialog() {
        final ArrayList<DictItem> allItems = new ArrayList<>();
        allItems.add(new DictItem("上周", 0));
        allItems.add(new DictItem("本周", 1));
        allItems.add(new DictItem("上月", 2));
        allItems.add(new DictItem("本月", 3));
        allItems.add(new DictItem("上季度", 4));
        allItems.add(new DictItem("本季度", 5));
        allItems.add(new DictItem("上年", 6));
        allItems.add(new DictItem("本年", 7));

        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem selectedItem = new DictItem();
        if (TextUtils.equals(salesTimeKey, "WEEK_LAST")) {
            selectedItem.setId(0);
        } else if (TextUtils.equals(salesTimeKey, "WEEK_THIS")) {
            selectedItem.setId(1);
        } else if (TextUtils.equals(salesTimeKey, "MONTH_LAST")) {
            selectedItem.setId(2);
        } else if (TextUtils.equals(salesTimeKey, "MONTH_THIS")) {
            selectedItem.setId(3);
        } else if (TextUtils.equals(salesTimeKey, "QUARTER_LAST")) {
            selectedItem.setId(4);
        } else if (TextUtils.equals(salesTimeKey, "QUARTER_THIS")) {
            selectedItem.setId(5);
        } else if (TextUtils.equals(salesTimeKey, "YEAR_LAST")) {
            selectedItem.setId(6);
        } else if (TextUtils.equals(salesTimeKey, "YEAR_THIS")) {
            selectedItem.setId(7);
        }
        selectedItems.add(selectedItem);

        context.startActivity(
                CrmDictsActivity.getIntent(context, selectedItems, allItems, true,
                        "销售简报", false, REQUEST_CODE_SALES));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy, so the onEvent handlers below
        // receive events for the fragment's whole lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    // 绘制UI
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the existing hierarchy is returned as it is, and initPreferences runs
        // only on the first call.
        if (rootView != null) {
            return rootView;
        }
        // Inflated without a parent, so the root uses the layout params assigned by whatever
        // container later adds it.
        rootView = inflater.inflate(R.layout.fragment_crm_dashboard, null);
        ButterKnife.bind(this, rootView);
        viewSetting.setOnClickListener(clickListener);

        initPreferences();

        return rootView;
    }

    /**
     * Discards every card and recreates the two fixed cards, then one card per visible layout item
     * in list order. Ids 1 to 6 select the card. Hidden items and other ids add nothing. Data is
     * loaded here only in the case described at the final check; otherwise the lazy loadData path
     * handles it.
     */
    private void rebuildLayout(boolean isVisibleToUser, boolean isAdd) {
        if (layoutModel == null || layoutParent == null) {
            return;
        }

        // 清除之前的view
        layoutParent.removeAllViews();

        // Nulling every card root first is what tells each load and reset method that a card is
        // absent. Any card that the loop below does not recreate stays null.
        salesInfoView = null;
        dashboardView = null;
        funnelView_container = null;
        trendView = null;
        salesView = null;
        executiveView = null;
        customerView = null;
        stockView = null;

        // The brief and gauge cards are always children 0 and 1. reorderItems depends on this and
        // offsets every optional card by two.
        salesInfoView = createSalesInfoView();
        layoutParent.addView(salesInfoView);
        dashboardView = createDashboardView();
        layoutParent.addView(dashboardView);

        List<CrmPlatformItem> crmPlatformItemList = layoutModel.item;

        // The list order of the layout items becomes the vertical order of the optional cards
        // under the two fixed ones.
        if (ArrayUtils.isNotEmpty(crmPlatformItemList)) {
            for (CrmPlatformItem platformItem : crmPlatformItemList) {
                if (platformItem.hidden == 0) {
                    if (platformItem.id == 1) {
                        // 销售漏斗
                        funnelView_container = createFunnelView();
                        layoutParent.addView(funnelView_container);
                    } else if (platformItem.id == 2) {
                        // 销售趋势
                        trendView = createTrendView();
                        layoutParent.addView(trendView);
                    } else if (platformItem.id == 3) {
                        // 销售榜
                        salesView = createSalesView();
                        layoutParent.addView(salesView);
                    } else if (platformItem.id == 4) {
                        // 执行力排行
                        executiveView = createExecutiveView();
                        layoutParent.addView(executiveView);
                    } else if (platformItem.id == 5) {
                        // 客户创建
                        customerView = createCustomerView();
                        layoutParent.addView(customerView);
                    } else if (platformItem.id == 6) {
                        // 客户存量
                        stockView = createStockView();
                        layoutParent.addView(stockView);
                    }
                }
            }
        }

        // Loads only when both the fragment's own visibility flag and the caller's flag are true
        // and the call is not an add. Clearing isLoadPending marks the load that loadData deferred
        // as done.
        if (this.isVisibleToUser && isVisibleToUser && !isAdd) {
            refreshData();
            isLoadPending = false;
        }
    }

    // 更新工作平台Layout
    public void updateLayout(CrmPlatformLayoutApi.CrmPlatformLayoutModel layoutModel, boolean isVisibleToUser, boolean isAdd) {
        // Entry point for the host. The model is stored before rebuildLayout, which returns early
        // while it is null.
        this.layoutModel = layoutModel;
        rebuildLayout(isVisibleToUser, isAdd);
    }

    /**
     * Inflated against layoutParent without attaching, so the root receives LinearLayout params
     * that applyMargins can cast. The period label comes from salesTimeKey, so initPreferences
     * must already have run.
     */
    private View createSalesInfoView() {
        View layout = LayoutInflater.from(context).inflate(R.layout.crm_platform_sales_info, layoutParent, false);
        applyMargins(layout);

        salesTimeLayout = layout.findViewById(R.id.layout_select_sales_time);
        salesTimeText = (TextView) layout.findViewById(R.id.tv_select_sales_time);
        createCustomerLayout = layout.findViewById(R.id.layout_create_customer_count);
        createContactLayout = layout.findViewById(R.id.layout_create_contact_count);
        outsideCountLayout = layout.findViewById(R.id.layout_outside_count);
        approvalCountLayout = layout.findViewById(R.id.layout_approval_count);
        createContractLayout = layout.findViewById(R.id.layout_create_contract_count);
        createOpportunityLayout = layout.findViewById(R.id.layout_create_opportunity);

        createCustomerCount = (TextView) layout.findViewById(R.id.tv_create_customer_count);
        createContactCount = (TextView) layout.findViewById(R.id.tv_create_contact_count);
        outsideCount = (TextView) layout.findViewById(R.id.tv_outside_count);
        approvalCount = (TextView) layout.findViewById(R.id.tv_approval_count);
        createContractCount = (TextView) layout.findViewById(R.id.tv_create_contract_count);
        createOpportunityCount = (TextView) layout.findViewById(R.id.tv_create_opportunity_count);

        salesTimeText.setText(getSalesTimeLabel(salesTimeKey));

        salesTimeLayout.setOnClickListener(clickListener);
        createCustomerLayout.setOnClickListener(clickListener);
        createContactLayout.setOnClickListener(clickListener);
        outsideCountLayout.setOnClickListener(clickListener);
        approvalCountLayout.setOnClickListener(clickListener);
        createContractLayout.setOnClickListener(clickListener);
        createOpportunityLayout.setOnClickListener(clickListener);

        return layout;
    }

    private View createDashboardView() {
        // The gauge is sized from the screen width rather than from its own measured size, because
        // it is configured before layout.
        View layout = LayoutInflater.from(context).inflate(R.layout.crm_platform_dashboard, layoutParent, false);
        applyMargins(layout);
        dashboardSelectLayout = (RelativeLayout) layout.findViewById(R.id.layout_select_dashboard); // 点击事件选取指标
        dashBoard = (DashBoard) layout.findViewById(R.id.dashboard_crmplatform_dashboard); // 表盘
        suggestLayout = (LinearLayout) layout.findViewById(R.id.linearlayout_dashboard_suggest); // 底部建议

        aimsText = (TextView) layout.findViewById(R.id.textview_dashboard_aims);
        contractText = (TextView) layout.findViewById(R.id.textview_dashboard_contract);
        backText = (TextView) layout.findViewById(R.id.textview_dashboard_back);
        dashboardDateText = (TextView) layout.findViewById(R.id.textview_dashboard_datechoose);
        aimsStatusText = (TextView) layout.findViewById(R.id.textview_dashboard_aimsstatu);
        aimsIconView = (TextView) layout.findViewById(R.id.textview_dashboard_aimsicon);

        dashboardSelectLayout.setOnClickListener(clickListener);

        // Worked example with a 1080-pixel-wide screen: 1080/4*3 = 810, so the radius is 405 and
        // the height is (405/8)*11 = 50*11 = 550. The integer division drops the remainder before
        // the multiplication by 11.
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        width = width / 4 * 3;
        dashBoard.setBackGroundColor(Color.WHITE);
        dashBoard.setR(width / 2);
        dashBoard.setPointLength1(0.8f);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dashBoard.getLayoutParams();
        layoutParams.height = (width / 2) / 8 * 11;
        dashBoard.setLayoutParams(layoutParams);


        return layout;
    }

    /**
     * Inflated against layoutParent without attaching, like the other cards. The funnel is given a
     * height of three quarters of the screen width, for example 810 pixels on a 1080-pixel screen,
     * and stage taps are routed to onSelectListener.
     */
    private View createFunnelView() {
        View layout = LayoutInflater.from(context).inflate(R.layout.crm_platform_funnel, layoutParent, false);
        applyMargins(layout);
        funnelNoDataText = (TextView) layout.findViewById(R.id.textview_funnel_nodata);
        funnelView = (FunnelView) layout.findViewById(R.id.layout_funnel);
        funnelWinCount = (TextView) layout.findViewById(R.id.textview_funnel_wincount);
        funnelLostCount = (TextView) layout.findViewById(R.id.textview_funnel_lostcount);
        funnelName = (TextView) layout.findViewById(R.id.textview_funnel_name);
        funnelPercentage = (TextView) layout.findViewById(R.id.textview_funnel_percentage);
        funnelCount = (TextView) layout.findViewById(R.id.textview_funnel_countnumber);
        funnelStageAmount = (TextView) layout.findViewById(R.id.textview_funnel_stageAmount);
        funnelDateText = (TextView) layout.findViewById(R.id.textview_funnel_datechoose);
        funnelTimeLayout = (RelativeLayout) layout.findViewById(R.id.layout_select_funnel_time);
        funnelTopLayout = layout.findViewById(R.id.funnel_top_layout);

        funnelTimeLayout.setOnClickListener(clickListener);
        funnelWinCount.setOnClickListener(clickListener);
        funnelLostCount.setOnClickListener(clickListener);
        funnelTopLayout.setOnClickListener(clickListener);

        ViewGroup.LayoutParams layoutParams = funnelView.getLayoutParams();
        layoutParams.height = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;
        funnelView.setLayoutParams(layoutParams);

        // Taps on a stage of the funnel view reach onSelectListener, which maps the index back to
        // a DEFAULT stage and fills the stage texts.
        funnelView.setOnSelectListener(onSelectListener);

        return layout;
    }

    /*
    销售趋势部分
     */
    private View createTrendView() {
        // Creates a new chart each time the card is built, so setupTrendChart configures a fresh
        // chart instance, and the chart starts with no data until loadTrend returns.
        View layout = LayoutInflater.from(context).inflate(R.layout.crm_platform_trend, layoutParent, false);
        applyMargins(layout);
        trendChartLayout = (LinearLayout) layout.findViewById(R.id.layout_trend_chart);
        contractChart = (CrmBarChart) layout.findViewById(R.id.contract_platform_contract);
        trendSelectLayout = (RelativeLayout) layout.findViewById(R.id.layout_select_trend);
        trendContractMoney = (TextView) layout.findViewById(R.id.textview_trend_contractmoney);
        trendBackMoney = (TextView) layout.findViewById(R.id.textview_trend_backmoney);
        trendDateText = (TextView) layout.findViewById(R.id.textview_trend_datechoose);
        trendNoDataText = (TextView) layout.findViewById(R.id.textview_trend_nodata);
        trendInfoLayout = (RelativeLayout) layout.findViewById(R.id.rela_trend_allinfo);
        trendChargeButton = (TextView) layout.findViewById(R.id.dashboard_trend_inputcharge);
        trendSignButton = (TextView) layout.findViewById(R.id.dashboard_trend_inputsign);

        trendChartLayout.setOnClickListener(clickListener);
        trendSelectLayout.setOnClickListener(clickListener);
        trendChargeButton.setOnClickListener(clickListener);
        trendSignButton.setOnClickListener(clickListener);

        // Styling, the axis formatter, the label renderer and the selection listener are installed
        // before the chart's height is set. The height is restored later in updateTrendChart
        // because resetTrend shrinks it.
        setupTrendChart();

        ViewGroup.LayoutParams layoutParams = contractChart.getLayoutParams();
        layoutParams.height = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;
        contractChart.setLayoutParams(layoutParams);

        return layout;
    }
    /*
     客户创建部分
     */

    private View createCustomerView() {
        // The adapter wraps customerRankItems and receives mode 1. The date label is written
        // immediately from customerYear and customerMonth, before any data arrives.
        View layout = LayoutInflater.from(context).inflate(R.layout.crm_dashboard_customer, layoutParent, false);
        applyMargins(layout);
        customerTimeLayout = (RelativeLayout) layout.findViewById(R.id.layout_select_customer_time);
        customerDateText = (TextView) layout.findViewById(R.id.textview_customer_datechoose);
        customerInputButton = (TextView) layout.findViewById(R.id.dashboard_customer_inputcustomer);
        customerLineButton = (TextView) layout.findViewById(R.id.dashboard_customer_inputline);
        customerEmptyText = (TextView) layout.findViewById(R.id.textview_customer_empty);
        customerAllLayout = (LinearLayout) layout.findViewById(R.id.linearlayout_customer_all);
        customerRecycler = (RecyclerView) layout.findViewById(R.id.rv_create_cc_num);
        customerShowAllLayout = (LinearLayout) layout.findViewById(R.id.lineraLayout_customer_showall);


        customerTimeLayout.setOnClickListener(clickListener);
        customerShowAllLayout.setOnClickListener(clickListener);
        customerInputButton.setOnClickListener(clickListener);
        customerLineButton.setOnClickListener(clickListener);

        customerRecycler.setLayoutManager(new LinearLayoutManager(context));
        customerAdapter = new CrmCcRankAdapter(context, customerRankItems, 1);
        customerRecycler.setAdapter(customerAdapter);
        customerDateText.setText(customerYear + "年" + customerMonth + "月");
        return layout;
    }


    /*
    销售榜
     */
    private View createSalesView() {
        // The sales adapter wraps salesRankItems with mode 4. The label combines the scope wording
        // with the selected year and month, and updateSalesRank writes it again.
        View layout = LayoutInflater.from(context).inflate(R.layout.crm_dashboard_sales, layoutParent, false);
        applyMargins(layout);

        salesRankBackground = (TextView) layout.findViewById(R.id.textview_rank_background);
        salesParamsLayout = (LinearLayout) layout.findViewById(R.id.layout_select_dashoboardsales_time);
        salesDateText = (TextView) layout.findViewById(R.id.textview_sales_date);
        salesRecycler = (RecyclerView) layout.findViewById(R.id.rv_sales);
        salesBackButton = (TextView) layout.findViewById(R.id.dashboard_sales_chooseback);
        salesMarkButton = (TextView) layout.findViewById(R.id.dashboard_sales_choosemark);
        salesShowAllLayout = (LinearLayout) layout.findViewById(R.id.lineraLayout_sales_showall);
        salesEmptyText = (TextView) layout.findViewById(R.id.textview_sales_empty);
        salesDataLayout = layout.findViewById(R.id.layout_sales_data);

        salesParamsLayout.setOnClickListener(clickListener);
        salesBackButton.setOnClickListener(clickListener);
        salesMarkButton.setOnClickListener(clickListener);
        salesShowAllLayout.setOnClickListener(clickListener);

        salesRecycler.setLayoutManager(new LinearLayoutManager(context));
        salesAdapter = new CrmCcRankAdapter(context, salesRankItems, 4);
        salesRecycler.setAdapter(salesAdapter);

        salesRankBackground.setAlpha(0.3f);

        salesDateText.setText((salesScope == 1 ? "按负责人、" : "按签约人、") + salesYear + "年" + salesMonth + "月");

        return layout;
    }
    /*
        客户存量
    */

    private View createStockView() {
        // The stock card has no period picker. Its adapter wraps stockRankItems with mode 6, and
        // only the show-all link is clickable.
        View layout = LayoutInflater.from(context).inflate(R.layout.crm_dashboard_stock, layoutParent, false);
        applyMargins(layout);

        stockShowAllLayout = (LinearLayout) layout.findViewById(R.id.linearLayout_stock_showall);
        stockEmptyText = (TextView) layout.findViewById(R.id.textview_stock_empty);
        stockAllLayout = (LinearLayout) layout.findViewById(R.id.linearlayout_stock_all);
        stockRecycler = (RecyclerView) layout.findViewById(R.id.rv_customer_count);

        stockShowAllLayout.setOnClickListener(clickListener);

        stockRecycler.setLayoutManager(new LinearLayoutManager(context));
        stockAdapter = new CrmCcRankAdapter(context, stockRankItems, 6);
        stockRecycler.setAdapter(stockAdapter);

        return layout;
    }

    /*
    执行力排行
     */
    private View createExecutiveView() {
        // Binds the total, the seven record counts and three avatar slots. The clickable ids are
        // the info layouts simpleDrawee_executive_info1 to info3, which the click listener maps to
        // positions 0 to 2.
        View layout = LayoutInflater.from(context).inflate(R.layout.crm_dashboard_executivepower, layoutParent, false);
        applyMargins(layout);

        executivePowerLayout = (RelativeLayout) layout.findViewById(R.id.layout_select_executivepower);
        executiveDateText = (TextView) layout.findViewById(R.id.textview_executivepower_choosedata);

        executiveTotalCount = (TextView) layout.findViewById(R.id.simpleDrawee_executive_inputAllCount);

        normalRecordCount = (TextView) layout.findViewById(R.id.tv_normal_record_count);
        outdoorRecordCount = (TextView) layout.findViewById(R.id.tv_outdoor_record_count);
        reportRecordCount = (TextView) layout.findViewById(R.id.tv_report_record_count);
        taskRecordCount = (TextView) layout.findViewById(R.id.tv_task_record_count);
        scheduleRecordCount = (TextView) layout.findViewById(R.id.tv_schedule_record_count);
        projectRecordCount = (TextView) layout.findViewById(R.id.tv_project_record_count);
        approvalRecordCount = (TextView) layout.findViewById(R.id.tv_approval_record_count);

        executiveImage1 = (SimpleDraweeView) layout.findViewById(R.id.simpleDrawee_executive_info_img1);
        executiveImage2 = (SimpleDraweeView) layout.findViewById(R.id.simpleDrawee_executive_info_img2);
        executiveImage3 = (SimpleDraweeView) layout.findViewById(R.id.simpleDrawee_executive_info_img3);

        executiveName1 = (TextView) layout.findViewById(R.id.simpleDrawee_executive_info_name1);
        executiveDept1 = (TextView) layout.findViewById(R.id.simpleDrawee_executive_info_dept1);
        executiveName2 = (TextView) layout.findViewById(R.id.simpleDrawee_executive_info_name2);
        executiveDept2 = (TextView) layout.findViewById(R.id.simpleDrawee_executive_info_dept2);
        executiveName3 = (TextView) layout.findViewById(R.id.simpleDrawee_executive_info_name3);
        executiveDept3 = (TextView) layout.findViewById(R.id.simpleDrawee_executive_info_dept3);

        executiveInfoLayout1 = (LinearLayout) layout.findViewById(R.id.simpleDrawee_executive_info1);
        executiveInfoLayout2 = (LinearLayout) layout.findViewById(R.id.simpleDrawee_executive_info2);
        executiveInfoLayout3 = (LinearLayout) layout.findViewById(R.id.simpleDrawee_executive_info3);

        executiveImgParent1 = (RelativeLayout) layout.findViewById(R.id.rela_executive_info_imgParent1);
        executiveImgParent2 = (RelativeLayout) layout.findViewById(R.id.rela_executive_info_imgParent2);
        executiveImgParent3 = (RelativeLayout) layout.findViewById(R.id.rela_executive_info_imgParent3);

        executiveRankText = (TextView) layout.findViewById(R.id.textview_executivepower_rankking);

        executiveShowAllLayout = (LinearLayout) layout.findViewById(R.id.lineraLayout_executivepower_showall);

        executivePowerLayout.setOnClickListener(clickListener);
        executiveInfoLayout1.setOnClickListener(clickListener);
        executiveInfoLayout2.setOnClickListener(clickListener);
        executiveInfoLayout3.setOnClickListener(clickListener);

        executiveShowAllLayout.setOnClickListener(clickListener);

        executiveDateText.setText(executiveYear + "年" + executiveMonth + "月");
        // 设置数字字体
        executiveTotalCount.setTypeface(Typeface.createFromAsset(context.getAssets(), getString(R.string.font_pin_route)));

        return layout;
    }

    /**
     * The cast works because each card is inflated with layoutParent as the root without
     * attaching, which gives it LinearLayout params, a subclass of MarginLayoutParams. Left, right
     * and top are set to 10dp, and the bottom margin stays as inflated.
     */
    private void applyMargins(View view) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int margin = Utils.dpToPx(10f);
        marginLayoutParams.leftMargin = margin;
        marginLayoutParams.rightMargin = margin;
        marginLayoutParams.topMargin = Utils.dpToPx(10f);
        view.setLayoutParams(marginLayoutParams);
    }

    @Override
    protected void loadData() {
        if (layoutModel == null) {
            // 布局还未拿到,等布局设置后再加载
            isLoadPending = true;
            return;
        }

        refreshData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before the event is posted, because other code may react to the attach event.
        this.context = context;
        EventBus.getDefault().post(new OnFragmentAttachEvent());
    }


    // 初始化 一些参数
    private void initPreferences() {
        // The preferences file is keyed by the user id, so each account keeps its own members,
        // period and grouping.
        String currentUserId = Account.getInstance().getUserId();
        prefs = context.getSharedPreferences("crm_platform_" + currentUserId, Context.MODE_PRIVATE);
        loadSelectedContacts();
        // Defaults when nothing is stored: the sales brief uses this month, the trend groups by
        // month (1), and the selected bar time is now.
        salesTimeKey = prefs.getString("sales_time", "MONTH_THIS");
        trendGroupType = prefs.getInt("contract_result_type", 1);
        contractAmountTime = prefs.getLong("contract_amount_selected_time", System.currentTimeMillis());
        currentYear = TimeUtils.getDateField(Calendar.YEAR, System.currentTimeMillis());
        currentMonth = TimeUtils.getDateField(Calendar.MONTH, System.currentTimeMillis());
        // Every card's month starts at the current month read once here. The date pickers reject
        // months after this value.
        executiveYear = currentYear;
        executiveMonth = currentMonth;
        salesYear = currentYear;
        salesMonth = currentMonth;
        customerYear = currentYear;
        customerMonth = currentMonth;
        //业绩指标时间
        performanceTimeType = 1;
        // 销售漏斗 类型
        funnelTimeType = 1;
    }

    // 从本地Preferences加载当前选择所有成员
    private void loadSelectedContacts() {
        // Cleared first so that a reload after a scope change replaces the list rather than
        // appending to it.
        selectedContacts.clear();
        // Members are stored as user ids joined by "、". When the key is missing, the current user
        // alone is selected. An empty stored string leaves the list empty, and refreshData then
        // resets all cards.
        String userIds = prefs.getString("selected_contacts", Account.getInstance().getUserId());
        if (!TextUtils.isEmpty(userIds)) {
            // For example, "12、34" splits into ["12", "34"], which Contact.toLongIds turns into
            // numeric ids before the contacts are looked up.
            List<String> ids = Arrays.asList(userIds.split("、"));
            selectedContacts.addAll(ContactDoc.getInstance().getContactsByIds(Contact.toLongIds(ids)));
        }
    }

    // 根据timeKey 获取 相应时间文本内容
    private String getSalesTimeLabel(String timeKey) {
        // Covers the eight keys that onEvent can store. A null or unknown key falls back to "本月",
        // matching the MONTH_THIS default.
        if (TextUtils.equals(timeKey, "WEEK_LAST")) {
            return "上周";
        } else if (TextUtils.equals(timeKey, "WEEK_THIS")) {
            return "本周";
        } else if (TextUtils.equals(timeKey, "MONTH_LAST")) {
            return "上月";
        } else if (TextUtils.equals(timeKey, "MONTH_THIS")) {
            return "本月";
        } else if (TextUtils.equals(timeKey, "QUARTER_LAST")) {
            return "上季度";
        } else if (TextUtils.equals(timeKey, "QUARTER_THIS")) {
            return "本季度";
        } else if (TextUtils.equals(timeKey, "YEAR_LAST")) {
            return "上年";
        } else if (TextUtils.equals(timeKey, "YEAR_THIS")) {
            return "本年";
        }
        return "本月";
    }

    // 请求合同统计的数据
    private void loadContractStats(final String time) {
        // Two requests are chained. The stats response fills the gauge, and its amounts are then
        // forwarded to the insight request. A failure at either stage shows a single "暂无数据"
        // insight with the DANGEROUS status. Only the first request hides the loading indicator.
        if (dashboardView == null) {
            return;
        }
        showLoadingDialog();
        // scope 成员ID集合
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put throws only for invalid values. The exception is logged and the request
        // is still sent with whatever fields were already set.
        try {

            JSONArray sScope = new JSONArray();
            for (Contact contact : selectedContacts) {
                //添加每个id
                sScope.put(contact.getId());
            }
            jsonObject.put("scope", sScope);
            jsonObject.put("time", time);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        PelvaraRestClient.postRequest("crm/platform/stats/contract").setJsonBody(String.valueOf(jsonObject)).setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<DashBoardData>>() {
                    @Override
                    public void onSuccess(WbgResponse<DashBoardData> wbgResponse) {
                        hideLoading();
                        // The three amounts are used twice: the gauge shows them, and the insight
                        // request below sends them unchanged together with the user and tenant
                        // ids.
                        float targetAmount = wbgResponse.data.getTargetAmount();
                        float totalAmount = wbgResponse.data.getTotalAmount();
                        float paidAmount = wbgResponse.data.getPaidAmount();
                        updateDashboard(targetAmount, totalAmount, paidAmount);


                        //获取洞察分析数据
                        // scope 成员ID集合
                        JSONObject jsonObject = new JSONObject();
                        try {

                            JSONArray sScope = new JSONArray();
                            for (Contact contact : selectedContacts) {
                                //添加每个id
                                sScope.put(contact.getId());
                            }
                            jsonObject.put("scope", sScope);
                            jsonObject.put("time", time);
                            //增加targetAmount  totalAmount paidAmount  , user_id  tenant_id
                            jsonObject.put("targetAmount", targetAmount);
                            jsonObject.put("totalAmount", totalAmount);
                            jsonObject.put("paidAmount", paidAmount);
                            // The account's user and organisation ids are strings, and
                            // StringUtils.toInt converts them to numbers for the JSON body.
                            jsonObject.put("user_id", StringUtils.toInt(Account.getInstance().getUserId()));
                            jsonObject.put("tenant_id", StringUtils.toInt(Account.getInstance().getOrganizationId()));

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        PelvaraRestClient.postRequest("api/tourc/spectrum_insight").setJsonBody(String.valueOf(jsonObject)).setTag(DashboardFragment.this)
                                .enqueue(new WbgResponseCallback<WbgResponse<DashInsightModel>>() {

                                    @Override
                                    public void onSuccess(WbgResponse<DashInsightModel> wbgResponse) {


                                        DashInsightModel dashInsightModel = wbgResponse.data;
                                        //更新建议
                                        updateInsights(dashInsightModel.getInsight(), dashInsightModel.getGoal_status());

                                    }

                                    @Override
                                    public void onError(String code, String msg) {


                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                        List<String> dashInsightModelInsight = new ArrayList<>();
                                        dashInsightModelInsight.add("暂无数据");
                                        updateInsights(dashInsightModelInsight, "DANGEROUS");
                                    }
                                });
                    }

                    @Override
                    public void onError(String code, String msg) {
                        hideLoading();
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        List<String> dashInsightModelInsight = new ArrayList<>();
                        dashInsightModelInsight.add("暂无数据");
                        updateInsights(dashInsightModelInsight, "DANGEROUS");
                    }
                });

    }

    private void updateInsights(List<String> insight, String goal_status) {
        // getResources needs an attached fragment, so callbacks that arrive after detaching return
        // here without touching the views.
        if (getContext() == null) {
            return;
        }
        Drawable pointLayout = getResources().getDrawable(R.drawable.icon_yellow_point);
        // The rows are rebuilt from scratch. Each row is a point image followed by a 12sp gray
        // text.
        suggestLayout.removeAllViews();
        for (int i = 0; i < insight.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(pointLayout);
            linearLayout.addView(imageView);
            TextView textView = new TextView(context);
            String info = insight.get(i);
            textView.setTextSize(12f);
            textView.setTextColor(getResources().getColor(R.color.color_666666));
            // Hash routes are rewritten to the app's link scheme and the text is rendered as HTML
            // with clickable links. The branches are exclusive, so a text containing both routes
            // has only the clue route rewritten.
            if (info.contains("#/crm/clue")) {
                textView.setText(Html.fromHtml(info.replace("#/crm/clue", "gct://crm/clue")));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (info.contains("#/crm/chance")) {
                textView.setText(Html.fromHtml(info.replace("#/crm/chance", "gct://crm/opportunity")));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                textView.setText(info);
            }
            linearLayout.addView(textView);
            // Margins are set only after addView, because a view has no layout params until a
            // parent assigns its default ones. Reading them earlier would return null.
            suggestLayout.addView(linearLayout);

            LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) linearLayout.getLayoutParams();
            params.topMargin = Utils.dpToPx(10f);
            linearLayout.setLayoutParams(params);

            LinearLayout.MarginLayoutParams params2 = (LinearLayout.MarginLayoutParams) imageView.getLayoutParams();
            params2.topMargin = Utils.dpToPx(6f);
            params2.rightMargin = Utils.dpToPx(6f);
            imageView.setLayoutParams(params2);
        }
        // A status other than the three handled values leaves the previous text, color and icon in
        // place.
        if (TextUtils.equals(goal_status, "DANGEROUS")) {//DANGEROUS 危险
            aimsStatusText.setText("危险");
            aimsStatusText.setTextColor(Color.parseColor("#FF6450"));
            aimsIconView.setBackgroundResource(R.drawable.icon_dashboard_aim_l);
        } else if (TextUtils.equals(goal_status, "FIGHTING")) {
            //FIGHTING  加油
            aimsStatusText.setText("加油");
            aimsStatusText.setTextColor(Color.parseColor("#F5A623"));
            aimsIconView.setBackgroundResource(R.drawable.icon_dashboard_aim_m);
        } else if (TextUtils.equals(goal_status, "SAFE")) {//SAFE  安全
            aimsStatusText.setText("安全");
            aimsStatusText.setTextColor(Color.parseColor("#79D062"));
            aimsIconView.setBackgroundResource(R.drawable.icon_dashboard_aim_h);
        }

    }

    // 请求客户统计数据
    private void loadCustomerStats() {
        // Sends a descending rating with the arguments 0 and 3 for the chosen year and month.
        // updateCustomerRank shows the show-all link only when at least three items come back.
        if (customerView == null) {
            return;
        }
        if (customerCallback == null) {

            customerCallback = new CrmApiCallback() {
                @Override
                public void onSuccess(Object... objs) {
                    hideLoading();
                    List<StatisticRankItem> rankItems = (List<StatisticRankItem>) objs[0];
                    updateCustomerRank(rankItems);
                }

                @Override
                public void onFailure(String failure) {
                    hideLoading();
                    Toast.makeText(context, failure, Toast.LENGTH_SHORT).show();
                }
            };
        }
        showLoadingDialog();
        ArrayList<Long> contactIds = Contact.extractIds(selectedContacts);
        if (customerType == 0) {
            CrmStatisticApiController.getCustomerRating(context, customerYear, 1, customerMonth, contactIds, "DESC", 0, 3, customerCallback);
        } else if (customerType == 1) {
            CrmStatisticApiController.getContactRating(context, customerYear, 1, customerMonth, contactIds, "DESC", 0, 3, customerCallback);
        }

    }

    // 请求销售榜数据
    private void loadSalesStats() {
        // Chooses the paid or the contract rating from salesScopeMode, with the same paging
        // arguments as the customer rank plus salesScope.
        if (salesView == null) {
            return;
        }
        if (salesCallback == null) {
            salesCallback = new CrmApiCallback() {
                @Override
                public void onSuccess(Object... objs) {
                    hideLoading();
                    List<StatisticRankItem> rankItems = (List<StatisticRankItem>) objs[0];
                    updateSalesRank(rankItems);
                }

                @Override
                public void onFailure(String failure) {
                    hideLoading();
                    Toast.makeText(context, failure, Toast.LENGTH_SHORT).show();
                }
            };
        }
        showLoadingDialog();

        ArrayList<Long> contactIds = Contact.extractIds(selectedContacts);
        if (salesScopeMode == 1) {
            CrmStatisticApiController.getPaidContractRating(context, salesYear, 1, salesMonth, contactIds, "DESC", 0, 3, salesScope, salesCallback);
        } else if (salesScopeMode == 0) {
            CrmStatisticApiController.getContractRating(context, salesYear, 1, salesMonth, contactIds, "DESC", 0, 3, salesScope, salesCallback);
        }
    }

    // 请求存量排行
    private void loadCustomerRank() {
        // The stock rank has no period, and a new callback is created on every call, unlike the
        // lazily cached sales and customer callbacks.
        if (stockView == null) {
            return;
        }
        showLoadingDialog();
        ArrayList<Long> contactIds = Contact.extractIds(selectedContacts);
        CustomerApiController.getOwnedCustomerRating(context, contactIds, 0, 3, 2, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... objs) {
                hideLoading();
                List<StatisticRankItem> rankItems = (List<StatisticRankItem>) objs[0];
                updateStockRank(rankItems);
            }

            @Override
            public void onFailure(String failure) {
                hideLoading();
                Toast.makeText(context, failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 执行力排行
    private void loadExecutiveRank() {
        // The fragment itself, not the context, is handed to the controller. The year and month
        // are sent as strings.
        if (executiveView == null) {
            return;
        }
        showLoadingDialog();
        ArrayList<Long> contactIds = Contact.extractIds(selectedContacts);
        CrmStatisticApiController.getExecutiveRank(this, String.valueOf(executiveYear), String.valueOf(executiveMonth), contactIds, "DESC", new CrmApiCallback() {
            @Override
            public void onSuccess(Object... objs) {
                hideLoading();
                executiveRankModel = (DashBoardExecutiveRankModel) objs[0];
                updateExecutiveRank();
            }

            @Override
            public void onFailure(String failure) {
                hideLoading();
                Toast.makeText(context, failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 合同金额统计
    private void loadTrend(final int groupType) {
        if (trendView == null) {
            return;
        }

        showLoadingDialog();

        // The label is written before the request is sent, so it changes even when the request
        // fails. Every group type other than 1, including 4, shows "按季度".
        if (groupType == 1) {
            trendDateText.setText("按月");
        } else {
            trendDateText.setText("按季度");
        }
        ArrayList<Long> contactIds = Contact.extractIds(selectedContacts);
        // The curve is always requested for currentYear. There is no year picker for this card.
        CrmStatisticApiController.getContractAmountCurve(context, currentYear, groupType, trendMode, contactIds, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... objs) {
                hideLoading();

                // Stored before drawing because the chart's selection listener reads trendList by
                // bar index when highlightValue fires.
                trendList = (List<ContractStatisticModel>) objs[0];
                updateTrendChart(trendList);
            }

            @Override
            public void onFailure(String failure) {
                hideLoading();
                Toast.makeText(context, failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 加载漏斗数据
    private void loadFunnel(final int groupType) {
        if (funnelView_container == null) {
            return;
        }
        // Cleared before the request so that a tap on the funnel top cannot open a stage from the
        // previous period while the new one loads.
        selectedFunnel = null;
        showLoadingDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray sScope = new JSONArray();
            for (Contact contact : selectedContacts) {
                //添加每个id
                sScope.put(contact.getId());
            }
            jsonObject.put("scope", sScope);
            // The int time type is converted to a string key here, for example 6 to "ALL". An id
            // outside 0 to 6 would be sent as "error".
            jsonObject.put("time", timeKeyOf(groupType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postRequest("crm/opportunity/statics/funnel").setJsonBody(String.valueOf(jsonObject)).setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<FunnelData>>() {
                    @Override
                    public void onSuccess(WbgResponse<FunnelData> wbgResponse) {
                        hideLoading();

                        // Kept so that the win and lost click handlers can search it after
                        // rendering.
                        funnelData = wbgResponse.data;
                        updateFunnel();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        hideLoading();
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // 更新业绩指标内容
    private void updateDashboard(float aims, float contract, float back) {
        // The gauge ratio is paid against target, not contract against target. For example, a
        // target of 200000 and 50000 paid pass 0.25. A target of zero or less passes 0, which
        // avoids a division by zero.
        dashboardDateText.setText(timeLabelOf(performanceTimeType));
        aimsText.setText(formatMoneyWithUnit(aims, true, "元"));
        contractText.setText(formatMoneyWithUnit(contract, true, "元"));
        backText.setText(formatMoneyWithUnit(back, true, "元"));
        float percentage = 0;
        if (aims > 0) {
            percentage = back / aims;
        }
        dashBoard.changePer(percentage);
    }

    // 更新合同统计图表内容
    private void updateTrendChart(List<ContractStatisticModel> items) {
        // All-zero data shows the no-data text and hides the info block, but leaves the chart's
        // visibility and old data unchanged.
        if (isTrendEmpty(items)) {
            trendNoDataText.setVisibility(View.VISIBLE);
            trendInfoLayout.setVisibility(View.GONE);
        } else {
            // 数据不为空
            trendNoDataText.setVisibility(View.GONE);
            trendInfoLayout.setVisibility(View.VISIBLE);
            contractChart.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams chartParams = contractChart.getLayoutParams();
            // Restores the height that resetTrend shrinks to 200 pixels: three quarters of the
            // screen width, for example 810 on a 1080-pixel screen.
            chartParams.height = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;
            contractChart.setLayoutParams(chartParams);
            // 当前日期选中的位置
            int selectedPosition = 0;
            ArrayList<BarEntry> values = new ArrayList<>();
            // The chart data is copied into trendChartData so that bar i and entry i always refer
            // to the same model.
            trendChartData.clear();
            trendChartData.addAll(items);
            int size = trendChartData.size();
            // 当前 最大值
            float max = 0;
            // 当前 最小值
            float min = 0;
            for (int i = 0; i < size; i++) {
                // 是否选中
                if (trendGroupType == 1) {
                    if (contractAmountTime == TimeUtils.getMonthStartMillis(currentYear, i)) {
                        selectedPosition = i;
                    }
                } else if (trendGroupType == 2) {
                    if (contractAmountTime == TimeUtils.getWeekStartMillis(currentYear, i + 1)) {
                        selectedPosition = i;
                    }
                } else if (trendGroupType == 3) {
                    if (contractAmountTime == TimeUtils.getDayOfYearMillis(currentYear, i + 1)) {
                        selectedPosition = i;
                    }
                } else if (trendGroupType == 4) {
                    if (contractAmountTime == TimeUtils.getQuarterStartMillis(currentYear, i + 1)) {
                        selectedPosition = i;
                    }
                }

                // Stacked bar: the bottom segment is count1 (paid) and the top is count2 minus
                // count1, so the stack tops out at count2. For example, count1 30 and count2 100
                // give [30, 70] with the top at 100. If count1 exceeds count2, the second segment
                // is negative.
                float[] vals = new float[2];

                ContractStatisticModel model = trendChartData.get(i);
                vals[0] = (float) model.count1; // 回款
                vals[1] = (float) (model.count2 - vals[0]); // 合同
                // max tracks the larger of paid and the stack total across all bars, and it sizes
                // the Y axis below. min starts at 0, so only negative values can lower it.
                if (Math.max(vals[0], vals[0] + vals[1]) > max) {
                    max = Math.max(vals[0], vals[0] + vals[1]);
                }
                if (Math.min(vals[0], vals[0] + vals[1]) < min) {
                    min = Math.min(vals[0], vals[0] + vals[1]);
                }
                values.add(new BarEntry(i, vals));
            }
            BarDataSet set1;
            // always make a new one
            set1 = new BarDataSet(values, "");
            int[] colors = new int[2];

            String[] stackLabels = new String[]{"回款金额", "合同金额"};
            set1.setHighLightColor(Color.parseColor("#FC8D20"));
            colors[0] = Color.parseColor("#FEA956");
            colors[1] = Color.parseColor("#feefe1");

            set1.setStackLabels(stackLabels);
            set1.setDrawValues(false);
            set1.setHighLightAlpha(255);
            set1.setColors(colors);

            List<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            // 处理Y轴的最大值
            YAxis yAxis = contractChart.getAxisLeft();
            // The hidden left axis still sets the bar scale. roundUpAxisMax gives headroom above
            // the tallest stack, with a floor of 6.
            yAxis.setAxisMaxValue(roundUpAxisMax(max));
            BarData data = new BarData(dataSets);
            contractChart.setData(data);

            contractChart.invalidate();
            // The highlight points at x = selectedPosition in data set 0 with stack index -1.
            // Passing true fires onValueSelected, which fills the contract and paid amount texts
            // for that bar without a tap.
            contractChart.highlightValue(new Highlight(selectedPosition, 0, -1), true);
            contractChart.animateY(1000);
        }
    }

    /**
     * Examples: [] is empty, [(0,0),(0,0)] is empty, and [(0,0),(0,5)] is not empty, because
     * count2 = 5 ends the loop.
     */
    private boolean isTrendEmpty(List<ContractStatisticModel> items) {
        boolean isEmpty = true;
        // The series counts as empty unless at least one item has count1 or count2 non-zero; an
        // empty list counts as empty.
        for (ContractStatisticModel item : items) {
            if (item.count1 != 0 || item.count2 != 0) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    // 设置合同统计图表样式
    private void setupTrendChart() {
        // Runs once per chart instance, from createTrendView. Chart-wide options are set here, and
        // the data is supplied later by updateTrendChart.
        Log.i("mpchart", "setChartStyle: ");
        contractChart.setUnbindEnabled(true);
        contractChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The bar's x equals its index in trendList because updateTrendChart creates each
                // entry with x = i. The contract text shows count2, the full stack, and the paid
                // text shows count1.
                int index = (int) h.getX();
                ContractStatisticModel model = trendList.get(index);
                trendContractMoney.setText(formatMoneyWithUnit(model.count2, true, "元"));
                trendBackMoney.setText(formatMoneyWithUnit(model.count1, true, "元"));
            }

            @Override
            public void onNothingSelected() {
            }
        });
        /*
            设置是否将chart的角变成圆角，以及设置半径。
         */
        contractChart.drawRoundCorner(false);
        contractChart.setRoundCornerRadius(5,5);
        YAxis leftAxis = contractChart.getAxisLeft();
        // The left axis is disabled here and again further down, so its labels never show. Its
        // maximum still decides the bar heights.
        leftAxis.setEnabled(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinValue(6);
        leftAxis.setStartAtZero(true);
        leftAxis.setTextColor(Color.parseColor("#9B9B9B"));
        leftAxis.setValueFormatter(new LongValueFormatter());

        XAxis xAxis = contractChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));

        // Labels depend on the current group type. For value 2, month grouping gives "3月", week
        // grouping "第3周" and quarter grouping "第3季度". Day grouping asks TimeUtils for the month
        // and day of the 1-based day of the year.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Log.i("mpchart", "getFormattedValue : " + value);
                String text = "";
                int position = (int) value;
                if (trendGroupType == 1) {
                    text = position + 1 + "月";
                } else if (trendGroupType == 2) {
                    text = "第" + (position + 1) + "周";
                } else if (trendGroupType == 3) {
                    text = TimeUtils.getMonthDayString(currentYear, position + 1);
                } else if (trendGroupType == 4) {
                    text = "第" + (position + 1) + "季度";
                }
                return text;
            }
        });
        // Decides which x labels are drawn. Months and quarters draw every label. Weeks draw only
        // positions 0, 10, 20 and so on. Days draw only on the first day of a month for which
        // TimeUtils.getMonthOfYear returns an even number. Any other group type draws none.
        contractChart.setXAxisRenderer(new CrmXAxisRenderer(contractChart.getViewPortHandler(), xAxis,
                contractChart.getTransformer(YAxis.AxisDependency.LEFT)) {
            @Override
            public boolean shouldDrawLabel(int position) {
                Log.i("mpchart", "canDrawLabel: " + position);
                if (DashboardFragment.this.trendGroupType == 1) {
                    return true;
                } else if (DashboardFragment.this.trendGroupType == 2) {
                    return position % 10 == 0;
                } else if (DashboardFragment.this.trendGroupType == 3) {
                    long begin = TimeUtils.getDayOfYearMillis(currentYear, position + 1);
                    return TimeUtils.isFirstDayOfMonth(begin) && TimeUtils.getMonthOfYear(begin) % 2 == 0;
                } else if (DashboardFragment.this.trendGroupType == 4) {
                    return true;
                }
                return false;
            }

            @Override
            public String formatLabel(String string) {
                return string;
            }

            @Override
            public boolean drawAllLabels() {
                return false;
            }
        });
        Legend legend = contractChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(11f);
        legend.setTextColor(Color.parseColor("#999999"));
        legend.setXEntrySpace(20f);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        // 设置显示的数值的最大数。
        contractChart.setMaxVisibleValueCount(60);
        // 设置是否自动缩放
        contractChart.setAutoScaleMinMaxEnabled(true);

        contractChart.setDrawBarShadow(false);
        contractChart.setDrawValueAboveBar(false);

        Description description = new Description();
        description.setText("");
        contractChart.setDescription(description);

        contractChart.setNoDataText("");
        // 禁用双点触摸缩放。
        contractChart.setPinchZoom(false);

        // 不绘制网格背景
        contractChart.setDrawGridBackground(false);
        contractChart.animateY(1000);
        contractChart.getAxisLeft().setEnabled(false);
        contractChart.getAxisRight().setEnabled(false);
        //设置可以任意触摸
        contractChart.setTouchEnabled(true);
        //设置可以拖动
        contractChart.setDragEnabled(true);
        //取消缩放
        contractChart.setScaleEnabled(false);
        //禁用双指缩放
        contractChart.setPinchZoom(false);
        // A freshly created chart has no data yet, so this branch runs only if setup is repeated
        // on a chart that already holds data.
        if (contractChart.getData() != null) {
            ((BarData) contractChart.getData()).setHighlightEnabled(true);
        }

    }

    // 更新漏斗
    private void updateFunnel() {
        // The funnel view receives only the DEFAULT stages plus one blank stage. SUCCESS and FAIL
        // are shown as text below instead. onSelectListener maps an index back to a stage using
        // the same DEFAULT filter.
        funnelNoDataText.setVisibility(View.GONE);
        funnelView.setVisibility(View.VISIBLE);
        funnelDateText.setText(timeLabelOf(funnelTimeType));
        funnelItems = funnelData.getItems();
        List<FunnelModel> defaultItems = new ArrayList<>();
        for (int i = 0; i < funnelItems.size(); i++) {
            FunnelModel model = funnelItems.get(i);
            if (model.type.equals("DEFAULT")) {
                defaultItems.add(model);
            }
        }
        // The blank trailing stage matches no DEFAULT item in onSelect, so tapping it shows the
        // "暂无数据" placeholders.
        FunnelModel model = new FunnelModel();
        model.name = "";
        model.count = 0;
        model.percentage = 0;
        model.type = "";
        model.stageAmount = "";
        defaultItems.add(model);
        funnelView.setFunnelList(defaultItems, false);

        FunnelModel successModel = findFunnelModel(funnelItems, "SUCCESS");
        FunnelModel failModel = findFunnelModel(funnelItems, "FAIL");

        // Shows each outcome as its name, three spaces and its count, or an empty text when the
        // response has no item of that type.
        funnelWinCount.setText(successModel != null ? successModel.name + "   " + successModel.count : "");
        funnelLostCount.setText(failModel != null ? failModel.name + "   " + failModel.count : "");

        // Highlights the first stage after each load so that the stage texts are filled for that
        // stage.
        funnelView.highLightTouch(0);
    }

    /**
     * Returns the first item whose type matches, or null for a null or empty list or when nothing
     * matches. Callers treat null as "do nothing".
     */
    private FunnelModel findFunnelModel(List<FunnelModel> items, String type) {
        if (ArrayUtils.isNotEmpty(items)) {
            for (FunnelModel item : items) {
                if (TextUtils.equals(item.type, type)) {
                    return item;
                }
            }
        }
        return null;
    }

    // 重置 UI
    private void refreshAll() {
        // Used when no members are selected. Each reset method and each branch below touches only
        // cards whose root is present.
        resetDashboard();
        resetFunnel();
        resetTrend();
        resetPlatformCounts();
        if (salesView != null) {
            updateSalesRank(null);
        }
        if (customerView != null) {
            updateCustomerRank(null);
        }
        if (stockView != null) {
            updateStockRank(null);
        }
        if (executiveView != null) {
            executiveRankModel = null;
            executiveShowAllLayout.setVisibility(View.GONE);
            bindExecutive(null, executiveImage1, executiveName1, executiveDept1);
            bindExecutive(null, executiveImage2, executiveName2, executiveDept2);
            bindExecutive(null, executiveImage3, executiveName3, executiveDept3);
            // With the model now null, showExecutive fills every count with "0" and enlarges the
            // first avatar.
            showExecutive(0);
        }
    }

    // 刷新数据
    private void refreshData() {
        // With no members selected, every section is reset and no request is sent.
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            refreshAll();
            return;
        }
        // 加载销售简报数量
        loadPlatformCounts();
        // Each card loads independently and in parallel. Every loader returns early when its card
        // is absent, so calling all eight is harmless for a partial layout.
        loadContractStats(timeKeyOf(this.performanceTimeType));
        loadTrend(trendGroupType);
        loadFunnel(funnelTimeType);
        loadExecutiveRank();
        loadSalesStats();
        loadCustomerRank();
        loadCustomerStats();
    }

    // 加载销售简报数量
    private void loadPlatformCounts() {
        // Checks the member list again because this method is also called directly after the sales
        // period changes. Six separate requests share platformCallback, and each response fills
        // one tile.
        if (salesInfoView == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetPlatformCounts();
            return;
        }
        // 调接口加载数据
        showLoadingDialog();
        // 录入客户
        CrmPlatformApiController.fetchPresentStats(this, selectedContacts, "CUSTOMER", salesTimeKey, platformCallback);
        // 录入联系人
        CrmPlatformApiController.fetchPresentStats(this, selectedContacts, "CONTACT", salesTimeKey, platformCallback);
        // 外勤拜访
        CrmPlatformApiController.fetchPresentStats(this, selectedContacts, "OUTDOOR", salesTimeKey, platformCallback);
        // 成交记录
        CrmPlatformApiController.fetchPresentStats(this, selectedContacts, "DEAL", salesTimeKey, platformCallback);
        // 录入合同
        CrmPlatformApiController.fetchPresentStats(this, selectedContacts, "CONTRACT", salesTimeKey, platformCallback);
        // 录入商机
        CrmPlatformApiController.fetchPresentStats(this, selectedContacts, "OPPORTUNITY", salesTimeKey, platformCallback);
    }

    private void showLoadingDialog() {
        // The indicator appears only when the host is a RootActivity. Calls are not counted, so
        // with several requests in flight the first response that calls hideLoading dismisses it.
        if (context instanceof RootActivity) {
            ((RootActivity) context).showLoading();
        }
    }

    private void hideLoading() {
        if (context instanceof RootActivity) {
            ((RootActivity) context).dismissLoading();
        }
    }

    // 存量客户
    private void updateStockRank(List<StatisticRankItem> rankItems) {
        // Clearing and notifying first makes sure the previous rows never remain next to the empty
        // state.
        stockRankItems.clear();
        stockAdapter.notifyDataSetChanged();
        // Null or empty counts as empty, and so does a first item with count 0. For example, [5,
        // 3] is shown with a bar scale of 5, and the show-all link stays hidden because fewer than
        // three items came back.
        if (!ArrayUtils.isNotEmpty(rankItems) || ArrayUtils.isNotEmpty(rankItems) && (rankItems.get(0).count == 0)) {
            stockAllLayout.setVisibility(View.GONE);
            stockEmptyText.setVisibility(View.VISIBLE);
        } else {
            stockAllLayout.setVisibility(View.VISIBLE);
            stockEmptyText.setVisibility(View.GONE);
            // The first item's count becomes the adapter's maximum, so bars are scaled relative to
            // the first row.
            stockAdapter.setMaxValue(rankItems.get(0).count);
            stockRankItems.addAll(rankItems);
            stockAdapter.notifyDataSetChanged();
            stockShowAllLayout.setVisibility(stockRankItems.size() >= 3 ? View.VISIBLE : View.GONE);
        }
    }

    // 客户创建
    private void updateCustomerRank(List<StatisticRankItem> rankItems) {
        // The label is written again on every update, including the reset path, so it follows
        // customerYear and customerMonth after a date pick.
        customerDateText.setText(customerYear + "年" + customerMonth + "月");
        customerRankItems.clear();
        customerAdapter.notifyDataSetChanged();
        if (!ArrayUtils.isNotEmpty(rankItems) || ArrayUtils.isNotEmpty(rankItems) && (rankItems.get(0).count == 0)) {
            customerAllLayout.setVisibility(View.GONE);
            customerEmptyText.setVisibility(View.VISIBLE);
        } else {
            customerAllLayout.setVisibility(View.VISIBLE);
            customerEmptyText.setVisibility(View.GONE);
            customerAdapter.setMaxValue(rankItems.get(0).count);
            customerRankItems.addAll(rankItems);
            customerAdapter.notifyDataSetChanged();
            customerShowAllLayout.setVisibility(customerRankItems.size() >= 3 ? View.VISIBLE : View.GONE);
        }
    }

    // 销售榜
    private void updateSalesRank(List<StatisticRankItem> rankItems) {
        salesDateText.setText((salesScope == 1 ? "按负责人、" : "按签约人、") + salesYear + "年" + salesMonth + "月");
        salesRankItems.clear();
        salesAdapter.notifyDataSetChanged();
        if (!ArrayUtils.isNotEmpty(rankItems) || ArrayUtils.isNotEmpty(rankItems) && TextUtils.equals(rankItems.get(0).amount, "0")) {
            salesDataLayout.setVisibility(View.GONE);
            salesEmptyText.setVisibility(View.VISIBLE);
        } else {
            salesDataLayout.setVisibility(View.VISIBLE);
            salesEmptyText.setVisibility(View.GONE);
            salesAdapter.setMaxValue((StringUtils.toDouble(rankItems.get(0).amount)));
            salesRankItems.addAll(rankItems);
            salesAdapter.notifyDataSetChanged();
            salesShowAllLayout.setVisibility(salesRankItems.size() >= 3 ? View.VISIBLE : View.GONE);
        }
    }

    // 执行力排行
    private void updateExecutiveRank() {
        // total arrives as a string and is parsed with StringUtils.toInt. A total of three or more
        // shows the show-all link.
        if (StringUtils.toInt(executiveRankModel.total) >= 3) {
            executiveShowAllLayout.setVisibility(View.VISIBLE);
        } else {
            executiveShowAllLayout.setVisibility(View.GONE);
        }
        executiveDateText.setText(executiveYear + "年" + executiveMonth + "月");
        // Fills the three slots from the first three items. Each slot without an item gets the
        // placeholder avatar and "虚位以待". For example, with two items the third slot is a
        // placeholder.
        int size = ArrayUtils.sizeOf(executiveRankModel.getItems());
        if (size < 1) {
            bindExecutive(null, executiveImage1, executiveName1, executiveDept1);
            bindExecutive(null, executiveImage2, executiveName2, executiveDept2);
            bindExecutive(null, executiveImage3, executiveName3, executiveDept3);
        } else {
            bindExecutive(((DashBoardExecutiveRankModel.Items) executiveRankModel.getItems().get(0)).rating, executiveImage1, executiveName1, executiveDept1);
            if (size < 2) {
                bindExecutive(null, executiveImage2, executiveName2, executiveDept2);
                bindExecutive(null, executiveImage3, executiveName3, executiveDept3);
            } else {
                bindExecutive(((DashBoardExecutiveRankModel.Items) executiveRankModel.getItems().get(1)).rating, executiveImage2, executiveName2, executiveDept2);
                if (size < 3) {
                    bindExecutive(null, executiveImage3, executiveName3, executiveDept3);
                } else {
                    bindExecutive(((DashBoardExecutiveRankModel.Items) executiveRankModel.getItems().get(2)).rating, executiveImage3, executiveName3, executiveDept3);
                }
            }
        }
        // After rebinding, the counts area switches back to the first-ranked member.
        showExecutive(0);
    }

    /**
     * The parameter names shadow the slot-1 fields, so this writes to whichever slot's views are
     * passed in. When principalInfo is null, the avatar and name keep their previous contents.
     * When no department is found, the old department text also stays.
     */
    private void bindExecutive(DashBoardExecutiveRankModel.Rating info, SimpleDraweeView executiveImage1, TextView executiveName1, TextView executiveDept1) {
        if (info != null) {
            if (info.principalInfo != null) {
                executiveImage1.setImageURI(info.principalInfo.avatar);
                executiveName1.setText(info.principalInfo.fullname);
            }

            // 取成员所在的第一个部门
            List<DepartObj> departObjs = ContactDoc.getInstance().getDepartsContaining(info.principalId);
            if (ArrayUtils.isNotEmpty(departObjs)) {

                executiveDept1.setText(departObjs.get(0).getFullName());
            }
        } else {
            executiveImage1.setImageDrawable(getResources().getDrawable(R.drawable.man100));
            executiveName1.setText("虚位以待");
            executiveDept1.setText("");
        }
    }

    // 显示第 position 名的执行力数据,并放大其头像
    private void showExecutive(int position) {

        // A position beyond the loaded items, or a null model, shows zeros for every count rather
        // than failing.
        if (executiveRankModel != null && position < ArrayUtils.sizeOf(executiveRankModel.getItems())) {

            DashBoardExecutiveRankModel.Rating itemInfo = ((DashBoardExecutiveRankModel.Items) executiveRankModel.getItems().get(position)).rating;
            executiveTotalCount.setText(String.valueOf(itemInfo.totalCount));
            normalRecordCount.setText(String.valueOf(itemInfo.normalCount));
            outdoorRecordCount.setText(String.valueOf(itemInfo.outdoorCount));
            reportRecordCount.setText(String.valueOf(itemInfo.reportCount));
            taskRecordCount.setText(String.valueOf(itemInfo.taskCount));
            scheduleRecordCount.setText(String.valueOf(itemInfo.scheduleCount));
            projectRecordCount.setText(String.valueOf(itemInfo.projectCount));
            approvalRecordCount.setText(String.valueOf(itemInfo.approvalCount));
        } else {
            executiveTotalCount.setText("0");
            normalRecordCount.setText("0");
            outdoorRecordCount.setText("0");
            reportRecordCount.setText("0");
            taskRecordCount.setText("0");
            scheduleRecordCount.setText("0");
            projectRecordCount.setText("0");
            approvalRecordCount.setText("0");
        }
        // 恢复默认尺寸
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) executiveImgParent1.getLayoutParams();
        params1.height = Utils.dpToPx(50f);
        params1.width = Utils.dpToPx(50f);
        params1.setMargins(Utils.dpToPx(5f), Utils.dpToPx(10f), 0, 0);
        executiveImgParent1.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) executiveImgParent2.getLayoutParams();
        params2.height = Utils.dpToPx(50f);
        params2.width = Utils.dpToPx(50f);
        params2.setMargins(0, Utils.dpToPx(10f), 0, 0);
        executiveImgParent2.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) executiveImgParent3.getLayoutParams();
        params3.height = Utils.dpToPx(50f);
        params3.width = Utils.dpToPx(50f);
        params3.setMargins(0, Utils.dpToPx(10f), 0, 0);
        executiveImgParent3.setLayoutParams(params3);
        // 恢复默认位置
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) executiveRankText.getLayoutParams();
        params4.setMargins(Utils.dpToPx(40f), Utils.dpToPx(13f), 0, 0);
        executiveRankText.setLayoutParams(params4);
        // Only the chosen slot is enlarged to 60dp with zero margins. Position 0 also shifts the
        // rank text to sit with the larger first avatar.
        if (position == 0) {
            params1.height = Utils.dpToPx(60f);
            params1.width = Utils.dpToPx(60f);
            params1.setMargins(0, 0, 0, 0);
            executiveImgParent1.setLayoutParams(params1);
            params4.setMargins(Utils.dpToPx(45f), Utils.dpToPx(5f), 0, 0);
            executiveRankText.setLayoutParams(params4);

        } else if (position == 1) {
            params2.height = Utils.dpToPx(60f);
            params2.width = Utils.dpToPx(60f);
            params2.setMargins(0, 0, 0, 0);
            executiveImgParent2.setLayoutParams(params2);
        } else if (position == 2) {
            params3.height = Utils.dpToPx(60f);
            params3.width = Utils.dpToPx(60f);
            params3.setMargins(0, 0, 0, 0);
            executiveImgParent3.setLayoutParams(params3);
        }

    }

    /**
     * Sets all six tiles to "0". It returns early when the brief card does not exist yet.
     */
    private void resetPlatformCounts() {
        if (salesInfoView == null) {
            return;
        }
        createCustomerCount.setText("0");
        createContactCount.setText("0");
        createContractCount.setText("0");
        createOpportunityCount.setText("0");
        outsideCount.setText("0");
        approvalCount.setText("0");
    }


    /**
     * The 200 height is in raw pixels, not dp. updateTrendChart restores the full height once data
     * returns.
     */
    private void resetTrend() {
        if (trendView == null) {
            return;
        }
        trendContractMoney.setText("-");
        trendBackMoney.setText("-");
        contractChart.clear();
        contractChart.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = contractChart.getLayoutParams();
        params.height = 200;
        contractChart.setLayoutParams(params);
    }

    /**
     * An empty list is handed to the funnel view before it is hidden. funnelData and the stage
     * selection are left as they were.
     */
    private void resetFunnel() {
        if (funnelView_container == null) {
            return;
        }
        funnelName.setText("暂无数据");
        funnelPercentage.setText("暂无数据");
        funnelCount.setText("-");
        funnelStageAmount.setText("-");
        funnelWinCount.setText("");
        funnelLostCount.setText("");
        List<FunnelModel> models = new ArrayList<>();
        funnelView.setFunnelList(models, false);

        funnelNoDataText.setVisibility(View.VISIBLE);
        funnelView.setVisibility(View.GONE);
    }

    /**
     * Besides clearing the amounts and the needle, this shows the same "暂无数据" insight and
     * DANGEROUS status used when the stats request fails.
     */
    private void resetDashboard() {
        if (dashboardView == null) {
            return;
        }
        aimsText.setText("-");
        contractText.setText("-");
        backText.setText("-");
        dashBoard.changePer(0f);
        List<String> list = new ArrayList<>();
        list.add("暂无数据");
        updateInsights(list, "DANGEROUS");
    }

    /**
     * The ids 0 to 5 match the cases of timeKeyOf and timeLabelOf, so the returned id can be
     * stored directly as performanceTimeType.
     */
    private void showPerformanceDialog() {
        final ArrayList<DictItem> allItems = new ArrayList<>();
        allItems.add(new DictItem("上月", 0));
        allItems.add(new DictItem("本月", 1));
        allItems.add(new DictItem("上季度", 2));
        allItems.add(new DictItem("本季度", 3));
        allItems.add(new DictItem("上年", 4));
        allItems.add(new DictItem("本年", 5));

        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem selectedItem = new DictItem();
        // 更改 selectedItems 当前选中项
        selectedItem.setId(performanceTimeType);
        selectedItems.add(selectedItem);
        context.startActivity(
                CrmDictsActivity.getIntent(context, selectedItems, allItems, true, "业绩指标", false, REQUEST_CODE_CON_ANA));
    }

    // 执行力排行 日期选择
    private void showExecutiveDatePicker() {

        // Opens the picker on the stored month. The callback stores the new month and reloads the
        // ranking only when it is not in the future.
        new TimePickerDialog.Builder(context).addFlags(3)
                .setCurrentDate(TimePickerDialog.toMillis(executiveYear, executiveMonth + 1, 0, 0, 0, 0))
                .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int currentTime) {
                        // A year before currentYear is accepted for any month. currentYear itself
                        // is accepted only up to currentMonth. A later year is rejected with a
                        // toast. currentYear and currentMonth are read once in initPreferences.
                        if (year <= currentYear && (year != currentYear || month <= currentMonth)) {
                            executiveYear = year;
                            executiveMonth = month;
                            loadExecutiveRank();
                        } else {
                            Toast.makeText(context, "不能选择未来时间", Toast.LENGTH_SHORT).show();
                        }
                    }

                }).build().show();
    }

    private void openSalesParams() {

        // The callback object travels with the intent. Each change, whether scope or month,
        // updates one field and reloads only the sales rank.
        Intent intent = DashboardSalesParamsActivity.buildIntent(context, salesYear, salesMonth, salesScope, new DashboardSalesParamsActivity.SalesParamCallback() {
            @Override
            public void onSelectScope(int scope) {
                salesScope = scope;
                loadSalesStats();
            }

            @Override
            public void onSelectTime(int year, int month) {
                salesYear = year;
                salesMonth = month;
                loadSalesStats();
            }
        });
        context.startActivity(intent);
    }

    // 客户创建 日期选择
    private void showCustomerDatePicker() {

        // Same rule as the executive picker: months after currentYear and currentMonth are
        // refused. An accepted month reloads only the customer-creation rank.
        new TimePickerDialog.Builder(context).addFlags(3)
                .setCurrentDate(TimePickerDialog.toMillis(customerYear, customerMonth + 1, 0, 0, 0, 0))
                .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int currentTime) {
                        if (year <= currentYear && (year != currentYear || month <= currentMonth)) {
                            customerYear = year;
                            customerMonth = month;
                            loadCustomerStats();
                        } else {
                            Toast.makeText(context, "不能选择未来时间", Toast.LENGTH_SHORT).show();
                        }
                    }

                }).build().show();
    }


    /**
     * Offers the six performance periods plus "全部" with id 6, which timeKeyOf maps to "ALL".
     */
    private void showFunnelDialog() {

        final ArrayList<DictItem> allItems = new ArrayList<>();
        allItems.add(new DictItem("上月", 0));
        allItems.add(new DictItem("本月", 1));
        allItems.add(new DictItem("上季度", 2));
        allItems.add(new DictItem("本季度", 3));
        allItems.add(new DictItem("上年", 4));
        allItems.add(new DictItem("本年", 5));
        allItems.add(new DictItem("全部", 6));

        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem selectedItem = new DictItem();
        selectedItem.setId(funnelTimeType);
        selectedItems.add(selectedItem);
        context.startActivity(
                CrmDictsActivity.getIntent(context,
                        selectedItems, allItems, true, "销售漏斗", false, REQUEST_CODE_FUNNEL));
    }


    /**
     * Only month (1) and quarter (4) grouping are offered. The ids equal the trendGroupType values
     * that the chart's formatter and renderer switch on.
     */
    private void showTrendDialog() {
        final ArrayList<DictItem> allItems = new ArrayList<>();
        allItems.add(new DictItem("按月", 1));
        allItems.add(new DictItem("按季度", 4));

        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem selectedItem = new DictItem();
        selectedItem.setId(trendGroupType);
        selectedItems.add(selectedItem);
        context.startActivity(
                CrmDictsActivity.getIntent(context,
                        selectedItems, allItems, true, "销售趋势", false, REQUEST_CODE_TREND));
    }

    // 金额按万、亿、万亿换算,数值与单位可设置不同字号
    private SpannableString formatMoneyWithUnit(double money, boolean isTwoSize, String constUnit) {
        // The amount is divided by 10000 while it is at least 10000, and the unit follows the
        // number of divisions: one gives 万, two give 亿, and the third gives 万亿 and stops. For
        // example, 123456789 becomes 12345.6789 and then 1.23456789, shown as "1.23亿元". Amounts
        // below 10000, including negatives, are not scaled.
        DecimalFormat formater = new DecimalFormat("#0.00");
        formater.setMinimumFractionDigits(2);
        String unit = "";
        for (int i = 0; money >= 10000; i++) {
            money = money / 10000;
            if (i == 0) {
                unit = "万";
            } else if (i == 1) {
                unit = "亿";
            } else if (i == 2) {
                unit = "万亿";
                // The loop stops after the third division, so very large amounts can still print
                // more than four integer digits before "万亿".
                break;
            }
        }
        unit += constUnit;
        String formated = formater.format(money);
        SpannableString result = new SpannableString(formated + unit);
        // The number is drawn at 20dip and the unit at 10dip. AbsoluteSizeSpan's second argument
        // being true makes the sizes density-independent.
        if (isTwoSize) {
            result.setSpan(new AbsoluteSizeSpan(20, true), 0, formated.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new AbsoluteSizeSpan(10, true), formated.length(), (formated + unit).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }


    /**
     * Round up axis max value, at least 6
     */
    private float roundUpAxisMax(float max) {
        // The value is divided by ten until it drops below 1, counting the scale in inc. Two
        // decimals are kept after adding 0.01, the result is scaled back and 1 is added. For
        // example, 4321 becomes 0.4321 with inc 10000, (int)44.21 = 44, and 44*10000/100 + 1 =
        // 4401. For 0, the result is 1.01, which the floor of 6 raises to 6.
        float inc = 1.0f;
        float tmpMax = max;
        while (tmpMax >= 1.0f) {
            tmpMax = tmpMax / 10.0f;
            inc *= 10.0f;
        }
        tmpMax = (int) ((tmpMax + 0.01d) * 100d) * inc / 100 + 1;
        if (tmpMax < 6.0f) {
            tmpMax = 6.0f;
        }
        return tmpMax;
    }

    public void onEvent(DealCrmApprovalEvent event) {
        // An approval changes only the deal count, so only that tile is fetched again, with the
        // current members and period.
        CrmPlatformApiController.fetchPresentStats(this, selectedContacts, "DEAL", salesTimeKey, platformCallback);
    }

    // 更新数量
    public void onEvent(OnCreateEvent event) {
        // Created types 1, 2, 4 and 3 refresh the customer, contact, contract and opportunity
        // tiles. Other types are ignored. Responses are dropped by platformCallback when the brief
        // card has no widgets.
        if (event.type == 1) {
            CrmPlatformApiController.fetchPresentStats(this, selectedContacts, "CUSTOMER", salesTimeKey, platformCallback);
        } else if (event.type == 2) {
            CrmPlatformApiController.fetchPresentStats(this, selectedContacts, "CONTACT", salesTimeKey, platformCallback);
        } else if (event.type == 4) {
            CrmPlatformApiController.fetchPresentStats(this, selectedContacts, "CONTRACT", salesTimeKey, platformCallback);
        } else if (event.type == 3) {
            CrmPlatformApiController.fetchPresentStats(this, selectedContacts, "OPPORTUNITY", salesTimeKey, platformCallback);
        }
    }

    public void onEvent(OnDeleteEvent event) {
        // Only deleted opportunities (3) and contracts (4) change a tile here.
        if (event.type == 3) {
            CrmPlatformApiController.fetchPresentStats(this, selectedContacts, "OPPORTUNITY", salesTimeKey, platformCallback);
        } else if (event.type == 4) {
            CrmPlatformApiController.fetchPresentStats(this, selectedContacts, "CONTRACT", salesTimeKey, platformCallback);
        }
    }

    public void onEvent(OnSelectDictEvent event) {
        if (event.requestCode == REQUEST_CODE_SALES) {
            // Only the first selected item is read. The ids follow showSalesTimeDialog's 0-to-7
            // order. An id outside that range keeps the previous key, which is then stored again.
            DictItem dictItem = event.selectedItems.get(0);
            if (dictItem.getId() == 0) {
                salesTimeKey = "WEEK_LAST";
            } else if (dictItem.getId() == 1) {
                salesTimeKey = "WEEK_THIS";
            } else if (dictItem.getId() == 2) {
                salesTimeKey = "MONTH_LAST";
            } else if (dictItem.getId() == 3) {
                salesTimeKey = "MONTH_THIS";
            } else if (dictItem.getId() == 4) {
                salesTimeKey = "QUARTER_LAST";
            } else if (dictItem.getId() == 5) {
                salesTimeKey = "QUARTER_THIS";
            } else if (dictItem.getId() == 6) {
                salesTimeKey = "YEAR_LAST";
            } else if (dictItem.getId() == 7) {
                salesTimeKey = "YEAR_THIS";
            }
            // The key is persisted before reloading, so the next initPreferences starts with this
            // period.
            prefs.edit().putString("sales_time", salesTimeKey).apply();
            salesTimeText.setText(dictItem.getName());
            loadPlatformCounts();
        } else if (event.requestCode == REQUEST_CODE_CON_ANA) {//业绩指标

            // The performance and funnel types are kept only in memory, unlike the sales key and
            // trend grouping, which are written to prefs.
            performanceTimeType = event.selectedItems.get(0).getId();
            loadContractStats(timeKeyOf(performanceTimeType));
        } else if (event.requestCode == REQUEST_CODE_FUNNEL) {

            funnelTimeType = event.selectedItems.get(0).getId();
            loadFunnel(funnelTimeType);
        } else if (event.requestCode == REQUEST_CODE_TREND) {
            //合同金额统计时间
            trendGroupType = event.selectedItems.get(0).getId();
            // The grouping is persisted before reloading, so the axis formatter and renderer use
            // the new value when the chart redraws.
            prefs.edit().putInt("contract_result_type", trendGroupType).apply();
            loadTrend(trendGroupType);
        }
    }

    // 成员范围变化
    public void onEvent(CrmPlatformScopeChangeEvent event) {
        // The new member list is read back from prefs, so whoever posts this event must already
        // have saved it. Every card then reloads.
        loadSelectedContacts();
        refreshData();
    }

    public void onEvent(CrmPlatformLayoutChangedEvent event) {
        CrmPlatformLayoutApi.CrmPlatformLayoutModel tempModel = event.layoutModel;
        // Only a layout model with id 1 applies to this screen. The model is replaced, then flag 3
        // removes hidden cards, 2 adds newly visible ones and 4 reorders. Any other flag only
        // stores the model.
        if (tempModel == null || tempModel.id != 1) {
            return;
        }
        this.layoutModel = tempModel;
        if (event.operateFlag == 3) {//移出
            removeHiddenItems();
        } else if (event.operateFlag == 2) {//增加
            addVisibleItems();
        } else if (event.operateFlag == 4) {//拖动排序
            reorderItems();
        }
    }

    public void onEvent(OnOpportunityChangedEvent event) {
        // A changed opportunity can move funnel counts, so only the funnel reloads, with the
        // current period.
        loadFunnel(funnelTimeType);
    }

    /**
     * Removes the card of each hidden item that is currently shown and nulls its root, so later
     * loads and resets skip it. Hidden items whose card is already absent are ignored.
     */
    private void removeHiddenItems() {
        List<CrmPlatformItem> crmPlatformItemList = layoutModel.item;
        if (ArrayUtils.isNotEmpty(crmPlatformItemList)) {

            for (CrmPlatformItem platformItem : crmPlatformItemList) {
                if (platformItem.hidden == 1) {
                    if (platformItem.id == 1) {
                        // 销售漏斗
                        if (funnelView_container != null) {
                            layoutParent.removeView(funnelView_container);
                            funnelView_container = null;
                        }
                    } else if (platformItem.id == 2) {
                        // 销售趋势
                        if (trendView != null) {
                            layoutParent.removeView(trendView);
                            trendView = null;
                        }
                    } else if (platformItem.id == 3) {
                        // 销售榜
                        if (salesView != null) {
                            layoutParent.removeView(salesView);
                            salesView = null;
                        }
                    } else if (platformItem.id == 4) {
                        // 执行力排行
                        if (executiveView != null) {
                            layoutParent.removeView(executiveView);
                            executiveView = null;
                        }
                    } else if (platformItem.id == 5) {
                        // customer
                        if (customerView != null) {
                            layoutParent.removeView(customerView);
                            customerView = null;
                        }
                    } else if (platformItem.id == 6) {
                        // 存量客户
                        if (stockView != null) {
                            layoutParent.removeView(stockView);
                            stockView = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates each visible card that is missing, appends it at the bottom of layoutParent and
     * loads only that card's data. Cards already shown are left untouched.
     */
    private void addVisibleItems() {
        List<CrmPlatformItem> crmPlatformItemList = layoutModel.item;
        if (ArrayUtils.isNotEmpty(crmPlatformItemList)) {

            for (CrmPlatformItem platformItem : crmPlatformItemList) {
                if (platformItem.hidden == 0) {
                    if (platformItem.id == 1) {
                        // 销售漏斗
                        if (funnelView_container == null) {
                            funnelView_container = createFunnelView();
                            layoutParent.addView(funnelView_container);
                            loadFunnel(funnelTimeType);
                        }
                    } else if (platformItem.id == 2) {
                        // 销售趋势
                        if (trendView == null) {
                            trendView = createTrendView();
                            layoutParent.addView(trendView);
                            loadTrend(trendGroupType);
                        }
                    } else if (platformItem.id == 3) {
                        // 销售榜
                        if (salesView == null) {
                            salesView = createSalesView();
                            layoutParent.addView(salesView);
                            loadSalesStats();
                        }
                    } else if (platformItem.id == 4) {
                        // 执行力排行
                        if (executiveView == null) {
                            executiveView = createExecutiveView();
                            layoutParent.addView(executiveView);
                            loadExecutiveRank();
                        }
                    } else if (platformItem.id == 5) {
                        // customer
                        if (customerView == null) {
                            customerView = createCustomerView();
                            layoutParent.addView(customerView);
                            loadCustomerStats();
                        }
                    } else if (platformItem.id == 6) {
                        // 存量客户
                        if (stockView == null) {
                            stockView = createStockView();
                            layoutParent.addView(stockView);
                            loadCustomerRank();
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves each visible card to index i + 2, after the two fixed cards, and skips views already
     * in place. For example, visible items [trend, funnel] put the trend card at 2 and the funnel
     * card at 3.
     */
    private void reorderItems() {
        List<CrmPlatformItem> crmPlatformItemList = layoutModel.item;
        if (!ArrayUtils.isNotEmpty(crmPlatformItemList)) {
            return;
        }
        List<CrmPlatformItem> visibleList = new ArrayList<>();
        for (CrmPlatformItem item : crmPlatformItemList) {
            if (item.hidden == 0) {
                visibleList.add(item);
            }
        }
        int size = visibleList.size();
        // 前两个子视图是销售简报和业绩指标
        for (int i = 0; i < size; i++) {
            CrmPlatformItem item = visibleList.get(i);
            if (item.id == 1) {
                // indexOfChild returns -1 for a view that is not a child, so such a card is also
                // treated as misplaced and moved.
                if (layoutParent.indexOfChild(funnelView_container) != i + 2) {
                    layoutParent.removeView(funnelView_container);
                    layoutParent.addView(funnelView_container, i + 2);
                }
            } else if (item.id == 2) {
                if (layoutParent.indexOfChild(trendView) != i + 2) {
                    layoutParent.removeView(trendView);
                    layoutParent.addView(trendView, i + 2);
                }
            } else if (item.id == 3) {
                if (layoutParent.indexOfChild(salesView) != i + 2) {
                    layoutParent.removeView(salesView);
                    layoutParent.addView(salesView, i + 2);
                }
            } else if (item.id == 4) {
                if (layoutParent.indexOfChild(executiveView) != i + 2) {
                    layoutParent.removeView(executiveView);
                    layoutParent.addView(executiveView, i + 2);
                }
            } else if (item.id == 5) {
                if (layoutParent.indexOfChild(customerView) != i + 2) {
                    layoutParent.removeView(customerView);
                    layoutParent.addView(customerView, i + 2);
                }
            } else if (item.id == 6) {
                if (layoutParent.indexOfChild(stockView) != i + 2) {
                    layoutParent.removeView(stockView);
                    layoutParent.addView(stockView, i + 2);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops event delivery before the fragment is torn down, pairing with the register call in
        // onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Translates the shared 0-to-6 period index into a request key for the performance, funnel and
     * sale-progress requests. Any other index yields "error".
     */
    private String timeKeyOf(int timeType) {
        String key = "";
        switch (timeType) {
            case 0:
                key = "MONTH_LAST";
                break;
            case 1:
                key = "MONTH_THIS";
                break;
            case 2:
                key = "QUARTER_LAST";
                break;
            case 3:
                key = "QUARTER_THIS";
                break;
            case 4:
                key = "YEAR_LAST";
                break;
            case 5:
                key = "YEAR_THIS";
                break;
            case 6:
                key = "ALL";
                break;
            default:
                key = "error";
                break;
        }
        return key;
    }

    /**
     * Uses the same index order as timeKeyOf, so the label on a card always matches the key it
     * requested. Any other index yields "error".
     */
    private String timeLabelOf(int timeType) {
        String label = "";
        switch (timeType) {
            case 0:
                label = "上月";
                break;
            case 1:
                label = "本月";
                break;
            case 2:
                label = "上季度";
                break;
            case 3:
                label = "本季度";
                break;
            case 4:
                label = "上年";
                break;
            case 5:
                label = "本年";
                break;
            case 6:
                label = "全部";
                break;
            default:
                label = "error";
                break;
        }
        return label;
    }
}
