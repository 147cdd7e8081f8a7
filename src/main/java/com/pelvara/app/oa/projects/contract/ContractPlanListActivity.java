/*
 * Shows a list of contract plan terms for one contract type, reusing the ContractListActivity flow
 * with search and the floating button turned off. The type and an optional preselected due date
 * range arrive as Intent extras from either startAction overload. onCreate stores the type, the
 * tab setup feeds the range to the filter popup, and createListFragment forwards every extra to a
 * ContractTermsListFragment. Sorting by the execute date tab or the amount tab refreshes the
 * fragment from page 1 with one sort parameter.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.dialog.ContractGradeSearchPop;
import com.pelvara.app.oa.projects.contract.fragment.ContractTermsListFragment;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ContractPlanListActivity extends ContractListActivity {

    private int listType;

    public static void startAction(Context context, int type) {
        Intent intent = new Intent(context, ContractPlanListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * dueDateAreaType travels as a String and is parsed back to an int when the filter popup is
     * built.
     */
    public static void startAction(Context context, int type, String dueDateAreaType, long executeDateStart, long executeDateFinish) {
        Intent intent = new Intent(context, ContractPlanListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("dueDateAreaType", dueDateAreaType);
        intent.putExtra("executeDateStart", executeDateStart);
        intent.putExtra("executeDateFinish", executeDateFinish);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so listType is already set when any overridden hook runs
        // during creation; a missing extra gives 2.
        listType = getIntent().getIntExtra("type", 2);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setSelfTitle() {
        setTitle(ContractUtils.getPlanTitle(this, listType));
    }


    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected void initTabOption() {
        gradeSearchPop = new ContractGradeSearchPop(11, listType, this);
        // Preselect the due date range when the caller passed one in
        if (getIntent().hasExtra("dueDateAreaType")) {
            // Missing start or finish extras fall back to 0.
            gradeSearchPop.onDateSelected(StringUtils.toInt(getIntent().getStringExtra("dueDateAreaType")), getIntent().getLongExtra("executeDateStart", 0), getIntent().getLongExtra("executeDateFinish", 0));
        }
        mContractTabOptionView.setLeftTabTitle(getString(R.string.contract_execute_time));
        mContractTabOptionView.setMidTabTitle(ContractUtils.getAmountName(this, listType));
        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {
            @Override
            public void onSignDateSort(int sort) {
                Map<String, String> params = new HashMap<>();
                params.put("executeDateSort", String.valueOf(sort));
                // Each sort change reloads from page 1 with only this sort key in the map.
                listFragment.refreshByParams(1, params);
            }

            @Override
            public void onAmountSort(int sort) {
                Map<String, String> params = new HashMap<>();
                params.put("amountSort", String.valueOf(sort));
                listFragment.refreshByParams(1, params);
            }

            @Override
            public void onSearchClick() {
                gradeSearchPop.showAsDropDown(findViewById(R.id.tab_bar));
                findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void createListFragment() {
        listFragment = new ContractTermsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", listType);
        bundle.putString("type_entrance", "ContrantPlanList");
        // Copies all launch extras, including the date range; the extras' own type overwrites the
        // putInt above with the same value, and when the caller sent no type the putInt value of 2
        // stays.
        bundle.putAll(getIntent().getExtras());
        listFragment.setArguments(bundle);
    }


    @Override
    protected boolean isFabVisible() {
        return false;
    }


}
