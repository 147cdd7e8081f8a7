/*
 * Shows one customer in two paged tabs, an insight fragment and a success-experience fragment,
 * each tab drawn with a custom icon-plus-text view. onCreate reads the customer model and route
 * from the intent, then initViews loads and sizes the four tab icons before setupFragments builds
 * the pages, links the pager to the TabLayout and installs the custom tab views. That order
 * matters because the tab setup hands those drawables to the tab icons. Both fragments get the
 * customer model, but only the success fragment also gets the route. A page-change listener then
 * keeps the selected tab in orange text with its pressed icon and the other tab in grey.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.TourcPagerAdapter;
import com.pelvara.app.oa.crm.fragment.CustomerInsightFragment;
import com.pelvara.app.oa.crm.fragment.SuccessExpFragment;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.view.CustomerViewPager;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TourcActivity extends RootActivity {

    private CustomerModel customerModel;
    /**
     * One of the ROUTE_FROM_* values, falling back to ROUTE_FROM_CUSTOMER_DETAIL when the extra is
     * missing; it is only forwarded to SuccessExpFragment.
     */
    private int route;
    /**
     * Page order is tab order: index 0 is the insight fragment and index 1 the success fragment,
     * and the tab styling code assumes exactly these two positions.
     */
    private List<Fragment> fragments = new ArrayList<>();
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    CustomerViewPager mViewPager;


    private TextView insightTabText;
    private TextView successTabText;
    private ImageView insightTabIcon;
    private ImageView successTabIcon;

    /**
     * A normal and a pressed icon for each tab, loaded once so they can be swapped into the tab
     * ImageViews on every page change without reloading resources.
     */
    private Drawable insightIcon;
    private Drawable insightIconPressed;
    private Drawable successIcon;
    private Drawable successIconPressed;

    public static final String CUSTOMER_MODEL = "customer_model";
    public static final String ROUTE = "route";
    public static final int ROUTE_FROM_CUSTOMER_DETAIL = 1;
    public static final int ROUTE_FROM_INTELLIGENT_ASSISTANT = 2;

    /**
     * Launch through this so both extras use the keys onCreate reads; the model is read back with
     * getSerializableExtra.
     */
    public static Intent buildIntent(Context context, CustomerModel customerModel, int route) {
        Intent intent = new Intent(context, TourcActivity.class);
        intent.putExtra(CUSTOMER_MODEL, customerModel);
        intent.putExtra(ROUTE, route);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_tourc);
        ButterKnife.bind(this);

        customerModel = (CustomerModel) getIntent().getSerializableExtra(CUSTOMER_MODEL);
        route = getIntent().getIntExtra(ROUTE, ROUTE_FROM_CUSTOMER_DETAIL);
        initViews();
        setupFragments();
    }

    private void initViews() {
        mViewPager.setScrollble(false);
        insightIcon = getResources().getDrawable(R.drawable.icon_customer_insight);
        insightIconPressed = getResources().getDrawable(R.drawable.icon_customer_insight_press);
        successIcon = getResources().getDrawable(R.drawable.icon_success_exp);
        successIconPressed = getResources().getDrawable(R.drawable.icon_success_exp_press);

        // All four icons get the same 30dp square bounds, so the normal and pressed versions of an
        // icon occupy identical space when swapped.
        insightIcon.setBounds(0, 0, Utils.dpToPx(30f), Utils.dpToPx(30f));
        insightIconPressed.setBounds(0, 0, Utils.dpToPx(30f), Utils.dpToPx(30f));
        successIcon.setBounds(0, 0, Utils.dpToPx(30f), Utils.dpToPx(30f));
        successIconPressed.setBounds(0, 0, Utils.dpToPx(30f), Utils.dpToPx(30f));
    }


    private void setupFragments() {
        CustomerInsightFragment insightFragment = new CustomerInsightFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CUSTOMER_MODEL, customerModel);
        insightFragment.setArguments(bundle);
        fragments.add(insightFragment);

        SuccessExpFragment successExpFragment = new SuccessExpFragment();
        // A fresh Bundle for the second fragment keeps the route out of the insight fragment's
        // arguments.
        bundle = new Bundle();
        bundle.putSerializable(CUSTOMER_MODEL, customerModel);
        bundle.putInt(ROUTE, route);
        successExpFragment.setArguments(bundle);
        fragments.add(successExpFragment);

        // Titles are matched to pages by index, so this order must follow the order of the
        // fragments list.
        String[] titles = {"客户洞察", "成功经验"};

        TourcPagerAdapter adapter = new TourcPagerAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(adapter);
        // setupWithViewPager creates the tabs from the adapter's two pages, so the custom views
        // can only be attached after this call and getTabAt(0) and getTabAt(1) exist.
        mTabLayout.setupWithViewPager(mViewPager);

        // tourcTab is the insight tab at position 0 and customerTab the success tab at position 1;
        // both inflate tab_tourc, so the text and icon are found by the same ids under each.
        TabLayout.Tab tourcTab = mTabLayout.getTabAt(0);
        TabLayout.Tab customerTab = mTabLayout.getTabAt(1);
        tourcTab.setCustomView(R.layout.tab_tourc);
        customerTab.setCustomView(R.layout.tab_tourc);
        insightTabText = (TextView) tourcTab.getCustomView().findViewById(R.id.tv_text);
        successTabText = (TextView) customerTab.getCustomView().findViewById(R.id.tv_text);
        insightTabIcon = (ImageView) tourcTab.getCustomView().findViewById(R.id.iv_image);
        successTabIcon = (ImageView) customerTab.getCustomView().findViewById(R.id.iv_image);
        // The initial styling matches page 0 being selected, the same result applyTabStyle(0)
        // gives.
        insightTabText.setTextColor(getResources().getColor(R.color.crm_color_orange));
        successTabText.setTextColor(getResources().getColor(R.color.color_999999));
        insightTabText.setText(adapter.getPageTitle(0));
        successTabText.setText(adapter.getPageTitle(1));
        insightTabIcon.setImageDrawable(insightIconPressed);
        successTabIcon.setImageDrawable(successIcon);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Remembers the previous state so the restyle below fires only on an idle-to-settling
            // change, which comes from a programmatic page switch such as a tab tap; a drag passes
            // through the dragging state first.
            int lastScrollState = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A restored page is selected without settling, so style the tabs here as well.
                applyTabStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // restyle the tabs when a page change starts settling from idle
                if (state == ViewPager.SCROLL_STATE_SETTLING && lastScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    // When settling starts, getCurrentItem already returns the target page, so the
                    // new tab is highlighted at the start of the scroll animation.
                    if (mViewPager.getCurrentItem() == 0) {
                        insightTabText.setTextColor(getResources().getColor(R.color.crm_color_orange));
                        successTabText.setTextColor(getResources().getColor(R.color.color_999999));
                        insightTabIcon.setImageDrawable(insightIconPressed);
                        successTabIcon.setImageDrawable(successIcon);
                    } else if (mViewPager.getCurrentItem() == 1) {
                        insightTabText.setTextColor(getResources().getColor(R.color.color_999999));
                        successTabText.setTextColor(getResources().getColor(R.color.crm_color_orange));
                        insightTabIcon.setImageDrawable(insightIcon);
                        successTabIcon.setImageDrawable(successIconPressed);
                    }
                }
                lastScrollState = state;
            }
        });
    }

    /**
     * Any position other than 0 counts as the success tab: position 1 gives grey insight text with
     * the plain insight icon, and orange success text with the pressed success icon.
     */
    private void applyTabStyle(int position) {
        boolean insight = position == 0;
        insightTabText.setTextColor(getResources().getColor(insight ? R.color.crm_color_orange : R.color.color_999999));
        successTabText.setTextColor(getResources().getColor(insight ? R.color.color_999999 : R.color.crm_color_orange));
        insightTabIcon.setImageDrawable(insight ? insightIconPressed : insightIcon);
        successTabIcon.setImageDrawable(insight ? successIcon : successIconPressed);
    }


}
