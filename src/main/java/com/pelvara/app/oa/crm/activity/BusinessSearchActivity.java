/*
 * Searches companies by name with paging and opens the detail screen for a tapped result. onCreate
 * reads the keyword and mode from either deep-link extras or buildIntent extras, shows one of two
 * search fields, then calls refreshSearch. refreshSearch clears the list and page, then calls
 * requestBusinessList; onLoad calls requestBusinessList directly to fetch the next page. Responses
 * that arrive for an outdated keyword are dropped. The screen registers with EventBus and finishes
 * when a ReplaceCustomerEvent arrives, so choosing a company on the detail screen closes this one
 * too.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.BusinessSearchAdapter;
import com.pelvara.app.oa.crm.controller.BusinessApiController;
import com.pelvara.app.oa.crm.event.ReplaceCustomerEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.BusinessModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BusinessSearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * FROM_CUSTOMER selects the title-bar search field, and ITEM carries the starting keyword.
     */
    public static final String FROM_CUSTOMER = "from_customer";
    public static final String ITEM = "item";
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.et_search)
    ClearEditText etTitleSearch;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.cover_layout)
    FrameLayout layoutCover;

    @BindView(R.id.rv_business_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.et_search_business)
    ClearEditText etSearch;
    @BindView(R.id.tv_list_num)
    TextView tvListNum;
    @BindView(R.id.ll_business_search_hint)
    LinearLayout layoutHint;

    /**
     * The next page to request. refreshSearch sets it back to 0, and it advances only when a
     * response for the current keyword is accepted.
     */
    private int pageIndex;
    /**
     * Raw y positions of the current gesture, used by dispatchTouchEvent to decide when to hide
     * the keyboard.
     */
    private float downY;
    private float moveY;
    /**
     * The adapter receives this same list object, and the search code clears and appends to it in
     * place.
     */
    private List<BusinessModel> businessList = new ArrayList<>();
    private String keyword;
    private boolean titleSearchMode;
    /**
     * Passed unchanged to BusinessDetailActivity for every result opened.
     */
    private int requestAction;

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BusinessSearchActivity.class);
        return intent;
    }
    public static Intent buildIntent(Context context, boolean type, String keyword, int action) {
        Intent intent = buildIntent(context);
        intent.putExtra(FROM_CUSTOMER, type);
        intent.putExtra(ITEM, keyword);
        intent.putExtra(BusinessDetailActivity.ACTION, action);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_search);
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy; without that, this finished activity would stay
        // registered.
        EventBus.getDefault().register(this);
        initToolbar();
        // Deep-link launches read the "key" extra and always use title mode. Only the non-customer
        // path of a normal launch records the tracking event.
        if(getIntent().getBooleanExtra("is_deep_link_flag",false)){
            keyword = getIntent().getStringExtra("key");
            titleSearchMode = true;
        }else {
            keyword = getIntent().getStringExtra(ITEM);
            titleSearchMode = getIntent().getBooleanExtra(FROM_CUSTOMER, false);
            if (!titleSearchMode) {
                PelvaraAgent.trackEvent("M00102");
            }
        }
        requestAction = getIntent().getIntExtra(BusinessDetailActivity.ACTION, BusinessDetailActivity.CAN_DO_NOTHING);
        initSearchBar();
        refreshSearch();
    }

    private void initSearchBar() {
        if (titleSearchMode) {
            etTitleSearch.setVisibility(View.VISIBLE);
            etSearch.setVisibility(View.GONE);
            // This setText runs before the watcher is attached at the end of this method, so it
            // starts no search; onCreate's refreshSearch does.
            if (!TextUtils.isEmpty(keyword)) {
                etTitleSearch.setText(keyword);
                etTitleSearch.setHint("请输入企业名称查询");
                layoutCover.setVisibility(View.GONE);
            }
        } else {
            setTitle("工商查询");
            etTitleSearch.setVisibility(View.GONE);
            etSearch.setVisibility(View.VISIBLE);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        BusinessSearchAdapter adapter = new BusinessSearchAdapter(this, businessList);
        adapter.setOnItemClickListener(this);
        // The wrapper adapter is the one attached to the RecyclerView, with the search adapter
        // inside it.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);

        setupEmptyView();

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                layoutCover.setVisibility(View.GONE);
                keyword = String.valueOf(s);
                refreshSearch();
            }
        };
        etSearch.addTextChangedListener(watcher);
        etTitleSearch.addTextChangedListener(watcher);
    }

    private void setupEmptyView() {
        ((ImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_search);
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_title)).setText("没有搜索到相关结果");
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_hint)).setHint("");
    }

    private void refreshSearch() {
        businessList.clear();
        pageIndex = 0;
        // Returns the refresh view to state 1, the same state set after a page that had results.
        mRefreshView.setState(1);
        requestBusinessList();
    }

    private void requestBusinessList() {
        // An empty keyword sends no request: the list is cleared, the hint is shown, the count is
        // hidden and the spinner stops.
        if (TextUtils.isEmpty(keyword)) {
            businessList.clear();
            mRefreshView.setState(1);
            layoutHint.setVisibility(View.VISIBLE);
            tvListNum.setVisibility(View.GONE);
            mRefreshView.setRefreshing(false);
            return;
        }
        layoutHint.setVisibility(View.GONE);
        // Snapshot of the keyword for the check in the callback. For example, if the user types
        // "ab" then "abc", the late "ab" response finds keyword equal to "abc" and leaves the list
        // and pageIndex untouched.
        final String currentKeyword = keyword;
        BusinessApiController.searchCompanyByName(this, pageIndex, keyword, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... datas) {
                mRefreshView.setRefreshing(false);
                // Ignore results for a keyword that has since changed
                if (!TextUtils.equals(currentKeyword, keyword)) {
                    return;
                }
                pageIndex++;
                // The callback passes the total count in datas[0] as an Integer and the page of
                // models in datas[1].
                List<BusinessModel> businessModels = (List<BusinessModel>) datas[1];
                int total = (Integer) datas[0];
                if (total == 0) {
                    tvListNum.setVisibility(View.GONE);
                } else {
                    tvListNum.setVisibility(View.VISIBLE);
                    // Shows the total with the number highlighted by an HTML font colour.
                    tvListNum.setText(Html.fromHtml("共查询到<font color=\"#FF8181\">" + total + "</font>条工商注册信息"));
                }
                // A page with results sets state 1, and an empty page after earlier results sets
                // state 2. An empty first page changes neither, and the empty view below shows
                // instead.
                if (!businessModels.isEmpty()) {
                    businessList.addAll(businessModels);
                    mRefreshView.setState(1);
                } else if (businessModels.isEmpty() && !businessList.isEmpty()) {
                    mRefreshView.setState(2);
                }
                mEmptyView.setVisibility(businessList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String error) {
                mRefreshView.setRefreshing(false);
                Toast.makeText(BusinessSearchActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Guards against a position that no longer exists, since a new search can clear the list
        // before the click is handled.
        if(CollectionUtils.isIndexInRange(businessList, position)){
            startActivity(BusinessDetailActivity.buildIntent(BusinessSearchActivity.this, businessList.get(position).companyName, requestAction));
        }
    }

    @Override
    public void onRefresh() {
        refreshSearch();
    }

    @Override
    public void onLoad() {
        requestBusinessList();
    }

    /**
     * The greenrobot EventBus delivers posted ReplaceCustomerEvents to this onEvent method, so
     * this screen closes once a company is chosen on the detail screen.
     */
    public void onEvent(ReplaceCustomerEvent customerEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_DOWN sets downY and moveY to the same value, so a new gesture starts with zero
        // distance.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                moveY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = ev.getRawY();
                break;
        }
        // Hide the keyboard once the finger has moved more than a few pixels
        int movedTouchSlop = 8;
        // The check runs on every event, including up. Once the finger has moved more than 8 px
        // the keyboard is hidden, and the event is still passed on as usual.
        if(Math.abs(downY - moveY) > movedTouchSlop) {
            Utils.hideKeyboard(this, toolbar);
        }
        return super.dispatchTouchEvent(ev);
    }
}
