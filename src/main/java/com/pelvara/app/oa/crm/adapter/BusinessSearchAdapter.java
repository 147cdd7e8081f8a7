/*
 * Renders company search results. Each row shows a highlighted company name, the legal person and
 * an operating state, and row taps go to an optional listener together with the row's position.
 * The model's free-text state is reduced by keyword matching to one of six fixed labels, so
 * different wordings of the same state display the same way. The listener can be set or replaced
 * at any time, and taps made while none is set are ignored.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.BusinessModel;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class BusinessSearchAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<BusinessModel> businesses;
    private RecyclerViewOnItemClickListener itemClickListener;

    public BusinessSearchAdapter(Context context, List<BusinessModel> businesses) {
        this.context = context;
        this.businesses = businesses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_business_search, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is copied into a final local at bind time so the click handler can use it,
        // which means a tap reports the position the row had when it was last bound.
        final int adapterPosition = position;
        BusinessModel businessModel = businesses.get(adapterPosition);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // The hlCompanyName text is parsed as HTML, so markup in it is rendered as styling rather
        // than shown as literal tags.
        viewHolder.companyNameView.setText(Html.fromHtml(businessModel.hlCompanyName));
        // A null or empty legal person shows the 未知 placeholder instead of a blank cell.
        viewHolder.legalPersonView.setText(TextUtils.isEmpty(businessModel.legalPerson) ? "未知" : businessModel.legalPerson);
        viewHolder.operatingStateView.setText(toOperatingStateLabel(businessModel.operatingState));
        viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return businesses == null ? 0 : businesses.size();
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The groups are checked in order and the first match wins, so text containing keywords from
     * several groups takes the earliest label. For example, a state containing both 吊销 and 注销
     * yields 吊销. Null input, or text that matches no keyword, returns 未知.
     */
    private String toOperatingStateLabel(String operatingState) {
        if (operatingState == null) {
            return "未知";
        }
        String label = "未知";
        // 吊销
        if (operatingState.contains("吊销")) {
            label = "吊销";
        }
        // 停业、注销
        else if (operatingState.contains("停业")
                || operatingState.contains("注销")
                || operatingState.contains("撤销")) {
            label = "注销";
        }
        // 迁出
        else if (operatingState.contains("准迁")
                || operatingState.contains("迁出")
                || operatingState.contains("迁移")
                || operatingState.contains("迁往")) {
            label = "迁出";
        }
        // 续存（在营）
        else if (operatingState.contains("续存")
                || operatingState.contains("存续")) {
            // Both character orders of the continued-existence word map to this one label.
            label = "续存（在营）";
        }
        // 在业、在营、存活
        else if (operatingState.contains("在业")
                || operatingState.contains("在营")
                || operatingState.contains("存活")
                || operatingState.contains("成立")
                || operatingState.contains("迁入")) {
            // The in-business group also takes texts containing 成立 or 迁入, but only when no earlier
            // group matched. For example, 迁入 alone lands here, while text that also contains 迁出
            // stops at the earlier group.
            label = "在营";
        }
        return label;
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView companyNameView, legalPersonView, operatingStateView;

        public MyViewHolder(View itemView) {
            super(itemView);
            companyNameView = (TextView) itemView.findViewById(R.id.tv_company_name);
            legalPersonView = (TextView) itemView.findViewById(R.id.tv_legal_person);
            operatingStateView = (TextView) itemView.findViewById(R.id.tv_operating_state);
        }
    }
}
