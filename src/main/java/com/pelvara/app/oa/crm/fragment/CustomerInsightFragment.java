/*
 * Shows one customer's insight: a score on a dashboard view and a list of reasons. Both are loaded
 * together through TourcApiController.getCustomerScore for the customer passed in the arguments.
 * Tapping a reason opens a screen chosen by the reason's operation text, and the back and trend
 * views either finish the activity or open trend analysis. The fragment stays on the event bus
 * from onCreate to onDestroy; creation, customer and contact events reload the score. Each
 * successful load also posts the new score as an OnCustomerScoreChanged event.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.CreateFollowRecordActivity;
import com.pelvara.app.oa.crm.activity.ShowSpecialContactActivity;
import com.pelvara.app.oa.crm.activity.TrendAnalysisActivity;
import com.pelvara.app.oa.crm.adapter.CustomerInsightReasonAdapter;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCustomerScoreChanged;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerInsightReasonModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.view.CrmDashBoardView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CustomerInsightFragment extends BaseFragment {
    private View rootView;
    /**
     * Set in onAttach and used for every intent, toast and loading call, so these need the
     * fragment to be attached.
     */
    private Activity activity;

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.rv_reason)
    RecyclerView mRecycleViewReason;
    @BindView(R.id.view_dashboard)
    CrmDashBoardView mViewDashBoard;
    @BindView(R.id.tv_trend_analysis)
    TextView tvTrendAnalysis;

    private CustomerInsightReasonAdapter reasonAdapter;
    private List<CustomerInsightReasonModel> reasons = new ArrayList<>();
    private CustomerModel customer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so events arrive for the fragment's
        // whole life, matching the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A kept view is returned as it is, skipping the bind and the load; the reasons shown stay
        // until an event reloads them.
        if (rootView != null)
            return rootView;
        // Arguments must carry a CustomerModel under "customer_model"; every load and every click
        // reads it.
        customer = (CustomerModel) getArguments().getSerializable("customer_model");
        rootView = inflater.inflate(R.layout.fragment_customer_insight, null);
        // Binding must come before initViews, which uses the bound fields.
        ButterKnife.bind(this, rootView);
        initViews();

        initReasonList();
        loadInsight();
        return rootView;
    }

    private void initViews() {
        mRecycleViewReason.setLayoutManager(new LinearLayoutManager(activity));
        mIvBack.setOnClickListener(clickListener);
        tvTrendAnalysis.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both views and tells them apart by id.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.iv_back) {
                activity.finish();
            } else if (v.getId() == R.id.tv_trend_analysis) {
                Intent intent = TrendAnalysisActivity.buildIntent(activity, customer);
                activity.startActivity(intent);
            }
        }
    };

    private void initReasonList() {
        reasonAdapter = new CustomerInsightReasonAdapter(activity, reasons);
        reasonAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CustomerInsightReasonModel model = reasons.get(position);
                // The operation text is matched against three fixed labels; a reason with any
                // other text does nothing when tapped.
                if (TextUtils.equals(model.operation, "添加跟进记录")) {
                    Intent intent = CreateFollowRecordActivity.
                            buildIntent(activity, customer.getId(), customer.getName(), 1);
                    activity.startActivity(intent);
                } else if (TextUtils.equals(model.operation, "完善客户信息")) {
                    CrmPageUtils.openCustomerList(activity, customer.getId());
                } else if (TextUtils.equals(model.operation, "完善联系信息")) {
                    Intent intent = ShowSpecialContactActivity.getIntent(activity, customer);
                    activity.startActivity(intent);
                }
            }
        });
        mRecycleViewReason.setAdapter(reasonAdapter);
    }

    private void loadInsight() {
        if (activity instanceof RootActivity)
            ((RootActivity) activity).showLoading();
        TourcApiController.getCustomerScore(activity, String.valueOf(customer.getId()), new CrmApiCallback() {
            @Override
            public void onSuccess(Object... object) {
                if (activity instanceof RootActivity)
                    ((RootActivity) activity).dismissLoading();
                // The callback passes the score as a Double in object[0] and the reasons list in
                // object[1]; the casts fail if that order or those types change.
                double score = (Double) object[0];
                EventBus.getDefault().post(new OnCustomerScoreChanged(customer.getId(), (float) score));
                List<CustomerInsightReasonModel> list = (List<CustomerInsightReasonModel>) object[1];
                // The dashboard gets the score truncated to int, so 87.6 becomes 87, while the
                // posted event carries it as a float.
                mViewDashBoard.setScore((int) score);
                // Contents are replaced in place because the adapter holds this same list.
                reasons.clear();
                reasons.addAll(list);
                reasonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errMsg) {
                if (activity instanceof RootActivity)
                    ((RootActivity) activity).dismissLoading();
                // On failure only a toast is shown; the earlier score and reasons stay.
                Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only creation events of type 5 or 2 reload; other types are ignored.
     */
    public void onEvent(OnCreateEvent event) {
        if (event.type == 5 || event.type == 2)
            loadInsight();
    }

    /**
     * Customer and contact change events reload without checking which customer changed.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        loadInsight();
    }

    public void onEvent(OnContactListChangedEvent event) {
        loadInsight();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
