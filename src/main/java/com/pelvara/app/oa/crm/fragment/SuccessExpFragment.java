/*
 * A fragment that lists recommended companies from TourcApiController.getRecommendCompanies,
 * searched by the passed customer's name or, later, by the company name carried in a
 * ReplaceCustomerEvent. onAttach keeps the host activity, and onCreateView reads the arguments,
 * inflates and binds the view once, registers with EventBus and starts the first load. Each load
 * replaces the contents of customerList, which the adapter renders, and then shows or hides the
 * empty view. Tapping a row opens that company's detail screen; the header buttons close the
 * activity, open the business search or open the comment screen.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.BusinessDetailActivity;
import com.pelvara.app.oa.crm.activity.BusinessSearchActivity;
import com.pelvara.app.oa.crm.activity.SuccessExpCommentActivity;
import com.pelvara.app.oa.crm.activity.SuccessExpCustomerActivity;
import com.pelvara.app.oa.crm.adapter.SuccessExpCustomerAdapter;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.event.ReplaceCustomerEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SuccessExpFragment extends BaseFragment implements RecyclerViewOnItemClickListener {
    @BindView(R.id.rv_success_customer)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_empty)
    View mEmptyView;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_selected_mode)
    View mTvSelectedMode;
    @BindView(R.id.tv_business_search)
    TextView mTvBusinessSearch;

    /**
     * Set in onAttach, so it is available before onCreateView; it feeds the loading dialog, the
     * layout manager, the adapter and every intent.
     */
    private Activity activity;
    /**
     * Kept after the first inflate so a later onCreateView returns the same view instead of
     * building it and reloading again.
     */
    private View rootView;

    /**
     * Read from the arguments with a default of 1; only the value 2 makes the selected-mode button
     * visible.
     */
    private int route;
    /**
     * May be null when the arguments carry no "customer_model"; then the search keyword and the
     * name passed to business search are both "".
     */
    private CustomerModel customer;
    private SuccessExpCustomerAdapter adapter;
    /**
     * The adapter holds this same list instance, so loads clear and refill it in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private List<SuccessExpCustomerModel> customerList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onDestroyView unregisters but rootView survives, so the cached path must register again;
        // the isRegistered check keeps register from being called twice for one subscriber.
        if (rootView != null) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            return rootView;
        }

        // Arguments are read only on the first creation; a cached view keeps the customer and
        // route from that time.
        Bundle bundle = getArguments();
        customer = (CustomerModel) bundle.getSerializable("customer_model");
        route = bundle.getInt("route", 1);
        rootView = inflater.inflate(R.layout.fragment_success_exp, null);
        ButterKnife.bind(this, rootView);
        // Paired with the unregister in onDestroyView so onEvent only receives
        // ReplaceCustomerEvent while the view exists.
        EventBus.getDefault().register(this);
        initViews();

        // For example, a customer named "Acme" loads with keyword "Acme", and a null customer
        // loads with "".
        String keyword = customer == null ? "" : customer.getName();
        loadSuccessExpCustomers(keyword);
        return rootView;
    }

    private void initViews() {
        mTvSelectedMode.setVisibility(route == 2 ? View.VISIBLE : View.GONE);
        mIvBack.setOnClickListener(clickListener);
        mTvBusinessSearch.setOnClickListener(clickListener);
        mTvSelectedMode.setOnClickListener(clickListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SuccessExpCustomerAdapter(activity, customerList);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Shows the loading dialog only when the host is a RootActivity, and both callbacks dismiss it
     * under the same check.
     */
    private void loadSuccessExpCustomers(final String keyword) {
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading();
        }
        TourcApiController.getRecommendCompanies(activity, keyword, 0, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... results) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                // The first result is taken to be the list of models; a null or empty list adds
                // nothing.
                List<SuccessExpCustomerModel> modelList = (List<SuccessExpCustomerModel>) results[0];
                // Clearing first makes each load a full replacement: three rows followed by an
                // empty result leave zero rows and the empty view showing.
                customerList.clear();
                if (ArrayUtils.isNotEmpty(modelList)) {
                    customerList.addAll(modelList);
                }
                adapter.notifyDataSetChanged();
                mEmptyView.setVisibility(customerList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String err) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                // On failure the rows from the previous load stay, so the empty view shows only if
                // nothing was ever loaded.
                mEmptyView.setVisibility(customerList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes customerList directly, which works because the adapter renders that
        // same list in the same order.
        SuccessExpCustomerModel item = customerList.get(position);
        Intent intent = SuccessExpCustomerActivity.buildIntent(activity, item);
        activity.startActivity(intent);
    }

    /**
     * EventBus calls this subscriber method by its onEvent name and reruns the search with the
     * event's company name.
     */
    public void onEvent(ReplaceCustomerEvent event) {
        loadSuccessExpCustomers(event.model.companyName);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Picks the action by the clicked view's id; the listener is attached only to the back, search
     * and selected-mode views.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.iv_back) {
                // The isFinishing check stops a second finish call while the activity is already
                // closing.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            } else if (v.getId() == R.id.tv_business_search) {
                // Without a customer the search opens with an empty name. The CUSTOMER_EDIT
                // operation decides whether the search page may change the name.
                boolean updatable = customer != null && CollectionUtils.containsItem(customer.getOperations(), "CUSTOMER_EDIT");
                int fromPage = updatable ? BusinessDetailActivity.CHANGE_NAME : BusinessDetailActivity.CAN_DO_NOTHING;
                Intent intent = BusinessSearchActivity.buildIntent(activity, true, customer == null ? "" : customer.getName(), fromPage);
                activity.startActivity(intent);
            } else if (v.getId() == R.id.tv_selected_mode) {
                // Reachable only when route is 2, because otherwise this view is GONE and cannot
                // be clicked.
                startActivity(SuccessExpCommentActivity.buildIntent(activity, customer, 1));
            }
        }
    };
}
