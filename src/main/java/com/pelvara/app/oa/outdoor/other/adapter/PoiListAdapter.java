/*
 * Shows a list of PoiData addresses with at most one row marked by a select icon. selectedPosition
 * holds the marked row, with -1 for none, and showSelect can switch the icon off for every row. A
 * row click first stores the new position, then calls the listener, then refreshes the whole list
 * so the icon moves. Listeners can therefore read getSelectedPosition for the row just tapped.
 */
package com.pelvara.app.oa.outdoor.other.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.List;

public class PoiListAdapter extends BaseRecyclerAdapter {
    private Context context;
    private List<PoiData> poiList;

    /**
     * -1 matches no adapter position, so no icon shows until a row is chosen.
     */
    private int selectedPosition = -1;
    private boolean showSelect = true;

    public PoiListAdapter(Context context, List<PoiData> poiList) {
        this.context = context;
        this.poiList = poiList;
    }

    /**
     * Starts with a given row marked, for example 0 to mark the first entry.
     */
    public PoiListAdapter(Context context, List<PoiData> poiList, int selectedPosition) {
        this.context = context;
        this.poiList = poiList;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Passing false builds a list that never shows the select icon.
     */
    public PoiListAdapter(Context context, List<PoiData> poiList, boolean showSelect) {
        this.context = context;
        this.poiList = poiList;
        this.showSelect = showSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.location_address_item, parent, false);

        return new ViewHolder(view);
    }

    public void bindItem(final ViewHolder holder, int position) {
        // Guards against positions past the list size; CollectionUtils.sizeOf is used so that a
        // null list does not throw here.
        if (position >= CollectionUtils.sizeOf(poiList))
            return;
        PoiData poiData = poiList.get(position);
        if (poiData == null) return;
        // The current-location entry gets a prefixed title, and only if its title is non-empty;
        // other entries take addressTitle as it is.
        if (poiData.isLocation) {
            if (!TextUtils.isEmpty(poiData.addressTitle)) {
                holder.title.setText("当前位置:" + poiData.addressTitle);
            }
        } else
            holder.title.setText(poiData.addressTitle);

        holder.address.setText(poiData.addressDetail);
        // Reset to INVISIBLE on each bind, keeping the icon's space, so that a recycled row drops
        // an old mark.
        holder.selectIcon.setVisibility(View.INVISIBLE);
        if(position == selectedPosition && showSelect) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the listener runs, so the listener already sees the new selection.
                selectedPosition = holder.getAdapterPosition();
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }

                // Rebinds every row so the old row loses its icon and the new row gains it.
                notifyDataSetChanged();
            }
        });
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
        // Rebinds every row so the new flag applies at once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return poiList == null ? 0 : poiList.size();
    }

    public PoiData getPoi(int position) {
        // Calls List.get directly, so an out-of-range position or a null list throws.
        return poiList.get(position);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Does not refresh the list, so the icon moves only when rows are next rebound.
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView    title;
        TextView    address;
        ImageView   selectIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            this.title      = (TextView) itemView.findViewById(R.id.text_location_title);
            this.address    = (TextView) itemView.findViewById(R.id.text_location_address);
            this.selectIcon = (ImageView)itemView.findViewById(R.id.image_location_select);
        }
    }
}
