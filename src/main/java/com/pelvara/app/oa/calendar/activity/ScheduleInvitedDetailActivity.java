/*
 * Loads the invitees of one schedule from "schedule/<id>/invite" and shows them in two ways: a
 * text line of names joined by "、", and a 5-column grid of avatars grouped under pending, accepted
 * and rejected headers. fillLists turns the response into the name text and the three status
 * lists, then ScheduleUserAdapter flattens those lists into header and user cells, with headers
 * spanning the full row. The creator id from the intent is dropped from the name text and from the
 * accepted group. setupGrid runs before readIntent, so the adapter exists when the response
 * arrives.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class ScheduleInvitedDetailActivity extends BaseActivity {

    @BindView(R.id.users_grid)
    RecyclerView recyclerView;

    @BindView(R.id.department_content)
    TextView textView;

    private String creatorId;

    /**
     * Filled by fillLists and passed to the adapter, which copies their entries into its own
     * items.
     */
    private ArrayList<UserMeta> pendingUsers = new ArrayList<>();
    private ArrayList<UserMeta> acceptedUsers = new ArrayList<>();
    private ArrayList<UserMeta> rejectedUsers = new ArrayList<>();

    /**
     * Group invitees sorted by their type value; only used to order the name text.
     */
    private ArrayList<UserMeta> departmentUsers = new ArrayList<>();
    private ArrayList<UserMeta> memberUsers = new ArrayList<>();

    private ScheduleUserAdapter adapter;

    /**
     * Stays "" until a successful response has been processed.
     */
    private String inviteeNames = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_invited_detail_layout);
        ButterKnife.bind(this);
        initToolbar();
        setupGrid();
        readIntent();
    }

    private void setupGrid() {
        setTitle("被邀请人");
        // Five cells per row; the adapter's span lookup makes header cells take all five.
        int spanCount = 5;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ScheduleUserAdapter(this, pendingUsers, acceptedUsers, rejectedUsers, gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void readIntent() {
        creatorId = getIntent().getStringExtra("creatorId");
        String scheduleId = getIntent().getStringExtra("id");
        fetchInvited(scheduleId);
    }

    private void fetchInvited(String scheduleId) {
        showDialog();
        // The schedule id is inserted into the path, e.g. id "42" gives "schedule/42/invite".
        PelvaraRestClient.getRequest(String.format("schedule/%s/invite", scheduleId))
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<ScheduleInvited>>() {
                    @Override
                    public void onSuccess(WbgResponse<ScheduleInvited> response) {
                        // The lists must be filled before updateData, which rebuilds the grid from
                        // them.
                        ScheduleInvited scheduleInvited = response.data;
                        fillLists(scheduleInvited);
                        adapter.updateData(pendingUsers, acceptedUsers, rejectedUsers);

                        textView.setText(inviteeNames);

                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        App.showToast("请求失败");
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    private void fillLists(ScheduleInvited scheduleInvited) {
        // Null data leaves the lists and name text empty; onSuccess still refreshes the adapter.
        if (scheduleInvited == null) {
            return;
        }
        StringBuilder names = new StringBuilder();

        // 拼接被邀请对象的名称
        if (scheduleInvited.singleInviteItemsInfo != null) {
            for (UserMeta user : scheduleInvited.singleInviteItemsInfo) {
                // The creator is left out of the names built from single invitees.
                if (!user.id.equals(creatorId)) {
                    names.append(user.fullname).append("、");
                }
            }
        }

        UserMeta groupUser = null;
        if (scheduleInvited.groupInviteItemsInfo != null) {
            // Type 11 goes to departmentUsers, 1 or 8 to memberUsers, and 12 to groupUser, where a
            // later type-12 entry replaces an earlier one; other types are ignored.
            for (UserMeta user : scheduleInvited.groupInviteItemsInfo) {
                int type = user.type;
                if (type == 11) {
                    departmentUsers.add(user);
                }
                if (type == 1 || type == 8) {
                    memberUsers.add(user);
                }
                if (type == 12) {
                    groupUser = user;
                }
            }
        }

        // Name order: single invitees, then type-11 entries, then type 1 and 8 entries, then the
        // single type-12 entry.
        for (UserMeta user : departmentUsers) {
            names.append(user.fullname).append("、");
        }

        for (UserMeta user : memberUsers) {
            names.append(user.fullname).append("、");
        }

        if (groupUser != null) {
            names.append(groupUser.fullname).append("、");
        }

        // Strips the trailing separator, e.g. "A、B、" becomes "A、B"; an empty builder is left as
        // is.
        if (names.length() > 0 && names.charAt(names.length() - 1) == '、') {
            names.deleteCharAt(names.length() - 1);
        }

        inviteeNames = names.toString();

        // 获取已经接受,拒绝,未处理的用户
        if (scheduleInvited.singleInvited != null) {
            for (int i = 0; i < scheduleInvited.singleInvited.size(); ++i) {
                ScheduleInvited.InvitedItem item = scheduleInvited.singleInvited.get(i);
                if (item == null) {
                    continue;
                }

                // Items whose status is not 0, 1 or 2 are skipped; the creator is dropped only
                // from the accepted group.
                Integer status = Integer.valueOf(item.inviteStatus);
                if (status == 1) {
                    // 1已经接受, 0未处理, 2拒绝
                    if (!item.userId.equals(creatorId)) {
                        acceptedUsers.add(item.userIdInfo);
                    }

                } else if (status == 0) {
                    pendingUsers.add(item.userIdInfo);
                } else if (status == 2) {
                    rejectedUsers.add(item.userIdInfo);
                }
            }
        }
    }

    /**
     * Which views are looked up depends on viewType: headers (1) get the section title and
     * divider, users (0) get the photo and name.
     */
    private static class ScheduleViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView photoView;
        private TextView nameView;
        private View dividerView;

        public ScheduleViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 1) {
                nameView = (TextView)itemView.findViewById(R.id.section);
                dividerView = itemView.findViewById(R.id.divider);
            }
            if (viewType == 0) {
                photoView = (SimpleDraweeView)itemView.findViewById(R.id.user_photo);
                nameView = (TextView)itemView.findViewById(R.id.user_name);
            }
        }

        public void bind(final ScheduleInvitedDetailActivity.GridItem item, final int position) {
            if (item.isHeader) {
                nameView.setText(item.title);
                // The first header's divider is hidden, so the grid does not start with a line.
                if (position == 0) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                // A user cell without a user stays unbound and has no click listener.
                if (item.user == null) {
                    return;
                }
                String url = ImageUtil.buildUrl(item.user.avatar, ImageUtil.ImageType.IAMGAE_SMALL);
                photoView.setImageURI(url);
                nameView.setText(item.user.fullname);
                itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        UserContactDetailActivity.runActivity(itemView.getContext(), item.user.id);

                    }
                });
            }
        }
    }

    /**
     * One grid cell: a header carrying a title, or a user cell carrying a UserMeta.
     */
    private static class GridItem {
        public boolean isHeader;
        public String title;
        public UserMeta user;

        public GridItem(boolean isHeader, String title, UserMeta user) {
            this.isHeader = isHeader;
            this.title = title;
            this.user = user;
        }
    }

    private static class ScheduleUserAdapter extends RecyclerView.Adapter<ScheduleViewHolder> {

        private LayoutInflater inflater;
        private ArrayList<ScheduleInvitedDetailActivity.GridItem> items = new ArrayList<>();

        public ScheduleUserAdapter(Context context, List<UserMeta> pending, List<UserMeta> accepted, List<UserMeta> rejected,
                                   final GridLayoutManager gridLayoutManager) {
            inflater = LayoutInflater.from(context);
            buildItems(pending, accepted, rejected);
            // Headers return the full span count (5 here) so they fill a row; user cells take one
            // column.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return items.get(position).isHeader ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }

        public void updateData(List<UserMeta> pending, List<UserMeta> accepted, List<UserMeta> rejected) {
            buildItems(pending, accepted, rejected);
            notifyDataSetChanged();

        }

        /**
         * Each non-empty group adds a header with its size and then one cell per user; e.g. 2
         * pending, 0 accepted and 1 rejected give "未处理 · 2", two users, "已拒绝 · 1" and one user, 5
         * cells in all.
         */
        public void buildItems(List<UserMeta> pending, List<UserMeta> accepted, List<UserMeta> rejected) {
            if (!pending.isEmpty()) {
                items.add(new ScheduleInvitedDetailActivity.GridItem(true, "未处理" + " · " + pending.size(), null));
                for (UserMeta item : pending) {
                    items.add(new ScheduleInvitedDetailActivity.GridItem(false, "", item));
                }
            }
            if (!accepted.isEmpty()) {
                items.add(new ScheduleInvitedDetailActivity.GridItem(true, "已接受" + " · " + accepted.size(), null));
                for (UserMeta item : accepted) {
                    items.add(new ScheduleInvitedDetailActivity.GridItem(false, "", item));
                }
            }
            if (!rejected.isEmpty()) {
                items.add(new ScheduleInvitedDetailActivity.GridItem(true, "已拒绝" + " · " + rejected.size(), null));
                for (UserMeta item : rejected) {
                    items.add(new ScheduleInvitedDetailActivity.GridItem(false, "", item));
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // 1 for headers and 0 for users; onCreateViewHolder and the holder constructor rely on
            // these same values.
            return items.get(position).isHeader ? 1 : 0;
        }

        @Override
        public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                view = inflater.inflate(R.layout.header_receipt_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.like_user_list_item, parent, false);
            }
            return new ScheduleInvitedDetailActivity.ScheduleViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(ScheduleViewHolder holder, int position) {
            holder.bind(items.get(position), position);
        }
    }

}
