/*
 * Shows a paged ranking list of CRM statistics (customers or contacts entered, follow-up records,
 * contract or paid amounts) filtered by a time period, a set of departments or people, a sort
 * order and, for contract ranks, a scope type. Its setup comes from plain intent extras, from a
 * deep link's string extras, or from per-user SharedPreferences when no filter is passed. onCreate
 * binds views, initViews reads that state and builds the category selector, and initLinkagePopups
 * then builds the one date picker that matches resultType. Every filter change runs
 * reloadRankList, which clears rankItems and calls requestRankData. requestRankData picks a
 * CrmStatisticApiController call by activityType and pageIndex and sends the current item count as
 * the offset, and apiCallback appends each returned page.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmCcRankAdapter;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.controller.TextThreeLinkageController;
import com.pelvara.app.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ShareRankParam;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.app.oa.crm.view.ThreeLinkageLayout;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the pull-to-refresh listener (onRefresh reloads from the start) and the load-more
 * listener (onLoad appends the next page).
 */
public class CrmRankActivity extends RootActivity
        implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Intent extra holding the period start in epoch milliseconds; when it is absent the start of
     * the current month is used.
     */
    public static final String RANK_TIME = "rank_time";
    public static final String RESULT_TYPE = "resultType"; //结果类型 1按月 2按周 3按日 4按季度
    /**
     * The code also handles 4 and 5, which show the scope-type button and set a fixed screen title
     * instead of a category selector.
     */
    public static final String RANK_ACTIVITY_TYPE = "activityType"; //排名活动类型 1 客户 2 跟进 3合同回款额
    public static final String FROM_DASHBOARD = "from_dashboard"; //是否是看板点击进来
    /**
     * Read only when FROM_DASHBOARD is true; other entries keep pageIndex at 0 unless a deep link
     * of type "contact" sets it to 1.
     */
    public static final String PAGE_INDEX = "page_index";//当由看板进入时表示选中的页

    /**
     * The sort strings are sent unchanged as the order argument of every rank request and also
     * decide which end of rankItems maxRankValue reads.
     */
    public static final String ASC = "ASC"; //正序
    public static final String DESC = "DESC"; //逆序

    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    /**
     * Dimming overlay made visible when a popup opens and hidden again by each popup's dismiss
     * listener.
     */
    @BindView(R.id.cover_layout)
    View mCoverLayout;
    @BindView(R.id.tv_month)
    TextView mTvMonth;
    @BindView(R.id.tv_department)
    TextView mTvDep;
    @BindView(R.id.tv_scope_type)
    TextView mTvScopeType;
    @BindView(R.id.tv_rank_type)
    TextView mTvRankType;
    /**
     * Anchor and label of the CategorySelector; made visible only for activity types 1 to 3.
     */
    @BindView(R.id.tv_text_with_icon)
    TextView mTitle;
    @BindView(R.id.layout_rank_background)
    RelativeLayout layoutRankBg;
    /**
     * Made visible only when a dashboard entry opens activity type 3.
     */
    @BindView(R.id.iv_rank_tip)
    View viewRankTip;

    private CrmCcRankAdapter adapter;
    /**
     * Department or person ids used as the rank filter. They are restored from preferences or the
     * deep link, replaced by the contact picker, sent with every request and copied into the share
     * parameters.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();
    /**
     * Sent only in type 2 requests; the default "TOTAL" matches category position 0, so the first
     * page needs no selector callback.
     */
    private String recordType = "TOTAL";
    private int contractScopeType = 1;  // 1负责人 2签约人

    private int activityType;
    /**
     * Starts descending; the rank-type button flips it between ASC and DESC.
     */
    private String sortOrder = DESC;
    /**
     * Only the one date controller that matches resultType is created in initLinkagePopups; the
     * other three stay null.
     */
    private TextThreeLinkageController weekLinkageController;
    private TextThreeLinkageController dayLinkageController;
    private TextThreeLinkageController quarterLinkageController;
    private TextTwoLinkageController monthLinkageController;
    /**
     * Popup for choosing between owner and signer as the contract scope.
     */
    private OneLinkagePopupWindow scopeTypePopup;
    CategorySelector categorySelector;

    private boolean fromDashboard;
    /**
     * Recomputed by updateDateIndex whenever rankTime changes, and sent together with the year of
     * rankTime in every request.
     */
    private int dateIndex; //在一年中index，1月 1、1周 1、1季度 1、1日 1
    private ContactScopeController contactScopeController;
    /**
     * Any instant inside the chosen period; the pickers set it to the period start, and the year
     * and index sent to the server are derived from it.
     */
    private long rankTime;
    private int resultType;
    /**
     * Position of the chosen category. For types 1 and 3 it selects which of two API calls
     * requestRankData makes.
     */
    private int pageIndex;

    /**
     * True while a pull-to-refresh or load-more request is in flight; while it is set the loading
     * dialog is neither shown nor dismissed on success.
     */
    private boolean refreshing = false;

    /**
     * Shorthand overload that opens the screen as a non-dashboard entry with page index 0.
     */
    public static Intent buildIntent(Context context, long rankTime, int resultType, int rankType) {
        return buildIntent(context, rankTime, resultType, rankType, false);
    }

    public static Intent buildIntent(Context context, long rankTime, int resultType, int rankType, boolean fromDashboard) {
        return buildIntent(context, rankTime, resultType, rankType, fromDashboard, 0);
    }

    /**
     * Packs every launch option into extras under the public key constants, which initViews reads
     * back with matching defaults.
     */
    public static Intent buildIntent(Context context, long rankTime, int resultType, int rankType, boolean fromDashboard, int pageIndex) {
        Intent intent = new Intent(context, CrmRankActivity.class);
        intent.putExtra(RANK_TIME, rankTime);
        intent.putExtra(RESULT_TYPE, resultType);
        intent.putExtra(RANK_ACTIVITY_TYPE, rankType);
        intent.putExtra(FROM_DASHBOARD, fromDashboard);
        intent.putExtra(PAGE_INDEX, pageIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_cc_rank);
        ButterKnife.bind(this);

        initToolbar();

        initViews();

        // The listeners are set after initViews so that a gesture can only start once the filter
        // state and popups exist.
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);

        // Built only after initViews, because activityType is read from the intent or the
        // deep link there. Built earlier, the adapter would receive the field default of 0.
        adapter = new CrmCcRankAdapter(this, rankItems, activityType);
        // Wraps the rank adapter so the refresh view can add a footer row without the rank adapter
        // knowing about it.
        HeaderAndFooterRecyclerViewAdapter footerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(footerAdapter);

        // A nonzero page index goes to the selector instead of straight to requestRankData. The
        // selector's change listener, installed in initViews, stores the position in
        // pageIndex and reloads.
        if (pageIndex > 0) {
            categorySelector.selectIndex(pageIndex);
        } else {
            requestRankData();
        }
    }

    /**
     * Restores the filter state from the intent, the deep link or preferences, then fills the
     * labels, builds the category selector and creates the popups, in that order, since each later
     * step reads the state the earlier one set.
     */
    private void initViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.condition_date_btn).setOnClickListener(clickListener);
        findViewById(R.id.condition_department_btn).setOnClickListener(clickListener);
        findViewById(R.id.condition_rank_type_btn).setOnClickListener(clickListener);
        View conditionScopeType = findViewById(R.id.condition_scope_type_btn);
        conditionScopeType.setOnClickListener(clickListener);

        // setCompoundDrawables draws nothing for a drawable with empty bounds, so both arrows get
        // their intrinsic size as bounds before use.
        arrowDownDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        if (arrowDownDrawable != null) {
            arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable.getIntrinsicHeight());
        }
        mTvDep.setCompoundDrawables(null, null, arrowDownDrawable, null);
        arrowUpDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_up);
        if (arrowUpDrawable != null) {
            arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getIntrinsicWidth(), arrowUpDrawable.getIntrinsicHeight());
        }

        // The user id is part of every preferences file name, so saved filters are kept apart for
        // each account.
        String uid = Account.getInstance().getUserId();
        Intent intent = getIntent();

        String selectedContactIdStr = "";
        // Deep-link entries keep this statistic file, and type 3 to 5 entries on that path still
        // read the saved contract scope type from it.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("crm_statistic_" + uid, 0);
        if(intent.getBooleanExtra("is_deep_link_flag", false)){
            readDeepLinkParams();
        } else {
            // Calendar.MONTH is zero-based, and getMonthStartMillis receives it unchanged, so it
            // takes months 0 to 11.
            rankTime = intent.getLongExtra(RANK_TIME, TimeUtils.getMonthStartMillis(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH)));
            activityType = intent.getIntExtra(RANK_ACTIVITY_TYPE, 1);
            resultType = intent.getIntExtra(RESULT_TYPE, 1);
            fromDashboard = intent.getBooleanExtra(FROM_DASHBOARD, false);
            // Dashboard entries read their saved filter from a separate preferences file.
            preferences = fromDashboard ? getApplicationContext().getSharedPreferences("crm_platform_" + uid, 0)
                    : getApplicationContext().getSharedPreferences("crm_statistic_" + uid, 0);

            // For dashboard entries one shared key holds the contacts for every rank type, and
            // only type 3 shows the scope button.
            if (fromDashboard) {
                selectedContactIdStr = preferences.getString("selected_contacts", "");
                pageIndex = intent.getIntExtra(PAGE_INDEX, 0);
                if (activityType == 3) {
                    conditionScopeType.setVisibility(View.VISIBLE);
                }
            } else {
                // Statistic entries keep a separate saved contact set for each rank type; types 4
                // and 5 also show the scope button.
                if (activityType == 1) {
                    selectedContactIdStr = preferences.getString("ccDepContacts", "");
                } else if (activityType == 2) {
                    selectedContactIdStr = preferences.getString("commentDepContacts", "");
                } else if (activityType == 4) {
                    selectedContactIdStr = preferences.getString("contractDepContacts", "");
                    conditionScopeType.setVisibility(View.VISIBLE);
                } else if (activityType == 5) {
                    selectedContactIdStr = preferences.getString("contractPlanDepContacts", "");
                    conditionScopeType.setVisibility(View.VISIBLE);
                }
            }

            // Saved ids are joined by '、': the string "12、34" becomes the ids 12 and 34, and their
            // names fill the department label.
            if (!TextUtils.isEmpty(selectedContactIdStr)) {
                List<String> contactList = Arrays.asList(selectedContactIdStr.split("、"));
                selectedIds.addAll(Contact.toLongIds(contactList));
                ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsByIds(selectedIds);
                mTvDep.setText(formatContactNames(contacts));
            }
        }

        // Runs after rankTime and resultType are final, because both the index and the label text
        // are derived from them.
        updateDateIndex();

        updateMonthText();

        List<CategorySelector.CategoryItem> categories = new ArrayList<>();
        // The category labels read entered customers and entered contacts; position 1 switches
        // requestRankData to the contact rating call.
        if (activityType == 1) {
            categories.add(new CategorySelector.CategoryItem(0, "录入客户数"));
            categories.add(new CategorySelector.CategoryItem(1, "录入联系人数"));
        } else if (activityType == 2) {
            categories.add(new CategorySelector.CategoryItem(0, "总计"));
            categories.add(new CategorySelector.CategoryItem(1, "普通"));
            categories.add(new CategorySelector.CategoryItem(2, "外勤"));
            categories.add(new CategorySelector.CategoryItem(3, "任务"));
            categories.add(new CategorySelector.CategoryItem(4, "汇报"));
            categories.add(new CategorySelector.CategoryItem(5, "日程"));
            categories.add(new CategorySelector.CategoryItem(6, "项目"));
            categories.add(new CategorySelector.CategoryItem(7, "审批"));
        } else if (activityType == 3) {
            categories.add(new CategorySelector.CategoryItem(0, "合同金额"));
            categories.add(new CategorySelector.CategoryItem(1, "回款金额"));
            contractScopeType = preferences.getInt("contract_scope_type", 1);
            updateScopeTypeText();
        } else if (activityType == 4) {
            setTitle("合同金额");
            contractScopeType = preferences.getInt("contract_scope_type", 1);
            updateScopeTypeText();
        } else if (activityType == 5) {
            setTitle("回款金额");
            // Type 5 keeps its scope type under its own key, apart from types 3 and 4.
            contractScopeType = preferences.getInt("contract_plan_scope_type", 1);
            updateScopeTypeText();
        }

        //从看板进入合同回款
        if (fromDashboard && activityType == 3) {
            layoutRankBg.setBackgroundColor(getResources().getColor(R.color.crm_color_orange));
            viewRankTip.setVisibility(View.VISIBLE);
        }


        // The listener stores the tapped position, updates the title and reloads. onCreate's
        // selectIndex call for a nonzero pageIndex depends on this listener.
        categorySelector = new CategorySelector(this, mTitle, categories, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int position, String value) {
                pageIndex = position;
                mTitle.setText(value);
                // Only type 2 maps positions to record types; any other position leaves recordType
                // as it was.
                if (activityType == 2) {
                    if (position == 0) {
                        recordType = "TOTAL";
                    } else if (position == 1) {
                        recordType = "NORMAL";
                    } else if (position == 2) {
                        recordType = "OUTDOOR";
                    } else if (position == 3) {
                        recordType = "TASK";
                    } else if (position == 4) {
                        recordType = "REPORT";
                    } else if (position == 5) {
                        recordType = "SCHEDULE";
                    } else if (position == 6) {
                        recordType = "PROJECT";
                    } else if (position == 7) {
                        recordType = "APPROVAL";
                    }
                }
                reloadRankList();
            }
        });
        // Types 4 and 5 keep the category title hidden, and getRankSubType uses the activity title
        // for them instead.
        if (activityType == 1
                || activityType == 2
                || activityType == 3) {
            mTitle.setText(categorySelector.getSelectedName());
            mTitle.setVisibility(View.VISIBLE);
        }

        // Built last because the pickers read rankTime, resultType and activityType, and the scope
        // popup reads contractScopeType.
        initLinkagePopups();
    }

    /**
     * Maps a deep link's string extras onto the same fields the intent path fills. An unrecognized
     * type leaves activityType unchanged, and an unrecognized result type falls back to month.
     */
    private void readDeepLinkParams() {
        String type = getIntent().getStringExtra("type")==null ? "customer" : getIntent().getStringExtra("type");
        if(TextUtils.equals(type, "customer")){
            activityType = 1;
        } else if (TextUtils.equals(type, "contact")) {
            activityType = 1;
            // Contact links reuse the customer rank on its second category; the nonzero pageIndex
            // makes onCreate select it through the selector.
            pageIndex = 1;
        } else if (TextUtils.equals(type, "comment")) {
            activityType = 2;
        } else if (TextUtils.equals(type, "contractAccount")) {
            activityType = 4;
        } else if (TextUtils.equals(type, "contractPlan")) {
            activityType = 5;
        }

        // Missing and unknown values both end up as 1 (month): null becomes "month", and "month"
        // reaches the final else.
        String resultTypeStr = getIntent().getStringExtra("resultType")==null ? "month" : getIntent().getStringExtra("resultType");
        if(TextUtils.equals(resultTypeStr, "week")) {
            resultType = 2;
        } else if (TextUtils.equals(resultTypeStr, "day")) {
            resultType = 3;
        } else if (TextUtils.equals(resultTypeStr, "quarter")) {
            resultType = 4;
        } else {
            resultType = 1;
        }

        //时间戳
        String timestamp = getIntent().getStringExtra("time");
        if (!TextUtils.isEmpty(timestamp)) {
            // Long.parseLong throws NumberFormatException on a non-numeric value. A missing or
            // empty time falls back to the start of the current month.
            rankTime = Long.parseLong(timestamp);
        } else {
            rankTime = TimeUtils.getMonthStartMillis(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));
        }

        //范围选中数据
        String selectedContactIdStr = getIntent().getStringExtra("scope");
        if (!TextUtils.isEmpty(selectedContactIdStr)) {
            List<String> contactList = Arrays.asList(selectedContactIdStr.split(","));
            selectedIds.addAll(Contact.toLongIds(contactList));
            ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsByIds(selectedIds);
            mTvDep.setText(formatContactNames(contacts));
        }
    }

    /**
     * Month index is zero-based from TimeUtils and is shifted to 1 to 12: a time in the third
     * month gives 2, sent as 3. Week, day and quarter indexes are used as returned. An unknown
     * resultType leaves dateIndex unchanged.
     */
    private void updateDateIndex() {
        if (resultType == 1) {
            //获取1-12的整数值
            dateIndex = TimeUtils.getMonthOfYear(rankTime) + 1;
        } else if (resultType == 2) {
            dateIndex = TimeUtils.getWeekOfYear(rankTime);
        } else if (resultType == 3) {
            dateIndex = TimeUtils.getDayOfYear(rankTime);
        } else if (resultType == 4) {
            dateIndex = TimeUtils.getQuarter(rankTime);
        }
    }

    private void updateMonthText() {
        mTvMonth.setText(buildDateText());
    }

    /**
     * Builds the label that is shown on the date button and passed as the share text. For
     * resultType 1 and a time in month index 2, the label is the year, "年", 3 and "月". Day mode
     * defers to DateUtils; an unknown resultType gives an empty string.
     */
    private String buildDateText() {
        String txt = "";
        int year = TimeUtils.getYear(rankTime);
        if (resultType == 1) {
            int month = TimeUtils.getMonthOfYear(rankTime) + 1;
            txt = String.format("%s年%s月", year, month);
        } else if (resultType == 2) {
            int week = TimeUtils.getWeekOfYear(rankTime);
            txt = String.format("%s年第%s周", year, week);
        } else if (resultType == 3) {
            txt = DateUtils.formatDate(String.valueOf(rankTime));
        } else if (resultType == 4) {
            int quarter = TimeUtils.getQuarter(rankTime);
            txt = String.format("%s年第%s季度", year, quarter);
        }
        return txt;
    }

    /**
     * Every year label maps to the same list of twelve month labels. The range runs from the
     * current year down to 2000, and contract types 3 to 5 extend it 30 years ahead.
     */
    private void initLinkagePopups() {
        List<String> year = new ArrayList<>();
        List<String> months = new ArrayList<>();
        Map<String, List<String>> data = new HashMap<>();
        for (int i = 1; i <= 12; i++) {
            months.add(i + "月");
        }
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if (activityType == 4
                || activityType == 5
                || activityType == 3) {
            currentYear += 30;
        }
        int start = 2000;
        // The loop counts down, so the newest years come first in the picker.
        for (int i = currentYear; i >= start; i--) {
            year.add(i + "年");
            data.put(i + "年", months);
        }

        //月
        if (resultType == 1) {
            monthLinkageController = new TextTwoLinkageController(this, year, data);
            monthLinkageController.setCallback(new TextTwoLinkageController.TwoLinkageCallback() {
                @Override
                public void onSelected(String yearText, int yearIndex, String monthText, int monthIndex) {
                    // Labels are parsed back to numbers by cutting at the unit character: "12月"
                    // gives 12, and m - 1 turns it into the zero-based month that
                    // getMonthStartMillis takes.
                    int y = StringUtils.toInt(yearText.split("年")[0]);
                    int m = StringUtils.toInt(monthText.split("月")[0]);
                    rankTime = TimeUtils.getMonthStartMillis(y, m - 1);
                    updateDateIndex();
                    updateMonthText();
                    reloadRankList();
                }
            });
            // On every close the overlay and arrow are reset and the wheel is moved back to
            // rankTime, so an unconfirmed scroll does not remain selected the next time it opens.
            monthLinkageController.setDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mCoverLayout.setVisibility(View.GONE);
                    mTvMonth.setCompoundDrawables(null, null, arrowDownDrawable, null);

                    monthLinkageController.select(TimeUtils.getDateField(Calendar.YEAR, rankTime) + "年",
                            TimeUtils.getDateField(Calendar.MONTH, rankTime) + "月");
                }
            });
            // Starts the wheel on the period that rankTime already holds.
            monthLinkageController.select(TimeUtils.getDateField(Calendar.YEAR, rankTime) + "年",
                    TimeUtils.getDateField(Calendar.MONTH, rankTime) + "月");
        } else if (resultType == 2) {
            // Two-level picker: for each year the second level lists weeks 1 through the value of
            // TimeUtils.getLastWeekOfYear, so its length can differ from year to year.
            weekLinkageController = new TextThreeLinkageController(this, year,
                    new TextThreeLinkageController.ThreeLinkageDataFactory() {
                        @Override
                        public List<String> loadSecondLevel(String firstSelectItem, int firstIndex) {
                            List<String> address = new ArrayList<>();
                            int y = StringUtils.toInt(firstSelectItem.split("年")[0]);
                            int maxWeek = TimeUtils.getLastWeekOfYear(y);
                            for (int i = 1; i <= maxWeek; i++) {
                                address.add("第" + i + "周");
                            }
                            return address;
                        }

                        @Override
                        public List<String> loadThirdLevel(String firstSelectItem, int firstIndex, String secondSelectItem, int secondIndex) {
                            // Returns null because the picker is two-level, and in the shown code
                            // only the four-argument callback handles the week choice.
                            return null;
                        }
                    }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);
            weekLinkageController.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onSelected(String yearText, int yearIndex, String weekText, int weekIndex) {
                    int y = StringUtils.toInt(yearText.split("年")[0]);
                    // weekIndex is the zero-based row, so row 0 becomes week 1.
                    rankTime = TimeUtils.getWeekStartMillis(y, weekIndex + 1);
                    updateDateIndex();
                    updateMonthText();
                    reloadRankList();
                }

                @Override
                public void onSelectedThree(String yearText, int yearIndex, String monthText, int monthIndex, String weekText, int weekIndex) {

                }
            });
            weekLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mCoverLayout.setVisibility(View.GONE);
                    mTvMonth.setCompoundDrawables(null, null, arrowDownDrawable, null);

                    weekLinkageController.setSelection(TimeUtils.getDateField(Calendar.YEAR, rankTime) + "年", "第" +
                            TimeUtils.getWeekOfYear(rankTime) + "周", "");
                }
            });
            weekLinkageController.setSelection(TimeUtils.getDateField(Calendar.YEAR, rankTime) + "年", "第" +
                    TimeUtils.getWeekOfYear(rankTime) + "周", "");
        } else if (resultType == 3) {
            // Three-level picker: every year shares the twelve month labels, and the day level is
            // rebuilt from the chosen year and zero-based month so its length follows
            // getMaxDayOfMonth.
            dayLinkageController = new TextThreeLinkageController(this, year,
                    new TextThreeLinkageController.ThreeLinkageDataFactory() {
                        @Override
                        public List<String> loadSecondLevel(String firstSelectItem, int firstIndex) {
                            // Returns the same months list built at the top of the method.
                            return months;
                        }

                        @Override
                        public List<String> loadThirdLevel(String firstSelectItem, int firstIndex, String secondSelectItem, int secondIndex) {
                            int y = StringUtils.toInt(firstSelectItem.split("年")[0]);
                            int maxDay = TimeUtils.getMaxDayOfMonth(y, secondIndex);
                            List<String> days = new ArrayList<>();
                            for (int i = 1; i <= maxDay; i++) {
                                days.add(i + "日");
                            }
                            return days;
                        }
                    });
            dayLinkageController.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onSelected(String s, int i, String s1, int i1) {

                }

                @Override
                public void onSelectedThree(String yearText, int yearIndex, String monthText, int monthIndex, String dayText, int dayIndex) {
                    int y = StringUtils.toInt(yearText.split("年")[0]);
                    // monthIndex is passed zero-based, and the day row is shifted so that row 0 is
                    // day 1.
                    rankTime = TimeUtils.getDateMillis(y, monthIndex, dayIndex + 1);
                    updateDateIndex();
                    updateMonthText();
                    reloadRankList();
                }
            });
            dayLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mCoverLayout.setVisibility(View.GONE);
                    mTvMonth.setCompoundDrawables(null, null, arrowDownDrawable, null);

                    dayLinkageController.setSelection(TimeUtils.getDateField(Calendar.YEAR, rankTime) + "年",
                            TimeUtils.getDateField(Calendar.MONTH, rankTime) + "月",
                            TimeUtils.getDayOfMonth(rankTime) + "日");
                }
            });
            dayLinkageController.setSelection(TimeUtils.getDateField(Calendar.YEAR, rankTime) + "年",
                    TimeUtils.getDateField(Calendar.MONTH, rankTime) + "月",
                    TimeUtils.getDayOfMonth(rankTime) + "日");
        } else if (resultType == 4) {
            // Two-level picker whose second level is always quarters 1 to 4.
            quarterLinkageController = new TextThreeLinkageController(this, year,
                    new TextThreeLinkageController.ThreeLinkageDataFactory() {
                        @Override
                        public List<String> loadSecondLevel(String firstSelectItem, int firstIndex) {
                            List<String> address = new ArrayList<>();
                            for (int i = 1; i < 5; i++) {
                                address.add("第" + i + "季度");
                            }
                            return address;
                        }

                        @Override
                        public List<String> loadThirdLevel(String firstSelectItem, int firstIndex, String secondSelectItem, int secondIndex) {
                            return null;
                        }
                    }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);
            quarterLinkageController.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onSelected(String yearText, int yearIndex, String address, int positon) {
                    int y = StringUtils.toInt(yearText.split("年")[0]);
                    // The zero-based row becomes quarter 1 to 4 for getQuarterStartMillis.
                    rankTime = TimeUtils.getQuarterStartMillis(y, positon + 1);
                    updateDateIndex();
                    updateMonthText();
                    reloadRankList();
                }

                @Override
                public void onSelectedThree(String s, int i, String s1, int i1, String s2, int i2) {

                }
            });
            quarterLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mCoverLayout.setVisibility(View.GONE);
                    mTvMonth.setCompoundDrawables(null, null, arrowDownDrawable, null);

                    quarterLinkageController.setSelection(TimeUtils.getDateField(Calendar.YEAR, rankTime) + "年",
                            "第" + TimeUtils.getQuarter(rankTime) + "季度", "");
                }
            });
            quarterLinkageController.setSelection(TimeUtils.getDateField(Calendar.YEAR, rankTime) + "年",
                    "第" + TimeUtils.getQuarter(rankTime) + "季度", "");
        }

        // Row 0 (owner) maps to scope type 1 and row 1 (signer) maps to 2; the popup opens on the
        // stored type.
        List<String> list = new ArrayList<>();
        list.add("负责人");
        list.add("签约人");
        String initValue = contractScopeType == 1 ? "负责人" : "签约人";
        scopeTypePopup = new OneLinkagePopupWindow(this, list, initValue, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String value) {
                scopeTypePopup.dismiss();
                int newType = position == 0 ? 1 : 2;
                // Choosing the scope that is already active closes the popup without sending a new
                // request.
                if (contractScopeType != newType) {
                    contractScopeType = newType;
                    updateScopeTypeText();
                    reloadRankList();
                }
            }
        });
        scopeTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverLayout.setVisibility(View.GONE);
                mTvScopeType.setCompoundDrawables(null, null, arrowDownDrawable, null);
            }
        });
    }

    /**
     * Assigned in initViews and used by the click listener and the dismiss listeners to show the
     * popup state on the labels.
     */
    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;
    /**
     * Dispatches by view id to the four condition buttons wired in initViews.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                // Points the arrow up, dims the list and opens whichever date controller
                // initLinkagePopups created for resultType, below the divider.
                case R.id.condition_date_btn:
                    mTvMonth.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    mCoverLayout.setVisibility(View.VISIBLE);
                    if (resultType == 1) {
                        monthLinkageController.show(findViewById(R.id.divider));
                    } else if (resultType == 2) {
                        weekLinkageController.show(findViewById(R.id.divider));
                    } else if (resultType == 3) {
                        dayLinkageController.show(findViewById(R.id.divider));
                    } else if (resultType == 4) {
                        quarterLinkageController.show(findViewById(R.id.divider));
                    }
                    break;
                case R.id.condition_department_btn:
                    // The scope controller and its listener are created on the first tap only;
                    // each later tap reuses them and asks for the scope again.
                    if (contactScopeController == null) {
                        contactScopeController = new ContactScopeController(CrmRankActivity.this);
                        contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                            @Override
                            public void onScopeReady(List<Long> master, List<Long> other) {
                                ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员",
                                        selectedIds, new ContactBookParam.ISelect() {
                                            @Override
                                            public boolean onSelect(List<Long> selected, int identity) {
                                                selectedIds.clear();
                                                selectedIds.addAll(selected);
                                                mTvDep.setText(formatContactNames(ContactDoc.getInstance().getContactsByIds(selected)));
                                                reloadRankList();
                                                return true;
                                            }
                                        });

                                ArrayList<ContactSection> sections = new ArrayList<>();
                                ArrayList<ContactSection> sectionAll = new ArrayList<>();
                                // The master ids form one collapsed "部门" section, placed before
                                // the departments built from the other ids; it is skipped when
                                // master is empty.
                                if (!master.isEmpty()) {
                                    ContactSection my = new ContactSection();
                                    my.collapsed = true;
                                    my.title = "部门";
                                    my.contacts = ContactDoc.getInstance().getContactsByIds(master);
                                    sectionAll.add(my);
                                }

                                ArrayList<ContactSection> departments = new ArrayList<>();
                                ContactDoc.groupIntoSections(ContactDoc.getInstance().getContactsByIds(other), departments);

                                sections.addAll(sectionAll);
                                sections.addAll(departments);

                                param.sourceSections = sections;
                                // Global search is turned off, so choices come only from the
                                // sections built here.
                                param.bGlobalSearch = false;
                                ContactBookActivity.runActivity(CrmRankActivity.this, param);
                            }
                        });
                    }
                    contactScopeController.loadScope();
                    break;
                case R.id.condition_rank_type_btn:
                    // Any value other than ASC switches to ASC, so the toggle always lands on one
                    // of the two constants.
                    if (TextUtils.equals(sortOrder, ASC)) {
                        sortOrder = DESC;
                    } else {
                        sortOrder = ASC;
                    }
                    updateRankTypeText();
                    reloadRankList();
                    break;
                // Opens the scope popup below the same divider the date pickers use; its dismiss
                // listener restores the arrow.
                case R.id.condition_scope_type_btn:
                    mTvScopeType.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    mCoverLayout.setVisibility(View.VISIBLE);
                    scopeTypePopup.showAsDropDown(findViewById(R.id.divider));
                    break;
            }
        }
    };

    /**
     * Passed to the adapter constructor in onCreate. reloadRankList clears it, apiCallback appends
     * each page, and its size is the offset for the next request.
     */
    List<StatisticRankItem> rankItems = new ArrayList<>();
    private CrmApiCallback apiCallback = new CrmApiCallback() {
        @Override
        public void onSuccess(Object... replys) {
            // dismissLoading is called only on the path where requestRankData showed the dialog,
            // that is, a request not started by a gesture.
            if (!refreshing) {
                dismissLoading();
            }
            List<StatisticRankItem> temp = (List<StatisticRankItem>) replys[0];
            // A non-empty page is appended and the adapter's maximum is refreshed. An empty page
            // after earlier pages moves the refresh view to state 2, and an empty first page
            // changes no state.
            if (ArrayUtils.isNotEmpty(temp)) {
                rankItems.addAll(temp);
                adapter.setMaxValue(maxRankValue());
                mSwipeRefreshView.setState(1);
            } else if (rankItems.size() > 0 && temp.size() == 0) {
                mSwipeRefreshView.setState(2);
            }
            // Both outcomes stop the spinner and clear refreshing, so the next non-gesture request
            // shows the dialog again.
            mSwipeRefreshView.setRefreshing(false);
            refreshing = false;
        }

        @Override
        public void onFailure(String reason) {
            // The failure reason is shown as received, and the list keeps any pages already
            // loaded.
            Toast.makeText(CrmRankActivity.this, reason, Toast.LENGTH_SHORT).show();
            dismissLoading();
            mSwipeRefreshView.setRefreshing(false);
            refreshing = false;
        }
    };

    // 当前排序下列表中的最大值：数量或金额
    private double maxRankValue() {
        if (ArrayUtils.isNotEmpty(rankItems)) {
            if (activityType != 3 && activityType != 4 && activityType != 5) {
                if (TextUtils.equals(sortOrder, DESC)) {
                    return rankItems.get(0).count;
                } else {
                    return rankItems.get(rankItems.size() - 1).count;
                }
            } else {
                if (TextUtils.equals(sortOrder, DESC)) {
                    return StringUtils.toDouble(rankItems.get(0).amount);
                } else {
                    return StringUtils.toDouble(rankItems.get(rankItems.size() - 1).amount);
                }
            }
        }
        return 0;
    }

    /**
     * Besides building the label, it recolors mTvDep: grey with a prompt when there are no
     * contacts, orange otherwise.
     */
    private String formatContactNames(List<Contact> contacts) {
        if (contacts.isEmpty()) {
            mTvDep.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        }

        mTvDep.setTextColor(getResources().getColor(R.color.crm_color_orange));
        StringBuilder sb = new StringBuilder();
        for (Contact c : contacts) {
            sb.append(c.getFullName());
            sb.append('、');
        }
        // The loop always ends with a '、', and it is dropped here: names AB, CD, EF and GH join to
        // "AB、CD、EF、GH".
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
            sb.deleteCharAt(sb.length() - 1);
        }

        // Labels longer than 8 characters are cut: the 11-character example becomes "AB、CD、EF"
        // followed by "...".
        if (sb.length() > 8) {
            return sb.subSequence(0, 8).toString() + "...";
        }
        return sb.toString();
    }

    /**
     * Empties the list and redraws it before the request, so the request goes out with offset 0
     * and stale rows are not shown while it loads.
     */
    private void reloadRankList() {
        rankItems.clear();
        adapter.notifyDataSetChanged();
        mSwipeRefreshView.setState(1);
        requestRankData();
    }

    /**
     * Requests 20 items at offset rankItems.size(): after pages of 20 and 20, the next call asks
     * for items 40 to 59. Types 3 and 4 both use the contract rating call, and types 3 and 5 both
     * use the paid one.
     */
    private void requestRankData() {
        if (!refreshing) {
            showLoading();
        }
        if (activityType == 1) {
            if (pageIndex == 0) {
                CrmStatisticApiController.getCustomerRating(this, TimeUtils.getYear(rankTime), resultType, dateIndex,
                        selectedIds, sortOrder, rankItems.size(), 20, apiCallback);
            } else if (pageIndex == 1) {
                CrmStatisticApiController.getContactRating(this, TimeUtils.getYear(rankTime), resultType, dateIndex,
                        selectedIds, sortOrder, rankItems.size(), 20, apiCallback);
            }
        } else if (activityType == 2) {
            CrmStatisticApiController.getCommentRatingByType(this, TimeUtils.getYear(rankTime), resultType, dateIndex,
                    selectedIds, sortOrder, rankItems.size(), 20, recordType, apiCallback);
        } else if (activityType == 3) {
            if (pageIndex == 0) {
                CrmStatisticApiController.getContractRating(this, TimeUtils.getYear(rankTime), resultType, dateIndex,
                        selectedIds, sortOrder, rankItems.size(), 20, contractScopeType, apiCallback);
            } else if (pageIndex == 1) {
                CrmStatisticApiController.getPaidContractRating(this, TimeUtils.getYear(rankTime), resultType, dateIndex,
                        selectedIds, sortOrder, rankItems.size(), 20, contractScopeType, apiCallback);
            }
        } else if (activityType == 4) {
            CrmStatisticApiController.getContractRating(this, TimeUtils.getYear(rankTime), resultType, dateIndex,
                    selectedIds, sortOrder, rankItems.size(), 20, contractScopeType, apiCallback);
        } else if (activityType == 5) {
            CrmStatisticApiController.getPaidContractRating(this, TimeUtils.getYear(rankTime), resultType, dateIndex,
                    selectedIds, sortOrder, rankItems.size(), 20, contractScopeType, apiCallback);
        }
    }

    /**
     * Called after each toggle; the label turns orange once the user has changed the order.
     */
    private void updateRankTypeText() {
        if (TextUtils.equals(sortOrder, DESC)) {
            mTvRankType.setText("排名从高到低");
        } else {
            mTvRankType.setText("排名从低到高");
        }
        mTvRankType.setTextColor(getResources().getColor(R.color.crm_color_orange));
    }

    /**
     * Called at setup and after each scope change, so the label always shows the active scope.
     */
    private void updateScopeTypeText() {
        if (contractScopeType == 1) {
            mTvScopeType.setText("按负责人");
        } else {
            mTvScopeType.setText("按签约人");
        }
        mTvScopeType.setTextColor(getResources().getColor(R.color.crm_color_orange));
    }

    /**
     * Load-more keeps the loaded items, so the new request continues from the current count.
     */
    @Override
    public void onLoad() {
        refreshing = true;
        requestRankData();
    }

    /**
     * Pull-to-refresh marks the request as a gesture and then starts over from an empty list.
     */
    @Override
    public void onRefresh() {
        refreshing = true;
        reloadRankList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared right-icon menu and swaps its icon for the share icon.
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setIcon(R.drawable.icon_share_rank);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share action opens ShareRankActivity with the filters as they are at the moment of
        // the tap.
        if (item.getItemId() == R.id.iv_right) {
            Intent intent = ShareRankActivity.buildIntent(CrmRankActivity.this, buildShareParam());
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the current filter fields into one parameter object; the time text comes from the
     * same builder as the date label.
     */
    private ShareRankParam buildShareParam() {
        ShareRankParam param = new ShareRankParam();
        param.rankType = activityType;
        param.rankSubType = getRankSubType(activityType);
        param.year = TimeUtils.getYear(rankTime);
        param.resultType = resultType;
        param.timeText = buildDateText();
        param.dateIndex = dateIndex;
        param.scope = selectedIds;
        param.recordType = recordType;
        param.contractScopeType = contractScopeType;
        return param;
    }

    /**
     * Types 1-3 use the selector's title, and types 4 and 5 use the activity title set in
     * initViews.
     */
    private String getRankSubType(int activityType) {
        String type = "";
        if (activityType == 1) {
            type = String.valueOf(mTitle.getText());
        } else if (activityType == 2) {
            type = String.valueOf(mTitle.getText());
        } else if (activityType == 3) {
            type = String.valueOf(mTitle.getText());
        } else if (activityType == 4 || activityType == 5) {
            type = String.valueOf(getTitle());
        }
        return type;
    }
}
