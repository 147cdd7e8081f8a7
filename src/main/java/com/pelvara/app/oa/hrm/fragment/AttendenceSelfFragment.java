/*
 * Shows one person's attendance for a chosen attendance period in three tabs: exceptions, normal
 * records and overtime. On creation, loadDateList fetches the years and periods that have
 * attendance, picks the current ones and then loads the active tab. Each tab click slides an arrow
 * under that tab. When the slide ends, loadAttendanceList fetches the matching list from the
 * server path indexed by the tab constant and installs a fresh adapter; the exceptions response
 * also fills the three counters. Tapping an exception row opens an approval-type picker whose
 * choice starts an approval built from that row. Approval-submit events on the event bus, and
 * picking a new period, reload the list.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.hrm.HrmTableActivity;
import com.pelvara.app.oa.hrm.model.AttendanceExceptionItem;
import com.pelvara.app.oa.hrm.model.ExceptionAttendances;
import com.pelvara.app.oa.hrm.model.NormalAttendanceItem;
import com.pelvara.app.oa.hrm.model.NormalAttendances;
import com.pelvara.app.oa.hrm.model.OverTimeAttendances;
import com.pelvara.app.oa.hrm.model.OverTimeItem;
import com.pelvara.app.oa.hrm.model.TimeRecordItem;
import com.pelvara.app.oa.hrm.utils.HrmDataUtils;
import com.pelvara.app.oa.hrm.views.HrmApprovalSelector;
import com.pelvara.app.oa.hrm.views.HrmTimeGapSelector;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for both pickers: onItemSelected receives the approval-type choice and onSelect
 * receives the chosen year and period.
 */
public class AttendenceSelfFragment extends BaseFragment implements HrmApprovalSelector.OnSelect, HrmTimeGapSelector.OnTimeSelect {

    /**
     * Inflated layout root; other methods use it to look up tab labels and to attach or detach the
     * global layout listener.
     */
    View rootView;
    @BindView(R.id.over_btn)
    LinearLayout overBtn;
    @BindView(R.id.normal_btn)
    LinearLayout normalBtn;
    @BindView(R.id.error_btn)
    LinearLayout errorBtn;
    /**
     * Opens the full attendance table for the selected year and period.
     */
    @BindView(R.id.show_all_btn)
    LinearLayout selfAllBtn;
    /**
     * Arrow under the tab row; its translationX is animated to the offsets computed in
     * updateArrowPosition.
     */
    @BindView(R.id.up_arrow)
    ImageView upArrow;
    @BindView(R.id.content_layout)
    RelativeLayout contentLayout;
    /**
     * Opens the period picker and shows the selected period's label once a list load has run.
     */
    @BindView(R.id.time_btn)
    TextView timeSelectBtn;

    /**
     * Counters for normal days, exception days and overtime; they are set only from the exceptions
     * response, whichever tab is showing.
     */
    @BindView(R.id.attendance_normal)
    TextView normalCountTv;
    @BindView(R.id.attendance_error)
    TextView errorCountTv;
    @BindView(R.id.attendance_over)
    TextView overCountTv;
    @BindView(R.id.process_bar)
    ProgressBar processBar;
    @BindView(R.id.emptyview)
    LinearLayout emptyView;
    @BindView(R.id.list)
    RecyclerView recyclerView;


