/*
 * Shows contracts handed over by a caller, optionally lets the user remove some, and on confirm
 * returns the rest through a callback. A runActivity method stashes the list (and callback) under
 * this class as key and passes the delete flag as an intent extra. onCreate takes them back and
 * copies the list into the adapter's backing list. Delete clicks change that list in place and
 * switch between the list and the empty view. Tapping a row opens its detail screen; the confirm
 * item hands the list to the callback and finishes.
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
import com.pelvara.app.oa.associate.model.ContractAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewHolder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShowSelectedContractsActivity extends RootActivity {
    @BindView(R.id.recycleView_customer_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    /**
     * Backing list for the adapter and the same list given to onConfirm, so the callback sees the
     * user's removals.
     */
    private List<ContractModel> contracts = new ArrayList<>();
    /**
     * When false, rows hide their delete icons and the confirm menu item is not added.
     */
    private boolean deletable;

    private OnConfirmCallback confirmCallback;

    RecyclerCommonAdapter adapter;

    /**
     * The list is stashed before the callback under the same class key, and onCreate takes them
     * back in that order, so the two sides must stay in step.
     */
    public static void runActivity(Context context, List<ContractModel> selectedCustomer, boolean deletable,
                                   OnConfirmCallback confirmCallback) {
        Intent intent = new Intent(context, ShowSelectedContractsActivity.class);

        App.stashObject(ShowSelectedContractsActivity.class, selectedCustomer);
        App.stashObject(ShowSelectedContractsActivity.class, confirmCallback);
        intent.putExtra(CAN_DELETE, deletable);

        context.startActivity(intent);
    }

    /**
     * Read-only entry: converts the associate data to contracts and forces the delete flag off; no
     * callback is stashed here.
     */
    public static void runActivity(Context context, ContractAssociateType contractAssociateSet) {
        Intent intent = new Intent(context, ShowSelectedContractsActivity.class);

        App.stashObject(ShowSelectedContractsActivity.class, ContractModel
                .convertAssociate2(contractAssociateSet.getData()));
        intent.putExtra(CAN_DELETE, false);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selected_crmdata);
        initToolbar();
        ButterKnife.bind(this);

        // Only a non-empty list is copied; null or empty leaves contracts empty, which shows the
        // empty view.
        List<ContractModel> contractList = (List<ContractModel>) App.takeObject(ShowSelectedContractsActivity.class);
        if (ArrayUtils.isNotEmpty(contractList)) {
            contracts.addAll(contractList);
        }

        confirmCallback = (OnConfirmCallback) App.takeObject(ShowSelectedContractsActivity.class);
        deletable = getIntent().getBooleanExtra(CAN_DELETE, true);

        // Reads only contracts and the bound views, so it can run before the adapter exists.
        showListOrEmpty();

        setTitle("已选合同");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerCommonAdapter(contracts, this) {
            @Override
            public void bindData(ViewHolder holder, int position) {
                ContractModel contract = contracts.get(position);

                TextView text = holder.getTextView(R.id.tv_contract_name);
                ImageView imageView = holder.getImageView(R.id.img_delete_contract);

                text.setText(contract.name);
                if (deletable) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // position was captured when the row was bound; the guard skips a
                            // click whose index is past the list end or that arrives while an
                            // earlier removal is still animating.
                            if (position < contracts.size() && !mRecyclerView.isAnimating()) {
                                contracts.remove(position);
                                adapter.notifyItemRemoved(position);
                                // Rebinds the rows from the removed index on so their listeners
                                // capture new positions. Example: with 3 rows, deleting index 0
                                // leaves 2 items, and the rows at indices 0 and 1 are rebound.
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
                return R.layout.show_selected_contracts_item;
            }
        };

        adapter.setOnItemClickListener(new RecyclerCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String params) {
                // params is parsed to the clicked row index; the contract is stashed for
                // ContractDetailActivity before it starts.
                int position = StringUtils.toInt(params);

                Intent intent = ContractDetailActivity.buildIntent(ShowSelectedContractsActivity.this);
                App.stashObject(ContractDetailActivity.class, contracts.get(position));
                startActivity(intent);
            }
        });

        mRecyclerView.setAdapter(adapter);
        final int offset = Utils.dpToPx(10.0F);
        // Puts a 10dp gap above every row except the first, spacing rows without padding the top
        // of the list.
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
     * Runs on create and after each removal; the empty view's text and image are set whenever it
     * is shown.
     */
    private void showListOrEmpty() {
        if (contracts.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);

            mEmptyView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
            ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            textView.setText("暂无合同");
            imageView.setImageResource(R.drawable.crm_empty_contract);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);

            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A read-only screen never shows the confirm item.
        if (deletable) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle("确定");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tv_right:
                // Passes the live list; finish() is skipped if the activity is already finishing.
                // Other items fall through to the superclass.
                if(confirmCallback != null) {
                    confirmCallback.onConfirm(contracts);
                }
                if(!isFinishing()) {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public static final String CAN_DELETE = "canDelete";

    /**
     * Receives the contracts left when the user confirms.
     */
    public interface OnConfirmCallback {
        void onConfirm(List<ContractModel> selectedCustomers);
    }
}
