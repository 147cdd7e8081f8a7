/*
 * Binds each FieldStay of a day's trace to one row of a vertical timeline in a RecyclerView.
 * onCreateViewHolder and onBindViewHolder hand off to inflateViewHolder and doBindView. doBindView
 * first picks the circles and end time from the row's position in data. It then picks a solid,
 * dashed or hidden connector from the stay's times against the current clock and from its trace
 * point type. computeLineHeight turns a stay's time span into the connector height, so longer
 * spans draw longer lines.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.FieldStay;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.ODDashLine;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * Description : 复用外勤打点轨迹列表Adapter
 */

public class ODFieldListAdapter extends BaseRecyclerAdapter {

    public ODFieldListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Inflates od_field_list_item with attachToRoot false, as RecyclerView requires, and wraps it
     * in a ViewHolder that caches the row's child views.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.od_field_list_item, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder only creates this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        doBindView(viewHolder, position);
    }

    /**
     * Caches the views of one timeline row: the circles, start and end time labels, the solid and
     * dashed connectors, and the stay, place and plain texts.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView startTimeText;
        public ImageView startCircle;
        public ImageView spaceCircle;
        public TextView endTimeText;
        public ImageView endCircle;
        public View line;
        public TextView placeText;
        public TextView stayText;
        public TextView plainText;
        public ODDashLine dashLine;

        public ViewHolder(View itemView) {
            super(itemView);
            startTimeText = (TextView) itemView.findViewById(R.id.mStartTimeText);

            startCircle = (ImageView) itemView.findViewById(R.id.mStartCircle);
            spaceCircle = (ImageView) itemView.findViewById(R.id.mSpaceCirCle);
            endTimeText = (TextView) itemView.findViewById(R.id.mEndTimeText);
            endCircle = (ImageView) itemView.findViewById(R.id.mEndCircle);
            line = itemView.findViewById(R.id.mLine);

            dashLine = (ODDashLine) itemView.findViewById(R.id.mDashLine);
            stayText = (TextView) itemView.findViewById(R.id.mStayText);
            placeText = (TextView) itemView.findViewById(R.id.mPlaceText);
            plainText = (TextView) itemView.findViewById(R.id.mPlainText);
        }
    }


    public void doBindView(ViewHolder holder, int position) {
        // Start and end times are strings of epoch milliseconds, converted with StringUtils.toLong
        // and compared against System.currentTimeMillis below.
        FieldStay fieldStay = (FieldStay) getItem(position);
        String startTimeStr = ODDateUtils.formatMillis(StringUtils.toLong(fieldStay.getStartTime()),
                ODDateUtils.FORMAT_TIME);
        long startTime = StringUtils.toLong(fieldStay.getStartTime());
        long endTime = StringUtils.toLong(fieldStay.getEndTime());

        // These params are changed and written back below, so both connectors must sit in a
        // LinearLayout for the casts to hold.
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) holder.line.getLayoutParams();
        LinearLayout.LayoutParams dashLineParams = (LinearLayout.LayoutParams) holder.dashLine.getLayoutParams();


        // First row shows only the start circle; end time, end circle and spacer are GONE, so the
        // row takes no space for them.
        if (position == 0) {
            holder.startCircle.setVisibility(View.VISIBLE);
            holder.endTimeText.setVisibility(View.GONE);
            holder.endCircle.setVisibility(View.GONE);
            holder.spaceCircle.setVisibility(View.GONE);

        } else if (position == data.size() - 1) {
            // Last row: the spacer is INVISIBLE so it still takes space, and the end time and end
            // circle appear only when both start and end are already in the past.
            holder.startCircle.setVisibility(View.GONE);
            holder.spaceCircle.setVisibility(View.INVISIBLE);
            if (startTime > System.currentTimeMillis() || endTime > System.currentTimeMillis()) {
                holder.endTimeText.setVisibility(View.GONE);
                holder.endCircle.setVisibility(View.GONE);
            } else {
                holder.endTimeText.setVisibility(View.VISIBLE);
                holder.endCircle.setVisibility(View.VISIBLE);
                // If the end time is empty or formats to empty, the end label keeps whatever text
                // it had.
                if (!TextUtils.isEmpty(fieldStay.getEndTime())) {
                    String endTimeStr = ODDateUtils.formatMillis(StringUtils.toLong(fieldStay.getEndTime()),
                            ODDateUtils.FORMAT_TIME);
                    if (!TextUtils.isEmpty(endTimeStr)) {
                        holder.endTimeText.setText(endTimeStr);
                    }
                }
            }


        } else {
            // Middle rows show no circles and no end time; the INVISIBLE spacer keeps its space as
            // in the last row.
            holder.startCircle.setVisibility(View.GONE);
            holder.endTimeText.setVisibility(View.GONE);
            holder.endCircle.setVisibility(View.GONE);
            holder.spaceCircle.setVisibility(View.INVISIBLE);
        }


        // Only stays that have already ended get a connector; a stay ending now or later falls to
        // the else branch, which hides every connector, time and text view.
        if (endTime < System.currentTimeMillis()) {
            holder.startTimeText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(startTimeStr)) {
                holder.startTimeText.setText(startTimeStr);
            }

            // Real trace points get the solid line. Among them only tracePointType 0 sets colour,
            // height and texts; other types keep just the visibilities set here.
            if (LocationUtil.isStayTracePoint(fieldStay)) {
                //如果是真实轨迹点
                holder.line.setVisibility(View.VISIBLE);
                holder.dashLine.setVisibility(View.GONE);
                holder.plainText.setVisibility(View.GONE);
                //如果当前是停留点
                if (fieldStay.tracePointType == 0) {
                    // A type-0 point is drawn as movement (blue line, 移动 plus duration) when it is
                    // the first or last row or has no end time yet; otherwise it is a completed
                    // stay (green line, stay time and place).
                    if (position == 0 || position == data.size() - 1 || TextUtils.isEmpty(fieldStay.getEndTime())) {
                        //如果是首尾两个点，或者暂时没有结束时间
                        holder.placeText.setVisibility(View.GONE);
                        holder.plainText.setVisibility(View.GONE);
                        holder.line.setBackgroundResource(R.drawable.od_ic_field_line_blue);
                        holder.stayText.setVisibility(View.VISIBLE);
                        long start = StringUtils.toLong(fieldStay.getStartTime());
                        long end = 0;
                        // Traced: a middle row reaches here only with an empty end time, so it
                        // uses getEndTimeTemp; a first or last row uses getEndTime when present
                        // and getEndTimeTemp when it is empty.
                        if (!(position == 0 || position == data.size() - 1) || TextUtils.isEmpty(fieldStay.getEndTime())) {
                            //如果不是首尾两个点，或者没有结束时间，使用暂定的结束时间
                            end = StringUtils.toLong(fieldStay.getEndTimeTemp());
                        } else {
                            end = StringUtils.toLong(fieldStay.getEndTime());
                        }

                        lineParams.height = computeLineHeight(start, end);
                        holder.line.setLayoutParams(lineParams);
                        String moveTimeStr =
                                String.valueOf(ODDateUtils.formatDurationBetween(end, start));
                        if (!TextUtils.isEmpty(moveTimeStr)) {
                            holder.stayText.setText("移动" + moveTimeStr);
                        }
                    } else {
                        holder.line.setBackgroundResource(R.drawable.od_ic_field_line_green);
                        holder.stayText.setVisibility(View.VISIBLE);
                        // A completed stay sizes its green line from the parsed start and end
                        // directly, not from the temporary end.
                        lineParams.height = computeLineHeight(startTime, endTime);
                        holder.line.setLayoutParams(lineParams);
                        if (!TextUtils.isEmpty(fieldStay.getStayTime())) {
                            holder.stayText.setText("停留" + fieldStay.getStayTime());
                        }
                        holder.placeText.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(fieldStay.getStayPlace())) {
                            holder.placeText.setText(fieldStay.getStayPlace());
                        }
                    }
                }


            } else if (fieldStay.tracePointType == 3) {
                //如果是虚拟轨迹点
                dashLineParams.height = computeLineHeight(startTime, endTime);
                // tracePointType 3 points get the dashed connector sized by their own span, and
                // show the stay place as plain text instead of the stay and place labels.
                holder.dashLine.setLayoutParams(dashLineParams);
                holder.line.setVisibility(View.GONE);
                holder.dashLine.setVisibility(View.VISIBLE);
                holder.placeText.setVisibility(View.GONE);
                holder.stayText.setVisibility(View.GONE);
                holder.plainText.setVisibility(View.VISIBLE);
                holder.plainText.setText(fieldStay.getStayPlace());
            }
        } else {
            // Stay not yet ended: connectors, spacer, start time and all texts are hidden, leaving
            // only the circles chosen above.
            holder.line.setVisibility(View.GONE);
            holder.dashLine.setVisibility(View.GONE);
            holder.spaceCircle.setVisibility(View.GONE);
            holder.startTimeText.setVisibility(View.GONE);
            holder.stayText.setVisibility(View.GONE);
            holder.plainText.setVisibility(View.GONE);
            holder.placeText.setVisibility(View.GONE);
        }


    }


    /**
     * 计算中间连接线长度
     */
    private int computeLineHeight(long startTimeStamp, long endTimeStamp) {
        // Heights are in dp: spans under an hour start at 40 and add 4 per 10 minutes past the
        // first 10; spans of an hour or more use 60, plus 5 per hour, plus 1 per 10 minutes.
        int time_base = 40;
        int time_10_min = 4;
        int time_1_hour = 5;

        // The span is taken modulo one day, so 25 hours draws like 1 hour. A negative span leaves
        // hour and minute at or below 0, so it yields the 40 dp base.
        long moveTime = (endTimeStamp - startTimeStamp) % 86400000L;
        long hour = moveTime / 3600000L;
        long minute = moveTime % 3600000L / 60000L;
        // Worked: 8 minutes gives 40; 35 minutes gives 40 + 25*4/10 = 40 + 100/10 = 50; 59 minutes
        // gives 59; 1 hour gives 65; 2 h 30 min gives 2*5 + 60 + 30/10 = 73. The multiplication
        // runs before the integer division.
        long result = hour < 1 ? ((minute > 10) ? (time_base + (minute - 10) * time_10_min /
                10) : time_base) : (hour * time_1_hour + 60 + minute / 10);
        // Converted from dp to pixels for the LayoutParams height.
        return Utils.dpToPx(result);
    }
}
