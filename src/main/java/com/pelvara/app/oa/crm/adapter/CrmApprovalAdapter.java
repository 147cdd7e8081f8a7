/*
 * Binds CRM approval records into RecyclerView rows with sender name and avatar, customer name, an
 * approval-kind label, a time line and a state marker. Pending records (status 0) show submission
 * time and, unless turned off, a coloured "确认中" text. Finished records show submission or approval
 * time, depending on showSubmittedTime, plus a flag icon. Clicks go to an optional listener with
 * the position read when the row was bound.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.List;

/**
 * Function: CRM 审批列表Adapter
 */

public class CrmApprovalAdapter extends RecyclerView.Adapter {
    private Context context;

    private List<CrmApproval> approvals;
    private RecyclerViewOnItemClickListener itemClickListener;
    /**
     * When true, finished records show submission time instead of approval time; pending records
     * show submission time either way.
     */
    private boolean showSubmittedTime = false;
    /**
     * When false, pending rows skip setting the state icon and text views.
     */
    private boolean showPendingStatus = true;

    public CrmApprovalAdapter(Context context, List<CrmApproval> approvals) {
        this.context = context;
        this.approvals = approvals;
    }

    public void setShowSubmittedTime(boolean showSubmittedTime) {
        this.showSubmittedTime = showSubmittedTime;
    }

    public void setShowPendingStatus(boolean showPendingStatus) {
        this.showPendingStatus = showPendingStatus;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_crm_approval, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int viewType) {
        // The position comes from the holder rather than the bind parameter (named viewType here)
        // and is captured by the click listener below.
        final int position = holder.getAdapterPosition();
        final CrmApproval approval = approvals.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;
        // A missing creator clears name and avatar so a recycled row does not keep a previous
        // sender.
        if (approval.createdByIdInfo != null) {
            myHolder.senderNameView.setText(approval.createdByIdInfo.fullname);
            myHolder.avatarView.setImageURI(ImageUtil.buildUrl(approval.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            myHolder.senderNameView.setText("");
            myHolder.avatarView.setImageURI((Uri) null);
        }
        myHolder.customerNameView.setText(approval.customerName);
        // Each kind accepts a word or a numeric code: "DEAL" or "1" is a deal record, "REFUND" or
        // "2" a contract refund; anything else, null included, is labelled unknown.
        if (TextUtils.equals(approval.approvalType, "DEAL") || TextUtils.equals(approval.approvalType, "1")) {
            myHolder.approvalTypeView.setText("成交记录");
        } else if (TextUtils.equals(approval.approvalType, "REFUND") || TextUtils.equals(approval.approvalType, "2")) {
            myHolder.approvalTypeView.setText("合同退款");
        } else {
            myHolder.approvalTypeView.setText("未知类型");
        }
        if (approval.status == 0) {
            //待审批
            myHolder.timeHintView.setText("提交时间");
            myHolder.timeView.setText(DateUtils.formatTime(String.valueOf(approval.submittedAt)));
            if (showPendingStatus) {
                myHolder.stateIconView.setVisibility(View.GONE);
                myHolder.stateTextView.setVisibility(View.VISIBLE);
                // Html.fromHtml renders the two font tags, so "审批状态-" is grey and "确认中" green
                // within one TextView.
                myHolder.stateTextView.setText(Html.fromHtml("<font color=\"#999999\">审批状态-</font><font color=\"#20d152\">确认中</font>"));
            }
        } else {
            if (showSubmittedTime) {
                myHolder.timeHintView.setText("提交时间");
                myHolder.timeView.setText(DateUtils.formatTime(String.valueOf(approval.submittedAt)));
            } else {
                myHolder.timeHintView.setText("审批时间");
                myHolder.timeView.setText(DateUtils.formatTime(String.valueOf(approval.approvedAt)));
            }
            // For any non-pending status the icon replaces the text; status 3 uses the revoke
            // flag, 2 the reject flag and 1 the pass flag.
            myHolder.stateIconView.setVisibility(View.VISIBLE);
            myHolder.stateTextView.setVisibility(View.GONE);
            if (approval.status == 3) {
                myHolder.stateIconView.setImageResource(R.drawable.flag_repeal_crm_approval);
            } else if (approval.status == 2) {
                myHolder.stateIconView.setImageResource(R.drawable.flag_reject_crm_approval);
            } else if (approval.status == 1) {
                myHolder.stateIconView.setImageResource(R.drawable.flag_pass_crm_approval);
            }
        }
        myHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        if (approvals == null)
            return 0;
        return approvals.size();
    }

    /**
     * Holds the row's eight views, looked up once when the row is inflated.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView senderNameView;
        public TextView customerNameView;
        public TextView approvalTypeView;
        public TextView timeHintView;
        public TextView timeView;
        public ImageView stateIconView;
        public TextView stateTextView;

        public MyViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            senderNameView = (TextView) itemView.findViewById(R.id.tv_approval_sender_name);
            customerNameView = (TextView) itemView.findViewById(R.id.tv_customer_name);
            approvalTypeView = (TextView) itemView.findViewById(R.id.tv_approval_type);
            timeHintView = (TextView) itemView.findViewById(R.id.tv_time_hint);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            stateIconView = (ImageView) itemView.findViewById(R.id.img_approval_state);
            stateTextView = (TextView) itemView.findViewById(R.id.tv_approval_state);
        }
    }
}
