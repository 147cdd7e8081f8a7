/*
 * Splits a list of send options into pages of eight, each a SendOtherPageView grid, and shows them
 * in a pager with a dot indicator. setData builds all pages up front and maps each grid's taps
 * back to an index into the full list. It then looks up the pager and indicator from the layout
 * inflated in init. The pager adapter only adds and removes those prebuilt grids. Taps reach the
 * caller's listener through a 600 ms throttle shared by all pages.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.pagerview.CirclePagerIndicator;
import com.pelvara.design.view.pagerview.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendOthersView extends RelativeLayout {

    CirclePagerIndicator pagerIndicator;
    MyViewPager viewPager;

    /**
     * Options per page; it is also used to turn a grid position on a page back into a full-list
     * index.
     */
    private int count = 8;

    List<HashMap<String, Object>> data;

    List<View> gridViewList = new ArrayList<>();

    ViewPagerAdapter adapter;


    public SendOthersView(Context context) {
        super(context);
        init();
    }

    public SendOthersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SendOthersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.send_others_view, this, true);

    }

    /**
     * Time of the last tap passed on. There is one field for all pages, so a quick tap on another
     * page is also dropped.
     */
    private long firstClick = 0;
    OnItemClickListener onItemClickListener;

    public void setData(List<HashMap<String, Object>> data) {
        this.data = data;
        // Ceiling of size / count: 10 entries give 9 / 8 + 1 = 2 pages. An empty list also gives 1
        // page, because -1 / 8 is 0 in integer division, and that page is empty.
        final int page = (this.data.size() - 1) / count + 1;
        for (int i = 0; i < page; i++) {
            final int finalI = i;
            List<HashMap<String, Object>> subData = this.data.subList(count * i, Math.min(count * (i + 1), this.data.size() ));
            // subList is only a view of the caller's list, so each page gets its own copy.
            subData = new ArrayList<>(subData);
            SendOtherPageView gridView = new SendOtherPageView(getContext(), subData);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (onItemClickListener != null) {
                        long secondClick = System.currentTimeMillis();
                        // ignore clicks within 600 ms of the last accepted one
                        if (secondClick - firstClick > 600) {
                            // Converts back to a full-list index; e.g. the third cell on the
                            // second page gives 1 * 8 + 2 = 10.
                            onItemClickListener.onItemClick(finalI * count + position);
                            firstClick = secondClick;
                        }
                    }
                }
            });
            gridViewList.add(gridView);
        }

        pagerIndicator = (CirclePagerIndicator) findViewById(R.id.pagerIndicator);
        viewPager = (MyViewPager) findViewById(R.id.viewPager);

        // With a single page the indicator is hidden and never attached to the pager.
        if(page == 1){
            pagerIndicator.setVisibility(GONE);
        }else{
            pagerIndicator.setCircleCount(page);
            pagerIndicator.setVisibility(VISIBLE);
            pagerIndicator.setViewPager(viewPager);
            pagerIndicator.setCircleCount(page);
            viewPager.setIndicator(pagerIndicator);
        }
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);

        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return gridViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(gridViewList.get(position));
            return gridViewList.get(position);
        }
    }
}
