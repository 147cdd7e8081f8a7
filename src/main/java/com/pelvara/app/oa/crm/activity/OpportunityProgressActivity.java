/*
 * Shows an opportunity's sales stages as a vertical list and lets a user with edit rights move it
 * to another stage. The opportunity arrives as a serializable intent extra, and onCreate builds
 * the list adapter from its progressStage. A pick in ChangeProgressDialog writes the chosen id
 * into opportunity.item.stageId as a pending value and opens a confirm dialog. Confirming sends it
 * through OpportunityApiController; declining, cancelling or a failed request restores it from
 * originalStageId. Success makes the pending id the new originalStageId, rebuilds the list, posts
 * OnOpportunityChangedEvent and shows the gift dialog when the opportunity is won.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.dialog.ChangeProgressDialog;
import com.pelvara.app.oa.crm.dialog.GiftDialog;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.ProgressStage;
import com.pelvara.app.oa.crm.model.ProgressStageItem;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class OpportunityProgressActivity extends BaseActivity {
    /**
     * Deserialized from the intent and changed in place: item.stageId holds the pending stage
     * while the confirm dialog is open, so every rollback path must write originalStageId back
     * into it.
     */
    private Opportunity opportunity;
    private ChangeProgressDialog changeProgressDialog;
    private GiftDialog giftDialog;
    @BindView(R.id.cv_change) CardView cvChange;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    private OpportunityProgressAdapter progressAdapter;
    /**
     * Last stage id known to be saved, either the one at launch or the one from the latest
     * successful submit; used both to ignore re-picking the current stage and to undo a pending
     * pick.
     */
    private int originalStageId;

    /**
     * onCreate reads the opportunity back with getSerializableExtra under the same "opportunity"
     * key, so the two keys must stay equal.
     */
    public static void startActivity(Context context, Opportunity opportunity) {
        Intent i = new Intent(context, OpportunityProgressActivity.class);
        i.putExtra("opportunity", opportunity);
        context.startActivity(i);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_progress);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("销售阶段");

        opportunity = (Opportunity) getIntent().getSerializableExtra("opportunity");
        // Nothing can be shown without an opportunity, and every later step dereferences it, so
        // the activity closes before any of them run.
        if (opportunity == null) {
            finish();
            return;
        }
        updateChangeButtonVisibility();

        // Captured before any dialog can change item.stageId, so it is the baseline for later
        // rollbacks.
        originalStageId = opportunity.item.stageId;
        // Both this call and updateItems skip a null progressStage; the list then stays empty
        // because getItemCount returns 0.
        if (opportunity.progressStage != null) opportunity.progressStage.handleProgress();
        progressAdapter = new OpportunityProgressAdapter();
        progressAdapter.updateItems(opportunity.progressStage, opportunity.item.getStageId());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(progressAdapter);

        changeProgressDialog = new ChangeProgressDialog(this, opportunity);
        changeProgressDialog.setOnItemClickListener(new ChangeProgressDialog.OnItemClickListener() {
            // Re-picking the saved stage does nothing; any other pick becomes pending at once, and
            // the dialog is refreshed against the shared opportunity before confirmation is asked.
            @Override public void onItemClick(int stageId) {
                if (originalStageId != stageId) {
                    opportunity.item.stageId = stageId;
                    changeProgressDialog.refreshList();
                    showConfirmDialog(opportunity);
                }
            }
        });
        giftDialog = new GiftDialog(this);
    }

    /**
     * The change card is shown only when operations contains "OPPORTUNITY_EDIT"; it is checked
     * again after each successful submit.
     */
    private void updateChangeButtonVisibility() {
        boolean edit = opportunity.operations.contains("OPPORTUNITY_EDIT");
        cvChange.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    /**
     * Outcome stages (win or lose) get a "confirm the opportunity as <stage>" question, other
     * stages a "move the in-progress stage to <stage>" message. Positive submits; negative and
     * cancel both put originalStageId back so an unconfirmed pick does not stay in item.stageId.
     */
    private void showConfirmDialog(final Opportunity opportunity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        String s1 = "把进行中状态变为" + opportunity.getProgressNameById(opportunity.item.stageId);
        builder.content(opportunity.isWin() || opportunity.isLose() ? "确认商机为" + opportunity.getProgressNameById(opportunity.item.stageId) + "吗？" : s1)
                .positiveText("确认").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                submitStageChange();
            }
        })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        opportunity.item.stageId = originalStageId;
                        changeProgressDialog.refreshList();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        opportunity.item.stageId = originalStageId;
                        changeProgressDialog.refreshList();
                    }
                }).show();
    }

    /**
     * Shows the progress dialog and sends the opportunity with the pending stageId already set on
     * it.
     */
    private void submitStageChange() {
        showDialog();
        OpportunityApiController.updateOpportunityProgress(this, opportunity,
                new OpportunityApiController.OpportunityApiCallback() {
                    @Override public void onSuccess(Object result) {
                        dismissDialog();
                        showToast("修改商机成功");
                        // The pending id becomes the baseline before the list is rebuilt, so
                        // updateItems computes currentOrder and the visible outcome row from the
                        // saved stage.
                        originalStageId = opportunity.item.stageId;
                        progressAdapter.updateItems(opportunity.progressStage, originalStageId);
                        EventBus.getDefault().post(new OnOpportunityChangedEvent());
                        // updateItems only swaps the data list, so the RecyclerView has to be told
                        // to rebind.
                        progressAdapter.notifyDataSetChanged();
                        updateChangeButtonVisibility();
                        changeProgressDialog.dismiss();
                        // The gift dialog appears only when the newly saved stage counts as a win.
                        if (opportunity.isWin()) {
                            giftDialog.show();
                        }
                    }

                    @Override public void onFailed(String error) {
                        dismissDialog();
                        showToast(error);
                        // A failed request rolls the pending pick back and refreshes the dialog,
                        // so it no longer marks the rejected stage.
                        opportunity.item.stageId = originalStageId;
                        changeProgressDialog.refreshList();
                    }
                });
    }

    /**
     * Lists the sorted stage items, keeping every type 0 stage but a non-zero type stage only when
     * it is the current one. currentOrder, the order of the current stage, tells each row whether
     * it is done, current or still to come.
     */
    private class OpportunityProgressAdapter extends RecyclerView.Adapter<ViewHolder> {
        private LayoutInflater inflater;
        private List<ProgressStageItem> stageItems;
        /**
         * Stays at 1 on the first call, or keeps its previous value on later calls, when no item's
         * id equals stageId.
         */
        private int currentOrder = 1;

        public OpportunityProgressAdapter() {
            inflater = (LayoutInflater) OpportunityProgressActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void updateItems(ProgressStage progressStage, int stageId) {
            if (progressStage == null) return;
            // Sorts the opportunity's own list in place by ProgressStageItem's natural ordering,
            // so the copy made below has the same order.
            Collections.sort(progressStage.progressStageItem);
            // If several items share the id, the last one in sorted order sets currentOrder.
            for (ProgressStageItem item : progressStage.progressStageItem) {
                if (item.id == stageId) {
                    currentOrder = item.order;
                }
            }
            // Removing from a copy while walking the original leaves the opportunity's list
            // unchanged and avoids a ConcurrentModificationException.
            stageItems = new ArrayList<>(progressStage.progressStageItem);
            for (ProgressStageItem item : progressStage.progressStageItem) {
                // Example: four type 0 stages plus a win item (type 2) and a lose item (type 1).
                // With the win item current, the list shows the four stages and the win row. With
                // a type 0 stage current, both outcome rows are dropped.
                if (item.type != 0 && item.id != stageId) {
                    stageItems.remove(item);
                }
            }
        }

        @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_opportunity_progress, parent, false);
            return new ViewHolder(view);
        }

        @Override public void onBindViewHolder(ViewHolder holder, int position) {
            // Passes currentOrder and the row count along so bind can pick colours and decide
            // whether the connector line is drawn.
            holder.bind(stageItems.get(position), currentOrder, getItemCount());
        }

        @Override public int getItemCount() {
            return stageItems == null ? 0 : stageItems.size();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.progressNum) TextView progressNum;
        @BindView(R.id.iv_line) ImageView ivLine;
        @BindView(R.id.tv_stageName) TextView tvStageName;
        @BindView(R.id.iv_triangle) ImageView ivTriangle;
        @BindView(R.id.tv_percentage) TextView tvPercentage;
        @BindView(R.id.tv_percentage_info) TextView tvPercentageInfo;
        @BindView(R.id.tv_progress) TextView tvProgress;
        @BindView(R.id.iv_progress) ImageView ivProgress;
        @BindView(R.id.cardview) CardView cardview;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Every branch sets visibility and colours explicitly because recycled holders would
         * otherwise keep another row's state. The top padding and triangle depend on order 1, and
         * the connector line is hidden only when order equals size: with five rows, only the item
         * whose order is 5.
         */
        public void bind(ProgressStageItem item, int currentOrder, int size) {
            if (item.order == 1) {
                itemView.setPadding(0, Utils.dpToPx(10.0F), 0, 0);
                ivTriangle.setVisibility(View.INVISIBLE);
            } else {
                itemView.setPadding(0, 0, 0, 0);
                ivTriangle.setVisibility(View.VISIBLE);
            }

            if (item.order == size) {
                ivLine.setVisibility(View.INVISIBLE);
            } else {
                ivLine.setVisibility(View.VISIBLE);
            }

            // Order 3 shows as "03" and a percentage of 60 as "60%".
            progressNum.setText(String.format(Locale.getDefault(), "%02d", item.order));
            tvStageName.setText(item.stageName);
            tvPercentage.setText(String.format(Locale.getDefault(), "%d%%", item.percentage));

            // Outcome rows swap the percentage and progress text for an icon, with a white stage
            // name on the outcome background.
            if (item.type == 2) { //赢单
                tvPercentage.setVisibility(View.GONE);
                tvPercentageInfo.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
                ivProgress.setVisibility(View.VISIBLE);

                ivProgress.setImageResource(R.drawable.opportunity_icon_win);
                tvStageName.setTextColor(0xFFFFFFFF);
                cardview.setBackgroundResource(R.drawable.opportunity_win_bg);
            } else if (item.type == 1) { //输单
                tvPercentage.setVisibility(View.GONE);
                tvPercentageInfo.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
                ivProgress.setVisibility(View.VISIBLE);

                ivProgress.setImageResource(R.drawable.opportunity_icon_lose);
                tvStageName.setTextColor(0xFFFFFFFF);
                cardview.setBackgroundResource(R.drawable.opportunity_lose_bg);
            } else {
                tvPercentage.setVisibility(View.VISIBLE);
                tvPercentageInfo.setVisibility(View.VISIBLE);

                if (item.order == currentOrder) { //正在进行中
                    tvProgress.setVisibility(View.VISIBLE);
                    tvProgress.setText("进行中...");
                    tvProgress.setTextColor(0xFFFFFFFF);
                    ivProgress.setVisibility(View.VISIBLE);

                    ivProgress.setImageResource(R.drawable.opportunity_progressing_white);
                    tvStageName.setTextColor(0xFFFFFFFF);
                    tvPercentage.setTextColor(0xFFFFFFFF);
                    tvPercentageInfo.setTextColor(0xFFFFFFFF);
                    ivLine.setBackgroundResource(R.drawable.opportunity_progress_dash);
                    cardview.setBackgroundColor(0xFF5CCFE6);
                } else if (item.order < currentOrder) { //已经完成
                    tvProgress.setVisibility(View.VISIBLE);
                    tvProgress.setText("已完成");
                    tvProgress.setTextColor(0xFF53CAAA);
                    ivProgress.setVisibility(View.VISIBLE);

                    ivProgress.setImageResource(R.drawable.opportunity_finish);
                    tvStageName.setTextColor(0xFF999999);
                    tvPercentage.setTextColor(0xFF999999);
                    tvPercentageInfo.setTextColor(0xFF999999);
                    ivLine.setBackgroundColor(0x88D8D8D8);
                    cardview.setBackgroundColor(0xFFF5F5F5);
                } else { //将要进行的阶段
                    tvProgress.setVisibility(View.GONE);
                    ivProgress.setVisibility(View.GONE);

                    tvStageName.setTextColor(0xff333333);
                    tvPercentage.setTextColor(0xff333333);
                    tvPercentageInfo.setTextColor(0xff333333);
                    ivLine.setBackgroundResource(R.drawable.opportunity_progress_dash);
                    cardview.setBackgroundColor(0xFFF5F5F5);
                }
            }
        }
    }

    /**
     * changeProgressDialog is created only after the early-finish check in onCreate, hence the
     * null guard; each click toggles the dialog open or shut.
     */
    @OnClick(R.id.cv_change) public void changeProgress() {
        if (changeProgressDialog != null) {
            if (changeProgressDialog.isShowing()) {
                changeProgressDialog.dismiss();
            } else {
                changeProgressDialog.show();
            }
        }
    }
}
