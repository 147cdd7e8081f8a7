/*
 * Screen for a batch stock-out: the user picks a recipient, builds a list of item entries, then
 * submits them in one request. Entries are added, replaced or removed only in onEvent, which
 * handles each RefreshZcglEvent posted on the EventBus registered in onCreate. ItemAddActivity is
 * opened to add a new entry or edit one by position. submit checks the recipient and the list,
 * stamps the recipient on every entry, then posts the JSON. On success it broadcasts a refresh and
 * closes.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.ZCGLBatchAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.BatchParamEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BatchCreateActivity extends BaseActivity {

    @BindView(R.id.llUser)
    LinearLayout llUser;
    @BindView(R.id.tvUser)
    TextView tvUser;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.tvAdd)
    TextView tvAdd;
    @BindView(R.id.tvOut)
    TextView tvOut;

    /**
     * -1 means no recipient has been chosen, and submit refuses to send while it holds that value.
     */
    private long selectedUserId = -1;
    private ZCGLBatchAdapter adapter;

    /**
     * This is the same list the adapter renders, so every change needs notifyDataSetChanged to
     * show.
     */
    private List<BatchParamEntity> items = new ArrayList<>();

    public static void toBatchCreate(Context context) {
        context.startActivity(new Intent(context, BatchCreateActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_batch_create);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        initToolbar();
        setTitle("批量出库");

        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ZCGLBatchAdapter(this, items);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener((view, position) -> onItemClick(view, position));


        llUser.setOnClickListener(v -> chooseUser(v));
        tvAdd.setOnClickListener(v -> onAddClick(v));
        tvOut.setOnClickListener(v -> onOutClick(v));
    }

    private void onItemClick(View view, int position) {
        // Passes the entry and its position; onEvent later uses event.position for replace and
        // remove.
        ItemAddActivity.toItemAdd(this, items.get(position), position);
    }

    private void chooseUser(View v) {
        ContactBookParam param = ContactBookParam.buildDefaultParam();
        param.title = "选择联系人";
        param.parentId = -3;
        param.bSelectMode = true;
        param.bMultiSelect = false;
        // The picker allows a single choice and starts with the current recipient ticked, if there
        // is one.
        List<Long> selectedUserIds = new ArrayList<>();
        if (selectedUserId != -1) {
            selectedUserIds.add(selectedUserId);
        }
        param.selectedIds = selectedUserIds;
        param.selectDone = (selectedList, type) -> onUserSelected(selectedList, type);

        ContactBookActivity.runActivity(BatchCreateActivity.this, param);
    }

    private boolean onUserSelected(List selectedList, int type) {
        // Reads only the first pick and unboxes it as a Long, so the list must be non-empty and
        // hold Long ids.
        this.selectedUserId = (long) selectedList.get(0);
        Contact contact = Contact.fromId(selectedUserId);
        tvUser.setText(contact.getFullName());
        return true;
    }

    private void onAddClick(View v) {
        // A null entry with position 0 opens the form for a new item.
        ItemAddActivity.toItemAdd(this, null, 0);
    }

    private void onOutClick(View v) {
        submit();
    }

    private void submit() {
        if (selectedUserId == -1) {
            showToast("请选择领用人");
            return;
        }
        if (items.size() == 0) {
            showToast("请选择物品信息");
            return;
        }

        // Each entry gets the recipient id as a decimal string, for example 42 becomes "42".
        for (BatchParamEntity param : items) {
            param.setBelongTo(selectedUserId + "");
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only fields marked with @Expose are serialized, and the array is sent as the items field
        // of the JSON body.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        String itemsJson = gsonBuilder.create().toJson(items);

        showDialog();
        PelvaraRestClient.postRequest("asset/store/decrease/batch")
                .setTag(this)
                .setJsonBody("{\"items\":" + itemsJson + "}")
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse wbgResponse) {
                        dismissDialog();
                        showToast("出库成功");
                        // This activity is still registered, so its own onEvent also receives type
                        // 2. It matches no branch there and only re-renders the list.
                        RefreshZcglEvent event = new RefreshZcglEvent(2);
                        EventBus.getDefault().post(event);
                        finish();
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        dismissDialog();
                        showToast(errMsg);
                    }
                });
    }

    public void onEvent(RefreshZcglEvent event) {
        // Type 8 appends a new entry, type 10 removes the entry at event.position and appends its
        // replacement, and type 9 removes it. For example, editing position 0 of [a, b, c] gives
        // [b, c, a'].
        if (event.type == 8) {
            items.add((BatchParamEntity) event.getItem());
        } else if (event.type == 10) {
            items.remove(event.position);
            items.add((BatchParamEntity) event.getItem());
        } else if (event.type == 9) {
            items.remove(event.position);
        }
        adapter.notifyDataSetChanged();

        // The total line is hidden when the list is empty and otherwise shows the count, so 3
        // entries give 共计3项.
        if(items.size() == 0){
            tvTotal.setVisibility(View.GONE);
        }else {
            tvTotal.setVisibility(View.VISIBLE);
            tvTotal.setText("共计" + items.size() + "项");
        }
    }


}
