/*
 * Binds a list of customers to rows that can be selected in a RecyclerView, and keeps the chosen
 * customers in a list the caller passes in, which it changes in place. Each bind fills in the
 * name, status, owner, update time and deal icon, and can also show a formatted distance. It sets
 * the check box according to whether the customer's id is already in the selected list. Tapping a
 * row adds or removes that customer, redraws every row and then calls the optional callback. The
 * SectionIndexer methods map rows to the first character of their sort letters.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.db.CustomerDictsManager;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;

import java.text.DecimalFormat;
import java.util.List;

public class SelectCustomerAdapter extends RecyclerView.Adapter implements SectionIndexer {
    private List<CustomerModel> customers;
    /**
     * Shared with the caller: the adapter adds and removes entries in this list directly, so the
     * caller's own reference always shows the current selection. It is read on every bind, so it
     * must not be null.
     */
    private List<CustomerModel> selectedCustomers;
    private LayoutInflater inflater;
    private OnSelectCallback callback;
    /**
     * Starts as false, so distances stay hidden until setShowDistance(true) is called. Rows
     * already on screen change only when they are bound again.
     */
    private boolean showDistance;
    /**
     * Only the value 1002 is checked, when a row is clicked. Any other value lets the selection
     * grow without a limit.
     */
    private int selectMode;

    public SelectCustomerAdapter(List<CustomerModel> customers, Activity activity, List<CustomerModel> selectedCustomers, int selectMode, OnSelectCallback callback) {
        this.customers = customers;
        this.selectedCustomers = selectedCustomers;
        this.selectMode = selectMode;
        this.inflater = LayoutInflater.from(activity);
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.select_customer_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recycled item views keep their old margins, so both branches set topMargin. This gives
        // the 5dp gap to the first row only.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if (position == 0){
            layoutParams.topMargin = Utils.dpToPx(5f);
        }else {
            layoutParams.topMargin = 0;
        }
        final CustomerModel customer = customers.get(position);
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.name.setText(customer.getName());
        // The status name is looked up by id in the dictionary manager. Names of 10 or more
        // characters are cut to their first 10 characters plus "...", so a 12-character name shows
        // 10 characters and the ellipsis.
        String status = CustomerDictsManager.getInstance()
                .getStatusItemById(customer.getStatus()).getName();
        myViewHolder.statusText.setText(status.length() >= 10 ? status.substring(0, 10) + "..." : status);
        UserMeta ownerInfo = customer.getOwnerInfo();
        if (ownerInfo != null) {
            myViewHolder.ownerName.setText(ownerInfo.fullname);
        } else {
            myViewHolder.ownerName.setText("");
        }
        myViewHolder.updateTime.setText(DateUtils.formatDateTimeMillis(customer.updatedAt) + "更新");
        // Selection is matched by id, not by object identity, so a different CustomerModel
        // instance with the same id shows as checked.
        if (isSelected(customer)) {
            myViewHolder.checkBox.setChecked(true);
        } else {
            myViewHolder.checkBox.setChecked(false);
        }
        myViewHolder.approvedIcon.setVisibility(customer.dealStatus == 0 ? View.GONE : View.VISIBLE);
        if (showDistance) {
            if (TextUtils.isEmpty(customer.getDistance())) {
                myViewHolder.distanceText.setText("| 未知距离");
            } else {
                String distanceText;
                // The value is treated as kilometres. For example, 0.05 gives "<100m", 0.456 gives
                // (int)456, which is "456m", 2.5 gives "2.50km", 31 gives ">30km", and exactly 30
                // still goes through the "#.00" branch and gives "30.00km".
                double distance = StringUtils.toDouble(customer.getDistance());
                if (distance < 0.1) {
                    distanceText = "<100m";
                } else if (distance >= 0.1 && distance < 1) {
                    distanceText = (int) (distance * 1000) + "m";
                } else if (distance > 30) {
                    distanceText = ">30km";
                } else {
                    DecimalFormat df = new DecimalFormat("#.00");
                    distanceText = df.format(distance) + "km";
                }
                myViewHolder.distanceText.setText("| " + distanceText);
            }
            myViewHolder.distanceText.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.distanceText.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, so its closure always refers to the customer
        // currently shown in this holder.
        myViewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Tapping an already selected row removes it. Otherwise the customer is added, and
                // in mode 1002 it replaces any earlier choice.
                if (isSelected(customer)) {
                    removeSelected(customer);
                } else {
                    // 1002: single selection mode
                    if (selectMode == 1002) {
                        selectedCustomers.clear();
                        selectedCustomers.add(customer);
                    } else {
                        selectedCustomers.add(customer);
                    }
                }
                // All rows are refreshed because, in single mode, the row that was checked before
                // can be anywhere in the list and must be unchecked.
                notifyDataSetChanged();
                if (callback != null) {
                    // Runs after the selection list has been updated, so the callback sees the new
                    // state.
                    callback.onSelected();
                }
            }
        });
    }

    /**
     * Scans the whole selection by id each time, so the cost grows with the number of selected
     * customers.
     */
    private boolean isSelected(CustomerModel customer) {
        for (CustomerModel item : selectedCustomers) {
            if (item.getId() == customer.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry whose id matches. If no entry matches, the list is left
     * unchanged.
     */
    private void removeSelected(CustomerModel customer) {
        int index = -1;
        for (int i = 0; i < selectedCustomers.size(); i++) {
            if (selectedCustomers.get(i).getId() == customer.getId()) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            selectedCustomers.remove(index);
        }
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView updateTime;
        public CheckBox checkBox;
        public TextView statusText;
        public TextView distanceText;
        public ImageView approvedIcon;
        public TextView ownerName;

        public MyViewHolder(View view) {
            super(view);
            // The row itself takes the taps. The check box below is made unfocusable and
            // unclickable, so its state changes only through onBindViewHolder.
            view.setClickable(true);
            name = (TextView) view.findViewById(R.id.title);
            ownerName = (TextView) view.findViewById(R.id.tv_owner_name);
            updateTime = (TextView) view.findViewById(R.id.tv_update_time);
            checkBox = (CheckBox) view.findViewById(R.id.select_customer_btn);
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);
            checkBox.setClickable(false);
            statusText = (TextView) view.findViewById(R.id.status);
            distanceText = (TextView) view.findViewById(R.id.tv_distance);
            approvedIcon = (ImageView) view.findViewById(R.id.iv_approved);
        }
    }


    /**
     * Has no arguments, so the listener reads the selection from the list it passed to the
     * constructor.
     */
    public interface OnSelectCallback {
        void onSelected();
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    /**
     * 获取该位置条目排序字母的首字符
     *
     * @param section 条目位置
     */
    @Override
    public int getSectionForPosition(int section) {
        // The first char is widened to its int code, so 'A' gives 65. This is the same numeric
        // form that getPositionForSection compares against.
        return customers.get(section).getSortLetters().charAt(0);
    }

    /**
     * 获取Item position
     *
     * @param section 即字母
     */
    @Override
    public int getPositionForSection(int section) {
        // Returns the first row whose upper-cased first sort letter equals the section. For
        // example, section 66 ('B') matches a sort string starting with "b". It returns -1 when no
        // row matches, and every sort string it checks must have at least one character.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = customers.get(i).getSortLetters();
            if (sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
