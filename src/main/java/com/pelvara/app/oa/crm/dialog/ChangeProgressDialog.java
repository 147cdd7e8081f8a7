/*
 * Bottom sheet listing the items of an opportunity's progress stage, with a check on the row whose
 * id matches the opportunity's current stageId. Tapping a row passes that stage's id to a listener
 * set by the caller; the dialog does not change the opportunity itself. The inner adapter reads
 * both the stage items and the current stage id from the shared opportunity field, and uses the
 * dialog's inflater and listener. refreshList re-binds every row, so a stageId changed elsewhere
 * shows up in the checks.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.ProgressStage;
import com.pelvara.app.oa.crm.model.ProgressStageItem;

import java.util.List;

public class ChangeProgressDialog extends Dialog {

    private Opportunity opportunity;
    @BindView(R.id.recyclerViewChange)
    RecyclerView recyclerViewChange;
    /**
     * Taken from the constructor's context; the adapter inflates rows with it, and the layout
     * manager takes its context from it.
     */
    private LayoutInflater inflater;
    private ChangeProgressAdapter adapter;
    private OnItemClickListener itemClickListener;

    public ChangeProgressDialog(@NonNull Context context, Opportunity opportunity) {
        super(context, R.style.Theme_Agora_Dialog);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.opportunity = opportunity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_change);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height= WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Binding has to follow setContentView, because the RecyclerView is looked up in the
        // content view.
        ButterKnife.bind(this);
        adapter = new ChangeProgressAdapter();
        // Stage items are captured once here. Later edits to that same list show after
        // refreshList, but assigning a new progressStage to the opportunity does not.
        adapter.setStage(opportunity.progressStage);
        recyclerViewChange.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerViewChange.setAdapter(adapter);
    }

    public void refreshList() {
        // Only usable after onCreate, since the adapter is created there.
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows read this field at click time, so it may be set before or after the dialog is shown.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    @OnClick(R.id.tv_cancel)
    public void close(View v) {
        dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(int stageId);
    }

    private class ChangeProgressAdapter extends RecyclerView.Adapter {
        private List<ProgressStageItem> stageItems;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ChangeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public void setStage(ProgressStage stage) {
            // Keeps the list reference, not a copy.
            stageItems = stage.progressStageItem;
        }

        public ChangeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View inflate = inflater.inflate(R.layout.opportunity_progress_change, parent, false);
            return new ChangeViewHolder(inflate);
        }

        public void bindItem(ChangeViewHolder holder, int position) {
            final ProgressStageItem stageItem = stageItems.get(position);
            holder.content.setText(stageItem.stageName);
            // Checks each row whose id equals the opportunity's stageId; with row ids 3, 5 and 7
            // and stageId 5, only the middle row is checked.
            holder.cbProgress.setChecked(opportunity.item.stageId == stageItem.id);
            // Hides the divider under the last row only. Rows are recycled, so the else branch
            // must restore it on holders reused at other positions.
            if (position == getItemCount() - 1) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }

            // A fresh listener is set on every bind, so the captured stageItem always matches the
            // row's current position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the stage id, not the adapter position.
                        itemClickListener.onItemClick(stageItem.id);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list before setStage counts as empty.
            return stageItems == null ? 0 : stageItems.size();
        }
    }

    public class ChangeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content)
        TextView content;
        @BindView(R.id.cb_progress)
        CheckBox cbProgress;
        @BindView(R.id.dividerLine)
        View dividerLine;

        public ChangeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
