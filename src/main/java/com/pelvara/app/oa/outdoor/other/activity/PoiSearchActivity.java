/*
 * Lets the user type a place name for a schedule and pick either that text or a nearby map result.
 * Every text change runs search, which replaces the PoiSearch instance, clears the results and
 * rows lists, and adds the typed text as row zero. When the incoming place has coordinates, search
 * also asks for nearby matches, and onGetPoiResult appends those to the same two lists. Because
 * results and rows stay index-aligned, a tapped row position picks the matching PoiData. Choosing
 * a row ends the activity with the pick and the schedule it was started with.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地点 for a schedule: the place typed is offered as it is (first row), followed by the places
 * the map search finds around the schedule's current place for that text. The chosen place goes
 * back as the PoiData extra "data_poi" with the schedule ("scheduleData") under RESULT_CODE.
 */
public class PoiSearchActivity extends BaseOrientationActivity {

    /**
     * actionStartFromScheduleForResult always starts with this code, so callers match it in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 80;
    /**
     * Passed to setResult instead of RESULT_OK, so callers must compare resultCode with this
     * value.
     */
    public static final int RESULT_CODE = 107;
    /**
     * Radius in meters around the current place for the nearby search.
     */
    private static final int SEARCH_RADIUS = 5000;

    private PoiData current;
    private ScheduleData scheduleData;
    private EditText searchEdit;
    /**
     * Parallel to rows: rows.get(i) is the text shown for results.get(i), and every add and clear
     * touches both lists together.
     */
    private final List<PoiData> results = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private PoiSearch poiSearch;
    /**
     * Kept so that each new PoiSearch made in search gets the same listener.
     */
    private OnGetPoiSearchResultListener poiListener;

    public static void actionStartFromScheduleForResult(Activity activity, PoiData current, ScheduleData scheduleData) {
        // A null activity makes the call do nothing instead of failing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PoiSearchActivity.class);
        intent.putExtra("poi", current);
        intent.putExtra("scheduleData", scheduleData);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_toolbar);
        initToolbar();
        setTitle("搜索地点");
        // Either extra may be null; search and choose both cope with a null current or
        // scheduleData.
        current = (PoiData) getIntent().getSerializableExtra("poi");
        scheduleData = (ScheduleData) getIntent().getSerializableExtra("scheduleData");

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = Utils.dpToPx(12);
        content.setPadding(pad, pad, pad, 0);
        searchEdit = new EditText(this);
        searchEdit.setHint("搜索地点");
        searchEdit.setSingleLine(true);
        content.addView(searchEdit);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        // A zero height with weight 1 lets the list fill all the space below the edit box.
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        ((FrameLayout) findViewById(R.id.custom_layout)).addView(content,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check ignores a tap on a position beyond the current results.
                if (position >= 0 && position < results.size()) {
                    choose(results.get(position));
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so text made only of spaces counts as empty and
                // leaves the list empty.
                search(s.toString().trim());
            }
        });
        // This first instance is used only until the first text change, when search replaces it.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // On an error or an empty reply, the list keeps what search put there, which is at
                // most the typed row.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getAllPoi() == null) {
                    return;
                }
                for (PoiInfo info : result.getAllPoi()) {
                    // Entries without a location or name are skipped before anything is added, so
                    // results and rows stay aligned.
                    if (info.getLocation() == null || TextUtils.isEmpty(info.getName())) {
                        continue;
                    }
                    PoiData data = new PoiData();
                    // mapVendor is set to 1 only for map results; the typed row built in search
                    // keeps the PoiData default.
                    data.mapVendor = 1;
                    data.latitude = info.getLocation().latitude;
                    data.longitude = info.getLocation().longitude;
                    data.addressTitle = info.getName();
                    data.addressDetail = info.getAddress();
                    data.province = info.getProvince();
                    data.city = info.getCity();
                    data.district = info.getArea();
                    results.add(data);
                    // For example, name A with address B shows as "A\nB", and an empty address
                    // shows just A.
                    rows.add(info.getName() + (TextUtils.isEmpty(info.getAddress()) ? "" : "\n" + info.getAddress()));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult result) {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult result) {
            }
        });
        // setText fires afterTextChanged, so an existing place title starts a search at once; this
        // must run after poiSearch and poiListener are set, because that search needs both.
        if (current != null && !TextUtils.isEmpty(current.addressTitle)) {
            searchEdit.setText(current.addressTitle);
            searchEdit.setSelection(current.addressTitle.length());
        }
    }

    private void search(String keyword) {
        // A fresh search instance, so replies for earlier text no longer arrive.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiListener);
        // Clearing before the new rows are added drops the entries from the previous text.
        results.clear();
        rows.clear();
        if (!TextUtils.isEmpty(keyword)) {
            // The text itself is always a choice, without coordinates of its own.
            PoiData typed = new PoiData();
            typed.addressTitle = keyword;
            typed.addressDetail = keyword;
            if (current != null) {
                typed.latitude = current.latitude;
                typed.longitude = current.longitude;
            }
            results.add(typed);
            rows.add("使用 \"" + keyword + "\"");
            // When both coordinates are 0, no nearby search is sent and only the typed row is
            // offered.
            if (current != null && (current.latitude != 0 || current.longitude != 0)) {
                // Asks for the first page only, up to 30 places.
                poiSearch.searchNearby(new PoiNearbySearchOption()
                        .location(new LatLng(current.latitude, current.longitude))
                        .keyword(keyword)
                        .radius(SEARCH_RADIUS)
                        .pageCapacity(30)
                        .pageNum(0));
            }
        }
        // Runs for empty text as well, so clearing the box empties the visible list.
        adapter.notifyDataSetChanged();
    }

    private void choose(PoiData poi) {
        Intent data = new Intent();
        data.putExtra("data_poi", poi);
        data.putExtra("scheduleData", scheduleData);
        // The result carries the schedule received at start, unchanged, beside the chosen place.
        setResult(RESULT_CODE, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Frees whichever instance is current, the one from onCreate or the latest one made by
        // search.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        super.onDestroy();
    }
}
