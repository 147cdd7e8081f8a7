/*
 * Gives a ViewPager its pages and tab titles from two parallel lists passed in at construction.
 * The page count comes from the fragment list, and the titles are read at the same positions.
 */
package com.pelvara.app.oa.agora.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class AgoraMainPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public AgoraMainPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null when the fragment list is null or empty. A position past the end throws
        // from List.get.
        return fragments != null && fragments.size() != 0 ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty title when titles is null; otherwise titles must be at least as long as
        // fragments.
        return titles != null ? titles.get(position) : "";
    }

}
