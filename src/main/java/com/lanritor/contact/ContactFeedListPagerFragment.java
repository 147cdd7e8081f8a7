/*
 * Hosts one ContactFeedListFragment per tab in a ViewPager with sliding tabs, plus a drop-down
 * grid of the same tabs as a second way to switch pages. tabTitles and tabTypes are parallel
 * arrays: index i gives the title and feed type of page i, and the child fragments are built from
 * them in onCreate. setUser has to be called before onCreate, because that is when each child
 * receives the user. The filter panel is opened and closed by the filter button, closed by a tap
 * on the cover or by a page change. A grid pick switches the page and redraws the grid so that the
 * entry matching selectedPage is checked.
 */
package com.lanritor.contact;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.SrollableLinearLayout.MaterialSlidingTabLayout;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人内动态的TAB页
 */
public class ContactFeedListPagerFragment extends BaseFragment {
    /**
     * Parallel arrays that must stay the same length and order. Each type is passed to a child
     * fragment as its feedType; for example, index 1 is "外勤" with type 106.
     */
    private static final String[] tabTitles = new String[]{"全部", "外勤", "汇报", "任务", "分享", "公告"};
    private static final int[] tabTypes = new int[]{0, 106, 101, 103, 105, 104};
    /**
     * Built once in onCreate, and the pager adapter returns these same instances for each
     * position.
     */
    private List<ContactFeedListFragment> fragments = new ArrayList<>();
    private UserObj user;
    private ViewPager viewPager;
    private GridView filterGrid;
    private BaseAdapter filterAdapter;
    private LinearLayout filterLayout;
    private View coverLayout;
    private ObjectAnimator arrowExpandAnim;
    private ObjectAnimator arrowCollapseAnim;

    private Animation filterShowAnim;
    private Animation filterHideAnim;
    private Animation coverShowAnim;
    /**
     * Index of the current page, updated in onPageSelected; the filter grid checks only the entry
     * at this index.
     */
    private int selectedPage;

    /**
     * Each child gets the user held at this moment; calling setUser later does not reach fragments
     * that already exist.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        for (int i = 0; i < tabTitles.length; i++) {
            ContactFeedListFragment fragment = new ContactFeedListFragment();
            fragment.setUser(user);
            fragment.setFeedType(tabTypes[i]);
            fragments.add(fragment);
        }
    }

    public void setUser(UserObj user) {
        this.user = user;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedlist_pager_fragment_layout, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        MaterialSlidingTabLayout tabLayout = (MaterialSlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout.setDistributeEvenly(true);
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
        filterLayout = (LinearLayout) view.findViewById(R.id.filter_layout);
        coverLayout = view.findViewById(R.id.cover_layout);
        filterGrid = (GridView) view.findViewById(R.id.grid);
        // Uses the child fragment manager because the feed pages are nested inside this fragment.
        viewPager.setAdapter(new FeedListFragmentAdapter(getChildFragmentManager()));
        tabLayout.setViewPager(viewPager);
        tabLayout.setCustomTabColorizer(new MaterialSlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.crm_color_yellow_gct);
            }
        });
        setupFilterGrid();
        // Rotates the arrow to point down while the filter is open (0 to 180 degrees) and back up
        // when it closes.
        arrowExpandAnim = ObjectAnimator.ofFloat(arrow, "rotation", 0, 180);
        arrowCollapseAnim = ObjectAnimator.ofFloat(arrow, "rotation", 180, 0);
        filterShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in);
        // Makes the panel visible as the slide-in starts, so the animation can be seen.
        filterShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                filterLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        filterHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_out);
        // Hides the panel only when the slide-out ends, so the exit animation plays fully first.
        filterHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        coverShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        // The cover becomes visible only after its fade-in ends.
        coverShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coverLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The panel's current visibility decides whether this tap opens or closes the filter.
        view.findViewById(R.id.filter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrowExpandAnim.start();
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    hideFilter();
                } else {
                    showFilter();
                }
            }
        });
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFilter();
            }
        });
        // Registered on the tab layout, which drives the ViewPager. A page change records the new
        // index and closes the filter if it is open.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    hideFilter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    /**
     * Records an analytics event, switches the pager to the chosen tab and closes the filter.
     */
    private void selectPage(int position) {
        PelvaraAgent.trackTimedEvent("M10508");
        viewPager.setCurrentItem(position);
        hideFilter();
    }

    private void setupFilterGrid() {
        filterAdapter = new FilterGridAdapter();
        filterGrid.setAdapter(filterAdapter);
    }

    private void showFilter() {
        filterLayout.startAnimation(filterShowAnim);
        coverLayout.startAnimation(coverShowAnim);
    }

    /**
     * The cover disappears at once, while the panel stays until its slide-out animation ends.
     */
    private void hideFilter() {
        arrowCollapseAnim.start();
        filterLayout.startAnimation(filterHideAnim);
        coverLayout.setVisibility(View.GONE);
    }

    class FeedListFragmentAdapter extends FragmentPagerAdapter {
        public FeedListFragmentAdapter(FragmentManager fm) {
            super(fm);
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
            return tabTitles[position];
        }
    }

    /**
     * Lists one radio button per tab title; getView reuses convertView and keeps its holder in the
     * view's tag.
     */
    class FilterGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return tabTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FilterGridViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.feedlist_filter_item_layout, parent, false);
                viewHolder = new FilterGridViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FilterGridViewHolder) convertView.getTag();
            }
            bindView(viewHolder, position);
            return convertView;
        }

        /**
         * Checks and darkens only the entry at selectedPage and greys out the rest, so the grid
         * shows which page is current.
         */
        public void bindView(FilterGridViewHolder viewHolder, final int position) {
            RadioButton radioButton = viewHolder.radioButton;
            if (position == selectedPage) {
                radioButton.setChecked(true);
                radioButton.setTextColor(getContext().getResources().getColor(R.color.color_333333));
            } else {
                radioButton.setChecked(false);
                radioButton.setTextColor(getContext().getResources().getColor(R.color.color_9B9B9B));
            }
            radioButton.setText(tabTitles[position]);
            radioButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // On a pick, the tapped button is checked, the page is switched, and the whole
                    // grid is redrawn so that the checked states follow selectedPage.
                    if (view instanceof RadioButton) {
                        RadioButton rb = ((RadioButton) view);
                        rb.setChecked(true);
                        selectPage(position);
                        filterAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Caches the radio button found in a recycled grid cell, so getView avoids a findViewById
     * lookup on reuse.
     */
    static class FilterGridViewHolder {
        public RadioButton radioButton;

        public FilterGridViewHolder(View convertView) {
            radioButton = (RadioButton) convertView.findViewById(R.id.select);
        }
    }
}
