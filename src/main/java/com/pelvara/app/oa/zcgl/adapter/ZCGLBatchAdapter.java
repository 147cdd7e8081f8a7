/*
 * Shows asset batch parameters as rows giving name, model, an identifier line and quantity. The
 * identifier line shows the batch when one is set, and otherwise the entry's serial numbers joined
 * with semicolons. Rows read the caller's list by position. Taps go to the item click listener
 * inherited from BaseRecyclerAdapter, with the position current at tap time.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.model.BatchParamEntity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * 资产批次适配器
 */

public class ZCGLBatchAdapter extends BaseRecyclerAdapter<ZCGLBatchAdapter.BatchViewHolder> {

    private final LayoutInflater inflater;
    private Context context;
    private List<BatchParamEntity> batches;
    private boolean enabled = false;

    public interface OperationItemClickListener {
    }

    public ZCGLBatchAdapter(Context context, List<BatchParamEntity> batches) {
        this.context = context;
        this.batches = batches;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public BatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.adapter_zcgl_list_batch, parent, false);
        return new BatchViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final BatchViewHolder holder, int position) {
        BatchParamEntity entity = batches.get(position);
        // A null entry is skipped, leaving a recycled row's old text in place.
        if (entity == null) {
            return;
        }
        holder.tvName.setText(entity.getName());
        holder.tvModel.setText("规格型号 " + entity.getModel());
        String batch = entity.getBatch();
        String showSn;
        // A null or empty batch switches the line to listing serial numbers instead.
        if (TextUtils.isEmpty(batch)) {
            StringBuilder builder = new StringBuilder();
            for (String sn : entity.getSnSet()) {
                builder.append(sn + ";");
            }
            // Drops the trailing separator: serial numbers A and B build "A;B;" and show as "A;B".
            // An empty set gives length 0, Math.max keeps the end index at 0, and only the prefix
            // is shown.
            showSn = "物品编号" + builder.subSequence(0, Math.max(0, builder.length() - 1)).toString();
        } else {
            showSn = "物品批次 " + batch;
        }
        holder.tvBathSn.setText(showSn);
        // Concatenation turns the quantity into a String before it is displayed.
        holder.tvUseCount.setText(entity.getQuantity() + "");
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at click time, so it follows list changes made after
                // binding.
                onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.batches == null ? 0 : this.batches.size();
    }

    public static class BatchViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rLayout)
        public RelativeLayout rLayout;
        @BindView(R.id.tvName)
        public TextView tvName;
        @BindView(R.id.tvModel)
        public TextView tvModel;
        @BindView(R.id.tvBathSn)
        public TextView tvBathSn;
        @BindView(R.id.tvUseCount)
        public TextView tvUseCount;

        public BatchViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
