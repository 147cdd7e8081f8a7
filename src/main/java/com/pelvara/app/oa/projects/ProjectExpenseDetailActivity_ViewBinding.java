/*
 * Connects the activity's annotated view fields to views found by id under the given root, and
 * releases them again. ButterKnife.bind in onCreate creates an instance whose constructor fills
 * every field. unbind nulls the same fields and marks the binding as cleared, so a second call
 * fails.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.chart.CrmCombinedChart;
import com.pelvara.design.widget.chart.TopIndicatorDivider;

public class ProjectExpenseDetailActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null, which is how a repeated unbind is detected.
     */
    private ProjectExpenseDetailActivity target;

    @UiThread
    public ProjectExpenseDetailActivity_ViewBinding(ProjectExpenseDetailActivity target, View source) {
        this.target = target;

        target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'emptyImage'", ImageView.class);
        target.tvEmptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'tvEmptyTitle'", TextView.class);
        target.tvEmptyHint = Utils.findRequiredViewAsType(source, R.id.tv_empty_hint, "field 'tvEmptyHint'", TextView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
        target.contentTitle = Utils.findRequiredViewAsType(source, R.id.content_title, "field 'contentTitle'", TextView.class);
        target.recordCount = Utils.findRequiredViewAsType(source, R.id.record_count, "field 'recordCount'", TextView.class);
        target.recordCountRatio = Utils.findRequiredViewAsType(source, R.id.record_count_ratio, "field 'recordCountRatio'", TextView.class);
        target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
        target.tvTotalMoney = Utils.findRequiredViewAsType(source, R.id.tvTotalMoney, "field 'tvTotalMoney'", TextView.class);
        target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", RelativeLayout.class);
        target.mTopIndicator = Utils.findRequiredViewAsType(source, R.id.month_indicator, "field 'mTopIndicator'", TopIndicatorDivider.class);
        target.combindChart = Utils.findRequiredViewAsType(source, R.id.combindChart, "field 'combindChart'", CrmCombinedChart.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProjectExpenseDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emptyImage = null;
        target.tvEmptyTitle = null;
        target.tvEmptyHint = null;
        target.emptyView = null;
        target.contentTitle = null;
        target.recordCount = null;
        target.recordCountRatio = null;
        target.tvTotal = null;
        target.tvTotalMoney = null;
        target.layout = null;
        target.mTopIndicator = null;
        target.combindChart = null;
    }
}
