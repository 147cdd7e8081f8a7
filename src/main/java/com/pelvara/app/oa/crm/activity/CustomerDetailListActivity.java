/*
 * Pages through customer details in a view pager backed by a local copy of the list held by
 * CustomerRepository. onCreate copies the list, clamps the start position, resets the repository's
 * slot flags, records the position and registers this activity as a listener. Each page change
 * records the new position and asks that page's fragment to load whatever it has not loaded yet.
 * attainCustomers replaces the copy when a new list arrives, and onDestroy removes the listener.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerDetailFragmentAdapter;
import com.pelvara.app.oa.crm.data.CustomerRepository;
import com.pelvara.app.oa.crm.data.CustomerUi;
import com.pelvara.app.oa.crm.fragment.CustomerDetailFragment;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.view.CustomerViewPager;
import com.pelvara.app.oa.outdoor.model.PoiData;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer details paged like the list they were opened from: the list lives in
 * CustomerRepository, and swiping moves to the neighbouring customer. Near the end of the list the
 * adapter asks the list screen (OnPreLoadCustomerEvent) for the next page, which arrives here
 * through CustomerUi. mode 0 my customers, 1 open sea customers.
 */
public class CustomerDetailListActivity extends RootActivity implements CustomerUi {
    private static final String POSITION = "position";
    private static final String MODE = "mode";

    public CustomerViewPager mViewPager;
    /**
     * The adapter is given this same list. It is only refilled in place, by onCreate and
     * attainCustomers, so the adapter sees every change after notifyDataSetChanged.
     */
    private final List<CustomerModel> customers = new ArrayList<>();
    private CustomerDetailFragmentAdapter adapter;

    public static Intent buildIntent(Context context, int position, int mode) {
        Intent intent = new Intent(context, CustomerDetailListActivity.class);
        intent.putExtra(POSITION, position);
        intent.putExtra(MODE, mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_customer_detail_list);
        mViewPager = (CustomerViewPager) findViewById(R.id.view_pager);
        // Both values default to 0 when the extras are missing.
        int position = getIntent().getIntExtra(POSITION, 0);
        int mode = getIntent().getIntExtra(MODE, 0);

        CustomerRepository repository = CustomerRepository.getInstance();
        customers.addAll(repository.getCustomers());
        // An empty list closes the screen and returns before the adapter and the repository
        // listener are set up.
        if (customers.isEmpty()) {
            finish();
            return;
        }
        // An out-of-range start position falls back to the first customer. For example, 7 with 5
        // customers becomes 0.
        if (position < 0 || position >= customers.size()) {
            position = 0;
        }
        // The slot flags are reset here and again in attainCustomers, each time the local list is
        // refilled.
        repository.clearSlotFlags();
        repository.setPosition(position);
        repository.addListener(this);

        adapter = new CustomerDetailFragmentAdapter(getSupportFragmentManager(), customers, mode);
        // Keeps one page on each side of the current one, so the fragment of a newly selected
        // neighbour is usually already in the adapter's cache when loadPage looks for it.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(adapter);
        // Jumps to the start page without animation. This happens before the page listener is
        // attached, so it does not trigger onPageSelected or loadPage.
        mViewPager.setCurrentItem(position, false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the repository's position in step with the page on screen.
                CustomerRepository.getInstance().setPosition(position);
                loadPage(position);
            }
        });
    }

    /**
     * Pages other than the first one shown load their data only when they come into view.
     */
    private void loadPage(int position) {
        Fragment fragment = adapter.getCachedFragment(position);
        // A page that is not cached or not yet added to the activity is skipped, and nothing is
        // loaded for it.
        if (fragment instanceof CustomerDetailFragment && fragment.isAdded()) {
            CustomerDetailFragment page = (CustomerDetailFragment) fragment;
            // The three loads are checked separately, so coming back to a page re-requests only
            // the parts that have not loaded yet.
            if (!page.isCustomerLoaded()) {
                page.loadCustomerDetail();
            }
            if (!page.isCommentsLoaded()) {
                page.fetchComments();
            }
            if (!page.isTourcLoaded()) {
                page.loadTourcState();
            }
        }
    }

    /**
     * Moves to the next customer, or closes the screen after the last one.
     */
    public void toNextPage() {
        // With 5 pages, index 3 moves to 4. Index 4 gives 5, which equals getCount, so the screen
        // closes instead.
        int next = mViewPager.getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            mViewPager.setCurrentItem(next, true);
        } else {
            finish();
        }
    }

    /**
     * The marked place picked in CustomerLocationActivity goes to the page on screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses CustomerDetailActivity's request code, which the page fragment opens
        // CustomerLocationActivity with. The picked place goes to the fragment of the page
        // currently shown.
        if (requestCode == CustomerDetailActivity.REQUEST_LOCATION && resultCode == RESULT_OK && data != null) {
            PoiData poiData = (PoiData) data.getSerializableExtra("poidata");
            // The fragment is looked up in the adapter's cache by the current item. A page that is
            // not cached there gets nothing.
            Fragment fragment = adapter.getCachedFragment(mViewPager.getCurrentItem());
            if (poiData != null && fragment instanceof CustomerDetailFragment) {
                ((CustomerDetailFragment) fragment).updateCustomerLocation(poiData);
            }
        }
    }

    @Override
    public void attainCustomers(List<CustomerModel> list) {
        // Refilled in place so the adapter, which holds this same list, sees the new entries. A
        // null list leaves the pager with no pages.
        customers.clear();
        if (list != null) {
            customers.addAll(list);
        }
        CustomerRepository.getInstance().clearSlotFlags();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the repository no longer calls attainCustomers on this destroyed
        // activity.
        CustomerRepository.getInstance().removeListener(this);
        super.onDestroy();
    }
}
