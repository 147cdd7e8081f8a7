/*
 * Hosts a report list screen that switches between four category tabs, each a ReportListFragment
 * kept in the fragment container under a string tag. The title view drives a CategorySelector, and
 * each selection runs switchToTab. switchToTab hides the fragment tagged with the current tab
 * type, then shows or creates the one for the new type and hands it the shared empty view.
 * currentTabType is the state the other methods use to find the visible fragment, so EventBus
 * refresh events reach only that tab. Deep-link extras pick the starting tab, and a one-time guide
 * appears on first window focus.
 */
package com.pelvara.app.oa.report.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.app.oa.work.utils.WorkUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.guide.UserGuideDialog;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.model.Account;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ReportListActivity extends BaseActivity{
    @BindView(R.id.fab)
    FloatingActionButton fabAdd;
    /**
     * A single empty-state view from the activity layout, shared by all tab fragments; each
     * fragment toggles it from its own item count.
     */
    View emptyView;
    /**
     * Holds the tab type (0, 1, 2 or 4), not the selector position; its decimal string is the
     * fragment tag, so position 3 gives tag "4".
     */
    int currentTabType;
    @BindView(R.id.custom_title)
    TextView mTitleView;

    /**
     * 是否还需检查首次使用引导
     */
    boolean shouldShowGuide = true;

    /**
     * currentTabType starts at -1, so the first switchToTab finds no fragment tagged "-1" and has
     * nothing to hide. Tabs restored after a recreation are hidden before the selected one is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_report_content_frame);
        initToolbar();
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so the onEvent methods receive bus events
        // for the activity's whole life.
        EventBus.getDefault().register(this);
        currentTabType = -1;
        hideAllFragments();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        // The manager entry appears only when the current account is a report admin.
        menu.findItem(R.id.menu_item_report_manager)
                .setVisible(Account.getInstance().isReportAdmin());
        menu.findItem(R.id.menu_item_report_search).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_report_manager){
            startActivity(new Intent(this, ReportManagerActivity.class));
        }else if (item.getItemId() == R.id.menu_item_report_search){
            searchMode = true;
            SearchByTypeActivity.actionByType(this, 1);
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideAllFragments() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // A null or empty list, as on a fresh start, commits no transaction.
        if (fragments != null && !fragments.isEmpty()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                fragmentTransaction.hide(fragment);
            }
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; without it the bus would keep a reference to
        // the destroyed activity and keep delivering to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setupViews() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowTitleEnabled(false);
        }
        mTitleView.setVisibility(View.VISIBLE);
        CategorySelector selector = new CategorySelector(this, mTitleView,
                buildCategoryItems(), new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int position, String type) {
                mTitleView.setText(type);
                // position is the selector index 0 to 3, which switchToTab maps to a tab type.
                switchToTab(position);
            }
        });
        mTitleView.setText(selector.getSelectedName());
        // emptyView must be assigned before the selection below, because switchToTab passes it to
        // each fragment it shows or creates.
        emptyView = findViewById(R.id.empty_view);
        initEmptyView();
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTemplateActivity.runActivity(ReportListActivity.this);
            }
        });
        // Without the deep-link flag, or for any other type code, the first tab is used; codes 1
        // to 3 select the same position, so code 3 opens position 3, whose tab type is 4.
        int defaultPosition = 0;
        if(getIntent().getBooleanExtra("is_deep_link_flag",false)) {
            switch (WorkUtils.toWorkTypeCode(getIntent().getStringExtra("type"))) {
                case 1:
                    defaultPosition = 1;
                    break;
                case 2:
                    defaultPosition = 2;
                    break;
                case 3:
                    defaultPosition = 3;
                    break;
            }
        }
        selector.select(defaultPosition, true);
    }

    private List<CategorySelector.CategoryItem> buildCategoryItems() {
        // Exactly the first four entries of the array are used, so it must hold at least four; the
        // item ids are selector positions, not tab types.
        String[] categories = getResources().getStringArray(R.array.categories_report);
        List<CategorySelector.CategoryItem> result = new ArrayList<>(categories.length);
        CategorySelector.CategoryItem item = new CategorySelector.CategoryItem(0, categories[0]);
        result.add(item);
        item = new CategorySelector.CategoryItem(1, categories[1]);
        result.add(item);
        item = new CategorySelector.CategoryItem(2, categories[2]);
        result.add(item);
        item = new CategorySelector.CategoryItem(3, categories[3]);
        result.add(item);
        return result;
    }

    /**
     * Hides the current tab's fragment, then shows the cached fragment for the new tab or adds a
     * new one under its tag, so each visited tab keeps its loaded list while hidden.
     */
    private void switchToTab(int newPosition) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentByTag("" + currentTabType);
        if (currentFragment != null) {
            fragmentManager.beginTransaction().hide(currentFragment).commit();
        }
        // Position 3 maps to type 4, which becomes both the fragment's request type and its tag;
        // any position outside 0 to 3 throws.
        switch (newPosition) {
            case 0:
                currentTabType = 0;
                break;
            case 1:
                currentTabType = 1;
                break;
            case 2:
                currentTabType = 2;
                break;
            case 3:
                currentTabType = 4;
                break;
            default:
                throw new IllegalArgumentException();
        }
        Fragment fragment = fragmentManager.findFragmentByTag("" + currentTabType);
        if (fragment == null) {
            ReportListFragment listFragment = ReportListFragment.newInstance(currentTabType);
            // Set before the add so the fragment's first load can already toggle the empty view.
            listFragment.setEmptyView(emptyView);
            fragmentManager.beginTransaction().add(R.id.fragment_container, listFragment, "" + currentTabType).commit();
        } else {
            ((ReportListFragment) fragment).setEmptyView(emptyView);
            fragmentManager.beginTransaction().show(fragment).commit();
        }
    }


    /**
     * Fills the shared empty view's image and texts once; fragments only toggle its visibility.
     */
    protected void initEmptyView() {
        ImageView tipImage = (ImageView) findViewById(R.id.empty_image);
        tipImage.setImageResource(R.drawable.empty_report);

        TextView tvTitle = (TextView) findViewById(R.id.tv_empty_title);
        tvTitle.setText("暂无汇报");
        TextView tvHint = (TextView) findViewById(R.id.tv_empty_hint);
        tvHint.setText("暂时还没有汇报哦，点击右上角发起吧~");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes repeat, for example after each dialog closes, so the flag limits the guide
        // check to the first focus gain.
        if (shouldShowGuide){
            showFirstTimeGuide();
        }
    }

    private void showFirstTimeGuide() {
        // getPreferences(0) opens this activity's own private preferences, so the first-time flag
        // is kept per activity class.
        final SharedPreferences preferences = getPreferences(0);
        final boolean isFirstTime = preferences.getBoolean("first_time_load_report",true);
        if (isFirstTime) {
            UserGuideDialog dialog = new UserGuideDialog(this);
            dialog.show();
            dialog.setImage(R.drawable.guide_pic_report)
                    .setTitleText(R.string.guide_str_report)
                    .setDetail(R.string.guide_str_report_detail);
            // After the dialog is dismissed, a second guide points at the title view, where the
            // tab switcher is opened.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    new UserGuideWindow.Builder(ReportListActivity.this)
                            .add(mTitleView, 1, getString(R.string.guide_for_switch_report))
                            .build().show();
                }
            });
            // The flag is stored as soon as the guide is shown, not on dismissal, so the guide is
            // not shown again even if the screen closes mid-guide.
            preferences.edit().putBoolean("first_time_load_report",false).apply();
        }
        // Reached whether or not the guide was shown, so preferences are read once per activity
        // instance.
        shouldShowGuide = false;
    }

    /**
     * Only a DeleteEvent whose type string is "101" triggers a reload, and only of the visible
     * tab; hidden tabs keep their current items until they are reloaded.
     */
    public void onEvent(DeleteEvent event) {
        if (event.type.equals(String.valueOf(101))) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            final Fragment fragment = fragmentManager.findFragmentByTag("" + currentTabType);
            if (fragment != null) {
                ReportListFragment reportListFragment = (ReportListFragment) fragment;
                reportListFragment.onRefresh();
            }
        }
    }

    /**
     * Same refresh path as the delete event, triggered by the "refresh_list_report" string posted
     * on the bus.
     */
    public void onEvent(String event) {
        if(event.equals("refresh_list_report")) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            final Fragment fragment = fragmentManager.findFragmentByTag("" + currentTabType);
            if (fragment != null) {
                ReportListFragment reportListFragment = (ReportListFragment) fragment;
                reportListFragment.onRefresh();
            }
        }
    }
}
