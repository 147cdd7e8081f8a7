package com.pelvara.app.oa.work;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the welcome pictures of the first start, one fragment per page.
 */
public class LandImageSplashAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public LandImageSplashAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
