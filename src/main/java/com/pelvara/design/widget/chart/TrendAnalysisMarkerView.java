package com.pelvara.design.widget.chart;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Marker of the trend analysis chart: the given layout (a dot or ring) drawn centred on the
 * highlighted point. The values themselves are shown by the screen, not by the marker.
 */
public class TrendAnalysisMarkerView extends MarkerView {

    public TrendAnalysisMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        super.refreshContent(e, highlight);
        // Centre on the point; the offset depends on the measured size.
        setOffset(-getWidth() / 2f, -getHeight() / 2f);
    }
}
