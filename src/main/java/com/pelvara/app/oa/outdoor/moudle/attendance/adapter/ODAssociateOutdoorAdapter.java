/*
 * Shows outdoor records in a RecyclerView, with a checkbox marking those already chosen. The
 * caller supplies both the full list and the selected list. Each bind reads the record at the
 * holder's position and fills the title, time, place and type icon. It ticks the checkbox when the
 * record's id appears in the selected list. Row taps are passed, with their position, to the
 * listener set through setOnItemClickListener.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ODAssociateOutdoorAdapter extends RecyclerView.Adapter<ODAssociateOutdoorAdapter.ViewHolder> {

    private Context context;
    private List<OutdoorListItem> items = new ArrayList<>();
    private List<OutdoorListItem> selectedItems = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * Both lists are kept by reference, replacing the empty defaults, so changes the caller later
     * makes to them show on the next bind.
     */
    public ODAssociateOutdoorAdapter(Context context, List<OutdoorListItem> items, List<OutdoorListItem> selectedItems) {
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.od_associate_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }


    public void bindItem(ViewHolder holder, int position) {
        // the holder's adapter position is used for both the item and the click callback
        final int adapterPosition = holder.getAdapterPosition();
        final OutdoorListItem item = getItem(adapterPosition);
        holder.mTitleTv.setText(item.title);
        holder.mTimeTv.setText(DateUtils.formatDateTimeMillis(item.createdAt));
        // An empty or null place clears the text, so a recycled row never keeps the previous
        // record's location.
        if (!TextUtils.isEmpty(item.place)) {
            holder.mLocationTv.setText(String.format("签到位置：%s", item.place));
        } else {
            holder.mLocationTv.setText("");
        }
        // outdoorType is a string. "1" and "2" pick the two icons, and any other value, including
        // null, removes the background through resource 0.
        if (String.valueOf(1).equals(item.outdoorType)) {
            holder.mTypeIv.setBackgroundResource(R.drawable.icon_outdoor_type_1);
        } else if (String.valueOf(2).equals(item.outdoorType)) {
            holder.mTypeIv.setBackgroundResource(R.drawable.icon_outdoor_type_2);
        } else {
            holder.mTypeIv.setBackgroundResource(0);
        }
        holder.mView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != listener) {
                    // The position was captured when the row was bound, so the callback reports
                    // the position as it was at bind time.
                    listener.onItemClick(v, adapterPosition);
                }
            }
        });
        // The checkbox only mirrors the selected list, and nothing here changes that list when the
        // box is ticked.
        holder.mCheckbox.setChecked(isSelected(item));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return (items == null) ? 0 : items.size();
    }

    private OutdoorListItem getItem(int position) {
        return (items.get(position));
    }

    private boolean isSelected(OutdoorListItem item) {
        for (OutdoorListItem i : selectedItems) {
            // Null entries on either side never match. Otherwise two records match when their id
            // fields compare equal with ==.
            if (null != i && null != item && i.id == item.id) {
                return true;
            }
        }
        return false;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.outdoor_item)
        View mView;
        @BindView(R.id.outdoor_title)
        TextView mTitleTv;
        @BindView(R.id.outdoor_time)
        TextView mTimeTv;
        @BindView(R.id.outdoor_location)
        TextView mLocationTv;
        @BindView(R.id.outdoor_type)
        ImageView mTypeIv;
        @BindView(R.id.select_outdoor_btn)
        CheckBox mCheckbox;


        /**
         * Binding comes first so the view fields are set before they are styled. This styling runs
         * once per created holder, not on every bind, and setTextSize(10) is in sp.
         */
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mTypeIv.setVisibility(View.VISIBLE);
            mTimeTv.setVisibility(View.VISIBLE);
            mTimeTv.setTextColor(context.getResources().getColor(R.color.color_999999));
            mTimeTv.setTextSize(10);
        }
    }
}
