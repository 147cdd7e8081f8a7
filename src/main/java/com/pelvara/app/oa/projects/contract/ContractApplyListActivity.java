/*
 * Hosts the contract application list: a title dropdown with two categories above a tab bar with
 * four pages of the same list fragment. The page type and notice type come in through the
 * launching intent. The notice type is passed into every fragment's arguments and picks the
 * dropdown labels. The page type only chooses which tab opens first. Changing the dropdown
 * category does not touch the pager; it posts an OnContractEvent on the default EventBus for the
 * fragments or other subscribers to react to.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.fragment.ContractApplyListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ViewPagerAdapter;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.design.view.CategorySelector;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContractApplyListActivity extends ContractBaseActivity {

    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tab)
    TabLayout tab;
    @BindView(R.id.custom_title)
    TextView custom_title;
    /**
     * Read from the intent in onCreate; it only picks the starting tab and is not passed to the
     * fragments.
     */
    private int pageType = 0;
    /**
     * Read from the intent in onCreate and copied into every fragment's arguments, so it must be
     * set before initViewPager runs.
     */
    private int noticeType = 1;

    /**
     * The extra keys here must match the ones onCreate reads; a missing extra falls back to 0 or
     * 1, the same as the field defaults.
     */
    public static void startAction(Context context, int pageType, int noticeType) {
        Intent intent = new Intent(context, ContractApplyListActivity.class);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        intent.putExtra("CONTRACT_NOTICE_TYPE", noticeType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_apply_list_activity);
        ButterKnife.bind(this);
        initToolbar();

        pageType = getIntent().getIntExtra("CONTRACT_PAGE_TYPE", 0);
        noticeType = getIntent().getIntExtra("CONTRACT_NOTICE_TYPE", 1);
        // The toolbar title is cleared so that custom_title, which the CategorySelector drives, is
        // the only visible title.
        setTitle("");
        custom_title.setVisibility(View.VISIBLE);
        initViewPager();
    }

    private void initViewPager() {
        // Category type 0 posts event code 2 and type 1 posts code 1; any other type only updates
        // the title text.
        CategorySelector categorySelector = new CategorySelector(this, custom_title, buildCategoryItems(),
                new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int type, String name) {
                        custom_title.setText(name);
                        if (type == 0) {
                            EventBus.getDefault().post(OnContractEvent.ofCode(2));
                        } else if (type == 1) {
                            EventBus.getDefault().post(OnContractEvent.ofCode(1));
                        }
                    }
                });
        // The title is filled from the selector once before select(0, true), so custom_title
        // already has text when the view first appears.
        custom_title.setText(categorySelector.getSelectedName());
        categorySelector.select(0, true);

        // Tabs are added in index order 0 to 3, and each fragment's CONTRACT_PAGE_TYPE argument
        // equals its own tab index.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        ContractApplyListFragment contractApplyListAllFragment = new ContractApplyListFragment();
        contractApplyListAllFragment.setArguments(buildArguments(0));
        ContractApplyListFragment contractApplyListFragment = new ContractApplyListFragment();
        contractApplyListFragment.setArguments(buildArguments(1));
        ContractApplyListFragment contractApplyRecordListFragment = new ContractApplyListFragment();
        contractApplyRecordListFragment.setArguments(buildArguments(2));
        ContractApplyListFragment contractApplyReceiptListFragment = new ContractApplyListFragment();
        contractApplyReceiptListFragment.setArguments(buildArguments(3));
        adapter.addFragment(getString(R.string.contract_all_title), contractApplyListAllFragment);
        adapter.addFragment(getString(R.string.contract_title), contractApplyListFragment);
        adapter.addFragment(getString(R.string.contract_record_title), contractApplyRecordListFragment);
        adapter.addFragment(getString(R.string.contract_invoice_title), contractApplyReceiptListFragment);

        viewPager.setAdapter(adapter);
        tab.setupWithViewPager(viewPager);
        int defaultIndex = 0;
        // Only page types 1 to 3 move the starting tab, to the tab with the same index; 0 and any
        // other value, such as 5, open tab 0.
        switch (pageType) {
            case 1:
                defaultIndex = 1;
                break;
            case 2:
                defaultIndex = 2;
                break;
            case 3:
                defaultIndex = 3;
                break;
            default:
                break;
        }
        viewPager.setCurrentItem(defaultIndex);
    }

    /**
     * The parameter shadows the field pageType, so each fragment gets its own tab index, while
     * noticeType comes from the field.
     */
    private Bundle buildArguments(int pageType) {
        Bundle bundle = new Bundle();
        bundle.putInt("CONTRACT_PAGE_TYPE", pageType);
        bundle.putInt("CONTRACT_NOTICE_TYPE", noticeType);
        return bundle;
    }

    private List<CategorySelector.CategoryItem> buildCategoryItems() {
        List<CategorySelector.CategoryItem> categoryItems = new ArrayList<>();
        // The category ids 0 and 1 are the type values that onTypeChanged receives; noticeType 1
        // picks one pair of labels and any other value picks the other pair.
        categoryItems.add(new CategorySelector.CategoryItem(0, getString(noticeType == 1 ? R.string.contract_apply_todo : R.string.approving)));
        categoryItems.add(new CategorySelector.CategoryItem(1, getString(noticeType == 1 ? R.string.contract_apply_done : R.string.completed)));
        return categoryItems;
    }
}
