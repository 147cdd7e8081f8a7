/*
 * Lists LeafEntity names in rows with a checkbox and reports which row was tapped to an optional
 * listener. Unlike the batch selector, it keeps no selection: every bind draws the box unchecked,
 * and the click handler changes no entity. Any selection must therefore be tracked by the
 * listener's owner.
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
import com.pelvara.app.oa.zcgl.model.LeafEntity;

import java.util.List;

/**
 * 选择叶子结点适配器
 */

public class SelectLeafAdapter extends RecyclerView.Adapter<SelectLeafAdapter.TypeHolder> {


    private Context context;
    private List<LeafEntity> leaves;
    private OnClickListener clickListener;

    public SelectLeafAdapter(Context context, List<LeafEntity> leaves) {
        this.context = context;
        this.leaves = leaves;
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
        LeafEntity bean = leaves.get(position);
        holder.itemName.setText(bean.getName());
        // Forced off on each bind, so any check shown on a row is cleared whenever that row is
        // rebound.
        holder.selectBtn.setChecked(false);
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                // The position is read at click time, so it stays correct after the list shifts.
                clickListener.onClick(holder.getAdapterPosition());
            }
            // Rebinds all rows, which resets each checkbox to unchecked.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return leaves == null ? 0 : leaves.size();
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
