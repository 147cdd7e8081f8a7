/*
 * Lists CRM contacts, each with a name, mail address and checkbox; rows flagged companyTop also
 * show a company header with a select-all toggle. The adapter keeps the caller's list reference
 * and reads its flags on each bind, so selection state lives in the MailCrmContact objects, and
 * the listener is expected to change them and refresh. Both the row and the header toggle go
 * through one onClick, which tells them apart by view id and gets the row position back from the
 * view's tag.
 */
package com.pelvara.app.oa.mail.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.MailCrmContact;

import java.util.List;

public class MailCrmContactAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Held by reference, not copied; null is allowed and gives an empty list.
     */
    private List<MailCrmContact> contacts;
    private MailCrmContactAdapter.OnItemClickListener listener;

    public MailCrmContactAdapter(List<MailCrmContact> contacts, MailCrmContactAdapter.OnItemClickListener listener) {
        this.contacts = contacts;
        this.listener = listener;
    }

    @Override
    public MailCrmContactAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_crm_contact_item, parent, false);
        MailCrmContactAdapter.ViewHolder holder = new MailCrmContactAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MailCrmContactAdapter.ViewHolder holder = (MailCrmContactAdapter.ViewHolder) viewHolder;
        // A null list binds nothing, and getItemCount already reports 0 in that case.
        if (null == contacts) {
            return;
        }

        MailCrmContact item = contacts.get(position);
        // Only header rows get the select-all listener; other rows hide the whole header block.
        if (item.companyTop){
            holder.topCompanyLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.customerName)) {
                holder.companyNameView.setText(item.customerName);
            }else{
                // An empty or null customer name falls back to a fixed string resource.
                holder.companyNameView.setText(R.string.un_relate_contact);
            }

            // The label names the action a tap would take: topAllCheck true offers undo, false
            // offers select all.
            if (item.topAllCheck){
                holder.selectAllView.setText(R.string.undo_all_select);
            }else{
                holder.selectAllView.setText(R.string.all_select);
            }

            // The position is kept in the tag because the shared onClick has no other way to know
            // the row; it is read back with an int cast.
            holder.selectAllView.setTag(position);
            holder.selectAllView.setOnClickListener(this);
        }else{
            holder.topCompanyLayout.setVisibility(View.GONE);
        }

        holder.nameView.setText(item.name);
        holder.mailNameView.setText(item.email);
        holder.checkBox.setChecked(item.isCheck);
        // Same tag scheme as the header toggle, so row taps also report their position.
        holder.itemLayout.setTag(position);

        holder.itemLayout.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        if (null == contacts) {
            return 0;
        }

        return contacts.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps are ignored.
        if (null == listener) {
            return;
        }

        // Dispatches by view id, since the header toggle and the row layout both use this adapter
        // as their click listener.
        switch (v.getId()) {
            case R.id.tv_select:
                listener.onSelectAllClick(v, (int)v.getTag());
                break;

            case R.id.item_layout:
                listener.onItemClick(v, (int)v.getTag());

            default:
                break;
        }
    }

    /**
     * Looks up header and row views once; the header views exist in every row and are shown or
     * hidden per bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        View topCompanyLayout;
        TextView companyNameView;
        TextView selectAllView;
        View itemLayout;
        TextView nameView;
        TextView mailNameView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.cb_check);
            this.topCompanyLayout = itemView.findViewById(R.id.layout_top_company);
            this.itemLayout = itemView.findViewById(R.id.item_layout);
            this.companyNameView = (TextView)itemView.findViewById(R.id.tv_company_name);
            this.selectAllView = (TextView)itemView.findViewById(R.id.tv_select);
            this.nameView = (TextView)itemView.findViewById(R.id.tv_name);
            this.mailNameView = (TextView)itemView.findViewById(R.id.tv_mail_name);

        }
    }

    /**
     * Each callback gets the tapped view and the adapter position taken from its tag.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
        void onSelectAllClick(View v, int pos);
    }
}
