/*
 * Lets the user type a place name and pick one matching map point, which is returned to the
 * caller. Each edit clears the list, bumps searchGeneration and posts a delayed handler message.
 * When that message fires, searchInCity queries the city of currentPoi, and if the city has
 * nothing, searchNearby queries around currentPoi's coordinates within SEARCH_RADIUS. Both result
 * listeners turn PoiInfo entries into PoiData and append them to poiResults, the list the adapter
 * shows; a listener drops its whole answer if the generation has changed, so results of an older
 * query never mix into the list. Tapping a row posts a PoiSelectedEvent, returns the row as the
 * "data_poi" extra with RESULT_CODE_SEARCH_LOCATION and finishes.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.other.adapter.PoiListAdapter;
import com.pelvara.app.oa.outdoor.other.event.PoiSelectedEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.qiyu.wbg.ContextUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectChatPoiSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TextView.OnEditorActionListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Radius passed to the nearby search around currentPoi's coordinates.
     */
    public static final int SEARCH_RADIUS = 5000;
    /**
     * Set once from the "_current_poi" extra. Both searches read it (its city or its coordinates),
     * so it must be present before any search runs.
     */
    private PoiData currentPoi;
    /**
     * The row the user chose, or an empty PoiData created on the first text edit. The OK menu item
     * returns it only when it is non-null.
     */
    private PoiData selectedPoi;
    /**
     * Backing list shared with PoiListAdapter. It is cleared for each new query, every accepted
     * search result is appended to it, and its size also picks the next page to request.
     */
    private List<PoiData> poiResults;
    /**
     * Incremented whenever poiResults is cleared for a new query. Each search captures the value
     * when it starts and ignores its results if the value has changed since.
     */
    private int searchGeneration;

    @BindView(R.id.search_result)
    TextView mTxtSearchResult;
    @BindView(R.id.edit_text_search)
    EditText mEdtSearch;
    @BindView(R.id.poi_list)
    RecyclerView mRclPoiList;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.empty_view)
    View mViewEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.reInit();
        setContentView(R.layout.activity_select_chat_poi_search);
        ButterKnife.bind(this);
        loadCurrentPoi(getIntent());
        initViews();
        initListeners();

        // Asks for both location permissions only when neither is held; holding either one skips
        // the request.
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) && !checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_LOCATION);
        }
    }

    public static final int PERMISSION_LOCATION = 17;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_LOCATION) {
            // The first entry is ACCESS_FINE_LOCATION, since it is requested first. An empty
            // array, which Android delivers when the request is interrupted, counts as a denial.
            // The Snackbar is only a warning, and searches still run.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(mSwipeRefreshView,  "定位权限被禁止, 您将无法获取准确的搜索结果,\n您可以去设置>权限管理中打开", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    private void loadCurrentPoi(Intent intent) {
        // Cast without a null check, so a missing extra leaves currentPoi null.
        currentPoi = (PoiData) intent.getSerializableExtra("_current_poi");
    }

    private void initViews() {
        initToolbar();
        setTitle(getIntent().getStringExtra("title"));

        mEdtSearch.setHint("请输入搜索位置");

        poiResults = new ArrayList<>();
        mRclPoiList.setLayoutManager(new LinearLayoutManager(this));
        PoiListAdapter poiListAdapter = new PoiListAdapter(this, poiResults);
        // mRclPoiList.getAdapter() returns this wrapper, so the notifyDataSetChanged calls
        // elsewhere are made on the wrapper rather than on poiListAdapter.
        mRclPoiList.setAdapter(new HeaderAndFooterRecyclerViewAdapter(poiListAdapter));
        poiListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are ignored; any other position indexes straight into
                // poiResults.
                if (position < 0) return;
                // The selection goes out both as an EventBus event and as the activity result, so
                // listeners on either path receive the same PoiData.
                EventBus.getDefault().post(new PoiSelectedEvent(poiResults.get(position)));
                Intent data = new Intent();
                selectedPoi = poiResults.get(position);
                data.putExtra("data_poi", selectedPoi);
                setResult(RESULT_CODE_SEARCH_LOCATION, data);
                finish();
            }
        });

        mViewEmpty.setVisibility(View.GONE);
    }

    public static final int RESULT_CODE_SEARCH_LOCATION = 107;

    @Override
    public void onClick(View v) {
    }

    /**
     * While true, every edit schedules a search. When false, the next edit is skipped and the flag
     * goes back to true, so it suppresses exactly one edit.
     */
    private boolean skipNextSearch = true;

    private void initListeners() {
        mEdtSearch.setOnEditorActionListener(this);
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit makes selectedPoi non-null, so after typing, the OK item returns an
                // empty PoiData if no row was picked.
                if (selectedPoi == null) {
                    selectedPoi = new PoiData();
                }
                if (skipNextSearch) {
                    poiResults.clear();
                    // Bumping the generation here makes any search still in flight discard its
                    // results instead of appending them to the cleared list.
                    searchGeneration++;
                    mRclPoiList.getAdapter().notifyDataSetChanged();
                    mSwipeRefreshView.setState(2);
                    // Removing the queued message restarts the delay. For example, typing "abc"
                    // quickly produces one search for "abc" instead of three.
                    cancelPendingSearch();
                    // debounce: search 500 ms after the last edit
                    Message message = searchHandler.obtainMessage(0);
                    // The query is trimmed here, while the search-key and load-more paths pass the
                    // raw text.
                    message.obj = mEdtSearch.getText().toString().trim();
                    searchHandler.sendMessageDelayed(message, 500);
                } else {
                    skipNextSearch = true;
                }
            }
        });
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    private void searchNearby(String query) {
        // Captured so the callback can tell whether a newer query cleared the list while this
        // request was running.
        final int generation = searchGeneration;
        final PoiSearch poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // Each request uses its own PoiSearch, destroyed on its first result. The loading
                // indicator is dismissed even when the result is then discarded as stale.
                poiSearch.destroy();
                mSwipeRefreshView.dissmissLoading();
                if (generation != searchGeneration) return;
                List<PoiInfo> results = poiResult.getAllPoi();
                // A null or empty answer adds nothing and leaves poiResults unchanged.
                if (results != null && results.size() > 0) {
                    for (PoiInfo result : results) {
                        PoiData data = new PoiData();
                        data.latitude = result.getLocation().latitude;
                        data.longitude = result.getLocation().longitude;
                        data.addressTitle = result.getName();
                        data.addressDetail = result.getAddress();
                        data.province = result.getProvince();
                        data.city = result.getCity();
                        data.cityCode = result.getPostCode();
                        data.district = result.getArea();
                        // Entries without a name or an address are dropped, so the list can end up
                        // empty even when the search returned hits.
                        if (!TextUtils.isEmpty(data.addressTitle) && !TextUtils.isEmpty(data.addressDetail)) {
                            poiResults.add(data);
                        }
                    }
                    PelvaraLog.debug("dev-outdoor-search", "size after filter: " + poiResults.size());
                    mRclPoiList.getAdapter().notifyDataSetChanged();
                    // The empty message needs both conditions; otherwise the list is shown, even
                    // if it has no rows.
                    if (poiResults.size() == 0 && currentPoi != null) {
                        showEmptyMessage("找到0个搜索结果");
                    } else {
                        mTxtSearchResult.setVisibility(View.VISIBLE);
                        showResultList();
                    }
                    mSwipeRefreshView.setState(1);
                } else {
                    mSwipeRefreshView.setState(2);
                }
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
        mSwipeRefreshView.showLoading();
        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
        nearbySearchOption.location(new LatLng(currentPoi.latitude, currentPoi.longitude));
        nearbySearchOption.radius(SEARCH_RADIUS);
        nearbySearchOption.keyword(query);
        nearbySearchOption.pageCapacity(30);
        // The page index comes from how many rows are already shown, at 30 rows per page. With 0
        // rows it requests page 0, with 30 rows page 1, and with 45 rows 45/30=1 plus 1 for the
        // remainder, so page 2.
        nearbySearchOption.pageNum(poiResults.size() / 30 + (poiResults.size() % 30 == 0 ? 0 : 1));
        nearbySearchOption.scope(2);
        poiSearch.searchNearby(nearbySearchOption);
    }

    private void searchInCity(String query) {
        // The list is shown before the empty-query check, so clearing the search box leaves the
        // empty list visible instead of the empty message.
        showResultList();
        if (TextUtils.isEmpty(query)) return;
        final int generation = searchGeneration;
        final PoiSearch poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                poiSearch.destroy();
                mSwipeRefreshView.dissmissLoading();
                // Same staleness check as in searchNearby.
                if (generation != searchGeneration) return;
                List<PoiInfo> results = poiResult.getAllPoi();
                if (results == null || results.size() == 0) {
                    // nothing in the city, fall back to a nearby search
                    mSwipeRefreshView.setState(2);
                    // The staleness check has already passed, so the nearby search captures the
                    // same generation and still appends to this query's list.
                    searchNearby(query);
                } else {
                    for (PoiInfo result : results) {
                        PoiData data = new PoiData();
                        data.latitude = result.getLocation().latitude;
                        data.longitude = result.getLocation().longitude;
                        data.addressTitle = result.getName();
                        data.addressDetail = result.getAddress();
                        data.province = result.getProvince();
                        data.city = result.getCity();
                        data.cityCode = result.getPostCode();
                        data.district = result.getArea();
                        if (!TextUtils.isEmpty(data.addressTitle) && !TextUtils.isEmpty(data.addressDetail)) {
                            poiResults.add(data);
                        }
                    }
                    PelvaraLog.debug("dev-outdoor-search", "size after filter: " + poiResults.size());
                    mRclPoiList.getAdapter().notifyDataSetChanged();
                    if (poiResults.size() == 0 && currentPoi != null) {
                        showEmptyMessage("找到0个搜索结果");
                    } else {
                        mTxtSearchResult.setVisibility(View.VISIBLE);
                        showResultList();
                    }
                    mSwipeRefreshView.setState(1);
                }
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
        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
        // The city search is scoped by currentPoi.city, while the fallback uses its coordinates.
        poiCitySearchOption.city(currentPoi.city);
        poiCitySearchOption.keyword(query);
        poiCitySearchOption.pageCapacity(30);
        // Same page arithmetic as in searchNearby, so a load-more call with 30 rows shown asks for
        // page 1.
        poiCitySearchOption.pageNum(poiResults.size() / 30 + (poiResults.size() % 30 == 0 ? 0 : 1));
        poiCitySearchOption.scope(2);
        poiSearch.searchInCity(poiCitySearchOption);
    }

    /**
     * Only messages with what 0 are sent, each carrying the trimmed query in obj. The no-argument
     * Handler runs them on the thread that built the activity, so the search starts there.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String query = (String) msg.obj;
            searchInCity(query);
        }
    };

    private void cancelPendingSearch() {
        // Drops any search still waiting out its delay, so at most one delayed query is pending.
        searchHandler.removeMessages(0);
    }

    /**
     * Hides the whole list container and reuses mViewEmpty as a TextView for the message, so the
     * empty_view layout must be a TextView.
     */
    private void showEmptyMessage(String message) {
        mSwipeRefreshView.setVisibility(View.GONE);
        mViewEmpty.setVisibility(View.VISIBLE);
        ((TextView) mViewEmpty).setText(message);
    }

    private void showResultList() {
        mSwipeRefreshView.setVisibility(View.VISIBLE);
        mViewEmpty.setVisibility(View.GONE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only stops the indicator and runs no new query.
        mSwipeRefreshView.setRefreshing(false);
    }

    @Override
    public void onLoad() {
        // Load-more keeps poiResults and the generation. The next page, chosen from the current
        // row count, is therefore appended to the rows already shown.
        searchInCity(mEdtSearch.getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok && selectedPoi != null) {
            Intent data = new Intent();
            data.putExtra("data_poi", selectedPoi);
            setResult(RESULT_CODE_SEARCH_LOCATION, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search key acts. It cancels the pending delayed search and runs the city search
        // at once on the untrimmed text.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            PelvaraLog.debug("dev-outdoor", "search");
            cancelPendingSearch();
            poiResults.clear();
            searchGeneration++;
            mRclPoiList.getAdapter().notifyDataSetChanged();
            mSwipeRefreshView.setState(1);
            searchInCity(mEdtSearch.getText().toString());
            hideSoftInput(mEdtSearch);
        }
        // Returning false lets the EditText also apply its default handling to the action.
        return false;
    }

    @Override
    public void finish() {
        // Hides the keyboard before the window goes away. When transitionOnFinish is set, the exit
        // uses the animation resource looked up by the name "zoomout".
        hideSoftInput(mEdtSearch);
        super.finish();
        if (transitionOnFinish) {
            super.overridePendingTransition(0, ContextUtil.getAnimId("zoomout"));
        }
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // Applies the same "zoomout" exit animation after finishing a child activity started with
        // requestCode.
        super.overridePendingTransition(0, ContextUtil.getAnimId("zoomout"));
    }
}
