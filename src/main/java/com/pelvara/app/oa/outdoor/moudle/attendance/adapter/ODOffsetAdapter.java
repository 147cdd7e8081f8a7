/*
 * Lists clock-in offset options as toggle rows and keeps the user's picks in offsetList. Rows come
 * from the base adapter's items through getItem. A row shows as checked only when some picked
 * entry has the same time once both are parsed to long. Tapping a row adds or removes that entry
 * and refreshes the whole list.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.ODOffsetInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ODOffsetAdapter extends BaseRecyclerAdapter<ODOffsetInfo, RecyclerView.ViewHolder> {

    private List<ODOffsetInfo> offsetList = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ODOffsetAdapter(Context context) {
        super(context);
    }

    /**
     * A null argument leaves the current picks untouched but still refreshes. Otherwise the picks
     * are replaced by the given entries, copied into the adapter's own list.
     */
    public void setSelectedItems(List<ODOffsetInfo> data) {
        if (data != null) {
            offsetList.clear();
            offsetList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.od_offset_item, parent, false);
        return new ViewHolder(v);
    }

    public void bindItem(ViewHolder holder, int position) {
        final ODOffsetInfo info = getItem(position);
        // The icon is chosen on every bind. That is how a toggle becomes visible after addItem or
        // removeItem calls notifyDataSetChanged.
        holder.checkIv.setImageResource(isChecked(info.time)? R.drawable.od_ic_offset_checked:R.drawable.od_ic_offset_unchecked);
        holder.nameTv.setText(formatOffsetInfo(info));
        holder.linearLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Checked state is read again at tap time, not captured at bind time.
                final boolean isChecked = isChecked(info.time);
                if(isChecked){
                    removeItem(info.time);
                }else {
                    addItem(info);
                }
            }
        });
    }


    public List<ODOffsetInfo> getSelectedItems(){
        // Returns the adapter's own list, not a copy. Callers therefore see later toggles, and any
        // change they make alters which rows show as checked.
        return  offsetList;
    }

    public static String formatOffsetInfo(ODOffsetInfo info) {
        if(info == null ){
            return "";
        }
        // Example: offset -1 with type 1 gives "昨日" + "上班" + the time in FORMAT_TIME + "打卡". A
        // null info gives an empty string.
        return offsetName(info.offset) + typeName(info.type) + ODDateUtils.formatMillis(StringUtils.toLong(info.time), ODDateUtils.FORMAT_TIME) + "打卡";
    }

    /**
     * Offsets -2, -1, 1 and 2 have fixed words. Any other positive n gives "n日后", and any other
     * negative value gives its absolute value followed by "日前", so -5 yields "5日前". An offset of 0
     * yields an empty string.
     */
    private static String offsetName(int offset) {
        if (offset == -2) {
            return "前日";
        } else if (offset == -1) {
            return "昨日";
        } else if (offset == 1) {
            return "明日";
        } else if (offset == 2) {
            return "后日";
        } else if (offset > 0) {
            return offset + "日后";
        } else if (offset < 0) {
            return Math.abs(offset) + "日前";
        }
        return "";
    }

    public boolean isChecked(String time) {
        if(offsetList != null) {
            for (ODOffsetInfo info : offsetList) {
                if (StringUtils.toLong(info.time) == StringUtils.toLong(time)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addItem(ODOffsetInfo info){
        if(info == null ){
            return;
        }
        // No duplicate check is made here, but the row click only calls this when the time is not
        // already picked.
        offsetList.add(info);
        notifyDataSetChanged();
    }

    public void removeItem(String time){
        ODOffsetInfo removeInfo = null;
        // The loop runs to the end, so if several picks share the time, only the last one is
        // removed.
        for (ODOffsetInfo info : offsetList) {
            if (StringUtils.toLong(info.time) == StringUtils.toLong(time)) {
                removeInfo = info;
            }
        }
        if(removeInfo != null) {
            offsetList.remove(removeInfo);
        }
        notifyDataSetChanged();
    }

    private static String typeName(int type) {
        return type == 1 ? "上班" : "下班";
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkIv;
        public TextView nameTv;
        public LinearLayout linearLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            checkIv = (ImageView) itemView.findViewById(R.id.mCheckIV);
            nameTv = (TextView) itemView.findViewById(R.id.mNameTV);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.mLinear);
        }
    }
}
