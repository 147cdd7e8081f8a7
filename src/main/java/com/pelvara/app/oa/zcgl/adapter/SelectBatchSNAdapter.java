/*
 * Lists batch entries, each with a checkbox, and lets the user toggle their selection. The
 * selected flag lives on each BatchSnEntity, so the caller's list holds the selection state and
 * the checkbox only mirrors it on bind. selectMode picks which value labels a row: the serial
 * number when true, the batch otherwise.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.model.BatchSnEntity;

import java.util.List;

/**
 * 选择批次、编号适配器
 */

public class SelectBatchSNAdapter extends RecyclerView.Adapter<SelectBatchSNAdapter.TypeHolder> {


    private Context context;
    private List<BatchSnEntity> batches;
    private OnClickListener clickListener;
    private boolean selectMode;

    public SelectBatchSNAdapter(Context context, List<BatchSnEntity> batches, boolean selectMode) {
        this.context = context;
        this.batches = batches;
        this.selectMode = selectMode;

    }

    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TypeHolder(LayoutInflater.from(context).inflate(R.layout.customer_select_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TypeHolder holder, final int position) {
        final BatchSnEntity bean = batches.get(position);
        holder.itemName.setText(selectMode ? bean.getSn() : bean.getBatch());
        // Set on every bind so a recycled row never keeps the previous entry's check.
        holder.selectBtn.setChecked(bean.isSelect());
        holder.itemView.setOnClickListener(v -> {
            // The flag is flipped before the listener runs, so the listener sees the new state.
            // The position is read at click time.
            bean.setSelect(!bean.isSelect());
            if (clickListener != null) {
                clickListener.onClick(holder.getAdapterPosition());
            }
            // Rebinding every row redraws each checkbox from its entity's flag, including this
            // one.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return batches == null ? 0 : batches.size();
    }

    class TypeHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.customer_select_checkbox)
        CheckBox selectBtn;
        @BindView(R.id.customer_select_itemName)
        TextView itemName;

        public TypeHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnClickListener {

        void onClick(int position);

    }

}
