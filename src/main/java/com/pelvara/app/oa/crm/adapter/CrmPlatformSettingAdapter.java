/*
 * Lists configurable platform items, each with an optional add or delete icon and an optional drag
 * handle, and reorders them in place while the user drags. The drag helper calls onItemMove for
 * each step and onMoveCompleted at the end, which is forwarded to the move-completed listener.
 * Icon taps go to the operation listener with the holder's current position. mode and draggable
 * are set at construction and applied on every bind.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.CrmPlatformItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.DraggableRecyclerView.ItemTouchHelperAdapter;

import java.util.Collections;
import java.util.List;

public class CrmPlatformSettingAdapter extends RecyclerView.Adapter<CrmPlatformSettingAdapter.ViewHolder> implements
        ItemTouchHelperAdapter {
    private boolean draggable;
    private Context context;
    /**
     * Shared by reference with the caller, so the reordering done in onItemMove is visible in the
     * caller's list.
     */
    private List<CrmPlatformItem> items;
    private int mode;
    private OperationListener operationListener;
    private MoveCompletedListener moveCompletedListener;

    public CrmPlatformSettingAdapter(Context context, List<CrmPlatformItem> items, int mode, boolean draggable) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.draggable = draggable;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setMoveCompletedListener(MoveCompletedListener moveCompletedListener) {
        this.moveCompletedListener = moveCompletedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_crm_platform_setting,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CrmPlatformItem item = items.get(position);
        holder.tvTitle.setText(item.name);
        // mode 1: delete, mode 2: add, otherwise no operation icon
        if (mode == 1) {
            holder.ivOperation.setImageDrawable(context.getResources().getDrawable(R.drawable
                    .icon_crm_platform_setting_delete));
        } else if (mode == 2) {
            holder.ivOperation.setImageDrawable(context.getResources().getDrawable(R.drawable
                    .icon_crm_platform_setting_add));
        } else {
            // mode has no setter, so every row of one adapter takes the same branch, and recycled
            // holders keep the same icon visibility.
            holder.ivOperation.setVisibility(View.GONE);
        }
        holder.ivOperation.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The position is read at click time, so moves made after binding are reflected.
                // NO_POSITION, reported while the row has no adapter position, is ignored.
                if (operationListener != null && holder.getAdapterPosition() != RecyclerView
                        .NO_POSITION) {
                    operationListener.onOperation(holder.getAdapterPosition());
                }
            }
        });
        holder.viewListMove.setVisibility(draggable ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.sizeOf(items);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        // Moves where either position lies at or past the list's end are dropped without notice.
        if (fromPosition < items.size() && toPosition < items.size()) {
            notifyItemMoved(fromPosition, toPosition);
            // Collections.swap exchanges the two items. This equals a move only when they are
            // neighbours, as in a step from 2 to 3.
            Collections.swap(items, fromPosition, toPosition);
        }
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public void onMoveCompleted() {
        if (moveCompletedListener != null) {
            moveCompletedListener.onMoveCompleted();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_operation)
        ImageView ivOperation;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.iv_list_move)
        View viewListMove;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives the adapter position of the row whose icon was tapped.
     */
    public interface OperationListener {

        void onOperation(int position);
    }

    public interface MoveCompletedListener {

        void onMoveCompleted();
    }
}