    /**
     * Replaced with a new adapter type on every successful load of the current tab, so its type
     * always follows the last tab that was loaded.
     */
    BaseRecyclerAdapter adapter;
    /**
     * Both pickers are created lazily on first use and then reused.
     */
    HrmApprovalSelector approvalSelector;
    HrmTimeGapSelector timeSelector;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any view exists so onItemSelected can map a picker position to a type
        // name; position i of this array is the option at index i.
        approvalTypes = getResources().getStringArray(R.array.hrm_approval_type);
        // Registered for the fragment's whole life so onEvent can reload the list; onDestroy
        // unregisters it to match.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called through the event bus. Only approval-submit events that carry a non-empty id and
     * whose approval type is not "hrm_member" reload the current tab, since such a submission may
     * change this person's exception list.
     */
    public void onEvent(StatusEvent event) {
        if (event.isApprovalSubmitEvent()) {
            String id = event.getId();
            if (id != null && !TextUtils.isEmpty(id) && !TextUtils.equals(event.getApprovalType(), "hrm_member")) {
                loadAttendanceList(currentTab);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be inflated and bound before initViews and loadDateList, because both touch
        // bound fields. The attendance list itself is not requested here; the date-list callback
        // triggers the first list load.
        rootView = inflater.inflate(R.layout.hrm_attendece_self_fragment_layout, container, false);
        ButterKnife.bind(this, rootView);
        initViews();
        loadDateList();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // From now on, every layout pass recomputes the arrow offsets and moves the arrow back to
        // its start position; switchTab detaches this listener at the first tab click.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onPause() {
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onPause();
    }

    /**
     * Call order matters: switchTab runs first but changes currentTab only when its animation
     * ends, so highlightTab still sees the old tab and can tell the click is a real change.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @OnClick({R.id.error_btn})
    public void onClickError() {
        switchTab(errorArrowX, TAB_ERROR);
        highlightTab(TAB_ERROR);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @OnClick({R.id.normal_btn})
    public void onClickNormal() {
        switchTab(normalArrowX, TAB_NORMAL);
        highlightTab(TAB_NORMAL);
        // Records a click-tracking event with a fixed event code; the same pattern follows in the
        // other tab handlers.
        PelvaraAgent.trackEvent("M10525");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @OnClick({R.id.over_btn})
    public void onClickOver() {
        switchTab(overArrowX, TAB_OVER_TIME);
        highlightTab(TAB_OVER_TIME);
        PelvaraAgent.trackEvent("M10526");
    }

    @OnClick({R.id.show_all_btn})
    public void onClickShowAll() {
        // Passes 0 as the last argument; the table screen reads the current year and period
        // indices.
        HrmTableActivity.navHrmTableActivity(getActivity(), yearIndex, monthIndex , 0);
        PelvaraAgent.trackEvent("M10527");
    }

    @OnClick({R.id.time_btn})
    public void onClickTimeSelect() {
        // The picker is built once, using the year and period indices that are current at that
        // moment; later changes come back only through onSelect.
        if (timeSelector == null) {
            initTimeSelector();
        }
        if (!timeSelector.isShowing()) {
            timeSelector.show();
        }
    }

    /**
     * Saves the chosen indices and then acts as if the exceptions tab was clicked. If exceptions
     * is already current, switchTab just reloads; otherwise the arrow slides and the reload
     * happens when the slide ends. Either way the list is fetched for the new period.
     */
    @Override
    public void onSelect(int yearIndex, int monthIndex) {
        this.yearIndex = yearIndex;
        this.monthIndex = monthIndex;
        onClickError();
    }

    /**
     * Bounds-checks the picker position against the configured types. An empty or null type name
     * is ignored. Otherwise the approval form is opened with parameters built from the exception
     * row tapped last.
     */
    @Override
    public void onItemSelected(int option) {
        if (option < approvalTypes.length) {
            String type = approvalTypes[option];
            if (type != null && !TextUtils.isEmpty(type)) {
                DataPreprocessUtil.fetchOptionsAndOpen(getContext(), type,
                        HrmDataUtils.buildAbsenceParams(selectedExceptionItem));
            }
        }
    }

    /**
     * Tab constants double as indices into apiPaths, so their values must stay 0, 1, 2 in the same
     * order as the paths.
     */
    private static final int TAB_ERROR = 0;
    private static final int TAB_NORMAL = 1;
    private static final int TAB_OVER_TIME = 2;

    private static final String[] apiPaths = new String[]{"hrm/attendance/exception", "hrm/attendance/normalList", "hrm/attendance/overTimeList"};


    /**
     * Pixel offsets for the arrow's translationX, filled by updateArrowPosition on layout. Until
     * the first layout pass they stay 0, so an early tab click would animate to 0.
     */
    int arrowHalfWidth;
    int initialArrowX;
    int errorArrowX;
    int normalArrowX;
    int overArrowX;

    /**
     * Changes only when a tab-switch animation ends; load callbacks compare against it to drop
     * responses for a tab that is no longer shown.
     */
    int currentTab = TAB_ERROR;

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateArrowPosition();
        }
    };

