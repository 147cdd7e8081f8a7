/*
 * Shows a project's expense statistics in three charts. A bar chart gives the staff expense
 * totals, a combined bar-and-line chart gives budget against actual for each expense item, and a
 * pie chart gives each item's share. actionStart stores the models in static fields and starts the
 * activity without extras; onCreate styles the charts and fills them from those fields. Tapping a
 * chart area opens a detail screen with the models, or with the pie values and names. A missing
 * model hides the matching chart section.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ChartDataUtil;
import com.pelvara.app.oa.projects.model.ProjectExpenseModel;
import com.pelvara.app.oa.projects.model.ProjectExpenseStaffModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmCombinedChart;
import com.pelvara.design.widget.chart.CrmPieChart;

public class ProjectExpenseActivity extends BaseActivity {

    @BindView(R.id.ccExpenseTotal)
    CrmBarChart crmBarChart;
    @BindView(R.id.ccActualVsBudget)
    CrmCombinedChart ccActualVsBudget;
    @BindView(R.id.proportionOfCostPieChart)
    CrmPieChart costPieChart;
    @BindView(R.id.rlExpenseTotal)
    RelativeLayout rlExpenseTotal;
    @BindView(R.id.rlActualVsBudget)
    RelativeLayout rlActualVsBudget;

    /**
     * These are static, so they hold the last values given to actionStart. onCreate and the click
     * listener read them rather than the intent.
     */
    static ProjectExpenseModel expenseModel;
    static ProjectExpenseStaffModel expenseStaffModel;
    public static final String EXPENSE_MODEL = "expenseModel";
    public static final String EXPENSE_STAFF_MODEL = "expenseStaffModel";

    /**
     * The bundle should hold both models under EXPENSE_MODEL and EXPENSE_STAFF_MODEL. A missing
     * key leaves the field null, which hides the related chart.
     */
    public static void actionStart(Context context, Bundle bundle) {
        expenseModel = (ProjectExpenseModel) bundle.getSerializable(EXPENSE_MODEL);
        expenseStaffModel = (ProjectExpenseStaffModel) bundle.getSerializable(EXPENSE_STAFF_MODEL);
        Intent intent = new Intent(context, ProjectExpenseActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_expense);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("费用");

        // Each chart is styled here, before initPieChart and initBarAndCombinedCharts give it
        // data.
        ChartDataUtil.setupBarChart(crmBarChart);
        ChartDataUtil.setupCombinedChart(ccActualVsBudget, true);
        ChartDataUtil.setupPieChart(costPieChart);

        rlExpenseTotal.setOnClickListener(clickListener);
        rlActualVsBudget.setOnClickListener(clickListener);
        costPieChart.setOnClickListener(clickListener);

        initPieChart();
        initBarAndCombinedCharts();
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Without expenseModel no detail screen opens, not even for the staff chart.
            if (expenseModel == null) return;

            Bundle bundle = new Bundle();
            bundle.putSerializable(EXPENSE_MODEL, expenseModel);
            bundle.putSerializable(EXPENSE_STAFF_MODEL, expenseStaffModel);
            switch (v.getId()) {
                case R.id.rlExpenseTotal://人员费用合计
                    ProjectExpenseDetailActivity.actionStart(ProjectExpenseActivity.this,
                            getString(R.string.project_staff_of_cost), bundle);
                    break;
                case R.id.rlActualVsBudget://各项费用预算 vs 实际
                    ProjectExpenseDetailActivity.actionStart(ProjectExpenseActivity.this,
                            getString(R.string.project_actual_vs_budget), bundle);
                    break;
                case R.id.proportionOfCostPieChart://各项费用占比
                    // The pie detail screen gets the computed values and names rather than the
                    // models.
                    ProjectStatisticDetailActivity.actionStart(ProjectExpenseActivity.this, getString
                            (R.string.project_proportion_of_cost), getPieValues(), getExpenseNames());
                    break;
            }
        }
    };

    private void initPieChart() {
        // Values and names come from the same budget list in the same order, so slice i pairs
        // values[i] with names[i]. A null result leaves the pie chart without data.
        PieData pieData = ChartDataUtil.createPieData(getPieValues(), new int[]{
                getResources().getColor(R.color.color_55B8FF),
                getResources().getColor(R.color.project_statistic_priority_middle),
                getResources().getColor(R.color.color_90A6B2),
                getResources().getColor(R.color.project_statistic_orange),
                getResources().getColor(R.color.project_statistic_green)}, getExpenseNames());

        if (pieData != null) {
            costPieChart.setData(pieData);
            costPieChart.invalidate();
        }
    }

    /**
     * Without expenseModel, the actualVsBudgetLine view is hidden.
     */
    private void initBarAndCombinedCharts() {
        //各项费用 预算 vs 实际
        BarData barData = expenseModel == null ? null : ChartDataUtil.createBudgetBarData(expenseModel.getProjectBudgetViews(), true, "");

        LineData lineData = expenseModel == null ? null : ChartDataUtil.createBudgetLineData(expenseModel.getProjectBudgetViews(), "");
        if (barData != null) {
            //combined data
            CombinedData combinedData = new CombinedData();
            // The line and bar data are built from the same budget views, so both layers share the
            // same items.
            combinedData.setData(lineData);
            combinedData.setData(barData);

            ccActualVsBudget.setData(combinedData);
            ccActualVsBudget.invalidate();
        } else {
            findViewById(R.id.actualVsBudgetLine).setVisibility(View.GONE);
        }

        //人员费用合计
        BarData staffBarData = expenseStaffModel == null ? null : ChartDataUtil.createExpenseBarData(expenseStaffModel.getUserExpense(), "");

        if (staffBarData != null) {
            crmBarChart.setData(staffBarData);
            crmBarChart.invalidate();
        } else {
            findViewById(R.id.expenseTotalLine).setVisibility(View.GONE);
        }
    }

    /**
     * The length is 0 when the model or its list is null. Each amount is parsed as a float and
     * truncated toward zero, so "1234.9" gives 1234 and an empty string gives 0. A non-numeric
     * string makes Float.parseFloat throw.
     */
    private int[] getPieValues() {
        final int length = expenseModel != null && expenseModel.getProjectBudgetViews() != null ?
                expenseModel.getProjectBudgetViews().size() : 0;
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            final String amountUse = expenseModel.getProjectBudgetViews().get(i).getAmountUse();
            values[i] = TextUtils.isEmpty(amountUse) ? 0 : (int) Float.parseFloat(amountUse);
        }
        return values;
    }

    /**
     * Uses the same length rule as getPieValues, so the names line up with the values.
     */
    private String[] getExpenseNames() {
        final int length = (expenseModel == null || expenseModel.getProjectBudgetViews() == null) ?
                0 : expenseModel.getProjectBudgetViews().size();
        String[] names = new String[length];
        for (int i = 0; i < length; i++) {
            names[i] = expenseModel.getProjectBudgetViews().get(i).getExpenseName();
        }
        return names;
    }


    @Override
    protected void onDestroy() {
        // Drawing caches and chart data are released before super.onDestroy runs.
        try {
            crmBarChart.destroyDrawingCache();
            crmBarChart.clear();
            ccActualVsBudget.destroyDrawingCache();
            ccActualVsBudget.clear();
            costPieChart.destroyDrawingCache();
            costPieChart.clear();
            super.onDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
