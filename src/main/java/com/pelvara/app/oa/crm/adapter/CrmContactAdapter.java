/*
 * Lists CRM contacts using one of four row layouts, chosen by whether a contact has a customer
 * name and a title. Every layout's holder extends one base holder, so each row gets the name, call
 * and message buttons and click handlers. The subclass then fills the title, the customer, or
 * both. The call and message buttons split the contact's comma-separated phones and open a bottom
 * popup, dimming the activity until it closes.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.view.CallPhonePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 联系人Adapter
 */

public class CrmContactAdapter extends RecyclerView.Adapter {
    private Context context;

    private List<ContactModel> contacts;
    private RecyclerViewOnItemClickListener itemClickListener;
    private RecyclerViewOnItemLongClickListener itemLongClickListener;

    public CrmContactAdapter(Context context, List<ContactModel> list) {
        contacts = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 when customer name and title are both present, 1 for title only, 2 for
        // customer only and 3 for neither; empty strings count as absent.
        if (TextUtils.isEmpty(contacts.get(position).getCustomerName())) {
            if (TextUtils.isEmpty(contacts.get(position).getTitle())) {
                return 3;
            }
            return 1;
        }
        if (TextUtils.isEmpty(contacts.get(position).getTitle())) {
            return 2;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets the layout and holder with exactly its fields; any other type falls
        // through to the bare layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.crm_contact_list_item_with_everything, parent, false);
            return new ContactWithEverythingViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.crm_contact_list_item_without_customer, parent, false);
            return new ContactWithTitleViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.crm_contact_list_item_without_title, parent, false);
            return new ContactWithCustomerViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.crm_contact_list_item_without_anything, parent, false);
        return new ContactBaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ContactModel contact = contacts.get(position);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Only the first row gets a 5dp top gap; others are reset to 0 so a holder recycled from
        // the first row loses it.
        if (position == 0) {
            lp.topMargin = Utils.dpToPx(5);
        } else {
            lp.topMargin = 0;
        }
        holder.itemView.setLayoutParams(lp);

        // All four holders extend ContactBaseViewHolder, so this branch runs for every row.
        if (holder instanceof ContactBaseViewHolder) {
            ContactBaseViewHolder myHolder = (ContactBaseViewHolder) holder;
            myHolder.nameView.setText(contact.getName());

            myHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1 for the call button and 2 for the message button is handed to the popup as
                    // its type.
                    callPhone(contact.getPhone(), 1);
                }
            });

            myHolder.messageButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    callPhone(contact.getPhone(), 2);
                }
            });

            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });

            myHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        // The listener's result decides whether the long click is consumed; with
                        // no listener it is not consumed.
                        return itemLongClickListener.onItemLongClick(v, position);
                    }
                    return false;
                }
            });
        }

        // Each subclass binds only the extra fields its layout has; the bare layout has none.
        if (holder instanceof ContactWithEverythingViewHolder) {
            ContactWithEverythingViewHolder myHolder = (ContactWithEverythingViewHolder) holder;
            myHolder.titleView.setText(contact.getTitle());
            myHolder.customerView.setText(contact.getCustomerName());
        } else if (holder instanceof ContactWithTitleViewHolder) {
            ContactWithTitleViewHolder myHolder = (ContactWithTitleViewHolder) holder;
            myHolder.titleView.setText(contact.getTitle());
        } else if (holder instanceof ContactWithCustomerViewHolder) {
            ContactWithCustomerViewHolder myHolder = (ContactWithCustomerViewHolder) holder;
            myHolder.customerView.setText(contact.getCustomerName());
        }
    }

    @Override
    public int getItemCount() {
        if (contacts == null) {
            return 0;
        }
        return contacts.size();
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Splits the phone string on commas and drops empty pieces, so "111,,222," yields two entries;
     * null, empty or comma-only input shows a toast instead.
     */
    private void callPhone(String phones, int type) {
        if (TextUtils.isEmpty(phones)) {
            Toast.makeText(context, "该联系人没有电话", Toast.LENGTH_SHORT).show();
            return;
        }
        List<CustomerAndContactPhone> phoneList = new ArrayList<>();

        for (String phone : phones.split(",")) {
            if (TextUtils.isEmpty(phone)) {
                continue;
            }
            CustomerAndContactPhone contactPhone = new CustomerAndContactPhone();
            // Names stay blank because only numbers come from the contact.
            contactPhone.setName("");
            contactPhone.setPhone(phone);
            phoneList.add(contactPhone);
        }
        if (phoneList.isEmpty()) {
            Toast.makeText(context, "该联系人没有电话", Toast.LENGTH_SHORT).show();
            return;
        }
        // The popup is anchored to the activity's decor view, so with a non-activity context
        // nothing is shown.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            final CallPhonePopupWindow popupWindow = new CallPhonePopupWindow(context, null, phoneList, type);
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // The window dims to 0.6 alpha while the popup is open, and the dismiss listener
            // restores full opacity.
            CrmUtils.setWindowAlpha(activity, 0.6f);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    CrmUtils.setWindowAlpha(activity, 1.0f);
                }
            });
        }
    }

    /**
     * Holds the views every contact layout shares: name, call button and message button.
     */
    private class ContactBaseViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public RelativeLayout callButton;
        public RelativeLayout messageButton;

        public ContactBaseViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_contact_name);
            callButton = (RelativeLayout) itemView.findViewById(R.id.call_btn);
            messageButton = (RelativeLayout) itemView.findViewById(R.id.dial_message_btn);
        }
    }

    private class ContactWithEverythingViewHolder extends ContactBaseViewHolder {
        public TextView customerView;
        public TextView titleView;

        public ContactWithEverythingViewHolder(View itemView) {
            super(itemView);
            customerView = (TextView) itemView.findViewById(R.id.tv_contact_customer);
            titleView = (TextView) itemView.findViewById(R.id.tv_contact_title);
        }
    }

    private class ContactWithTitleViewHolder extends ContactBaseViewHolder {
        public TextView titleView;

        public ContactWithTitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_contact_title);
        }
    }

    private class ContactWithCustomerViewHolder extends ContactBaseViewHolder {
        public TextView customerView;

        public ContactWithCustomerViewHolder(View itemView) {
            super(itemView);
            customerView = (TextView) itemView.findViewById(R.id.tv_contact_customer);
        }
    }
}
