/*
 * Lists the payment plans of one contract as cards and shows amounts in short units. Each card
 * shows paid, receivable and pending amounts, plus a colour-coded paid percentage. The view is
 * built once and cached. The plans list is filled by loadPlans from ContractApiController, and the
 * adapter renders that same list, so clearing and refilling it updates the cards in place.
 * EventBus plan-change and receivable-record events trigger a reload. The empty view's hint
 * depends on setCanAddPlan, which should be called before a load finishes.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.ContractDetailActivity;
import com.pelvara.app.oa.crm.activity.CrmPayPlanActivity;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewHolder;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ContractPlanListFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private Activity activity;
    private long contractId;
    /**
     * Shared with the adapter; it is changed in place and never replaced.
     */
    private List<ContractPlan> plans = new ArrayList<>();
    private RecyclerCommonAdapter adapter;
    private View emptyView;
    private boolean canAddPlan;
    /**
     * The pattern plus the two minimum fraction digits give at least one whole digit and two
     * decimals, e.g. 5 → "5.00", 0.5 → "0.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and matched by the unregister in onDestroy,
        // so reloads can happen while the view is off screen.
        EventBus.getDefault().register(this);
        decimalFormat.setMinimumFractionDigits(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view, so the adapter, the item decoration and the first
        // load are each set up only once.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_contract_plan_list, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.contract_plan_listView);
        emptyView = rootView.findViewById(R.id.empty_view);
        adapter = new RecyclerCommonAdapter(plans, activity) {

            @Override
            public void bindData(ViewHolder viewHolder, int position) {
                ContractPlan contractPlan = plans.get(position);
                TextView tvPlan = viewHolder.getTextView(R.id.tv_contract_plan_stage);
                TextView tvReimbursementDate = viewHolder.getTextView(R.id.tv_contract_plan_date);
                TextView tvReceivable = viewHolder.getTextView(R.id.tv_receivable);
                TextView tvPaidAmount = viewHolder.getTextView(R.id.tv_paid_amount);
                TextView tvPendingAmount = viewHolder.getTextView(R.id.tv_pending_amount);
                TextView tvPaidProportion = viewHolder.getTextView(R.id.tv_paidProportion);
                ImageView imgPayAll = viewHolder.getImageView(R.id.img_pay_all);
                RecyclerView.LayoutParams layoutParams;
                // Holders are recycled, so the margin is set for every position: 5dp on top for
                // the first card and zero for the rest, or a reused first-card holder would carry
                // its margin elsewhere.
                if (position == 0) {
                    layoutParams = (RecyclerView.LayoutParams) viewHolder.getItemView().getLayoutParams();
                    layoutParams.setMargins(0, Utils.dpToPx(5.0F), 0, 0);
                    viewHolder.getItemView().setLayoutParams(layoutParams);
                } else {
                    layoutParams = (RecyclerView.LayoutParams) viewHolder.getItemView().getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    viewHolder.getItemView().setLayoutParams(layoutParams);
                }
                // The stage number gets the "期" suffix, e.g. 3 → "3期".
                tvPlan.setText(String.valueOf(contractPlan.stage) + "期");
                tvReimbursementDate.setText(DateUtils.formatDateNoPad(String.valueOf(contractPlan.paidDate)) + " 回款");
                double receivable = contractPlan.receivable;
                // Below 10000 the plain value is shown. Up to 1e8 it is shown in units of 10000
                // with "万", truncated to two decimals. For example, 123456.78 / 100 = 1234.56,
                // cast to 1234, times 0.01 gives "12.34万". From 1e8 up it is shown in units of 1e8
                // with "亿", e.g. 234567890 → 234 → "2.34亿".
                if (receivable < 10000) {
                    tvReceivable.setText(decimalFormat.format(receivable));
                } else {
                    if (receivable < 100000000) {
                        int i = (int) (receivable * 1.0 / 100);
                        tvReceivable.setText(decimalFormat.format(i * 0.01) + "万");
                    } else {
                        int i = (int) (receivable * 1.0 / 1000000);
                        // The replace turns the suffix into "亿", the same as the pending branch
                        // uses.
                        tvReceivable.setText(decimalFormat.format(i * 0.01) + "万".replace("万", "亿"));
                    }
                }

                // Paid amounts use the same three ranges as the receivable.
                double paidAmount = contractPlan.paidAmount;
                if (paidAmount < 10000) {
                    tvPaidAmount.setText(decimalFormat.format(paidAmount));
                } else {

                    if (paidAmount < 100000000) {
                        int i = (int) (paidAmount * 1.0 / 100);
                        tvPaidAmount.setText(decimalFormat.format(i * 0.01) + "万");
                    } else {
                        int i = (int) (paidAmount * 1.0 / 1000000);
                        tvPaidAmount.setText(decimalFormat.format(i * 0.01) + "万".replace("万", "亿"));
                    }
                }


                // Overpayment makes this negative, so the ranges are mirrored. The int cast
                // truncates toward zero, e.g. -23456 → -234 → "-2.34万".
                double pending = receivable - paidAmount;
                if (pending >= 0) {
                    if (pending < 10000) {
                        tvPendingAmount.setText(decimalFormat.format(pending));
                    } else {

                        if (pending < 100000000) {
                            int i = (int) (pending * 1.0 / 100);
                            tvPendingAmount.setText(decimalFormat.format(i * 0.01) + "万");
                        } else {
                            int i = (int) (pending * 1.0 / 1000000);
                            tvPendingAmount.setText(decimalFormat.format(i * 0.01) + "亿");
                        }
                    }
                } else {
                    if (pending > -10000) {
                        tvPendingAmount.setText(decimalFormat.format(pending));
                    } else {

                        if (pending > -100000000) {
                            int i = (int) (pending * 1.0 / 100);
                            tvPendingAmount.setText(decimalFormat.format(i * 0.01) + "万");
                        } else {
                            int i = (int) (pending * 1.0 / 1000000);
                            tvPendingAmount.setText(decimalFormat.format(i * 0.01) + "亿");
                        }
                    }
                }

                //设置比例
                double percent = (paidAmount * 1.0 / receivable) * 100.0;
                // Below one third the colour is red, below two thirds yellow, otherwise green.
                // E.g. 5000 paid of 12000 gives 41.67, which is yellow.
                if (percent < 33.33) {
                    tvPaidProportion.setTextColor(activity.getResources().getColor(R.color.crm_color_red));
                } else if (percent < 66.66) {
                    tvPaidProportion.setTextColor(activity.getResources().getColor(R.color.crm_color_yellow));
                } else {
                    tvPaidProportion.setTextColor(activity.getResources().getColor(R.color.crm_color_green));
                }
                String text;
                // A zero receivable forces "超100%" whatever the division produced. Otherwise the
                // percent is truncated to two decimals, e.g. 41.666 → 4166 → "41.66%".
                if (percent > 100 || contractPlan.receivable == 0) {
                    text = "超100%";
                } else {
                    int i = (int) (percent * 100);
                    text = decimalFormat.format(i * 0.01) + "%";
                }
                // The fully-paid mark appears at exactly 100% as well, while the text switches
                // only above 100.
                if (percent >= 100 || contractPlan.receivable == 0) {
                    imgPayAll.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the card layout the same width whether or
                    // not the mark shows.
                    imgPayAll.setVisibility(View.INVISIBLE);
                }
                tvPaidProportion.setText(text);
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.contract_plan_list_item;
            }
        };
        adapter.setOnItemClickListener(new RecyclerCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String position) {
                // The adapter passes the position as a string, so it is turned back into an index
                // into plans.
                int positionInt = StringUtils.toInt(position);
                Intent intent = CrmPayPlanActivity.buildIntent(activity, plans.get(positionInt).id);
                // Launched from the host activity, so the result goes to the activity and not to
                // this fragment.
                activity.startActivityForResult(intent, 4129);
            }
        });
        final int itemSpacing = Utils.dpToPx(10.0F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position != 0) {
                    outRect.top = itemSpacing;
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // Throws if the fragment was created without an arguments bundle; a missing key yields 0.
        contractId = getArguments().getLong("contractId");
        loadPlans();
        return rootView;
    }

    /**
     * The host must be a ContractDetailActivity, whose loading indicator wraps the request. On
     * success the list is replaced wholesale. An empty result hides the list, and updateEmptyView
     * then shows the placeholder. On failure the message is toasted and the current list is kept.
     */
    private void loadPlans() {
        ((ContractDetailActivity) activity).showLoading();
        ContractApiController.getContractPlanFeed(activity, contractId, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object result) {
                ((ContractDetailActivity) activity).dismissLoading();
                plans.clear();
                // The callback result is expected to be an ArrayList of ContractPlan.
                plans.addAll((ArrayList<ContractPlan>) result);
                if (!plans.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
                updateEmptyView();
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                ((ContractDetailActivity) activity).dismissLoading();
            }
        });
    }

    public void setCanAddPlan(boolean canAddPlan) {
        this.canAddPlan = canAddPlan;
    }

    /**
     * Title and icon are the same either way; only the hint inviting the user to add a plan
     * depends on canAddPlan.
     */
    public void updateEmptyView() {
        if (plans.isEmpty()) {
            ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
            TextView tvEmptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            TextView tvEmptyHint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.crm_empty_follow);
            if (canAddPlan) {
                tvEmptyTitle.setText("还没有计划哦");
                tvEmptyHint.setText("点击右下方的按钮添加计划吧");
            } else {
                tvEmptyTitle.setText("还没有计划哦");
                tvEmptyHint.setText("");
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the highest stage among the loaded plans, or 0 when there are none; stages of 0 or
     * below also give 0.
     */
    public int getMaxStage() {
        if (!plans.isEmpty()) {
            int max = 0;
            for (int i = 0; i < plans.size(); i++) {
                if (plans.get(i).stage > max) {
                    max = plans.get(i).stage;
                }
            }
            return max;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any plan change or receivable-record change reloads the whole list from the server.
     */
    public void onEvent(OnContractPlanChangedEvent event) {
        loadPlans();
    }

    public void onEvent(OnReceivableRecordListChangedEvent event) {
        loadPlans();
    }

}
