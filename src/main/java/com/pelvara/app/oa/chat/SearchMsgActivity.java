/*
 * Searches one chat's messages by keyword through the "searchmsg" endpoint and shows the hits in a
 * list that can be pulled up for more. navChatMessageSearchActivity checks the target and type,
 * then packs them into the intent with the keyword, name, group flag and total. onCreate reads
 * them back and builds the views; putting a non-empty keyword into the search box then fires the
 * text watcher, which sends the first query. Each text change asks for the first 20 hits again,
 * and pulling the list appends the next 20. The query map and the result list are shared by both
 * request paths.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessageSearchModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;
import com.pelvara.design.widget.refreshable.RefreshableListView;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Desc: 按类型搜索
 */

public class SearchMsgActivity extends BaseActivity
        implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Extra keys written by navChatMessageSearchActivity and read back in onCreate, so both sides
     * must use these constants; the count travels under the literal "total" key instead.
     */
    public static final String INTENT_KEYWORD = "_intent_keyword";
    public static final String INTENT_TARGET_ID = "_intent_target_id";
    public static final String INTNET_IS_GROUP = "_intent_is_group";
    public static final String INTENT_TYPE = "_intent_type";
    public static final String INTENT_NAME = "_intent_name";

    /**
     * Handed to the adapter by reference, so the list refreshes by changing this list and then
     * calling notifyDataSetChanged; its size is also the offset for the next page.
     */
    private List<ChatMessageSearchModel.Elements> searchResults = new ArrayList<>();
    /**
     * Reused by every request and cleared before each refill, so no key is left over from an
     * earlier query.
     */
    private HashMap<String, String> queryParams = new HashMap<>();

    private String keyword;
    private String targetId;
    private String type;
    private String name;
    private boolean isGroup;
    /**
     * Read from the "total" extra and passed on unchanged to the adapter's mnTotalCount.
     */
    private int totalCount = 0;
    private RefreshableListView refreshListView;
    private ChatMessageSearchAdapter searchAdapter;
    private ClearEditText searchView;
    private View emptyView;

    /**
     * Opens the search screen only when targetId and type are both non-empty, since every query
     * sends them; otherwise it shows a toast and starts nothing.
     */
    public static void navChatMessageSearchActivity(Context context, String targetId, String keyword, String type, String name,
                                                    boolean isGroup, int total) {
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(type)) {
            Toast.makeText(context, "暂无聊天记录~", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, SearchMsgActivity.class);
        intent.putExtra(SearchMsgActivity.INTENT_TARGET_ID, targetId);
        intent.putExtra(SearchMsgActivity.INTENT_TYPE, type);
        intent.putExtra(INTENT_KEYWORD, keyword);
        intent.putExtra(INTNET_IS_GROUP, isGroup);
        intent.putExtra(INTENT_NAME, name);
        intent.putExtra("total", total);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_msg_activity);

        // Each hasExtra guard leaves the field at its default (null or false) when the extra is
        // missing.
        if (getIntent().hasExtra(INTENT_KEYWORD)) {
            this.keyword = getIntent().getStringExtra(INTENT_KEYWORD);
        }
        if (getIntent().hasExtra(INTENT_TARGET_ID)) {
            this.targetId = getIntent().getStringExtra(INTENT_TARGET_ID);
        }
        if (getIntent().hasExtra(INTENT_TYPE)) {
            this.type = getIntent().getStringExtra(INTENT_TYPE);
        }
        if (getIntent().hasExtra(INTNET_IS_GROUP)) {
            this.isGroup = getIntent().getBooleanExtra(INTNET_IS_GROUP, false);
        }
        if (getIntent().hasExtra(INTENT_NAME)) {
            this.name = getIntent().getStringExtra(INTENT_NAME);
        }

        totalCount = getIntent().getIntExtra("total", 0);

        // initViews must run first because it installs the text watcher and the adapter; setText
        // then triggers afterTextChanged, which sends the first search.
        initViews();
        if (!TextUtils.isEmpty(keyword)) {
            searchView.setText(keyword);
        }
    }

    private void initViews() {
        initToolbar();
        refreshListView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
        // Paging stays off until a search returns at least one row.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        emptyView = findViewById(R.id.empty_view);
        searchView = (ClearEditText) findViewById(R.id.search_view);
        refreshListView.setOnRefreshListener(this);

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancels requests tagged with this activity, including a pending page load,
                // before the query changes.
                PelvaraRestClient.cancelRequests(SearchMsgActivity.this);
                keyword = s.toString();
                // When the box is cleared, no request is sent: the empty view is hidden and paging
                // is turned off, but rows already in searchResults stay.
                if (TextUtils.isEmpty(keyword)) {
                    hideEmptyView();
                    refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    return;
                }
                queryParams.clear();
                queryParams.put("query", keyword);
                queryParams.put("type", type);
                queryParams.put("targetId", targetId);
                // A new query always starts at offset 0 with the same page size of 20 that
                // loadPage uses.
                queryParams.put("offset", "0");
                queryParams.put("limit", "20");

                PelvaraRestClient.get(SearchMsgActivity.this, "searchmsg", queryParams, new
                        WbgResponseCallback<WbgResponse<ChatMessageSearchModel>>() {
                            @Override
                            public void onSuccess(WbgResponse<ChatMessageSearchModel> response) {
                                // A first page replaces the list instead of adding to it, and the
                                // adapter gets the keyword that produced these rows.
                                searchResults.clear();
                                searchAdapter.setKeyword(keyword);

                                // A null data field leaves the list empty, so the empty view is
                                // shown below.
                                if (response.data != null) {
                                    searchResults.addAll(response.data.elements);
                                }
                                searchAdapter.notifyDataSetChanged();

                                // If any rows came back, pull-up paging is turned on; with zero
                                // rows, the empty view is shown and paging stays off.
                                if (searchResults.size() > 0) {
                                    hideEmptyView();
                                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

                                } else {
                                    showEmptyView();
                                    refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                            }
                        });
            }
        });

        searchView.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard, because the search already runs on every
                // text change; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput(searchView);
                    return true;
                }
                return false;
            }
        });

        // Built after onCreate has read the extras, so the adapter receives the chat's targetId,
        // name and group flag.
        searchAdapter = new ChatMessageSearchAdapter(this, searchResults, targetId, name, isGroup);
        searchAdapter.mnTotalCount = totalCount;
        refreshListView.setAdapter(searchAdapter);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Loads the next page at the given offset and adds it to the list. Unlike the first-page path,
     * it parses the raw JSON payload with Gson through Convert and a TypeToken.
     */
    private void loadPage(String keyword, String offset) {
        queryParams.clear();
        queryParams.put("query", keyword);
        queryParams.put("type", type);
        queryParams.put("targetId", targetId);
        queryParams.put("offset", offset);
        queryParams.put("limit", "20");

        PelvaraRestClient.get(this, "searchmsg", queryParams, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String tag, JSONObject payload) {
                // The refresh indicator is stopped on success and on failure alike, so the list
                // never stays in its loading state.
                refreshListView.onRefreshComplete();

                Type type = new TypeToken<ChatMessageSearchModel>() {
                }.getType();
                ChatMessageSearchModel searchModel = Convert.fromJson(payload.toString(), type);
                // Adds to the end: with 20 rows loaded, the next pull sends offset "20" and adds
                // rows 21 to 40.
                searchResults.addAll(searchModel.elements);
                searchAdapter.notifyDataSetChanged();
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int code, String errorMessage, String uri) {
                refreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both pull directions load the next page with the same offset, but the text watcher only
        // ever turns on PULL_UP_TO_REFRESH.
        loadPage(keyword, String.valueOf(searchResults.size()));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadPage(keyword, String.valueOf(searchResults.size()));
    }

}
