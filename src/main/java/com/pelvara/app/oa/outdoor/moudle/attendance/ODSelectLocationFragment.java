/*
 * Shows places near a center point so the user can pick a location, using Baidu's nearby POI
 * search. initView builds the adapter and runs the first search. Each search result is appended
 * after one or two fixed entries: the center point, and the current location when targetIndex is
 * 0. Pull-to-refresh restarts from page 0, and load-more requests the next page. Item taps and
 * this fragment's own listener exchange ODSelectLatLngEvent over EventBus, which decides whether
 * this fragment's list shows a selection mark. The setters must run before the view is created,
 * because initView and searchPoi read centerData, targetIndex, currentData and poiInfo.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.outdoor.model.ODPoiInfo;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.other.adapter.PoiListAdapter;
import com.pelvara.app.oa.outdoor.other.event.ODSelectLatLngEvent;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址信息
 */
public class ODSelectLocationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,CustomSwipeRefreshView.OnLoadListener {
    private CustomSwipeRefreshView swipeRefreshView;
    private PoiListAdapter adapter;
    private List<PoiData> poiDataList = new ArrayList<>();
    /**
     * Index last announced through an ODSelectLatLngEvent. It starts at 0 and is updated by item
     * taps and by onEventMainThread.
     */
    private int selectedIndex;
    /**
     * Index this fragment answers to. The selection mark shows only when selectedIndex equals it,
     * and index 0 also gets the current-location entry and automatic selection.
     */
    private int targetIndex;
    private PoiData centerData;
    /**
     * Next result page to request. It is reset to 0 on init and refresh, and advanced only when a
     * page returns POIs.
     */
    private int pageIndex = 0;
    private PoiData currentData;
    private ODPoiInfo poiInfo;//查询范围
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, before the view exists, so onEventMainThread guards against a null
        // adapter. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    public void setPoiInfo(ODPoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    public void setCenterData(PoiData centerData) {
        this.centerData = centerData;
    }

    public void setTargetIndex(int targetIndex) {
        this.targetIndex = targetIndex;
    }

    public void setCurrentData(PoiData currentData) {
        this.currentData = currentData;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.od_select_location_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshView = (CustomSwipeRefreshView) view.findViewById(R.id.mSwipeRefreshView);
        poiDataList.clear();
        // Both indexes default to 0, so a fragment with targetIndex 0 shows selection marks from
        // the start unless an event has changed selectedIndex.
        adapter = new PoiListAdapter(getActivity(), poiDataList,selectedIndex==targetIndex);
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are ignored, as are positions for which the adapter returns
                // no PoiData.
                if(position<0){
                    return;
                }
                PoiData selectedData = adapter.getPoi(position);
                if(selectedData == null){
                    return;
                }
                // The place is posted first and the index second. Every registered fragment, this
                // one included, receives the index event in onEventMainThread and turns its
                // selection mark on or off.
                selectedIndex = targetIndex;
                EventBus.getDefault().post(new ODSelectLatLngEvent(selectedData));
                EventBus.getDefault().post(new ODSelectLatLngEvent(selectedIndex));
            }
        });
        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setOnRefreshListener(this);
        pageIndex = 0;
        // isInit is true, so the center entry (and for index 0 the current location) is put ahead
        // of the first page.
        searchPoi(centerData,true);
    }

    private void searchPoi(PoiData poiData,boolean isInit){
        // With no center there is nothing to search around, so the list is emptied and no request
        // is made.
        if(poiData == null){
            poiDataList.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        LatLng centerPoint = new LatLng(poiData.latitude, poiData.longitude);
        if(isInit){
            poiDataList.add(poiData);
        }
        // Head of the list for index 0 with a current location: [center, current, results...].
        // selectCurrentLocation relies on this order.
        if(isInit && targetIndex == 0 && currentData != null) {
           poiDataList.add(currentData);
        }

        // A new PoiSearch is created for each request and destroyed inside its own callback once
        // the page has been merged.
        final PoiSearch mPoiSearch = PoiSearch.newInstance();
        //POI搜索监听
        OnGetPoiSearchResultListener mOnGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // Stops the refresh spinner and resets the load state before the results are
                // merged.
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setState(2);
                // This local list shadows the field. Converted results collect here first and are
                // appended to the field below.
                List<PoiData> poiDataList = new ArrayList<>();
                List<PoiInfo> poiInfoList = result.getAllPoi();
                if (poiInfoList != null) {
                    for (PoiInfo opi : poiInfoList) {
                        poiDataList.add(convertPoiInfo(opi));
                    }
                    // A page without POIs leaves pageIndex unchanged, so the next load-more asks
                    // for the same page again.
                    pageIndex++;
                }
                ODSelectLocationFragment.this.poiDataList.addAll(poiDataList);
                adapter.notifyDataSetChanged();
                // Runs after every page, load-more included, so the default selection is
                // re-applied each time results arrive.
                selectCurrentLocation();
                mPoiSearch.destroy();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        };
        mPoiSearch.setOnGetPoiSearchResultListener(mOnGetPoiSearchResultListener);
        // The keywords are joined with '$'. When poiInfo.id is nonzero, the configured keyword
        // comes first and '|' separators in searchKey become '$'. For example, keyWord "A" and
        // searchKey "B|C" give "A$B$C".
        String key = "写字楼$小区$公司$商务住宅$公司企业";
        if(poiInfo.id!=0){
            key = poiInfo.keyWord+"$"+poiInfo.searchKey.replace("|","$");
        }
        PelvaraLog.trace("key=="+key);
        //创建PoiNearbySearchOption 对象
        PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
        //检索的中心点坐标
        poiNearbySearchOption.location(new LatLng(centerPoint.latitude,centerPoint.longitude));
        // The search radius is 500 meters around the center point.
        poiNearbySearchOption.radius(500);
        //检索内容，关键字
        poiNearbySearchOption.keyword(key);
        poiNearbySearchOption.pageNum(pageIndex);
        poiNearbySearchOption.scope(2);
        mPoiSearch.searchNearby(poiNearbySearchOption);
    }

    @Override
    public void onLoad() {
        // isInit is false, so no head entries are re-added and the next page is simply appended.
        searchPoi(centerData,false);
    }

    @Override
    public void onRefresh() {
        // Clears the list and page counter before searching, so the head entries are rebuilt
        // exactly once.
        pageIndex = 0;
        poiDataList.clear();
        adapter.notifyDataSetChanged();
        searchPoi(centerData,true);
    }

    private void selectCurrentLocation() {
        // Only the index-0 fragment that is currently selected picks a default. It picks position
        // 0 (the center), or position 1 (the current location) when currentData exists, matching
        // the order built in searchPoi.
        if (targetIndex == 0 && selectedIndex == 0) {
            int selected = 0;
            adapter.setSelectedPosition(selected);
            if (currentData != null) {
                selected = 1;
                adapter.setSelectedPosition(selected);
            }
            if (adapter.getSelectedPosition() <= adapter.getItemCount()) {
                // Posts the chosen default place so listeners receive a location without any tap.
                EventBus.getDefault().post(new ODSelectLatLngEvent(adapter.getPoi(adapter.getSelectedPosition())));
            }
        }
    }

    private PoiData convertPoiInfo(PoiInfo poiInfo) {
        // Builds a PoiData from a Baidu PoiInfo. The title falls back to the address when the name
        // is empty.
        if (poiInfo == null){
            return null;
        }
        PoiData model = new PoiData();
        model.latitude = poiInfo.getLocation().latitude;
        model.longitude = poiInfo.getLocation().longitude;
        model.mapVendor = 1;
        if (!TextUtils.isEmpty(poiInfo.getName())) {
            model.addressTitle = poiInfo.getName();
        } else {
            model.addressTitle = poiInfo.getAddress();
        }
        model.addressDetail = poiInfo.getAddress();
        model.cityCode = poiInfo.getPostCode();
        model.province = poiInfo.getProvince();
        model.city = poiInfo.getCity();
        model.district = poiInfo.getArea();

        StringBuilder addressBuilder = new StringBuilder();
        // A null address is treated as "" so the contains checks below cannot fail.
        String detail = model.addressDetail == null ? "" : model.addressDetail;
        // Province, city and district are prefixed only when the address does not already contain
        // them, and the city is skipped when it equals the province. For example, province "P",
        // city "P", district "D" and address "Road 1" give "PDRoad 1", while address "D Road 1"
        // gives "PD Road 1".
        if (model.province != null && !detail.contains(model.province)) {
            addressBuilder.append(model.province);
        }
        if (model.city != null && !detail.contains(model.city) && !model.city.equals(model.province)) {
            addressBuilder.append(model.city);
        }
        if (model.district != null && !detail.contains(model.district)) {
            addressBuilder.append(model.district);
        }
        addressBuilder.append(detail);
        model.addressDetail = addressBuilder.toString();
        return model;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread by EventBus. It records the announced index and shows selection
     * marks only when that index is this fragment's targetIndex.
     */
    public void onEventMainThread(ODSelectLatLngEvent event){
        if(event == null || adapter == null){
            return;
        }
        selectedIndex = event.getPosition();
        adapter.setShowSelect(event.getPosition() == targetIndex);
    }
}
