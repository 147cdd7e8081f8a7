/*
 * A chart marker that passes the highlighted entry's x and y to an optional callback each time it
 * is redrawn. It positions itself against the chart edge opposite the touched half. The three text
 * views are exposed so the callback owner can fill them.
 */
package com.pelvara.app.oa.work.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.pelvara.app.oa.R;

/**
 * Custom implementation of the MarkerView.
 *
 */

public class NewMarkerView extends MarkerView {

    private TextView tvContentContract;
    private TextView tvContentExpense;
    private TextView tvMonth;
    private Boolean needFormat = true;


    private CallBack callBack;

    public NewMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        tvContentContract = (TextView) findViewById(R.id.tvContentContract);
        tvContentExpense = (TextView) findViewById(R.id.tvContentExpense);
    }

    /**
     * This constructor skips the text view lookups, so the three getters return null for markers
     * built this way.
     */
    public NewMarkerView(Context context, int layoutResource, boolean needFormat) {
        super(context, layoutResource);
        this.needFormat = needFormat;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The callback runs before the base refresh, so text it sets is already in place when the
        // marker re-measures.
        if (callBack != null) {
            callBack.onEntrySelected(e.getX(), e.getY());
        }
        super.refreshContent(e, highlight);
    }


    @Override
    public MPPointF getOffsetForDrawingAtPoint(float xpos, float ypos) {

        Chart chart = getChartView();
        // Without an attached chart, the base class offset is used.
        if (chart == null) {
            return super.getOffsetForDrawingAtPoint(xpos, ypos);
        }
        // The returned offset object is changed in place and returned.
        MPPointF offset = getOffset();
        int width = chart.getWidth();

        float w = getWidth();

        // Offsets are added to the touch point, so the left edge lands at width - 1.1w or at 0.3w
        // whatever xpos is. With width 1000, w 200 and xpos 300, offset.x is 1000 - 300 - 220 =
        // 480, drawn at 780. width / 2 is integer division.
        if (xpos <= width / 2) {
            //当x小于图表的一半位置时，显示在触点的右侧
            offset.x = width - xpos - w * 1.1f;
        } else {
            //当x大于图表的一半位置时，显示在触点的左侧
            offset.x = -xpos + w * 0.3f;

        }

        // Puts the marker's top at y 0.
        offset.y = -ypos;
        return offset;
    }

    /**
     * Receives the x and y of the entry being highlighted.
     */
    public interface CallBack {
        void onEntrySelected(float x, float y);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public TextView getTvContentContract() {
        return tvContentContract;
    }

    public TextView getTvContentExpense() {
        return tvContentExpense;
    }

    public TextView getTvMonth() {
        return tvMonth;
    }
}
