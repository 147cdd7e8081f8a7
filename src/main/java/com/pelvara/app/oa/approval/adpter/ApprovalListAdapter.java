/*
 * Shows approval items as RecyclerView rows. onCreateViewHolder inflates the inbox row layout, and
 * an ApprovalViewHolder looks up every child view once. onBindViewHolder passes each row to
 * bindItem, which hands the item and those views to ApprovalListStatusUtil in three steps: row
 * content, status label and background, then the completed badge. Row clicks go to the
 * onItemClickListener kept by BaseRecyclerAdapter.
 */
package com.pelvara.app.oa.approval.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.util.ApprovalListStatusUtil;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.account.model.Account;

import java.util.List;

public class ApprovalListAdapter extends BaseRecyclerAdapter {
    private final LayoutInflater inflater;
    /**
     * May be null, in which case getItemCount reports zero rows. The adapter keeps the caller's
     * list rather than a copy, so changes to it show after the adapter is notified.
     */
    private List<ApprovalListItem> items;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ApprovalViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createApprovalViewHolder(parent, viewType);
    }

    public ApprovalListAdapter(Context context, List<ApprovalListItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    public ApprovalViewHolder createApprovalViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.my_approval_item_inbox, parent, false);
        return new ApprovalViewHolder(itemView);
    }

    public void bindItem(final ApprovalViewHolder holder, int pos) {
        // The index comes from the holder's current adapter position rather than the pos argument.
        // A null entry leaves the row with whatever the holder was last bound to.
        final ApprovalListItem item = items.get(holder.getAdapterPosition());
        if (item == null) {
            return;
        }

        // An item without approverInfo passes an empty id both to the current-user check and to
        // applyStatus.
        String userId = item.approverInfo == null ? "" : item.approverInfo.id;
        //是否当前账号操作的
        boolean toCurUser = Account.getInstance().isCurrentUserId(userId);
        // bindListItem fills the row's text and avatar views. applyStatus then decides the status
        // label and background from the item's status, push flag and approver data, and from
        // whether the current account is the one acting.
        ApprovalListStatusUtil.bindListItem(item, holder.itemView, holder.dateCreate, holder.dateUpdate, holder.title, holder.avatar, holder.ownerName, holder.userDepartment, holder.approvalBrief);
        ApprovalListStatusUtil.applyStatus(context, item, holder.statusText, holder.statusBg, userId, item.status, item.bePushed, toCurUser, item.approverInfo, item.approvalListInfo, true);
        ApprovalListStatusUtil.showCompletedBadge(holder.completedMark, item.dealingMark, item.status);
        // A new listener is set on every bind. The position is read when the click happens, so a
        // row that has moved since binding reports its new index. Clicks are ignored while no
        // listener is registered.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Caches the row's child views so binding does not search the view tree each time. The layout
     * must contain every id looked up here, or the matching field stays null.
     */
    public static class ApprovalViewHolder extends RecyclerView.ViewHolder {


        public TextView dateUpdate;
        public TextView dateCreate;
        public TextView title;
        public SimpleDraweeView avatar;
        public TextView ownerName;
        public TextView userDepartment;
        public TextView approvalBrief;
        public TextView statusText;
        public ImageView statusBg;
        public ImageView completedMark;//审批加签已完成的标识


        public ApprovalViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            ownerName = (TextView) itemView.findViewById(R.id.ownerName);
            dateUpdate = (TextView) itemView.findViewById(R.id.date_update);
            dateCreate = (TextView) itemView.findViewById(R.id.date_create);
            title = (TextView) itemView.findViewById(R.id.title);
            statusText = (TextView) itemView.findViewById(R.id.status_text);
            userDepartment = (TextView) itemView.findViewById(R.id.user_department);
            approvalBrief = (TextView) itemView.findViewById(R.id.approval_brief);
            statusBg = (ImageView) itemView.findViewById(R.id.status_bg);
            completedMark = (ImageView) itemView.findViewById(R.id.approval_completed_mark);
        }
    }
}
