/*
 * Shows stock history records in a RecyclerView, one adapter_zcgl_history row per HistoryEntity.
 * onCreateViewHolder and onBindViewHolder pass straight to createHistoryViewHolder and
 * bindHistoryViewHolder. The bind step fills the text and shows or hides the batch and user lines
 * according to the record's type code. Row taps go to the onItemClickListener inherited from
 * BaseRecyclerAdapter. The list is kept by reference, so callers change it and then notify the
 * adapter.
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
import com.pelvara.app.oa.zcgl.model.HistoryEntity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class ZCGLHistoryAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * May be null, in which case getItemCount reports zero rows and binding is never requested.
     */
    private List<HistoryEntity> entities;
    private final LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns HistoryViewHolder instances.
        bindHistoryViewHolder((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    public ZCGLHistoryAdapter(Context context, List<HistoryEntity> entities) {
        this.context = context;
        this.entities = entities;
        inflater = LayoutInflater.from(this.context);
    }

    public HistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.adapter_zcgl_history, parent, false);
        return new HistoryViewHolder(view);
    }

    public void bindHistoryViewHolder(HistoryViewHolder holder, int position) {
        // The row is looked up by the position argument, not by the holder's adapter position,
        // which may be unknown or stale while updates are pending.
        final int adapterPosition = position;
        HistoryEntity item = entities.get(adapterPosition);
        // A null entry returns early and leaves the recycled holder showing whatever it last
        // displayed.
        if (item == null) {
            return;
        }
        holder.tvName.setText(item.getItemInfoName());
        holder.tvModel.setText(item.getModel());
        // getCreatedByInfo must not return null here, since its fullname is read directly.
        holder.tvOperator.setText("操作人 " + item.getCreatedByInfo().fullname);
        holder.tvDate.setText(DateUtils.formatDateTime(item.getCreatedAt()));
        // Both optional lines are hidden first so a recycled holder never keeps them from an
        // earlier row; each branch then shows only what it uses.
        holder.tvBatch.setVisibility(View.GONE);
        holder.tvUser.setVisibility(View.GONE);
        final int type = item.getType();
        // By the labels set, type 1 is stock in, 2 stock out, 3 return and 4 delete; any other
        // value leaves tvOperation with its previous text. For example, type 1 with an empty
        // serial and quantity 5 shows the stock-in quantity label followed by 5.
        if (type == 1) {
            holder.tvBatch.setVisibility(View.VISIBLE);
            holder.tvBatch.setText(TextUtils.isEmpty(item.getSn()) ? "入库数量 " + item.getQuantity() : "物品编号 " + item.getSn());
            holder.tvOperation.setText("入库");
        } else if (type == 2) {
            holder.tvBatch.setVisibility(View.VISIBLE);
            holder.tvUser.setVisibility(View.VISIBLE);
            holder.tvBatch.setText(TextUtils.isEmpty(item.getSn()) ? "出库数量 " + item.getQuantity() : "物品编号 " + item.getSn());
            holder.tvUser.setText("领用人 " + item.getBelongToInfo().fullname);
            holder.tvOperation.setText("出库");
        } else if (type == 3) {
            holder.tvBatch.setVisibility(View.VISIBLE);
            holder.tvUser.setVisibility(View.VISIBLE);
            // Unlike types 1 and 2, type 3 always prints the serial number and has no quantity
            // fallback.
            holder.tvBatch.setText("物品编号 " + item.getSn());
            holder.tvUser.setText("领用人 " + item.getBelongToInfo().fullname);
            holder.tvOperation.setText("归还");
        } else if (type == 4) {
            holder.tvOperation.setText("删除");
        }
        holder.itemView.setOnClickListener(view -> notifyItemClick(holder, view));
    }

    private void notifyItemClick(HistoryViewHolder holder, View view) {
        if (onItemClickListener != null) {
            // The position is read at tap time, so it can be RecyclerView.NO_POSITION (-1) while
            // the row is being removed.
            onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rLayout)
        public RelativeLayout rLayout;
        @BindView(R.id.tvName)
        public TextView tvName;
        @BindView(R.id.tvModel)
        public TextView tvModel;
        @BindView(R.id.tvBatch)
        public TextView tvBatch;
        @BindView(R.id.tvOperator)
        public TextView tvOperator;
        @BindView(R.id.tvUser)
        public TextView tvUser;
        @BindView(R.id.tvDate)
        public TextView tvDate;
        @BindView(R.id.tvOperation)
        public TextView tvOperation;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
