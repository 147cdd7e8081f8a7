/*
 * Searches points of interest by keyword within the city passed in the intent and returns the
 * chosen one to the caller. Each text change clears the list and starts a new search from page 0,
 * and pull-to-refresh does the same. Loading more requests the next page and appends its results.
 * Every request uses a new PoiSearch that is destroyed when its result arrives, and results for a
 * keyword that has changed in the meantime are dropped.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerPoiAdapter;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户POI地址搜索
 */

public class CrmPoiSearchActivity extends RootActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        RecyclerViewOnItemClickListener,
        CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.poi_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.et_search)
    ClearEditText etSearch;
    @BindView(R.id.tv_search_result)
    TextView tvSearchResult;

    /**
     * Current search text; it starts empty, so no search runs until the user types.
     */
    private String keyword = "";

    /**
     * City passed to searchInCity, taken from the intent as is.
     */
    private String cityCode;
    /**
     * Page to request: 0 for a new search, raised by onLoad and lowered again when a later page
     * comes back empty.
     */
    private int currentPage;
    /**
     * Single backing list for the adapter and for onItemClick; the results of each page are
     * appended here.
     */
    private List<PoiData> pois = new ArrayList<>();

    public static Intent buildIntent(Context context, String cityCode) {
        Intent intent = new Intent(context, CrmPoiSearchActivity.class);
        intent.putExtra("city_code", cityCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_poi);
        ButterKnife.bind(this);
        initToolbar();
        cityCode = getIntent().getStringExtra("city_code");
        initViews();
    }

    private void initViews() {
        etSearch.setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CustomerPoiAdapter adapter = new CustomerPoiAdapter(this, pois);
        // The adapter is wrapped, so later updates are notified through
        // mRecyclerView.getAdapter(), which returns the wrapper.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);
        adapter.setOnItemClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke restarts the search with the full text.
                keyword = String.valueOf(s);
                resetSearch();
            }
        });
        initEmptyView();
    }

    /**
     * Page and list must be reset before searchPoi; otherwise the first page for the new keyword
     * would be appended after the old results.
     */
    private void resetSearch() {
        currentPage = 0;
        pois.clear();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRefreshView.setState(1);
        searchPoi();
    }

    private void searchPoi() {
        // An empty keyword only stops the refresh indicator, leaving the list that resetSearch
        // cleared.
        if (TextUtils.isEmpty(keyword)) {
            mRefreshView.setRefreshing(false);
            return;
        }
        // Captures the keyword this request was made for, so the callback can detect that the text
        // changed while the request was pending.
        final String searchKeyword = keyword;
        final PoiSearch search = PoiSearch.newInstance();
        search.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                mRefreshView.setRefreshing(false);
                // Each PoiSearch serves one request and is released here, before the stale check,
                // so dropped responses are released too.
                search.destroy();
                if (!TextUtils.equals(searchKeyword, keyword))
                    return;
                List<PoiInfo> allPois;
                allPois = poiResult.getAllPoi();
                if (allPois != null && allPois.size() > 0) {
                    tvSearchResult.setVisibility(View.VISIBLE);
                    for (PoiInfo info : allPois) {
                        PoiData poiData = new PoiData();
                        poiData.latitude = info.getLocation().latitude;
                        poiData.longitude = info.getLocation().longitude;
                        poiData.addressTitle = info.getName();
                        poiData.addressDetail = info.getAddress();
                        poiData.province = info.getProvince();
                        poiData.city = info.getCity();
                        poiData.cityCode = info.getPostCode();
                        poiData.district = info.getArea();
                        // Entries without a name or an address are skipped, so a page of up to 20
                        // results may add fewer rows.
                        if (!TextUtils.isEmpty(poiData.addressTitle) &&
                                !TextUtils.isEmpty(poiData.addressDetail)) {
                            pois.add(poiData);
                        }
                    }
                    mRefreshView.setState(1);
                } else if (allPois == null || allPois.size() == 0) {
                    if (pois.size() != 0) {
                        mRefreshView.setState(2);
                        --currentPage;
                    }
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mEmptyView.setVisibility(pois.isEmpty() ? View.VISIBLE : View.GONE);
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
        });
        PoiCitySearchOption option = new PoiCitySearchOption();
        option.city(cityCode);
        option.keyword(keyword);
        // Up to 20 results per page, requested at currentPage.
        option.pageCapacity(20);
        option.pageNum(currentPage);
        option.scope(2);
        search.searchInCity(option);
    }

    private void initEmptyView() {
        ImageView emptyImage = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_search);
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_title)).setText("没有搜索到相关结果");
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_hint)).setText("");
    }

    @Override
    public void onRefresh() {
        resetSearch();
    }

    @Override
    public void onLoad() {
        currentPage += 1;
        searchPoi();
    }

    @Override
    public void onItemClick(View v, int position) {
        PoiData data = pois.get(position);
        if (data != null) {
            Intent data2 = new Intent();
            data2.putExtra("poidata", data);
            setResult(RESULT_OK, data2);
            finish();
        }
    }
}
