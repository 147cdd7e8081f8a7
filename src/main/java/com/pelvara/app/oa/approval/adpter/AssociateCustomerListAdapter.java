/*
 * Renders associated customers as rows of a NestedListView, using the base adapter's mInflater,
 * mContext and mData. createViewHolder builds a row with a top margin. getView passes the row to
 * bindCustomer, which sets the name and address, rebuilds the contact container with one inflated
 * row per contact, and then returns the base class's getView for that holder. Each contact row
 * splits the comma-separated phone string into lines of at most two numbers.
 */
package com.pelvara.app.oa.approval.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.view.NestedListView;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CustomerModel;

import java.util.List;
import java.util.StringTokenizer;

public class AssociateCustomerListAdapter extends NestedListView.Adapter {
    public AssociateCustomerListAdapter(Context ctx, List items) {
        super(ctx, items);
    }

    public AssociateCustomerViewHolder createCustomerViewHolder() {
        // Inflating with a null parent ignores the XML root's layout parameters, so the parameters
        // are set in code just below.
        View view = mInflater.inflate(R.layout.associate_customer_item, null, false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The approval_10dp top margin separates each customer row from the one above it.
        lp.setMargins(0, mContext.getResources().getDimensionPixelOffset(R.dimen.approval_10dp), 0, 0);
        view.setLayoutParams(lp);
        return new AssociateCustomerViewHolder(view);
    }

    @Override
    public View getView(NestedListView.ViewHolder holder, int pos) {
        return bindCustomer((AssociateCustomerViewHolder) holder, pos);
    }

    @Override
    public NestedListView.ViewHolder createViewHolder() {
        return createCustomerViewHolder();
    }

    public View bindCustomer(AssociateCustomerViewHolder holder, int pos) {
        // Every element of mData must be a CustomerModel or this cast throws. A null entry returns
        // null instead of a view.
        CustomerModel customerModel = (CustomerModel) mData.get(pos);
        if (customerModel == null) {
            return null;
        }

        // An empty name leaves the name view's existing text unchanged.
        if (!TextUtils.isEmpty(customerModel.getName())) {
            holder.customerName.setText(customerModel.getName());
        }

        // A missing address shows the same no_contact string that is used for an empty contact
        // list.
        if (TextUtils.isEmpty(customerModel.getAddress())) {
            holder.customerAddress.setText(mContext.getResources().getString(R.string.no_contact));
        } else {
            holder.customerAddress.setText(customerModel.getAddress());
        }


        // The contact container is cleared first, so binding a holder again does not pile new
        // contact rows on top of the old ones.
        holder.customerContacts.removeAllViews();
        if (customerModel.getContact() == null || customerModel.getContact().isEmpty()) {
            // With no contacts, a single 12sp text line in color_333333 stands in for the list.
            TextView tv = new TextView(mContext);
            tv.setText(mContext.getResources().getString(R.string.no_contact));
            tv.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            tv.setTextSize(12);
            holder.customerContacts.addView(tv);
        } else {
            ContactModel contactModel;
            View contactRow;
            // Rows are added in list order. A null contact still gets a row, with an empty name
            // and no phone lines.
            for (int i = 0; i < customerModel.getContact().size(); i++) {
                contactModel = customerModel.getContact().get(i);
                contactRow = createContactView(holder.customerContacts, contactModel);
                holder.customerContacts.addView(contactRow);
            }
        }


        // The row's children are filled before the base class produces the view that is returned.
        return super.getView(holder, pos);
    }

    /**
     * Inflates against the container for its layout parameters but does not attach, because the
     * caller adds the row itself.
     */
    private View createContactView(ViewGroup parent, ContactModel contact) {
        View view = mInflater.inflate(R.layout.associate_contact_item, parent, false);
        TextView contactName = (TextView) view.findViewById(R.id.contact_name);
        LinearLayout contactPhone = (LinearLayout) view.findViewById(R.id.contact_phone_container);
        contactName.setText(contact == null ? "" : contact.getName());

        if (contact != null && !TextUtils.isEmpty(contact.getPhone())) {
            // Phone tokens are taken two at a time and joined by "、", one TextView per pair. For
            // "a,b,c" the lines are "a、b" and "c". StringTokenizer skips empty tokens, so "a,,b"
            // gives the single line "a、b".
            StringTokenizer st = new StringTokenizer(contact.getPhone(), ",");
            TextView tv;
            while (st.hasMoreTokens()) {
                StringBuilder sb = new StringBuilder(st.nextToken());
                if (st.hasMoreTokens()) {
                    sb.append("、").append(st.nextToken());
                }
                tv = new TextView(mContext);
                tv.setText(sb.toString());
                tv.setTextColor(mContext.getResources().getColor(R.color.color_666666));
                tv.setTextSize(12);
                contactPhone.addView(tv);
            }
        }
        return view;
    }

    /**
     * Inner (non-static) holder for the customer row's name, address and contact-container views.
     */
    class AssociateCustomerViewHolder extends NestedListView.ViewHolder {

        TextView customerName;
        TextView customerAddress;
        LinearLayout customerContacts;

        AssociateCustomerViewHolder(View view) {
            super(view);
            customerName = (TextView) view.findViewById(R.id.customer_name);
            customerAddress = (TextView) view.findViewById(R.id.customer_address);
            customerContacts = (LinearLayout) view.findViewById(R.id.customer_contacts);
        }
    }
}
