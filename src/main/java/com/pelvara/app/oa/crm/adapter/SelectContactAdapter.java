/*
 * Lists contacts with a checkbox each and keeps a caller-supplied list of selected contacts in
 * step with taps. With selectMode 1002 a tap replaces the whole selection; with any other value
 * taps add to it. Tapping a contact that is already selected always removes it. Contacts are
 * matched by getId rather than by object, so a selected list built from other ContactModel
 * instances still ticks the right rows. After each change the whole list is redrawn and
 * OnSelectCallback receives the new count.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class SelectContactAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ContactModel> contacts;
    /**
     * Changed in place by taps, so the caller sees the current selection in its own list.
     */
    private List<ContactModel> selectedContacts;
    private int selectMode;
    private OnSelectCallback callback;

    public SelectContactAdapter(Context context, int selectMode, List<ContactModel> contacts, List<ContactModel> selectedContacts, OnSelectCallback callback) {
        this.context = context;
        this.contacts = contacts;
        this.selectedContacts = selectedContacts;
        this.selectMode = selectMode;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_contact_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The first row gets a 5dp top margin. Other rows reset the margin to 0 because holders
        // are reused and could still carry the first row's margin.
        if (position == 0) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setMargins(0, Utils.dpToPx(5.0F), 0, 0);
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            holder.itemView.setLayoutParams(layoutParams);
        }
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // Reads the contact at getAdapterPosition rather than at the position argument.
        final ContactModel contact = contacts.get(holder.getAdapterPosition());
        myViewHolder.titleView.setText(contact.getName());
        myViewHolder.checkBox.setChecked(isSelected(contact));
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelected(contact)) {
                    removeContact(contact);
                } else {
                    // 1002: 单选模式
                    if (selectMode == 1002) {
                        selectedContacts.clear();
                        selectedContacts.add(contact);
                    } else {
                        selectedContacts.add(contact);
                    }
                }
                // A full redraw is needed in single-select mode, where the previously checked row
                // must be unticked as well.
                notifyDataSetChanged();
                if (callback != null) {
                    callback.onSelectCountChanged(selectedContacts.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    /**
     * Scans the whole selection comparing ids, so each bound row costs time in proportion to the
     * selection size.
     */
    private boolean isSelected(ContactModel contact) {
        for (ContactModel model : selectedContacts) {
            if (model.getId() == contact.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first selected entry with the same id and removes it by index; if no entry
     * matches, the list is unchanged. Only the first match is removed, so a second entry with the
     * same id would remain.
     */
    private void removeContact(ContactModel contact) {
        int position = -1;
        int size = selectedContacts.size();
        for (int i = 0; i < size; i++) {
            if (contact.getId() == selectedContacts.get(i).getId()) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            selectedContacts.remove(position);
        }
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            checkBox = (CheckBox) view.findViewById(R.id.select_contact_btn);
        }
    }

    public interface OnSelectCallback {
        void onSelectCountChanged(int count);
    }
}
