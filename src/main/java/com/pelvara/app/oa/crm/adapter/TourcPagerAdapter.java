/*
 * Holds its own copy of the given page list and the given title array; the page count is the
 * fragment count, and titles fill in by position. A null list gives zero pages, and a null or
 * short title array gives null titles.
 */
package com.pelvara.app.oa.crm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the customer insight screen (insight, success experience) with their tab titles.
 */
public class TourcPagerAdapter extends FragmentPagerAdapter {
    /**
     * A copy, so later changes to the caller's list do not change the page count.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Stored as given, not copied.
     */
    private final String[] titles;

    public TourcPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, String[] titles) {
        super(fm);
        if (fragments != null) {
            this.fragments.addAll(fragments);
        }
        // An empty array stands in for null so getPageTitle needs no null check.
        this.titles = titles == null ? new String[0] : titles;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0..count-1 throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: two fragments with one title gives page 1 a null title.
        return position < titles.length ? titles[position] : null;
    }
}
