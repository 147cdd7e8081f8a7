/*
 * Shows a combined chart with a top indicator divider. onCreate inflates and binds the layout and
 * sets the indicator to draw its arrow from the centre. setupChart then links the indicator to the
 * chart and shows both with rounded corners.
 */
package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmCombinedChart;
import com.pelvara.design.widget.chart.TopIndicatorDivider;

import java.util.ArrayList;
import java.util.List;

public class CrmCombinedCharActivity extends BaseActivity {

    @BindView(R.id.createTask)
    TextView createTask;
    @BindView(R.id.createTaskCount)
    TextView createTaskCount;
    @BindView(R.id.completeTask)
    TextView completeTask;
    @BindView(R.id.completeTaskCount)
    TextView completeTaskCount;
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.projectName)
    TextView projectName;

    @BindView(R.id.month_indicator)
    TopIndicatorDivider mTopIndicator;
    @BindView(R.id.crmCombinedChart)
    CrmCombinedChart crmCombinedChart;

    private List<ProjectStatisticModel> projectStatistics = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_combined_char);
        ButterKnife.bind(this);
        initToolbar();
        mTopIndicator.drawArrowFromCenter(true);
        setupChart();

    }

    /**
     * The chart gets the indicator before either is made visible, so both appear already linked;
     * the two 5f values are the corner radius used while drawRoundCorner is on.
     */
    private void setupChart() {
        crmCombinedChart.setIndicator(mTopIndicator);
        mTopIndicator.setVisibility(View.VISIBLE);
        crmCombinedChart.setVisibility(View.VISIBLE);
        crmCombinedChart.drawRoundCorner(true);
        crmCombinedChart.setRoundCornerRadius(5f,5f);
    }
}
