/*
 * Lists CRM approvals in two view-pager tabs, pending and finished, each backed by its own
 * fragment. A boolean intent extra sets the starting view: true gives both fragments
 * approvedStatus as their "type" argument and the "awaiting my approval" title; false gives
 * submittedStatus and the "my approvals" title. A title selector later calls setType on both
 * fragments together, so the two tabs always show the same view. The floating button opens a popup
 * whose two choices start CreateCrmApprovalActivity for DEAL or REFUND.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.fragment.FinishApprovalFragment;
import com.pelvara.app.oa.crm.fragment.PendingApprovalFragment;
import com.pelvara.app.oa.crm.view.CreateCrmApprovalPopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;

import java.util.ArrayList;
import java.util.List;

public class CrmApprovalListActivity extends RootActivity {

    /**
     * 判断是否有未处理的审批记录
     */
    public static final String HAS_TODO_THINGS = "has_todo_things";

    @BindView(R.id.tab_viewPager)
    TabLayout mTabLayout;
    @BindView(R.id.viewpager_crm_approval)
    ViewPager mViewPager;
    @BindView(R.id.fab)
    FloatingActionButton mFloatActionBtn;
    @BindView(R.id.tv_text_with_icon)
    TextView mTitle;


    /**
     * Created on the first tap of the floating button and reused afterwards; each choice starts
     * the create screen and then dismisses the popup.
     */
    private CreateCrmApprovalPopupWindow popupWindow;

    private OnSingleClickListener fabClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.fab) {
                if (popupWindow == null) {
                    popupWindow = new CreateCrmApprovalPopupWindow(CrmApprovalListActivity.this, new CreateCrmApprovalPopupWindow.OnSelectCallback() {
                        @Override
                        public void onCreateCrmApproval() {
                            startActivity(CreateCrmApprovalActivity.buildIntent(CrmApprovalListActivity.this, "DEAL"));
                            popupWindow.dismiss();
                        }

                        @Override
                        public void onCreateContractRefund() {
                            startActivity(CreateCrmApprovalActivity.buildIntent(CrmApprovalListActivity.this, "REFUND"));
                            popupWindow.dismiss();
                        }
                    });
                }
                // Shown at the bottom center of parent_view on every tap, including the first.
                popupWindow.showAtLocation((View) findViewById(R.id.parent_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_approval_list);
        ButterKnife.bind(this);
        initToolbar();
        mFloatActionBtn.setOnClickListener(fabClickListener);

        List<Fragment> fragments = new ArrayList<>();
        final PendingApprovalFragment pendingFragment = new PendingApprovalFragment();
        final FinishApprovalFragment finishFragment = new FinishApprovalFragment();
        // Defaults to false, which opens on my own submitted approvals.
        boolean hasTodoThings = getIntent().getBooleanExtra(HAS_TODO_THINGS, false);
        Bundle bundle = new Bundle();
        if (hasTodoThings){
            bundle.putString("type", CrmApprovalApiController.approvedStatus);
        }else{
            bundle.putString("type", CrmApprovalApiController.submittedStatus);
        }
        // Both fragments receive the same Bundle instance, so they start with the same type.
        pendingFragment.setArguments(bundle);
        finishFragment.setArguments(bundle);
        fragments.add(pendingFragment);
        fragments.add(finishFragment);
        CrmApprovalFragmentAdapter adapter = new CrmApprovalFragmentAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);

        //切换我的审批和待我审批
        List<CategorySelector.CategoryItem> categoryItems = new ArrayList<>();
        categoryItems.add(new CategorySelector.CategoryItem(0, "我的审批"));//categoryItems中的id区分:"我的审批":0  "待我审批":1
        categoryItems.add(new CategorySelector.CategoryItem(1, "待我审批"));
        new CategorySelector(this, mTitle, categoryItems, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int id, String name) {
                mTitle.setText(name);
                // Ids match the items built above; any other id leaves both fragments unchanged,
                // although the title still changes.
                if (id == 0) {
                    pendingFragment.setType(CrmApprovalApiController.submittedStatus);
                    finishFragment.setType(CrmApprovalApiController.submittedStatus);
                } else if (id == 1) {
                    pendingFragment.setType(CrmApprovalApiController.approvedStatus);
                    finishFragment.setType(CrmApprovalApiController.approvedStatus);
                }
            }
        });
        mTitle.setVisibility(View.VISIBLE);
        if (hasTodoThings){
            mTitle.setText("待我审批");
        }else{
            mTitle.setText("我的审批");
        }
    }

    /**
     * Positions map one to one onto the fragments list and the titles array: 0 is the pending tab
     * and 1 is the finished tab. titles has two entries, so getPageTitle needs at most two
     * fragments.
     */
    private class CrmApprovalFragmentAdapter extends FragmentPagerAdapter {

        private String[] titles = {"待处理", "已完成"};
        private List<Fragment> fragments;

        public CrmApprovalFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // A null list reports a count of 0, so the pager never asks for a page.
            return fragments == null ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    //hasTodoThings 为 true 时直接显示待我审批
    public static Intent buildIntent(Context context, boolean hasTodoThings) {
        Intent intent = new Intent(context, CrmApprovalListActivity.class);
        intent.putExtra(HAS_TODO_THINGS, hasTodoThings);
        return intent;
    }
}
