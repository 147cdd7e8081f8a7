/*
 * Binds a list of CustomerModel rows into RecyclerView items that show name, status, owner, update
 * date and score, and lets each row open a phone or message popup. onBindViewHolder fills
 * MyViewHolder and wires three click targets. A row tap goes to the optional
 * RecyclerViewOnItemClickListener. The phone and message areas call loadContactPhones with type 1
 * or 2. That method fetches the customer's numbers through CustomerApiController and passes both
 * returned lists to showPhonePopup. setTotalCount decides the last row's background, so it should
 * be called before binding.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.db.CustomerDictsManager;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.view.CallPhonePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.List;

public class FocusCustomerAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CustomerModel> customers;
    /**
     * Set through setTotalCount and read only when binding the last row to choose its background;
     * it starts at 0.
     */
    private int totalCount;

    private RecyclerViewOnItemClickListener itemClickListener;

    public FocusCustomerAdapter(Context context, List<CustomerModel> customers) {
        this.context = context;
        this.customers = customers;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_focus_customer, parent, false);
        return new MyViewHolder(view);
    }

    public void setTotalCount(int count) {
        this.totalCount = count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
            final CustomerModel customer = customers.get(position);
            // The last row gets the "more" selector only when totalCount is below 4. With
            // totalCount 3 and three customers, position 2 takes it, while totalCount 10 keeps the
            // normal selector on every row. Because totalCount starts at 0, the last row uses the
            // "more" selector until setTotalCount is given 4 or more.
            if (position == customers.size() - 1 && this.totalCount < 4) {
                myViewHolder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
            } else {
                myViewHolder.itemView.setBackgroundResource(R.drawable.crm_platform_button_selector);
            }
            myViewHolder.nameView.setText(customer.getName());
            // The status label is not stored on the model; it is looked up in the
            // CustomerDictsManager dictionary by the customer's status id.
            myViewHolder.statusView.setText(CustomerDictsManager.getInstance().getStatusItemById(customer.getStatus()).getName());
            // The owner name is looked up in the local contact book by owner id; the text is
            // cleared first and set only when both the owner info and the contact are found.
            myViewHolder.ownerView.setText("");
            if (customer.getOwnerInfo() != null) {
                Contact contact = ContactDoc.getInstance().getContact(StringUtils.toLong(customer.getOwnerInfo().id));
                if (contact != null) {
                    myViewHolder.ownerView.setText(contact.getFullName());
                }
            }
            // updatedAt is turned into a string, formatted by DateUtils.formatShortDate, and
            // followed by two spaces and the word for "updated".
            myViewHolder.timeView.setText(DateUtils.formatShortDate(String.valueOf(customer.updatedAt)) + "  更新");
            // The score is cast to int, so a fractional score such as 87.6 shows as 87.
            myViewHolder.scoreView.setText(String.valueOf((int) customer.customerScore));
            // Type 1 is passed for the phone area and 2 for the message area. This value travels
            // unchanged through loadContactPhones into CallPhonePopupWindow.
            myViewHolder.phoneLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    loadContactPhones(customer, 1);
                }
            });
            myViewHolder.messageLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    loadContactPhones(customer, 2);
                }
            });
            myViewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Reports the position this holder was bound at; when no listener is set the
                    // tap does nothing.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before data arrives.
        return customers == null ? 0 : customers.size();
    }

    /**
     * Fetches the customer's phone numbers by customer id. The loading indicator is shown here and
     * dismissed in both onSuccess and onError, but only when the context is a RootActivity; with
     * any other context the request runs without one.
     */
    private void loadContactPhones(CustomerModel customerModel, final int dialogType) {
        if (context instanceof RootActivity) {
            ((RootActivity) context).showLoading();
        }
        CustomerApiController.getCustomerPhones(context, Long.toString(customerModel.getId()),
                new CustomerApiController.CustomerApiCallback() {
                    @Override
                    public void onSuccess(Object... params) {
                        if (context instanceof RootActivity) {
                            ((RootActivity) context).dismissLoading();
                        }
                        // onSuccess is expected to deliver the customer's own numbers in params[0]
                        // and the contacts' numbers in params[1], the same order showPhonePopup
                        // takes them.
                        List<CustomerAndContactPhone> customers = (List<CustomerAndContactPhone>) params[0];
                        List<CustomerAndContactPhone> contacts = (List<CustomerAndContactPhone>) params[1];
                        showPhonePopup(customers, contacts, dialogType);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // The server's error message is shown as a toast before the loading
                        // indicator is dismissed.
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        if (context instanceof RootActivity) {
                            ((RootActivity) context).dismissLoading();
                        }
                    }
                });
    }

    /**
     * When both lists are empty, a toast saying the customer has no phone is shown instead of a
     * popup. Otherwise the popup needs an Activity to anchor on its decor view, so a non-Activity
     * context shows nothing.
     */
    private void showPhonePopup(List<CustomerAndContactPhone> customerPhones, List<CustomerAndContactPhone>
            contactPhones, int positon) {
        if (customerPhones.size() == 0 && contactPhones.size() == 0) {
            Toast.makeText(context, "该客户没有电话", Toast.LENGTH_SHORT).show();
        } else if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            CallPhonePopupWindow window = new CallPhonePopupWindow(context, customerPhones, contactPhones, positon);
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Dims the activity window to 0.6 alpha while the popup is open; the dismiss listener
            // restores 1.0 so the screen is not left dimmed.
            CrmUtils.setWindowAlpha(activity, 0.6f);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    CrmUtils.setWindowAlpha(activity, 1.0f);
                }
            });
        }
    }

    /**
     * Looks up each child view once when the holder is created, so binding only sets text and
     * listeners.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, statusView, ownerView, timeView, scoreView;
        public View phoneLayout, messageLayout;

        public MyViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_customer_name);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            ownerView = (TextView) view.findViewById(R.id.tv_owner);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            scoreView = (TextView) view.findViewById(R.id.tv_deal_index);
            phoneLayout = view.findViewById(R.id.layout_phone);
            messageLayout = view.findViewById(R.id.layout_message);
        }
    }
}
