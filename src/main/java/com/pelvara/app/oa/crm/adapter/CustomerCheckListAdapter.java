/*
 * Shows customer search results, marking the matched keyword in the name and in per-field match
 * summaries, and offers a claim button for customers in the open-sea pool. The caller supplies the
 * result list at construction and sets the keyword and acquire callback before rows are bound.
 * Every summary line uses the keyword. Names arrive with <hl> tags, which are rewritten into HTML
 * font-colour tags and rendered with Html.fromHtml. Tapping the claim button hands the customer id
 * and the open-sea id to the callback.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.CustomerCheckingModel;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

/**
 * Desc 查询客户列表
 */
public class CustomerCheckListAdapter extends RecyclerView.Adapter{
    private List<CustomerCheckingModel> items;
    private Context context;
    /**
     * Read on every bind to build the match summaries, so set it before the results are shown or
     * refresh after changing it.
     */
    private String keyword;
    private AcquireCustomerCallback acquireCallback;

    public CustomerCheckListAdapter(List<CustomerCheckingModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setAcquireCallback(AcquireCustomerCallback acquireCallback) {
        this.acquireCallback = acquireCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.customer_check_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CustomerCheckingModel model = this.items.get(position);
        MyViewHolder holder1 = (MyViewHolder) holder;
        // VISIBLE is restored in the other branch because holders are reused between customers
        // with and without names.
        if(TextUtils.isEmpty(model.customerName)){
            holder1.customerNameView.setVisibility(View.GONE);
        }else{
            holder1.customerNameView.setVisibility(View.VISIBLE);
            // The rewritten markup is stored back into the model. Later binds of the same item
            // find no <hl> tags left, so the replace calls change nothing more.
            model.customerName = model.customerName.replace("<hl>", "<font color=\"#FF6450\">").replace("</hl>", "</font>");
            holder1.customerNameView.setText(Html.fromHtml(model.customerName));
        }
        String owner = "归属:";
        // The open-sea case needs both a name and a positive id; it adds "(公海)" and shows the
        // claim button. Otherwise the owner's full name is used if ownerInfo exists, and if not
        // the line stays as "归属:" alone.
        if (!TextUtils.isEmpty(model.openseaName) && model.openseaId>0) {
            owner = "归属:" + model.openseaName + "(公海)";
            holder1.acquireButton.setVisibility(View.VISIBLE);
            // The listener is set again on each bind so it closes over the current row's model.
            holder1.acquireButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (acquireCallback != null)
                        acquireCallback.onAcquire(model.customerId, model.openseaId);
                }
            });
        } else if (model.ownerInfo != null) {
            owner = "归属:" + model.ownerInfo.fullname;
            holder1.acquireButton.setVisibility(View.GONE);
        } else {
            holder1.acquireButton.setVisibility(View.GONE);
        }
        holder1.ownerView.setText(owner);
        // A zero count shows "无". Otherwise the summary contains the keyword, which
        // highlightKeyword colours orange. The customer-phone line has no count, only 包含“keyword”.
        holder1.customerPhoneView.setText(model.customerPhoneCount == 0 ? "无" :
            highlightKeyword("包含“" + keyword + "”", keyword));
        holder1.contactPhoneView.setText(model.contactPhoneCount == 0 ? "无" :
            highlightKeyword("有" + model.contactPhoneCount + "个电话包含“" + keyword + "”", keyword));
        holder1.qqView.setText(model.customerQQCount == 0 ? "无" :
            highlightKeyword("有" + model.customerQQCount + "个QQ包含“" + keyword + "”", keyword));
        holder1.wechatView.setText(model.customerWeChatCount == 0 ? "无" :
            highlightKeyword("有" + model.customerWeChatCount + "个微信包含“" + keyword + "”", keyword));
    }

    /**
     * Colours the first occurrence of keyword in text. For text 有2个QQ包含“ab” with keyword "ab",
     * indexOf returns 8, so characters 8–9 turn orange.
     */
    private SpannableString highlightKeyword(String text, String keyword){
        SpannableString spannableString = new SpannableString(text);
        int start = text.indexOf(keyword);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.crm_color_orange)),
                start, start + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.items == null ? 0 : this.items.size();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Views are found once per holder with findViewById and cast to TextView, including the claim
     * button.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView customerNameView;
        public TextView customerPhoneView;
        public TextView contactPhoneView;
        public TextView qqView;
        public TextView wechatView;
        public TextView ownerView;
        public TextView acquireButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            customerNameView = (TextView) itemView.findViewById(R.id.tv_customer_name);
            customerPhoneView = (TextView) itemView.findViewById(R.id.tv_customer_phone);
            contactPhoneView = (TextView) itemView.findViewById(R.id.tv_contact_phone);
            qqView = (TextView) itemView.findViewById(R.id.tv_qq);
            wechatView = (TextView) itemView.findViewById(R.id.tv_wechat);
            ownerView = (TextView) itemView.findViewById(R.id.tv_owner);
            acquireButton = (TextView) itemView.findViewById(R.id.btn_acquire_customer);
        }
    }

    /**
     * Called with the customer id and open-sea id of the row whose claim button was tapped.
     */
    public interface AcquireCustomerCallback {
        void onAcquire(long customerId, long openseaId);
    }
}
