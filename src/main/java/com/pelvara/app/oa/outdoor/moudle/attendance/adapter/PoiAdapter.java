/*
 * Pages one location-picking fragment per POI tab. Each fragment's data is pushed in
 * instantiateItem, not getItem, so a fragment the FragmentManager already holds still gets the
 * current center, POI info and current data. Returning POSITION_NONE makes every page instantiate
 * again after notifyDataSetChanged, which is how setCenterData reaches pages already on screen.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pelvara.app.oa.outdoor.model.ODPoiInfo;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODSelectLocationFragment;

import java.util.List;

public class PoiAdapter extends FragmentPagerAdapter {

    private List<ODPoiInfo> poiInfos;
    private PoiData centerData;
    private PoiData currentData;

    public PoiAdapter(FragmentManager fm, List<ODPoiInfo> infos, PoiData data, PoiData currData) {
        super(fm);
        poiInfos = infos;
        centerData = data;
        currentData = currData;
    }

    public void setCenterData(PoiData data) {
        centerData = data;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return new ODSelectLocationFragment();
    }

    @Override
    public int getCount() {
        return (poiInfos == null) ? 0 : poiInfos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return poiInfos.get(position).tab;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ODSelectLocationFragment fragment = (ODSelectLocationFragment) super.instantiateItem(container, position);
        // The target index is the page position, so each fragment knows which tab it fills.
        fragment.setTargetIndex(position);
        fragment.setCenterData(centerData);
        fragment.setPoiInfo(poiInfos.get(position));
        fragment.setCurrentData(currentData);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }
}
