/*
 * Empty marker type implemented by the bar and combined charts and the three renderers.
 */
package com.pelvara.design.widget.chart;

public interface CrmChartStyle {
}
