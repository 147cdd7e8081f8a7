/*
 * Connects the views of ProjectStatisticalActivity to its fields and later releases them, using
 * Butter Knife's Unbinder contract. The constructor looks up each view by id in the source view
 * and stores it in the matching target field. unbind reverses this by nulling the same fields, and
 * the cleared target reference means it can succeed only once.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.CrmPieChart;


/**
 * Keeps a reference to the activity from construction until unbind, which is what lets unbind
 * reach the fields.
 */
public class ProjectStatisticalActivity_ViewBinding implements Unbinder {
    private ProjectStatisticalActivity target;

    @UiThread
    public ProjectStatisticalActivity_ViewBinding(ProjectStatisticalActivity target, View source) {
        this.target = target;

        target.project_statistic_txt = Utils.findRequiredViewAsType(source, R.id.project_statistic_txt, "field 'project_statistic_txt'", TextView.class);
        // The field name and the view id differ here (completeChart and task_complete). The
        // binding links them only through this call.
        target.completeChart = Utils.findRequiredViewAsType(source, R.id.task_complete, "field 'completeChart'", CrmPieChart.class);
        target.expir_chart = Utils.findRequiredViewAsType(source, R.id.expir_chart, "field 'expir_chart'", CrmPieChart.class);
        target.priority_piechart = Utils.findRequiredViewAsType(source, R.id.priority_piechart, "field 'priority_piechart'", CrmPieChart.class);
        target.distribution_piechart = Utils.findRequiredViewAsType(source, R.id.distribution_piechart, "field 'distribution_piechart'", CrmPieChart.class);
        target.doingLineChart = Utils.findRequiredViewAsType(source, R.id.doingLineChart, "field 'doingLineChart'", CrmLineChart.class);
        target.barChart = Utils.findRequiredViewAsType(source, R.id.barChart, "field 'barChart'", CrmBarChart.class);
        target.horizontalBarChart = Utils.findRequiredViewAsType(source, R.id.horizontalBarChart, "field 'horizontalBarChart'", CrmHorizontalBarChart.class);
        target.cbTaskCompletion = Utils.findRequiredViewAsType(source, R.id.cbTaskCompletion, "field 'cbTaskCompletion'", CheckBox.class);
        target.cbOverdueRate = Utils.findRequiredViewAsType(source, R.id.cbOverdueRate, "field 'cbOverdueRate'", CheckBox.class);
        target.cbDailyTaskProgress = Utils.findRequiredViewAsType(source, R.id.cbDailyTaskProgress, "field 'cbDailyTaskProgress'", CheckBox.class);
        target.cbTaskStatistics = Utils.findRequiredViewAsType(source, R.id.cbTaskStatistics, "field 'cbTaskStatistics'", CheckBox.class);
        target.cbMemberTaskProgress = Utils.findRequiredViewAsType(source, R.id.cbMemberTaskProgress, "field 'cbMemberTaskProgress'", CheckBox.class);
        target.cbPriorityDis = Utils.findRequiredViewAsType(source, R.id.cbPriorityDis, "field 'cbPriorityDis'", CheckBox.class);
        target.cbTaskAllocation = Utils.findRequiredViewAsType(source, R.id.cbTaskAllocation, "field 'cbTaskAllocation'", CheckBox.class);
        target.cbAllSelect = Utils.findRequiredViewAsType(source, R.id.cbAllSelect, "field 'cbAllSelect'", CheckBox.class);
        target.llTop = Utils.findRequiredViewAsType(source, R.id.llTop, "field 'llTop'", LinearLayout.class);
        target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
        target.llShare = Utils.findRequiredViewAsType(source, R.id.llShare, "field 'llShare'", LinearLayout.class);
        target.commentLayoutLine = Utils.findRequiredViewAsType(source, R.id.comment_layout_line, "field 'commentLayoutLine'", LinearLayout.class);
        // The bottom_bar id is bound as a FrameLayout in this activity's layout, so that view
        // there must be a FrameLayout or a subclass of it.
        target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", FrameLayout.class);
        target.okBtn = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'okBtn'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProjectStatisticalActivity target = this.target;
        // A second unbind throws, because the first one has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so the binding no longer holds the activity.
        this.target = null;

        // Nulls every field bound in the constructor, in the same order, so that no view stays
        // reachable through the activity after unbinding.
        target.project_statistic_txt = null;
        target.completeChart = null;
        target.expir_chart = null;
        target.priority_piechart = null;
        target.distribution_piechart = null;
        target.doingLineChart = null;
        target.barChart = null;
        target.horizontalBarChart = null;
        target.cbTaskCompletion = null;
        target.cbOverdueRate = null;
        target.cbDailyTaskProgress = null;
        target.cbTaskStatistics = null;
        target.cbMemberTaskProgress = null;
        target.cbPriorityDis = null;
        target.cbTaskAllocation = null;
        target.cbAllSelect = null;
        target.llTop = null;
        target.etContent = null;
        target.tvHint = null;
        target.llShare = null;
        target.commentLayoutLine = null;
        target.bottomBar = null;
        target.okBtn = null;
    }
}
