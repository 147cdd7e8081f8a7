package com.pelvara.app.oa.expense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.expense.fragment.ExpenseDetailListFragment;
import com.pelvara.app.oa.expense.fragment.ExpenseOverviewFragment;
import com.pelvara.design.app.BaseActivity;

/**
 * Project expenses ({@code gct://expense}): the overview of the projects' budgets and spending; the
 * total at its bottom, or a project or expense type, opens the list of expense items. Opened with
 * a project (startActivityDetailList) it shows that project's items at once.
 */
public class ExpenseMainActivity extends BaseActivity {

    private static final String EXTRA_DETAIL = "show_detail";
    private static final String EXTRA_PROJECT_NAME = "project_name";
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_PROJECT_ID = "project_id";
    private static final String EXTRA_TYPE_ID = "expense_type_id";
    private static final String STATE_TITLE = "state_title";

    private boolean detailShown;

    /**
     * The expense items of a project, of one expense type where typeId is given.
     *
     * @param path the expense type's path, shown as the title where given
     */
    public static void startActivityDetailList(Context context, String projectName, String path, String projectId, String typeId) {
        Intent intent = new Intent(context, ExpenseMainActivity.class);
        intent.putExtra(EXTRA_DETAIL, true);
        intent.putExtra(EXTRA_PROJECT_NAME, projectName);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        intent.putExtra(EXTRA_TYPE_ID, typeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_main_layout);
        initToolbar();
        if (savedInstanceState != null) {
            detailShown = savedInstanceState.getBoolean(EXTRA_DETAIL, false);
            setTitle(savedInstanceState.getCharSequence(STATE_TITLE));
            return;
        }
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_DETAIL, false)) {
            String projectName = intent.getStringExtra(EXTRA_PROJECT_NAME);
            String path = intent.getStringExtra(EXTRA_PATH);
            String title = TextUtils.isEmpty(path) ? projectName : path;
            showFragment(detailFragment(intent.getStringExtra(EXTRA_PROJECT_ID), title,
                    intent.getStringExtra(EXTRA_TYPE_ID)), false);
            detailShown = true;
            setTitle(TextUtils.isEmpty(title) ? "费用明细" : title);
        } else {
            showFragment(new ExpenseOverviewFragment(), false);
            setTitle("项目费用");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_DETAIL, detailShown);
        outState.putCharSequence(STATE_TITLE, getTitle());
    }

    private static Fragment detailFragment(String projectId, String title, String typeId) {
        ExpenseDetailListFragment fragment = new ExpenseDetailListFragment();
        Bundle args = new Bundle();
        args.putString("project_id", projectId);
        args.putString("title", title);
        args.putString("expense_type_id", typeId);
        fragment.setArguments(args);
        return fragment;
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /** From the overview's total: the expense items of all projects. */
    public void showDetailList() {
        if (detailShown) {
            return;
        }
        detailShown = true;
        setTitle("费用明细");
        showFragment(detailFragment(null, "费用明细", null), true);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            detailShown = false;
            setTitle("项目费用");
            return;
        }
        super.onBackPressed();
    }

    /** The filter popups start their pickers from this screen; the fragment that shows the popup reads the pick. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
