/*
 * Shows a tab bar over a pager of two HistoryNotificationFragment pages, one per history type. The
 * tabs are titled from a parallel array, and the launching intent picks the start tab.
 */
package com.pelvara.app.oa.notification;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.view.HistoryNotificationFragment;
import com.pelvara.design.app.BaseActivity;

/**
 * The notification center ({@code gct://notify/allread}): every notification received, read or not,
 * in two tabs: all of them (history type 1) and those about me (type 2).
 * Extra "tab": "1" (or the deep link's "me") opens the second tab.
 */
public class NotificationCenterActivity extends BaseActivity {

    /**
     * TYPES and TITLES are read at the same position and getCount uses TYPES, so both arrays must
     * keep the same length.
     */
    private static final int[] TYPES = {1, 2};
    private static final String[] TITLES = {"全部", "与我相关"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_center_layout);
        initToolbar();
        setTitle(R.string.notification_center_title);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager asks for a page only when the FragmentManager holds no fragment for
                // that position, so a page is not rebuilt while it is kept.
                return HistoryNotificationFragment.newInstance(TYPES[position]);
            }

            @Override
            public int getCount() {
                return TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // Called after setAdapter so the tabs are made from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        String tab = getIntent().getStringExtra("tab");
        // Putting the literal first keeps a missing extra (null) from throwing. Any other value
        // leaves the first tab shown.
        if ("1".equals(tab) || "me".equals(tab)) {
            viewPager.setCurrentItem(1);
        }
    }
}
