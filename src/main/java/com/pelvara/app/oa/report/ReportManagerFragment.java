/*
 * Shows report statistics for one template and period: two header panels listing users who have
 * and have not submitted, followed by a paged list of reports. Loading starts in onResume or on a
 * RefreshEvent and goes through reloadData, which clears state and requests offset 0. Each
 * response rebuilds the headers and appends items, and scrolling to the end calls onLoad for the
 * next page. The header toggle and the date picker change what is shown; applying a date
 * recomputes reportDate and the label, then reloads. The expanded flag and reportModel are shared
 * between the click handlers and the response callback.
 */
package com.pelvara.app.oa.report;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.adapter.ReportManagerAdapter;
import com.pelvara.app.oa.report.data.CommitInfoHolder;
import com.pelvara.app.oa.report.data.RefreshEvent;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.app.oa.report.templates.model.TemplateSimpleInfo;
import com.pelvara.app.oa.report.utils.ReportDateUtils;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class ReportManagerFragment extends BaseFragment implements View.OnClickListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.rl_date_select)
    View mLayoutDateSelect;

    @BindView(R.id.tv_report_manager_switch)
    TextView mTextViewExpand;

    @BindView(R.id.tv_date)
    TextView mTextViewDate;

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.ll_no_sub_view)
    LinearLayout mViewNo;

    /**
     * Period kind from the arguments: 1 gives a single-day label, 2 a Monday-to-Sunday range, any
     * other value a month label; it also goes to the server as the type parameter.
     */
    private int reportType = 1;
    /**
     * Whether the committed and uncommitted header panels are attached; it starts true, so the
     * first response adds them.
     */
    private boolean expanded = true;

    View rootView;
    /**
     * Assigned only in applySelectedDate, from the picked date; it is sent with every request and
     * passed to both holders.
     */
    private long reportDate;
    /**
     * First model of the current load sequence; null means no page has loaded since the last
     * reload, which makes onResume reload and the header toggle ignore clicks.
     */
    private ReportManagerModel reportModel;
    private String templateId;
    private ReportManagerAdapter reportAdapter;
    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter;
    /**
     * Header panels for the two user lists; they differ only in the last constructor argument.
     */
    CommitInfoHolder committedHolder, uncommittedHolder;
    /**
     * Last date chosen in the picker, with a one-based month; it seeds each new dialog and builds
     * the date string in applySelectedDate.
     */
    private int selectedYear, selectedMonth, selectedDay;
    private TemplateSimpleInfo templateInfo;
    /**
     * Built on the first click and reused while it is only cancelled; applySelectedDate drops it
     * so the next click builds one from the newly applied date.
     */
    private Dialog dateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportType = getArguments().getInt("type", 1);
        templateId = getArguments().getString("templateId");
        templateInfo = (TemplateSimpleInfo) getArguments().getSerializable("template_simple_info");
        GregorianCalendar calendar = new GregorianCalendar(Locale.getDefault());
        selectedYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to match the one-based month that the
        // picker and the date strings use.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Registration lasts until onDestroy, so refresh events still arrive while the view is off
        // screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so binding and initViews run only once
        // per fragment instance and the list keeps its contents.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.report_manager_fragment, null);
        ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    private void initViews() {
        mTextViewExpand.setOnClickListener(this);
        mLayoutDateSelect.setOnClickListener(this);
        mTextViewDate.setText(buildDateLabel());
        // Both holders get reportDate as it is at this point; later values reach them through
        // updateUncommitted and updateCommitted.
        uncommittedHolder = new CommitInfoHolder(getActivity(), templateInfo, reportDate, 2);
        committedHolder = new CommitInfoHolder(getActivity(), templateInfo, reportDate, 1);
        reportAdapter = new ReportManagerAdapter(getActivity(), null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Headers are added to the wrapper, not to reportAdapter, so reportAdapter.getItemCount
        // counts only report items, which onLoad uses as its offset.
        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(reportAdapter);
        mRecyclerView.setAdapter(headerFooterAdapter);
        mSwipeRefreshView.setIsRefresh(false);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_date_select:
                if (dateDialog == null)
                    dateDialog = buildDatePickerDialog();
                dateDialog.setCanceledOnTouchOutside(true);
                if (!dateDialog.isShowing())
                    dateDialog.show();
                break;
            case R.id.tv_report_manager_switch:
                // Clicks before the first page arrives are ignored, as the holders have no data
                // yet.
                if (reportModel == null) return;
                if (expanded) {
                    headerFooterAdapter.removeAllHeaderViews();
                    mTextViewExpand.setText("展开");
                } else {
                    // Only non-empty panels are re-added, uncommitted first, the same order that
                    // loadReport uses.
                    if (!uncommittedHolder.isCurrentListEmpty()) {
                        headerFooterAdapter.addHeaderView(uncommittedHolder.getHeaderView());
                    }
                    if (!committedHolder.isCurrentListEmpty()) {
                        headerFooterAdapter.addHeaderView(committedHolder.getHeaderView());
                    }
                    mTextViewExpand.setText("收起");
                }
                expanded = !expanded;
                break;
        }
    }

    /**
     * Delivered on the main thread by EventBus; only events with request code 111 trigger a
     * reload, others are ignored.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event.requestCode == 111) {
            reloadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private String buildDateLabel() {
        if (reportType == 1) {
            return ReportDateUtils.formatToday() + " " + ReportDateUtils.weekdayToday();
        } else if (reportType == 2) {
            return ReportDateUtils.formatThisMonday(new GregorianCalendar()) + "-"
                    + ReportDateUtils.formatThisSunday(new GregorianCalendar());
        } else {
            return ReportDateUtils.formatThisMonth();
        }
    }

    private void reloadData() {
        mSwipeRefreshView.showLoading();
        // Clearing the model makes the next successful response the first of a new sequence, and
        // the list is emptied so page 0 does not append to old items.
        reportModel = null;
        reportAdapter.clearItems();
        loadReport(0);
    }

    private void loadReport(final int offset) {
        // Parameters are built when the request is made, so they carry the current reportType,
        // template and reportDate.
        PelvaraRestClient.getRequest("reports/statistics").setTag(this).addParams(this.buildRequestParams(offset))
                .enqueue(new WbgResponseCallback<WbgResponse<ReportManagerModel>>() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        mSwipeRefreshView.dissmissLoading();
                        // A failed later page only resets the footer state and keeps the rows
                        // already shown; a failed first page replaces the list with the empty
                        // view.
                        if (offset > 0) {
                            mSwipeRefreshView.setState(1);
                            return;
                        }
                        mViewNo.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(WbgResponse<ReportManagerModel> response) {
                        mSwipeRefreshView.dissmissLoading();
                        ReportManagerModel model = response.data;
                        // A response without data counts as empty even for a later page, so it
                        // also hides the list.
                        if (model == null) {
                            mSwipeRefreshView.setState(2);
                            mViewNo.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            return;
                        }

                        // Kept only from the first response after a reload; later pages do not
                        // replace it.
                        if (reportModel == null)
                            reportModel = model;

                        int headerCount = 0;
                        // Headers are rebuilt on every page so they reflect the latest counts;
                        // when collapsed none are attached, but the holders below are still
                        // updated so expanding later shows this data.
                        if (expanded) {
                            headerFooterAdapter.removeAllHeaderViews();
                        }

                        uncommittedHolder.updateUncommitted(model.uncommittedUsersInfo, model.uncommitted, reportDate);
                        // A panel is attached only if its user list is present and its count is
                        // positive; headerCount tracks how many were attached, for the scroll
                        // position below.
                        if (model.uncommittedUsersInfo != null && model.uncommitted > 0) {
                            if (expanded) {
                                headerFooterAdapter.addHeaderView(uncommittedHolder.getHeaderView());
                                headerCount++;
                            }
                        }

                        committedHolder.updateCommitted(model.committedUsers, model.committed, reportDate);
                        if (model.committedUsers != null && model.committed > 0) {
                            if (expanded) {
                                headerFooterAdapter.addHeaderView(committedHolder.getHeaderView());
                                headerCount++;
                            }
                        }

                        // An empty page marks the list as having no more to load; otherwise the
                        // items are appended after those already shown.
                        if (CollectionUtils.isNullOrEmptyList(model.reportList.items)) {
                            mSwipeRefreshView.setState(2);
                        } else {
                            reportAdapter.addItems(model.reportList.items);
                            mSwipeRefreshView.setState(1);
                        }

                        // The empty view depends only on the two user lists of the first page, not
                        // on reportList, and the toggle is hidden along with the list.
                        if (offset == 0 && CollectionUtils.isNullOrEmptyList(model.committedUsers) && CollectionUtils.isNullOrEmptyList(model.uncommittedUsersInfo)) {
                            mViewNo.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            mTextViewExpand.setVisibility(View.GONE);
                        } else {
                            mTextViewExpand.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mViewNo.setVisibility(View.GONE);
                        }

                        // Both holders receive the date label text as it currently reads.
                        committedHolder.setOwnerName(mTextViewDate.getText().toString());
                        uncommittedHolder.setOwnerName(mTextViewDate.getText().toString());

                        // After the header changes the adapter is set again. The list then scrolls
                        // to the offset: the top for a reload, or the first new item after a
                        // load-more.
                        mRecyclerView.setAdapter(headerFooterAdapter);
                        // Positions in the wrapper include the headers. After a reload the offset
                        // is 0 and the list goes to the top; loading a second page at offset 20
                        // with two headers attached scrolls to position 22, the first new report.
                        mRecyclerView.getLayoutManager().scrollToPosition(offset == 0 ? 0 : offset + headerCount);
                    }
                });
    }

    /**
     * Page size is 20 reports with at most 12 users per list; offset is the count of reports
     * already loaded.
     */
    public HashMap<String, String> buildRequestParams(int offset) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(reportType));
        map.put("template", templateId);
        map.put("reportDate", String.valueOf(reportDate));
        map.put("offset", String.valueOf(offset));
        map.put("limit", String.valueOf(20));
        map.put("userLimit", "12");
        return map;
    }

    /**
     * Every callback stores the wheel values in the selected fields, but only the positive button
     * applies them, so a cancelled choice still seeds the next dialog.
     */
    private Dialog buildDatePickerDialog() {
        // monthly reports pick year and month only
        int timeType = reportType != 3 ? 7 : 3;
        return new TimePickerDialog.Builder(getActivity())
                .addFlags(timeType)
                .setYear(selectedYear)
                .setMonth(selectedMonth)
                .setDay(selectedDay)
                .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minute,
                                          int second, int spanSecond) {
                        selectedYear = year;
                        selectedMonth = month;
                        selectedDay = day;
                    }
                })
                .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View view, int year, int mon, int day, int hour, int minute,
                                        int second, int spanSecond) {
                        selectedYear = year;
                        selectedMonth = mon;
                        selectedDay = day;
                        applySelectedDate();
                    }
                })
                .setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View view, int year, int mon, int day, int hour,
                                        int minute, int second, int spanSecond) {
                        selectedYear = year;
                        selectedMonth = mon;
                        selectedDay = day;
                    }
                })
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on first display and again on any resume while no page has loaded, such as after
        // a failed first request.
        if (reportModel == null)
            reloadData();
    }

    /**
     * Builds a year-month-day string from the selected fields, parses it into reportDate, sets the
     * date label and reloads. If a parse throws, the trace is printed and the rest of the try
     * block is skipped, so the label can end up with an empty weekday or range part.
     */
    private void applySelectedDate() {
        if (reportType == 1) {
            String date = String.valueOf(selectedYear) + "年" + selectedMonth
                    + "月" + selectedDay + "日";
            String week = "";
            try {
                reportDate = StringUtils.parseChineseDate(date);
                // The pattern uses single M and d, so it accepts the unpadded month and day the
                // string was built with.
                week = ReportDateUtils.weekdayOf(new SimpleDateFormat("yyyy年M月d日").parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mTextViewDate.setText(date + " " + week);
            dateDialog = null;

            reloadData();
        } else if (reportType == 2) {
            String date = String.valueOf(selectedYear) + "年" + selectedMonth
                    + "月" + selectedDay + "日";
            String week = "";
            String lastWeek = "";
            try {
                // reportDate is parsed from the picked day itself; the label comes from
                // formatMondayOf and formatSundayOf applied to that same day.
                reportDate = StringUtils.parseChineseDate(date);
                SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");
                Date selectedDate = format.parse(date);
                week = ReportDateUtils.formatMondayOf(selectedDate);
                lastWeek = ReportDateUtils.formatSundayOf(selectedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mTextViewDate.setText(week + "-" + lastWeek);
            dateDialog = null;

            reloadData();
        } else {
            // Monthly labels carry no day, so reportDate comes from parseChineseYearMonth.
            String date = String.valueOf(selectedYear) + "年" + selectedMonth + "月";
            try {
                reportDate = StringUtils.parseChineseYearMonth(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mTextViewDate.setText(date);
            dateDialog = null;

            reloadData();
        }
    }

    @Override
    public void onLoad() {
        // Offset is the number of reports already in reportAdapter, for example 20 after one full
        // page.
        loadReport(reportAdapter.getItemCount());
    }
}
