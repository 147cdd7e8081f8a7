/*
 * Shows customers handed over by a caller, optionally lets the user remove some, and on confirm
 * returns the rest through a callback. A runActivity method stashes the list (and callback) under
 * this class as key and passes the delete flag as an intent extra. onCreate takes them back inside
 * a try block, copies the list into the adapter's backing list and builds the rows. Delete clicks
 * change that list in place and switch between the list and the empty view. Tapping a row opens
 * the customer's detail screen by id; any menu item hands the list to the callback and finishes.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewHolder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShowSelectedCustomersActivity extends RootActivity {
    @BindView(R.id.recycleView_customer_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    /**
     * Backing list for the adapter and the same list passed to onConfirm, so the callback receives
     * the user's removals.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    private boolean deletable;

    private OnConfirmCallback confirmCallback;

    RecyclerCommonAdapter adapter;

    /**
     * The list is stashed before the callback under the same class key; onCreate takes them in
     * that order, so both sides must stay in step.
     */
    public static void runActivity(Context context, List<CustomerModel> selectedCustomer, boolean deletable,
                                   OnConfirmCallback confirmCallback) {
        Intent intent = new Intent(context, ShowSelectedCustomersActivity.class);

        App.stashObject(ShowSelectedCustomersActivity.class, selectedCustomer);
        App.stashObject(ShowSelectedCustomersActivity.class, confirmCallback);
        intent.putExtra(CAN_DELETE, deletable);

        context.startActivity(intent);
    }

    /**
     * Read-only entry: converts the associate data to customers and forces the delete flag off; no
     * callback is stashed here.
     */
    public static void runActivity(Context context, CustomerAssociateType customerAssociateSet) {
        Intent intent = new Intent(context, ShowSelectedCustomersActivity.class);

        App.stashObject(ShowSelectedCustomersActivity.class, CustomerModel
                .convertAssociate2(customerAssociateSet.getData()));
        intent.putExtra(CAN_DELETE, false);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selected_crmdata);
        ButterKnife.bind(this);

        initToolbar();

        // customerList is assigned only after both takes and casts succeed. If either throws, the
        // callback is cleared and the list stays null, so the empty view is shown.
        List<CustomerModel> customerList = null;
        try {
            List<CustomerModel> takenList = (List<CustomerModel>) App.takeObject(ShowSelectedCustomersActivity.class);
            confirmCallback = (OnConfirmCallback) App.takeObject(ShowSelectedCustomersActivity.class);
            customerList = takenList;
        } catch (Exception e) {
            confirmCallback = null;
        }
        // Only a non-empty list is copied into customers.
        if (ArrayUtils.isNotEmpty(customerList)) {
            customers.addAll(customerList);
        }
        showListOrEmpty();

        // Read after showListOrEmpty, which does not depend on it. Defaults to deletable when the
        // extra is absent.
        deletable = getIntent().getBooleanExtra(CAN_DELETE, true);

        setTitle("已选客户");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerCommonAdapter(customers, this) {
            @Override
            public void bindData(ViewHolder holder, int position) {
                CustomerModel customer = customers.get(position);

                TextView text = holder.getTextView(R.id.tv_customer_name);
                ImageView imageView = holder.getImageView(R.id.img_delete_customer);

                text.setText(customer.getName());
                if (deletable) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // position was captured at bind time; the guard skips clicks whose
                            // index is past the list end or that land while a previous removal is
                            // still animating.
                            if (position < customers.size() && !mRecyclerView.isAnimating()) {
                                customers.remove(position);
                                adapter.notifyItemRemoved(position);
                                // Rebinds rows from the removed index on so their delete listeners
                                // capture shifted positions. Example: with 4 rows, deleting index
                                // 1 leaves 3 items, and the rows at indices 1 and 2 are rebound.
                                adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                                showListOrEmpty();
                            }
                        }
                    });
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.layout_selected_customers_item;
            }
        };

        adapter.setOnItemClickListener(new RecyclerCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String params) {
                // params is parsed to the clicked row index, whose customer id is passed to the
                // detail screen.
                int position = StringUtils.toInt(params);

                CustomerDetailActivity.navToCustomerDetail(ShowSelectedCustomersActivity.this,
                        customers.get(position).getId());
            }
        });

        mRecyclerView.setAdapter(adapter);
        final int offset = Utils.dpToPx(10.0F);
        // Adds a 10dp top gap to every row except the first, so only the space between rows grows.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = offset;
                }
            }
        });
    }

    /**
     * Called on create and after each removal; the empty view's title and image are filled every
     * time it becomes visible.
     */
    private void showListOrEmpty() {
        if (customers.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);

            mEmptyView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
            ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            textView.setText("暂无客户");
            imageView.setImageResource(R.drawable.crm_empty_customer);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);

            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm item is added only in deletable mode.
        if (deletable) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle("确定");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked, so every menu item selection reaches here, hands over the current
        // list if a callback exists, and finishes the screen.
        if(confirmCallback != null) {
            confirmCallback.onConfirm(customers);
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    public static final String CAN_DELETE = "canDelete";

    /**
     * Receives the customers left when the user confirms.
     */
    public interface OnConfirmCallback {
        void onConfirm(List<CustomerModel> selectedCustomers);
    }
}
