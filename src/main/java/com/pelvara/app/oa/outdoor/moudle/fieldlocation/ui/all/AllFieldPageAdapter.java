/*
 * Supplies the two trace tabs: an AllFieldChildFragment at position 0 and an AllNoneFieldFragment
 * at position 1, both built with the adapter's creation time as their date. instantiateItem also
 * pushes that time into fragments the FragmentManager already holds. POSITION_NONE makes every
 * notifyDataSetChanged, including the one from setTitles, instantiate the pages again.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public class AllFieldPageAdapter extends FragmentPagerAdapter {
    private String[] titles;
    /**
     * The creation time is captured once, so every tab fragment starts on the same day.
     */
    private long createTime;

    public AllFieldPageAdapter(FragmentManager fm) {
        super(fm);
        createTime = System.currentTimeMillis();
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return AllFieldChildFragment.newInstance(position, createTime);
        } else if (position == 1) {
            return AllNoneFieldFragment.newInstance(position, createTime);
        }
        return AllFieldChildFragment.newInstance(position, createTime);
    }

    @Override
    public int getCount() {
        // The count stays zero until setTitles provides titles.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position == 0) {
            // super.instantiateItem returns an existing fragment or creates one through getItem.
            // setDate reloads only when the day differs.
            AllFieldChildFragment fragment = (AllFieldChildFragment) super.instantiateItem(container, position);
            fragment.setDate(createTime);
            return fragment;
        } else if (position == 1) {
            AllNoneFieldFragment fragment = (AllNoneFieldFragment) super.instantiateItem(container, position);
            fragment.updateDate(createTime);
            return fragment;
        }
        // Positions other than 0 and 1 return null.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
