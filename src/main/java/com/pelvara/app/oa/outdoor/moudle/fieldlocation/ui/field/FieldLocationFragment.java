/*
 * Drives the outdoor trace screen: it asks the server whether a trace is running for this device,
 * switches between a start button and an animated wave view, starts or stops ODLocationService,
 * and shows a paged list of past traces grouped by month. On creation it checks trace status,
 * loads the first page and checks permission and GPS. The start button asks for the status again,
 * and applyTrackStatusOnRestart then starts tracking locally, ends the trace or asks about another
 * device; tapping the wave view ends the trace. Paging relies on offset together with the
 * refreshing and loadingMore flags, and groupByDate uses them to decide whether a page replaces or
 * extends the adapter data. EventBus stays registered from onCreate to onDestroy, receiving
 * OpenFieldEvent and posting FieldStatusEvent after a trace ends.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.model.ODFieldResponseModel;
import com.pelvara.app.oa.outdoor.model.ODFieldStopResponseModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.event.FieldStatusEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.event.OpenFieldEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service.ODLocationService;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ApplicationPermissionUtil;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.LocationWaveView;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.PinnedHeaderListView;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.widget.ODMapView;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as both the pull-to-refresh listener (onRefresh) and the load-more listener (onLoad) of
 * mSwipeRefreshView; initViews wires both.
 */
