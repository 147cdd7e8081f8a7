/*
 * Lists report templates fetched from the server as one page per template and lets the user switch
 * between them with tabs or with a drop-down grid of template names. onCreate only starts
 * loadTemplates; the fragments, pager adapter, tabs and the drop-down button's click listener are
 * set up only after the response arrives. The static templates list supplies the fragments, tab
 * titles, grid labels and span sizes, and it is refilled in place so both adapters holding it see
 * new contents. The pager's current item is the selection that the drop-down grid mirrors.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.ReportManagerFragment;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.app.oa.report.templates.model.TemplateSimpleInfo;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManagerActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance of this activity; loadTemplates clears and refills
     * this same list rather than replacing it, which keeps the references held by TabAdapter and
     * DropDownAdapter current.
     */
    public static final List<TemplateSimpleInfo> templates = new ArrayList<>();
    @BindView(R.id.container)
    FrameLayout mFrameContainer;
    @BindView(R.id.drop_down_btn)
    View mBtnDropDown;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.sliding_tabs)
    TabLayout mTabLayout;
    private TabAdapter tabAdapter;
    private List<Fragment> fragments;
    /**
     * Inflated on the first drop-down toggle and added as the container's second child; it stays
     * null until then, which the listeners check.
     */
    private View dropDownOverlay;
    private DropDownAdapter dropDownAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_manager);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(R.string.report_manage);
        loadTemplates();
    }

    /**
     * Runs only after a non-null template response; it makes the tab strip visible and wires the
     * drop-down button and page changes.
     */
    private void initListeners() {
        findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
        mBtnDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDropDown();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages closes an open drop-down and rotates the button back, then marks
                // the new current item as selected in the grid.
                if (dropDownOverlay != null && dropDownOverlay.isShown()) {
                    dropDownOverlay.setVisibility(View.GONE);
                    startDropDownAnimation(mBtnDropDown, false);
                }
                refreshDropDownAdapter();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Reuses the existing list object when there is one, so TabAdapter, which keeps this
     * reference, sees the rebuilt fragments; pager position i therefore matches templates.get(i).
     */
    private void createFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        for (TemplateSimpleInfo templateSimpleInfo : templates) {
            ReportManagerFragment reportManagerFragment = new ReportManagerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", templateSimpleInfo.getType());
            bundle.putString("templateId", templateSimpleInfo.getId());
            bundle.putSerializable("template_simple_info", templateSimpleInfo);
            reportManagerFragment.setArguments(bundle);
            fragments.add(reportManagerFragment);
        }
    }

    /**
     * On an array response only templates with a non-zero type are kept. On a JSONException a
     * toast is shown, but the pager is still built from the templates parsed before the failure;
     * on a null array a different toast is shown and nothing is built.
     */
    private void loadTemplates() {
        showDialog();
        PelvaraRestClient.get(this, "reports/templates", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String url, JSONObject json, JSONArray array, String flag) {
                dismissDialog();
                if (array != null) {
                    try {
                        templates.clear();
                        for (int index = 0; index < array.length(); index++) {
                            Template template = Template.fromJson(array.getJSONObject(index));
                            if (template.getType() != 0) {
                                templates.add(new TemplateSimpleInfo(template.getId(), template.getType(), template.getName()));
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ReportManagerActivity.this, "服务器数据有问题？", Toast.LENGTH_SHORT).show();
                    }
                    createFragments();
                    setupTabAdapter(fragments);
                    mViewPager.setAdapter(tabAdapter);
                    // With five or more templates the tabs scroll; with four or fewer they are
                    // fixed and stretched to fill the width, so for example 3 templates give three
                    // equal tabs.
                    if (templates.size() > 4) {
                        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    } else {
                        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    }
                    mTabLayout.setupWithViewPager(mViewPager);
                    initListeners();
                } else {
                    Toast.makeText(ReportManagerActivity.this, "糟糕！没有可用模板？", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The adapter is refreshed first because the first branch hands dropDownAdapter to the
     * RecyclerView, so it must already exist and hold the current page. While the container has
     * only its original child, the overlay is inflated, set up and appended; after that, child
     * index 1 is the overlay and each call flips its visibility and rotates the button to match.
     */
    private void toggleDropDown() {
        refreshDropDownAdapter();
        if (mFrameContainer.getChildCount() == 1) {
            dropDownOverlay = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_drop_down_overlay, null);
            dropDownOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for every event keeps touches on the overlay from reaching
                    // views beneath it; only a finger lift closes it.
                    if (dropDownOverlay != null && mFrameContainer.isShown() && event.getAction() == MotionEvent.ACTION_UP) {
                        dropDownOverlay.setVisibility(View.GONE);
                        startDropDownAnimation(mBtnDropDown, false);
                    }
                    return true;
                }
            });
            RecyclerView recyclerView = (RecyclerView) dropDownOverlay.findViewById(R.id.recycler_view);
            //网格布局为6列
            GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
            //自定义网格中单元格占据的网格数
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // Each cell takes a share of the six columns based on the template name length:
                // under 5 characters take 2 (three per row), 5 to 9 take 3 (two per row), and 10
                // or more take 6 (a whole row). A 7-character name, for example, gets 3.
                @Override
                public int getSpanSize(int position) {
                    int length = templates.get(position).getName().length();
                    if (length < 5) {
                        return 2;
                    } else if (length < 10) {
                        return 3;
                    } else {
                        return 6;
                    }
                }
            });
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(dropDownAdapter);
            dropDownAdapter.notifyDataSetChanged();
            mFrameContainer.addView(dropDownOverlay);
            startDropDownAnimation(mBtnDropDown, true);
        } else {
            View dropDownOverlay = mFrameContainer.getChildAt(1);
            if (dropDownOverlay.isShown()) {
                dropDownOverlay.setVisibility(View.GONE);
                startDropDownAnimation(mBtnDropDown, false);
            } else {
                dropDownOverlay.setVisibility(View.VISIBLE);
                startDropDownAnimation(mBtnDropDown, true);
            }
        }
    }

    /**
     * Expanding turns the view from 0 to 180 degrees around its centre over 400 ms, and collapsing
     * turns it from 180 back to 0.
     */
    public void startDropDownAnimation(View view, boolean isExpand) {
        RotateAnimation rotateAnimation;
        if (isExpand) {
            rotateAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            // Only the expand animation keeps its end state, so the arrow stays flipped while the
            // drop-down is open; the collapse animation ends at the view's normal orientation.
            rotateAnimation.setFillAfter(true);
        } else {
            rotateAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        rotateAnimation.setDuration(400);
        view.startAnimation(rotateAnimation);
    }

    /**
     * Creates the adapter on first use with the pager's current item as the selection, and
     * afterwards only moves the selection; in both cases the grid is redrawn.
     */
    private void refreshDropDownAdapter() {
        if (dropDownAdapter == null) {
            dropDownAdapter = new DropDownAdapter(templates, mViewPager.getCurrentItem());
        } else {
            dropDownAdapter.setSelectedPosition(mViewPager.getCurrentItem());
        }
        dropDownAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        menu.findItem(R.id.menu_item_report_stub).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_report_stub) {
            startActivity(new Intent(this, SetWhoNeedReportActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The pager adapter is created only once; later calls keep it and rely on the shared fragments
     * and templates lists having been refilled in place.
     */
    private void setupTabAdapter(List<Fragment> fragments) {
        if (tabAdapter == null) {
            tabAdapter = new TabAdapter(getSupportFragmentManager(), fragments, templates);
        }
        refreshDropDownAdapter();
    }

    private class TabAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private List<Fragment> fragments;
        private List<TemplateSimpleInfo> titles;

        public TabAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<TemplateSimpleInfo> titles) {
            super(fragmentManager);
            // Fragments and titles are paired by index, so their sizes must match; createFragments
            // builds exactly one fragment per template.
            if (fragments == null || titles == null || fragments.size() != titles.size()) {
                throw new IllegalArgumentException("count of fragments and title not match");
            }
            this.fragmentManager = fragmentManager;
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments == null ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position).getName();
        }

        /**
         * Returning POSITION_NONE makes the pager treat every existing page as removed whenever
         * the adapter reports a data change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Backs the drop-down grid with one radio button per template; only selectedPosition is
     * checked, and it follows the pager's current item.
     */
    private class DropDownAdapter extends RecyclerView.Adapter {

        private List<TemplateSimpleInfo> items;
        private int selectedPosition;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDropDownViewHolder((DropDownViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return (RecyclerView.ViewHolder) createDropDownViewHolder(parent, viewType);
        }

        public DropDownAdapter(List<TemplateSimpleInfo> items, int selectedPosition) {
            this.items = items;
            this.selectedPosition = selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public DropDownViewHolder createDropDownViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ReportManagerActivity.this).inflate(R.layout.report_manage_drop_down_item, parent, false);
            view.setVisibility(View.VISIBLE);
            PelvaraLog.debug(TAG, "viewType: %d", viewType);
            return new DropDownViewHolder(view);
        }

        public void bindDropDownViewHolder(final DropDownViewHolder holder, int position) {
            // The position is read from the holder and captured by the click listener below, so a
            // click selects the template bound here.
            final int adapterPosition = holder.getAdapterPosition();
            holder.radioButton.setText(items.get(adapterPosition).getName());
            if (adapterPosition == selectedPosition) {
                holder.radioButton.setChecked(true);
                holder.radioButton.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                holder.radioButton.setChecked(false);
                holder.radioButton.setTextColor(getResources().getColor(R.color.color_333333));
            }
            // A click switches the pager. When the page actually changes, the page listener
            // updates selectedPosition, and notifyDataSetChanged then rebinds the grid so only
            // that button stays checked. The overlay is hidden afterwards and the arrow rotates
            // back.
            holder.radioButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    holder.radioButton.setTextColor(getResources().getColor(R.color.color_333333));
                    mViewPager.setCurrentItem(adapterPosition);
                    dropDownAdapter.notifyDataSetChanged();
                    PelvaraLog.debug(TAG, "AdapterPosition: %d", holder.getAdapterPosition());
                    dropDownOverlay.setVisibility(View.GONE);
                    startDropDownAnimation(mBtnDropDown, false);
                }
            });
            PelvaraLog.debug(TAG, "text: %s", items.get(adapterPosition).getName());
        }

        @Override
        public int getItemCount() {
            int itemCount = items == null ? 0 : items.size();
            PelvaraLog.debug(TAG, "item count: %d", itemCount);
            return itemCount;
        }

        public class DropDownViewHolder extends RecyclerView.ViewHolder {
            private RadioButton radioButton;

            public DropDownViewHolder(View itemView) {
                super(itemView);
                radioButton = (RadioButton) itemView.findViewById(R.id.select);
            }
        }
    }
}
