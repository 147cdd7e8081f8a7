/*
 * titles and fragments are parallel lists, grown and cleared together, so a page's title sits at
 * the same index as its fragment. Each change calls notifyDataSetChanged itself.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of titled fragments. The pages can be cleared and added again; after a change every page
 * is rebuilt on notifyDataSetChanged.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    public void clear() {
        titles.clear();
        fragments.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // indexOf matches by equals; a fragment no longer in the list reports POSITION_NONE, so
        // the pager drops its page, and one still held reports its current index.
        int index = fragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
