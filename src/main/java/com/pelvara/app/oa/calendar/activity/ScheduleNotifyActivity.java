/*
 * Shows who is notified about a schedule and lets the schedule's creator pick a new set of notify
 * contacts and save it to the server. onCreate reads the schedule from the intent and fills the
 * RecyclerView from its notify user info. The notify menu item leads, through a choice dialog for
 * repeating schedules, to the contact picker, whose selection callback saves the change.
 * notifyStartTime and notifyMode are set on the menu path before the picker opens and are read
 * when saving. A successful save replaces the local schedule, posts it on EventBus and sets
 * RESULT_OK with a "notify" extra for the caller.
 */
package com.pelvara.app.oa.calendar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.event.ScheduleDataEvent;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ScheduleNotifyActivity extends BaseActivity {
    /**
     * Intent extra key: runActivity stores the serializable ScheduleData under it and
     * loadScheduleFromIntent reads it back.
     */
    public static final String SCHEDULE_DATA = "scheduleData";

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    View empty_view;
    @BindView(R.id.empty_image)
    ImageView empty_image;
    @BindView(R.id.tv_empty_title)
    TextView tv_empty_title;
    @BindView(R.id.tv_empty_hint)
    TextView tv_empty_hint;

    /**
     * Reads notifyUsers straight from the outer field, so every reassignment of that field must be
     * followed by notifyDataSetChanged.
     */
    private ScheduleUserAdapter adapter;
    private ScheduleData scheduleData;
    /**
     * Shared with the adapter's count and bind; replaced after each successful save.
     */
    private List<UserMeta> notifyUsers;
    /**
     * Set in onNotifyMenuClick and read in saveNotifyIds: 0 for non-repeating schedules, otherwise
     * the start of the day on which the schedule starts.
     */
    private long notifyStartTime;
    /**
     * 0 for a non-repeating schedule, 1 for the dialog's negative button, 2 for its positive
     * button; saveNotifyIds treats mode 1 specially.
     */
    private int notifyMode;

    /**
     * Launched for result with request code 1001; the caller only gets RESULT_OK with "notify" set
     * to true after a successful save.
     */
    public static void runActivity(Activity activity, ScheduleData scheduleData) {
        Intent intent = new Intent(activity, ScheduleNotifyActivity.class);
        intent.putExtra(ScheduleNotifyActivity.SCHEDULE_DATA, scheduleData);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_notify_layout);
        ButterKnife.bind(this);
        initToolbar();

        // scheduleData has to be loaded before initViews, which dereferences it.
        loadScheduleFromIntent();
        initViews();
    }

    private void loadScheduleFromIntent() {
        scheduleData = (ScheduleData) getIntent().getSerializableExtra(SCHEDULE_DATA);
    }

    private void initViews() {
        setTitle(R.string.schedule_notify);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new ScheduleUserAdapter();
        recyclerView.setAdapter(adapter);
        notifyUsers = scheduleData.getNotifyIdsInfo();
        updateEmptyView(notifyUsers);
        // The adapter was attached while notifyUsers was still unset, so it reported zero rows;
        // this refresh makes it pick up the list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_schedule, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the notify action from anyone but the schedule's creator.
        boolean isSelf = Account.getInstance().isCurrentUserId(scheduleData.getCreateById());
        menu.findItem(R.id.notify).setVisible(isSelf);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.notify) {
            onNotifyMenuClick();
        }
        return super.onOptionsItemSelected(item);
    }

    private void onNotifyMenuClick() {
        // Non-repeating schedules skip the dialog and save with start time 0 and mode 0.
        if (!scheduleData.isRepeatSchedule()) {
            notifyStartTime = 0;
            notifyMode = 0;
            selectNotifyContacts();
            return;
        }
        //弹选项弹窗
        new MaterialDialog.Builder(this)
                .content(getString(R.string.schedule_tip_title))
                .negativeText(R.string.schedule_current)
                .negativeColor(getResources().getColor(R.color.official_blue))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Both buttons anchor the update to the start of the schedule's start day;
                        // only the mode differs.
                        notifyStartTime = ScheduleUtil.startOfDay(scheduleData.getStartAt());
                        notifyMode = 1;
                        dialog.dismiss();
                        selectNotifyContacts();
                    }
                }).positiveText(R.string.schedule_later)
                .positiveColor(getResources().getColor(R.color.official_blue))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        notifyStartTime = ScheduleUtil.startOfDay(scheduleData.getStartAt());
                        notifyMode = 2;
                        dialog.dismiss();
                        selectNotifyContacts();
                    }
                }).show();
    }

    private void selectNotifyContacts() {
        // Opens a multi-select picker preselected with the current notify IDs; the chosen list is
        // written into scheduleData and saved straight away.
        ContactBookParam contactParam = ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.schedule_notify), scheduleData.getNotifyIds(), new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> data, int tag) {
                scheduleData.setNotifyIds(data);
                saveNotifyIds();
                return true;
            }
        });

        ArrayList<Long> ids = new ArrayList<>();
        // The account's user ID is held as a string and converted to a long to match the picker's
        // ID list.
        long ownerId = StringUtils.toLong(Account.getInstance().getUserId());
        ids.add(ownerId);
        contactParam.selectedGrayIds = ids;           //默认选中当前人员无法删除

        ContactBookActivity.runActivity(this, contactParam);
    }

    private void saveNotifyIds() {
        // Progress dialog is closed in both the success and the error callback.
        showDialog();

        // Modes 0 and 2 send the local schedule object itself.
        ScheduleData request = scheduleData;
        if (notifyMode == 1) {
            // The current-only choice is sent on a copy, so the local schedule keeps its repeat
            // settings until the server's copy replaces it.
            request = ScheduleData.builder(scheduleData);
            //同时给当前重复日程的重复类型设置成单次
            request.setRepeatType(0);
            //重复结束方式
            request.setRepeatStatus(0);
        }
        // The server receives the mode and start time along with the schedule, so the same request
        // can apply to one occurrence or onward.
        ScheduleDataUtil.getInstance().updateSchedule(request, notifyStartTime, notifyMode, new ScheduleDataUtil.NetCallback() {
            @Override
            public void onSuccess(ScheduleData data) {
                // The server copy becomes the local schedule, so later saves start from it.
                scheduleData = data;
                EventBus.getDefault().post(new ScheduleDataEvent(scheduleData));
                notifyUsers = scheduleData.getNotifyIdsInfo();
                updateEmptyView(notifyUsers);
                adapter.notifyDataSetChanged();
                dismissDialog();
                // The result is set but the screen stays open; the caller receives it once the
                // user leaves.
                Intent intent = new Intent();
                intent.putExtra("notify", true);
                setResult(Activity.RESULT_OK, intent);
                showToast("知会人员更新成功");
            }

            @Override
            public void onError(String errCode, String errMsg) {
                dismissDialog();
                showToast("知会人员更新失败");
            }
        });
    }

    private void updateEmptyView(List<UserMeta> list) {
        // A null list and an empty list both show the empty-state view.
        if (list == null || list.size() == 0) {
            empty_view.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            empty_image.setImageResource(R.drawable.empty_notify);
            tv_empty_title.setText("暂无知会人");
            tv_empty_hint.setText("点击右上角添加知会人");
        } else {
            empty_view.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar)
        SimpleDraweeView avatar;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.job)
        TextView job;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Rows are recycled, so the group branch clears the click listener a previous person row
         * may have left on this view.
         */
        public void bind(final UserMeta user) {
            avatar.setImageURI(ImageUtil.buildUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(user.fullname);

            if (user.isGroup()) {
                job.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
            } else {
                job.setVisibility(View.VISIBLE);
                // The job title comes from a lookup by user ID, not from the UserMeta itself.
                UserObj userObj = UserObj.fromUserId(user.id);
                job.setText(userObj.getJobTitle());
                itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        UserContactDetailActivity.runActivity(itemView.getContext(), user.id);
                    }
                });
            }
        }
    }

    private class ScheduleUserAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns ScheduleViewHolder.
            bindItemView((ScheduleViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // Null, which is the state before initViews runs, counts as zero rows.
            return notifyUsers == null ? 0 : notifyUsers.size();
        }

        public ScheduleViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.schedule_notify_item, parent, false);
            return new ScheduleViewHolder(view);
        }

        public void bindItemView(ScheduleViewHolder holder, int position) {
            holder.bind(notifyUsers.get(position));
        }
    }
}
