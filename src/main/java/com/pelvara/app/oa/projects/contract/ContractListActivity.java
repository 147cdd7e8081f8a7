/*
 * Shows a contract list held in a fragment and drives how it is filtered from four sources: the
 * tab bar's sort callbacks, a filter popup, the toolbar search item and a floating button that
 * starts a new contract. onCreate binds views and then runs initViews, which configures the
 * button, attaches the fragment, creates the popup and finally applies project mode. Every filter
 * path ends in listFragment.refreshByParams, with mode 1 for sorts and mode 2 for popup, search
 * and cleared search. Subclasses change behaviour through the protected hooks: createListFragment,
 * initTabOption, applyProjectMode, isSearchEnabled and isFabVisible.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.dialog.ContractGradeSearchPop;
import com.pelvara.app.oa.projects.contract.fragment.ContractBaseListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractListFragment;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ContractListActivity extends ContractBaseActivity {

    /**
     * Filled in by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.tab_bar)
    public ContractTabOptionView mContractTabOptionView;

    /**
     * Set by createListFragment. Every tab, popup and search callback dereferences it, so it must
     * exist before any of them fires.
     */
    protected ContractBaseListFragment listFragment;
    /**
     * Created inside initTabOption, not at declaration. initSearchPop and applyProjectMode depend
     * on that.
     */
    ContractGradeSearchPop gradeSearchPop;

    /**
     * Starts without extras, so projectId is null, project mode is skipped and the button passes a
     * null project id.
     */
    public static void startAction(Context context) {
        context.startActivity(new Intent(context, ContractListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_list_activity);
        // Must follow setContentView, because binding looks the ids up in the content view just
        // set.
        ButterKnife.bind(this);
        initToolbar();
        setSelfTitle();
        initViews();
    }

    public void setSelfTitle() {
        setTitle(getString(R.string.contract_list_title));
    }

    private void initViews() {
        // May be null or empty when the activity was not opened for a project. It is final so the
        // anonymous listener can capture it.
        final String projectId = getIntent().getStringExtra("projectId");
        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ContractTypeActivity.toContractTypeFromProject(ContractListActivity.this, projectId);
            }
        });
        // The hook decides the initial state. Search expand/collapse later toggles visibility
        // again.
        fab.setVisibility(isFabVisible() ? View.VISIBLE : View.GONE);
        initFragment();
        initSearchPop();
        applyProjectMode();
    }

    /**
     * A non-empty projectId hides the project filter in the popup and raises the button. For
     * example, an extra of "" counts as empty, so nothing changes.
     */
    protected void applyProjectMode() {
        final String projectId = getIntent().getStringExtra("projectId");
        if (!TextUtils.isEmpty(projectId)) {
            gradeSearchPop.setProjectVisible(false);
            setFabMarginBottom();
        }
    }

    /**
     * initTabOption must come first, because it creates gradeSearchPop and the two listener calls
     * below would otherwise hit null.
     */
    private void initSearchPop() {
        initTabOption();
        gradeSearchPop.setOnPopSelectedClickListener(new ContractGradeSearchPop.OnPopSelectedClickListener() {
            @Override
            public void onSelected(Map<String, String> params) {
                // Popup choices replace the query through mode 2, using whatever map the popup
                // builds.
                listFragment.refreshByParams(2, params);
            }
        });
        gradeSearchPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the cover shown in onSearchClick, for any kind of dismissal, including a
                // tap outside.
                findViewById(R.id.cover_layout).setVisibility(View.GONE);
            }
        });
    }

    protected void initTabOption() {
        // A subclass overriding this must still create gradeSearchPop, since initSearchPop and
        // applyProjectMode use it right after.
        gradeSearchPop = new ContractGradeSearchPop(8, -1, this);
        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {
            @Override
            public void onSignDateSort(int order) {
                // Each sort sends a fresh map with a single key, so a sign-date sort and an amount
                // sort are never sent together. An order of 1 is sent as "1".
                Map<String, String> params = new HashMap<>();
                params.put("signTimeSort", String.valueOf(order));
                listFragment.refreshByParams(1, params);
            }

            @Override
            public void onAmountSort(int order) {
                Map<String, String> params = new HashMap<>();
                params.put("amountSort", String.valueOf(order));
                listFragment.refreshByParams(1, params);
            }

            @Override
            public void onSearchClick() {
                // The popup drops below the tab bar, and the cover layer is shown until it is
                // dismissed.
                gradeSearchPop.showAsDropDown(findViewById(R.id.tab_bar));
                findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
            }
        });
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Called before the transaction so a subclass can supply a different fragment into the
        // same container.
        createListFragment();
        fragmentManager.beginTransaction().replace(R.id.fragment_container, listFragment)
                .commit();
    }

    protected void createListFragment() {
        listFragment = new ContractListFragment();
        // Passes all intent extras, projectId included, to the fragment. With no extras the
        // arguments are null.
        listFragment.setArguments(getIntent().getExtras());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The popup sees results first, and the null check guards a result arriving before it
        // exists.
        if (gradeSearchPop != null) {
            gradeSearchPop.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without inflation, onPrepareOptionsMenu finds no search item.
        if (isSearchEnabled()) {
            getMenuInflater().inflate(R.menu.menu_contract, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isSearchEnabled()) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            // Returning false keeps the menu from being shown when the layout has no search item.
            if (null == searchItem) {
                return false;
            }
            searchItem.setVisible(true);
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // While searching, the right tab is hidden, a background layer covers the list
                    // and the button is removed.
                    mContractTabOptionView.isHideRightTab(true);
                    findViewById(R.id.bg_layout).setVisibility(View.VISIBLE);
                    fab.setVisibility(View.GONE);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    mContractTabOptionView.isHideRightTab(false);
                    findViewById(R.id.bg_layout).setVisibility(View.GONE);
                    if (isFabVisible()) {
                        fab.setVisibility(View.VISIBLE);
                    }
                    // Collapsing restores the views and reloads with an empty map in mode 2,
                    // dropping the previous name search.
                    Map<String, String> params = new HashMap<>();
                    listFragment.refreshByParams(2, params);
                    return true;
                }
            });
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            // Fetches the SearchView's inner text field so the hint can be set on it.
            SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            searchAutoComplete.setHint("搜索...");
            hideSearchPlateBackground(searchView);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Map<String, String> params = new HashMap<>();
                    params.put("name", query);
                    listFragment.refreshByParams(2, params);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
        // True so the menu is shown even when search is disabled.
        return true;
    }

    /**
     * A missing bg_layout makes findViewById return null; the resulting exception is printed
     * instead of thrown.
     */
    public void setSearchBgGone() {
        try {
            findViewById(R.id.bg_layout).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast requires the button's parent to be a CoordinatorLayout. 64 dp is converted to
     * pixels for the current screen density.
     */
    public void setFabMarginBottom() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        layoutParams.bottomMargin = Utils.dpToPx(64.0F);
    }

    /**
     * Hook shared by initViews and search collapse; subclasses return false to keep the button
     * hidden.
     */
    protected boolean isFabVisible() {
        return true;
    }
}
