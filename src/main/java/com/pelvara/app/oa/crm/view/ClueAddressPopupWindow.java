/*
 * Lists candidate addresses for a sales clue in a bottom popup and lets the user pick exactly one
 * with a checkbox. It then opens ClueLocationActivity for the picked address and the given company
 * name. The inner adapter reads the outer mList and the shared selectedAddressIndex directly.
 * Tapping a row or its checkbox moves the selection and rebinds the old and new rows, so only one
 * box stays checked. The next-step button starts the activity but leaves the popup open.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.crm.activity.ClueLocationActivity;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class ClueAddressPopupWindow extends PopupWindow {
    private Context mContext;
    private List<PoiData> mList;
    /**
     * Index into mList of the chosen address. It starts at 0, so the first entry is preselected
     * and the next-step button works without any tap.
     */
    private int selectedAddressIndex = 0;

    public ClueAddressPopupWindow(Context context, List<PoiData> list, final String companyName) {
        mContext = context;
        mList = list;
        final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_clue_address, null);
        contentView.findViewById(R.id.iv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.btn_next_step).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 进入地址详细列表页
                PoiData selectedAddress = mList.get(selectedAddressIndex);
                mContext.startActivity(ClueLocationActivity.buildIntent(mContext, companyName, selectedAddress));
            }
        });
        RecyclerView rvAddress = (RecyclerView) contentView.findViewById(R.id.rv_address);
        rvAddress.setLayoutManager(new LinearLayoutManager(mContext));
        ClueAddressAdapter mAdapter = new ClueAddressAdapter();
        rvAddress.setAdapter(mAdapter);
        DividerItemDecoration decoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        // Indents the divider 16dp on the left side only, leaving the other edges flush.
        decoration.setPadding(Utils.dpToPx(16f), 0, 0, 0);
        rvAddress.addItemDecoration(decoration);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupFromBottom);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private class ClueAddressAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_clue_address, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder){
                PoiData model = mList.get(position);
                MyViewHolder address = (MyViewHolder) holder;
                // The checked state comes only from selectedAddressIndex. Each rebind therefore
                // overwrites whatever state a direct tap on the checkbox toggled.
                address.cbSelected.setChecked(position == selectedAddressIndex ? true : false);
                address.tvAddress.setText(model.addressDetail);
                // position is fixed at bind time. The row and its checkbox both route to selected,
                // so either tap gives the same result.
                address.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        selected(position);
                    }
                });
                address.cbSelected.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        selected(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return ArrayUtils.sizeOf(mList);
        }

        /**
         * Saves the old index before overwriting it so that both rows can be refreshed. For
         * example, with row 0 selected, tapping row 2 sets the index to 2 and rebinds rows 0 and
         * 2. Tapping the row that is already selected rebinds it twice with no visible change.
         */
        private void selected(int position){
            final int lastPos = selectedAddressIndex;
            selectedAddressIndex = position;
            notifyItemChanged(lastPos);
            notifyItemChanged(selectedAddressIndex);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder{
            private CheckBox cbSelected;
            private TextView tvAddress;

            public MyViewHolder(View itemView) {
                super(itemView);
                cbSelected = (CheckBox) itemView.findViewById(R.id.cb_select);
                tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            }

        }
    }
}
