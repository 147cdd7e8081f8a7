/*
 * Lists the individual stock units (StoreEntity) of one material in a RecyclerView. Each row shows
 * the material's shared model, spec and name next to that unit's serial number, price and last
 * updater. setMaterial must be called before the first bind, because every row reads from the
 * material. setReturnMode picks which action buttons a row shows: return alone, or delete and out.
 * Button taps reach OperationItemClickListener with a type code, and whole-row taps reach the
 * inherited onItemClickListener.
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
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.StoreEntity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class ZCGLList2Adapter extends BaseRecyclerAdapter {

    private Context context;
    private List<StoreEntity> entities;
    private final LayoutInflater inflater;
    private OperationItemClickListener operationItemClickListener;
    /**
     * Shared by every row; binding dereferences it directly, so it must be set before any row is
     * bound.
     */
    private MaterialEntity material;
    /**
     * Read only at bind time, so a change affects only rows bound afterwards until the caller
     * notifies the adapter.
     */
    private boolean returnMode = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStoreViewHolder((ZCGLViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStoreViewHolder(parent, viewType);
    }

    public ZCGLList2Adapter(Context context, List<StoreEntity> entities) {
        this.context = context;
        this.entities = entities;
        inflater = LayoutInflater.from(this.context);
    }

    public void setOperationItemClickListener(OperationItemClickListener operationItemClickListener) {
        this.operationItemClickListener = operationItemClickListener;
    }

    public void setMaterial(MaterialEntity material) {
        this.material = material;
    }

    public void setReturnMode(boolean returnMode) {
        this.returnMode = returnMode;
    }

    public ZCGLViewHolder createStoreViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_zcgl_list_item2, parent, false);
        return new ZCGLViewHolder(view);
    }

    public void bindStoreViewHolder(final ZCGLViewHolder holder, int position) {
        final int adapterPosition = position;
        // A null entry returns early and leaves the recycled holder's previous content and
        // listeners in place.
        final StoreEntity item = entities.get(adapterPosition);
        if (item == null) {
            return;
        }
        holder.tvModel.setText(material.getModel());
        holder.tvItemSpecificName.setText(material.getItemSpecificName());
        holder.tvName.setText(material.getName());
        holder.tvBatch.setText("物品编号 " + item.getSn());
        // A null or empty price shows 0; otherwise the string is shown unchanged, so a price of
        // 12.5 shows the unit price label followed by 12.5.
        holder.tvPrice.setText("单价 " + (TextUtils.isEmpty(item.getPrice()) ? 0 : item.getPrice()));
        // getUpdatedByInfo must not return null, since its fullname is read directly.
        holder.tvOperator.setText("操作人 " + item.getUpdatedByInfo().fullname);
        // Both branches set the visibility of all three buttons, so a recycled holder never shows
        // buttons from the other mode. A hidden button keeps its old listener but cannot be tapped
        // while it is GONE.
        if (returnMode) {
            holder.tvReturn.setVisibility(View.VISIBLE);
            holder.tvDelete.setVisibility(View.GONE);
            holder.tvOut.setVisibility(View.GONE);
            holder.tvReturn.setOnClickListener(view -> onReturnClick(holder, item, view));
        } else {
            holder.tvReturn.setVisibility(View.GONE);
            holder.tvDelete.setVisibility(View.VISIBLE);
            holder.tvOut.setVisibility(View.VISIBLE);
            holder.tvDelete.setOnClickListener(view -> onDeleteClick(holder, item, view));
            holder.tvOut.setOnClickListener(view -> onOutClick(holder, item, view));
        }
        // Set on every bind so the listener refers to the current holder; the position is resolved
        // only when the tap happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * The codes sent match the history type codes: 3 for return, 4 for delete and 2 for out.
     */
    private void onReturnClick(ZCGLViewHolder holder, StoreEntity item, View view) {
        if (operationItemClickListener != null) {
            // The position can be NO_POSITION at tap time, but item is the entity captured at
            // bind, so the listener still receives it.
            operationItemClickListener.operationItem(3, holder.getAdapterPosition(), item);
        }
    }

    private void onDeleteClick(ZCGLViewHolder holder, StoreEntity item, View view) {
        if (operationItemClickListener != null) {
            operationItemClickListener.operationItem(4, holder.getAdapterPosition(), item);
        }
    }

    private void onOutClick(ZCGLViewHolder holder, StoreEntity item, View view) {
        if (operationItemClickListener != null) {
            operationItemClickListener.operationItem(2, holder.getAdapterPosition(), item);
        }
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    /**
     * Receives type 2, 3 or 4 from the button handlers, the holder's adapter position at tap time,
     * and the unit bound to that row.
     */
    public interface OperationItemClickListener {

        void operationItem(int type, int position, StoreEntity item);
    }

    /**
     * ButterKnife.bind in the constructor fills the annotated fields, so they can be used as soon
     * as the holder exists.
     */
    public static class ZCGLViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rLayout)
        public RelativeLayout rLayout;
        @BindView(R.id.tvModel)
        public TextView tvModel;
        @BindView(R.id.tvItemSpecificName)
        public TextView tvItemSpecificName;
        @BindView(R.id.tvName)
        public TextView tvName;
        @BindView(R.id.tvBatch)
        public TextView tvBatch;
        @BindView(R.id.tvPrice)
        public TextView tvPrice;
        @BindView(R.id.tvOperator)
        public TextView tvOperator;
        @BindView(R.id.tvRight)
        public TextView tvRight;
        @BindView(R.id.tvDelete)
        public TextView tvDelete;
        @BindView(R.id.tvReturn)
        public TextView tvReturn;
        @BindView(R.id.tvOut)
        public TextView tvOut;

        public ZCGLViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
