/*
 * Backs a pinned-header list of field trace days grouped by month. The list mixes String month
 * keys, used as section headers, with FieldInfo day rows. getItemViewType tells them apart by
 * runtime class, getView binds each with its own layout, and isSectionHeader lets
 * PinnedHeaderListView find the header rows. Tapping a day row opens ODFieldMapActivity for that
 * day in the own-trace mode.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseListAdapter;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 外勤轨迹列表 Adapter
 */

public class ODLocationAdapter extends BaseListAdapter<Object> implements PinnedHeaderListView
        .PinnedSectionedHeaderAdapter {

    /**
     * Row type ids; ListView recycling needs them to stay within 0 to getViewTypeCount() - 1.
     */
    private static final int TYPE_DATE = 0;
    private static final int TYPE_ITEM = 1;

    public ODLocationAdapter(Context context) {
        super(context);
    }

    /**
     * Returns only the FieldInfo rows in list order, skipping String headers; returns null when
     * list is null and an empty list when it holds no FieldInfo.
     */
    public List<FieldInfo> getFiledData() {
        List<FieldInfo> result = null;
        if (list != null) {
            result = new ArrayList<>();
            for (Object o : list) {
                if (o instanceof FieldInfo) {
                    result.add((FieldInfo) o);
                }
            }
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither FieldInfo nor String counts as an item row; getView then
        // inflates the item layout but leaves it unfilled.
        if (list.get(position) instanceof FieldInfo) {
            return TYPE_ITEM;
        }
        if (list.get(position) instanceof String) {
            return TYPE_DATE;
        }
        return TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object object = getItem(position);
        switch (getItemViewType(position)) {
            case TYPE_DATE:
                // A non-null convertView can be reused as is, because ListView only hands back
                // views of the same row type.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.od_location_date_item, parent, false);
                }
                // Date rows hold a key in FORMAT_YEAR_MONTH and are shown in
                // FORMAT_CHINESE_YEAR_MONTH. The layout's root must be a TextView for the cast below.
                String dateTitle = ODDateUtils.formatMillis(ODDateUtils.parseDate((String) getItem(position),
                        ODDateUtils.FORMAT_YEAR_MONTH).getTime(), ODDateUtils.FORMAT_CHINESE_YEAR_MONTH);
                if (!TextUtils.isEmpty(dateTitle)) {
                    ((TextView) convertView).setText(dateTitle);
                }
                break;
            case TYPE_ITEM:
                ViewHolder viewHolder;
                // Item rows keep their ViewHolder in the view's tag, so the findViewById lookups
                // run only on first inflation.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.od_location_item, null);
                    viewHolder.weekText = (TextView) convertView.findViewById(R.id.week_text);
                    viewHolder.dayText = (TextView) convertView.findViewById(R.id.day_text);
                    viewHolder.startTimeText = (TextView) convertView.findViewById(R.id.start_time_text);
                    viewHolder.startAddressText = (TextView) convertView.findViewById(R.id.start_address_text);
                    viewHolder.endTimeText = (TextView) convertView.findViewById(R.id.end_time_text);
                    viewHolder.endAddressText = (TextView) convertView.findViewById(R.id.end_address_text);
                    viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                if (object instanceof FieldInfo) {
                    final FieldInfo info = ((FieldInfo) object);
                    // First and last configured times are shown as clock times next to the start
                    // and end places.
                    viewHolder.startTimeText.setText(ODDateUtils.formatMillis(info.getConfigFirstTime(), ODDateUtils.FORMAT_TIME));
                    viewHolder.startAddressText.setText(info.getStartPlace());
                    viewHolder.endTimeText.setText(ODDateUtils.formatMillis(info.getConfigLastTime(), ODDateUtils.FORMAT_TIME));
                    viewHolder.endAddressText.setText(info.getEndPlace());
                    // The compact trace date is reformatted into FORMAT_DATE; the weekday label
                    // comes from that string, and the day label is the text after its last hyphen,
                    // or empty when there is no hyphen.
                    if (!TextUtils.isEmpty(info.getTraceDate())) {
                        String tmpDate = ODDateUtils.formatDate(ODDateUtils.parseDate(info.getTraceDate(), ODDateUtils.FORMAT_DATE_COMPACT), ODDateUtils.FORMAT_DATE);
                        String week = ODDateUtils.weekdayName(tmpDate, ODDateUtils.FORMAT_DATE);
                        viewHolder.weekText.setText(week);
                        String dayTxt = "";
                        if (!TextUtils.isEmpty(tmpDate)) {
                            String[] dates = tmpDate.split("-");
                            if (dates.length > 1) {
                                dayTxt = dates[dates.length - 1];
                            }
                        }
                        viewHolder.dayText.setText(dayTxt);
                    } else {
                        // Cleared so a recycled view does not keep the previous row's labels.
                        viewHolder.weekText.setText("");
                        viewHolder.dayText.setText("");
                    }
                    // A new listener is set on each bind so a tap opens this row's current
                    // FieldInfo, always through runMineActivity.
                    viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ODFieldMapActivity.runMineActivity(context, info);
                        }
                    });
                }
                break;
            default:
                break;
        }
        return convertView;
    }


    public boolean isSectionHeader(int position) {
        // The bounds check returns false for positions at or past getCount() instead of reading
        // beyond the list.
        return position < getCount() && getItemViewType(position) == TYPE_DATE;
    }


    public class ViewHolder {
        public TextView weekText;
        public TextView dayText;
        public TextView startTimeText;
        public TextView startAddressText;
        public TextView endTimeText;
        public TextView endAddressText;
        public LinearLayout linearLayout;
    }
}
