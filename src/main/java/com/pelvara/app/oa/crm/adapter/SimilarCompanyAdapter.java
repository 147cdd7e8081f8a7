/*
 * Lists companies from clue records, showing the company name, contact count, founding date and a
 * contact button. The button's text, colour and background depend on whether the company has
 * already been called. Row taps are passed with the row's position to an optional
 * RecyclerViewOnItemClickListener, so all click handling lives in the caller.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class SimilarCompanyAdapter extends RecyclerView.Adapter {

    /**
     * Optional. It is read when a tap happens, so taps are ignored while it is null, and it can be
     * set at any time.
     */
    private RecyclerViewOnItemClickListener listener;
    private List<ClueModel> clues;
    private Context context;

    public SimilarCompanyAdapter(Context context, List<ClueModel> items) {
        this.context = context;
        this.clues = items;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_similar_company, parent, false);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's position at bind time is both the index into the list and the value the
        // click listener reports later.
        final int adapterPosition = holder.getAdapterPosition();
        ClueModel item = clues.get(adapterPosition);
        MyViewHolder myHolder = (MyViewHolder) holder;
        myHolder.companyName.setText(nullToEmpty(item.companyName));
        // The count is joined to a fixed suffix as it is, so zero is shown as well.
        myHolder.contactNum.setText(item.contactNum + "条联系信息");
        // The prefix is always shown, so an empty or "null" date leaves only the prefix.
        myHolder.foundTime.setText("成立于 " + nullToEmpty(item.foundTime));
        if (item.called == 0) { //0代表未联系该公司,反之则已联系
            // Both branches set the colour, background and text, because recycled rows may still
            // carry the other style.
            myHolder.contactButton.setTextColor(context.getResources().getColor(R.color.color_white));
            myHolder.contactButton.setBackgroundResource(R.drawable.orange_solid_2_radius);
            myHolder.contactButton.setText("联系企业");
        } else {
            myHolder.contactButton.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
            myHolder.contactButton.setBackgroundResource(R.drawable.orange_hollow_2_radius);
            myHolder.contactButton.setText("继续联系");
        }

        myHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, adapterPosition);
                }
            }
        });
    }

    /**
     * Maps null, the empty string and the literal text "null" to "". Any other value is returned
     * unchanged, so a value of "null" shows nothing.
     */
    private String nullToEmpty(String str){
        return TextUtils.isEmpty(str) ? "" : (TextUtils.equals(str, "null") ? "" : str);
    }

    @Override
    public int getItemCount() {
        return clues == null ? 0 : clues.size();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView companyName;
        TextView contactNum;
        TextView foundTime;
        TextView contactButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            companyName = (TextView) itemView.findViewById(R.id.tv_company_name);
            contactNum = (TextView) itemView.findViewById(R.id.tv_contact_num);
            foundTime = (TextView) itemView.findViewById(R.id.tv_found_time);
            contactButton = (TextView) itemView.findViewById(R.id.btn_contact_company);
        }
    }
}
