/*
 * Runs a global search from a toolbar text box and lists the results grouped, with label tags
 * attached. Every text edit cancels any pending or in-flight search and queues a new one on
 * searchHandler 500 ms later; pressing the keyboard's search action runs the search at once.
 * search() fetches search/v1.8/group and refills the groups list that SearchGroupAdapter shares.
 * Labels are fetched once from "tag" alongside this, and attachLabelTags runs from both callbacks,
 * so whichever response lands last links the tags to the result elements. A deep-link intent can
 * pre-fill and start a query, and the static searchCollection posts click statistics without using
 * any result.
 */
package com.pelvara.app.oa.search.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.models.LabelListResponse;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.views.SearchResultGroupView;
import com.pelvara.app.oa.search.model.GroupElementsModel;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult: a screen started with it that returns result code
     * 0 also closes this screen.
     */
    public static final int REQUEST_CODE = 0;

    private EditText searchView;
    private ListView listView;
    private EmptyView emptyView;
    private ImageView backToTopButton;
    private SearchGroupAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so search clears and refills it rather than
     * replacing it.
     */
    private List<SearchResultGroupModel> groups;
    /**
     * Stays null until the tag request succeeds with data.
     */
    private List<LabelModel> labels;

    /**
     * Delivers the debounced query as a what=0 message; cancelSearch and finish drop any queued
     * one with removeMessages(0).
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String key = (String) msg.obj;
            search(key);
        }
    };

    public static Intent buildIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        initToolbar();

        initViews();

        enableTouchHideKeyboard();

        loadLabels();

        Intent intent = getIntent();
        // Deep-link launches carry the query in the "text" extra; an empty query is ignored.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            String searchKey = intent.getStringExtra("text");
            if (!TextUtils.isEmpty(searchKey)) {
                // setText fires the text watcher, which queues a delayed search too, while the
                // direct call below starts one right away.
                searchView.setText(searchKey);
                search(searchKey);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onToolbarInit(Toolbar toolbar) {
        super.onToolbarInit(toolbar);
        searchView = (EditText) findViewById(R.id.search_view);
        searchView.requestFocus();
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty trimmed query only shows a toast; otherwise any queued or running
                // search is cancelled before the new one starts.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput(v);
                    String key = searchView.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        Toast.makeText(SearchActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    cancelSearch();
                    if (!TextUtils.isEmpty(key)) {
                        search(key);
                    } else {
                        emptyView.setTitle(null);
                        emptyView.setMessage(null);
                        emptyView.setImage(R.drawable.search_type_empty);
                    }
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                PelvaraAgent.trackEvent("");
                // Debounce: each edit cancels the queued message and in-flight requests, so typing
                // quickly with gaps under 500 ms sends one request for the final text; clearing
                // the box still queues a message, but search returns early on an empty key.
                cancelSearch();
                Message msg = searchHandler.obtainMessage(0);
                msg.obj = searchView.getText().toString().trim();
                searchHandler.sendMessageDelayed(msg, 500);
            }

        });

    }

    private void loadLabels() {
        PelvaraRestClient.getRequest("tag")
                .enqueue(new WbgResponseCallback<WbgResponse<LabelListResponse>>() {
                    @Override
                    public void onSuccess(WbgResponse<LabelListResponse> response) {
                        super.onSuccess(response);
                        // A response without data leaves labels as they were.
                        if (response.data != null) {
                            labels = response.data.items;
                            // Results may have arrived before the labels, so tags are attached
                            // here as well.
                            attachLabelTags();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Each element of each group gets the full label list; nothing happens until both labels and
     * results are present.
     */
    private void attachLabelTags() {
        if (labels == null || labels.isEmpty()) {
            return;
        }
        if (groups == null || groups.isEmpty()) {
            return;
        }
        for (SearchResultGroupModel groupModel : groups) {
            if (groupModel.elements != null) {
                for (SearchResultGroupModel.Elements model : groupModel.elements) {
                    model.initTagList(labels);
                }
            }
        }
    }

    private void initViews() {
        backToTopButton = (ImageView) findViewById(R.id.remind_top_imageView);
        backToTopButton.setOnClickListener(this);
        emptyView = (EmptyView) findViewById(R.id.empty_imageview);
        emptyView.setVisibility(View.VISIBLE);
        groups = new ArrayList<>();
        adapter = new SearchGroupAdapter(this, groups);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // i is the first visible row, so the back-to-top button appears once row 0 has
                // scrolled off.
                if (i >= 1) {
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    backToTopButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        final RelativeLayout contentViewGroup = (RelativeLayout) findViewById(R.id.content_viewgroup);
        // A touch on the content area while there are no results hides the keyboard, closes the
        // screen and consumes the event; once results are shown, the touch passes on.
        contentViewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (groups.size() == 0) {
                    hideSoftInput(contentViewGroup);
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    private void search(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The waiting bar is shown and the empty view hidden before the request; onFinish hides
        // the bar again whatever the outcome.
        findViewById(R.id.search_waiting_bar).setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        PelvaraRestClient.get(this, "search/v1.8/group", Collections.singletonMap("query", key), new WbgResponseCallback<WbgResponse<GroupElementsModel>>() {
            @Override
            public void onSuccess(WbgResponse<GroupElementsModel> response) {
                findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
                // Old results are cleared first, so an empty or missing response leaves the list
                // blank and shows the no-result empty view.
                groups.clear();
                GroupElementsModel data = response.data;
                List<SearchResultGroupModel> results = data == null ? null : data.groupElements;
                if (results != null && !results.isEmpty()) {
                    groups.addAll(results);
                    attachLabelTags();
                } else {
                    emptyView.setTitle(getString(R.string.no_search_result));
                    emptyView.setImage(R.drawable.empty_search);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // The key is handed to the adapter, which passes it to every group view it
                // renders.
                adapter.setSearchKey(key);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
            }
        });
    }

    private void cancelSearch() {
        // Removes the queued debounced query and cancels requests issued with this activity as
        // context, which includes the search request.
        searchHandler.removeMessages(0);
        PelvaraRestClient.cancelRequests(this);
        findViewById(R.id.search_waiting_bar).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.remind_top_imageView:
                listView.smoothScrollToPosition(0);
                PelvaraAgent.trackEvent("");
                break;
            default:
                break;
        }
        // The keyboard is hidden after any click routed here, not only the back-to-top button.
        hideSoftInput(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE
                && resultCode == 0) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The queued query is dropped so that a debounced search does not fire after the screen
        // has finished.
        searchHandler.removeMessages(0);
        // The zoomout exit animation, looked up by name, is used only when the inherited
        // transitionOnFinish flag is set.
        if (transitionOnFinish) {
            overridePendingTransition(0, ContextUtil.getAnimId("zoomout"));
        }
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        overridePendingTransition(0, ContextUtil.getAnimId("zoomout"));
    }

    /**
     * One row per result group, reading the same list that search refills.
     */
    public class SearchGroupAdapter extends BaseAdapter {
        private Context mContext;
        private List<SearchResultGroupModel> mListData;
        private String mStringSearchkey;

        public void setSearchKey(String searchkey) {
            mStringSearchkey = searchkey;
        }

        public SearchGroupAdapter(Context context,
                                  List<SearchResultGroupModel> listData) {
            mContext = context;
            mListData = listData;
        }

        public int getCount() {
            return mListData.size();
        }

        public Object getItem(int arg0) {
            return mListData.get(arg0);
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused, and only their group view's values are replaced.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.search_group_item, null);
            }
            SearchResultGroupModel group = mListData.get(position);
            SearchResultGroupView searchResultGroupView = (SearchResultGroupView) view.findViewById(R.id.search_group_item_layout);
            searchResultGroupView.setValue(group, mStringSearchkey);
            return view;
        }
    }


    /**
     * The query is added only when it is non-null and non-empty; docType, docId, sn and a null
     * expand value are always passed to JsonHelp.putObject, and the POST to
     * search_statistics/click ignores its response.
     */
    public static void searchCollection(Context context, String search_query,
                                        String docType, String docId, String sn) {
        JSONObject jsonObject = new JSONObject();
        if (search_query != null && !"".equals(search_query)) {
            JsonHelp.putObject(jsonObject, "query", search_query);
        }
        JsonHelp.putObject(jsonObject, "docType", docType);
        JsonHelp.putObject(jsonObject, "docId", docId);
        JsonHelp.putObject(jsonObject, "sn", sn);
        JsonHelp.putObject(jsonObject, "expand", null);
        PelvaraRestClient.post(context, "search_statistics/click", null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String tag, JSONObject response, JSONArray array, String responseStr) {
            }
        });
    }
}
