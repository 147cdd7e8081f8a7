/*
 * Shows a list of MaterialEntity rows in a RecyclerView using two row layouts. getItemViewType
 * picks type 1 when an entity has no item info and type 2 otherwise, onCreateViewHolder inflates
 * the layout for that type, and onBindViewHolder dispatches on the holder's class to the matching
 * bind method. Binding fills text from the entity and installs click listeners. Row actions are
 * reported through operationItemClickListener with an action code, and plain row clicks go through
 * the inherited onItemClickListener. Both listeners may be null and are checked only when a click
 * happens.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.api.OperationItemClickListener;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

public class ZCGLListAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied, so later changes to the caller's list show up on the next
     * count or bind. A null list is treated as empty by getItemCount.
     */
    private List<MaterialEntity> entities;
    public OperationItemClickListener operationItemClickListener;

    public ZCGLListAdapter(Context context, List<MaterialEntity> entities) {
        this.context = context;
        this.entities = entities;

        inflater = LayoutInflater.from(this.context);
    }

    public void setOperationItemClickListener(OperationItemClickListener operationItemClickListener) {
        this.operationItemClickListener = operationItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an entity whose getItemInfo() is null gets type 1 and the
        // adapter_zcgl_list_item layout. Any other entity gets type 2 and adapter_zcgl_list_item3.
        return entities.get(position).getItemInfo() == null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 falls to the second layout. Only 1 and 2 come from
        // getItemViewType, so the two branches cover every case.
        if (viewType == 1) {
            return new ZCGLViewHolder(inflater.inflate(R.layout.adapter_zcgl_list_item, parent, false));
        } else {
            return new ZCGL3ViewHolder(inflater.inflate(R.layout.adapter_zcgl_list_item3, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class rather than by view type. This agrees with
        // onCreateViewHolder because each type creates exactly one holder class.
        if (holder instanceof ZCGLViewHolder) {
            bindZCGLItem((ZCGLViewHolder) holder, position);
        } else {
            bindZCGL3Item((ZCGL3ViewHolder) holder, position);
        }
    }

    private void bindZCGLItem(final ZCGLViewHolder holder, int position) {
        // Reads the entry at the position argument, not the holder's adapter position, which may be
        // unknown or stale while updates are pending. A null entry leaves the row showing its
        // previous contents.
        final MaterialEntity entity = entities.get(position);
        if (entity == null) {
            return;
        }
        holder.tvName.setText(entity.getName());
        holder.tvItemSpecificName.setText(entity.getItemSpecificName());
        holder.tvModel.setText(entity.getModel());
        // Each figure gets a fixed label prefix. Only the amount is passed through
        // StringUtils.formatAmount; available and total are shown as returned.
        holder.tvAvailable.setText("库存 " + entity.getStore().getAvailable());
        holder.tvTotal.setText("总数 " + entity.getStore().getTotal());
        holder.tvAmount.setText("金额 " + StringUtils.formatAmount(entity.getStore().getAmount()));

        // Both branches set the enabled state and the color, because a recycled holder may still
        // carry the look of another row. Example: getAvailableDou() of 0 shows tvOut in the dimmer
        // color and disables it, while 2.5 re-enables it in the normal color.
        if (entity.getStore().getAvailableDou() <= 0) {
            holder.tvOut.setTextColor(context.getResources().getColor(R.color.blue_normal_66));
            holder.tvOut.setEnabled(false);
        } else {
            holder.tvOut.setEnabled(true);
            holder.tvOut.setTextColor(context.getResources().getColor(R.color.blue_normal));
        }

        // Listeners are reinstalled on every bind so they capture this row's entity, replacing
        // those left from the holder's previous row.
        holder.tvOut.setOnClickListener((View v) -> onOutClick(holder, entity, v));
        holder.tvIn.setOnClickListener((View v) -> onInClick(holder, entity, v));
        holder.itemView.setOnClickListener((View v) -> onZCGLItemClick(holder, v));
    }

    private void onOutClick(ZCGLViewHolder holder, MaterialEntity entity, View v) {
        if (operationItemClickListener != null) {
            // Action code 2 comes from tvOut, 1 from tvIn and 3 from tvReturn. The position is
            // read when the click happens, so it reflects moves since binding, and it can be
            // RecyclerView.NO_POSITION while a layout update is pending.
            operationItemClickListener.operationItem(2, holder.getAdapterPosition(), entity);
        }
    }

    private void onInClick(ZCGLViewHolder holder, MaterialEntity entity, View v) {
        if (operationItemClickListener != null) {
            operationItemClickListener.operationItem(1, holder.getAdapterPosition(), entity);
        }
    }

    private void onZCGLItemClick(ZCGLViewHolder holder, View v) {
        // onItemClickListener is inherited from BaseRecyclerAdapter. It receives the row's root
        // view and the row's current position.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    public static class ZCGLViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rLayout)
        public RelativeLayout rLayout;
        @BindView(R.id.tvName)
        public TextView tvName;
        @BindView(R.id.tvItemSpecificName)
        public TextView tvItemSpecificName;
        @BindView(R.id.tvModel)
        public TextView tvModel;
        @BindView(R.id.tvAvailable)
        public TextView tvAvailable;
        @BindView(R.id.tvTotal)
        public TextView tvTotal;
        @BindView(R.id.tvAmount)
        public TextView tvAmount;
        @BindView(R.id.tvRight)
        public TextView tvRight;
        @BindView(R.id.tvIn)
        public TextView tvIn;
        @BindView(R.id.tvOut)
        public TextView tvOut;

        public ZCGLViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Type-2 rows read model and name from getItemInfo(), which getItemViewType found non-null
     * when it chose this type. The specific name comes from the entity itself, and batch, operator
     * and user come from its store.
     */
    private void bindZCGL3Item(final ZCGL3ViewHolder holder, int position) {
        final MaterialEntity entity = entities.get(position);
        if (entity == null) {
            return;
        }
        holder.tvModel.setText(entity.getItemInfo().getModel());
        holder.tvItemSpecificName.setText(entity.getItemSpecificName());
        holder.tvName.setText(entity.getItemInfo().getName());
        holder.tvBatch.setText("物品编号 " + entity.getStore().getBatch());
        holder.tvOperator.setText("操作人 " + entity.getStore().getUpdatedByInfo().fullname);
        holder.tvUser.setText("领用人 " + entity.getStore().getBelongToInfo().fullname);

        // Only the return action and the row click are wired for this layout; it has no in or out
        // handlers.
        holder.tvReturn.setOnClickListener((View v) -> onReturnClick(holder, entity, v));
        holder.itemView.setOnClickListener((View v) -> onZCGL3ItemClick(holder, v));
    }

    private void onReturnClick(ZCGL3ViewHolder holder, MaterialEntity entity, View v) {
        if (operationItemClickListener != null) {
            operationItemClickListener.operationItem(3, holder.getAdapterPosition(), entity);
        }
    }

    private void onZCGL3ItemClick(ZCGL3ViewHolder holder, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    /**
     * Holder for type-2 rows, bound the same way as ZCGLViewHolder but with batch, operator, user
     * and return views.
     */
    public static class ZCGL3ViewHolder extends RecyclerView.ViewHolder {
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
        @BindView(R.id.tvOperator)
        public TextView tvOperator;
        @BindView(R.id.tvUser)
        public TextView tvUser;
        @BindView(R.id.tvRight)
        public TextView tvRight;
        @BindView(R.id.tvReturn)
        public TextView tvReturn;

        public ZCGL3ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView requests no positions and the
        // entities.get calls above are never reached.
        return entities == null ? 0 : entities.size();
    }
}
