/*
 * Hosts the approval list screen: a two-page ViewPager with an in-progress and a completed
 * ApprovalListFragment, plus a title-bar CategorySelector for the submitted, to-approve and
 * notify-me lists. Tab picks update tabIndex and category picks update categoryType.
 * updateListType then combines the two into one list type number and pushes it to the current
 * fragment. onCreate must build the fragments and set currentFragment before handleIntentSwitch
 * runs, because that call can end in updateListType. A floating button opens the approval type
 * picker, the search menu opens type-based search, and a guide dialog appears on the first visit.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.guide.UserGuideDialog;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批列表页，包含tab和标题下拉框，页面主体部分使用ApprovalListFragment
 */
public class ApprovalListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Starts the list screen with switchId under INTENT_SWITCH_ID; handleIntentSwitch reads it
     * back at the end of onCreate.
     */
    public static void navApprovalList(Context context, int switchId) {
        Intent intent = new Intent(context, ApprovalListActivity.class);
        intent.putExtra(INTENT_SWITCH_ID, switchId);
        context.startActivity(intent);
    }

    /**
     * 使用下面两个字段可以控制初始的tab可category
     */
    public static final String INTENT_SWITCH_ID = "_intent_switch_id";

    /**
     * Category ids given to the CategorySelector items and kept in categoryType; with tabIndex
     * they pick the list type in updateListType.
     */
    public static final int CATEGORY_TAB_MY_SUBMIT = 0;
    public static final int CATEGORY_TAB_TO_ME = 1;
    public static final int CATEGORY_TAB_NOTIFY_ME = 2;

    private TextView titleView;
    private CategorySelector categorySelector;
    private ViewPager viewPager;
    /**
     * Target of updateListType; set to the first page in onCreate and replaced in onTabSelected.
     */
    private ApprovalListFragment currentFragment;
    private List<FragmentWrapper> fragmentWrappers = new ArrayList<>();

    /**
     * 0 for the in-progress page and 1 for the completed page; onTabSelected maps any position
     * other than 0 to 1.
     */
    private int tabIndex = 0;
    private int categoryType = CATEGORY_TAB_MY_SUBMIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_approval_content_frame);
        initToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        titleView = (TextView) findViewById(R.id.title);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        // The selector draws into titleView and reports picks through selectCategory, so the title
        // text and categoryType change together.
        categorySelector = new CategorySelector(this, titleView, buildCategoryItems(),
                new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int type, String typeName) {
                        selectCategory(type, typeName);
                    }
                });

        categorySelector.setAnimate(true);


        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        if (floatingActionButton != null) {
            floatingActionButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(ApprovalListActivity.this, ApprovalSelectListActivity.class);
                    startActivity(intent);
                    //审批->点击+号
                    PelvaraAgent.trackEvent("M10111");
                }
            });
        }

        showGuideIfFirstTime();


        // Initial title from the selector; handleIntentSwitch may overwrite it at the end of
        // onCreate.
        titleView.setText(categorySelector.getSelectedName());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager());
        // Page order matters: index 0 is in progress and index 1 completed, matching tabIndex. The
        // arguments 1 and 5 are the fragment's my-submitted in-progress and completed types, which
        // agree with the default categoryType.
        fragmentWrappers.add(new FragmentWrapper("进行中", ApprovalListFragment.newInstance(1)));
        fragmentWrappers.add(new FragmentWrapper("已完成", ApprovalListFragment.newInstance(5)));
        // Must be set before any tab callback or handleIntentSwitch, because updateListType calls
        // currentFragment without a null check.
        currentFragment = fragmentWrappers.get(0).fragment;
        viewPager.setAdapter(customPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        //审批->我的审批->进入页面
        PelvaraAgent.trackEvent("M00032");


        handleIntentSwitch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_search_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            searchMode = true;
            SearchByTypeActivity.actionByType(this, 7);
            //审批->点击搜索按钮
            PelvaraAgent.trackEvent("M10103");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tabIndex = tab.getPosition() == 0 ? 0 : 1;
        // A new selector is built on each tab change, but categoryType is not reset here, so the
        // chosen category carries over and only the in-progress or completed half of the list type
        // changes.
        categorySelector = new CategorySelector(this, titleView, buildCategoryItems(),
                new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int type, String typeName) {
                        selectCategory(type, typeName);
                    }
                });

        // The fragment is looked up by tab position, so fragmentWrappers and the tabs must keep
        // the same order.
        currentFragment = fragmentWrappers.get(tab.getPosition()).fragment;

        updateListType();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private List<CategorySelector.CategoryItem> buildCategoryItems() {
        List<CategorySelector.CategoryItem> items = new ArrayList<>();
        items.add(new CategorySelector.CategoryItem(CATEGORY_TAB_MY_SUBMIT, "我提交的"));
        items.add(new CategorySelector.CategoryItem(CATEGORY_TAB_TO_ME, "我审批的"));
        items.add(new CategorySelector.CategoryItem(CATEGORY_TAB_NOTIFY_ME, "通知我的"));
        return items;
    }

    /**
     * Switches to the first tab with the to-approve category when the switch id extra equals
     * CATEGORY_TAB_NOTIFY_ME, or for a deep link (is_deep_link_flag true) whose type extra is
     * "tome". Otherwise the defaults from onCreate stay. The title text is set directly, not
     * through the selector.
     */
    private void handleIntentSwitch() {
        boolean toMe = getIntent().getBooleanExtra("is_deep_link_flag", false)
                && "tome".equals(getIntent().getStringExtra("type"));
        if (getIntent().getIntExtra(INTENT_SWITCH_ID, -1) == CATEGORY_TAB_NOTIFY_ME || toMe) {
            viewPager.setCurrentItem(0);
            titleView.setText("我审批的");
            tabIndex = 0;
            categoryType = CATEGORY_TAB_TO_ME;
            updateListType();
        }
    }

    private void selectCategory(int type, String name) {
        titleView.setText(name);
        categoryType = type;

        updateListType();
    }

    /**
     * Tab 0 gives 1, 2 or 3 and tab 1 gives 5, 6 or 7, for my-submitted, to-approve and notify-me
     * in that order. For example, tab 1 with CATEGORY_TAB_TO_ME gives 6, which the fragment turns
     * into approval/inbox/complete.
     */
    private void updateListType() {
        int listType = -1;

        if (tabIndex == 0 && categoryType == CATEGORY_TAB_MY_SUBMIT) {
            listType = 1;
        } else if (tabIndex == 0 && categoryType == CATEGORY_TAB_TO_ME) {
            listType = 2;
        } else if (tabIndex == 0 && categoryType == CATEGORY_TAB_NOTIFY_ME) {
            listType = 3;
        } else if (tabIndex == 1 && categoryType == CATEGORY_TAB_MY_SUBMIT) {
            listType = 5;
        } else if (tabIndex == 1 && categoryType == CATEGORY_TAB_TO_ME) {
            listType = 6;
        } else if (tabIndex == 1 && categoryType == CATEGORY_TAB_NOTIFY_ME) {
            listType = 7;
        }
        // If no pair matched, -1 is passed; the fragment stores it and buildUrl falls back to its
        // default URL.
        currentFragment.setListType(listType);
    }

    /**
     * Pairs a tab title with its fragment; the wrapper list is the pager adapter's only data.
     */
    private class FragmentWrapper {
        String title;
        ApprovalListFragment fragment;

        FragmentWrapper(String title, ApprovalListFragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }

    /**
     * getItem hands out the fragments built in onCreate instead of creating new ones; the page
     * count and tab titles also come from fragmentWrappers.
     */
    private class CustomPagerAdapter extends FragmentPagerAdapter {

        CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (fragmentWrappers != null && fragmentWrappers.get(position) != null) {
                return fragmentWrappers.get(position).fragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return fragmentWrappers == null ? 0 : fragmentWrappers.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (fragmentWrappers != null && fragmentWrappers.get(position) != null) {
                return fragmentWrappers.get(position).title;
            }
            return "";
        }
    }

    /**
     * Shows the approval guide dialog while the flag in this activity's preferences is unset. On
     * dismissal, a guide window points at the title view. The flag is written right after showing,
     * so the guide does not come back even if the dialog is never dismissed.
     */
    private void showGuideIfFirstTime() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp.getBoolean("first_time_load_approval", true)) {
            UserGuideDialog dialog = new UserGuideDialog(this);
            dialog.show();
            dialog.setImage(R.drawable.guide_pic_approval)
                    .setTitleText(R.string.guide_str_approval)
                    .setDetail(R.string.guide_str_approbal_detail);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //弹出
                    new UserGuideWindow.Builder(ApprovalListActivity.this)
                            .add(findViewById(R.id.title), 1, getString(R.string.guide_for_approval_history))
                            .build()
                            .show();
                }
            });
            sp.edit().putBoolean("first_time_load_approval", false).apply();
        }
    }
}