public class FieldLocationFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;
    @BindView(R.id.turn_btn)
    ImageView mTurnOnBtn;
    @BindView(R.id.incro_text)
    TextView mIntroduText;
    @BindView(R.id.mRecyclerView)
    PinnedHeaderListView mHeaderListView;
    @BindView(R.id.mSwipeRefreshView)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.waveview)
    LocationWaveView mLocationWaveView;
    @BindView(R.id.mapview)
    ODMapView mODMapView;
    /**
     * Created in initViews, so list callbacks that read it assume the view has been created by the
     * time a response arrives.
     */
    private ODLocationAdapter adapter;
    /**
     * The other-device dialog, built on first use and shown again on later calls rather than
     * rebuilt.
     */
    private MaterialDialog dialog;
    /**
     * Number of trace items received so far, sent as the next page's offset. resetPaging sets it
     * back to zero.
     */
    private int offset = 0;
    private boolean loadingMore = false;
    /**
     * Starts true, so the first page loaded from onCreate replaces the adapter data instead of
     * being appended.
     */
    private boolean refreshing = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the EventBus deliver OpenFieldEvent to onEvent; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        /**当打开应用时，检测是否在轨迹状态**/
        checkTraceStatus(false);
        /**加载轨迹列表**/
        loadTraceList();
        /***检测GPS状态**/
        ApplicationPermissionUtil applicationPermissionUtil = new ApplicationPermissionUtil(getActivity());
        applicationPermissionUtil.checkPermissionAndGps(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.od_field_location_fragment, container, false);
        ButterKnife.bind(this, view);
        initViews(savedInstanceState);
        return view;
    }

    private void initViews(Bundle savedInstanceState) {
        mSwipeRefreshView.setOnLoadListener(this);
        mSwipeRefreshView.setOnRefreshListener(this);
        adapter = new ODLocationAdapter(getActivity());
        mHeaderListView.setAdapter(adapter);
        // The map view needs the saved state here, and it also gets the resume, pause and destroy
        // callbacks further down.
        mODMapView.onCreate(savedInstanceState);
    }

    /**
     * 查询是否是轨迹状态
     */
    private void checkTraceStatus(final boolean fromOpenButton) {
        // Each status request shows the wait dialog, and onFinish dismisses it whether the call
        // succeeded or failed.
        showWaitDialog();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("uuid", WbgApplicationLike.getUDID());
        ((GetRequest) PelvaraRestClient.getRequest("outdoorTrace/ifEnded").setTag(this))
                .addParams(parameters)
                .enqueue(new WbgResponseCallback<WbgResponse<ODFieldResponseModel>>() {

                    @Override
                    public void onSuccess(WbgResponse<ODFieldResponseModel> response) {
                        super.onSuccess(response);
                        // Drops the response if the activity is gone or finishing, so no views are
                        // touched after teardown.
                        if (getActivity() == null || getActivity().isFinishing())
                            return;
                        if (response != null) {
                            ODFieldResponseModel result = response.data;
                            if (result != null) {
                                String message = result.result;
                                if (!TextUtils.isEmpty(message)) {
                                    // The same status reply is handled in two ways: from the start
                                    // button it can start or end tracking, while on screen open it
                                    // only restores the matching UI.
                                    if (fromOpenButton) {
                                        applyTrackStatusOnRestart(StringUtils.toInt(message));
                                    }else {
                                        applyTrackStatus(StringUtils.toInt(message));
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        // With no status known, the screen falls back to the start button, and a
                        // toast is shown.
                        showStartHint();
                        App.showToast("\u60a8\u5f53\u524d\u7684\u7f51\u7edc\u72b6\u51b5\u4e0d\u4f73\u6216\u4e0d\u53ef\u7528");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }
                });
    }

    /**
     * 加载列表
     */
    private void loadTraceList() {
        Map<String, String> parameters = new HashMap<>();
        // Pages hold 20 items; an offset of 40, for example, asks for the third page.
        parameters.put("limit", String.valueOf(20));
        parameters.put("offset", String.valueOf(offset));
        ((GetRequest) PelvaraRestClient.getRequest("outdoorTrace").setTag(getActivity()))
                .addParams(parameters)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<FieldInfo>>>() {

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<FieldInfo>> response) {
                        super.onSuccess(response);
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (response != null) {
                            WbgListModel<FieldInfo> items = response.data;
                            if (items != null) {
                                List<FieldInfo> tempList = items.items;
                                if (tempList != null) {
                                    // A null page leaves offset unchanged. For a null or empty
                                    // page groupByDate empties the list on a refresh and leaves it
                                    // on a load-more.
                                    offset += tempList.size();
                                }
                                groupByDate(tempList);
                            }
                        }
                        // Runs after both refresh and load-more, so the empty view reflects the
                        // whole adapter list rather than only the last page.
                        if (adapter.getFiledData() != null){
                            updateEmptyView(adapter.getFiledData());
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        // On failure the adapter data is left as it was, and only the empty view
                        // is updated to match it.
                        if (adapter.getFiledData() != null){
                            updateEmptyView(adapter.getFiledData());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the loading and refresh indicators on both success and error, so
                        // another pull or load-more can begin.
                        mSwipeRefreshView.dissmissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        mSwipeRefreshView.setState(1);
                    }
                });
    }

    /**
     * 根据状态应用不同的UI
     */
    private void applyTrackStatus(int status) {
        // Status values are compared with StringUtils.toInt of the literals "1", "0" and "2". Any
        // other value, including one that fails to parse, falls through to the final else and
        // shows the start button.
        if (status == StringUtils.toInt("1")) {
            /**轨迹关闭状态，开始按钮可点击*/
            ODPreferences.setFieldControlEnabled(true);
            showStartHint();
        } else if (status == StringUtils.toInt("0")) {
            /**轨迹开启状态，开始按钮不可点击，可以结束*/
            ODPreferences.setFieldControlEnabled(false);
            /**开启服务*/
            startLocationService();
            showWaveView();
        } else if (status == StringUtils.toInt("2")) {
            /**其他设备开启,可以对本机开启、关闭*/
            ODPreferences.setOtherDeviceEnabled(true);
            // For status "2" the locally stored field-control flag decides the UI: if control is
            // enabled the start button is shown, otherwise local tracking resumes and the wave
            // view is shown.
            if (ODPreferences.isFieldControlEnabled()) {
                showStartHint();
            } else {
                startLocationService();
                showWaveView();
            }
        }else {
            // An unrecognised status re-enables field control so the user can start tracking
            // again.
            ODPreferences.setFieldControlEnabled(true);
            showStartHint();
        }
    }

    /**
     * 点击开启轨迹按钮后请求服务器的轨迹状态
     */
    private void applyTrackStatusOnRestart(int status){
        // Runs only after the start button is tapped. Status "1" starts tracking without switching
        // to the wave view here; the wave view shows up once onEvent receives an open
        // OpenFieldEvent.
        if (status == StringUtils.toInt("1")) {
            /**轨迹关闭状态，开启本机定位服务*/
            ODPreferences.setFieldControlEnabled(true);
            startLocationService();
        } else if (status == StringUtils.toInt("0")) {
            /**轨迹开启状态，结束轨迹*/
            ODPreferences.setFieldControlEnabled(false);
            // Status "0" ends the trace through the endtrace request instead of starting a second
            // one.
            stopTrace();
        } else if (status == StringUtils.toInt("2")) {
            /**其他设备开启,可以对本机开启、关闭*/
            showOtherDeviceDialog();
        }else {
            ODPreferences.setFieldControlEnabled(true);
            showStartHint();
        }
    }


    /**
     * 显示动画
     */
    private void showWaveView() {
        mTurnOnBtn.setVisibility(View.GONE);
        mIntroduText.setVisibility(View.GONE);
        mLocationWaveView.setVisibility(View.VISIBLE);
        mLocationWaveView.start();
    }

    /**
     * 开始Gps定位
     */
    private void startLocationService() {
        // When GPS is off the dialog is shown, but tracking still starts straight away without
        // waiting for the user's choice.
        if (!ApplicationPermissionUtil.isGpsEnabled(getActivity())) {
            //弹dialog引导开gps开关
            showGpsDialog();
        }
        ODLocationService.startTracking(getActivity());
    }

    /**
     * 停止Gps定位
     */
    private void stopLocationService() {
        ODLocationService.stopTracking(getActivity());
    }

    /**
     * 显示开始的提示
     */
    private void showStartHint() {
        // Stops the animation before hiding the wave view, then puts the start button and its text
        // back.
        mLocationWaveView.stop();
        mLocationWaveView.setVisibility(View.GONE);
        mTurnOnBtn.setVisibility(View.VISIBLE);
        mIntroduText.setVisibility(View.VISIBLE);
        // getString needs a fragment attached to a context, and this can run from a network
        // callback after detaching.
        if (getContext() != null){
            mIntroduText.setText(getString(R.string.od_field_location_start));
        }
    }

    /**
     * @功能 点击开启按钮
     */
    private void startTrackingFromButton() {
        /**检查服务器轨迹状态**/
        checkTraceStatus(true);

    }

    /**
     * Asks the server to end the trace. Local tracking stops and field control is re-enabled only
     * when the reply's result flag is true; a false result or an error leaves the local state
     * unchanged.
     */
    private void stopTrace() {
        showWaitDialog();
        PelvaraRestClient.postRequest("outdoorTrace/endtrace").setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<ODFieldStopResponseModel>>() {

                    @Override
                    public void onSuccess(WbgResponse<ODFieldStopResponseModel> response) {
                        super.onSuccess(response);
                        if (getActivity() == null || getActivity().isFinishing())
                            return;
                        if (response != null && response.data != null) {
                            ODFieldStopResponseModel result = response.data;
                            if (result.result) {
                                /**轨迹关闭状态，开始按钮可点击*/
                                showStartHint();
                                stopLocationService();
                                ODPreferences.setFieldControlEnabled(true);
                                // Tells other EventBus subscribers that the trace status has
                                // changed.
                                EventBus.getDefault().post(new FieldStatusEvent());
                                App.showToast("\u8f68\u8ff9\u5173\u95ed\u6210\u529f");
                            } else {
                                App.showToast("\u8f68\u8ff9\u5173\u95ed\u5931\u8d25");
                            }
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (!TextUtils.isEmpty(errorMsg)) {
                            App.showToast(errorMsg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }
                });
    }

    private void showOtherDeviceDialog() {
        // Built once with the current activity and reused later. Its positive button starts local
        // tracking and turns field control back on.
        if (dialog == null){
            dialog = new MaterialDialog.Builder(getActivity())
                    .title("\u63d0\u793a")
                    .content(getActivity().getResources().getString(R.string.od_other_device))
                    .positiveText("\u5f00\u542f")
                    .negativeText("\u53d6\u6d88")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startLocationService();
                            ODPreferences.setFieldControlEnabled(true);
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
        }
        dialog.show();
    }

    @OnClick(R.id.turn_btn)
    void clickTurnButton() {
        /***
         * 1、检测服务器
         * 2、根据不同的情况来弹出不同的Dialog
         * ***/
        startTrackingFromButton();
    }

    @OnClick(R.id.waveview)
    void clickWaveView() {
        // Tapping the animated wave view always sends the end-trace request, with no status check
        // before it.
        stopTrace();
    }

    /**
     * @功能 创建外勤列表的数据源
     */
    private void groupByDate(List<FieldInfo> source) {
        // Builds a flat adapter list in which each month key string is followed by that month's
        // FieldInfo items. For example, two traces in an earlier month A and one in a later month
        // B give [B, b1, A, a1, a2]. Months are ordered newest first, and items within a month
        // keep the order the server returned.
        List<Object> list = new ArrayList<>();
        Map<String, List<FieldInfo>> map = new HashMap<>();
        if (CollectionUtils.isNullOrEmptyList(source)) {
            // A refresh that finds no traces empties the list.
            if (refreshing) {
                adapter.setData(list);
            }
            return;
        }
        for (FieldInfo fieldInfo : source) {
            // The month key comes from each trace date, parsed with the compact date format and
            // then formatted as year-month, so traces from the same month share one key.
            String last = ODDateUtils.formatMillis(ODDateUtils.parseDate(fieldInfo.getTraceDate(),
                    ODDateUtils.FORMAT_DATE_COMPACT).getTime(), ODDateUtils.FORMAT_YEAR_MONTH);
            if (!map.containsKey(last)) {
                List<FieldInfo> temp = new ArrayList<>();
                temp.add(fieldInfo);
                map.put(last, temp);
            } else {
                if (CollectionUtils.isNullOrEmptyList(map.get(last))) {
                    List<FieldInfo> temp = new ArrayList<>();
                    temp.add(fieldInfo);
                    map.put(last, temp);
                } else {
                    map.get(last).add(fieldInfo);
                }
            }
        }
        Set<String> keys = map.keySet();
        ArrayList<String> arrayList = new ArrayList<>(keys);
        // The comparator parses both keys back into dates and puts later months first, giving a
        // descending order.
        Collections.sort(arrayList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                String left = (String) lhs;
                String right = (String) rhs;
                if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(right)){
                    Date leftDate = ODDateUtils.parseDate(left, ODDateUtils.FORMAT_YEAR_MONTH);
                    Date rightDate = ODDateUtils.parseDate(right, ODDateUtils.FORMAT_YEAR_MONTH);
                    long leftTime = leftDate.getTime();
                    long rightTime = rightDate.getTime();
                    if (leftTime < rightTime){
                        return 1;
                    }else if (leftTime > rightTime){
                        return -1;
                    }
                }
                // Two equal months, or a pair where either key is empty, compare as equal and keep
                // their relative order.
                return 0;
            }
        });
        for (String s : arrayList) {
            List<FieldInfo> temp = map.get(s);
            if (temp != null) {
                list.add(s);
                list.addAll(temp);
            }
        }
        // A refresh replaces the adapter data, while a load-more appends the new groups after the
        // existing ones.
        if (refreshing){
            adapter.setData(list);
        }else if (loadingMore){
            adapter.appendData(list);
        }
    }


    /**
     * Offers to open the system location settings; choosing the negative button only closes the
     * dialog.
     */
    public void showGpsDialog() {
        new MaterialDialog.Builder(getActivity())
                .title("\u662f\u5426\u5f00\u542fGPS")
                .content("\u53ea\u6709\u5f00\u542fGPS\u8bb0\u5f55\u8f68\u8ff9,\u51c6\u786e\u5ea6\u624d\u66f4\u9ad8")
                .positiveText("\u5f00\u542f")
                .negativeText("\u6682\u4e0d\u5f00\u542f")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Launched through the activity, so the settings result goes to the
                            // activity rather than this fragment. Any exception is only logged,
                            // and the dialog still closes.
                            getActivity().startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh resets the paging state first, so the reload starts at offset zero and
        // replaces the list.
        resetPaging();
        loadTraceList();
    }

    @Override
    public void onLoad() {
        // Switches to append mode; offset stays as it is, so the request picks up after the items
        // already loaded.
        refreshing = false;
        loadingMore = true;
        loadTraceList();
    }

    private void resetPaging() {
        refreshing = true;
        loadingMore = false;
        offset = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        mODMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mODMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus keeps no reference to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        mODMapView.onDestory();
    }

    private void updateEmptyView(@NonNull List<FieldInfo> list) {
        // The empty view appears only when the adapter list is empty and is hidden otherwise.
        int visiblity = CollectionUtils.isNullOrEmptyList(list) ? View.VISIBLE : View.GONE;
        mEmptyView.setVisibility(visiblity);
    }

    /**
     * Called by EventBus with an OpenFieldEvent. An open event shows the wave view, and a closed
     * one stops tracking but does not restore the start button.
     */
    public void onEvent(OpenFieldEvent event) {
        boolean isOpen = event.getOpen();
        if (isOpen) {
            /**地图上显示动画**/
            showWaveView();
        } else {
            /**停止定位服务**/
            ODLocationService.stopTracking(getActivity());
        }
    }
}
