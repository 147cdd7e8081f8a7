/*
 * Shows a clue's phone contacts as a checklist in which at most one row is selected, and reports
 * each change of selection to an optional callback. The selection is kept as a single index, with
 * -1 meaning none. Tapping either the checkbox or the row toggles that index, and a full refresh
 * then redraws every checkbox from it.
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
import com.pelvara.app.oa.crm.model.ClueContactModel;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class CluePhoneAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ClueContactModel> contacts;
    /**
     * Index of the selected row, or -1 when nothing is selected.
     */
    private int selectedPosition = -1;
    private Callback callback;

    public CluePhoneAdapter(Context context, List<ClueContactModel> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_clue_phone, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder viewHolder = (MyViewHolder) holder;
            final int adapterPosition = holder.getAdapterPosition();
            ClueContactModel model = contacts.get(adapterPosition);
            // The checked state is always rewritten from selectedPosition, so a checkbox flipped
            // by its own click, or a reused holder, is brought back in line on rebind.
            viewHolder.checkBox.setChecked(adapterPosition == selectedPosition);
            viewHolder.titleView.setText(model.contactName);
            viewHolder.phoneView.setText(model.contactValue);
            viewHolder.checkBox.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    select(adapterPosition);
                }
            });
            viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    select(adapterPosition);
                }
            });
        }
    }

    /**
     * Tapping the selected row clears the selection, and tapping any other row replaces it; for
     * example, with row 2 selected, select(2) gives -1 and select(0) gives 0. The refresh runs
     * before the callback, so the list already shows the new state when the callback fires, and a
     * cleared selection is reported as -1.
     */
    private void select(int position) {
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        notifyDataSetChanged();
        if (callback != null) {
            callback.onSelected(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView titleView, phoneView;

        public MyViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_contact_phone);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            phoneView = (TextView) itemView.findViewById(R.id.tv_phone);
        }
    }

    /**
     * Receives the new selected index, or -1 when the selection was cleared.
     */
    public interface Callback {
        void onSelected(int position);
    }
}
