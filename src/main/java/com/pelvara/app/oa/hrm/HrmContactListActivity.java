/*
 * Lists the users returned by hrm/attendance/userListByType for the attendance date and type
 * passed in the intent. navHrmContactListActivity writes the three extras that initViews and
 * loadUsers read back. The list is fetched once in onCreate behind a progress dialog. The adapter
 * is created only when a non-empty list arrives; otherwise the empty view replaces the list.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.model.AttendanceUserItem;
import com.pelvara.app.oa.hrm.model.AttendanceUsers;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.HashMap;
import java.util.List;

/**
 * hrm tab form 详情
 */

public class HrmContactListActivity extends BaseActivity {

    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;

    List<AttendanceUserItem> users;
    HrmContactListAdapter adapter;

    /**
     * title, date and index are stored under _intent_title, _intent_params_time and _intent_type,
     * and index is sent to the server as type.
     */
    public static void navHrmContactListActivity(Context context, String title, long date, int index) {
        Intent intent = new Intent(context, HrmContactListActivity.class);
        intent.putExtra("_intent_title", title);
        intent.putExtra("_intent_params_time", date);
        intent.putExtra("_intent_type", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_contact_list_activity_layout);
        ButterKnife.bind(this);
        initToolbar();
        initViews();
        loadUsers();
    }

    private void initViews() {
        setTitle(R.string.hrm_title);
        // The title from the intent overrides the resource title set just before.
        setTitle(getIntent().getStringExtra("_intent_title"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadUsers() {
        // Missing extras fall back to 0 for both type and date.
        int type = getIntent().getIntExtra("_intent_type", 0);
        long date = getIntent().getLongExtra("_intent_params_time", 0);
        HashMap<String, String> params = new HashMap<>();
        params.put("attendanceDate", String.valueOf(date));
        params.put("type", String.valueOf(type));
        showDialog();
        PelvaraRestClient.get(this, "hrm/attendance/userListByType", params, new WbgResponseCallback<WbgResponse<AttendanceUsers>>() {
            @Override
            public void onSuccess(WbgResponse<AttendanceUsers> response) {
                super.onSuccess(response);
                // A null anywhere along response.data.items, or an empty list, goes to the
                // empty-view branch.
                if (response != null && response.data != null && response.data.items != null && response.data.items.size() > 0) {
                    users = response.data.items;
                    // The adapter is attached only here, so the RecyclerView shows nothing until
                    // data arrives.
                    adapter = new HrmContactListAdapter();
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog that loadUsers opened before the request.
                dismissDialog();
            }
        });
    }

    class HrmContactListAdapter extends RecyclerView.Adapter<HrmContactListViewHolder> {

        @Override
        public HrmContactListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new HrmContactListViewHolder(layoutInflater.inflate(R.layout.hrm_contact_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(HrmContactListViewHolder holder, final int position) {
            // users is the activity field filled in onSuccess, and getItemCount guards against it
            // being null.
            holder.bind(users.get(position));
        }

        @Override
        public int getItemCount() {
            return users != null ? users.size() : 0;
        }
    }


    /**
     * Static, so holders keep no reference to the activity.
     */
    static class HrmContactListViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar)
        public SimpleDraweeView avatar;
        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.title)
        public TextView title;

        public HrmContactListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(AttendanceUserItem data) {
            // A null item clears all three views, so a reused row shows no data left from its
            // previous item.
            if (data == null) {
                avatar.setImageURI("");
                name.setText("");
                title.setText("");
            } else {
                // The avatar URL asks ImageUtil for the small image type.
                avatar.setImageURI(ImageUtil.buildUrl(data.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                name.setText(data.name);
                title.setText(data.department);
            }
        }
    }
}