    /**
     * Detaching the layout listener first stops later layout passes (for example the list changing
     * visibility) from animating the arrow back to initialArrowX. Clicking the tab that is already
     * current skips the animation and reloads right away.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void switchTab(int newPosition, final int tab) {
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        if (tab == currentTab) {
            loadAttendanceList(tab);
            return;
        }
        // Animates from the arrow's current translationX to the target offset. The tab and the
        // reload only change in onAnimationEnd, so the list stays on the old tab while the arrow
        // moves.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(upArrow, "translationX", newPosition);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                currentTab = tab;
                loadAttendanceList(currentTab);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
    }

    private void highlightTab(int tab) {
        // Does nothing when the clicked tab is already current, so clicking an active tab reloads
        // without bouncing. The switch keeps exactly one of the three buttons selected.
        if (tab == currentTab) return;
        switch (tab) {
            case TAB_ERROR:
                createBounceAnimator(errorBtn, 0.85f, 1.1f).start();
                errorBtn.setSelected(true);
                normalBtn.setSelected(false);
                overBtn.setSelected(false);
                break;
            case TAB_NORMAL:
                createBounceAnimator(normalBtn, 0.85f, 1.1f).start();
                normalBtn.setSelected(true);
                errorBtn.setSelected(false);
                overBtn.setSelected(false);
                break;
            case TAB_OVER_TIME:
                createBounceAnimator(overBtn, 0.85f, 1.1f).start();
                overBtn.setSelected(true);
                errorBtn.setSelected(false);
                normalBtn.setSelected(false);
                break;
        }
    }

    private void initViews() {
        // Animates the show and hide steps of the progress bar, empty view and list inside the
        // content area.
        contentLayout.setLayoutTransition(new LayoutTransition());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Starts with the exceptions adapter and the exceptions button selected to match the
        // initial currentTab; the adapter reports 0 items until data arrives.
        adapter = new AttendanceErrorListAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        errorBtn.setSelected(true);
    }

    /**
     * Ends a load: hides the progress bar and shows either the list or the empty view, judged by
     * the current adapter's item count. onSuccess and onFinish both call it, so it runs even after
     * an error.
     */
    private void refreshListState() {
        processBar.setVisibility(View.GONE);
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        processBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Parallel lists built from the date-list response. The outer index is the year and matches
     * yearList; the inner index is the period within that year. dateRanges feeds the picker,
     * monthNames feeds the request and dateLabels feeds the time button.
     */
    List<String> yearList = new ArrayList<>();
    List<List<String>> monthNames = new ArrayList<>();
    List<List<String>> dateRanges = new ArrayList<>();
    List<List<String>> dateLabels = new ArrayList<>();

    /**
     * Selected year and period, as indices into the lists above. They stay 0 unless the date list
     * contains the current year or period, or the user picks one.
     */
    int yearIndex = 0;
    int monthIndex = 0;
    private String[] approvalTypes;

    private void loadDateList() {
        // The current year and month are taken once, when loading starts; Calendar months are
        // 0-based, hence the +1 so they compare with the server's month values.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        final int thisYear = calendar.get(Calendar.YEAR);
        final int thisMonth = calendar.get(Calendar.MONTH) + 1;

        PelvaraRestClient.get(getContext(), "hrm/attendance/dateList", null,
                new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onObject(String tag, JSONObject response) {
                        JSONArray list = JsonHelp.getJSONArray(response, "items");
                        try {
                            // Clears the lists in place instead of replacing them; the list
                            // objects themselves are the ones handed to the time picker.
                            yearList.clear();
                            monthNames.clear();
                            dateRanges.clear();
                            dateLabels.clear();
                            for (int i = 0; i < list.length(); i++) {
                                List<String> dates = new ArrayList<>();
                                List<String> monthName = new ArrayList<>();
                                List<String> label = new ArrayList<>();
                                JSONObject yearItem = list.getJSONObject(i);
                                // Points yearIndex at this entry when its year is the current one.
                                // If several entries match, the last one wins; if none does, the
                                // index keeps its old value.
                                if (JsonHelp.getInt(yearItem, "year") == thisYear) {
                                    yearIndex = i;
                                }
                                yearList.add(JsonHelp.getString(yearItem, "year"));
                                JSONArray monthArray = JsonHelp.getJSONArray(yearItem, "attendanceDates");
                                for (int j = 0; j < monthArray.length(); j++) {
                                    JSONObject monthItem = monthArray.getJSONObject(j);
                                    // Both ends use a pattern that begins with the four-digit
                                    // year, which the same-year check below relies on.
                                    String start = DateUtils.formatWithPattern(monthItem.getLong("startDate"), "yyyy年M月dd日");
                                    String end = DateUtils.formatWithPattern(monthItem.getLong("endDate"), "yyyy年M月dd日");
                                    String month = monthItem.getString("month");
                                    int monthInt = StringUtils.toInt(month);
                                    // monthIndex only follows a match inside the current year, so
                                    // a period with the same month number in another year does not
                                    // move it.
                                    if (thisMonth == monthInt && JsonHelp.getInt(yearItem, "year") == thisYear) {
                                        monthIndex = j;
                                    }
                                    dates.add(start + "-" + end);
                                    // Same year on both ends: the label drops the year from the end date
                                    if (start.substring(0, 4).equals(end.substring(0, 4))) {
                                        label.add(start + "-" + DateUtils.formatWithPattern(monthItem.getLong("endDate"), "M月dd日"));
                                    } else {
                                        label.add(start + "-" + end);
                                    }
                                    monthName.add(month);
                                }
                                dateRanges.add(dates);
                                dateLabels.add(label);
                                monthNames.add(monthName);
                            }
                            // The first list load happens only once the indices are known. If the
                            // response cannot be parsed, no list is requested and the progress bar
                            // keeps showing.
                            loadAttendanceList(currentTab);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(Context context, int statusCode, String responseString, String errorString) {
                        App.showToast(errorString);
                    }
                });
    }

    ExceptionAttendances exceptionData;
    NormalAttendances normalData;
    OverTimeAttendances overTimeData;

    /**
     * Builds the request from the selected year and period. If an index is past the end of its
     * list (for example before the date list has arrived), that parameter is left out and the
     * request is still sent. The time button is relabeled only when a label exists for the period.
     */
    private void loadAttendanceList(final int tab) {
        if (yearList == null || monthNames == null) return;
        HashMap<String, String> params = new HashMap<>();
        if (yearIndex < yearList.size()) {
            params.put("attendanceYear", yearList.get(yearIndex));
            List<String> months = monthNames.get(yearIndex);
            List<String> label = dateLabels.get(yearIndex);
            if (monthIndex < months.size()) {
                params.put("attendanceMonth", months.get(monthIndex));
                if (monthIndex < label.size()) {
                    timeSelectBtn.setText(label.get(monthIndex));
                }
            }
        }
        WbgResponseCallback callback = null;
        switch (tab) {
            case TAB_ERROR:
                callback = new WbgResponseCallback<WbgResponse<ExceptionAttendances>>() {
                    // Unlike the other tabs, the counters are updated before the current-tab
                    // check. The three totals come only from this endpoint, so they are refreshed
                    // even if the user has already moved to another tab.
                    @Override
                    public void onSuccess(WbgResponse<ExceptionAttendances> response) {
                        super.onSuccess(response);
                        exceptionData = response.data;
                        if (exceptionData != null) {
                            errorCountTv.setText(String.valueOf(exceptionData.exceptionDays));
                            normalCountTv.setText(String.valueOf(exceptionData.normalDays));
                            overCountTv.setText(String.valueOf(exceptionData.overTimes));
                        }
                        // Drops the response if the user switched tabs while it was in flight, so
                        // the list does not show another tab's rows.
                        if (tab != currentTab) return;
                        adapter = new AttendanceErrorListAdapter();
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        refreshListState();
                    }

                    @Override
                    public void onError(String res, String msg) {
                        super.onError(res, msg);
                        App.showToast(msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshListState();
                    }
                };
                break;
            case TAB_NORMAL:
                callback = new WbgResponseCallback<WbgResponse<NormalAttendances>>() {
                    @Override
                    public void onSuccess(WbgResponse<NormalAttendances> response) {
                        super.onSuccess(response);
                        // Here the check comes before storing the data, so a late response for
                        // this tab leaves normalData unchanged.
                        if (tab != currentTab) return;
                        normalData = response.data;
                        adapter = new AttendanceNormalListAdaper();
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        refreshListState();
                    }

                    @Override
                    public void onError(String res, String msg) {
                        super.onError(res, msg);
                        App.showToast(msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshListState();
                    }
                };
                break;
            case TAB_OVER_TIME:
                callback = new WbgResponseCallback<WbgResponse<OverTimeAttendances>>() {
                    @Override
                    public void onSuccess(WbgResponse<OverTimeAttendances> response) {
                        super.onSuccess(response);
                        if (tab != currentTab) return;
                        overTimeData = response.data;
                        adapter = new AttendanceOverListAdapter();
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        refreshListState();
                    }

                    @Override
                    public void onError(String res, String msg) {
                        super.onError(res, msg);
                        App.showToast(msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshListState();
                    }
                };
                break;
        }
        // With an unknown tab no callback is made and nothing is requested. Otherwise the loading
        // state is shown first, and the callback's finish handler clears it. apiPaths[tab] picks
        // the endpoint by tab index.
        if (callback != null) {
            showLoading();
            PelvaraRestClient.get(this, apiPaths[tab], params, callback);
        }
    }

    /**
     * Hands the picker the year list and the per-year date ranges, so option positions line up
     * with yearIndex and monthIndex in onSelect.
     */
    private void initTimeSelector() {
        timeSelector = new HrmTimeGapSelector(getActivity(), yearIndex, monthIndex);
        timeSelector.setPrimaryOptions(yearList);
        timeSelector.setSecondaryOptions(dateRanges);
        timeSelector.setOnTimeSelectListener(this);
    }

    private void initApprovalSelector() {
        approvalSelector = new HrmApprovalSelector(getActivity());
        approvalSelector.setOnSelectListener(this);
    }

    // Computes the arrow offsets that center it under each tab's label
    private void updateArrowPosition() {
        int errorLabelWidth = rootView.findViewById(R.id.error_hint).getMeasuredWidth();
        int errorLabelLeft = (int) rootView.findViewById(R.id.error_hint).getX();
        int errorBtnLeft = (int) rootView.findViewById(R.id.error_btn).getX();

        int normalLabelWidth = rootView.findViewById(R.id.normal_hint).getMeasuredWidth();
        int normalLabelLeft = (int) rootView.findViewById(R.id.normal_hint).getX();
        int normalBtnLeft = (int) rootView.findViewById(R.id.normal_btn).getX();

        int overTimeLabelWidth = rootView.findViewById(R.id.over_hint).getMeasuredWidth();
        int overTimeLabelLeft = (int) rootView.findViewById(R.id.over_hint).getX();
        int overTimeBtnLeft = (int) rootView.findViewById(R.id.over_btn).getX();

        arrowHalfWidth = upArrow.getMeasuredWidth() / 2;
        // initialArrowX leaves out the button's own left edge, unlike errorArrowX; the arrow is
        // animated there on every layout pass while the listener is attached.
        initialArrowX = errorLabelLeft + errorLabelWidth / 2 - arrowHalfWidth / 2;
        errorArrowX = errorBtnLeft + errorLabelLeft + errorLabelWidth / 2 - arrowHalfWidth / 2;
        normalArrowX = normalBtnLeft + normalLabelLeft + normalLabelWidth / 2 - arrowHalfWidth / 2;
        overArrowX = overTimeBtnLeft + overTimeLabelLeft + overTimeLabelWidth / 2 - arrowHalfWidth / 2;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(upArrow, "translationX", initialArrowX);
        objectAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ObjectAnimator createBounceAnimator(View view, float toScaleSmall, float toScaleBig) {
        Keyframe kf0 = Keyframe.ofFloat(0, 1);
        Keyframe kf1 = Keyframe.ofFloat(.275f, toScaleSmall);
        Keyframe kf2 = Keyframe.ofFloat(.69f, toScaleBig);
        Keyframe kf3 = Keyframe.ofFloat(1f, 1);

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("scaleX", kf0, kf1, kf2, kf3);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("scaleY", kf0, kf1, kf2, kf3);

        return ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
    }

    /**
     * Exception row tapped last; set just before the approval picker opens and read in
     * onItemSelected.
     */
    AttendanceExceptionItem selectedExceptionItem;

    /**
     * Lists normalData.items; it reads the fragment field on every call, so it shows whatever the
     * last accepted normal-tab response stored.
     */
    class AttendanceNormalListAdaper extends BaseRecyclerAdapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AttendanceNormalViewHolder realHolder = (AttendanceNormalViewHolder) holder;
            bindHolder(realHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }


        @Override
        public int getItemCount() {
            // Returns 0 when no data or no item list has arrived, which makes refreshListState
            // show the empty view.
            if (normalData != null && normalData.items != null) return normalData.items.size();
            return 0;
        }

        public AttendanceNormalViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_attdence_normal_list_item, parent, false);
            return new AttendanceNormalViewHolder(view);
        }

        public void bindHolder(AttendanceNormalViewHolder holder, int position) {
            // A null entry in the list leaves the recycled row with its old text rather than
            // clearing it.
            NormalAttendanceItem item = normalData.items.get(position);
            if (item != null) {
                holder.bind(item);
            }
        }
    }

    /**
     * Same pattern as the normal adapter, reading overTimeData.items.
     */
    class AttendanceOverListAdapter extends BaseRecyclerAdapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AttendanceOverViewHolder realHolder = (AttendanceOverViewHolder) holder;
            bindHolder(realHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }


        @Override
        public int getItemCount() {
            if (overTimeData != null && overTimeData.items != null) return overTimeData.items.size();
            return 0;
        }

        public AttendanceOverViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_attdence_over_list_item, parent, false);
            return new AttendanceOverViewHolder(view);
        }

        public void bindHolder(AttendanceOverViewHolder holder, int position) {
            OverTimeItem item = overTimeData.items.get(position);
            if (item != null) {
                holder.bind(item);
            }
        }
    }

