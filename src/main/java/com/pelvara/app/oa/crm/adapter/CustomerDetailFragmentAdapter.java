/*
 * Pages through customer detail screens, one CustomerDetailFragment per customer, with the
 * customer id and mode passed as arguments. Each time a page is created, the repository is asked
 * to mark that position, and if it accepts, a pre-load event is posted on the default EventBus.
 * The fragments created most recently are kept in a three-slot ring.
 */
package com.pelvara.app.oa.crm.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvara.app.oa.crm.data.CustomerRepository;
import com.pelvara.app.oa.crm.event.OnPreLoadCustomerEvent;
import com.pelvara.app.oa.crm.fragment.CustomerDetailFragment;
import com.pelvara.app.oa.crm.model.CustomerModel;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Desc  客户详情页面
 */
public class CustomerDetailFragmentAdapter extends FragmentStatePagerAdapter{

    private List<CustomerModel> customers;
    private Fragment[] fragments= new Fragment[3];
    private int mode;

    public CustomerDetailFragmentAdapter(FragmentManager fm, List<CustomerModel> customers, int mode) {
        super(fm);
        this.customers = customers;
        this.mode = mode;
    }

    @Override
    public Fragment getItem(final int position) {
        CustomerRepository repository = CustomerRepository.getInstance();
        if(repository.tryMarkSlot(position)){
            EventBus.getDefault().post(new OnPreLoadCustomerEvent());
        }
        CustomerDetailFragment fragment = new CustomerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("customerId", customers.get(position).getId());
        bundle.putInt("mode", mode);
        fragment.setArguments(bundle);
        // Slots are reused by position modulo 3. Positions 1 and 4 both map to slot 1, so only the
        // newer fragment is kept.
        this.fragments[position % fragments.length] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return this.customers == null? 0 : this.customers.size();
    }

    public Fragment getCachedFragment(int position){
        return this.fragments[position % fragments.length];
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged.
        return POSITION_NONE;
    }
}
