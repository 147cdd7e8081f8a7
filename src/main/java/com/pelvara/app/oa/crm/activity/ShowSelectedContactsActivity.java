/*
 * Lists contacts passed in through the intent, optionally letting the user remove entries and
 * confirm the result. One runActivity overload sends a list with a delete flag and stashes a
 * confirm callback with App.stashObject; onCreate copies the list into contacts and takes the
 * callback back with App.takeObject. The other overload converts an associate type's data into
 * contact models and always opens read-only. Row deletes edit contacts in place, and picking a
 * menu item hands the current contacts to the callback before the screen closes.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.CrmContactAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewHolder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowSelectedContactsActivity extends RootActivity {

    /**
     * This activity's own copy of the intent list; deletes change it, and it is the list passed to
     * the callback.
     */
    private List<ContactModel> contacts = new ArrayList<>();
    private boolean canDelete;

    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.recycleView_customer_list)
    RecyclerView mRecyclerView;
    private OnConfrimCallback callback;

    public static void runActivity(Context context, List<ContactModel> contactModels, boolean canDelete, OnConfrimCallback listener) {
        Intent intent = new Intent(context, ShowSelectedContactsActivity.class);
        Bundle bundle = new Bundle();
        // The cast needs the passed list to be a Serializable implementation such as ArrayList;
        // any other list fails here with ClassCastException.
        bundle.putSerializable("selected_contacts", (Serializable) contactModels);
        // The listener is not put in the intent; it is kept in App under this class as the key,
        // and onCreate takes it back.
        App.stashObject(ShowSelectedContactsActivity.class, listener);
        bundle.putBoolean("can_delete", canDelete);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void runActivity(Context context, CrmContactAssociateType associateType) {
        Intent intent = new Intent(context, ShowSelectedContactsActivity.class);
        // This path never stashes a callback and turns deletion off, so no confirm button is
        // shown.
        List<ContactModel> contactModels = ContactModel.convertAssociate2(associateType.getData());

        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_contacts", (Serializable) contactModels);
        bundle.putBoolean("can_delete", false);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selected_crmdata);
        ButterKnife.bind(this);

        List<ContactModel> intentContacts = (List<ContactModel>) getIntent().getSerializableExtra("selected_contacts");
        // A missing or empty extra leaves contacts empty, which makes the empty view visible.
        if (ArrayUtils.isNotEmpty(intentContacts)) {
            contacts.addAll(intentContacts);
        }
        canDelete = getIntent().getBooleanExtra("can_delete", false);
        callback = (OnConfrimCallback) App.takeObject(ShowSelectedContactsActivity.class);

        initViews();
    }

    private void initViews() {
        initToolbar();
        setTitle("已选联系人");

        TextView tvEmpty = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
        ImageView ivEmpty = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        tvEmpty.setText("暂无联系人");
        ivEmpty.setImageResource(R.drawable.crm_empty_contact);
        mEmptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerCommonAdapter<ContactModel> adapter = new RecyclerCommonAdapter<ContactModel>(contacts, this) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_show_selected_contact;
            }

            @Override
            public void bindData(ViewHolder holder, int position) {
                // position is the value captured when the row was bound; notifyDataSetChanged
                // rebinds every row, so later clicks see updated positions, and the bounds check
                // stops a stale index from throwing.
                final ContactModel contactModel = contacts.get(position);
                TextView tvName = holder.getTextView(R.id.tv_contact_name);
                ImageView iv = holder.getImageView(R.id.img_delete_contact);
                tvName.setText(contactModel.getName());

                if (canDelete) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (ArrayUtils.isNotEmpty(contacts)) {
                                if (position >= 0 && position < contacts.size()) {
                                    contacts.remove(position);
                                    notifyDataSetChanged();
                                    mEmptyView.setVisibility((contacts.size() == 0) ? View.VISIBLE : View.GONE);
                                }
                            }
                        }
                    });
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
        };
        mRecyclerView.setAdapter(adapter);
        final int padding = Utils.dpToPx(10.0F);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row except the first gets 10dp above it, which spaces the rows without
                // adding a gap at the top of the list.
                int position = parent.getChildAdapterPosition(view);
                if (position != 0) {
                    outRect.top = padding;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm button appears only when deleting is allowed.
        if (canDelete) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle("确定");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item reports the current list, with deletions applied, and then closes
        // the screen.
        if (callback != null) {
            callback.onConfirm(contacts);
        }
        finish();
        return super.onOptionsItemSelected(item);
    }


    public interface OnConfrimCallback {
        void onConfirm(List<ContactModel> contactModels);
    }
}