    /**
     * One overtime row: start and end dates, each with a short weekday, plus start and end times.
     */
    class AttendanceOverViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.from_date)
        public TextView from_date;
        @BindView(R.id.from_time)
        public TextView from_time;
        @BindView(R.id.to_date)
        public TextView to_date;
        @BindView(R.id.to_time)
        public TextView to_time;

        public AttendanceOverViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(OverTimeItem item) {
            // startDate is a string here; it is turned into a long for the date pattern and passed
            // as a string to the weekday and time helpers.
            from_date.setText(String.format("%s/%s", DateUtils.formatWithPattern(StringUtils.toLong(item.startDate), "MM月dd日"), DateUtils.getWeekdayShort(item.startDate)));
            from_time.setText(DateUtils.formatTime(item.startDate));
            to_date.setText(String.format("%s/%s", DateUtils.formatWithPattern(StringUtils.toLong(item.endDate), "MM月dd日"), DateUtils.getWeekdayShort(item.endDate)));
            to_time.setText(DateUtils.formatTime(item.endDate));
        }
    }

    /**
     * One normal-attendance row: the day, plus every clock record of that day rendered as HTML.
     */
    class AttendanceNormalViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.date)
        public TextView date;
        @BindView(R.id.time)
        public TextView time;
        @BindView(R.id.time_content)
        public TextView time_content;

        public AttendanceNormalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(NormalAttendanceItem item) {
            date.setText(DateUtils.formatChineseDayTimeSmart(item.date));
            time.setText(DateUtils.formatDayTimeSmart(item.date));
            StringBuilder stringBuilder = new StringBuilder();
            // Each record shows its actual clockTime, or its scheduled timePoint when clockTime is
            // 0. A clockType 1 record is followed by a grey " / " and a clockType 2 record by a
            // line break, except after the last record. For example, [type 1 with clockTime 0,
            // type 2, type 1, type 2] gives "scheduled / clock<br>clock / clock".
            if (item.attendanceDatas != null) {
                for (int i = 0; i < item.attendanceDatas.size(); i++) {
                    TimeRecordItem record = item.attendanceDatas.get(i);
                    if (record.clockTime == 0) {
                        stringBuilder.append(DateUtils.formatTime(String.valueOf(record.timePoint)));
                    } else {
                        stringBuilder.append(DateUtils.formatTime(String.valueOf(record.clockTime)));
                    }
                    if (1 == record.clockType) {
                        stringBuilder.append("<font color=\"#CCCCCC\"> / </font>");
                    } else if (2 == record.clockType) {
                        if (i != item.attendanceDatas.size() - 1) {
                            stringBuilder.append("<br>");
                        }
                    }

                }
            }

            // The text is built as HTML so the grey separator and the line breaks render; other
            // clockType values add no separator.
            time_content.setText(Html.fromHtml(stringBuilder.toString()));
        }
    }

    /**
     * Lists exceptionData.attendanceExceptions; each bound row opens the approval picker when
     * tapped.
     */
    class AttendanceErrorListAdapter extends BaseRecyclerAdapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AttendanceErrorViewHolder realHolder = (AttendanceErrorViewHolder) holder;
            bindHolder(realHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }


        @Override
        public int getItemCount() {
            if (exceptionData != null && exceptionData.attendanceExceptions != null)
                return exceptionData.attendanceExceptions.size();
            return 0;
        }

        public AttendanceErrorViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_attdence_error_list_item, parent, false);
            return new AttendanceErrorViewHolder(view);
        }

        public void bindHolder(AttendanceErrorViewHolder holder, int position) {
            AttendanceExceptionItem item = exceptionData.attendanceExceptions.get(position);
            if (item != null) {
                AttendanceErrorViewHolder errorHolder = holder;
                errorHolder.bind(item);
            }
        }
    }

    /**
     * One exception row: day of month, long weekday, the exception text, an optional clock time
     * and an appeal label.
     */
    class AttendanceErrorViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.date)
        public TextView date;
        @BindView(R.id.time)
        public TextView time;
        @BindView(R.id.content)
        public TextView content;
        @BindView(R.id.desc)
        public TextView desc;
        @BindView(R.id.arrow)
        public ImageView arrow;
        @BindView(R.id.process)
        public LinearLayout processLayout;
        @BindView(R.id.process_tv)
        public TextView process;




        public AttendanceErrorViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final AttendanceExceptionItem item) {
            date.setText(DateUtils.getDayOfMonth(item.attendanceDate));
            time.setText(DateUtils.getWeekdayLong(StringUtils.toLong(item.attendanceDate)));
            // The clock time is shown only when it is positive; hiding it otherwise also clears
            // any value left from a recycled row.
            if (item.clockTime > 0) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(DateUtils.formatTime(String.valueOf(item.clockTime)));
            } else {
                desc.setVisibility(View.GONE);
            }
            process.setText("申诉");
            // A new listener is set on each bind so the click always refers to this row's item.
            // The single-click listener keeps repeated taps from acting twice.
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    PelvaraAgent.trackEvent("M10528");
                    if (approvalSelector == null) {
                        initApprovalSelector();
                    }
                    // The item is stored only when the picker is actually about to open, so a tap
                    // while it is already showing does not change which row onItemSelected will
                    // use.
                    if (approvalSelector != null && !approvalSelector.isShowing()) {
                        selectedExceptionItem = item;
                        approvalSelector.show();
                    }
                }
            });
            arrow.setVisibility(View.VISIBLE);
            content.setText(item.exception);
        }
    }
}
