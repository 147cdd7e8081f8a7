/*
 * Shows a paged list of contracts filtered by a time period, a scope type and a set of selected
 * departments or people, and lets the user change each filter from a popup. onCreate binds the
 * views, restores the last filters from per-user SharedPreferences, builds the one period picker
 * that matches resultType, and then loads the first page. Every filter change, pull-to-refresh and
 * EventBus update goes through reloadContracts, which clears the shared list and bumps
 * requestGeneration. Reaching the end of the list calls loadContracts instead, which appends the
 * next page of 20 at offset contractList.size(). year, selectedTime, periodValue, resultType,
 * scopeType and selectedContactIds are the state that every request reads.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.TextThreeLinkageController;
import com.pelvara.app.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.app.oa.crm.view.ThreeLinkageLayout;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own refresh, load-more and item-click listener; all three callbacks are
 * wired at the end of initViews.
 */
public class ContractStatisticListActivity extends RootActivity implements
        SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * The same list instance is handed to ContractListAdapter, so it is only ever cleared and
     * appended in place; assigning a new list would leave the adapter showing the old one. Its
     * size is the paging offset sent with each request.
     */
    private List<ContractModel> contractList = new ArrayList<>();
    /**
     * Header/footer wrapper around ContractListAdapter; it is the adapter attached to the
     * RecyclerView, so change notifications go through it.
     */
    private RecyclerView.Adapter listAdapter;
    /**
     * Incremented by each reloadContracts call. A success reply whose captured value no longer
     * matches is dropped, so a slow reply for old filters cannot append rows to the new list.
     */
    private int requestGeneration;
    private View emptyView;
    private CustomSwipeRefreshView swipeRefreshView;

    private IconCompoundText yearText, departmentText, scopeTypeText;

    private Drawable arrowDownDrawable, arrowUpDrawable;

    /**
     * Year sent with each request; every period picker sets it together with selectedTime.
     */
    private int year;
    /**
     * Millisecond timestamp inside the chosen period, defaulting to the current time. periodValue
     * and the year label are both derived from it.
     */
    private long selectedTime;
    private int periodValue; // [第n月|第n周|第n天|第n季度]
    private int resultType; // 1月、2周、3日、4季度
    private int scopeType = 1; // 1负责人,2签约人
    /**
     * Contact ids chosen in the contact book. They are sent with every request and used as the
     * preselection, and the list is only mutated in place.
     */
    private List<Long> selectedContactIds = new ArrayList<>();

    private TextTwoLinkageController twoLevelLinkage;
    /**
     * Only the controller matching resultType is created in initLinkageControllers and the others
     * stay null. The year click handler uses the same resultType test to pick which one to show.
     */
    private TextThreeLinkageController weekLinkage, dayLinkage, quarterLinkage;
    private OneLinkagePopupWindow scopePopup;
    /**
     * Created lazily on the first department click and reused after that.
     */
    private ContactScopeController contactScopeController;

    /**
     * The intent carries no extras; all filters come from the preferences read in onCreate.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, ContractStatisticListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_list_in_condition);
        // Paired with unregister in onDestroy; the two onEvent handlers at the end of the class
        // depend on it.
        EventBus.getDefault().register(this);

        // Views must be bound before initFromPreferences writes into them. The first load must come
        // after it, since it reads year, periodValue, resultType and scopeType.
        initViews();
        initFromPreferences();

        reloadContracts();
    }

    /**
     * Only binds views and wires listeners; the filter labels get their text later, from
     * initFromPreferences.
     */
    private void initViews() {
        initToolbar();
        setTitle("合同");

        yearText = (IconCompoundText) findView(R.id.condition_year);
        departmentText = (IconCompoundText) findView(R.id.condition_department);
        scopeTypeText = (IconCompoundText) findView(R.id.condition_scope_type);

        // Bounds are set by hand because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, uses the drawable's own bounds and would draw nothing with empty ones.
        arrowDownDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        if (arrowDownDrawable != null) {
            arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable.getIntrinsicHeight());
        }
        yearText.setCompoundDrawables(null, null, arrowDownDrawable, null);
        departmentText.setCompoundDrawables(null, null, arrowDownDrawable, null);
        scopeTypeText.setCompoundDrawables(null, null, arrowDownDrawable, null);

        // The up arrow is swapped in while a popup is open, and each popup's dismiss listener puts
        // the down arrow back.
        arrowUpDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_up);
        if (arrowUpDrawable != null) {
            arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getIntrinsicWidth(), arrowUpDrawable.getIntrinsicHeight());
        }


        swipeRefreshView = (CustomSwipeRefreshView) findView(R.id.swipe_layout);
        emptyView = findView(R.id.empty_view);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter reads contractList directly, so later clear and addAll calls show up after
        // notifyDataSetChanged on the wrapper.
        ContractListAdapter adapter = new ContractListAdapter(this, contractList);
        listAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(listAdapter);

        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_contract);
        TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
        emptyTitle.setText("暂无合同");

        yearText.setOnClickListener(clickListener);
        departmentText.setOnClickListener(clickListener);
        scopeTypeText.setOnClickListener(clickListener);

        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        // The listener goes on the inner adapter, and onItemClick uses the position it reports as
        // an index into contractList.
        adapter.setOnItemClickListener(this);
    }

    /**
     * Restores the saved filters, falling back to the current year, the current time, resultType 1
     * and scopeType 1, then builds the pickers and labels from those values.
     */
    private void initFromPreferences() {
        // The file name includes the user id, so each account keeps its own saved filters.
        String crmFileName = "crm_statistic_" + Account.getInstance().getUserId();
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(crmFileName, MODE_PRIVATE);

        year = preferences.getInt("contract_year", Calendar.getInstance().get(Calendar.YEAR));

        selectedTime = preferences.getLong("contract_amount_selected_time", System.currentTimeMillis());
        resultType = preferences.getInt("contract_result_type", 1);
        scopeType = preferences.getInt("contract_scope_type", 1);

        // This has to run after resultType and selectedTime are read, because both which
        // controller gets built and its first selection depend on them.
        initLinkageControllers();
        initScopePopup();
        updateYearText();
        updatePeriodValue();
        updateScopeText();

        // Saved contacts are ids joined by '、'. Three stored ids split into three strings, become
        // longs, and then serve as both the preselection and the department label.
        String flattenContacts = preferences.getString("contractDepContacts", "");
        if (!TextUtils.isEmpty(flattenContacts)) {
            List<String> contactIds = Arrays.asList(flattenContacts.split("、"));
            List<Long> longIds = Contact.toLongIds(contactIds);
            selectedContactIds.addAll(longIds);

            ArrayList<Contact> selContacts =
                    ContactDoc.getInstance().getContactsByIds((Collection) selectedContactIds);
            String scopeText = formatContactNames(selContacts);
            departmentText.setText(scopeText);
        }
    }

    /**
     * Builds the picker for the saved resultType: 1 month (year then month), 2 week, 3 day (year,
     * month, day), 4 quarter. On a commit, each picker recomputes year and selectedTime and
     * returns early if the pick equals the current one, so no request is repeated. Otherwise it
     * refreshes periodValue, the label and the list.
     */
    private void initLinkageControllers() {
        final List<String> yearList = new ArrayList<>();
        final List<String> monthNames = new ArrayList<>();
        Map<String, List<String>> monthLinkageMapper = new HashMap<>();

        for (int i = 1; i <= 12; i++) {
            monthNames.add(i + "月");
        }
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Years run from 30 years ahead down to 2000, newest first. With current year Y the list
        // holds Y+30 down to 2000, which is Y-1969 entries, each mapped to the same twelve month
        // labels.
        for (int i = (currentYear + 30); i >= 2000; i--) {
            yearList.add(i + "年");
            monthLinkageMapper.put(i + "年", monthNames);
        }
        if (resultType == 1) {
            twoLevelLinkage = new TextTwoLinkageController(this, yearList, monthLinkageMapper);
            twoLevelLinkage.setCallback(new TextTwoLinkageController.TwoLinkageCallback() {
                @Override
                public void onSelected(String provinceLabel, int provIndex, String cityLabel, int cityIndex) {
                    // Labels are parsed back by stripping the 年 and 月 suffixes, so '2020年' and
                    // '3月' give year 2020 and month 3.
                    int year = StringUtils.toInt(provinceLabel.replace("年", ""));
                    int month = StringUtils.toInt(cityLabel.replace("月", ""));
                    // The code treats getMonthOfYear as zero-based here and in updatePeriodValue,
                    // so month 3 is compared as 2. An unchanged pick returns without reloading.
                    if (ContractStatisticListActivity.this.year == year && TimeUtils.getMonthOfYear(selectedTime) == month - 1) {
                        return;
                    }
                    ContractStatisticListActivity.this.year = year;
                    selectedTime = TimeUtils.getMonthStartMillis(year, month - 1);
                    updatePeriodValue();
                    updateYearText();
                    reloadContracts();
                }
            });
            twoLevelLinkage.setDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findView(R.id.cover_layout).setVisibility(View.GONE);
                    yearText.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    twoLevelLinkage.select(year + "年", TimeUtils.getDateField(Calendar.MONTH, selectedTime) + "月");
                }
            });
            // Sets the wheels to the restored filters before the popup is first shown.
            twoLevelLinkage.select(year + "年", TimeUtils.getDateField(Calendar.MONTH, selectedTime) + "月");

        } else if (resultType == 2) {
            weekLinkage = new TextThreeLinkageController(this, yearList, new TextThreeLinkageController.ThreeLinkageDataFactory() {
                @Override
                public List<String> loadSecondLevel(String provinceLabel, int provinceIndex) {
                    List<String> list = new ArrayList<>();
                    String[] yearLabel = provinceLabel.split("年");
                    int year = StringUtils.toInt(yearLabel[0]);
                    int lastWeekOfYear = TimeUtils.getLastWeekOfYear(year);
                    for (int i = 1; i <= lastWeekOfYear; i++) {
                        list.add("第" + i + "周");
                    }
                    return list;
                }

                @Override
                public List<String> loadThirdLevel(String provinceLabel, int provinceIndex, String cityLabel, int cityIndex) {
                    // With TWO_LEVEL there is no third column, so null is returned for it.
                    return null;
                }
            }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);

            weekLinkage.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onSelected(String provinceLabel, int provIndex, String cityLabel, int cityIndex) {
                    String[] yearLabel = provinceLabel.split("年");
                    int year = StringUtils.toInt(yearLabel[0]);
                    // cityIndex is zero-based, so the first label 第1周 becomes week 1. Duplicate
                    // picks are detected by comparing the resulting week-start millis.
                    long tmpMillis = TimeUtils.getWeekStartMillis(year, cityIndex + 1);
                    if (selectedTime == tmpMillis) {
                        return;
                    }
                    ContractStatisticListActivity.this.year = year;
                    selectedTime = tmpMillis;
                    updatePeriodValue();
                    updateYearText();
                    reloadContracts();
                }

                @Override
                public void onSelectedThree(String provinceLabel, int provinceIndex, String cityLabel, int cityIndex, String regionLabel, int regionIndex) {
                }
            });
            weekLinkage.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findView(R.id.cover_layout).setVisibility(View.GONE);
                    yearText.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    weekLinkage.setSelection(year + "年", "第" + TimeUtils.getWeekOfYear(selectedTime) + "周", "");
                }
            });

            weekLinkage.setSelection(year + "年", "第" + TimeUtils.getWeekOfYear(selectedTime) + "周", "");

        } else if (resultType == 3) {
            dayLinkage = new TextThreeLinkageController(this, yearList,
                    new TextThreeLinkageController.ThreeLinkageDataFactory() {
                        @Override
                        public List<String> loadSecondLevel(String provinceLabel, int provinceIndex) {
                            // Every year shares the same twelve month labels.
                            return monthNames;
                        }

                        @Override
                        public List<String> loadThirdLevel(String provinceLabel, int provinceIndex, String cityLabel, int cityIndex) {
                            String[] yearLabelArray = provinceLabel.split("年");
                            int year = StringUtils.toInt(yearLabelArray[0]);
                            // The zero-based column index is passed straight through as the month,
                            // so index 1 is the second label, 2月.
                            int monthField = cityIndex;
                            int days = TimeUtils.getMaxDayOfMonth(year, monthField);
                            List<String> list = new ArrayList<>();
                            for (int i = 1; i <= days; i++) {
                                list.add(i + "日");
                            }
                            return list;
                        }
                    });
            dayLinkage.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                // Left empty: in three-level mode a day is committed only once all three columns
                // are chosen, through onSelectedThree.
                @Override
                public void onSelected(String provinceLabel, int provIndex, String cityLabel, int cityIndex) {

                }

                @Override
                public void onSelectedThree(String provinceLabel, int provinceIndex, String cityLabel, int cityIndex, String regionLabel, int regionIndex) {
                    String[] yearLabel = provinceLabel.split("年");
                    int year = StringUtils.toInt(yearLabel[0]);
                    // The month stays zero-based (cityIndex) while the day is made 1-based
                    // (regionIndex + 1). Picking 1月 and 1日 gives month 0 and day 1.
                    long tmpMillis = TimeUtils.getDateMillis(year, cityIndex, regionIndex + 1);
                    if (selectedTime == tmpMillis) {
                        return;
                    }
                    ContractStatisticListActivity.this.year = year;
                    selectedTime = tmpMillis;
                    updatePeriodValue();
                    updateYearText();
                    reloadContracts();
                }
            });
            dayLinkage.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findView(R.id.cover_layout).setVisibility(View.GONE);
                    yearText.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    dayLinkage.setSelection(year + "年", TimeUtils.getDateField(Calendar.MONTH, selectedTime) + "月",
                            TimeUtils.getDayOfMonth(selectedTime) + "日");
                }
            });
            dayLinkage.setSelection(year + "年", TimeUtils.getDateField(Calendar.MONTH, selectedTime) + "月",
                    TimeUtils.getDayOfMonth(selectedTime) + "日");

        } else if (resultType == 4) {
            quarterLinkage = new TextThreeLinkageController(this, yearList, new TextThreeLinkageController.ThreeLinkageDataFactory() {
                @Override
                public List<String> loadSecondLevel(String provinceLabel, int provinceIndex) {
                    List<String> list = new ArrayList<>();
                    // Quarters are fixed at four labels, 第1季度 to 第4季度. The cityIndex + 1 below
                    // turns a column index into that number.
                    for (int i = 1; i < 5; i++) {
                        list.add("第" + i + "季度");
                    }
                    return list;
                }

                @Override
                public List<String> loadThirdLevel(String provinceLabel, int provinceIndex, String cityLabel, int cityIndex) {
                    return null;
                }
            }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);

            quarterLinkage.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onSelected(String provinceLabel, int provIndex, String cityLabel, int cityIndex) {
                    String[] yearLabel = provinceLabel.split("年");
                    int year = StringUtils.toInt(yearLabel[0]);
                    long tmpMillis = TimeUtils.getQuarterStartMillis(year, cityIndex + 1);
                    if (selectedTime == tmpMillis) {
                        return;
                    }
                    ContractStatisticListActivity.this.year = year;
                    selectedTime = tmpMillis;
                    updatePeriodValue();
                    updateYearText();
                    reloadContracts();
                }

                @Override
                public void onSelectedThree(String provinceLabel, int provinceIndex, String cityLabel, int cityIndex, String regionLabel, int regionIndex) {
                }
            });

            quarterLinkage.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findView(R.id.cover_layout).setVisibility(View.GONE);
                    yearText.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    // Unlike the other modes, the quarter picker takes its year from selectedTime
                    // rather than from the year field.
                    quarterLinkage.setSelection(TimeUtils.getDateField(Calendar.YEAR, selectedTime) + "年",
                            "第" + TimeUtils.getQuarter(selectedTime) + "季度", "");
                }
            });
            quarterLinkage.setSelection(TimeUtils.getDateField(Calendar.YEAR, selectedTime) + "年",
                    "第" + TimeUtils.getQuarter(selectedTime) + "季度", "");
        }
    }

    /**
     * Offers two scope types. List position 0 maps to scopeType 1 and any other position to 2,
     * matching the defaultSelection built from the restored value.
     */
    private void initScopePopup() {
        List<String> scopeTypeOptions = new ArrayList<>();
        scopeTypeOptions.add("负责人");
        scopeTypeOptions.add("签约人");

        String defaultSelection = scopeType == 1 ? "负责人" : "签约人";
        scopePopup = new OneLinkagePopupWindow(this, scopeTypeOptions, defaultSelection, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int index, String item) {
                // The popup closes before the comparison, so picking the type that is already
                // active just closes it without a reload.
                scopePopup.dismiss();

                int tempScopeType = index == 0 ? 1 : 2;
                if (scopeType != tempScopeType) {
                    scopeType = tempScopeType;
                    updateScopeText();
                    reloadContracts();
                }
            }
        });
        scopePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                findView(R.id.cover_layout).setVisibility(View.GONE);
                scopeTypeText.setCompoundDrawables(null, null, arrowDownDrawable, null);
            }
        });
    }

    /**
     * Turns selectedTime into the period number sent as periodValue: month of year made 1-based,
     * week of year, day of year, or quarter. In month mode, a time in the third month gives 2 + 1
     * = 3.
     */
    private void updatePeriodValue() {
        if (resultType == 1) {
            periodValue = TimeUtils.getMonthOfYear(selectedTime) + 1;
        } else if (resultType == 2) {
            periodValue = TimeUtils.getWeekOfYear(selectedTime);
        } else if (resultType == 3) {
            periodValue = TimeUtils.getDayOfYear(selectedTime);
        } else if (resultType == 4) {
            periodValue = TimeUtils.getQuarter(selectedTime);
        }
    }

    /**
     * The label's year comes from selectedTime, not from the year field; the pickers set both
     * together.
     */
    private void updateYearText(){
        int year = TimeUtils.getYear(selectedTime);
        if (resultType == 1) {
            int month = TimeUtils.getMonthOfYear(selectedTime) + 1;
            String data = String.format("%s年%s月", year, month);
            yearText.setText(data);
        } else if (resultType == 2) {
            String data = String.format("%s年第%s周", year, TimeUtils.getWeekOfYear(selectedTime));
            yearText.setText(data);
        } else if (resultType == 3) {
            // Day mode hands the millis to DateUtils.formatDate as a decimal string.
            yearText.setText(DateUtils.formatDate(String.valueOf(selectedTime)));
        } else if (resultType == 4) {
            String data = String.format("%s年第%s季度", year, TimeUtils.getQuarter(selectedTime));
            yearText.setText(data);
        }
    }

    /**
     * Handles the three filter labels. Each popup is anchored under top_divider with cover_layout
     * shown behind it until its dismiss listener hides it again.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.condition_year:
                    yearText.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    findView(R.id.cover_layout).setVisibility(View.VISIBLE);
                    if (resultType == 1) {
                        twoLevelLinkage.show(findViewById(R.id.top_divider));
                    } else if (resultType == 2) {
                        weekLinkage.show(findViewById(R.id.top_divider));
                    } else if (resultType == 3) {
                        dayLinkage.show(findViewById(R.id.top_divider));
                    } else if (resultType == 4) {
                        quarterLinkage.show(findViewById(R.id.top_divider));
                    }
                    break;

                case R.id.condition_department:
                    // The controller and its listener are built once, and onScopeReady runs for
                    // the loadScope call made on every department click.
                    if (contactScopeController == null) {
                        contactScopeController = new ContactScopeController(ContractStatisticListActivity.this);
                        contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                            @Override
                            public void onScopeReady(List<Long> strategyScope, List<Long> contactScope) {
                                // The contact book opens with the current ids preselected. Its
                                // select callback replaces them wholesale, rewrites the label and
                                // reloads from the first page.
                                ContactBookParam param = ContactBookParam.buildMultiSelectParam(
                                        "选择部门或人员", selectedContactIds, new ContactBookParam.ISelect() {
                                            @Override
                                            public boolean onSelect(List<Long> selectedIds, int bookMode) {
                                                selectedContactIds.clear();
                                                selectedContactIds.addAll(selectedIds);
                                                List<Contact> selContacts = ContactDoc.getInstance().getContactsByIds((Collection) selectedIds);
                                                String scopeText = formatContactNames(selContacts);
                                                departmentText.setText(scopeText);
                                                reloadContracts();
                                                return true;
                                            }
                                        });
                                ArrayList<ContactSection> allSections = new ArrayList<>();
                                List<ContactSection> mySections = new ArrayList<>();
                                // A collapsed 部门 section comes first, but only when strategyScope
                                // is non-empty. The contactScope contacts follow, grouped into
                                // sections by ContactDoc.
                                if (!strategyScope.isEmpty()) {
                                    ContactSection mySection = new ContactSection();
                                    mySection.collapsed = true;
                                    mySection.title = "部门";
                                    ArrayList<Contact> filterList = ContactDoc.getInstance().getContactsByIds((Collection) strategyScope);
                                    mySection.contacts = filterList;

                                    mySections.add(mySection);
                                }
                                ArrayList<ContactSection> otherSections = new ArrayList<>();
                                ArrayList<Contact> otherContacts = ContactDoc.getInstance().getContactsByIds((Collection) contactScope);
                                ContactDoc.groupIntoSections(otherContacts, otherSections);
                                allSections.addAll(mySections);
                                allSections.addAll(otherSections);
                                param.sourceSections = allSections;
                                param.bGlobalSearch = false;
                                ContactBookActivity.runActivity(ContractStatisticListActivity.this, param);
                            }
                        });
                    }
                    contactScopeController.loadScope();
                    break;

                case R.id.condition_scope_type:
                    // Same open sequence as the year picker: up arrow, visible cover, popup under
                    // top_divider.
                    scopeTypeText.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    findView(R.id.cover_layout).setVisibility(View.VISIBLE);
                    scopePopup.showAsDropDown(findViewById(R.id.top_divider));
                    break;
            }
        }
    };

    /**
     * Both scope labels use the orange highlight colour, whereas the department label turns dark
     * when nothing is selected.
     */
    private void updateScopeText() {
        if (scopeType == 1) {
            scopeTypeText.setText("按负责人");
        } else {
            scopeTypeText.setText("按签约人");
        }
        scopeTypeText.setTextColor(getResources().getColor(R.color.crm_color_orange));
    }

    /**
     * Also recolours departmentText: dark with a prompt when the list is empty, orange otherwise.
     * Names are joined with '、', the trailing separator is removed, and anything over 8 characters
     * is cut to 8 plus '...'. Two three-character names give 3 + 1 + 3 = 7 and show in full; a
     * third gives 11 and is cut.
     */
    private String formatContactNames(List<Contact> contacts) {
        if (contacts.isEmpty()) {
            departmentText.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        } else {
            departmentText.setTextColor(getResources().getColor(R.color.crm_color_orange));
            StringBuilder nameBuilder = new StringBuilder();
            for (Contact contact : contacts) {
                nameBuilder.append(contact.getFullName()).append('、');
            }
            if (nameBuilder.length() > 1 && nameBuilder.charAt(nameBuilder.length() - 1) == '、') {
                nameBuilder.deleteCharAt(nameBuilder.length() - 1);
            }
            if (nameBuilder.length() > 8) {
                return nameBuilder.subSequence(0, 8).toString() + "...";
            } else {
                return nameBuilder.toString();
            }
        }
    }

    /**
     * Starts over from the first page. Bumping requestGeneration invalidates any request still in
     * flight, and clearing the list both empties the screen and makes the next offset 0.
     */
    private void reloadContracts() {
        requestGeneration++;
        contractList.clear();
        listAdapter.notifyDataSetChanged();
        // Puts the footer back to the state that is also set after a non-empty page; an empty page
        // later sets 2.
        swipeRefreshView.setState(1);
        loadContracts();
    }

    /**
     * Fetches one page of up to 20 starting at contractList.size(), so after two full pages the
     * offset is 40. onLoad calls it directly without changing the generation, which is why its
     * page is appended to the list.
     */
    private void loadContracts() {
        showLoading();
        final int generation = requestGeneration;
        ContractApiController.getAmountStatistics(this, selectedContactIds, year,
                periodValue, resultType, contractList.size(), 20, scopeType, new ContractApiController.ContractApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        dismissLoading();
                        // A stale reply still dismisses the loading indicator but changes nothing
                        // else.
                        if (generation != requestGeneration) {
                            return;
                        }
                        swipeRefreshView.setRefreshing(false);

                        List<ContractModel> contractList = (List<ContractModel>) data;
                        // A non-empty page is appended. An empty page with rows already shown sets
                        // footer state 2. An empty first page leaves the footer alone, and the
                        // line below shows the empty view.
                        if (ArrayUtils.isNotEmpty(contractList)) {
                            ContractStatisticListActivity.this.contractList.addAll(contractList);
                            listAdapter.notifyDataSetChanged();
                            swipeRefreshView.setState(1);
                        } else if (!ArrayUtils.isNotEmpty(contractList) && ArrayUtils.isNotEmpty(ContractStatisticListActivity.this.contractList)) {
                            swipeRefreshView.setState(2);
                        }
                        // The empty view follows the whole list, not the last page, so an empty
                        // load-more page keeps the loaded rows visible.
                        emptyView.setVisibility(ContractStatisticListActivity.this.contractList.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFail(String message) {
                        dismissLoading();
                        swipeRefreshView.setRefreshing(false);
                        Toast.makeText(ContractStatisticListActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses a shared single-icon menu and gives it the 排行榜 title and rank icon.
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setTitle("排行榜");
        item.setIcon(R.drawable.icon_crm_rank_right);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.iv_right) {
            // Opens the rank screen for the same selectedTime and resultType as the list.
            startActivity(CrmRankActivity.buildIntent(this, selectedTime, resultType, 4));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh throws away the loaded pages and fetches the first one again.
        reloadContracts();
    }

    @Override
    public void onLoad() {
        // Appends the next page using the current filters.
        loadContracts();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = ContractDetailActivity.buildIntent(this);
        // The model is passed through App.stashObject, keyed by the detail class, rather than as
        // an intent extra, so it has to be stashed before startActivity.
        App.stashObject(ContractDetailActivity.class, contractList.get(position));
        startActivity(intent);
    }

    /**
     * EventBus reaches these onEvent methods because of the register call in onCreate. A contract
     * update or a receivable list change reloads from the first page so the rows reflect the
     * change.
     */
    public void onEvent(OnUpdateEvent<ContractModel> event) {
        reloadContracts();
    }

    public void onEvent(OnReceivableRecordListChangedEvent event) {
        reloadContracts();
    }
}
