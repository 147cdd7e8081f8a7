/*
 * Shows a full-width dialog at the bottom of the screen that lists the strings of the hrm_approval
 * array resource and reports which row was tapped. onCreate inflates the layout and attaches
 * ApprovalSelectorAdapter to a vertical RecyclerView. The adapter builds an ApprovalViewHolder for
 * each row and fills it from the array. On a tap it calls the OnSelect listener with the row
 * index, then dismisses the dialog. The listener is read at tap time, so setOnSelectListener can
 * be called before or after show.
 */
package com.pelvara.app.oa.hrm.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class HrmApprovalSelector extends Dialog {

    /**
     * Kept for the adapter, which re-reads the string array through it on every bind and every
     * count.
     */
    private Context context;
    private OnSelect listener;

    public HrmApprovalSelector(Context context) {
        super(context, R.style.Theme_at_her);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_approval_select_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ApprovalSelectorAdapter());
        // The window changes come after setContentView; they stretch the dialog to the screen
        // width, pin it to the bottom and apply the custom window animation.
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    public void setOnSelectListener(OnSelect listener) {
        this.listener = listener;
    }

    class ApprovalSelectorAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ApprovalViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ApprovalViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ApprovalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_approval_select_item_layout, parent, false));
        }

        /**
         * Looks up the label by getAdapterPosition rather than the position argument. The click
         * handler also reads it at tap time, so the reported index matches the row's current place
         * in the list.
         */
        public void bindItem(final ApprovalViewHolder holder, int position) {
            String[] results = context.getResources().getStringArray(R.array.hrm_approval);
            holder.titleView.setText(results[holder.getAdapterPosition()]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener only skips the callback; the dialog still closes.
                    if (listener != null) {
                        listener.onItemSelected(holder.getAdapterPosition());
                    }
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count equals the array length, so indices passed to the listener run from 0
            // to length - 1.
            return context.getResources().getStringArray(R.array.hrm_approval).length;
        }
    }

    class ApprovalViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public ApprovalViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
        }
    }

    /**
     * Receives the zero-based index into the hrm_approval array of the chosen row.
     */
    public interface OnSelect {
        void onItemSelected(int position);
    }

}
