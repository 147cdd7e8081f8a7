/*
 * Searches the customers of one open-sea pool by keyword and lets the user claim them. Every edit
 * of the search box, and every pull-to-refresh, restarts the search from an empty list. Load-more
 * fetches the next page using the current list size as offset. Each request takes a new id, and a
 * response is applied only if it is still the latest and its keyword still matches. Row taps open
 * details only when the returned permissions include CUSTOMER_ACCESS and no claim is running.
 * After a claim, the events posted include one that this activity also receives and uses to
 * reload.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerResourceListAdapter;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.event.OnGetCustomerFromOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.GetCustomerResourceType;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 公海客户搜索
 */
public class OpenseaCustomerSearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.view_hint)
    View mHintView; //搜索框下的提示语图
    @BindView(R.id.et_search)
    ClearEditText mEditText; //搜索框

    private String keyword;

    //客户列表
    private List<CustomerModel> customers = new ArrayList<>();
    //空白页面
    private View emptyView;
    //权限
    private List<String> permissions = new ArrayList<>();

    /**
     * Gates row taps: it is false until the first search callback and is cleared while a claim
     * runs.
     */
    private boolean searchCompleted;

    /**
     * Incremented for each request; callbacks compare their own copy with it to drop stale
     * responses.
     */
    private int searchRequestId;

    /**
     * initSearchBar replaces the id with the intent's openseaId. Each request sets item to the
     * keyword and offset to the number of rows already loaded.
     */
    private GetCustomerResourceType resourceQuery = new GetCustomerResourceType(-1, 2, 2, 0, 20, "");

    /**
     * Raw vertical touch positions that dispatchTouchEvent compares to decide when to hide the
     * keyboard.
     */
    private float touchDownY, touchMoveY;

    public static Intent buildIntent(Context context, long openseaId) {
        Intent intent = new Intent(context, OpenseaCustomerSearchActivity.class);
        intent.putExtra("openseaId", openseaId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opensea_customer_search);
        ButterKnife.bind(this);
        // Registration is needed for onEvent to be called and is undone in onDestroy.
        EventBus.getDefault().register(this);

        initSearchBar();
        setupList();
    }

    /**
     * Sets the pool id, using -1 if the extra is missing. Every text change calls refreshList, so
     * each keystroke sends a request, and the id check drops responses that arrive late.
     */
    private void initSearchBar() {
        long resourceId = getIntent().getLongExtra("openseaId", -1);
        resourceQuery.setId(resourceId);
        initToolbar();

        mEditText.setVisibility(View.VISIBLE);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = String.valueOf(s);
                refreshList();
            }
        });

        // Must run before any search, because loadSearchResults toggles emptyView.
        setupEmptyView();
    }

    private void setupEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_search);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("没有相关搜索结果");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    private void setupList() {
        // The adapter is built on the customers list itself, so adding or clearing entries
        // followed by notifyDataSetChanged on the wrapping adapter updates the rows.
        final CustomerResourceListAdapter adapter = new CustomerResourceListAdapter(this, customers, 2);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);

        HeaderAndFooterRecyclerViewAdapter wrapAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(wrapAdapter);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (permissions.contains("CUSTOMER_ACCESS") && searchCompleted) {
                    CustomerDetailActivity.navToCustomerDetail(
                            OpenseaCustomerSearchActivity.this, customers.get(position).getId(), 1); // 客户详情页面的操作
                }
            }
        });
        adapter.setCallback(new CustomerResourceListAdapter.Callback() {
            @Override
            public void onGetCustomer(CustomerModel item) {
                claimCustomer(item);
            }
        });
    }

    /**
     * Clearing the list first makes the next request use offset 0. State 1 is the same value set
     * after a non-empty page.
     */
    private void refreshList() {
        customers.clear();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mSwipeRefreshView.setState(1);
        loadSearchResults();
    }

    /**
     * An empty keyword sends no request and shows the hint instead of the empty view. A response
     * still in flight for an older keyword is then dropped by the keyword check.
     */
    private void loadSearchResults() {
        if (TextUtils.isEmpty(keyword)) {
            customers.clear();
            mSwipeRefreshView.setState(1);
            mSwipeRefreshView.setRefreshing(false);
            emptyView.setVisibility(View.GONE);
            mHintView.setVisibility(View.VISIBLE);
            return;
        }
        mHintView.setVisibility(View.GONE);
        final String searchKeyword = keyword;
        // For example, typing "a" then "ab" quickly sends requests 1 and 2; if the response to
        // request 1 arrives after request 2 was sent, it is ignored.
        final int requestId = ++searchRequestId;
        resourceQuery.setItem(searchKeyword);
        // The offset is the number of rows already held: 0 after a refresh, 20 after one page of
        // 20.
        resourceQuery.setOffset(customers.size());
        OpenSeaApiController.getCustomerGroupList(this, resourceQuery, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // Refreshing stops even for a response that is then ignored.
                mSwipeRefreshView.setRefreshing(false);
                // ignore results of an outdated keyword
                if (requestId != searchRequestId || !TextUtils.equals(searchKeyword, keyword)) return;
                // Index 0 holds the permission codes and index 1 the page of customers.
                List<String> permissionList = (List<String>) objects[0];
                List<CustomerModel> resultList = (List<CustomerModel>) objects[1];

                permissions.clear();
                permissions.addAll(permissionList);

                // An empty page sets state 2 and keeps the rows already shown.
                if (resultList.isEmpty()) {
                    mSwipeRefreshView.setState(2);
                } else {
                    customers.addAll(resultList);
                    mSwipeRefreshView.setState(1);
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
                emptyView.setVisibility(ArrayUtils.isNotEmpty(customers) ? View.GONE : View.VISIBLE);
                searchCompleted = true;
            }

            @Override
            public void onFailure(String message) {
                mSwipeRefreshView.setRefreshing(false);
                searchCompleted = true;
                Toast.makeText(OpenseaCustomerSearchActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 认领客户
     */
    private void claimCustomer(final CustomerModel customer) {
        showLoading();
        // Row taps stay off until the claim fails or the next search callback sets this back to true.
        searchCompleted = false;
        // The claim uses both the customer id and its pool id.
        OpenSeaApiController.acquireCustomer(OpenseaCustomerSearchActivity.this, customer.getId(),
                customer.getOpenseaId(), new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        dismissLoading();
                        Toast.makeText(OpenseaCustomerSearchActivity.this, "你已成为["
                                + customer.getName() + "]的负责人，请赶紧联系客户，祝你早日签单!", Toast.LENGTH_LONG).show();
                        // After a short delay two events are posted. OnGetCustomerFromOpenseaEvent
                        // also reaches onEvent here, which reloads the list; that search's
                        // callback sets searchCompleted back to true.
                        App.runAfterShortDelay(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new OnMyCustomerChangedEvent());
                                EventBus.getDefault().post(new OnGetCustomerFromOpenseaEvent(true));
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissLoading();
                        searchCompleted = true;
                        App.showToast(message);
                    }
                });
    }

    /**
     * Refresh restarts from offset 0, while load-more keeps the rows and requests the next page.
     */
    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    public void onLoad() {
        loadSearchResults();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this for OnGetCustomerFromOpenseaEvent, including the one this activity posts
     * after a successful claim.
     */
    public void onEvent(OnGetCustomerFromOpenseaEvent event) {
        refreshList();
    }

    /**
     * ACTION_DOWN resets the move position to the down position, so a plain tap never hides the
     * keyboard. A vertical move of more than 8 raw pixels does: down at 500 and a move to 509
     * hides it. Every event is still passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getRawY();
                touchMoveY = touchDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveY = ev.getRawY();
                break;
        }

        // hide the keyboard once the finger has moved far enough
        if (Math.abs(touchDownY - touchMoveY) > 8) {
            Utils.hideKeyboard(OpenseaCustomerSearchActivity.this, toolbar);
        }
        return super.dispatchTouchEvent(ev);
    }
}
