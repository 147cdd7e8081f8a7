/*
 * Hosts the attendance home screen: a personal fragment and, for admins only, an all-staff
 * fragment. The admin flag comes from the launching intent and decides in initContent whether the
 * toolbar shows two tabs or a plain title. Fragments are swapped with hide and show, so each keeps
 * its state, and the all-staff fragment is added the first time its tab is selected. Each resume
 * asks the server whether reminders are pending and rebuilds the menu. The menu's alarm item shows
 * a red dot and opens HrmAlertActivity, and its show-all item appears only on the second tab.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.fragment.AttendenceAllFragment;
import com.pelvara.app.oa.hrm.fragment.AttendenceSelfFragment;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import org.json.JSONObject;

/**
 * hrm 打卡首页
 */

public class HrmAttendanceActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    boolean isAdmin;
    boolean hasRemind;

    AttendenceSelfFragment selfFragment;
    AttendenceAllFragment allFragment;
    Fragment currentFragment;

    int currentTab = 0;

    TabLayout tabLayout;

    private static String[] tabTitles = {"我的出勤", "全部出勤"};

    /**
     * isAdmin is passed under _intent_admin; parseIntent reads it back with false as the default.
     */
    public static void navHrmAttendanceActivity(Context context, boolean isAdmin) {
        Intent intent = new Intent(context, HrmAttendanceActivity.class);
        intent.putExtra("_intent_admin", isAdmin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_attendance_activity_layout);
        ButterKnife.bind(this);
        initToolbar();
        // parseIntent must run before initContent, which branches on isAdmin.
        parseIntent();
        initContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking on every resume refreshes the red dot after the user returns from the reminder
        // screen.
        checkRemind();
    }

    private void parseIntent() {
        isAdmin = getIntent().getBooleanExtra("_intent_admin", false);
    }

    private void checkRemind() {
        PelvaraRestClient.get(this, "hrm/remind/isRemind", null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String url, JSONObject object) {
                super.onObject(url, object);
                // onPrepareOptionsMenu reads hasRemind, so the menu is invalidated to redraw the
                // dot.
                hasRemind = JsonHelp.getBoolean(object, "tip");
                invalidateOptionsMenu();
            }
        });
    }

    private void initContent() {
        createSelfFragment();
        if (isAdmin) {
            // 设置 actionbar tablayout
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            tabLayout = (TabLayout) toolbar.findViewById(R.id.tab_layout);
            tabLayout.setVisibility(View.VISIBLE);
            // allFragment exists only in admin mode. Non-admins never get a tab listener, so
            // switchTab, and with it currentTab 1, never runs for them.
            createAllFragment();
            TabLayout.Tab mTab = tabLayout.newTab();
            mTab.setText(tabTitles[0]);
            mTab.select();
            tabLayout.addTab(mTab);

            mTab = tabLayout.newTab();
            mTab.setText(tabTitles[1]);
            tabLayout.addTab(mTab);
            tabLayout.addOnTabSelectedListener(this);
        } else {
            setTitle("我的出勤");
            toolbar.findViewById(R.id.tab_layout).setVisibility(View.GONE);
        }

        // Only selfFragment is added up front; allFragment joins the container later, in
        // switchTab.
        getSupportFragmentManager().beginTransaction().add(R.id.container, selfFragment).commit();
        currentFragment = selfFragment;

        // Posting waits for layout, so toolbar.getHeight() is measured before the watermark offset
        // (toolbar height plus 155dp) is computed.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addWatermark(HrmAttendanceActivity.this, toolbar.getHeight() + Utils.dpToPx(155.0F), 0);
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switchTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void switchTab(int tabPosition) {
        // The menu is rebuilt because the show-all item's visibility depends on currentTab.
        invalidateOptionsMenu();
        if (tabPosition == 0) {
            currentTab = 0;
            if (currentFragment != selfFragment) {
                currentFragment = selfFragment;
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                        .hide(allFragment).show(selfFragment).commit();
            }
        } else if (tabPosition == 1) {
            currentTab = 1;
            // Tracked each time the second tab becomes selected.
            PelvaraAgent.trackTimedEvent("M10524");
            if (currentFragment != allFragment) {
                currentFragment = allFragment;
                // The first visit adds allFragment and later visits only show it, so its state
                // survives tab switches.
                if (!allFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                            .hide(selfFragment).add(R.id.container, allFragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                            .hide(selfFragment).show(allFragment).commit();
                }
            }
        }
    }


    private void createSelfFragment() {
        selfFragment = new AttendenceSelfFragment();
    }

    private void createAllFragment() {
        allFragment = new AttendenceAllFragment();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // showall is visible only on the second tab, which also guarantees allFragment is non-null
        // when onOptionsItemSelected uses it.
        if (1 == currentTab) {
            menu.findItem(R.id.showall).setVisible(true);
        } else {
            menu.findItem(R.id.showall).setVisible(false);
        }
        MenuItem itemAlerm = menu.findItem(R.id.alerm);
        // The alarm item uses a custom action view, so its click listener is attached to that view
        // here and attached again on every menu rebuild.
        View alermActionView = MenuItemCompat.getActionView(itemAlerm);
        if (alermActionView != null) {
            alermActionView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    PelvaraAgent.trackTimedEvent("M10530");
                    Intent intent = new Intent(HrmAttendanceActivity.this, HrmAlertActivity.class);
                    startActivity(intent);
                    invalidateOptionsMenu();
                }
            });

            ImageView redTipIv = (ImageView) alermActionView.findViewById(R.id.right_red_tip);
            // INVISIBLE rather than GONE keeps the dot's space in the layout.
            redTipIv.setVisibility(hasRemind ? View.VISIBLE : View.INVISIBLE);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hrm_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.showall) {
            PelvaraAgent.trackTimedEvent("M10529");
            // Opens the table for the date currently selected in allFragment, passing 1 as the
            // last argument.
            HrmTableActivity.navHrmTableActivity(this, allFragment.getDateMillis(), 1);
        }
        return super.onOptionsItemSelected(item);
    }
}
