/*
 * Shows a contract's payment records as a list. loadPlans fetches them for the "contractId"
 * argument, fills the shared plans list, refreshes the adapter and shows or hides the empty view.
 * Each row shows the stage, paid date, a scaled amount, the payment type and the invoice state,
 * and tapping a row opens that plan's record screen by its id. While the view exists, an
 * OnReceivableRecordListChangedEvent reloads the list. getMaxStage and updateEmptyView read the
 * same list for outside callers.
 */
package com.pelvara.app.oa.crm.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.ReceivableMoneyRecordActivity;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.utils.PayUtils;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewHolder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ContractRecordListFragment extends BaseFragment {

    /**
     * The same list instance is handed to the adapter, so loads change its contents in place
     * instead of replacing it.
     */
    private List<ContractPlan> plans = new ArrayList<>();
    private RecyclerCommonAdapter adapter;
    private View rootView, emptyView;
    /**
     * Once onCreateView sets the minimum of two fraction digits, amounts always print two
     * decimals, e.g. 5 as "5.00".
     */
    private DecimalFormat amountFormat = new DecimalFormat("##0.00");
    /**
     * Only updateEmptyView reads this, so a value set after the list has loaded takes effect at
     * the next load.
     */
    private boolean addHint;

    public ContractRecordListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A kept view is returned as is. The return skips all setup below, including the load,
        // but registers again on the event bus, since onDestroyView unregisters.
        if (rootView != null) {
            EventBus.getDefault().register(this);
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_contract_plan_list, null);

        amountFormat.setMinimumFractionDigits(2);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.contract_plan_listView);
        emptyView = rootView.findViewById(R.id.empty_view);

        adapter = new RecyclerCommonAdapter(plans, getActivity()) {
            @Override
            public void bindData(ViewHolder holder, int position) {
                ContractPlan data = plans.get(position);
                TextView tvStage = holder.getView(R.id.tv_stage);
                TextView tvTime = holder.getView(R.id.tv_time);
                TextView tvAmount = holder.getView(R.id.tv_amount);
                TextView tvInvoice = holder.getView(R.id.tv_invoice);
                TextView tvPayType = holder.getView(R.id.tv_payType);

                // Holders are recycled, so the margin is set on every bind. The first row gets a
                // 5dp top margin and any other row is reset to 0; otherwise a reused first-row
                // view would keep its gap.
                if (position == 0) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getItemView().getLayoutParams();
                    layoutParams.setMargins(0, Utils.dpToPx(5.0f), 0, 0);
                    holder.getItemView().setLayoutParams(layoutParams);
                } else {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getItemView().getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    holder.getItemView().setLayoutParams(layoutParams);
                }

                tvStage.setText(Integer.toString(data.stage) + "期");
                // paidDate is turned into a string by concatenation before it is formatted.
                tvTime.setText(DateUtils.formatDate(data.paidDate + "") + " 回款");
                // Amounts below 10000 print as they are. Up to 100000000 they are shown in units
                // of 10000, truncated to two decimals: 123456 / 100 = 1234.56, cut to 1234, times
                // 0.01 gives "12.34万". Larger amounts use units of 100000000: 250000000 / 1000000
                // = 250, giving "2.50亿".
                if (data.paidAmount < 10000) {
                    tvAmount.setText(amountFormat.format(data.paidAmount));
                } else if (data.paidAmount < 100000000) {
                    int amount = (int) (data.paidAmount / 100);
                    tvAmount.setText(amountFormat.format(amount * 0.01) + "万");
                } else {
                    int amount = (int) (data.paidAmount / 1000000);
                    tvAmount.setText(amountFormat.format(amount * 0.01) + "亿");
                }
                tvPayType.setText(PayUtils.getPayTypeName(data.payType));

                // An isInvoice of 0 selects the first label and the red colour; any other value
                // selects the second label and green.
                tvInvoice.setText(data.isInvoice == 0 ? "未开票" : "已开票");
                tvInvoice.setTextColor(Color.parseColor(data.isInvoice == 0 ? "#FF746C" : "#40A276"));

            }

            @Override
            public int getLayoutId(int position) {
                return R.layout.fragment_list_receivable_record;
            }
        };

        adapter.setOnItemClickListener(new RecyclerCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                // The click passes the row position as a string. It is parsed back and used as an
                // index into plans, so it must match the list as it was bound.
                int position = StringUtils.toInt(data);
                ContractPlan currentPlan = plans.get(position);
                getActivity().startActivity(ReceivableMoneyRecordActivity.getIntent(getActivity(), currentPlan.id));
            }
        });

        // Every row except the first gets a 10dp gap above it; the first row's spacing comes from
        // the 5dp margin set in bindData instead.
        final int decorationOffset = Utils.dpToPx(10f);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);

                if (position != 0) {
                    outRect.top = decorationOffset;
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The load runs only on the first view creation; later refreshes come from the event
        // handler.
        loadPlans();
        EventBus.getDefault().register(this);

        return rootView;
    }

    public void setAddHint(boolean addHint) {
        this.addHint = addHint;
    }

    /**
     * Needs emptyView, so it works only after onCreateView has run. When the list is empty, the
     * second line shows the add prompt only if addHint is set.
     */
    public void updateEmptyView() {
        if (plans.isEmpty()) {
            ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.empty_image);
            TextView tvEmptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            TextView tvEmptyContent = (TextView) emptyView.findViewById(R.id.tv_empty_hint);

            emptyView.setVisibility(View.VISIBLE);
            emptyImageView.setImageResource(R.drawable.crm_empty_follow);
            if (addHint) {
                tvEmptyTitle.setText("还没有记录哦");
                tvEmptyContent.setText("点击右下方的按钮添加记录吧");
            } else {
                tvEmptyTitle.setText("还没有记录哦");
                tvEmptyContent.setText("");
            }

        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The loading indicator is shown only when the host is a RootActivity; both callbacks dismiss
     * it under the same check.
     */
    private void loadPlans() {
        if (getActivity() instanceof RootActivity) {
            ((RootActivity) getActivity()).showLoading();
        }

        // Arguments must be set; a missing "contractId" key reads as 0.
        Bundle arguments = getArguments();
        long contractId = arguments.getLong("contractId");

        ContractApiController.getContractRecordFeed(getActivity(), contractId, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object object) {
                if (getActivity() instanceof RootActivity) {
                    ((RootActivity) getActivity()).dismissLoading();
                }

                // On success the result replaces the whole list rather than being appended, so
                // repeated loads never duplicate rows.
                plans.clear();
                plans.addAll((ArrayList) object);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }

            @Override
            public void onFail(String message) {
                if (getActivity() instanceof RootActivity) {
                    ((RootActivity) getActivity()).dismissLoading();
                }

                // On failure the previous rows stay as they were and only a toast is shown.
                App.showToast(message);
            }
        });
    }

    /**
     * EventBus delivers onEventMainThread on the main thread, so the reload and the adapter update
     * run on the UI thread.
     */
    public void onEventMainThread(OnReceivableRecordListChangedEvent event) {
        loadPlans();
    }

    /**
     * Returns the highest stage number among the loaded plans, or 0 when none are loaded: stages
     * 1, 3, 2 give 3.
     */
    public int getMaxStage() {
        int stage = 0;
        for (ContractPlan plan : plans) {
            if (plan.stage > stage) {
                stage = plan.stage;
            }
        }

        return stage;
    }


    @Override
    public void onDestroyView() {
        // Unregisters on every view teardown, matching the registration on each onCreateView call,
        // so a kept view is never registered twice.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

}
